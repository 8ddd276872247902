/*
 * Builds the action menu for a call-log record as four items, or two when compact is set, in grid
 * or list form. Rows are inflated once, cached with a holder in the view tag, then relabelled by
 * position on each bind. The record passed in is stored but getView never reads it. Item and id
 * are just the position.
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

public class CallLogMenuAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private boolean grid;
    CallLogPhoneRegistry registry;
    boolean compact = false;

    /**
     * The record goes into registry; compact fixes the item count for the adapter's lifetime.
     */
    public CallLogMenuAdapter2(Context context, CallLogPhoneRegistry record, boolean isGrid, boolean compact) {
        inflater = LayoutInflater.from(context);
        grid = isGrid;
        this.compact = compact;
        registry = record;
    }

    @Override
    public int getCount() {
        // In compact mode only positions 0 and 1 exist, so cases 2 and 3 are never reached there.
        return compact ? 2 : 4;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CallLogMenuViewHolder holder;
        if (convertView == null) {
            if (grid) {
                convertView = inflater.inflate(R.layout.simple_grid_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.simple_list_item, parent, false);
            }

            holder = new CallLogMenuViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text_view);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_view);
            convertView.setTag(holder);
        } else {
            holder = (CallLogMenuViewHolder) convertView.getTag();
        }

        Context context = parent.getContext();

        switch (position) {
            case 0:
                holder.label.setText(context.getString(R.string.menu_call));
                holder.icon.setImageResource(R.drawable.ic_free_call);
                break;
            // Position 1 changes meaning with compact: the full menu shows the message action
            // here. The two-item menu puts the shortcut entry here instead, so the shortcut that
            // full mode shows at position 3 stays reachable.
            case 1:
                if (!compact) {
                    holder.label.setText(context.getString(R.string.menu_send_sms));
                    holder.icon.setImageResource(R.drawable.ic_pred_sms);
                    break;
                } else {
                    holder.label.setText(context.getString(R.string.menu_atajo));
                    holder.icon.setImageResource(R.drawable.ic_link_desktop);
                    break;
                }
            case 2:
                holder.label.setText(context.getString(R.string.menu_send_money));
                holder.icon.setImageResource(R.drawable.ic_transfer);
                break;
            case 3:
                holder.label.setText(context.getString(R.string.menu_atajo));
                holder.icon.setImageResource(R.drawable.ic_link_desktop);
                break;
        }
        // Applied on every bind so recycled rows keep the same font.
        holder.label.setTypeface(Utils.getTypaface(context, "RobotoLight.ttf"));

        return convertView;
    }

    static class CallLogMenuViewHolder {
        TextView label;
        ImageView icon;
    }
}
