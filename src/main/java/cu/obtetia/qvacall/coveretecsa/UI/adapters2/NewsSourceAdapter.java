/*
 * Lists three news sources, each as a label plus logo chosen by position, in grid or list layout.
 * The constructor's context is kept for setting the font when a row is first created. getView
 * recycles rows through a tag-held holder and relabels them per position. Item and id are the
 * position.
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

public class NewsSourceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private boolean grid;
    Context context;

    /**
     * The stored context is used only for the font on newly created rows; labels use the parent's
     * context.
     */
    public NewsSourceAdapter(Context context, boolean isGrid) {
        inflater = LayoutInflater.from(context);
        grid = isGrid;
        this.context = context;
    }

    /**
     * Three entries, matching cases 0 to 2 below.
     */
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
        NewsSourceViewHolder holder;
        if (convertView == null) {
            if (grid) {
                convertView = inflater.inflate(R.layout.simple_grid_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.simple_list_item, parent, false);
            }

            holder = new NewsSourceViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text_view);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_view);
            // The font is set once here with the stored context and again on every bind further
            // down.
            holder.label.setTypeface(Utils.getTypaface(context, "RobotoLight.ttf"));

            convertView.setTag(holder);
        } else {
            holder = (NewsSourceViewHolder) convertView.getTag();
        }

        // This local shadows the context field, so the string lookups below go through the
        // parent's context.
        Context context = parent.getContext();

        // Each position picks one fixed source; a position outside 0 to 2 would leave the recycled
        // row's old content.
        switch (position) {
            case 0:
                holder.label.setText(context.getString(R.string.menu_cubadebate));
                holder.icon.setImageResource(R.drawable.cubadebate);
                break;
            case 1:
                holder.label.setText(context.getString(R.string.menu_prensa_latina));
                holder.icon.setImageResource(R.drawable.prensa_latina);
                break;
            case 2:
                holder.label.setText(context.getString(R.string.menu_granma));
                holder.icon.setImageResource(R.drawable.granma_logo);
                break;
        }
        // Also covers rows that came back recycled.
        holder.label.setTypeface(Utils.getTypaface(context, "RobotoLight.ttf"));

        return convertView;
    }

    static class NewsSourceViewHolder {
        TextView label;
        ImageView icon;
    }
}
