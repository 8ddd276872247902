/*
 * Shows saved bank cards in a RecyclerView, one card_item_bank row per Bank, and sends each row's
 * actions back to storage. onBindViewHolder shortens the name, splits the number into blocks,
 * fills in type and pass, and sets three click handlers. The edit button opens the bank dialog,
 * the delete button asks for confirmation, and tapping the row reports the bank to the
 * BankSelectionListener. After a confirmed edit or an accepted delete, Bank.GetAll reloads every
 * bank and setBanks swaps the list in and redraws it.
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
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Bank;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.BankListFragment.BankSelectionListener;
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

public class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankViewHolder> {

    /**
     * Not final because setBanks replaces it with the freshly loaded list after each edit or
     * delete.
     */
    private List<Bank> banks;
    private final BankSelectionListener listener;
    /**
     * Context for the dialogs and for Bank.GetAll and Bank.Remove.
     */
    Activity activity;
    public BankAdapter(Activity context,List<Bank> banks, BankSelectionListener listener) {
        this.banks = banks;
        this.listener = listener;
        activity = context;
    }

    @Override
    public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_item_bank, parent, false);
        return new BankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BankAdapter.BankViewHolder holder, final int position) {
        // Kept on the holder so the row click reports the bank most recently bound to this
        // recycled view.
        holder.bank = banks.get(position);
        final Bank bank = banks.get(position);
        String nombre = bank.getName();
        // Drop trailing words while the name is longer than 20 characters
        while (nombre.length() > 20) {
            // Whole words are cut from the end. 'Alpha Beta Gamma Delta Epsilon' (30 chars)
            // becomes 'Alpha Beta Gamma Delta' (22), then 'Alpha Beta Gamma' (16), and the loop
            // stops. A name with no space left leaves the loop still too long.
            int index = nombre.lastIndexOf(' ');
            if (index == -1) {
                break;
            }
            nombre = nombre.substring(0, index);
        }

        // Only a name with no space left to cut is still over 20 characters here. A single
        // 25-letter word, for example, is clipped to its first 20 characters plus '...'.
        nombre = nombre.length() > 20 ? nombre.substring(0, 20) + "..." : nombre;

        // Each bind registers a THEME refresh callback under this adapter, which sets the header
        // color from ThemeManager.getColor() when it runs.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String value) {
                holder.headerLayout.setBackgroundColor(ThemeManager.getColor());
            }
        });
        holder.nameView.setText(nombre);
        final String numero = bank.getNumber();
        // Groups the number as 4-4-4-rest, so '1234567890123456' becomes '1234 5678 9012 3456'. A
        // number shorter than 12 characters makes substring throw StringIndexOutOfBoundsException.
        String nuevoN = numero.substring(0,4) + " " + numero.substring(4,8) + " "+ numero.substring(8,12) + " "+ numero.substring(12);
        holder.numberView.setText(nuevoN);
        holder.typeView.setText(bank.getType());
        holder.passView.setText(bank.getPass());
        // The round avatar is produced by ThumbnailCache from the card number and name.
        Bitmap bitmap = ThumbnailCache.getThumbnail(bank.getNumber(), bank.getName());
        holder.iconView.setImageBitmap(bitmap);

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().showBankDialog(activity, bank, position, new DialogInputListener() {
                    @Override
                    public void onEditTextReady(EditText editText) {

                    }

                    @Override
                    public void onConfirm() {
                        // After the dialog confirms, every bank is reloaded from storage rather
                        // than one row being patched, so all rows rebind.
                        setBanks(Bank.GetAll(activity));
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
                        // Only the button reported as R.integer.btn_ok removes the card; any other
                        // choice or a dismissal leaves the data unchanged.
                        if (which == R.integer.btn_ok) {
                            // Removal runs first so that the GetAll that follows reads the stored
                            // list without this card.
                            Bank.Remove(activity, bank, position);
                            setBanks(Bank.GetAll(activity));
                        }
                    }
                });

            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection listener is optional; without one, tapping the row body has no
                // effect.
                if (listener != null) {
                    listener.onBankSelected(holder.bank);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    /**
     * Replaces the reference rather than copying into the old list, then notifyDataSetChanged
     * rebinds every visible row.
     */
    public void setBanks(List<Bank> banks) {
        this.banks = banks;
        notifyDataSetChanged();
    }

    /**
     * Finds the card_item_bank child views once per inflated view, so binding only has to set
     * values.
     */
    public class BankViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public TextView nameView;
        public TextView numberView;
        public TextView typeView;
        public TextView passView;
        public CircleImageView iconView;
        public ImageView editButton;
        public ImageView deleteButton;
        public RelativeLayout headerLayout;
        public Bank bank;

        public BankViewHolder(View view) {
            super(view);
            itemView = view;
            nameView = (TextView) view.findViewById(R.id.txtNombre);
            numberView = (TextView) view.findViewById(R.id.txtNumero);
            typeView = (TextView) view.findViewById(R.id.txttype);
            passView = (TextView) view.findViewById(R.id.txtpass);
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
