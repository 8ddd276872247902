package cu.obtetia.qvacall.coveretecsa.UI.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import cu.obtetia.qvacall.coveretecsa.UI.Utils.ColorUtils;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;

/**
 * Switch whose label typeface follows the font settings and whose thumb and track take the
 * theme colour while checked.
 */
public class QvaSwitch extends SwitchCompat {

	private static final int[][] STATES = {
			new int[]{android.R.attr.state_checked},
			new int[]{}
	};

	public QvaSwitch(Context context) {
		super(context);
		if (!isInEditMode())
			registerLiveViews();
	}

	public QvaSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode())
			registerLiveViews();
	}

	public QvaSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			registerLiveViews();
	}

	private void registerLiveViews() {
		QvaEditText.registerTypeface(this);
		LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
			@Override
			public void refresh(String key) {
				// Unchecked, the thumb is the light grey of Material switches and the track a
				// translucent grey; checked, both take the theme colour, the track translucent.
				int color = ThemeManager.getColor();
				setThumbTintList(new ColorStateList(STATES, new int[]{color, 0xFFECECEC}));
				setTrackTintList(new ColorStateList(STATES,
						new int[]{ColorUtils.withAlpha(color, 128), 0x61000000}));
			}
		});
	}
}
