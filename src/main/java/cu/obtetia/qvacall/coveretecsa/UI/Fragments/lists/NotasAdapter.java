/*
 * Binds Notas records to card rows that show a shortened title and up to 200 characters of text,
 * with edit, delete and tap actions. Edit and delete open DialogManager dialogs. On confirm they
 * reload every note through Notas.GetAll(activity) into setItems, which swaps the list and rebinds
 * all rows. A row tap hands the note to the NotasSelectionListener given at construction, and each
 * bind registers a theme callback with LiveViewManager to recolor the row header.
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
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Notas;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;

import de.hdodenhof.circleimageview.CircleImageView;

import com.orhanobut.dialogplus.DialogPlus;

import java.util.List;

public class NotasAdapter extends RecyclerView.Adapter<NotasAdapter.NotasViewHolder>
{

    /**
     * Only setItems replaces it; getItemCount and binding both read it by position.
     */
    private List<Notas> items;
    private final NotasListFragment.NotasSelectionListener listener;
    Activity activity;

    public class NotasViewHolder
            extends RecyclerView.ViewHolder
    {
        public final View root;
        public Notas note;
        public TextView titleView;
        public TextView textView;
        public TextView serieView;
        public CircleImageView iconView;
        public ImageView editButton;
        public ImageView deleteButton;
        public RelativeLayout headerLayout;

        public NotasViewHolder(View view)
        {
            super(view);
            root = view;
            this.titleView = (TextView) view.findViewById(R.id.txtNombre);
            this.textView = (TextView) view.findViewById(R.id.txtNumero);
            this.serieView = (TextView) view.findViewById(R.id.txtSerie);
            this.iconView = (CircleImageView) view.findViewById(R.id.img_icon);
            this.editButton = (ImageView) view.findViewById(R.id.img_edit);
            this.deleteButton = (ImageView) view.findViewById(R.id.img_delete);
            this.headerLayout = (RelativeLayout) view.findViewById(R.id.header);
        }

        @Override
        public String toString()
        {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    /**
     * The parameter named listener is the note list; callback is the selection listener and may be
     * null.
     */
    public NotasAdapter(Activity act,
                               List<Notas> listener,
                               NotasListFragment.NotasSelectionListener callback)
    {
        this.items = listener;
        this.listener = callback;
        this.activity = act;
    }

    @Override
    public NotasViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_notas, parent, false);
        return new NotasViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NotasViewHolder holder, final int position)
    {
        // Stored on the holder for the tap handler and copied into a final local for the dialog
        // callbacks.
        holder.note = items.get(position);
        final Notas note = items.get(position);
        String title = note.getTitle();
        // Cut at word boundaries until the title fits in 15 characters
        String shortTitle = title;
        // Removes trailing words while the title is over 15 characters and a space remains. For
        // example, 'Lista de compras semanal' (24) becomes 'Lista de compras' (16), then 'Lista
        // de' (8).
        while (shortTitle.length() > 15){
            int lastIndexOf = shortTitle.lastIndexOf(' ');
            if (lastIndexOf == -1)
                break;
            shortTitle = shortTitle.substring(0,lastIndexOf);
        }
        // Only a title with no spaces left can still exceed 15 here; it is cut to 15 characters
        // plus '...', so 18 characters show.
        if (shortTitle.length() > 15) {
            shortTitle = shortTitle.substring(0, 15) + "...";
        }

        // Each bind registers again with the adapter as the key; the refresh paints the header in
        // the current ThemeManager color.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String data) {
                holder.headerLayout.setBackgroundColor(ThemeManager.getColor());
            }
        });

        holder.titleView.setText(shortTitle);

        String data = note.getText();
        // Text over 200 characters is cut to its first 200 plus '...'. A 250-character note shows
        // 203 characters, while a 200-character note is shown whole.
        data= (data.length() > 200 ) ? data.substring(0,200) +"..." : data;

        holder.textView.setText(data);


        // This card type shows no series, so the field is set to empty.
        holder.serieView.setText("");

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the position captured at bind time; setItems rebinds all rows,
                // so it stays current after each reload.
                DialogManager.getInstance().showNotasDialog(activity, note, position, new DialogInputListener() {
                    @Override
                    public void onConfirm() {
                        setItems(Notas.GetAll(activity));
                    }

                    @Override
                    public void onEditTextReady(EditText editText) {

                    }

                    @Override
                    public void onItemSelect(int item, DialogPlus holder) {

                    }
                });
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().showConfirmDialog(activity
                        , "¿Está seguro que desea borrar la tarjeta seleccionada?"
                        , new ClickDismissListener() {
                            @Override
                            public void onClick(int btn) {
                                // Deletion happens only for the OK button id; other buttons and a
                                // dismissal change nothing.
                                if (btn == R.integer.btn_ok) {
                                    Notas.Remove(activity, note, position);
                                    // The list is re-read with the activity, so the rows reflect
                                    // what GetAll returns after Remove.
                                    setItems(Notas.GetAll(activity));
                                }
                            }
                            @Override
                            public void onDissmis() {
                            }
                        });

            }
        });


        holder.root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The callback is fixed at construction; if it was null, taps do nothing.
                if (null != listener)
                {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    listener.onNotasSelected(holder.note);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }


    /**
     * Takes the new list reference as is and calls notifyDataSetChanged, so every visible row
     * rebinds with fresh captured items and positions.
     */
    public void setItems(List<Notas> bankList) {
        this.items = bankList;
        notifyDataSetChanged();
    }
}
