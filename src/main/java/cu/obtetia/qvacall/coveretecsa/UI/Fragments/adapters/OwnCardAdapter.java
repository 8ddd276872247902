/*
 * Shows the user's own cards, PROPIA records, in a RecyclerView with card_item_propia rows, each
 * with a shortened name, a grouped number and the serie. Each row's edit button opens the PROPIA
 * dialog and its delete button asks for confirmation. After either finishes, PROPIA.GetAll reloads
 * every record and setOwnCards swaps the list in and redraws it. Tapping a row passes its card to
 * the OnPropiaSelectedListener.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.PROPIA;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.PropiaListFragment.OnPropiaSelectedListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogInputListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.ThumbnailCache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class OwnCardAdapter extends RecyclerView.Adapter<OwnCardAdapter.OwnCardViewHolder> {

    /**
     * Replaced wholesale by setOwnCards after each edit or delete, so it is not final.
     */
    private List<PROPIA> ownCards;
    private final OnPropiaSelectedListener listener;
    /**
     * Context for the dialogs and for PROPIA.GetAll and PROPIA.Remove.
     */
    Activity activity;
    public OwnCardAdapter(Activity context, List<PROPIA> ownCards, OnPropiaSelectedListener listener) {
        this.ownCards = ownCards;
        this.listener = listener;
        activity = context;
    }

    @Override
    public OwnCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_propia, parent, false);
        return new OwnCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OwnCardAdapter.OwnCardViewHolder holder, final int position) {
        // Stored on the holder so the row click reports the card most recently bound to this view.
        holder.card = ownCards.get(position);
        final PROPIA card = ownCards.get(position);
        String nombre = card.getName();
        // Drop trailing words while the name is longer than 20 characters
        while (nombre.length() > 20) {
            // Cuts whole words from the end while the name is over 20 characters. 'Alpha Beta
            // Gamma Delta Epsilon' (30) drops to 22 characters, then to 'Alpha Beta Gamma' (16).
            // With no space left, the loop ends early.
            int index = nombre.lastIndexOf(' ');
            if (index == -1) {
                break;
            }
            nombre = nombre.substring(0, index);
        }

        // Reached only by a name still over 20 characters after word cutting, meaning one with no
        // space to cut at. It is clipped to 20 characters plus '...'.
        nombre = nombre.length() > 20 ? nombre.substring(0, 20) + "..." : nombre;

        // The header color comes from ThemeManager.getColor() whenever the THEME refresh callback
        // registered under this adapter runs.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String value) {
                holder.headerLayout.setBackgroundColor(ThemeManager.getColor());
            }
        });
        holder.nameView.setText(nombre);
        final String numero = card.getNumber();
        // Only two groups of four are split off and the rest stays whole, so '12345678901' becomes
        // '1234 5678 901'. Fewer than 8 characters makes substring throw.
        String nuevoN = numero.substring(0,4) + " " + numero.substring(4,8) + " "+ numero.substring(8);
        holder.numberView.setText(nuevoN);
        holder.serieView.setText(card.getSerie());
        // ThumbnailCache builds the round icon from the number and name.
        Bitmap bitmap = ThumbnailCache.getThumbnail(card.getNumber(), card.getName());
        holder.iconView.setImageBitmap(bitmap);

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().showPropiaDialog(activity, card, position, new DialogInputListener() {
                    @Override
                    public void onEditTextReady(EditText editText) {

                    }

                    @Override
                    public void onConfirm() {
                        // After a confirmed edit, the whole list is reloaded from storage rather
                        // than one row being updated.
                        setOwnCards(PROPIA.GetAll(activity));
                    }

                    @Override
                    public void onItemSelect(int position, com.orhanobut.dialogplus.DialogPlus dialog) {

                    }
                });
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().showWidgetDialog(activity, "¿Está seguro que desea borrar la tarjeta seleccionada?", new ClickDismissListener() {
                    @Override
                    public void onDissmis() {

                    }

                    @Override
                    public void onClick(int which) {
                        // Only the button reported as R.integer.btn_ok deletes; other buttons and
                        // a dismissal change nothing.
                        if (which == R.integer.btn_ok) {
                            // The delete runs before the reload so that GetAll reads the records
                            // without this card.
                            PROPIA.Remove(activity, card, position);
                            setOwnCards(PROPIA.GetAll(activity));
                        }
                    }
                });
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case a row tap has no effect.
                if (listener != null) {
                    listener.onItemSelected(holder.card);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return ownCards.size();
    }

    /**
     * Takes the new list by reference and rebinds all rows through notifyDataSetChanged.
     */
    public void setOwnCards(List<PROPIA> propias) {
        ownCards = propias;
        notifyDataSetChanged();
    }

    /**
     * Holds the card_item_propia child views, found once per inflated view.
     */
    public class OwnCardViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public TextView nameView;
        public TextView numberView;
        public TextView serieView;
        public CircleImageView iconView;
        public ImageView editButton;
        public ImageView deleteButton;
        public RelativeLayout headerLayout;
        public PROPIA card;

        public OwnCardViewHolder(View view) {
            super(view);
            itemView = view;
            nameView = (TextView) view.findViewById(R.id.txtNombre);
            numberView = (TextView) view.findViewById(R.id.txtNumero);
            serieView = (TextView) view.findViewById(R.id.txtSerie);
            iconView = (CircleImageView) itemView.findViewById(R.id.img_icon);
            editButton = (ImageView) view.findViewById(R.id.img_edit);
            deleteButton = (ImageView) view.findViewById(R.id.img_delete);
            headerLayout = (RelativeLayout) view.findViewById(R.id.header);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }

}
