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
import com.orhanobut.dialogplus.ViewHolder;
import com.obtetia.qvacall.qvacall_core.R;
import com.obtetia.qvacall.qvacall_core.callback.IndexClickListener;
import com.obtetia.qvacall.qvacall_core.callback.ResultListener;
import com.obtetia.qvacall.qvacall_core.views.AutoCompleteMobileContactView;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CallLogPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactEditListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogItemListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ItemMoreListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;

import de.hdodenhof.circleimageview.CircleImageView;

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
     * Shows the bitmap alone; the listener only hears the dismissal.
     */
    public void showQrCode(final Activity activity, Bitmap bitmap, final ClickDismissListener listener){
        View v = View.inflate(activity, R.layout.quick_ui_dialog_image, null);
        ((ImageView) v.findViewById(R.id.quick_ui_image)).setImageBitmap(bitmap);
        showView(activity, v, listener);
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
     * Shows the message held in Utils.lastincoming. With actions, the options btn_search,
     * btn_call and btn_sms are offered, and the listener gets the option id with that message.
     */
    public void showLastSms(final Activity activity, boolean actions, final SmsClickListener listener){
        final SMS sms = Utils.lastincoming;
        String text = sms.getNumber() + "\n" + sms.getDate() + "\n\n" + sms.getSmsbody();
        List<Option> options = new ArrayList<>();
        if (actions) {
            options.add(new Option("Buscar en la guía", R.drawable.ic_action_search, R.integer.btn_search));
            options.add(new Option("Llamar", R.drawable.ic_call, R.integer.btn_call));
            options.add(new Option("Responder", R.drawable.ic_sms, R.integer.btn_sms));
        }
        showOptions(activity, createHeader(activity, sms.getName(), text), options, new ClickDismissListener() {
            @Override
            public void onClick(int index) {
                if (listener != null)
                    listener.onClick(index, sms);
            }

            @Override
            public void onDissmis() {
                if (listener != null)
                    listener.onDissmis();
            }
        });
    }

    /**
     * Lists the favorites of adapter. onItemSelect gets the list position counting the title row,
     * so favorite 0 comes as 1, and the dialog closes. The "Agregar" footer calls onMoreClick and
     * leaves closing to the listener.
     */
    public void showFavorites(final Activity activity, BaseAdapter adapter, final ItemMoreListener listener){
        TextView more = new TextView(activity);
        more.setText("Agregar favorito");
        more.setPadding(32, 32, 32, 32);
        final DialogPlus dialog = DialogPlus.newDialog(activity)
                .setContentHolder(new ListHolder())
                .setHeader(createHeader(activity, "Favoritos", null))
                .setFooter(more)
                .setAdapter(adapter)
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        if (position < 0)
                            return;
                        if (listener != null)
                            listener.onItemSelect(position + 1, dialog);
                        dialog.dismiss();
                    }
                })
                .create();
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMoreClick(dialog, new Object[0]);
            }
        });
        dialog.show();
    }

    /**
     * Shows msg with the options btn_ok (add a contact) and btn_cancel.
     */
    public void showEmptyFavorites(final Activity activity, String msg, final ClickDismissListener listener){
        List<Option> options = new ArrayList<>();
        options.add(new Option("Agregar contacto", R.drawable.ic_add_contact, R.integer.btn_ok));
        options.add(new Option("Cancelar", R.drawable.ic_close, R.integer.btn_cancel));
        showOptions(activity, createHeader(activity, "Favoritos", msg), options, listener);
    }

    /**
     * Asks for the recipient, the amount and the transfer key, and hands the USSD code
     * *234*1*number*key*amount# to onTransfer. The photo calls onClickPhoto with the photo,
     * number and name views, so a picked contact can fill them. With fixedNumber the number field
     * keeps the entry's number and can't be edited.
     */
    public void showTransfer(final Activity activity, CallLogPhoneRegistry entry, boolean fixedNumber, final ContactEditListener listener){
        View v = View.inflate(activity, R.layout.quick_ui_dialog_transfer, null);
        final CircleImageView photo = (CircleImageView) v.findViewById(R.id.quick_ui_photo);
        final TextView name = (TextView) v.findViewById(R.id.quick_ui_name);
        final EditText number = (EditText) v.findViewById(R.id.quick_ui_number);
        final EditText amount = (EditText) v.findViewById(R.id.quick_ui_amount);
        final EditText key = (EditText) v.findViewById(R.id.quick_ui_key);
        if (entry != null) {
            name.setText(entry.getName());
            number.setText(entry.getNumber());
        }
        number.setEnabled(!fixedNumber);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onClickPhoto(photo, number, name);
            }
        });
        final DialogPlus dialog = showView(activity, v, new ClickDismissListener() {
            @Override
            public void onClick(int index) {
            }

            @Override
            public void onDissmis() {
                if (listener != null)
                    listener.onDissmis();
            }
        });
        v.findViewById(R.id.quick_ui_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String n = number.getText().toString().replace(" ", "");
                String a = amount.getText().toString().trim();
                String k = key.getText().toString().trim();
                if (n.length() == 0 || a.length() == 0 || k.length() == 0) {
                    AndroidUtils.showToast(activity, "Complete el número, el monto y la clave.");
                    return;
                }
                if (listener != null)
                    listener.onTransfer("*234*1*" + n + "*" + k + "*" + a + "#");
                dialog.dismiss();
            }
        });
    }

    /**
     * A contact's details with the options btn_call, btn_sms, btn_addcontact, btn_copy and
     * btn_share. The listener gets the option id and an SMS carrying the contact's name and number.
     */
    public static class ContactDialog {
        public void showContact(final Activity activity, PhoneRegistry registry, final SmsClickListener listener){
            final SMS contact = SMS.fromPhoneRegistry(registry);
            String text = registry.getNumber() + (registry.getAddress() != null ? "\n" + registry.getAddress() : "");
            List<Option> options = new ArrayList<>();
            options.add(new Option("Llamar", R.drawable.ic_call, R.integer.btn_call));
            options.add(new Option("Enviar SMS", R.drawable.ic_sms, R.integer.btn_sms));
            options.add(new Option("Agregar a contactos", R.drawable.ic_add_contact, R.integer.btn_addcontact));
            options.add(new Option("Copiar", R.drawable.ic_link_desktop, R.integer.btn_copy));
            options.add(new Option("Compartir", R.drawable.ic_action_stat_share, R.integer.btn_share));
            DialogHelper helper = getInstance();
            helper.showOptions(activity, helper.createHeader(activity, registry.getName(), text), options, new ClickDismissListener() {
                @Override
                public void onClick(int index) {
                    if (listener != null)
                        listener.onClick(index, contact);
                }

                @Override
                public void onDissmis() {
                    if (listener != null)
                        listener.onDissmis();
                }
            });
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

    DialogPlus showView(Activity activity, View view, final ClickDismissListener listener){
        DialogPlus dialog = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        if (listener != null)
                            listener.onDissmis();
                    }
                })
                .create();
        dialog.show();
        return dialog;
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
