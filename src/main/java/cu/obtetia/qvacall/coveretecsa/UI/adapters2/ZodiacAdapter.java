/*
 * Presents the twelve zodiac signs as labelled icons in grid or list form, each picked by
 * position. The grid mode inflates its own zodiac layout, while list mode shares the simple list
 * row used by the other menus. Rows are inflated only when no recycled view is supplied; the
 * holder kept in the view tag lets later binds just swap text and image. Item and id are both the
 * position, so a click handler receives the sign's index from 0 to 11.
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

public class ZodiacAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private boolean grid;

    /**
     * isGrid is read on each new row, so all rows of one adapter share a single layout type.
     */
    public ZodiacAdapter(Context context, boolean isGrid) {
        inflater = LayoutInflater.from(context);
        grid = isGrid;
    }

    /**
     * Twelve positions, matching cases 0 to 11 in getView.
     */
    @Override
    public int getCount() { return 12; }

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
        ZodiacViewHolder holder;
        // Both layouts must contain text_view and image_view ids, otherwise the holder fields stay
        // null and the first setText or setImageResource throws.
        if (convertView == null) {
            if (grid) {
                convertView = inflater.inflate(R.layout.zodiac_grid_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.simple_list_item, parent, false);
            }

            holder = new ZodiacViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.text_view);
            holder.icon = (ImageView) convertView.findViewById(R.id.image_view);
            convertView.setTag(holder);
        } else {
            // Safe to cast only because every row this adapter hands out was tagged with a
            // ZodiacViewHolder when created above.
            holder = (ZodiacViewHolder) convertView.getTag();
        }

        // Labels resolve through the parent's context, which is the one the row is shown in.
        Context context = parent.getContext();

        // Positions follow the usual sign order by their resource names, from aries at 0 to piscis
        // at 11; reordering cases changes which index a click reports.
        switch (position) {
            case 0:
                holder.label.setText(context.getString(R.string.zodiaco_aries));
                holder.icon.setImageResource(R.drawable.ic_zodiaco_aries);
                break;
            case 1:
                holder.label.setText(context.getString(R.string.zodiaco_tauro));
                holder.icon.setImageResource(R.drawable.ic_zodiaco_tauro);
                break;
            case 2:
                holder.label.setText(context.getString(R.string.zodiaco_geminis));
                holder.icon.setImageResource(R.drawable.ic_zodiaco_geminis);
                break;
            case 3:
                holder.label.setText(context.getString(R.string.zodiaco_cancer));
                holder.icon.setImageResource(R.drawable.ic_zodiaco_cancer);
                break;
            case 4:
                holder.label.setText(context.getString(R.string.zodiaco_leo));
                holder.icon.setImageResource(R.drawable.ic_zodiaco_leo);
                break;
            case 5:
                holder.label.setText(context.getString(R.string.zodiaco_virgo));
                holder.icon.setImageResource(R.drawable.ic_zodiaco_virgo);
                break;
            case 6:
                holder.label.setText(context.getString(R.string.zodiaco_libra));
                holder.icon.setImageResource(R.drawable.ic_zodiaco_libra);
                break;
            case 7:
                holder.label.setText(context.getString(R.string.zodiaco_escorpion));
                holder.icon.setImageResource(R.drawable.ic_zodiaco_escorpion);
                break;
            case 8:
                holder.label.setText(context.getString(R.string.zodiaco_sagitario));
                holder.icon.setImageResource(R.drawable.ic_zodiaco_sagitario);
                break;
            case 9:
                holder.label.setText(context.getString(R.string.zodiaco_capricornio));
                holder.icon.setImageResource(R.drawable.ic_zodiaco_capricornio);
                break;
            case 10:
                holder.label.setText(context.getString(R.string.zodiaco_Acuario));
                holder.icon.setImageResource(R.drawable.ic_zodiaco_acuario);
                break;
            case 11:
                holder.label.setText(context.getString(R.string.zodiaco_piscis));
                holder.icon.setImageResource(R.drawable.ic_zodiaco_pirsi);
                break;
        }
        // Set on each bind so recycled rows keep the light font.
        holder.label.setTypeface(Utils.getTypaface(context, "RobotoLight.ttf"));

        return convertView;
    }

    /**
     * Holds the two child views found once per row, so binds skip the lookups.
     */
    static class ZodiacViewHolder {
        TextView label;
        ImageView icon;
    }
}
