package com.obtetia.qvacall.qvacall_core.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetia.dialog.MaterialDialogFragment;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.obtetia.qvacall.qvacall_core.R;
import com.obtetia.qvacall.qvacall_core.callback.IndexClickListener;
import com.obtetia.qvacall.qvacall_core.callback.ResultListener;
import com.obtetia.qvacall.qvacall_core.views.AutoCompleteMobileContactView;

import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CallLogPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactEditListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogItemListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ItemMoreListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * A single shared instance, created lazily on the first getInstance call.
 */
public class DialogHelper {
    static DialogHelper instance;

    public static DialogHelper getInstance(){
        if(instance==null)
            instance = new DialogHelper();

        return instance;
    }

    /**
     * The contact details dialog. It is created with the instance, so callers read it right after
     * calling getInstance.
     */
    public static ContactDialog contactDialog;

    DialogHelper(){
        contactDialog = new ContactDialog();
    }

    /**
     * The positive button keeps the dialog open unless dismissOnClick is set, and reports index 0.
     * The negative button has no handler of its own.
     */
    public void showDialog(final Activity activity, String title, String msg, final String positiveText, String negativeText, final IndexClickListener listener, final boolean dismissOnClick){
        final MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);

        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setPositiveButtonKeepOpen(positiveText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onClick(0);

                if(dismissOnClick)
                    dialog.dismiss();
            }
        });

        dialog.setNegativeButton(negativeText, null);

        dialog.showDialog();
    }

    /**
     * Shows only a "Cerrar" button. When finish is true, pressing it also finishes the activity.
     */
    public void showConfirm(final Activity activity, String title, String msg, final boolean finish){
        final MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);

        dialog.setTitle(title);
        dialog.setMessage(msg);

        dialog.setNegativeButton("Cerrar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finish && activity instanceof Activity)
                    activity.finish();
            }
        });

        dialog.showDialog();
    }

    public void showMessage(final Activity activity, String title, String msg){
        showConfirm(activity, title, msg, false);
    }

    /**
     * Asks for a number and a local flag. The send button leaves the dialog open and passes it to
     * the listener, which must dismiss it. When showdesc is false, the description text is hidden.
     */
    public void showAddRemove(final Activity activity, final ResultListener listener, boolean showdesc){
        final MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);

        dialog.setTitle("Número");

        View v = View.inflate(activity, R.layout.dialog_add_remove_planamigo, null);
        dialog.setCustomView(v);

        final CheckBox chklocal = (CheckBox)v.findViewById(R.id.chkLocal);
        final AutoCompleteMobileContactView number = (AutoCompleteMobileContactView) v.findViewById(R.id.etnumber);
        if(!showdesc){
            TextView txtdesc = (TextView)v.findViewById(R.id.txtdesc);
            txtdesc.setVisibility(View.GONE);
        }

        dialog.setPositiveButtonKeepOpen(activity.getResources().getString(R.string.btn_send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onResult(dialog, number.getText().toString(), chklocal.isChecked());
            }
        });

        dialog.setNegativeButton("Cerrar", null);

        dialog.showDialog();
    }

    /**
     * Same as showConfirm: when finish is true, closing the message also finishes the activity.
     */
    public void showMessage(final Activity activity, String title, String msg, boolean finish){
        showConfirm(activity, title, msg, finish);
    }

    /**
     * A description of an option. When kill is true, closing it also finishes the activity.
     */
    public void showDescription(final Activity activity, String title, String msg, boolean kill){
        showConfirm(activity, title, msg, kill);
    }

    /**
     * Shows the call options of adapter in a three-column grid. With input, a number field is
     * shown (prefilled with the entry's number, if any) and its text goes to onItemSelect, or null
     * when it is empty; without input the entry's number goes. The dialog closes after a choice.
     */
    public void showDialer(final Activity activity, final CallLogPhoneRegistry entry, BaseAdapter adapter, final boolean input, final DialogItemListener listener){
        String title = entry == null ? "Llamar" : (entry.getName() != null ? entry.getName() : entry.getNumber());
        View header = createHeader(activity, title, entry != null && entry.getName() != null ? entry.getNumber() : null);
        final EditText number = (EditText) header.findViewById(R.id.quick_ui_input);
        if (input) {
            number.setVisibility(View.VISIBLE);
            if (entry != null)
                number.setText(entry.getNumber());
        }
        DialogPlus.newDialog(activity)
                .setContentHolder(new GridHolder(3))
                .setHeader(header)
                .setAdapter(adapter)
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        if (position < 0)
                            return;
                        String typed = number.getText().toString().trim();
                        String selected = input ? (typed.length() == 0 ? null : typed) : (entry != null ? entry.getNumber() : null);
                        if (listener != null)
                            listener.onItemSelect(position, dialog, selected);
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        if (listener != null)
                            listener.onDissmis();
                    }
                })
                .create().show();
    }

    /**
     * The QR functions. The listener gets the R.integer id of the chosen option: btn_addcontact
     * (a contact's QR), quick_ui_qr_remote_call, quick_ui_qr_transfer (own number) or
     * quick_ui_qr_scan. An empty text shows no text under the title.
     */
    public void showQrOptions(final Activity activity, String text, final ClickDismissListener listener){
        List<Option> options = new ArrayList<>();
        options.add(new Option("QR de un contacto", R.drawable.ic_add_contact, R.integer.btn_addcontact));
        options.add(new Option("QR de llamada remota", R.drawable.ic_call, R.integer.quick_ui_qr_remote_call));
        options.add(new Option("QR de mi número para transferencias", R.drawable.ic_transfer, R.integer.quick_ui_qr_transfer));
        options.add(new Option("Leer un código QR", R.drawable.quick_ui_ic_qr, R.integer.quick_ui_qr_scan));
        showOptions(activity, createHeader(activity, "Código QR", text), options, listener);
    }

    /**
     * The QR code panel of DialogManager.
     */
    public void showQrCode(final Activity activity, Bitmap bitmap, final ClickDismissListener listener){
        DialogManager.getInstance().showQrImageDialog(activity, bitmap, listener);
    }

    /**
     * The last call's details with the options btn_call, btn_search (in the phone guide) and
     * btn_sms.
     */
    public void showLastCall(final Activity activity, CallLogPhoneRegistry call, final ClickDismissListener listener){
        StringBuilder text = new StringBuilder();
        text.append(call.getName()).append("\n").append(call.getNumber());
        if (call.getFecha() != null)
            text.append("\n").append(call.getFecha());
        text.append("\nDuración: ").append(call.getDuracion()).append(" s");
        if (call.getCosto() != null)
            text.append("\nCosto: ").append(call.getCosto());
        List<Option> options = new ArrayList<>();
        options.add(new Option("Llamar", R.drawable.ic_call, R.integer.btn_call));
        options.add(new Option("Buscar en la guía", R.drawable.ic_action_search, R.integer.btn_search));
        options.add(new Option("Enviar SMS", R.drawable.ic_sms, R.integer.btn_sms));
        showOptions(activity, createHeader(activity, "Última llamada", text.toString()), options, listener);
    }

    /**
     * The message held in Utils.lastincoming, shown by DialogManager with the options btn_call,
     * btn_sms and btn_search.
     */
    public void showLastSms(final Activity activity, boolean expanded, final SmsClickListener listener){
        DialogManager.getInstance().showNewSmsDialog(activity, expanded, listener);
    }

    /**
     * DialogManager's favorites list: onItemSelect counts positions from 1, and its "Agregar"
     * button calls onMoreClick, which closes the panel itself.
     */
    public void showFavorites(final Activity activity, BaseAdapter adapter, final ItemMoreListener listener){
        DialogManager.getInstance().showFavoritesDialog(activity, adapter, listener);
    }

    /**
     * msg as a confirmation; OK reports btn_ok (add a contact).
     */
    public void showEmptyFavorites(final Activity activity, String msg, final ClickDismissListener listener){
        DialogManager.getInstance().showWidgetDialog(activity, msg, listener);
    }

    /**
     * DialogManager's balance transfer panel; the USSD code goes to onTransfer.
     */
    public void showTransfer(final Activity activity, CallLogPhoneRegistry entry, boolean donation, final ContactEditListener listener){
        DialogManager.getInstance().showTransferDialog(activity, entry, donation, listener);
    }

    /**
     * A contact's details, shown by DialogManager with the options btn_call, btn_sms,
     * btn_addcontact, btn_copy and btn_share; the listener gets the option id and an SMS carrying
     * the contact's name and number.
     */
    public static class ContactDialog {
        public void showContact(final Activity activity, PhoneRegistry registry, final SmsClickListener listener){
            DialogManager.showContactDetailDialog(activity, registry, listener);
        }
    }

    View createHeader(Activity activity, String title, String text){
        View header = View.inflate(activity, R.layout.quick_ui_dialog_header, null);
        ((TextView) header.findViewById(R.id.quick_ui_title)).setText(title);
        if (text != null && text.length() > 0) {
            TextView body = (TextView) header.findViewById(R.id.quick_ui_text);
            body.setText(text);
            body.setVisibility(View.VISIBLE);
        }
        return header;
    }

    /**
     * A list of options under header. A tap reports the option's id and closes the dialog;
     * closing it any way reports onDissmis.
     */
    void showOptions(Activity activity, View header, final List<Option> options, final ClickDismissListener listener){
        DialogPlus.newDialog(activity)
                .setContentHolder(new ListHolder())
                .setHeader(header)
                .setAdapter(new OptionAdapter(options))
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        if (!(item instanceof Option))
                            return;
                        if (listener != null)
                            listener.onClick(((Option) item).id);
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        if (listener != null)
                            listener.onDissmis();
                    }
                })
                .create().show();
    }

    /**
     * One row of an option dialog: its label, its icon and the id reported to the listener.
     */
    static class Option {
        final String label;
        final int icon;
        final int id;

        Option(String label, int icon, int id) {
            this.label = label;
            this.icon = icon;
            this.id = id;
        }
    }

    static class OptionAdapter extends BaseAdapter {
        private final List<Option> options;

        OptionAdapter(List<Option> options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return options.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item, parent, false);
            Option option = options.get(position);
            ((TextView) convertView.findViewById(R.id.text_view)).setText(option.label);
            ((ImageView) convertView.findViewById(R.id.image_view)).setImageResource(option.icon);
            return convertView;
        }
    }
}
