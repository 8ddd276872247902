/*
 * Lists contacts held as string maps with the keys Phone, Name, Type and Photo, and narrows them
 * by search text. The full list stays in contacts while the base adapter works on its own copy.
 * The filter always searches the full list and then replaces the adapter's items with the matches,
 * so each search starts over from every contact rather than from the last results.
 */
package cu.obtetia.qvacall.coveretecsa.UI.adapters3;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Map;

public class ContactAdapter extends ArrayAdapter<Map<String,String>> implements Filterable {
    public static boolean enabled=true;

    Filter filter = new Filter() { //Clase filtra el texto introducido en el SearchView

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0) { //Si no hay texto en el area de texto del search, vuelve al contenido anterior
                results.values = new ArrayList<Map<String,String>>(contacts);
                results.count = contacts.size();
            } else {
                ArrayList<Map<String,String>> nContactList = new ArrayList();

                for (Map<String,String> p : contacts) { //Para cada objeto dentro de Adapter

                    // Phone matches as a case-sensitive substring and Name as a case-insensitive
                    // one; e.g. query "ana" keeps a contact named "ANA", and "53" keeps phone
                    // "5351". Every map must hold non-null Phone and Name values or this call
                    // fails.
                    if (p.get("Phone").contains(constraint.toString()) || p.get("Name").toLowerCase().contains(constraint.toString().toLowerCase())) { //Si el numero o el nombre del objeto p contiene el texto introducido en constraint
                        nContactList.add(p); //Agregalo a la lista nueva
                    }
                }
                results.values = nContactList;
                results.count = nContactList.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear(); //Limpia el adapter
            // When nothing matches, the full list is shown instead of an empty one; e.g. query
            // "zzz" with no hits puts every contact back.
            if (results != null && results.count > 0) { //Si hay algo en la lista filtrada

                // ArrayAdapter has addAll only from API 11, so older devices add the items one by
                // one.
                if (Build.VERSION.SDK_INT >= 11)
                    addAll((ArrayList) results.values);
                else
                    for (Map ptj : (ArrayList<Map<String,String>>) results.values) {
                        add(ptj);
                    }
            } else {
                if (Build.VERSION.SDK_INT >= 11)
                    addAll(contacts);
                else
                    for (Map<String,String> ptj : contacts) {
                        add(ptj);
                    }
            }
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    ArrayList<Map<String,String>> contacts;

    private Context context;

    public ContactAdapter(Context context, int textViewResourceId,
                           ArrayList<Map<String,String>> contacts) {
        // Because the base adapter gets a copy, clear() and add() in publishResults never touch
        // contacts, which stays the complete source for later searches.
        super(context, textViewResourceId, new ArrayList<Map<String,String>>(contacts)); //En el constructor del padre se crea un objeto en una nueva direccion de memoria de contactsList

        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (context == null) //Verifica si el contesto esta vacio
            context = Utils.MAIN_ACTIVITY;

        View v = convertView;

        ContactViewHolder holder; //clase para mejorar el rendimiento del list view

        // A new row is inflated and its four views are looked up once and stored in a
        // ContactViewHolder tagged on the row; recycled rows reuse that holder instead of
        // searching again.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.card_item_transfer, null, true);

            holder = new ContactViewHolder();

            holder.type = v.findViewById(R.id.txttype);
            holder.number = v.findViewById(R.id.txtNumero);
            holder.name = v.findViewById(R.id.txtNombre);
            holder.photo = v.findViewById(R.id.img_icon);

            v.setTag(holder);

        } else {

            holder = (ContactViewHolder) v.getTag();
        }
        // Reads the shown item, which may be filtered, and not contacts, so position follows what
        // the list currently displays.
        final Map<String,String> current= getItem(position);

        final String Number = current.get("Phone");
        final String Name = current.get("Name");
        final String type = current.get("Type");
        final String photo = current.get("Photo");

        holder.number.setText(Number);
        holder.name.setText(Name);
        holder.type.setText(type);

        // Both branches set an image because a recycled row still carries the previous contact's
        // picture. Without a Photo entry, the bitmap comes from the resource given by
        // Preferences.getContactColor().
        if (photo!=null){

            holder.photo.setImageBitmap(Utils.GetBitmapfromUri(context,photo));
        }else {
            holder.photo.setImageBitmap(Utils.resourceToBitmap(context,Preferences.getContactColor()));
        }


        return v;
    }



    public static class ContactViewHolder{
        public TextView number;
        public TextView name;
        public TextView type;
        public CircleImageView photo;
    }

}
