/*
 * Offers three call-type choices as grid or list rows, each built from a string and icon picked by
 * position. A row is inflated only when no recycled view is given, and its holder is stored in the
 * view tag. Later binds just swap text and image. Item and id are the position itself.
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

public class CallTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private boolean grid;

    public CallTypeAdapter(Context context, boolean isGrid) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        grid = isGrid;
    }

    @Override
    public int getCount() { return 3; }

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
        CallTypeViewHolder holder;
        // A recycled row already holds a CallTypeViewHolder in its tag, so the cast below relies
        // on every row being created by this method.
        if (convertView == null) {
            if (grid) {
                convertView = inflater.inflate(R.layout.simple_grid_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.simple_list_item, parent, false);
            }

            holder = new CallTypeViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text_view);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_view);
            convertView.setTag(holder);
        } else {
            holder = (CallTypeViewHolder) convertView.getTag();
        }

        // Strings are resolved through the parent's context, not the one given to the constructor.
        Context context = parent.getContext();

        // Position 0 is the normal call, 1 the free call and 2 the private call, going by the
        // resources used.
        switch (position) {
            case 0:
                holder.label.setText(context.getString(R.string.menu_normalcall));
                holder.icon.setImageResource(R.drawable.ic_normal_call);
                break;
            case 1:
                holder.label.setText(context.getString(R.string.menu_freecall));
                holder.icon.setImageResource(R.drawable.ic_free_call);
                break;
            case 2:
                holder.label.setText(context.getString(R.string.menu_privatecall));
                holder.icon.setImageResource(R.drawable.ic_call);
                break;
        }
        // Repeated on each bind so reused rows keep the light font.
        holder.label.setTypeface(Utils.getTypaface(context, "RobotoLight.ttf"));

        return convertView;
    }

    static class CallTypeViewHolder {
        TextView label;
        ImageView icon;
    }
}
