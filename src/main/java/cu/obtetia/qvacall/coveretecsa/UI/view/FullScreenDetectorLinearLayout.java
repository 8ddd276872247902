package cu.obtetia.qvacall.coveretecsa.UI.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of the floating window. FloatingWindowManager sets its system UI visibility and
 * touch listeners on it; the layout itself adds nothing to LinearLayout.
 */
public class FullScreenDetectorLinearLayout extends LinearLayout {

	public FullScreenDetectorLinearLayout(Context context) {
		super(context);
	}

	public FullScreenDetectorLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullScreenDetectorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
