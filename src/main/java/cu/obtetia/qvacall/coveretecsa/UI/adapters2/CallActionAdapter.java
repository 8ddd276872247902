/*
 * Serves a fixed menu of six call-related actions to a list or grid, each row filled from a string
 * resource and an icon picked by its position. The constructor fixes the layout choice and the
 * restricted flag for the adapter's lifetime. getView reuses recycled rows through a holder kept
 * in the view tag and relabels them on every bind. isEnabled reads the same restricted flag to
 * switch off the second entry. Item and id are both the plain position, so callers act on the
 * index, not on a data object.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CallLogPhoneRegistry;

public class CallActionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private boolean grid;
    CallLogPhoneRegistry registry;
    boolean restricted = false;
    Context context;

    /**
     * isGrid decides which layout every row inflates; restricted only affects isEnabled at
     * position 1, never what getView draws.
     */
    public CallActionAdapter(Context context, boolean isGrid, boolean restricted) {
        inflater = LayoutInflater.from(context);
        grid = isGrid;
        this.registry = registry;
        this.restricted = restricted;
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 1 is the message entry in getView; with restricted set it still appears but
        // reports disabled, so the list does not treat it as clickable.
        if (position == 1 && restricted) {
            return false;
        }else {
            return super.isEnabled(position);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallActionViewHolder holder;
        // Only a fresh row inflates and looks up its children; a recycled row already carries its
        // holder in its tag, which saves the findViewById calls on each scroll.
        if (convertView == null) {
            if (grid) {
                convertView = inflater.inflate(R.layout.simple_grid_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.simple_list_item, parent, false);
            }

            holder = new CallActionViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text_view);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_view);
            convertView.setTag(holder);
        } else {
            holder = (CallActionViewHolder) convertView.getTag();
        }

        Context context = parent.getContext();

        // The six cases map one-to-one onto positions 0 to 5; any other position would keep
        // whatever text and icon the recycled row last showed.
        switch (position) {
            case 0:
                holder.label.setText(context.getString(R.string.menu_call));
                holder.icon.setImageResource(R.drawable.ic_free_call);
                break;
            case 1:
                holder.label.setText(context.getString(R.string.menu_send_sms_agrad));
                holder.icon.setImageResource(R.drawable.ic_pred_sms);
                break;
            case 2:
                holder.label.setText(context.getString(R.string.menu_send_money));
                holder.icon.setImageResource(R.drawable.ic_transfer);
                break;
            case 3:
                holder.label.setText(context.getString(R.string.menu_search_in_db));
                holder.icon.setImageResource(R.drawable.ic_action_search);
                break;
            case 4:
                holder.label.setText(context.getString(R.string.menu_resumen_d));
                holder.icon.setImageResource(R.mipmap.ic_information);
                break;
            case 5:
                holder.label.setText(context.getString(R.string.menu_delete));
                holder.icon.setImageResource(android.R.drawable.ic_delete);
                break;
        }
        // Set on every bind, so a recycled row always ends with the same font.
        holder.label.setTypeface(Utils.getTypaface(context, "RobotoLight.ttf"));

        return convertView;
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases in getView's switch.
        return 6;
    }

    static class CallActionViewHolder {
        TextView label;
        ImageView icon;
    }
}
