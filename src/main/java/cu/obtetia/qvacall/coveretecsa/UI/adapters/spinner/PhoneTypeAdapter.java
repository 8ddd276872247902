/*
 * Backs a spinner of phone entries, drawing each row and dropdown entry with the entry type's
 * label and, for the MOVIL and FIJO types, a themed icon. Rows are read by position from the list
 * given to the constructor, which is also handed to the ArrayAdapter base, so getItem and the
 * drawn views agree.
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
import com.obtetia.qvacall.qvacall_core.db.schema.ContactEntry;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class PhoneTypeAdapter extends ArrayAdapter
{
    private List<ContactEntry> types = new ArrayList<>();

    public PhoneTypeAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List types)
    {
        super(context, resource, textViewResourceId, types);
        // The caller's list is kept as is, with no filtering and no copy, so entries the caller
        // changes show up at the same positions.
        this.types = types;
    }

    public ContactEntry getType(int position)
    {
        return types.get(position);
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
     * Inflates a fresh table_spinner_item on each call without reusing convertView. The label is
     * set before the switch, so a type with no case still shows its text but keeps the layout's
     * default image; a null entry leaves the row as inflated.
     */
    private View createView(int position)
    {
        ContactEntry type = getType(position);
        View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.table_spinner_item, null);
        ImageView image = view.findViewById(R.id.image);
        TextView text = view.findViewById(R.id.spinnerText);
        if (type != null) {
            text.setText(type.getType().getLabel());
            switch (type.getType()) {
                case MOVIL:
                    image.setImageDrawable(new IconicsDrawable(getContext(), CommunityMaterial.Icon.cmd_cellphone_android).color(ThemeManager.getThemeColor()));
                    break;
                case FIJO:
                    image.setImageDrawable(new IconicsDrawable(getContext(), CommunityMaterial.Icon2.cmd_phone_classic).color(ThemeManager.getThemeColor()));
                    break;
            }
        }
        return view;
    }

    @Override
    public Object getItem(int position)
    {
        return getType(position);
    }
}
