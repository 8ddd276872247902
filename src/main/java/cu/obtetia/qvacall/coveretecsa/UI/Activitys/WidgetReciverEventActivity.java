/*
 * Receives intents from widgets, notifications and a birthday broadcast, and turns each action
 * string into a dialog or a direct call, SMS or plan action. onCreate dispatches through a long
 * chain of action comparisons, and most branches call finish() once their dialog is dismissed, so
 * the activity lives only as long as its popup. Several branches pick a contact or scan a card
 * through startActivityForResult, storing the target views, a CallAction and any pending text in
 * fields first. onActivityResult reads those fields back to decide what to do with the returned
 * number. pickType and sendText survive recreation through the saved instance state, while the
 * view references do not.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.orhanobut.dialogplus.DialogPlus;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.managers.CredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager;
import com.obtetia.qvacall.qvacall_core.plans.PlanDialogs;
import com.obtetia.qvacall.qvacall_core.util.Credential;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.loader.FileDownloadTask;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallAction;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallMode;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CallLogPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.FavoriteContact;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.CallLogFragment;
import cu.obtetia.qvacall.coveretecsa.UI.PrefsCount;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.FavoriteListProvider;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.WidgetNautaProvider;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.MaskedEditText;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallLogActionAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallLogMenuAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallTypeAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.SimpleMenuAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactEditListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogBooleanListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogItemListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.MaskedInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.StringLoadListener;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;
import cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver.BirtdayBroadcastReceiver;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.Birthday;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.QrCodeEncoder;
import cu.obtetia.qvacall.coveretecsa.etecsa.tasks.PortalLoginTask;
import cu.obtetia.utils.file.BrowserActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;

/**
 * Has no title bar and hides its action bar, so only the dialogs it opens are visible. All dialog
 * callbacks are anonymous classes that capture this activity and call finish() on it when the user
 * closes them.
 */
