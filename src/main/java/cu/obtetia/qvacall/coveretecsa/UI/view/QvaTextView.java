package cu.obtetia.qvacall.coveretecsa.UI.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.FontManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.TypefaceManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;

/**
 * Text view whose typeface follows the font family and weight settings. Its size and colour stay
 * as the layout or the caller sets them until setType gives it a kind of text
 * (FontManager.TEXT_TYPE_*); from then on they follow that kind and the live settings too.
 */
public class QvaTextView extends AppCompatTextView {

	public QvaTextView(Context context) {
		super(context);
		if (!isInEditMode())
			registerLiveViews();
	}

	public QvaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			registerLiveViews();
	}

	public QvaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			registerLiveViews();
	}

	private int type = FontManager.TEXT_TYPE_PRIMARY;
	private boolean typed;

	private final RefreshListener typefaceListener = new RefreshListener() {
		@Override
		public void refresh(String key) {
			Context context = getContext();
			setTypeface(TypefaceManager.obtainTypeface(context, FontManager.getFontFamily(context),
					FontManager.getFontWeight(context, FontManager.getIsFontHeavy(type))));
		}
	};

	private final RefreshListener sizeListener = new RefreshListener() {
		@Override
		public void refresh(String key) {
			setTextSize(TypedValue.COMPLEX_UNIT_SP, FontManager.getTextSize(getContext(), type));
		}
	};

	private final RefreshListener colorListener = new RefreshListener() {
		@Override
		public void refresh(String key) {
			setTextColor(FontManager.getTextColor(getContext(), type));
		}
	};

	private void registerLiveViews() {
		LiveViewManager.registerView(LiveViewType.FONT_FAMILY, this, typefaceListener);
		LiveViewManager.registerView(LiveViewType.FONT_WEIGHT, this, typefaceListener);
	}

	/**
	 * Applies the kind of text at once. The first call also starts following the size setting,
	 * the background and the theme colour.
	 */
	public void setType(int type) {
		this.type = type;
		typefaceListener.refresh(null);
		if (typed) {
			sizeListener.refresh(null);
			colorListener.refresh(null);
			return;
		}
		typed = true;
		LiveViewManager.registerView(LiveViewType.FONT_SIZE, this, sizeListener);
		LiveViewManager.registerView(LiveViewType.BACKGROUND, this, colorListener);
		LiveViewManager.registerView(LiveViewType.THEME, this, colorListener);
	}
}
