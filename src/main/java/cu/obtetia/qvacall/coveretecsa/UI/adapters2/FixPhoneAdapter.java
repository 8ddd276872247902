/*
 * Lists fixed-phone registries by their province name only, on a card layout with a single text
 * view reused through a ViewHolder.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.FixPhoneRegistry;

import java.util.List;

public class FixPhoneAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's list, read directly by getCount and getItem.
     */
    List<FixPhoneRegistry> registries;
    private Activity activity;

    public FixPhoneAdapter(Activity activity,
                           List<FixPhoneRegistry> registries) {
        inflater = LayoutInflater.from(activity);
        this.registries = registries;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return registries.size();
    }

    @Override
    public Object getItem(int position) {
        return registries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated only when no recycled view is offered; the holder then rides in the tag for
            // later binds.
            convertView = inflater.inflate(R.layout.card_item_multiple_result, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.txtNombre);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FixPhoneRegistry item = (FixPhoneRegistry) getItem(position);
        // The province value is concatenated with an empty string to get its text form before
        // PhoneNumbers.getProvinceName maps it to a name; for example a province of 7 is passed as
        // "7".
        holder.label.setText(PhoneNumbers.getProvinceName(item.getProvince() + ""));
        // Reapplied on each bind so recycled rows keep the same face.
        holder.label.setTypeface(Utils.getTypaface(activity, "RobotoLight.ttf"));
        return convertView;
    }

    static class ViewHolder {
        TextView label;
    }

}
