package cu.obtetia.qvacall.coveretecsa.UI.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.widget.TextView;

import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.FontManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.TypefaceManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;

/**
 * Edit text whose typeface follows the font settings and whose underline takes the theme colour.
 */
public class QvaEditText extends AppCompatEditText {

	public QvaEditText(Context context) {
		super(context);
		if (!isInEditMode())
			registerLiveViews();
	}

	public QvaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			registerLiveViews();
	}

	public QvaEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			registerLiveViews();
	}

	private void registerLiveViews() {
		registerTypeface(this);
		LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
			@Override
			public void refresh(String key) {
				setSupportBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
			}
		});
	}

	/**
	 * Keeps the view's typeface following the font family and weight settings; QvaSwitch shares it.
	 */
	static void registerTypeface(final TextView view) {
		RefreshListener typeface = new RefreshListener() {
			@Override
			public void refresh(String key) {
				Context context = view.getContext();
				view.setTypeface(TypefaceManager.obtainTypeface(context, FontManager.getFontFamily(context),
						FontManager.getFontWeight(context, false)));
			}
		};
		LiveViewManager.registerView(LiveViewType.FONT_FAMILY, view, typeface);
		LiveViewManager.registerView(LiveViewType.FONT_WEIGHT, view, typeface);
	}
}
