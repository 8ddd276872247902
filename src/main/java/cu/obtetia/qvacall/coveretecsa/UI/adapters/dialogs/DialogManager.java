package cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.CallLog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Bank;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.NautaTemp;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Notas;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.PROPIA;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RMovil;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RNauta;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.MaskedEditText;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.CallEventListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactEditListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogClickListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogItemListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.IntSelectListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ItemMoreListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.MaskedInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The app's dialogs, shown as DialogPlus panels inside the calling activity. Button results are
 * reported with the R.integer button ids (btn_ok, btn_cancel, btn_call ...). The panel shown last
 * is kept in currentDialog, so that activities can close it on back.
 */
public class DialogManager {

    public static DialogManager instance;

    /** The panel shown last; null before the first one. */
    public DialogPlus currentDialog;

    public static DialogManager init() {
        if (instance == null)
            instance = new DialogManager();
        return instance;
    }

    public static DialogManager getInstance() {
        return init();
    }

    // ----------------------------------------------------------------------------------------
    // Messages and confirmations

    public void showHelp(Activity activity, String title, String message) {
        LinearLayout content = column(activity);
        content.addView(title(activity, title));
        content.addView(text(activity, message));
        final DialogPlus[] dialog = new DialogPlus[1];
        content.addView(buttons(activity, closeButton(activity, "Cerrar", dialog)));
        dialog[0] = show(builder(activity).setContentHolder(new ViewHolder(content)));
    }

    /** Aceptar reports btn_ok and Cancelar btn_cancel; onDissmis follows every close. */
    public void showConfirmDialog(Context context, String message, ClickDismissListener listener) {
        showConfirmDialogFull(context, message, "Aceptar", "Cancelar", listener, true);
    }

    public void showConfirmDialogWithButtons(Context context, String message, String okText, String cancelText, ClickDismissListener listener) {
        showConfirmDialogFull(context, message, okText, cancelText, listener, true);
    }

