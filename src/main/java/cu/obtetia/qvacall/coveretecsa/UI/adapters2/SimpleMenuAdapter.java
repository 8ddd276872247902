/*
 * Builds a fixed four-entry menu in grid or list form, with the position standing for both the
 * item and its id. getView turns each position into a label and icon through a switch and reuses
 * inflated rows through a ViewHolder stored in the view tag. Unlike the call-log menus, it reads
 * no per-number state, so each position always binds the same way.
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

public class SimpleMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Picks simple_grid_item or simple_list_item; it is fixed after construction, so recycled rows
     * always have the right layout.
     */
    private boolean gridMode;

    public SimpleMenuAdapter(Context context, boolean gridMode) {
        inflater = LayoutInflater.from(context);
        this.gridMode = gridMode;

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
        ViewHolder holder;
        // Inflation and findViewById happen only for a new row; recycled rows reuse the tagged
        // holder.
        if (convertView == null) {
            if (gridMode) {
                convertView = inflater.inflate(R.layout.simple_grid_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.simple_list_item, parent, false);
            }
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text_view);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_view);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Context context = parent.getContext();

        // Mapping: 0 menu_call, 1 menu_send_sms, 2 menu_send_sms_pred, 3 menu_descartar. Each case
        // sets both label and icon, so no recycled row keeps old content.
        switch (position) {
            case 0:
                holder.label.setText(context.getString(R.string.menu_call));
                holder.icon.setImageResource(R.drawable.ic_free_call);
                break;
            case 1:
                holder.label.setText(context.getString(R.string.menu_send_sms));
                holder.icon.setImageResource(R.drawable.ic_pred_sms);
                break;
            case 2:
                holder.label.setText(context.getString(R.string.menu_send_sms_pred));
                holder.icon.setImageResource(R.drawable.ic_predsms);
                break;
            case 3:
                holder.label.setText(context.getString(R.string.menu_descartar));
                holder.icon.setImageResource(R.drawable.ic_descartar);
                break;
        }

        // Reapplied on every bind so all rows share the RobotoLight face.
        holder.label.setTypeface(Utils.getTypaface(context, "RobotoLight.ttf"));
        return convertView;
    }

    @Override
    public int getCount() {
        // Must match the switch: only positions 0 to 3 have a case, and any other position would
        // be left unlabelled.
        return 4;
    }

    static class ViewHolder {
        TextView label;
        ImageView icon;
    }

}
