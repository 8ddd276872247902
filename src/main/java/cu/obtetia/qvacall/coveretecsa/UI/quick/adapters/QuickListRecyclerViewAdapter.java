package cu.obtetia.qvacall.coveretecsa.UI.quick.adapters;

import android.app.Activity;

import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.AbstractQuickFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.listeners.OnNewOptionSelected;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;

import java.util.List;

/**
 * The quick functions of a dashboard shown as a list. Outside edit mode a row acts as in
 * QuickItemRecyclerViewAdapter. While the fragment is in edit mode, a tap asks the fragment's own
 * listener to begin editing that row's position, as the grid dashboards do.
 */
public class QuickListRecyclerViewAdapter extends QuickItemRecyclerViewAdapter {

    private final AbstractQuickFragment fragment;

    public QuickListRecyclerViewAdapter(Activity activity, AbstractQuickFragment fragment, int selectIndex, List<QuickModel> models, OnNewOptionSelected listener) {
        super(activity, selectIndex, models, listener);
        this.fragment = fragment;
    }

    @Override
    protected void onItemClick(QuickHolder holder) {
        if (fragment.isEditmode()) {
            if (fragment.getListener() != null)
                fragment.getListener().OnEditBeginItemSelected(holder.getAdapterPosition());
        } else
            super.onItemClick(holder);
    }
}
