package cu.obtetia.qvacall.coveretecsa.UI.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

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
		RefreshListener typeface = new RefreshListener() {
			@Override
			public void refresh(String key) {
				Context context = getContext();
				setTypeface(TypefaceManager.obtainTypeface(context, FontManager.getFontFamily(context),
						FontManager.getFontWeight(context, false)));
			}
		};
		LiveViewManager.registerView(LiveViewType.FONT_FAMILY, this, typeface);
		LiveViewManager.registerView(LiveViewType.FONT_WEIGHT, this, typeface);

		LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
			@Override
			public void refresh(String key) {
				setSupportBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
			}
		});
	}
}
