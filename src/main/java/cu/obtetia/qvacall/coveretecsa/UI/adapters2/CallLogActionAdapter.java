/*
 * Builds a fixed nine-entry action menu for one call-log entry, shown as a grid or a list
 * according to the flag given at construction. Each row is identified only by its position, and
 * getView maps that position to a label and icon through a switch. Two entries depend on the
 * stored number: the favorite icon checks FavoriteContact.Exist and the block label checks
 * BlockCallModel.getByNumber, and both are queried again every time the row is bound. Rows reuse
 * their views through a ViewHolder kept in the view tag.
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
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.FavoriteContact;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;

public class CallLogActionAdapter extends BaseAdapter {
    /**
     * Call-log entry whose number drives the favorite and block rows; it is read on every bind of
     * positions 3 and 7, so it must not be null by then.
     */
    CallLogPhoneRegistry registry;
    private LayoutInflater inflater;
    /**
     * Chooses simple_grid_item or simple_list_item; it is fixed for the adapter's life, so a
     * recycled view always has the current layout.
     */
    private boolean gridMode;

    public CallLogActionAdapter(Context context, CallLogPhoneRegistry registry,
                                boolean gridMode) {
        inflater = LayoutInflater.from(context);
        this.gridMode = gridMode;
        this.registry = registry;
    }

    /**
     * Returns the position itself, boxed as an Integer, because rows carry no data object of their
     * own.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates only when no recycled view is offered; otherwise it reuses the holder stored in the
     * tag. Every case below sets both label and icon, so a recycled row never keeps the previous
     * position's content.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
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
        // The cases are not written in position order; the mapping is 0 menu_call, 1
        // menu_send_sms, 2 menu_send_money, 3 menu_add_favorito, 4 menu_search_in_db, 5
        // menu_atajo, 6 menu_resumen_d, 7 menu_block or menu_unblock, 8 menu_delete.
        switch (position) {
            case 0:
                holder.label.setText(context.getString(R.string.menu_call));
                holder.icon.setImageResource(R.drawable.ic_free_call);
                break;
            case 1:
                holder.label.setText(context.getString(R.string.menu_send_sms));
                holder.icon.setImageResource(R.drawable.ic_pred_sms);
                break;
            case 3:
                holder.label.setText(context.getString(R.string.menu_add_favorito));
                // Shows the filled icon when the number is already a favorite and the outline
                // otherwise; the label is the same either way.
                if (FavoriteContact.Exist(context, registry.getNumber())) {
                    holder.icon.setImageResource(R.drawable.ic_favorite);
                } else {

                    holder.icon.setImageResource(R.drawable.ic_favorite_border);
                }
                break;
            case 4:
                holder.label.setText(context.getString(R.string.menu_search_in_db));
                holder.icon.setImageResource(R.drawable.ic_action_search);
                break;
            case 5:
                holder.label.setText(context.getString(R.string.menu_atajo));
                holder.icon.setImageResource(R.drawable.ic_link_desktop);
                break;
            case 8:
                holder.label.setText(context.getString(R.string.menu_delete));
                holder.icon.setImageResource(android.R.drawable.ic_delete);
                break;
            case 6:
                holder.label.setText(context.getString(R.string.menu_resumen_d));
                holder.icon.setImageResource(R.mipmap.ic_information);
                break;
            case 7:
                // A null lookup means the number has no block record, so the row offers blocking;
                // any record found switches the label to unblocking.
                if (BlockCallModel.getByNumber(context, registry.getNumber()) == null) {
                    holder.label.setText(context.getString(R.string.menu_block));
                } else {
                    holder.label.setText(context.getString(R.string.menu_unblock));
                }
                // The icon is built from the FontAwesome minus-circle glyph, red at 24dp, instead
                // of from a resource, and is the same for both label states.
                holder.icon.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_minus_circle).color(Color.RED).sizeDp(24));
                break;

            case 2:
                holder.label.setText(context.getString(R.string.menu_send_money));
                holder.icon.setImageResource(R.drawable.ic_transfer);
                break;

        }
        // Applied on every bind, recycled views included, so all rows share the RobotoLight face.
        holder.label.setTypeface(Utils.getTypaface(context, "RobotoLight.ttf"));
        return convertView;
    }

    @Override
    public int getCount() {
        // Must stay in step with the switch: positions 0 to 8 are the only ones with a case, so a
        // larger count would bind rows whose label and icon are never set.
        return 9;
    }

    static class ViewHolder {
        TextView label;
        ImageView icon;
    }

}
