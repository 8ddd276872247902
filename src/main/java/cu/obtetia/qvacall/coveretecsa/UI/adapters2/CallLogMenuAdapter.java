/*
 * Builds a seven-entry menu for one call-log entry, in grid or list form chosen at construction.
 * The position is both the item and its id, and getView's switch turns it into a label and icon on
 * a view reused through a ViewHolder in the tag. The favorite row reads a flag stored on the
 * registry itself. The block row asks BlockCallModel, on each bind, for a record matching the
 * registry's number.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CallLogPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;

public class CallLogMenuAdapter extends BaseAdapter {
    /**
     * Supplies both the favorite flag and the number used for the block lookup.
     */
    CallLogPhoneRegistry registry;
    private LayoutInflater inflater;
    private boolean gridMode;

    public CallLogMenuAdapter(Context context, CallLogPhoneRegistry registry,
                              boolean gridMode) {
        inflater = LayoutInflater.from(context);
        this.gridMode = gridMode;
        this.registry = registry;
    }

    @Override
    public Object getItem(int position) {
        // The boxed position is the item; no per-row data object exists.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view already carries its holder in the tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null) {
            if (gridMode) {
                convertView = inflater.inflate(R.layout.simple_grid_item, parent,
                        false);
            } else {
                convertView = inflater.inflate(R.layout.simple_list_item, parent,
                        false);
            }
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text_view);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_view);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Context context = parent.getContext();

        // Mapping: 0 menu_call with ic_normal_call, 1 menu_search_in_db, 2 menu_add_favorito, 3
        // menu_atajo, 4 menu_delete, 5 menu_resumen_d, 6 menu_block or menu_unblock.
        switch (position) {
            case 0:
                holder.label.setText(context.getString(R.string.menu_call));
                holder.icon.setImageResource(R.drawable.ic_normal_call);
                break;
            case 1:
                holder.label.setText(context.getString(R.string.menu_search_in_db));
                holder.icon.setImageResource(R.drawable.ic_action_search);
                break;
            case 3:
                holder.label.setText(context.getString(R.string.menu_atajo));
                holder.icon.setImageResource(R.drawable.ic_link_desktop);
                break;
            case 2:
                holder.label.setText(context.getString(R.string.menu_add_favorito));
                // The flag is text: only exactly "1" gives the filled icon, while "0", "true" or
                // any other string gives the outline.
                if (registry.getIsFavorite().contentEquals("1")) {
                    holder.icon.setImageResource(R.drawable.ic_favorite);
                } else {

                    holder.icon.setImageResource(R.drawable.ic_favorite_border);
                }
                break;
            case 4:
                holder.label.setText(context.getString(R.string.menu_delete));
                holder.icon.setImageResource(android.R.drawable.ic_delete);
                break;
            case 5:
                holder.label.setText(context.getString(R.string.menu_resumen_d));
                holder.icon.setImageResource(R.mipmap.ic_information);
                break;
            case 6:
                // A null result means no block record exists, so the row offers to block;
                // otherwise it offers to unblock.
                if (BlockCallModel.getByNumber(context, registry.getNumber()) == null) {
                    holder.label.setText(context.getString(R.string.menu_block));
                } else {
                    holder.label.setText(context.getString(R.string.menu_unblock));
                }

                holder.icon.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_minus_circle).color(Color.RED).sizeDp(24));
                break;
        }

        // Set on every bind so recycled rows keep the same face.
        holder.label.setTypeface(Utils.getTypaface(context, "RobotoLight.ttf"));
        return convertView;
    }

    @Override
    public int getCount() {
        // Covers exactly positions 0 to 6 of the switch above.
        return 7;
    }

    static class ViewHolder {
        TextView label;
        ImageView icon;
    }

}
