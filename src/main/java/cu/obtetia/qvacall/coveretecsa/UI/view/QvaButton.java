/*
 * Keeps a button's typeface, text size, text color, background tint and icon tint in step with
 * app-wide settings by registering refresh callbacks with LiveViewManager, and lowercases any text
 * set through setText. Each constructor stores the context for those callbacks and registers them
 * only outside the layout editor.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.FontManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.TypefaceManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;

public class QvaButton extends AppCompatButton{

	public QvaButton(Context context){
		super(context);
		this.context=context;
		if (!isInEditMode())
			registerLiveViews();
	}

	public QvaButton(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		if (!isInEditMode())
			registerLiveViews();
	}

	public QvaButton(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context=context;
		if (!isInEditMode())
			registerLiveViews();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public QvaButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
		super(context, attrs,defStyle);
		this.context=context;
		if (!isInEditMode())
			registerLiveViews();
	}

	Context context;

	/**
	 * Registers four callbacks: one for both FONT_FAMILY and FONT_WEIGHT, and one each for
	 * FONT_SIZE, BACKGROUND and THEME. The last three pass this to registerView and the first does
	 * not. Each callback reads the current values from the managers when it runs.
	 */
	public void registerLiveViews() {
		LiveViewManager.registerView(new RefreshListener() {

			@Override
			public void refresh(String key) {
				int fontFamily = FontManager.getFontFamily(context);
				int fontWeight = FontManager.getFontWeight(context,
						FontManager.getIsFontHeavy(7));
				setTypeface(TypefaceManager.obtainTypeface(context, fontFamily, fontWeight));
			}
		}, LiveViewType.FONT_FAMILY, LiveViewType.FONT_WEIGHT);

		LiveViewManager.registerView(LiveViewType.FONT_SIZE, this, new RefreshListener() {

			@Override
			public void refresh(String key) {
				setTextSize(TypedValue.COMPLEX_UNIT_SP, FontManager.getTextSize(context, 7));
			}
		});

		LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {

			@Override
			public void refresh(String key) {
				int fontColor = FontManager.getTextColor(context, 7);
				setTextColor(fontColor);
			}
		});

		// The final alias lets the anonymous listener call button methods explicitly. The bare
		// setTextColor calls reach the same button through the enclosing instance.
		final QvaButton button = this;
		LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
			@Override
			public void refresh(String key) {
				int fontColor = FontManager.getTextColor(context, 7);
				setTextColor(fontColor);
				// From API 21 the theme color tints the existing background and keeps its shape.
				// Earlier versions replace the background with a plain color.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					button.setBackgroundTintList(ColorStateList.valueOf
							(ThemeManager.getColor()));
				} else {
					button.setBackgroundColor(ThemeManager.getColor());
				}
				Drawable[] drawables = button.getCompoundDrawables();
				// getCompoundDrawables has one slot per side, and a side with no drawable is null,
				// so those slots are skipped. mutate keeps the color filter from spreading to
				// other views that share the same drawable state.
				for (int i = 0; i < drawables.length; i++) {
					if (drawables[i] != null) {
						drawables[i].mutate().setColorFilter(ThemeManager.getTextOnColorPrimary(),
								PorterDuff.Mode.SRC_ATOP);
					}
				}
			}
		});
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// Every text is lowercased with the default locale, and toString drops any spans, so
		// styled text arrives plain. A null text throws at toString.
		super.setText(text.toString().toLowerCase(), type);
	}
}
