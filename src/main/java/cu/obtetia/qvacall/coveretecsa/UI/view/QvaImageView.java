package cu.obtetia.qvacall.coveretecsa.UI.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * The app's image view. The screens that use it tint its drawable or background themselves from
 * ThemeManager, each in its own way, so it applies no colour of its own.
 */
public class QvaImageView extends AppCompatImageView {

	public QvaImageView(Context context) {
		super(context);
	}

	public QvaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QvaImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
