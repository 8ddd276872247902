/*
 * Shows contacts, each a map keyed Phone, Name, Type and Photo, as list rows with a round photo,
 * and filters them by a search string. The adapter's own list is a copy of the given contacts,
 * while the contacts field keeps the full set. Each filter pass reads that full set, then
 * publishResults clears the copy and refills it with the matches, or with the whole set when
 * nothing matches.
 */
package com.obtetia.qvacall.qvacall_core.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.obtetia.qvacall.qvacall_core.R;
import com.obtetia.qvacall.qvacall_core.util.AppPreferences;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

public class ContactAdapter extends ArrayAdapter<Map<String, String>>  implements Filterable{

    public static boolean showPhotos = true;
    private Context context;
    /**
     * The full, unfiltered source for every filter pass; the rows on display live in the separate
     * copy handed to super.
     */
    ArrayList<Map<String, String>> contacts;

    @Override
    public Filter getFilter() {
        return filter;
    }

    public ContactAdapter(
            Context context,
            int layoutResourceId,
            ArrayList<Map<String, String>> contacts) {

      // Copying means that clear() and addAll() during filtering change only the adapter's rows,
      // never the caller's contacts list.
      super(context, layoutResourceId, new ArrayList<>(contacts));

        this.context = context;
        this.contacts = contacts;

    }

    /**
     * Uses the view-holder pattern: a new row is inflated once and keeps its child views in its
     * tag, and a recycled row reuses them.
     */
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row root's layout params are not resolved against
            // the list.
            row = inflater.inflate(R.layout.card_item_transfer, null, true);

            holder = new ViewHolder();

            holder.typeText = (TextView)row.findViewById(R.id.txttype);
            holder.phoneText = (TextView)row.findViewById(R.id.txtNumero);
            holder.nameText = (TextView)row.findViewById(R.id.txtNombre);
            holder.photo =(CircleImageView) row.findViewById(R.id.img_icon);
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        Map<String, String> item = getItem(position);
        String number = item.get("Phone");
        String name = item.get("Name");
        String type = item.get("Type");
        String photo = item.get("Photo");

        holder.phoneText.setText(number);
        holder.nameText.setText(name);
        holder.typeText.setText(type);

        // A contact without a Photo value gets the app's default contact icon, which also replaces
        // any bitmap left over from a recycled row.
        if(photo != null) {
            holder.photo.setImageBitmap(AndroidUtils.loadBitmap(context,photo));
        }else{
            holder.photo.setImageBitmap(AndroidUtils.decodeResource(context, AppPreferences.getDefaultContactIcon()));
        }

        return row;
    }



    /**
     * Cached child views of one row, stored in the row's tag by getView.
     */
    public static class ViewHolder {
        public TextView phoneText;
        public TextView nameText;
        public TextView typeText;
        public CircleImageView photo;
    }

    Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs off the UI thread. Phone is matched as a case-sensitive substring and Name
            // case-insensitively, so "ab" keeps Name "Abel" and "234" keeps Phone "12345". Both
            // keys are read without a null check, so every map must have them.
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() != 0) {
                ArrayList<Map<String, String>> filtered = new ArrayList<>();
                for (Map<String, String> item : contacts) {
                    if (item.get("Phone").contains(constraint.toString()) ||
                            item.get("Name").toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filtered.add(item);
                    }
                }

                results.values = filtered;
                results.count = filtered.size();

            } else {
                // A null or empty query returns a copy of the whole list.
                results.values = new ArrayList<>(contacts);
                results.count = contacts.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();

            // Zero matches fall through to the else branch, which shows the whole list again
            // rather than an empty one.
            if (results != null && results.count > 0) {
                // addAll exists only from Honeycomb (API 11) on, so older versions add the items
                // one at a time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    addAll((ArrayList)results.values);
                } else {
                    for (Map<String, String> item : (ArrayList<Map<String, String>>)results.values) {
                        add(item);
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    addAll(contacts);
                } else {
                    for (Map<String, String> item : contacts) {
                        add(item);
                    }
                }
            }
            notifyDataSetChanged();
        }
    };

}
