package cu.obtetia.qvacall.coveretecsa.UI.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.TypefaceManager;

/**
 * Text view always set in Roboto Regular, whatever the font settings.
 */
public class RobotoTextView extends AppCompatTextView {

	public RobotoTextView(Context context) {
		super(context);
		init();
	}

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (!isInEditMode())
			setTypeface(TypefaceManager.obtainTypeface(getContext(), TypefaceManager.FAMILY_ROBOTO,
					TypefaceManager.WEIGHT_REGULAR));
	}
}
