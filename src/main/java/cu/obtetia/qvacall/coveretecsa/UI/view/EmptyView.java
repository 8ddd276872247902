package cu.obtetia.qvacall.coveretecsa.UI.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;

/**
 * Shown in place of a list that has nothing to show: a centred message in the background's
 * secondary text colour. The type picks the message.
 */
public class EmptyView extends AppCompatTextView {

	public enum EmptyViewType {
		EMONJI("¯\\_(ツ)_/¯\nNo hay nada que mostrar");

		private final String text;

		EmptyViewType(String text) {
			this.text = text;
		}
	}

	public EmptyView(Context context) {
		super(context);
		init();
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		setType(EmptyViewType.EMONJI);
		if (!isInEditMode())
			LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {
				@Override
				public void refresh(String key) {
					setTextColor(ThemeManager.getTextOnBackgroundSecondary());
				}
			});
	}

	public void setType(EmptyViewType type) {
		setText(type.text);
	}
}
