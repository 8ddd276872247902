/*
 * Backs a spinner of contact fields, drawing each closed row and each dropdown entry as a themed
 * icon plus the field type's label. The constructor strips PROVINCE entries out of the given list
 * before keeping it, and getItem, getView and getDropDownView all read rows by position from that
 * same list, so positions match what the spinner shows.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters.spinner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.obtetia.qvacall.qvacall_core.db.schema.ContactAttribute;
import com.obtetia.qvacall.qvacall_core.db.schema.ContactField;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldTypeAdapter extends ArrayAdapter
{
    private List<ContactField> fieldTypes = new ArrayList<>();

    public FieldTypeAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List fieldTypes)
    {
        super(context, resource, textViewResourceId, fieldTypes);
        // An explicit Iterator is used so entries can be removed while walking; removing through
        // the list inside a for-each loop would throw ConcurrentModificationException. Every entry
        // must be a ContactField with a non-null type, or the cast or the equals call fails.
        Iterator iterator = fieldTypes.iterator();
        while (iterator.hasNext()) {
            ContactField field = (ContactField) iterator.next();
            if (field.getType().equals(ContactAttribute.PROVINCE)) iterator.remove();
        }

        // The caller's own list is kept, now without PROVINCE entries, so the caller sees the
        // removal too; e.g. [NAME, PROVINCE, NUMBER] becomes [NAME, NUMBER] and position 1 is
        // NUMBER.
        this.fieldTypes = fieldTypes;
    }

    public ContactField getFieldType(int position)
    {
        return fieldTypes.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        return createView(position);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        return createView(position);
    }

    /**
     * Builds a new row from table_spinner_item on every call without using convertView, for both
     * the closed spinner and its dropdown. A type with no case keeps the layout's default image,
     * and a null entry leaves both icon and text as inflated.
     */
    private View createView(int position)
    {
        ContactField type = getFieldType(position);
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.table_spinner_item, null);
        TextView text = view.findViewById(R.id.spinnerText);
        ImageView image = view.findViewById(R.id.image);
        if (type != null) {
            switch (type.getType()) {
                case NAME:
                    image.setImageDrawable(new IconicsDrawable(getContext(), CommunityMaterial.Icon.cmd_alphabetical).color(ThemeManager.getThemeColor()));
                    break;
                case NUMBER:
                    image.setImageDrawable(new IconicsDrawable(getContext(), CommunityMaterial.Icon2.cmd_numeric).color(ThemeManager.getThemeColor()));
                    break;
                case PROVINCE:
                    image.setImageDrawable(new IconicsDrawable(getContext(), CommunityMaterial.Icon.cmd_city_variant_outline).color(ThemeManager.getThemeColor()));
                    break;
                case IDENTIFICATION:
                    image.setImageDrawable(new IconicsDrawable(getContext(), CommunityMaterial.Icon.cmd_account_card_details).color(ThemeManager.getThemeColor()));
                    break;
                case ADDRESS:
                    image.setImageDrawable(new IconicsDrawable(getContext(), CommunityMaterial.Icon.cmd_crosshairs_gps).color(ThemeManager.getThemeColor()));
                    break;
            }
            text.setText(type.getType().getLabel());
        }
        return view;
    }

    @Override
    public Object getItem(int position)
    {
        return getFieldType(position);
    }
}
