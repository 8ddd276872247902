/*
 * Binds RMovil records to card views, formatting each name and code, tinting the header by theme
 * and wiring edit, delete and row-tap actions. Edit and delete open dialogs through DialogManager.
 * After a confirmed edit or delete, the adapter reads the whole list again with RMovil.GetAll and
 * passes it to setItems, which replaces the list and redraws every row. Row taps go to the
 * listener supplied by RMovilListFragment, with the item and its position.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RMovil;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ColorUtils;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogInputListener;

import com.orhanobut.dialogplus.DialogPlus;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RMovilAdapter extends RecyclerView.Adapter<RMovilAdapter.RMovilViewHolder> {

    /**
     * Replaced as a whole by setItems; the positions given to dialogs, to Remove and to the
     * listener index into this list.
     */
    private List<RMovil> items ;
    /**
     * May be null, so the row-tap handler checks it before calling.
     */
    private final RMovilListFragment.OnRMovilSelectedListener listener;

    /**
     * Context for the dialogs and for reloading the list from storage.
     */
    Activity activity;


    public RMovilAdapter(Activity activity,List<RMovil> items, RMovilListFragment.OnRMovilSelectedListener listener) {
        this.items = items;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public RMovilViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_rnauta, parent, false);
        return new RMovilViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RMovilViewHolder holder, final int position) {
        // Stored on the holder so a row tap reports the item most recently bound to this holder.
        holder.item = items.get(position);

        final RMovil item = items.get(position);

        // Shortens the name to at most 15 characters, dropping whole trailing words first. For
        // example, "Juan Carlos Perez Lopez" (23) becomes "Juan Carlos Perez" (17) and then "Juan
        // Carlos" (11). getName must not return null.
        String name = item.getName();
        while(name.length() > 15){
            int space = name.lastIndexOf(' ');
            if(space==-1) break;
            name = name.substring(0, space);
        }
        // Reached only when a single word remains longer than 15 characters:
        // "Supercalifragilistic" (20) becomes "Supercalifragil...".
        if(name.length()>15){
            name = name.substring(0, 15);
            name = name+"...";
        }


        // Registered under this adapter for theme changes. The callback captures this holder and
        // item, so the header takes the theme colour, darkened for used cards.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override public void refresh(String value) {
                if (item.isUsed())
                    holder.headerLayout.setBackgroundColor(ColorUtils.darken(ThemeManager.getColor()));
                else
                    holder.headerLayout.setBackgroundColor(ThemeManager.getColor());
            }
        });

        holder.titleText.setText(name);
        String tarjeta = item.getCode();
        // Groups the code in fours: "1234567890123456" becomes "1234 5678 9012 3456". The code
        // must have at least 12 characters or substring throws; with exactly 12, the last group is
        // empty.
        String numero = tarjeta.substring(0, 4)+" "+tarjeta.substring(4, 8)+" "+tarjeta.substring(8, 12)+" "+tarjeta.substring(12);
        holder.numberText.setText(numero);
        // Sets the text to empty for unused cards, so a recycled holder does not keep " Usada"
        // from an earlier row.
        holder.serieText.setText(item.isUsed()?" Usada":"");

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time. On confirm, the list is read from
                // storage again instead of being patched in place.
                DialogManager.getInstance().showRmovilDialog(activity, item, position , new DialogInputListener() {
                    @Override public void onConfirm() {
                        setItems(RMovil.GetAll(activity));
                    }

                    @Override public void onItemSelect(int pos, DialogPlus holder) {
                    }

                    @Override public void onEditTextReady(EditText edt) {
                    }
                });
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The deletion runs only when the dialog reports the OK id; any other id or a
                // dismissal leaves the card in place.
                DialogManager.getInstance().showWidgetDialog(activity,"Está seguro que desea borrar la tarjeta seleccionada", new ClickDismissListener() {
                    @Override
                    public void onClick(int id_widget) {
                        if (id_widget == R.integer.btn_ok){
                            // Removes the card and then reloads from storage, so the shown list
                            // and its positions match what is stored.
                            RMovil.Remove(item, position);
                            setItems(RMovil.GetAll(activity));
                        }
                    }

                    @Override
                    public void onDissmis() {

                    }
                });
            }
        });

        // The whole card is the tap target; the callback receives the holder's current item and
        // the bind-time position.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    listener.onItemSelected(holder.item,position);
                }
            }

        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Swaps the list reference and signals a full change, so every visible row binds again and
     * registers its theme callback again.
     */
    public void setItems(List<RMovil> items){
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Looks up the card's child views once per holder so binding does not search the layout again.
     */
    public class RMovilViewHolder extends RecyclerView.ViewHolder {

        public RMovil item;
        public final View root;
        public  TextView titleText;
        public  TextView   numberText;
        public  TextView   serieText;
        public  CircleImageView iconImage;
        public  ImageView editButton;
        public  ImageView deleteButton;
        public  RelativeLayout headerLayout;


        public RMovilViewHolder(View view) {
            super(view);
            root = view;
            titleText   = (TextView)view.findViewById(R.id.txtNombre);
            numberText  = (TextView)view.findViewById(R.id.txtNumero);
            serieText   = (TextView)view.findViewById(R.id.txtSerie);
            iconImage   = (CircleImageView)view.findViewById(R.id.img_icon);
            editButton  = (ImageView)view.findViewById(R.id.img_edit);
            deleteButton= (ImageView)view.findViewById(R.id.img_delete);
            headerLayout= (RelativeLayout)view.findViewById(R.id.header);
        }

        @Override
        public String toString() {
            // Adds the displayed title to the default holder description.
            return super.toString() + " '" + titleText.getText() + "'";
        }
    }
}