    /** okText reports btn_ok and cancelText btn_cancel; cancelable lets back and outside close it. */
    public void showConfirmDialogFull(Context context, String message, String okText, String cancelText,
                                      final ClickDismissListener listener, boolean cancelable) {
        LinearLayout content = column(context);
        content.addView(text(context, message));
        final DialogPlus[] dialog = new DialogPlus[1];
        final int[] chosen = new int[1];
        content.addView(buttons(context,
                button(context, cancelText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chosen[0] = R.integer.btn_cancel;
                        dialog[0].dismiss();
                    }
                }),
                button(context, okText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chosen[0] = R.integer.btn_ok;
                        dialog[0].dismiss();
                    }
                })));
        // The button is reported once the panel is gone: DialogPlus shows no panel while another
        // one is still attached, and the OK of a confirmation often opens the next panel.
        dialog[0] = show(builder(context).setContentHolder(new ViewHolder(content)).setCancelable(cancelable)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus d) {
                        if (chosen[0] != 0)
                            listener.onClick(chosen[0]);
                        listener.onDissmis();
                    }
                }));
    }

    /**
     * The widget configuration screens pass an empty message and get the list of widget actions
     * (the chosen R.integer.widget_* id is reported); with a message it is a plain confirmation.
     */
    public void showWidgetDialog(Context context, String message, ClickDismissListener listener) {
        if (TextUtils.isEmpty(message)) {
            showChoiceList(context, "Acción del widget", new int[]{R.integer.widget_saldo, R.integer.widget_saldo_bono,
                            R.integer.widget_saldo_bolsa, R.integer.widget_saldo_llamada, R.integer.widget_saldo_sms,
                            R.integer.widget_call, R.integer.widget_transf, R.integer.widget_sms, R.integer.widget_recarga},
                    new String[]{"Rev Saldo", "Rev Bono", "Rev Bolsa", "Rev llamada", "Rev Sms", "Llamar", "Transferir",
                            "SMS", "Recargar"}, listener);
        } else {
            showConfirmDialog(context, message, listener);
        }
    }

    /** The list of free-call widget actions; the chosen R.integer.widget_* id is reported. */
    public void showWidgetFreeDialog(Activity activity, String title, ClickDismissListener listener) {
        showChoiceList(activity, TextUtils.isEmpty(title) ? "Acción del widget" : title,
                new int[]{R.integer.widget_103, R.integer.widget_104, R.integer.widget_105, R.integer.widget_106,
                        R.integer.widget_113, R.integer.widget_tarifas, R.integer.widget_ofertas, R.integer.widget_2266,
                        R.integer.widget_donde_rec},
                new String[]{activity.getString(R.string.menu_103), activity.getString(R.string.menu_104),
                        activity.getString(R.string.menu_105), activity.getString(R.string.menu_106),
                        activity.getString(R.string.menu_113), activity.getString(R.string.menu_tarifas),
                        activity.getString(R.string.menu_ofertas), activity.getString(R.string.menu_atencion),
                        activity.getString(R.string.menu_donde_recargo)}, listener);
    }

    /**
     * Aceptar and Cancelar report btn_ok and btn_cancel with the panel, which the listener closes;
     * back or a tap outside calls onCancel.
     */
    public void showChoiceDialog(Activity activity, String message, final DialogClickListener listener) {
        LinearLayout content = column(activity);
        content.addView(text(activity, message));
        final DialogPlus[] dialog = new DialogPlus[1];
        content.addView(buttons(activity,
                button(activity, "Cancelar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(dialog[0], R.integer.btn_cancel);
                    }
                }),
                button(activity, "Aceptar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(dialog[0], R.integer.btn_ok);
                    }
                })));
        dialog[0] = show(builder(activity).setContentHolder(new ViewHolder(content))
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogPlus dialog) {
                        listener.onCancel();
                    }
                }));
    }

    /** The button shows btnText and reports btn_install when it reads "Instalar", else btn_down. */
    public void showUpdateDialog(Activity activity, final String btnText, String description, int version, String url,
                                 String durl, final ClickDismissListener listener) {
        LinearLayout content = column(activity);
        content.addView(title(activity, "Nueva versión " + version));
        content.addView(text(activity, description));
        final DialogPlus[] dialog = new DialogPlus[1];
        content.addView(buttons(activity,
                button(activity, "Cerrar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(R.integer.btn_cancel);
                        dialog[0].dismiss();
                    }
                }),
                button(activity, btnText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick("Instalar".equals(btnText) ? R.integer.btn_install : R.integer.btn_down);
                        dialog[0].dismiss();
                    }
                })));
        dialog[0] = show(builder(activity).setContentHolder(new ViewHolder(content))
                .setOnDismissListener(dismissListener(listener)));
    }

    /** The bitmap fills the panel; a tap on it or Cerrar closes it (btn_ok). */
    public void showQrImageDialog(Context context, Bitmap bitmap, final ClickDismissListener listener) {
        LinearLayout content = column(context);
        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        image.setAdjustViewBounds(true);
        content.addView(image);
        final DialogPlus[] dialog = new DialogPlus[1];
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(R.integer.btn_ok);
                dialog[0].dismiss();
            }
        };
        image.setOnClickListener(close);
        content.addView(buttons(context, button(context, "Cerrar", close)));
        dialog[0] = show(builder(context).setContentHolder(new ViewHolder(content))
                .setOnDismissListener(dismissListener(listener)));
    }

    /**
     * Summary of calls and SMS over a period chosen with the filter buttons (today, 7 days, 30
     * days); the chosen filter index goes to onClick, and onDissmis follows the close.
     */
    public void showFilterStatDialog(final Activity activity, final ClickDismissListener listener) {
        LinearLayout content = column(activity);
        content.addView(title(activity, "Resumen"));
        final TextView summary = text(activity, "");
        final long[] periods = {0, 7, 30};
        final String[] labels = {"Hoy", "7 días", "30 días"};
        Button[] filters = new Button[periods.length];
        for (int i = 0; i < periods.length; i++) {
            final int index = i;
            filters[i] = button(activity, labels[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    summary.setText(statsSince(activity, periods[index]));
                    listener.onClick(index);
                }
            });
        }
        content.addView(buttons(activity, filters));
        summary.setText(statsSince(activity, 0));
        content.addView(summary);
        show(builder(activity).setContentHolder(new ViewHolder(content)).setOnDismissListener(dismissListener(listener)));
    }

    /** Calls (count and minutes by direction, missed) and SMS (sent, received) since the start of the day days ago. */
    private static String statsSince(Context context, long days) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.DAY_OF_MONTH, (int) -days);
        String[] since = {String.valueOf(start.getTimeInMillis())};
        int outgoing = 0, incoming = 0, missed = 0;
        long outSeconds = 0, inSeconds = 0;
        int sent = 0, received = 0;
        try {
            Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.TYPE, CallLog.Calls.DURATION}, CallLog.Calls.DATE + " >= ?", since, null);
            if (c != null) {
                while (c.moveToNext()) {
                    switch (c.getInt(0)) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            outgoing++;
                            outSeconds += c.getLong(1);
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            incoming++;
                            inSeconds += c.getLong(1);
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            missed++;
                            break;
                    }
                }
                c.close();
            }
            sent = count(context, Uri.parse("content://sms/sent"), since);
            received = count(context, Uri.parse("content://sms/inbox"), since);
        } catch (SecurityException e) {
            return "Se necesita permiso para leer las llamadas y los mensajes.";
        }
        return "Llamadas salientes: " + outgoing + " (" + minutes(outSeconds) + " min)\n"
                + "Llamadas entrantes: " + incoming + " (" + minutes(inSeconds) + " min)\n"
                + "Llamadas perdidas: " + missed + "\n"
                + "SMS enviados: " + sent + "\n"
                + "SMS recibidos: " + received;
    }

    private static int count(Context context, Uri uri, String[] since) {
        Cursor c = context.getContentResolver().query(uri, new String[]{"_id"}, "date >= ?", since, null);
        if (c == null)
            return 0;
        int n = c.getCount();
        c.close();
        return n;
    }

    private static long minutes(long seconds) {
        return (seconds + 59) / 60;
    }

    // ----------------------------------------------------------------------------------------
    // Text input

    /** Aceptar passes the text to onTextChanged; closing without it calls onClear. */
    public void showInputDialog(Context context, String title, MaskedInputListener listener) {
        showInputDialog(context, title, false, listener);
    }

    /** password hides the typed text. */
    public void showInputDialog(Context context, String title, boolean password, MaskedInputListener listener) {
        showTextDialog(context, title, null, "", password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT, "Aceptar", listener);
    }

    public void showPasswordDialog(Context context, String title, boolean password, MaskedInputListener listener) {
        showInputDialog(context, title, password, listener);
    }

    public void showRecetaDialog(Context context, String title, MaskedInputListener listener) {
        showInputDialog(context, title, false, listener);
    }

    /** The typed suggestion is passed to onTextChanged after the device data in text. */
    public void showSuggestionDialog(Context context, final String text, final MaskedInputListener listener) {
        showTextDialog(context, "Sugerencia", "Escriba su sugerencia", "", InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE, "Enviar", new MaskedInputListener() {
            @Override
            public void onTextChanged(String nowText) {
                listener.onTextChanged(text + nowText);
            }

            @Override
            public void onValidate(String value) {
                listener.onValidate(value);
            }

            @Override
            public void onMaskedFieldReady(MaskedEditText field) {
                listener.onMaskedFieldReady(field);
            }

            @Override
            public void onClear() {
                listener.onClear();
            }
        });
    }

    /** Asks for the address that subscribes to the bulletin; it goes to onTextChanged. */
    public void showSubscribeDialog(Context context, MaskedInputListener listener) {
        showTextDialog(context, "Suscribirse al boletín", "Correo electrónico", "",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, "Suscribir", listener);
    }

    /** Asks for a flight number and requests its state from the EnTuMóvil service (8888). */
    public void showFlyDialog(final Activity activity, String flight) {
        showTextDialog(activity, "Número de vuelo", null, flight, InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, "Enviar", new MaskedInputListener() {
            @Override
            public void onTextChanged(String nowText) {
                DialManager.sendDirectSMS(activity, "8888", "VUELO " + nowText);
            }

            @Override
            public void onValidate(String text) {
            }

            @Override
            public void onMaskedFieldReady(MaskedEditText field) {
            }

            @Override
            public void onClear() {
            }
        });
    }

    /**
     * Recharge code (12 or 16 digits): Recargar passes it to onTextChanged, SMS to onValidate, the
     * camera button hands the field to onMaskedFieldReady; closing without a choice calls onClear.
     */
    public void showWidgetDialog(Context context, String code, final MaskedInputListener listener) {
        LinearLayout content = column(context);
        content.addView(title(context, "Recarga"));
        final MaskedEditText input = new MaskedEditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint("Código de 12 o 16 dígitos");
        if (code != null)
            input.setText(code);
        input.setMask("9999-9999-9999-9999");
        content.addView(input);
        final DialogPlus[] dialog = new DialogPlus[1];
        final boolean[] done = new boolean[1];
        content.addView(buttons(context,
                button(context, "Cámara", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onMaskedFieldReady(input);
                    }
                }),
                button(context, "SMS", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = rechargeCode(v.getContext(), input);
                        if (text != null) {
                            done[0] = true;
                            listener.onValidate(text);
                            dialog[0].dismiss();
                        }
                    }
                }),
                button(context, "Recargar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = rechargeCode(v.getContext(), input);
                        if (text != null) {
                            done[0] = true;
                            listener.onTextChanged(text);
                            dialog[0].dismiss();
                        }
                    }
                })));
        dialog[0] = show(builder(context).setContentHolder(new ViewHolder(content))
                .setOnDismissListener(clearUnlessDone(done, listener)));
    }

    public void showRechargeDialog(Context context, String code, MaskedInputListener listener) {
        showWidgetDialog(context, code, listener);
    }

    // ----------------------------------------------------------------------------------------
    // Balance transfer

    /**
     * Number, amount and key of a balance transfer; Transferir passes the USSD code
     * *234*1*number*key*amount# to onTransfer. A donation goes to the project's number. The photo
     * hands the photo, number and name views to onClickPhoto, to pick a contact.
     */
    public void showTransferDialog(Context context, PhoneRegistry registry, boolean donation, final ContactEditListener listener) {
        LinearLayout content = column(context);
        content.addView(title(context, donation ? "Donar saldo" : "Transferir saldo"));
        LinearLayout contactRow = new LinearLayout(context);
        contactRow.setOrientation(LinearLayout.HORIZONTAL);
        contactRow.setGravity(Gravity.CENTER_VERTICAL);
        final CircleImageView photo = new CircleImageView(context);
        photo.setImageResource(R.mipmap.ic_launcher);
        int size = dp(context, 48);
        contactRow.addView(photo, new LinearLayout.LayoutParams(size, size));
        final TextView name = text(context, registry != null && registry.getName() != null ? registry.getName() : "");
        contactRow.addView(name);
        content.addView(contactRow);

        final EditText number = edit(context, "Número", InputType.TYPE_CLASS_PHONE);
        if (donation) {
            number.setText(Utils.LICENSEMANAGERNUMBER);
            number.setEnabled(false);
        } else if (registry != null && registry.getNumber() != null) {
            number.setText(PhoneNumbers.normalizeNumber(registry.getNumber()));
        }
        content.addView(number);
        final EditText amount = edit(context, "Monto", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        content.addView(amount);
        final EditText key = edit(context, "Clave", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        content.addView(key);
        if (!donation) {
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickPhoto(photo, number, name);
                }
            });
        }

        final DialogPlus[] dialog = new DialogPlus[1];
        content.addView(buttons(context,
                closeButton(context, "Cancelar", dialog),
                button(context, donation ? "Donar" : "Transferir", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String to = PhoneNumbers.normalizeNumber(number.getText().toString().trim());
                        String money = amount.getText().toString().trim();
                        String pass = key.getText().toString().trim();
                        if (to.isEmpty() || money.isEmpty() || pass.isEmpty()) {
                            Toast.makeText(v.getContext(), "Debe especificar número, monto y clave.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        listener.onTransfer("*234*1*" + to + "*" + pass + "*" + money + "#");
                        dialog[0].dismiss();
                    }
                })));
        dialog[0] = show(builder(context).setContentHolder(new ViewHolder(content))
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        listener.onDissmis();
                    }
                }));
    }

    /** The transfer panel, started on the given contact. */
    public void showContactEditDialog(Context context, PhoneRegistry contact, boolean donation, ContactEditListener listener) {
        showTransferDialog(context, contact, donation, listener);
    }

    /** The transfer panel (a donation when donation is set). */
    public void showTextInputDialog(Context context, PhoneRegistry registry, boolean donation, ContactEditListener listener) {
        showTransferDialog(context, registry, donation, listener);
    }

    // ----------------------------------------------------------------------------------------
    // Contacts and SMS

    /**
     * Name, number and address of a registry with its actions; the action id (btn_call, btn_sms,
     * btn_addcontact, btn_copy, btn_share) goes to the listener with the registry as an SMS.
     */
    public static void showContactDetailDialog(Context context, PhoneRegistry registry, final SmsClickListener listener) {
        final SMS sms = SMS.fromPhoneRegistry(registry);
        LinearLayout content = column(context);
        content.addView(title(context, registry.getName() != null ? registry.getName() : registry.getNumber()));
        content.addView(text(context, registry.getNumber()));
        if (!TextUtils.isEmpty(registry.getAddress()))
            content.addView(text(context, registry.getAddress()));
        showSmsActions(context, content, sms, new int[]{R.integer.btn_call, R.integer.btn_sms, R.integer.btn_addcontact,
                R.integer.btn_copy, R.integer.btn_share}, new String[]{"Llamar", "SMS", "Agregar", "Copiar", "Compartir"}, listener);
    }

    /** The last incoming SMS (Utils.lastincoming) with Llamar, Responder and Buscar. */
    public void showNewSmsDialog(Context context, boolean expanded, SmsClickListener listener) {
        SMS sms = Utils.lastincoming;
        LinearLayout content = column(context);
        content.addView(title(context, sms.getName() != null ? sms.getName() : sms.getNumber()));
        content.addView(text(context, sms.getNumber()));
        content.addView(text(context, sms.getSmsbody()));
        showSmsActions(context, content, sms, new int[]{R.integer.btn_call, R.integer.btn_sms, R.integer.btn_search},
                new String[]{"Llamar", "Responder", "Buscar"}, listener);
    }

    /**
     * The numbers of one contact; the chosen one goes to onResult (number, number, name). With no
     * number, onEnd is called and nothing shows.
     */
    public void showContactPhonesDialog(Activity activity, final BaseAdapter adapter, final String name, long contactId,
                                        boolean onlyMobile, final CallEventListener listener) {
        if (adapter.getCount() == 0) {
            listener.onEnd();
            return;
        }
        showList(activity, header(activity, name, null), adapter, new ListHolder(), new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                String number = (String) adapter.getItem(position);
                listener.onResult(number, number, name);
                dialog.dismiss();
            }
        }, null);
    }

    // ----------------------------------------------------------------------------------------
    // Menus over a registry: the chosen position goes to the listener and the panel closes.

    public void showCallLogDialog(Context context, BaseAdapter adapter, PhoneRegistry registry, DialogInputListener listener) {
        showMenu(context, registryHeader(context, registry), adapter, 3, listener);
    }

    public void showDetailDialog(Context context, BaseAdapter adapter, PhoneRegistry registry, DialogInputListener listener) {
        showMenu(context, registryHeader(context, registry), adapter, 3, listener);
    }

    public void showContactDialog(Context context, BaseAdapter adapter, PhoneRegistry registry, DialogInputListener listener) {
        showMenu(context, registryHeader(context, registry), adapter, 3, listener);
    }

    /** columns is the number of menu entries in a row. */
    public void showItemsDialog(Context context, BaseAdapter adapter, int columns, PhoneRegistry registry, DialogInputListener listener) {
        showMenu(context, registryHeader(context, registry), adapter, columns, listener);
    }

    public void showSmsDialog(Context context, BaseAdapter adapter, SMS sms, DialogInputListener listener) {
        showMenu(context, header(context, sms.getName() != null ? sms.getName() : sms.getNumber(), sms.getNumber()),
                adapter, 3, listener);
    }

    public void showSubscribeToDialog(Context context, BaseAdapter adapter, DialogInputListener listener) {
        showMenu(context, header(context, "Suscribirse a", null), adapter, 3, listener);
    }

    /** The kind of call for a registry; the position, panel and number go to onItemSelect. */
    public void showCallTypeDialog(Context context, final PhoneRegistry registry, BaseAdapter adapter, boolean expanded,
                                   final DialogItemListener listener) {
        show(builder(context).setHeader(registryHeader(context, registry)).setAdapter(adapter)
                .setContentHolder(new GridHolder(3)).setExpanded(expanded).setGravity(Gravity.BOTTOM)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        listener.onItemSelect(position, dialog, registry != null ? registry.getNumber() : null);
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        listener.onDissmis();
                    }
                }));
    }

    /** The sign grid; the chosen position goes to onSelectWithDialog. */
    public void showZodiacDialog(Context context, BaseAdapter adapter, final IntSelectListener listener) {
        show(builder(context).setHeader(header(context, "Horóscopo", null)).setAdapter(adapter)
                .setContentHolder(new GridHolder(3)).setGravity(Gravity.BOTTOM)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        listener.onSelectWithDialog(position, dialog);
                        dialog.dismiss();
                    }
                }));
    }

    // ----------------------------------------------------------------------------------------
    // Lists whose positions count from 1 (the first row is position 1).

    /** Favourite contacts; Agregar calls onMoreClick, which closes the panel itself. */
    public void showFavoritesDialog(Context context, BaseAdapter adapter, final ItemMoreListener listener) {
        LinearLayout head = header(context, "Favoritos", null);
        final DialogPlus[] dialog = new DialogPlus[1];
        head.addView(button(context, "Agregar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMoreClick(dialog[0], new Object[0]);
            }
        }));
        dialog[0] = showNumberedList(context, head, adapter, listener);
    }

    public void showPhonesDialog(Context context, BaseAdapter adapter, ItemMoreListener listener) {
        showNumberedList(context, header(context, "Números", null), adapter, listener);
    }

    public void showMultipleResultsDialog(Context context, BaseAdapter adapter, ItemMoreListener listener) {
        showNumberedList(context, header(context, "Resultados", null), adapter, listener);
    }

    // ----------------------------------------------------------------------------------------
    // Private zone records. A null item adds a new one, otherwise the one at position is
    // updated. After saving, onConfirm and onItemSelect(position, panel) are called. The scan
    // button hands the code field to onEditTextReady.

    public void showBankDialog(final Activity activity, final Bank item, final int position, DialogInputListener listener) {
        showRecordDialog(activity, "Tarjeta", new String[]{"Nombre", "Número de tarjeta", "Tipo", "Moneda", "Clave"},
                item == null ? null : new String[]{item.getName(), item.getNumber(), item.getType(), item.getCoin(), item.getPass()},
                new int[]{InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_TEXT,
                        InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD},
                1, position, listener, new RecordSaver() {
                    @Override
                    public String save(String[] v) {
                        Bank bank = new Bank();
                        bank.setName(v[0]);
                        bank.setNumber(v[1]);
                        bank.setType(v[2]);
                        bank.setCoin(v[3]);
                        bank.setPass(v[4]);
                        if (item == null)
                            return Bank.Add(activity, bank);
                        Bank.Update(activity, bank, position);
                        return null;
                    }
                });
    }

    public void showRnautaDialog(final Activity activity, final RNauta item, final int position, DialogInputListener listener) {
        // The expiry is typed as the list shows it (dd-MM-yyyy).
        final java.text.SimpleDateFormat expiry = new java.text.SimpleDateFormat("dd-MM-yyyy");
        showRecordDialog(activity, "Recarga Nauta", new String[]{"Nombre", "Código", "Serie", "Cantidad", "Expira (dd-mm-aaaa)"},
                item == null ? null : new String[]{item.getName(), item.getCode(), item.getSerial(), String.valueOf(item.getCant()),
                        item.getOffDate() == null ? null : expiry.format(item.getOffDate())},
                new int[]{InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER,
                        InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE},
                1, position, listener, new RecordSaver() {
                    @Override
                    public String save(String[] v) {
                        RNauta record = new RNauta();
                        record.setName(v[0]);
                        record.setCode(v[1]);
                        record.setSerial(v[2]);
                        record.setCant(toInt(v[3]));
                        try {
                            record.setOffDate(expiry.parse(v[4]));
                        } catch (java.text.ParseException e) {
                            return "Fecha de expiración no válida (dd-mm-aaaa).";
                        }
                        if (item == null)
                            return RNauta.Add(activity, record);
                        record.setUsed(item.isUsed());
                        RNauta.Update(record, position);
                        return null;
                    }
                });
    }

    public void showRmovilDialog(final Activity activity, final RMovil item, final int position, DialogInputListener listener) {
        showRecordDialog(activity, "Recarga móvil", new String[]{"Nombre", "Código", "Cantidad"},
                item == null ? null : new String[]{item.getName(), item.getCode(), String.valueOf(item.getCant())},
                new int[]{InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER},
                1, position, listener, new RecordSaver() {
                    @Override
                    public String save(String[] v) {
                        RMovil record = new RMovil();
                        record.setName(v[0]);
                        record.setCode(v[1]);
                        record.setCant(toInt(v[2]));
                        if (item == null)
                            return RMovil.Add(activity, record);
                        record.setUsed(item.isUsed());
                        RMovil.Update(record, position);
                        return null;
                    }
                });
    }

    public void showPropiaDialog(final Activity activity, final PROPIA item, final int position, DialogInputListener listener) {
        showRecordDialog(activity, "Tarjeta propia", new String[]{"Nombre", "Número", "Serie"},
                item == null ? null : new String[]{item.getName(), item.getNumber(), item.getSerie()},
                new int[]{InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_TEXT},
                1, position, listener, new RecordSaver() {
                    @Override
                    public String save(String[] v) {
                        PROPIA record = new PROPIA();
                        record.setName(v[0]);
                        record.setNumber(v[1]);
                        record.setSerie(v[2]);
                        if (item == null)
                            return PROPIA.Add(activity, record);
                        PROPIA.Update(activity, record, position);
                        return null;
                    }
                });
    }

    public void showNotasDialog(final Activity activity, final Notas item, final int position, DialogInputListener listener) {
        showRecordDialog(activity, "Nota", new String[]{"Título", "Texto"},
                item == null ? null : new String[]{item.getTitle(), item.getText()},
                new int[]{InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE},
                -1, position, listener, new RecordSaver() {
                    @Override
                    public String save(String[] v) {
                        Notas record = new Notas();
                        record.setTitle(v[0]);
                        record.setText(v[1]);
                        if (item == null)
                            return Notas.Add(activity, record);
                        Notas.Update(activity, record, position);
                        return null;
                    }
                });
    }

    public void showNautaTempDialog(final Activity activity, final NautaTemp item, final int position, DialogInputListener listener) {
        showRecordDialog(activity, "Cuenta Nauta temporal", new String[]{"Usuario", "Contraseña"},
                item == null ? null : new String[]{item.getUsername(), item.getPass()},
                new int[]{InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_TEXT},
                0, position, listener, new RecordSaver() {
                    @Override
                    public String save(String[] v) {
                        NautaTemp record = new NautaTemp();
                        record.setUsername(v[0]);
                        record.setPass(v[1]);
                        if (item == null)
                            return NautaTemp.Add(activity, record);
                        record.setOffDate(item.getOffDate());
                        NautaTemp.Update(record, position);
                        return null;
                    }
                });
    }

    // ----------------------------------------------------------------------------------------
    // Helpers

    private interface RecordSaver {
        /** Stores the record; returns null, or the message that says why it was not stored. */
        String save(String[] values);
    }

    private void showRecordDialog(Activity activity, String title, String[] hints, String[] values, int[] inputTypes,
                                  int scanField, final int position, final DialogInputListener listener, final RecordSaver saver) {
        LinearLayout content = column(activity);
        content.addView(title(activity, title));
        final EditText[] fields = new EditText[hints.length];
        for (int i = 0; i < hints.length; i++) {
            fields[i] = edit(activity, hints[i], inputTypes[i]);
            if (values != null && values[i] != null)
                fields[i].setText(values[i]);
            content.addView(fields[i]);
        }
        final DialogPlus[] dialog = new DialogPlus[1];
        List<Button> row = new ArrayList<>();
        if (scanField >= 0) {
            final EditText scanned = fields[scanField];
            row.add(button(activity, "Escanear", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEditTextReady(scanned);
                }
            }));
        }
        row.add(closeButton(activity, "Cancelar", dialog));
        row.add(button(activity, "Guardar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] typed = new String[fields.length];
                for (int i = 0; i < fields.length; i++)
                    typed[i] = fields[i].getText().toString().trim();
                String error = saver.save(typed);
                if (error != null) {
                    Toast.makeText(v.getContext(), error, Toast.LENGTH_SHORT).show();
                    return;
                }
                dialog[0].dismiss();
                listener.onConfirm();
                listener.onItemSelect(position, dialog[0]);
            }
        }));
        content.addView(buttons(activity, row.toArray(new Button[0])));
        dialog[0] = show(builder(activity).setContentHolder(new ViewHolder(content)));
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The code without separators when it has 12 or 16 digits, else null after a toast. */
    private static String rechargeCode(Context context, EditText input) {
        String text = PhoneNumbers.stripSeparators(input.getText().toString());
        if (text.length() == 12 || text.length() == 16)
            return text;
        Toast.makeText(context, "El código debe tener 12 o 16 dígitos", Toast.LENGTH_SHORT).show();
        return null;
    }

    private void showTextDialog(Context context, String title, String hint, String value, int inputType, String okText,
                                final MaskedInputListener listener) {
        LinearLayout content = column(context);
        content.addView(title(context, title));
        final EditText input = edit(context, hint, inputType);
        if (value != null)
            input.setText(value);
        content.addView(input);
        final DialogPlus[] dialog = new DialogPlus[1];
        final boolean[] done = new boolean[1];
        content.addView(buttons(context,
                closeButton(context, "Cancelar", dialog),
                button(context, okText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        done[0] = true;
                        listener.onTextChanged(input.getText().toString().trim());
                        dialog[0].dismiss();
                    }
                })));
        dialog[0] = show(builder(context).setContentHolder(new ViewHolder(content))
                .setOnDismissListener(clearUnlessDone(done, listener)));
    }

    /** One row per choice; the chosen id goes to onClick. */
    private void showChoiceList(Context context, String title, final int[] ids, String[] labels, final ClickDismissListener listener) {
        LinearLayout content = column(context);
        content.addView(title(context, title));
        final DialogPlus[] dialog = new DialogPlus[1];
        final boolean[] chosen = new boolean[1];
        for (int i = 0; i < ids.length; i++) {
            final int id = ids[i];
            TextView row = text(context, labels[i]);
            int pad = dp(context, 12);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chosen[0] = true;
                    listener.onClick(id);
                    dialog[0].dismiss();
                }
            });
            content.addView(row);
        }
        // onDissmis means closed without a choice: the widget screens cancel the new widget there.
        dialog[0] = show(builder(context).setContentHolder(new ViewHolder(content))
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus d) {
                        if (!chosen[0])
                            listener.onDissmis();
                    }
                }));
    }

    private static void showSmsActions(Context context, LinearLayout content, final SMS sms, final int[] ids, String[] labels,
                                       final SmsClickListener listener) {
        final DialogPlus[] dialog = new DialogPlus[1];
        Button[] row = new Button[ids.length];
        for (int i = 0; i < ids.length; i++) {
            final int id = ids[i];
            row[i] = button(context, labels[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(id, sms);
                    dialog[0].dismiss();
                }
            });
        }
        content.addView(buttons(context, row));
        dialog[0] = show(builder(context).setContentHolder(new ViewHolder(content))
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        listener.onDissmis();
                    }
                }));
    }

    private void showMenu(Context context, View header, BaseAdapter adapter, int columns, final DialogInputListener listener) {
        showList(context, header, adapter, new GridHolder(columns), new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                listener.onItemSelect(position, dialog);
                dialog.dismiss();
            }
        }, null);
    }

    private DialogPlus showNumberedList(Context context, View header, BaseAdapter adapter, final ItemMoreListener listener) {
        return showList(context, header, adapter, new ListHolder(), new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                listener.onItemSelect(position + 1, dialog);
                dialog.dismiss();
            }
        }, null);
    }

    private static DialogPlus showList(Context context, View header, BaseAdapter adapter, Holder holder,
                                       OnItemClickListener click, OnDismissListener dismiss) {
        DialogPlusBuilder builder = builder(context).setAdapter(adapter).setContentHolder(holder)
                .setGravity(Gravity.BOTTOM).setOnItemClickListener(click);
        if (header != null)
            builder.setHeader(header);
        if (dismiss != null)
            builder.setOnDismissListener(dismiss);
        return show(builder);
    }

    private static DialogPlusBuilder builder(Context context) {
        return DialogPlus.newDialog(context).setGravity(Gravity.CENTER).setCancelable(true);
    }

    private static DialogPlus show(DialogPlusBuilder builder) {
        DialogPlus dialog = builder.create();
        getInstance().currentDialog = dialog;
        dialog.show();
        return dialog;
    }

    private static OnDismissListener dismissListener(final ClickDismissListener listener) {
        return new OnDismissListener() {
            @Override
            public void onDismiss(DialogPlus dialog) {
                listener.onDissmis();
            }
        };
    }

    /** Calls onClear when the panel closes before done[0] is set. */
    private static OnDismissListener clearUnlessDone(final boolean[] done, final MaskedInputListener listener) {
        return new OnDismissListener() {
            @Override
            public void onDismiss(DialogPlus dialog) {
                if (!done[0])
                    listener.onClear();
            }
        };
    }

    private static LinearLayout registryHeader(Context context, PhoneRegistry registry) {
        if (registry == null)
            return null;
        return header(context, registry.getName() != null ? registry.getName() : registry.getNumber(), registry.getNumber());
    }

    private static LinearLayout header(Context context, String title, String subtitle) {
        LinearLayout header = column(context);
        if (title != null)
            header.addView(title(context, title));
        if (subtitle != null && !subtitle.equals(title))
            header.addView(text(context, subtitle));
        return header;
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(context, 16);
        layout.setPadding(pad, pad, pad, pad);
        return layout;
    }

    private static TextView title(Context context, String value) {
        TextView view = text(context, value);
        view.setTextSize(18);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }

    private static TextView text(Context context, String value) {
        TextView view = new TextView(context);
        view.setText(value);
        return view;
    }

    private static EditText edit(Context context, String hint, int inputType) {
        EditText view = new EditText(context);
        view.setHint(hint);
        view.setInputType(inputType);
        return view;
    }

    private static Button button(Context context, String label, View.OnClickListener listener) {
        Button view = new Button(context);
        view.setText(label);
        view.setOnClickListener(listener);
        return view;
    }

    /** A button that closes dialog[0]. */
    private static Button closeButton(Context context, String label, final DialogPlus[] dialog) {
        return button(context, label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog[0].dismiss();
            }
        });
    }

    private static LinearLayout buttons(Context context, Button... buttons) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.END);
        for (Button button : buttons)
            row.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
