package cu.obtetia.qvacall.coveretecsa.UI.adapters3;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Promo;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The full source is promos. The adapter's own list starts empty and is filled only when the
 * filter runs.
 */
public class PromoAdapter extends ArrayAdapter<Promo> implements Filterable                    //Clase que da formato a cada item del listView

{
    public static boolean enabled=false;

    private Context context;

    private LayoutInflater inflater;
    private List<Promo> promos;

    /**
     * Position of the last animated row, where -1 means none has been animated yet.
     */
    private int lastPosition=-1;

    Filter filter = new Filter() //Clase filtra el texto introducido en el SearchView
    {

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0)
            {
                //Si no hay texto en el area de texto del search, vuelve al contenido anterior
                results.values = new ArrayList<Promo>(promos);
                results.count = promos.size();
            }
            else
            {

                List<Promo> nPromoList = new ArrayList();

                for (Promo p : promos) //Para cada objeto dentro de Adapter
                {

                    // Province -1 means no province, and such items pass every constraint.
                    // Otherwise the province name, looked up from the number as text (5 becomes
                    // "5"), must equal the whole constraint ignoring case. A partial name does not
                    // match.
                    if ((p.getProvince() == -1) || PhoneNumbers.getProvinceName("" + p.getProvince()).equalsIgnoreCase(constraint.toString())) //Si no tiene provincia o su provincia coincide con el texto introducido
                    {


                        nPromoList.add(p); //Agregalo a la lista nueva
                    }

                }
                results.values = nPromoList;
                results.count = nPromoList.size();

            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            clear(); //Limpia el adapter
            // Null or empty results refill the list with all promos, so filtering never leaves the
            // list blank.
            if (results != null && results.count > 0) //Si hay algo en la lista filtrada
            {

                // addAll exists only from API 11, so older versions add the items one by one.
                if (Build.VERSION.SDK_INT >= 11)
                    addAll((List) results.values);
                else
                    for (Promo ptj : (List<Promo>) results.values)
                    {
                        add(ptj);
                    }
            }
            else
            {
                if (Build.VERSION.SDK_INT >= 11)
                    addAll(promos);
                else
                    for (Promo ptj : promos)
                    {
                        add(ptj);
                    }
            }
            notifyDataSetChanged();
        }
    };

    @Override
    public Filter getFilter()
    {
        return filter;
    }

    public PromoAdapter(Context context, List<Promo> promos)
    {
        // Nothing is shown until getFilter().filter(...) runs, and an empty constraint then loads
        // all promos.
        super(context, 0, new ArrayList<Promo>());                      //En el constructor del padre se crea una lista vacia; se llena al filtrar

        this.context = context;
        this.promos = promos;


        // The fallback must come before the inflater is fetched, because that call needs a
        // non-null context.
        if (context == null) //Verifica si el contesto esta vacio
        {
            this.context = Utils.MAIN_ACTIVITY;
        }

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //Obtiene el inflater para crear las vistas

    }

    @Override
    public boolean isEnabled(int i) //Verifica si el item del list view es clickeable o no
    {

        // A promo without a number gives a row that cannot be clicked.
        return !(getItem(i).getNumber() == null);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        String resultPhoto = "";
        float cRating;
        boolean cRecomended;

        final Promo current = this.getItem(position);

        PromoViewHolder holder;
        // A recycled view with no tag is inflated again, because the holder is read from the tag.
        if ((convertView == null) || (convertView.getTag() == null)) //Si no se ha definido una vista
        {


            view = inflater.inflate(R.layout.card_item_promo, null, true);

            holder = new PromoViewHolder();

            holder.name = (TextView) view.findViewById(R.id.txtNombre);
            holder.category = (TextView) view.findViewById(R.id.txtCategory);
            holder.number = (TextView) view.findViewById(R.id.txtNumber);
            holder.province = (TextView) view.findViewById(R.id.txtProvince);

            holder.maps = (ImageView) view.findViewById(R.id.img_maps);
            holder.icon = (ImageView) view.findViewById(R.id.img_icon);

            view.setTag(holder);


        }
        else //Si se ha definido una vista (objetoListView)
        {

            holder = (PromoViewHolder) view.getTag();

        }

        context.getAssets();

        holder.icon.setVisibility(View.GONE); //ocultamos la imagen

        current.getPhoto();

        holder.category.setText(current.getCategory());





        holder.name.setText(current.getName());

        cRecomended = current.isRecommended();

        // The recommendation note and the rating are joined into one string, which is shown in
        // holder.number.
        if (cRecomended) //Si es recomendada lo indicamos en el cuerpo de los elementos de la lista
        {
            resultPhoto += "Recomendada por Nortesoft. ";
        }

        cRating = current.getRating();

        // A rating of 0 counts as no rating. Otherwise one decimal is shown, so 4 becomes 4.0 with
        // the default locale's separator.
        if (cRating != 0) //Si hay valoracion los organizamos para ponerlo en el cuerpo de los elementos de la lista
        {
            resultPhoto += String.format("\nValoración: %.1f", cRating);
        }

        holder.number.setText(resultPhoto);
        holder.province.setText(PhoneNumbers.getProvinceName("" + current.getProvince()));





        // Only getGpsx() decides whether coordinates exist.
        if (current.getGpsx()==null)
        { //Verifica si tiene coordenadas.
            // Si no tiene, oculta la imagen que nos permite ver el punto en el mapa
            holder.maps.setVisibility(View.GONE);
        }
        else
        {
            holder.maps.setVisibility(View.VISIBLE);
        }
        holder.maps.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                //Aqui tengo que lanzar el intent co las coordenadas a buscar en el mapa.
                Utils.shownToast(context,"Aqui tengo que lanzar el intent co las coordenadas a buscar en el mapa.");

            }
        });

        // Rows are animated only while the animations preference is on.
        if (Preferences.usingAnimations(context)) {
            animateItem(view, position);
        }

        return view;
    }


    /**
     * Both branches play the same animation and record the position, so every bound row animates
     * whether the list scrolls up or down.
     */
    private void animateItem(View view, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.abc_grow_fade_in_from_bottom);
            view.startAnimation(animation);
            lastPosition = position;
        } else {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.abc_grow_fade_in_from_bottom);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }


    /**
     * The id is the position, so after filtering an id no longer points to the same promo.
     */
    @Override
    public long getItemId(int i)
    {
        return (long) i;
    }

    public static class PromoViewHolder
    {
        public TextView name;
        public TextView number;
        public TextView province;
        public TextView category;

        public ImageView icon;
        public ImageView maps;

    }

}