public class WidgetReciverEventActivity extends AppCompatActivity {
    /**
     * The action string for the incoming-SMS popup, compared case-insensitively in onCreate. It is
     * public static and not final, so any code can reassign it before onCreate runs.
     */
    public static String SMS_POPUP_ACTION = "sms_popupaction";
    Boolean enabled = true;
    /**
     * The CallAction set by the latest startContactPicker call. onActivityResult switches on it
     * for request 1235, and onSaveInstanceState stores its code so the choice survives recreation
     * while the picker is open.
     */
    CallAction pickType;
    /**
     * The target views of the transfer dialog's contact picker. They are non-null only for the
     * TRANSFER pick; every other caller passes null, and they are not restored after recreation.
     */
    EditText numberField;
    /**
     * The recharge field that receives text from the OCR capture. It is set in startOcrCapture and
     * read back in onActivityResult for request 1236.
     */
    MaskedEditText maskedInput;
    TextView nameView;
    CircleImageView photoView;
    /**
     * Set to true by the birthday and SMS popup flows so their confirm or dismiss callbacks close
     * the activity. The SMS search path clears it so the contact detail dialog can take over
     * without the activity finishing underneath it.
     */
    private boolean finishOnClose;
    /**
     * The recharge value captured by the recharge dialog's onValidate. It is held until the
     * contact picker returns, then sent after the prefix "Recarga: " in the SENDSMSTEXT case. It
     * is saved under the key "textSend".
     */
    private String sendText;
    private WifiManager wifiManager;
    ActionBar actionBar;
    private PortalLoginTask pendingAction = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before super.onCreate and setContentView, because Android throws once the
        // window content has been created.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_incomingsms);
        // Preferences is initialised before any branch below reads a preference value or a count.
        Preferences.Init(this);
        actionBar = getSupportActionBar();
        // Hidden so nothing but the dialogs is drawn over the underlying screen.
        if (actionBar != null)
            actionBar.hide();
        // The action may be null on a plain launch. Every comparison below either checks for null
        // first or calls equals on a constant. A null or unmatched action therefore falls through
        // to the final else and just finishes.
        String action = getIntent().getAction();
        // Opens the contact picker in ADD_CONTACT mode with any number allowed. onActivityResult
        // stores the chosen contact as a favorite and finishes once FavoriteContact.Add reports
        // back.
        if (action != null && action.equals(MainActivity.addFavoriteContactAction)) {// agregar un contacto favorito
            startContactPicker(null, null, null, CallAction.ADD_CONTACT, false);
        } else {
            if (action != null && action.equals(MainActivity.openSaldosAction)) {// ir a saldos
                // When the permission check returns true, onCreate returns at once. In that case
                // neither the query is shown nor finish() called, so the activity stays open
                // behind any prompt the check raised.
                if (Utils.checkpermitions(this, Manifest.permission.CALL_PHONE,
                        "Para realizar esta opci\u00f3n debe tener permisos de llamada.")) {
                    return;
                }
                // The showUnificate preference chooses between the combined query menu and the
                // direct balance check.
                if (Preferences.showUnificate(this)) {
                    PlanDialogs.showQueryMenu(this, true);
                } else {
                    DialManager.checkSaldo(this);
                }
            } else {
                // Uses the same call-permission guard as the balance branch before opening the
                // planner.
                if (action != null && action.equals(MainActivity.openPlanesAction)) {// ir a planes
                    if (Utils.checkpermitions(this, Manifest.permission.CALL_PHONE,
                            "Para realizar esta opci\u00f3n debe tener permisos de llamada.")) {
                        return;
                    }
                    QuickModel.planerEtecsaAction(this, true);
                } else {
                    // Expects the name in extra "extra1" and the number in "extra2". Both are
                    // passed straight to showContactOptions, which decides between the mobile and
                    // non-mobile menus.
                    if (action != null && action.equals(MainActivity.openContactPopupAction)) {// mostrar popup de opciones de contacto
                        Bundle b = getIntent().getExtras();
                        showContactOptions(this, b.getString("extra1"), b.getString("extra2"));
                    } else {
                        // Builds a contact only from the "contactName" and "number" extras, with
                        // no database lookup. finishOnClose is set so that confirming the dialog
                        // closes the activity.
                        if (action != null && action.equalsIgnoreCase(BirtdayBroadcastReceiver.BIRTDAY_ACTION)) {// cumpleaños
                            finishOnClose = true;
                            String name = getIntent().getExtras().getString("contactName");
                            String number = getIntent().getExtras().getString("number");
                            ContactPhoneRegistry contact = new ContactPhoneRegistry();
                            contact.setName(name);
                            contact.setNumber(number);
                            DialogManager.getInstance().showContactDialog(this, new SimpleMenuAdapter(this, true), contact, new DialogInputListener() {
                                @Override
                                public void onEditTextReady(EditText et) {

                                }

                                @Override
                                public void onItemSelect(int position, DialogPlus holder) {
                                    // Positions follow the SimpleMenuAdapter rows: 0 chooses a
                                    // call type, 1 opens an empty SMS, 2 sends the birthday
                                    // greeting, and 3 updates the stored birthday for this number.
                                    switch (position) {
                                        case 0://llamadas
                                            CallLogPhoneRegistry registry = new CallLogPhoneRegistry();
                                            registry.setNumber(contact.getNumber());
                                            registry.setName(contact.getName());
                                            // A second dialog for the call mode. Dismissing it
                                            // always finishes the activity, whatever finishOnClose
                                            // holds.
                                            DialogManager.getInstance().showCallTypeDialog(WidgetReciverEventActivity.this, registry, new CallTypeAdapter(getApplicationContext(), true), false, new DialogItemListener() {
                                                @Override
                                                public void onItemSelect(int position, DialogPlus holder, String number) {
                                                    switch (position) {
                                                        case 0://normal
                                                            DialManager.doCall(WidgetReciverEventActivity.this, registry.getNumber(), CallMode.NORMAL);
                                                            break;
                                                        case 1://free
                                                            DialManager.doCall(WidgetReciverEventActivity.this, registry.getNumber(), CallMode.FREE);
                                                            break;
                                                        case 2://hidden
                                                            DialManager.doCall(WidgetReciverEventActivity.this, registry.getNumber(), CallMode.HIDE);
                                                            break;

                                                    }
                                                }

                                                @Override
                                                public void onDissmis() {
                                                    finish();
                                                }
                                            });
                                            break;
                                        case 1://msg
                                            DialManager.senSMS(WidgetReciverEventActivity.this, contact.getNumber(), "");
                                            break;
                                        case 2://felicitacion
                                            // The template comes from preferences, and
                                            // "{contacto}" is replaced by the name or, if the name
                                            // is null, the number. For example, the template "Hola
                                            // {contacto}!" with no name and number 55512345
                                            // becomes "Hola 55512345!".
                                            String msg = Preferences.SMSBirthday(WidgetReciverEventActivity.this);
                                            String toShow = contact.getName() != null ? contact.getName() : contact.getNumber();
                                            msg = msg.replace("{contacto}", toShow);
                                            DialManager.senSMS(WidgetReciverEventActivity.this, contact.getNumber(), msg);
                                            break;
                                        case 3:
                                            // Calls Birthday.UpdatebyNumber for this number. The
                                            // activity stays open until the dialog itself is
                                            // confirmed.
                                            Birthday.UpdatebyNumber(WidgetReciverEventActivity.this, contact.getNumber());
                                            break;

                                    }
                                }

                                @Override
                                public void onConfirm() {
                                    // finishOnClose was set on entry to this branch, and nothing
                                    // in this flow clears it, so confirming closes the activity.
                                    if (finishOnClose) {
                                        finish();
                                    }
                                }
                            });
                        } else {
                            // Shows the statistics filter dialog. The keyboard is hidden with the
                            // decor view's window token before finish(), so a keyboard opened by
                            // the dialog is not left on screen.
                            if (action != null && NotificationHelper.resumeActionName.equalsIgnoreCase(action)) {// resumen
                                DialogManager.getInstance().showFilterStatDialog(this, new ClickDismissListener() {
                                    @Override
                                    public void onDissmis() {
                                        Utils.hideKeyboard(WidgetReciverEventActivity.this, getWindow().getDecorView().getWindowToken());
                                        finish();
                                    }

                                    @Override
                                    public void onClick(int selectedItem) {

                                    }
                                });
                            } else {
                                if (action != null && NotificationHelper.transferActionName.equalsIgnoreCase(action)) {// mostrar transferencia de saldo
                                    // Read-modify-write of the persisted usage counters: load, add
                                    // one to the donation count, and write the whole object back.
                                    // The recharge, call and SMS branches repeat this for their
                                    // own counters.
                                    PrefsCount c = Preferences.GetPrefsCount(this);
                                    c.setDonationCount(c.getDonationCount() + 1);
                                    Preferences.ModifyPrefsCount(this, c);
                                    boolean donation = getIntent().getBooleanExtra("donation", false);
                                    CallLogPhoneRegistry registry = null;
                                    // The intent data, if present, carries the target number as
                                    // the whole URI string. Uri.decode undoes percent-encoding, so
                                    // "%2B5355512345" becomes "+5355512345".
                                    if (getIntent().getData() != null) {
                                        registry = new CallLogPhoneRegistry();
                                        registry.setNumber((Uri.decode(getIntent().getData().toString())));
                                    }
                                    DialogManager.getInstance().showTransferDialog(this, registry, donation, new ContactEditListener() {
                                        @Override
                                        public void onTransfer(String number) {
                                            // The number returned by the transfer dialog is
                                            // dialled as a normal call. An empty string does
                                            // nothing.
                                            if (number.contentEquals("")) {
                                            } else {
                                                DialManager.doCall(WidgetReciverEventActivity.this, number, CallMode.NORMAL);
                                            }

                                        }

                                        @Override
                                        public void onClickPhoto(CircleImageView contactPhoto, EditText phoneNumber, TextView textView) {
                                            // Hands the dialog's own photo, number and name views
                                            // to the picker in TRANSFER mode, limited to mobile
                                            // numbers. onActivityResult later fills exactly these
                                            // views.
                                            startContactPicker(contactPhoto, phoneNumber, textView, CallAction.TRANSFER, true);
                                        }

                                        @Override
                                        public void onDissmis() {
                                            finish();
                                        }
                                    });

                                } else {
                                    // The constant is the receiver of equals, so a null action is
                                    // simply no match here. The dialog is fed the "description",
                                    // "version", "url" and "durl" extras of the update
                                    // notification.
                                    if (NotificationHelper.updateAction.equals(action)) {// mostrar actualizacion
                                        DialogManager.getInstance().showUpdateDialog(this, "Descargar", getIntent().getExtras().getString("description"), getIntent().getExtras().getInt("version"), getIntent().getExtras().getString("url"), getIntent().getExtras().getString("durl"), new ClickDismissListener() {
                                            @Override
                                            public void onClick(int id) {
                                                // Only the download button starts any work; every
                                                // other button id is ignored.
                                                if (id == R.integer.btn_down) {
                                                    // On API 26 and later, when the app may not request
                                                    // package installs, a dialog offers to open the
                                                    // unknown-sources settings screen. The download
                                                    // below starts either way, without waiting for that
                                                    // choice.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // si la version es Oreo
                                                        if (!getPackageManager().canRequestPackageInstalls()) {//pedir permiso de instalacion de paquetes
                                                            MaterialDialogFragment defaultSmsDialog = new MaterialDialogFragment();
                                                            defaultSmsDialog.setActivity(WidgetReciverEventActivity.this);
                                                            defaultSmsDialog.setTitle("Informaci\u00f3n");
                                                            defaultSmsDialog.setMessage("Para poder instalar las actualizaciones debe proporcionar  permiso install package");
                                                            defaultSmsDialog.setPositiveButton("Otorgar", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:cu.obtetia.qvacall")));
                                                                }
                                                            });
                                                            defaultSmsDialog.showDialog();
                                                        }
                                                    }
                                                    // Downloads the "durl" extra to a file named
                                                    // "update.apk". The loaded callback receives the
                                                    // local path and builds an install notification from
                                                    // it.
                                                    FileDownloadTask task = new FileDownloadTask(WidgetReciverEventActivity.this, getIntent().getExtras().getString("durl"), "update.apk", new StringLoadListener() {
                                                        @Override
                                                        public void loaded(String path) {
                                                            File file = new File(path);
                                                            // On API 26 and later a notification needs an
                                                            // existing channel, so the silent channel is created
                                                            // before the builder is tied to its id.
                                                            NotificationHelper.createSilenceChannel(WidgetReciverEventActivity.this);// crear canal de notificacion
                                                            // The vibration pattern alternates 1000 ms values as
                                                            // delay, vibrate, pause and so on. Auto-cancel
                                                            // removes the notification when it is tapped.
                                                            final NotificationCompat.Builder Builder = NotificationHelper.createChannelBuilder(WidgetReciverEventActivity.this, NotificationHelper.silenceChannelId).setSmallIcon(R.drawable.ic_act).setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap()).setContentTitle("Descargado").setContentText(getResources().getString(R.string.finish_download)).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                                                            Builder.setAutoCancel(true);
                                                            try {
                                                                // The file is copied into the app's own directory
                                                                // before FileProvider.getUriForFile. That method
                                                                // throws IllegalArgumentException for a file outside
                                                                // the provider's configured paths. Any exception
                                                                // here lands in the catch, which shows a toast, and
                                                                // no notification is posted.
                                                                file = Utils.copyFiletoMyDir(WidgetReciverEventActivity.this, file, "update.apk");
                                                                Uri uri = FileProvider.getUriForFile(WidgetReciverEventActivity.this, "cu.obtetia.qvacall.fileprovider", file);
                                                                Intent installIntent = null;
                                                                // API 26 and later use ACTION_INSTALL_PACKAGE, while
                                                                // older versions use ACTION_VIEW with CLEAR_TOP.
                                                                // Both grant read permission so the installer can
                                                                // open the content URI.
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//intent para instalar el paquete
                                                                    installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                                                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                                                                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                } else {
                                                                    installIntent = new Intent(Intent.ACTION_VIEW);
                                                                    installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                                                                    installIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                                }

                                                                final Intent finelIntent = installIntent;
                                                                // The notification is posted one second later
                                                                // through a Handler on the main thread.
                                                                // FLAG_CANCEL_CURRENT replaces any earlier
                                                                // PendingIntent with the same request code, so the
                                                                // tap always carries the newest install intent.
                                                                new Handler().postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Builder.setContentIntent(PendingIntent.getActivity(WidgetReciverEventActivity.this, 12400, finelIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                                                                        NotificationManager notificationManager = (NotificationManager) WidgetReciverEventActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                                                                        // Posts under FileDownloadTask.NOTIFICATION_ID, so
                                                                        // it replaces any notification already shown with
                                                                        // that id instead of adding a second one.
                                                                        notificationManager.notify(FileDownloadTask.NOTIFICATION_ID, Builder.build());
                                                                    }
                                                                }, 1000);
                                                            } catch (Exception e) {
                                                                Utils.shownToast(WidgetReciverEventActivity.this, "La actualizaci\u00f3n de la aplicaci\u00f3n no se puede instalar.");
                                                            }

                                                        }
                                                    }, true);
                                                    // The optional "size" extra overwrites the static
                                                    // DEFAULT_CONTENT_LENGTH before execute(), so it
                                                    // affects this and every later task. A non-numeric
                                                    // value makes Integer.parseInt throw
                                                    // NumberFormatException.
                                                    String size = getIntent().getExtras().getString("size");
                                                    if (size != null) {
                                                        FileDownloadTask.DEFAULT_CONTENT_LENGTH = Integer.parseInt(size);
                                                    }
                                                    task.execute();
                                                    Utils.shownToast(WidgetReciverEventActivity.this, "Descargando");
                                                }
                                            }

                                            @Override
                                            public void onDissmis() {
                                                // called when dialog dissmiss
                                                finish();
                                            }
                                        });
                                    } else {
                                        // The incoming-SMS popup. finishOnClose starts as true so
                                        // that dismissing the popup ends the activity.
                                        if (action != null && action.equalsIgnoreCase(SMS_POPUP_ACTION)) {
                                            finishOnClose = true;
                                            DialogManager.getInstance().showNewSmsDialog(this, false, new SmsClickListener() {
                                                @Override
                                                public void onClick(int id, SMS sms) {
                                                    // Button ids come from integer resources. Call dials
                                                    // the sender, SMS opens an empty message to them,
                                                    // and search looks the sender up in the number
                                                    // registry.
                                                    switch (id) {
                                                        case R.integer.btn_call:
                                                            DialManager.dial(WidgetReciverEventActivity.this, sms.getNumber());
                                                            break;
                                                        case R.integer.btn_sms:
                                                            DialManager.senSMS(WidgetReciverEventActivity.this, sms.getNumber(), "");
                                                            break;
                                                        case R.integer.btn_search:
                                                            // A non-null result has its number reformatted with
                                                            // the country code for its province before the
                                                            // details are shown. finishOnClose is cleared first,
                                                            // so dismissing the SMS popup leaves the detail
                                                            // dialog running, and the detail dialog's own
                                                            // dismiss finishes the activity.
                                                            final PhoneRegistry item = PhoneRegistry.searchNumber(WidgetReciverEventActivity.this, sms.getNumber(), false);
                                                            if (item != null) {
                                                                finishOnClose = false;
                                                                // The result is discarded; the next statement reads
                                                                // the static DialogManager.instance directly.
                                                                DialogManager.getInstance();
                                                                item.setNumber(PhoneNumbers.formatWithCountryCode(item.getNumber(), item.getProvince()));
                                                                DialogManager.instance.showContactDetailDialog(WidgetReciverEventActivity.this, item, new SmsClickListener() {
                                                                    @Override
                                                                    public void onClick(int id, SMS sms) {
                                                                        switch (id) {
                                                                            case R.integer.btn_call:
                                                                                DialManager.dial(WidgetReciverEventActivity.this, sms.getNumber());
                                                                                break;
                                                                            case R.integer.btn_sms:
                                                                                DialManager.senSMS(WidgetReciverEventActivity.this, sms.getNumber(), "");
                                                                                break;
                                                                            case R.integer.btn_share:
                                                                                Utils.shareContact(WidgetReciverEventActivity.this, item);
                                                                                break;
                                                                            case R.integer.btn_addcontact:
                                                                                Utils.addContact(WidgetReciverEventActivity.this, item);
                                                                                break;
                                                                            case R.integer.btn_copy:
                                                                                Utils.addClipBoard(WidgetReciverEventActivity.this, item);
                                                                                break;
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onDissmis() {
                                                                        finish();
                                                                    }
                                                                });
                                                            } else {
                                                                // Only a toast is shown when the number is not
                                                                // found, and the popup stays open.
                                                                Utils.shownToast(WidgetReciverEventActivity.this, "No encontrado");
                                                            }
                                                            break;
                                                    }
                                                }

                                                @Override
                                                public void onDissmis() {
                                                    if (finishOnClose) {
                                                        finish();
                                                    }
                                                }
                                            });

                                        } else {
                                            // Recharge dialog. onValidate keeps the value and
                                            // picks a mobile contact to send it to.
                                            // onMaskedFieldReady starts OCR into the field.
                                            // onTextChanged performs the recharge and finishes.
                                            // onClear just finishes.
                                            if (action != null && action.equalsIgnoreCase(NotificationHelper.rechargeActionName)) {// mostrar recarga
                                                PrefsCount c = Preferences.GetPrefsCount(this);
                                                c.setRechargeCount(c.getRechargeCount() + 1);
                                                Preferences.ModifyPrefsCount(this, c);
                                                DialogManager.getInstance().showRechargeDialog(this, "", new MaskedInputListener() {
                                                    @Override
                                                    public void onValidate(String value) {
                                                        sendText = value;
                                                        startContactPicker(null, null, null, CallAction.SENDSMSTEXT, true);
                                                    }

                                                    @Override
                                                    public void onMaskedFieldReady(MaskedEditText field) {
                                                        startOcrCapture(field);
                                                    }

                                                    @Override
                                                    public void onTextChanged(String value) {
                                                        DialManager.Recharge(WidgetReciverEventActivity.this, value);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onClear() {
                                                        finish();
                                                    }
                                                });
                                            } else {
                                                // The number comes from the intent data if present.
                                                // Passing number == null as the fourth argument
                                                // tells the call-type dialog whether to ask for a
                                                // number, and the dialog is given no call-log entry.
                                                if (action != null && action.equalsIgnoreCase(NotificationHelper.callActionName)) {// mostrar marcar
                                                    PrefsCount c = Preferences.GetPrefsCount(this);
                                                    c.setCallCount(c.getCallCount() + 1);
                                                    Preferences.ModifyPrefsCount(this, c);
                                                    String number = null;
                                                    if (getIntent().getData() != null) {
                                                        number = Uri.decode(getIntent().getData().toString());
                                                    }
                                                    final String finalNumber = number;
                                                    DialogManager.getInstance().showCallTypeDialog(this, null, new CallTypeAdapter(this, true), number == null, new DialogItemListener() {
                                                        @Override
                                                        public void onItemSelect(int position, DialogPlus holder, String value) {
                                                            // A non-null value is a number typed into the
                                                            // dialog. It is normalized before dialling, and free
                                                            // and hidden calls are refused with a toast unless
                                                            // PhoneNumbers.isMobile accepts it.
                                                            if (value != null) {
                                                                switch (position) {
                                                                    case 0://normal
                                                                        DialManager.doCall(WidgetReciverEventActivity.this, PhoneNumbers.normalizeNumber(value), CallMode.NORMAL);
                                                                        break;
                                                                    case 1://freecall
                                                                        if (PhoneNumbers.isMobile(value)) {
                                                                            DialManager.doCall(WidgetReciverEventActivity.this, PhoneNumbers.normalizeNumber(value), CallMode.FREE);
                                                                        } else {
                                                                            Utils.shownToast(WidgetReciverEventActivity.this, "Para marcar con cobro revertido debe introducir un n\u00famero m\u00f3vil");
                                                                        }
                                                                        break;
                                                                    case 2://hidden
                                                                        if (PhoneNumbers.isMobile(value)) {
                                                                            DialManager.doCall(WidgetReciverEventActivity.this, PhoneNumbers.normalizeNumber(value), CallMode.HIDE);
                                                                        } else {
                                                                            Utils.shownToast(WidgetReciverEventActivity.this, "Para marcar con privado debe introducir un n\u00famero m\u00f3vil");
                                                                        }
                                                                        break;
                                                                }
                                                            } else {
                                                                // Without a typed value, the number from the intent
                                                                // is used and the tracking notification is cancelled
                                                                // before finishing. With no number at all, the
                                                                // contact picker opens in the matching call mode.
                                                                switch (position) {
                                                                    case 0://normal
                                                                        if (finalNumber != null) {
                                                                            // Here the decoded intent number is passed as is,
                                                                            // whereas the free and hidden cases below pass it
                                                                            // through normalizeNumber.
                                                                            DialManager.doCall(WidgetReciverEventActivity.this, finalNumber, CallMode.NORMAL);
                                                                            NotificationHelper.cancelNotification(WidgetReciverEventActivity.this, NotificationHelper.cbWatcherNotificationId);
                                                                            finish();
                                                                        } else {
                                                                            startContactPicker(null, null, null, CallAction.CALLNORMAL, false);
                                                                        }
                                                                        break;
                                                                    case 1://freecall
                                                                        if (finalNumber != null) {
                                                                            DialManager.doCall(WidgetReciverEventActivity.this, PhoneNumbers.normalizeNumber(finalNumber), CallMode.FREE);
                                                                            NotificationHelper.cancelNotification(WidgetReciverEventActivity.this, NotificationHelper.cbWatcherNotificationId);
                                                                            finish();
                                                                        } else {
                                                                            startContactPicker(null, null, null, CallAction.CALLFREE, false);
                                                                        }
                                                                        break;
                                                                    case 2://hidden
                                                                        if (finalNumber != null) {
                                                                            DialManager.doCall(WidgetReciverEventActivity.this, PhoneNumbers.normalizeNumber(finalNumber), CallMode.HIDE);
                                                                            NotificationHelper.cancelNotification(WidgetReciverEventActivity.this, NotificationHelper.cbWatcherNotificationId);
                                                                            finish();
                                                                        } else {
                                                                            startContactPicker(null, null, null, CallAction.CALLHIDE, false);
                                                                        }
                                                                        break;
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onDissmis() {
                                                            finish();
                                                        }
                                                    });
                                                } else {
                                                    // The number, if any, comes from the intent data.
                                                    // With a number, the SMS composer opens and the
                                                    // tracking notification is cancelled. Otherwise the
                                                    // picker opens in SENDSMS mode, which requires a
                                                    // mobile number.
                                                    if (action != null && action.equalsIgnoreCase(NotificationHelper.smsActionName)) {// mostrar mensaje
                                                        String number = null;
                                                        if (getIntent().getData() != null) {
                                                            number = Uri.decode(getIntent().getData().toString());
                                                        }
                                                        PrefsCount c = Preferences.GetPrefsCount(this);
                                                        c.setSmsCount(c.getSmsCount() + 1);
                                                        Preferences.ModifyPrefsCount(this, c);
                                                        if (number != null) {
                                                            DialManager.senSMS(this, number, "");
                                                            NotificationHelper.cancelNotification(this, NotificationHelper.cbWatcherNotificationId);
                                                            finish();
                                                        } else {
                                                            startContactPicker(null, null, null, CallAction.SENDSMS, false);
                                                        }
                                                    } else {
                                                        // These three branches send a fixed keyword straight
                                                        // to the destination "2266" without opening a
                                                        // composer, then finish.
                                                        if (action != null && action.equalsIgnoreCase("cu.obtetia.qvacall.notification.tarif")) {// mostrar tarifas
                                                            DialManager.sendDirectSMS(this, "2266", "tarifa");
                                                            finish();
                                                        } else {
                                                            if (action != null && action.equalsIgnoreCase("cu.obtetia.qvacall.notification.ofertas")) {// mostrar ofertas
                                                                DialManager.sendDirectSMS(this, "2266", "ofertas");
                                                                finish();
                                                            } else {
                                                                if (action != null && action.equalsIgnoreCase("cu.obtetia.qvacall.notification.donde")) {// mostrar donde
                                                                    DialManager.sendDirectSMS(this, "2266", "recarga");
                                                                    finish();
                                                                } else {
                                                                    // Only the SMS and voice plan branches cancel
                                                                    // notification 15411. The bag, internet and bonus
                                                                    // branches below leave it in place.
                                                                    if (action != null && action.equalsIgnoreCase(NotificationHelper.planSmsActionName)) {// mostrar plan sms
                                                                        PlanDialogs.showSmsPlans(this, true);
                                                                        NotificationHelper.cancelNotification(this, 15411);
                                                                    } else {
                                                                        if (action != null && action.equalsIgnoreCase(NotificationHelper.planMinActionName)) {// mostrar plan voz
                                                                            PlanDialogs.showVoicePlans(this, true);
                                                                            NotificationHelper.cancelNotification(this, 15411);
                                                                        } else {
                                                                            // The prefix constants are compared with
                                                                            // equalsIgnoreCase, so only an action equal to the
                                                                            // whole prefix matches, not one that merely starts
                                                                            // with it.
                                                                            if (action != null && action.equalsIgnoreCase(NotificationHelper.planBolsaActionPrefix)) {// mostrar plan bolsa
                                                                                PlanDialogs.showMailBagPlan(this, true);
                                                                            } else {
                                                                                if (action != null && action.equalsIgnoreCase(NotificationHelper.planInterActionPrefix)) {// mostrar plan internet
                                                                                    PlanDialogs.showInternetPackages(this, true);
                                                                                } else {
                                                                                    if (action != null && action.equalsIgnoreCase(NotificationHelper.planBonoActionPrefix)) {// mostrar plan bonos
                                                                                        QuickModel.showDialogBunus(this, true);
                                                                                    } else {
                                                                                        // Finds the stored credential whose username equals
                                                                                        // the latest wifi account. It starts
                                                                                        // InternetProtectedActivity with that username and
                                                                                        // password as extras and the same wifi action. If
                                                                                        // none matches, it only finishes.
                                                                                        if (action != null && action.equalsIgnoreCase(NotificationHelper.wifiActionName)) {// wifi
                                                                                            String latestAccount = Preferences.getLatestAccountForWifi(this);
                                                                                            wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                                                                            // The loop does not break after a match. Every
                                                                                            // matching credential starts its own activity, and
                                                                                            // finish() is called again after the loop.
                                                                                            for (Credential credential : CredentialsManager.get()) {
                                                                                                if (credential.getUsername().equals(latestAccount)) {
                                                                                                    Intent otherAct = new Intent(this, InternetProtectedActivity.class);
                                                                                                    otherAct.setAction(NotificationHelper.wifiActionName);
                                                                                                    otherAct.putExtra("username", credential.getUsername());
                                                                                                    otherAct.putExtra("password", credential.getPass());
                                                                                                    startActivity(otherAct);
                                                                                                    finish();
                                                                                                }
                                                                                            }
                                                                                            finish();
                                                                                        } else {
                                                                                            // Any unrecognised or null action ends here and
                                                                                            // closes the activity without showing anything.
                                                                                            finish();
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }


                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the wifi widget tied to a username; -1 from preferences means no widget, so
     * nothing happens. It stores the current time as the connect time, saves the portal data only
     * when the manager exists, then redraws the widget.
     */
    public static void updateWifiWidget(Context context, String username) {
        Integer widgetId = Preferences.getWifiWidgetId(context, username);
        if (widgetId != -1) {
            Preferences.setWidgetWifiConectFecha(context, Calendar.getInstance().getTimeInMillis());
            if (PortalNautaManager.get() != null)
                Preferences.saveWidgetWifiInfo(context, username, PortalNautaManager.get().getData());
            WidgetNautaProvider.updateNautaWidget(context, AppWidgetManager.getInstance(context), widgetId);
        }
    }

    /**
     * Shows contact actions for a name and number, building a call-log entry marked as favorite
     * ("1"). PhoneNumbers.isMobile chooses between the call-log action menu and the detail menu,
     * whose positions differ.
     */
    public void showContactOptions(final Activity activity, String contactname, final String contactNumber) {
        final CallLogPhoneRegistry item = new CallLogPhoneRegistry();
        item.setName(contactname);
        item.setNumber(contactNumber);
        item.setIsFavorite("1");
        if (PhoneNumbers.isMobile(contactNumber)) {
            DialogManager.getInstance();
            DialogManager.getInstance().showCallLogDialog(activity, new CallLogActionAdapter(activity, item, true), item, new DialogInputListener() {
                @Override
                public void onEditTextReady(EditText et) {

                }

                @Override
                public void onItemSelect(int position, DialogPlus holder) {
                    // Positions follow CallLogActionAdapter: 0 call type, 1 SMS, 2 transfer, 3
                    // toggle favorite, 4 info, 5 shortcut, 6 summary, and 7 remove from favorites.
                    switch (position) {
                        case 0:
                            // Only the static showCallTypeDialog is used; the instance returned
                            // here is discarded.
                            CallLogFragment.getInstance();//recargar llamadas
                            CallLogFragment.showCallTypeDialog(activity, item);
                            break;
                        case 1:
                            // The number is normalized before the SMS composer opens, and the
                            // activity then finishes.
                            String number = PhoneNumbers.normalizeNumber(item.getNumber());
                            DialManager.senSMS(activity, number, "");
                            finish();
                            break;
                        case 2://Delete
                            CallLogFragment.getInstance();//recargar llamadas
                            // Position 2 opens the transfer dialog for this entry, attached to
                            // this activity rather than to the passed activity.
                            CallLogFragment.showTransferDialog(WidgetReciverEventActivity.this, item);
                            break;
                        case 3:
                            CallLogFragment.toggleFavorite(activity, item);
                            // The favorite list widget is told its data changed after the toggle,
                            // so it redraws without waiting for its own update.
                            FavoriteListProvider.notifyDatasetChanged(getApplicationContext());
                            finish();
                            break;
                        case 4://info
                            // Looks the number up in the registry. If found, the number is
                            // reformatted with the country code for its province and the detail
                            // dialog opens; any button in it acts and then finishes. If not found,
                            // a toast is shown and the activity finishes.
                            PhoneRegistry itemC = PhoneRegistry.searchNumber(activity, item.getNumber(), false);
                            if (itemC != null) {
                                DialogManager.getInstance();
                                itemC.setNumber(PhoneNumbers.formatWithCountryCode(itemC.getNumber(), itemC.getProvince()));
                                DialogManager.instance.showContactDetailDialog(activity, itemC, new SmsClickListener() {
                                    @Override
                                    public void onClick(int id, SMS sms) {
                                        switch (id) {
                                            case R.integer.btn_call:
                                                DialManager.dial(activity, sms.getNumber());
                                                break;
                                            case R.integer.btn_sms:
                                                DialManager.senSMS(activity, sms.getNumber(), "");
                                                break;
                                            case R.integer.btn_share:
                                                Utils.shareContact(activity, itemC);
                                                break;
                                            case R.integer.btn_addcontact:
                                                Utils.addContact(activity, itemC);
                                                break;
                                            case R.integer.btn_copy:
                                                Utils.addClipBoard(activity, itemC);
                                                break;
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void onDissmis() {

                                    }

                                });
                            } else {
                                Utils.shownToast(activity, "No encontrado");
                                finish();
                            }
                            break;
                        case 5://shortcut
                            // Shortcut creation uses the raw stored number, and the activity
                            // finishes only when that dialog is dismissed.
                            Utils.showDialogCreateContactShortcut(activity, item.getNumber(), item.getName(), item.getPhotouri(), new ClickDismissListener() {
                                @Override
                                public void onDissmis() {
                                    finish();
                                }

                                @Override
                                public void onClick(int id) {

                                }
                            });//shortcut
                            break;
                        case 6:
                            // The entry reaches ResumeActivity through its static fields rather
                            // than intent extras, so they must be set before startActivity. This
                            // activity is not finished here.
                            Intent intent = new Intent(WidgetReciverEventActivity.this, ResumeActivity.class);
                            ResumeActivity.currentCallLog = item;
                            ResumeActivity.hideSms = false;
                            startActivity(intent);
                            break;
                        case 7:// Remove from favorite
                            // Removes the favorite keyed by the normalized number, refreshes the
                            // favorites widget, and closes.
                            FavoriteContact.Remove(WidgetReciverEventActivity.this, PhoneNumbers.normalizeNumber(item.getNumber()));
                            FavoriteListProvider.notifyDatasetChanged(getApplicationContext());
                            finish();
                            break;
                    }
                }

                @Override
                public void onConfirm() {

                }
            });
        } else {
            DialogManager.getInstance();
            // Non-mobile menu. After the switch, finish() runs for every case that breaks. Case 1
            // on a found entry and case 3 return instead, keeping the activity alive while their
            // own dialogs are showing.
            DialogManager.instance.showDetailDialog(activity, new CallLogMenuAdapter(activity, item, true), item, new DialogInputListener() {
                @Override
                public void onEditTextReady(EditText et) {

                }

                @Override
                public void onItemSelect(int position, DialogPlus holder) {

                    switch (position) {
                        case 0:
                            String number = PhoneNumbers.normalizeNumber(item.getNumber());
                            // The entry's number is dialled as a normal call, exactly as stored.
                            DialManager.doCall(activity, item.getNumber(), CallMode.NORMAL);
                            break;
                        case 1:
                            PhoneRegistry itemC = PhoneRegistry.searchNumber(activity, item.getNumber(), false);
                            if (itemC != null) {
                                DialogManager.getInstance();
                                itemC.setNumber(PhoneNumbers.formatWithCountryCode(itemC.getNumber(), itemC.getProvince()));
                                DialogManager.instance.showContactDetailDialog(activity, itemC, new SmsClickListener() {
                                    @Override
                                    public void onClick(int id, SMS sms) {
                                        switch (id) {
                                            case R.integer.btn_call:
                                                DialManager.dial(activity, sms.getNumber());
                                                break;
                                            case R.integer.btn_sms:
                                                DialManager.senSMS(activity, sms.getNumber(), "");
                                                break;
                                            case R.integer.btn_share:
                                                Utils.shareContact(activity, itemC);
                                                break;
                                            case R.integer.btn_addcontact:
                                                Utils.addContact(activity, itemC);
                                                break;
                                            case R.integer.btn_copy:
                                                Utils.addClipBoard(activity, itemC);
                                                break;
                                        }
                                        finish();
                                    }

                                    @Override
                                    public void onDissmis() {

                                    }

                                });
                            } else {
                                Utils.shownToast(activity, "No encontrado");
                                // Not found breaks out of the switch, so the toast is followed by
                                // the shared finish() below it.
                                break;
                            }
                            return;
                        case 2://toggle favorite
                            // The flag is the one set in showContactOptions. Removal and addition
                            // are both keyed by the number with formatting stripped, and the Add
                            // callback ignores its result.
                            if (item.getIsFavorite().equals("1")) {
                                FavoriteContact.Remove(activity, PhoneNumbers.stripFormatting(item.getNumber()));
                            } else {
                                String normalnumber = PhoneNumbers.stripFormatting(item.getNumber());
                                FavoriteContact contact = new FavoriteContact();
                                contact.setName(item.getName());
                                contact.setNumber(normalnumber);
                                contact.setPhotoUri(item.getPhotouri());
                                FavoriteContact.Add(activity, contact, new DialogBooleanListener() {
                                    @Override
                                    public void onResult(Boolean value) {

                                    }
                                });
                            }
                            finish();
                            break;
                        case 3://shortcut
                            // The shortcut gets the number formatted with the country code for the
                            // entry's province. The return skips the shared finish(), so the
                            // activity closes only when the shortcut dialog is dismissed.
                            String formatPhone = PhoneNumbers.formatWithCountryCode(item.getNumber(), item.getProvince());
                            Utils.showDialogCreateContactShortcut(activity, formatPhone, item.getName(), item.getPhotouri(), new ClickDismissListener() {
                                @Override
                                public void onDissmis() {
                                    finish();
                                }

                                @Override
                                public void onClick(int id) {

                                }
                            });
                            return;
                        case 4://add to fav listview
                            // The same toggle as the mobile menu's position 3, followed by a
                            // widget refresh and finish.
                            CallLogFragment.toggleFavorite(activity, item);
                            FavoriteListProvider.notifyDatasetChanged(getApplicationContext());
                            finish();
                            break;
                        case 5:
                            Intent intent = new Intent(WidgetReciverEventActivity.this, ResumeActivity.class);
                            ResumeActivity.currentCallLog = item;
                            ResumeActivity.hideSms = false;
                            startActivity(intent);
                            break;
                    }
                    // Shared exit for the cases that break. Position 5 reaches it just after
                    // starting ResumeActivity, so this activity closes behind it.
                    finish();

                }

                @Override
                public void onConfirm() {
                    finish();
                }
            });
        }
    }

    /**
     * Stores the target views and the action in fields, because the result arrives later in
     * onActivityResult. Then it launches the picker with request code 1235. The action
     * "only_movil" is set when only mobile numbers may be chosen.
     */
    public void startContactPicker(CircleImageView contactPhoto, EditText phoneNumber, TextView textView, CallAction callAction, boolean onlyMobileNumber) {

        photoView = contactPhoto;
        numberField = phoneNumber;
        pickType = callAction;
        nameView = textView;
        Intent contactPickerIntent = new Intent(this, ContactsPickerActivity.class);
        if (onlyMobileNumber) {
            contactPickerIntent.setAction("only_movil");
        }
        startActivityForResult(contactPickerIntent, 1235);
    }

    /**
     * Keeps the field to fill, then starts a capture activity in a separate package by explicit
     * class name, with request code 1236. The extra is named "lenght" exactly as spelled and set
     * to 16. If that package is not installed, startActivityForResult throws
     * ActivityNotFoundException.
     */
    public void startOcrCapture(MaskedEditText maskedEditText) {

        maskedInput = maskedEditText;
        Intent intent = new Intent();
        intent.setClassName("cu.obtetia.qvacall.ocrcardplugin", "cu.obtetia.qvacall.ocrcardplugin.ocr.CaptureActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("lenght", 16);
        startActivityForResult(intent, 1236);
    }

    /**
     * Only the pick type, stored as its code, and the pending recharge text are saved. The view
     * fields cannot be saved, so after recreation they are null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (pickType != null) {
            outState.putInt("pick", pickType.getCode());
        }
        if (sendText != null) {
            outState.putString("textSend", sendText);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key yields -1 and leaves pickType as it was. Otherwise the code is mapped back
        // through CallAction.fromCode.
        int typePick = savedInstanceState.getInt("pick", -1);
        if (typePick != -1) {
            pickType = CallAction.fromCode(typePick);
        }
        sendText = savedInstanceState.getString("textSend", null);
    }

    /**
     * finish() after the default back handling makes sure the popup activity closes even if the
     * default handling did not finish it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the contact picker. A non-OK result at the end of this block just finishes.
        if (requestCode == 1235) {
            // check whether the result is ok
            if (resultCode == RESULT_OK) {
                // Get the URI that points to the selected contact
                String contactId = null;
                String image_uri = null;
                String numeroAEnviar = null;
                String name = null;
                // The picker answers in one of two shapes. Either the data URI's last path segment
                // is a phone row _ID, read from the Phone table with its number, name and photo,
                // or the extras "contact_name", "phone_number" and "contact_id" are used, with the
                // contact id used only to find the photo.
                if (data.getData() != null) {
                    contactId = data.getData().getLastPathSegment();
                    // query the phone classes uri
                    Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{contactId}, null);
                    // With no matching phone row, a toast is shown and the method returns early.
                    // That return also skips closing the cursor and the super call at the end.
                    if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
                        int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                        int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                        // From API 11 on, the photo URI is read directly from the cursor. Below
                        // that, it is looked up by contact id, and a failure only leaves image_uri
                        // null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            image_uri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHOTO_URI));
                        else {
                            try {
                                image_uri = Utils.getPhotoUriById(WidgetReciverEventActivity.this, cursor.getLong(columnIndex)).getPath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        numeroAEnviar = cursor.getString(phoneIndex);
                        name = cursor.getString(nameIndex);


                    } else {
                        Utils.shownToast(WidgetReciverEventActivity.this, "No se pudo extraer el numero del contacto seleccionado.");
                        return;
                    }
                    cursor.close();
                } else {
                    name = data.getStringExtra("contact_name");
                    numeroAEnviar = data.getStringExtra("phone_number");
                    String contactido = data.getStringExtra("contact_id");
                    if (contactido != null) {
                        // query the contact
                        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + "=?", new String[]{contactido}, null);
                        // In the extras shape only the photo comes from the Contacts row. A
                        // missing row leaves image_uri null, and the name and number from the
                        // extras still stand.
                        if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                image_uri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHOTO_URI));
                            else {
                                try {
                                    image_uri = Utils.getPhotoUriById(WidgetReciverEventActivity.this, cursor.getLong(columnIndex)).getPath();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // check the phone number
                if (numeroAEnviar == null || numeroAEnviar.equals("")) {
                    // Both result shapes converge here. A missing or empty number stops with a
                    // toast and leaves the activity open.
                    Utils.shownToast(WidgetReciverEventActivity.this, "No se pudo extraer el n\u00famero del contacto seleccionado.");
                    return;
                }
                QrCodeEncoder encoder = null;
                // pickType must be non-null, because switching on a null enum throws
                // NullPointerException. That is why it is saved and restored across recreation.
                switch (pickType) {
                    case TRANSFER:
                        // Fills the transfer dialog's views with the normalized, trimmed number
                        // and the name in blue. It shows the contact photo, or a bitmap decoded
                        // from the resource id returned by Preferences.getContactColor() when
                        // there is no photo. A non-mobile contact gets a toast and leaves the
                        // fields unchanged.
                        if (PhoneNumbers.isMobile(numeroAEnviar)) {
                            numberField.setText(PhoneNumbers.normalizeNumber(numeroAEnviar.trim()));
                            nameView.setText(name);
                            nameView.setTextColor(getResources().getColor(R.color.md_blue_400));
                            if (image_uri != null) {
                                photoView.setImageBitmap(Utils.GetBitmapfromUri(this, image_uri));
                            } else {
                                photoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), Preferences.getContactColor()));
                            }
                        } else {
                            Utils.shownToast(WidgetReciverEventActivity.this, "El contacto seleccionado no es v\u00e1lido");
                        }
                        break;
                    case CALLNORMAL:
                        // A normal call accepts any number. Free and hidden calls below require a
                        // mobile number, and all three finish even when the number is refused.
                        DialManager.doCall(this, numeroAEnviar, CallMode.NORMAL);
                        finish();
                        break;
                    case CALLFREE:
                        if (PhoneNumbers.isMobile(numeroAEnviar)) {
                            DialManager.doCall(this, numeroAEnviar, CallMode.FREE);
                        } else {
                            Utils.shownToast(WidgetReciverEventActivity.this, "Debe seleccionar un n\u00famero de m\u00f3vil");
                        }
                        finish();
                        break;
                    case CALLHIDE:
                        if (PhoneNumbers.isMobile(numeroAEnviar)) {
                            DialManager.doCall(this, numeroAEnviar, CallMode.HIDE);
                        } else {
                            Utils.shownToast(WidgetReciverEventActivity.this, "Debe seleccionar un n\u00famero de m\u00f3vil");
                        }
                        finish();
                        break;
                    case SENDSMS:
                        // The SMS modes stay open afterwards. SENDSMS opens the composer, while
                        // SENDSMSTEXT sends directly, for example sendText "1234567890123456"
                        // becomes the message "Recarga: 1234567890123456".
                        if (PhoneNumbers.isMobile(numeroAEnviar)) {
                            DialManager.senSMS(WidgetReciverEventActivity.this, numeroAEnviar, "");
                        } else {
                            Utils.shownToast(WidgetReciverEventActivity.this, "Debe seleccionar un n\u00famero de m\u00f3vil");
                        }
                        break;
                    case SENDSMSTEXT:
                        if (PhoneNumbers.isMobile(numeroAEnviar)) {
                            DialManager.sendDirectSMS(WidgetReciverEventActivity.this, numeroAEnviar, "Recarga: " + sendText);
                        } else {
                            Utils.shownToast(WidgetReciverEventActivity.this, "Debe seleccionar un n\u00famero de m\u00f3vil");
                        }
                        break;
                    case ADD_CONTACT:
                        // Saves the contact as a favorite with formatting stripped from the
                        // number, and the photo only if one was found. The activity closes inside
                        // the Add callback, once the result is known.
                        FavoriteContact contact = new FavoriteContact();
                        contact.setName(name);
                        contact.setNumber(PhoneNumbers.stripFormatting(numeroAEnviar));
                        if (image_uri != null)
                            contact.setPhotoUri(image_uri);
                        FavoriteContact.Add(this, contact, new DialogBooleanListener() {
                            @Override
                            public void onResult(Boolean value) {
                                finish();
                            }
                        });
                        break;
                    // Left without an encoder, so the block after the switch builds a text QR code
                    // from the number alone.
                    case QRREMOTECALL:

                        break;
                    case QRREMOTECONTACT:
                        // A contact-type QR code carrying the name and phone in a bundle, 250
                        // pixels in size.
                        Bundle contactdata = new Bundle();
                        contactdata.putString("name", name);
                        contactdata.putString("phone", numeroAEnviar);
                        encoder = new QrCodeEncoder(null, contactdata, "CONTACT_TYPE",
                                BarcodeFormat.QR_CODE.toString(), 250);
                        break;
                    default:
                        break;
                }
                // only the QR pick types show a code
                if (pickType == CallAction.QRREMOTECALL || pickType == CallAction.QRREMOTECONTACT) {
                    // A QR code is shown only for the two QR pick types. Encoding failures are
                    // printed, and the activity stays open.
                    if (encoder == null) {
                        encoder = new QrCodeEncoder(numeroAEnviar, null, "TEXT_TYPE",
                                BarcodeFormat.QR_CODE.toString(), 250);
                    }
                    try {
                        Bitmap bmp = encoder.encode();
                        DialogManager.getInstance().showQrImageDialog(this, bmp, new ClickDismissListener() {
                            @Override
                            public void onDissmis() {

                            }

                            @Override
                            public void onClick(int id) {

                            }
                        });
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                finish();
            }
        } else {
            // Result of a QR scan. The time is recorded before the content is checked, so an
            // invalid scan also updates it.
            if (requestCode == QuickModel.QRRRESULT) {
                Preferences.setlastespecialfunctiontime(System.currentTimeMillis());
                String result = null;
                if (data != null) {
                    try {
                        result = data.getStringExtra("SCAN_RESULT");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (result != null) {
                    // A MECARD payload: substring(7) drops "MECARD:" and the rest is split on ";".
                    // Each field loses its tag and colon. For example, "MECARD:N:X;TEL:55512345;;"
                    // yields name "X" and phone "55512345", and the empty fields are skipped. The
                    // email is parsed but not passed to addContact.
                    if (result.startsWith("MECARD")) {
                        String name = null;
                        String phone = null;
                        String email = null;
                        String adress = null;
                        String[] fields = result.substring(7).split(";");
                        for (int i = 0; i < fields.length; i++) {
                            if (fields[i].equals(""))
                                continue;
                            if (fields[i].startsWith("N")) {
                                name = fields[i].substring(2);
                            } else if (fields[i].startsWith("TEL")) {
                                phone = fields[i].substring(4);
                            } else if (fields[i].startsWith("EMAIL")) {
                                email = fields[i].substring(6);
                            } else if (fields[i].startsWith("ADR")) {
                                adress = fields[i].substring(4);
                            }
                        }
                        Utils.addContact(this, name, adress, phone);
                        return;
                    }
                    // Any other numeric payload is dialled. Everything else, including a null or
                    // empty result, falls through to the invalid-content toast.
                    if (PhoneNumbers.isNumeric(result)) {
                        DialManager.dial(this, result);
                        return;
                    }
                }
                Toast.makeText(this, "Contenido inv\u00e1lido para esta aplicaci\u00f3n", Toast.LENGTH_LONG).show();

            } else if (requestCode == 1236) {
                // The OCR result arrives as the data URI's string form and is written into the
                // recharge field, only if that field and the data both exist.
                if (maskedInput != null && data != null && data.getData() != null)
                    maskedInput.setText(data.getData().toString());
            } else if (requestCode == BrowserActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                // A chosen file path becomes the database path. The prefix is computed after the
                // path is stored, and extractDbPrefix receives only the context.
                String path = BrowserActivity.getResultPath(data);
                if (path != null) {
                    Preferences.setDBPath(this, path);
                    Preferences.setDBPrefix(this, PhoneRegistry.extractDbPrefix(this));
                    Toast.makeText(this, "La ruta del fichero es " + path, Toast.LENGTH_LONG).show();
                }
            } else {
                // Any other request code, including a cancelled file browser, closes the activity.
                finish();
            }
        }
        // Reached on every path except the early returns in the contact and QR branches, which
        // skip this super call.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
