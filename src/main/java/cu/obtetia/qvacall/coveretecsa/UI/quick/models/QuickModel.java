/*
 * Describes each quick action by its label, help string, icon and background, and runs that action
 * when it is tapped or shows its help when it is long-pressed. executeOnClick first records the
 * use in a counter, then switches on the constant. Some branches start an activity, some hand a
 * fixed dial code to DialManager, and others open DialogHelper dialogs whose callbacks dial, send
 * an SMS or open MainActivity's contact picker. The last-call and last-SMS branches query
 * SupportProvider on a worker thread before posting a dialog to the UI thread. The static plan and
 * package helpers increment PrefsCount counters and then show OptionsDialog menus keyed by item
 * id, and a kill flag adds a Cancel item that finishes the activity.
 */
package cu.obtetia.qvacall.coveretecsa.UI.quick.models;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.CallLog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import appkit.dialog.options.list.OptionsDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.orhanobut.dialogplus.DialogPlus;
import com.obtetia.qvacall.qvacall_core.plans.PlanDialogs;
import com.obtetia.qvacall.qvacall_core.managers.PlanAmigoManager;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.coveretecsa.UI.view.welcome.PhoneConfigFragment;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CallLogPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.FavoriteContact;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMSWithLoader;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.CheckImeiActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.CumplesActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.EtecsayEntumovil;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.PlanAmigosControlActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.PrivateActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.PromoListActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.ShareActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.StatsActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.TransfermovilOperationsActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.CallLogFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.PrefsCount;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RechargeHelper;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.TransferHelper;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallTypeAdapter;
import com.obtetia.qvacall.qvacall_core.util.DialogHelper;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.FavoriteContactAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogItemListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ItemMoreListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactLoadListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactEditListener;
import cu.obtetia.qvacall.coveretecsa.backup.BackupActivity;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.Phone.loader.FavoriteContactsTask;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallMode;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallAction;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.QrCodeEncoder;

import de.hdodenhof.circleimageview.CircleImageView;

import support.provider.SupportProvider;

import java.sql.Date;
import java.util.List;

/**
 * Each constant is one quick action. Its display data lives in mutable instance fields and its
 * behavior lives in the switch of executeOnClick, so a new constant needs a case there or it falls
 * to the No implementado toast.
 */
public enum QuickModel {
    /**
     * Arguments follow the constructor order: label text, then the help string resource id
     * resolved in executeOnLongClick, then the icon and background values that their getters
     * return unchanged.
     */
    TRANSFERMOVIL("Transfermovil", 2131820882, 2131230940, 2131230833),
    /**
     * MICUBACEL and CHECKIMIEI carry identical values and share one case, so both open
     * CheckImeiActivity.
     */
    MICUBACEL("Chequear IMEI", 2131820863, 2131623949, 2131230831),
    CHECKIMIEI("Chequear IMEI", 2131820863, 2131623949, 2131230831),
    SALDO("Revisar Saldo", 2131820878, 2131623987, 2131230831),
    TRANSFER("Transferir Saldo", 2131820883, 2131623994, 2131230843),
    RECHARGE("Recargar Saldo", 2131820883, 2131623985, 2131230833),
    CALL("Llamar", 2131820871, 2131230952, 2131230825),
    SMS("SMS", 2131820880, 2131231060, 2131230822),
    QR("QR", 2131820856, 2131231040, 2131230827),
    TERCEROS("De terceros", 2131820832, 2131623993, 2131230827),
    LASTCALL("Últ. Llamada", 2131820869, 2131623969, 2131230825),
    LASTSMS("Últ. SMS", 2131820870, 2131623970, 2131230827),
    FAV("Favoritos", 2131820867, 2131230971, 2131230836),
    STAT("Estadísticas", 2131820881, 2131231064, 2131230843),
    PRIVATE("Privado", 2131820877, 2131623982, 2131230836),
    PLANESETECSA("Planes Etecsa", 2131820861, 2131623948, 2131230842),
    PAQUETESINTERNET("Paquetes Internet LTE", 2131820868, 2131623948, 2131230827),
    PAQUETESINTERNETCOMBINADOS("Paquetes Combinados", 2131820864, 2131623948, 2131230827),
    WIFI("Wifi", 2131820885, 2131623999, 2131230839),
    MAIL("Correo", 2131820872, 2131623975, 2131230822),
    BIRSTDAY("Cumpleaños", 2131820865, 2131230925, 2131230842),
    SHARE("Compartir", 2131821226, 2131231050, 2131230843),
    BACKUPRESTORE("Respaldo", 2131820865, 2131230939, 2131230831),
    EXTENSIONS("Extensiones", 2131820865, 2131623956, 2131230822),
    WHEREUPDATE("Dónde Actualizo", 2131820884, 2131623957, 2131230825),

    /**
     * The four CONSULTA constants show no dialog; each one dials a single fixed code directly in
     * executeOnClick.
     */
    CONSULTABOLSA("Consultar bolsa", 2131820860, 2131623987, 2131230831),
    CONSULTABONO("Consultar bono", 2131820862, 2131623987, 2131230831),
    CONSULTAPLANSMS("Saldo plan SMS", 2131820875, 2131623987, 2131230833),
    CONSULTAPLANVOZ("Saldo plan Voz", 2131820876, 2131623987, 2131230833),

    /**
     * This action works only while MainActivity.instance is set. Without it, a tap only updates
     * the usage count.
     */
    BLOQUEOLLAMADAS("Bloqueo llamada", 2131820859, 2131231014, 2131230824),
    ;

    /**
     * Evaluated once per constant when the enum class initializes, so a later theme color reaches
     * these constants only through setBackgroundTint.
     */
    private int backgroundTint=ThemeManager.getColor();
    private String text;
    /**
     * Request code for the QR scan started in executeOnClick, and the activity's result handler
     * must compare against it. It is static but not final, so reassigning it changes the code used
     * by every later scan and by the matching.
     */
    public static int QRRRESULT=10293;
    private int icon;
    private int help;
    private int background;

    public int getBackground() {
        return background;
    }

    public int getBackgroundTint() {
        return backgroundTint;
    }

    public int getHelp() {
        return help;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    /**
     * Enum constants are single instances shared by the whole process, so each setter changes the
     * value every caller sees until the process restarts and the constructor values return.
     */
    public void setBackground(int background) {
        this.background = background;
    }

    public void setBackgroundTint(int backgroundTint) {
        this.backgroundTint = backgroundTint;
    }

    public void setHelp(int help) {
        this.help = help;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Runs once per constant during enum initialization. It goes through the setters rather than
     * assigning fields, so any logic added to a setter also applies to the initial values.
     */
    QuickModel(String text, int help, int icon, int background) {
        setText(text);
        setHelp(help);
        setIcon(icon);
        setBackground(background);
    }

    /**
     * Resolves the help id through the activity's resources. An id that is not a string resource
     * makes getString throw Resources.NotFoundException before any dialog appears.
     */
    public void executeOnLongClick(final Activity context)
    {
        DialogHelper.getInstance().showMessage(context, "Ayuda", context.getResources().getString(getHelp()));
    }

    /**
     * Activity branches return at once, dial branches pass a fixed code to DialManager, and dialog
     * branches defer the real work to listener callbacks that run only after the user picks an
     * option.
     */
    public void executeOnClick(final Activity context)
    {
        // The use is counted before the switch, so taps stopped by a permission check, a missing
        // MainActivity instance or the default branch are still counted.
        Preferences.GetQuickCount(context).add(context, this);
        switch (this)
        {
            case TRANSFERMOVIL:
                context.startActivity(new Intent(context, TransfermovilOperationsActivity.class));
                break;
            case MICUBACEL:
            case CHECKIMIEI:
                context.startActivity(new Intent(context, CheckImeiActivity.class));
                break;
            case BLOQUEOLLAMADAS:
                // MainActivity.instance is a static reference. When it is null, the block-call
                // screen is not shown and no message is given.
                MainActivity o=MainActivity.instance;
                if(o!=null)
                    o.showBlockCallFragment();
                break;

            case RECHARGE:
                if(Utils.APPINDEBUG(context))
                {
                    recharge(context);
                }
                else
                    recharge(context);
                break;
            case EXTENSIONS:
                 // Reuses the local o declared in the BLOQUEOLLAMADAS case. All cases of a switch
                 // share one scope, which is why o is assigned here without a type.
                 o=MainActivity.instance;
                if(o!=null)
                    o.showPluginsFragment();
                break;

            case SALDO:
                // A true result from checkpermitions ends the click at this point. The same gate
                // also precedes PLANESETECSA and both internet package cases.
                if(Utils.checkpermitions(context, Manifest.permission.CALL_PHONE, "Para realizar esta opción debe tener permisos de llamada."))
                    return;
                // The showUnificate preference chooses between the combined query menu from
                // PlanDialogs and a direct balance dial through DialManager.
                if(Preferences.showUnificate(context))
                    PlanDialogs.showQueryMenu(context);
                else
                DialManager.checkSaldo(context);
                break;
            case TRANSFER:
                // All of the transfer logic lives in TransferHelper.showTransferOptions, which
                // trnsfermethod calls.
                trnsfermethod(context);
                break;
            case CALL:
                // In the listener, dialer rows 0, 1 and 2 map to CallMode NORMAL, FREE and HIDE.
                // When no number is given, the same rows map to the CALLNORMAL, CALLFREE and
                // CALLHIDE contact-picker actions.
                DialogHelper.getInstance().showDialer(context, null, new CallTypeAdapter(context, true), true, new DialogItemListener() {
                    @Override
                    public void onItemSelect(int which, DialogPlus dialog, String item) {
                        // A non-null item is dialed directly. A null item instead opens
                        // MainActivity's contact picker with the CallAction for the chosen row.
                        if(item!=null)
                            switch (which) {
                                case 0: {
                                    // Formatting is stripped only for the dial itself. isMobile
                                    // checks the item as entered, so a number must pass that check
                                    // in its displayed form.
                                    DialManager.doCall(context, PhoneNumbers.removeFormatting(item), CallMode.NORMAL);
                                    break;
                                }
                                case 1:
                                    // FREE and HIDE need a mobile number; any other number gets a
                                    // toast and no call is placed.
                                    if(PhoneNumbers.isMobile(item))
                                        DialManager.doCall(context, PhoneNumbers.removeFormatting(item), CallMode.FREE);
                                    else
                                        Utils.shownToast(context, "Para marcar con cobro revertido debe introducir un número móvil");
                                    break;
                                case 2:
                                    if(PhoneNumbers.isMobile(item))
                                        DialManager.doCall(context, PhoneNumbers.removeFormatting(item), CallMode.HIDE);
                                    else
                                        Utils.shownToast(context, "Para marcar con privado debe introducir un número móvil");
                                    break;
                            }
                        else
                            switch (which) {
                                case 0: {
                                    ((MainActivity)context).pickContact(null,null,null,CallAction.CALLNORMAL);
                                    break;
                                }
                                case 1:
                                    ((MainActivity)context).pickContactWithFlag(null, null, null, CallAction.CALLFREE, true);
                                    break;
                                case 2:
                                    ((MainActivity)context).pickContactWithFlag(null, null, null, CallAction.CALLHIDE, true);
                                    break;
                            }

                    }

                    @Override
                    public void onDissmis() {

                    }
                });
                break;
            case SMS:
                ((MainActivity)context).pickContactWithFlag(null, null, null, CallAction.SENDSMS, true);
                break;
            case QR:
                // The options listener receives the id of the clicked option, not a row position,
                // so each case compares against a fixed id value.
                DialogHelper.getInstance().showQrOptions(context, "", new ClickDismissListener() {
                    @Override
                    public void onClick(int which) {
                        switch (which)
                        {
                            // This case and the next both pick a contact; they differ only in the
                            // CallAction handed to MainActivity, QRREMOTECONTACT or QRREMOTECALL.
                            case 2131361797:

                                ((MainActivity)context).pickContact(null,null,null, CallAction.QRREMOTECONTACT);
                                break;
                            case 2131361808:

                                ((MainActivity)context).pickContact(null,null,null, CallAction.QRREMOTECALL);
                                break;
                            case 2131361814:
                            {
                                // The number saved by PhoneConfigFragment is required. A null or
                                // empty value stops here with a toast, and return leaves onClick
                                // with nothing else pending.
                                String numbermobile= PhoneConfigFragment.loadPhoneNumber(context);
                                if(numbermobile==null || numbermobile.equals(""))
                                {
                                    Utils.shownToast(context, "Funcionalidad no disponible en su teléfono.");
                                    return;
                                }
                                // Encodes the text transfer:- followed by the saved number as a QR
                                // code with dimension 250. For a saved number 12345678, the
                                // payload is transfer:-12345678.
                                QrCodeEncoder encoder=new QrCodeEncoder("transfer:-"+numbermobile,null,"TEXT_TYPE", String.valueOf(BarcodeFormat.QR_CODE), 250);
                                Bitmap bitmap = null;
                                // If encoding throws WriterException, the stack trace is printed
                                // and no QR dialog opens; the user receives no message.
                                try {
                                    bitmap = encoder.encodeAsBitmap();
                                    // This listener ignores both clicks and dismissal, so the
                                    // dialog only displays the bitmap.
                                    DialogHelper.getInstance().showQrCode(context, bitmap, new ClickDismissListener() {
                                        @Override
                                        public void onClick(int which) {

                                        }

                                        @Override
                                        public void onDissmis() {

                                        }
                                    });
                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }

                                break;
                            }
                            case 2131361807:
                            {
                                // Camera permission is a runtime grant only from API 23 (M)
                                // onward, so on older versions the check is skipped. Without the
                                // grant, the scan is not started.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                        && context.checkSelfPermission(Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    Utils.shownToast(context, "Debe dar el permiso de cámara a la aplicación");
                                    return;
                                }
                                // IntentIntegrator builds the ZXing scan intent. It is limited to
                                // QR formats, uses camera id 0, and shows the prompt over the
                                // preview.
                                IntentIntegrator integrator=new IntentIntegrator(context);
                                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                                integrator.setPrompt("Apunte a un qvacallremoteqr");
                                integrator.setCameraId(0);
                                integrator.setResultDisplayDuration(20);
                                Intent intent=integrator.createScanIntent();

                                // Started for a result, so the scanned text comes back to
                                // context's onActivityResult under QRRRESULT; handling it is up to
                                // that activity.
                                context.startActivityForResult(intent, QRRRESULT);
                                break;
                            }
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onDissmis() {

                    }
                });
                break;
            case TERCEROS:
                context.startActivity(new Intent(context, EtecsayEntumovil.class));
                break;
            case PLANESETECSA:
                // Same gate as SALDO. A true checkpermitions result returns before
                // planerEtecsaAction can increment the plans counter.
                if(Utils.checkpermitions(context, Manifest.permission.CALL_PHONE, "Para realizar esta opción debe tener permisos de llamada."))
                    return;
                planerEtecsaAction(context);
                break;
            case PAQUETESINTERNET:
                if(Utils.checkpermitions(context, Manifest.permission.CALL_PHONE, "Para realizar esta opción debe tener permisos de llamada."))
                    return;
                // The internet counter grows only after the permission gate has passed.
                intenetEtecsaAction(context);
                break;
            case PAQUETESINTERNETCOMBINADOS:
                if(Utils.checkpermitions(context, Manifest.permission.CALL_PHONE, "Para realizar esta opción debe tener permisos de llamada."))
                    return;
                // Uses the same internet counter as PAQUETESINTERNET; only the menu shown differs.
                intenetCombinadoEtecsaAction(context);
                break;
            case LASTCALL:
                // A worker thread runs the provider query and the contact lookups off the UI
                // thread. Everything that shows a dialog is posted back with runOnUiThread.
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Cursor rss = null;
                                try{
                        // Permission is checked through SupportProvider, and the data comes from
                        // its callLogUri rather than the platform call log URI. When the check
                        // fails, the branch toasts and returns, and finally still runs with rss
                        // null.
                        if(!SupportProvider.hasPermission(context, Manifest.permission.READ_CALL_LOG))
                        {
                            Utils.shownToast(context, "Debe instalar la aplicacion de soporte de qvacall.");
                            return;
                        }
                                    // Appending limit 1 to the sort order caps the result at the
                                    // newest row, so the do-while below runs at most once.
                                    rss = context.getContentResolver()
                                            .query(SupportProvider.callLogUri, null, null, null, CallLog.Calls.DATE + " DESC limit 1");
                                    // A true result from parseCursorforErrors marks the cursor as
                                    // unusable, and nothing is shown.
                                    Boolean test = Utils.parseCursorforErrors(context, rss);
                                    String fecha = "";
                            if (!test && rss != null) {
                                if (rss.moveToFirst())
                                    do {
                                        try {
                                            // The row's _ID is stored as the record's address; it
                                            // is not a phone number.
                                            String address = rss.getString(rss.getColumnIndex(CallLog.Calls._ID));
                                            String time = rss.getString(rss.getColumnIndex(CallLog.Calls.DATE));
                                            if (time != null) {
                                                fecha = Utils.callgetdate(context, time);
                                            }
                                            String phoneNumber = rss.getString(rss.getColumnIndex(CallLog.Calls.NUMBER));
                                            // A number shorter than three characters becomes
                                            // Privado. For example, a stored value -2 has two
                                            // characters and is shown as Privado, and that text is
                                            // what the later lookups receive.
                                            if (phoneNumber.length() < 3) {
                                                phoneNumber = "Privado";
                                            }
                                            String name = rss.getString(rss.getColumnIndex(CallLog.Calls.CACHED_NAME));
                                            String duracion = rss.getString(rss.getColumnIndex(CallLog.Calls.DURATION));
                                            // Cost stays null for zero duration. A row with
                                            // duration 0 is never priced, while a row with
                                            // duration 45 is priced by callgetprice from the
                                            // number, the duration and the call date.
                                            String costo = null;
                                            if (!duracion.contentEquals("0")) {
                                                // The DATE column holds epoch milliseconds, which
                                                // are wrapped in java.sql.Date for pricing. A null
                                                // time makes Long.valueOf throw here; the inner
                                                // catch prints it and no dialog is shown.
                                                costo = Utils.callgetprice(context, phoneNumber, duracion, new Date(Long.valueOf(time)));
                                            }
                                            String tipo = rss.getString(rss.getColumnIndex(CallLog.Calls.TYPE));
                                            // A missed call shows $0.00 whatever callgetprice
                                            // returned, because this assignment runs after
                                            // pricing.
                                            if (Integer.parseInt(tipo) == CallLog.Calls.MISSED_TYPE)
                                                costo = "$0.00";
                                            // Declared final, so each branch below must assign it
                                            // exactly once before the record is built.
                                            final String photouri;
                                            // Without a cached name, the number is looked up in
                                            // contacts first and then in the registry database.
                                            // When both lookups miss, the name becomes Desconocido
                                            // and there is no photo.
                                            if (name == null) {
                                                PhoneRegistry registry = ContactLookup.findContactByNumber(context, phoneNumber);
                                                if (registry == null) {
                                                    registry = PhoneRegistry.searchNumber(context, phoneNumber, false);
                                                }
                                                if (registry != null) {
                                                    name = registry.getName();
                                                    photouri = registry.getPhotouri();
                                                } else {
                                                    name = "Desconocido";
                                                    photouri=null;
                                                }
                                            } else
                                                photouri=ContactLookup.getPhotoUri(context, phoneNumber);
                                            // Final so that the posted Runnable and the nested
                                            // dialog listeners can read it after this loop
                                            // iteration has finished.
                                            final CallLogPhoneRegistry lastCall = new CallLogPhoneRegistry();
                                            lastCall.setAddress(address);
                                            lastCall.setName(name);
                                            lastCall.setNumber(phoneNumber);
                                            lastCall.setPhotouri(photouri);
                                            lastCall.setFecha(fecha);
                                            // time is parsed again here: setFecha received the
                                            // display text from callgetdate, and setTime receives
                                            // the raw milliseconds.
                                            lastCall.setTime(Long.parseLong(time));
                                            lastCall.setDuracion(duracion);
                                            lastCall.setCalltype(tipo);
                                            lastCall.setCosto(costo);
                                            // The record is built on the worker thread, and only
                                            // the dialog work is posted to the UI thread, where
                                            // dialogs must be created.
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(lastCall!=null)
                                                        DialogHelper.getInstance().showLastCall(context, lastCall, new ClickDismissListener() {
                                                            @Override
                                                            public void onClick(int which) {
                                                                // Option ids choose the action: one reopens the
                                                                // dialer for this call, one looks up the registry
                                                                // entry, and one opens an SMS. Any other id does
                                                                // nothing.
                                                                switch (which)
                                                                {
                                                                    case 2131361798: {
                                                                        // The dialer opens with lastCall preset and false as
                                                                        // its flag. The number argument the listener
                                                                        // receives is ignored, and lastCall's number is
                                                                        // dialed instead.
                                                                        DialogHelper.getInstance().showDialer(context, lastCall, new CallTypeAdapter(context, true), false, new DialogItemListener() {
                                                                            @Override
                                                                            public void onItemSelect(int which, DialogPlus dialog, String number) {
                                                                                switch (which) {
                                                                                    case 0: {
                                                                                        DialManager.doCall(context, PhoneNumbers.removeFormatting(lastCall.getNumber()), CallMode.NORMAL);
                                                                                        break;
                                                                                    }
                                                                                    case 1:
                                                                                        // Rows 1 and 2 dial lastCall's number with FREE or
                                                                                        // HIDE directly; this path makes no isMobile check.
                                                                                        DialManager.doCall(context, PhoneNumbers.removeFormatting(lastCall.getNumber()), CallMode.FREE);
                                                                                        break;
                                                                                    case 2:
                                                                                        DialManager.doCall(context, PhoneNumbers.removeFormatting(lastCall.getNumber()), CallMode.HIDE);
                                                                                        break;
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onDissmis() {

                                                                            }
                                                                        });
                                                                        break;
                                                                    }
                                                                    case 2131361809: {
                                                                        // Looks the number up in the registry database and,
                                                                        // before showing the entry, rewrites its number with
                                                                        // the country code for its province. A miss gives a
                                                                        // No encontrado toast.
                                                                        PhoneRegistry phoneRegistry = PhoneRegistry.searchNumber(context, lastCall.getNumber(), false);
                                                                        if (phoneRegistry != null) {
                                                                            DialogHelper.getInstance();
                                                                            phoneRegistry.setNumber(PhoneNumbers.formatWithCountryCode(phoneRegistry.getNumber(), phoneRegistry.getProvince()));
                                                                            DialogHelper.contactDialog.showContact(context, phoneRegistry, new SmsClickListener() {
                                                                                @Override
                                                                                public void onClick(int which, SMS item) {
                                                                                    // The contact dialog reports ids for dial, add
                                                                                    // contact, SMS, copy and share. Dial and SMS use the
                                                                                    // number of the SMS item passed back, while add,
                                                                                    // copy and share use the looked-up registry entry.
                                                                                    switch (which) {
                                                                                        case 2131361798: {
                                                                                            DialManager.dial(context, item.getNumber());
                                                                                            break;
                                                                                        }
                                                                                        case 2131361797: {
                                                                                            Utils.addContact(context, phoneRegistry);
                                                                                            break;
                                                                                        }
                                                                                        case 2131361812: {
                                                                                            DialManager.senSMS(context, item.getNumber(), "");
                                                                                            break;
                                                                                        }
                                                                                        case 2131361800: {
                                                                                            Utils.addClipBoard(context, phoneRegistry);
                                                                                            break;
                                                                                        }
                                                                                        case 2131361810: {
                                                                                            Utils.shareContact(context, phoneRegistry);
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onDissmis() {

                                                                                }
                                                                            });
                                                                        } else
                                                                            Utils.shownToast(context, "No encontrado");
                                                                        break;
                                                                    }
                                                                    case 2131361812: {
                                                                        // Opens an SMS to the last call's number with an
                                                                        // empty body.
                                                                        DialManager.senSMS(context, lastCall.getNumber(), "");
                                                                        break;
                                                                    }
                                                                    default:
                                                                        break;
                                                                }
                                                            }

                                                            @Override
                                                            public void onDissmis() {

                                                            }
                                                        });
                                                    else
                                                        Utils.shownToast(context, "Registro de llamadas vacío");
                                                }
                                            });

                                        } catch (Exception ex) {
                                            // Failures are caught per row, so the outer finally
                                            // still closes the cursor.
                                            ex.printStackTrace();
                                        }
                                    } while (rss.moveToNext());
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }finally {
                            // finally closes the cursor on every path, including the early
                            // permission return, where rss is still null.
                            if (rss != null)
                                rss.close();
                        }
                            }
                        }
                ).start();
                break;

            case LASTSMS:
                // Same worker-thread pattern as LASTCALL, here for the newest message from
                // SupportProvider.smsUri.
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                Cursor rss = null;
                            try {
                                if(!SupportProvider.hasPermission(context, Manifest.permission.READ_SMS))
                                {
                                    Utils.shownToast(context, "Debe instalar la aplicacion de soporte de qvacall.");
                                    return;
                                }
                                // Selects rows whose type column equals 1, newest first. The limit
                                // 1 in the sort order means at most one message is read.
                                rss = context.getContentResolver().query(SupportProvider.smsUri, null, "type == 1", null, "date DESC limit 1");
                                Boolean test = Utils.parseCursorforErrors(context, rss);
                                SMSWithLoader sms;
                                // The message is processed only when no cursor error was reported
                                // and a first row exists; otherwise the No existen mensajes toast
                                // is shown.
                                if(!test && rss != null && rss.moveToFirst()) {
                                                // SMSWithLoader reads the current row, and
                                                // LoadContact then fills _contact when a matching
                                                // contact is found.
                                                sms = new SMSWithLoader(rss, context);
                                                sms.LoadContact();

                                                SMS lastsms = new SMS();
                                                lastsms.setDate(sms._Date);
                                                lastsms.setInner_number(sms._phoneNumber);
                                                lastsms.setNumber(sms._phoneNumber);
                                                lastsms.setSmsbody(sms._smsbody);
                                                // A matched contact supplies the name, sender and
                                                // photo. Otherwise the name falls back to the number
                                                // or, when show_smslog_from_bd is on, to a registry
                                                // entry.
                                                if (sms._contact != null) {
                                                    lastsms.setName(sms._contact.getName());
                                                    lastsms.setSender(sms._contact);
                                                    lastsms.setPhoto_uri(sms._contact.getPhotouri());
                                                } else {
                                                    if (!Preferences.show_smslog_from_bd(context))
                                                        lastsms.setName(sms._phoneNumber);
                                                    else {
                                                        // This call passes a fourth boolean that the other
                                                        // searchNumber calls in this class omit.
                                                        PhoneRegistry registry = PhoneRegistry.searchNumber(context, sms._phoneNumber, false , false);
                                                        // A registry hit is shown lower-cased behind the
                                                        // (BD) prefix, so a stored name in capitals appears
                                                        // in small letters after (BD).
                                                        if (registry != null)
                                                            lastsms.setName("(BD) " + registry.getName().toLowerCase());
                                                        else
                                                            lastsms.setName(sms._phoneNumber);
                                                    }
                                                }
                                                // The message is stored in the static
                                                // Utils.lastincoming before the dialog is posted;
                                                // showLastSms itself receives only the context, a
                                                // flag and the listener.
                                                Utils.lastincoming = lastsms;
                                                context.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // Option ids handle a registry lookup, dialing and
                                                        // SMS, each using the number of the item the dialog
                                                        // passes back.
                                                        DialogHelper.getInstance().showLastSms(context, true, new SmsClickListener() {
                                                            @Override
                                                            public void onClick(int which, SMS item) {
                                                                switch (which) {
                                                                    case 2131361809: {
                                                                        // Same lookup and country-code formatting as in the
                                                                        // last-call dialog, with No encontrado on a miss.
                                                                        PhoneRegistry contact = PhoneRegistry.searchNumber(context, item.getNumber(), false);
                                                                        if (contact != null) {
                                                                            DialogHelper.getInstance();
                                                                            contact.setNumber(PhoneNumbers.formatWithCountryCode(contact.getNumber(), contact.getProvince()));
                                                                            DialogHelper.contactDialog.showContact(context, contact, new SmsClickListener() {
                                                                                @Override
                                                                                public void onClick(int which, SMS item) {
                                                                                    switch (which) {
                                                                                        case 2131361798: {
                                                                                            DialManager.dial(context, item.getNumber());
                                                                                            break;
                                                                                        }
                                                                                        case 2131361797: {
                                                                                            Utils.addContact(context, contact);
                                                                                            break;
                                                                                        }
                                                                                        case 2131361812: {
                                                                                            DialManager.senSMS(context, item.getNumber(), "");
                                                                                            break;
                                                                                        }
                                                                                        case 2131361800: {
                                                                                            Utils.addClipBoard(context, contact);
                                                                                            break;
                                                                                        }
                                                                                        case 2131361810: {
                                                                                            Utils.shareContact(context, contact);
                                                                                            break;
                                                                                        }
                                                                                    }
                                                                                }

                                                                                @Override
                                                                                public void onDissmis() {

                                                                                }
                                                                            });
                                                                        } else
                                                                            Utils.shownToast(context, "No encontrado");
                                                                        break;
                                                                    }
                                                                    case 2131361798: {
                                                                        DialManager.dial(context, item.getNumber());
                                                                        break;
                                                                    }
                                                                    case 2131361812: {
                                                                        DialManager.senSMS(context, item.getNumber(), "");
                                                                        break;
                                                                    }
                                                                    default:
                                                                        break;
                                                                }
                                                            }

                                                            @Override
                                                            public void onDissmis() {

                                                            }
                                                        });

                                                    }
                                                });
                                } else {
                                    // Reached when the cursor is missing, reported an error, or
                                    // has no rows.
                                    Utils.shownToast(context, "No existen mensajes");
                                }
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                                finally {
                                // Closes the cursor on every exit, including the early return
                                // after the permission check.
                                if (rss != null)
                                    rss.close();
                            }
                            }
                }
                ).start();
                break;
            case PRIVATE:
                context.startActivity(new Intent(context, PrivateActivity.class));
                break;
            case FAV:
            {


                 // Favorites load asynchronously, so the dialog appears later from the task's
                 // callback rather than during this click.
                 updateFavoriteInfo(context);
                break;
            }
            case STAT:
            {
                context.startActivity(new Intent(context, StatsActivity.class));
                break;
            }
            // WIFI and MAIL call MainActivity methods directly, so they also require a
            // MainActivity context.
            case WIFI:
            {
                ((MainActivity)context).openNautaProtected();
                break;
            }
            case MAIL:
            {
                ((MainActivity)context). openInternetProtected();
                break;
            }
            case BIRSTDAY:
            {
                context.startActivity(new Intent(context, CumplesActivity.class));
                break;
            }
            case BACKUPRESTORE:
            {
                context.startActivity(new Intent(context, BackupActivity.class));
                break;
            }
            case WHEREUPDATE:
            {
                context.startActivity(new Intent(context, PromoListActivity.class));
                break;
            }
            case SHARE:
            {
                context.startActivity(new Intent(context, ShareActivity.class));
                break;
            }
            // Codes are dialed exactly as written. CONSULTABONO uses the same code as the status
            // option in showDialogBunus, and CONSULTABOLSA the same code as the balance option in
            // showDialogPlanBolsaNauta.
            case CONSULTABOLSA:
                DialManager.dial(context, "*222*328#");
                break;
            case CONSULTABONO:
                DialManager.dial(context, "*222*266#");
                break;
            case CONSULTAPLANSMS:
                DialManager.dial(context, "*222*767#");
                break;
            case CONSULTAPLANVOZ:
                DialManager.dial(context, "*222*869#");
                break;
            // Every current constant has its own case, so this toast is reached only by a constant
            // added without one.
            default:
                Utils.shownToast(context, "No implementado");
                break;
        }
    }

    /**
     * FavoriteContactsTask delivers its list in loadComplete. A null or empty list shows the
     * empty-favorites dialog, which offers adding a contact.
     */
    public void updateFavoriteInfo(final Activity context) {
        new FavoriteContactsTask(context, new ContactLoadListener() {
            @Override
            public void loadComplete(final List<FavoriteContact> objects) {
                if(objects!=null && objects.size()!=0)
                {
                    // The adapter wraps the loaded list, and onItemSelect uses this same instance
                    // to map the clicked position back to a favorite.
                    final FavoriteContactAdapter fav_adapter=new FavoriteContactAdapter(context, objects);
                    DialogHelper.getInstance().showFavorites(context, fav_adapter, new ItemMoreListener() {
                        @Override
                        public void onItemSelect(int which, DialogPlus dialog) {
                            // The dialog's positions start one above the adapter's indexes, so the
                            // first favorite arrives as which 1 and reads item 0.
                            FavoriteContact contactfavorite=(FavoriteContact) fav_adapter.getItem(which - 1);
                            // Builds a CallLogPhoneRegistry from the favorite, with type 3 and the
                            // favorite flag set to 1, so it can be passed to the CallLogFragment
                            // option dialogs.
                            CallLogPhoneRegistry phoneRegistry=new CallLogPhoneRegistry();
                            phoneRegistry.setName(contactfavorite.getName());
                            phoneRegistry.setNumber(contactfavorite.getNumber());
                            phoneRegistry.setType(3);
                            phoneRegistry.setIsFavorite("1");
                            // Mobile numbers get the contact options dialog and other numbers get
                            // the call options dialog; both are static methods on CallLogFragment.
                            if(PhoneNumbers.isMobile(contactfavorite.getNumber())) {
                                CallLogFragment.newInstance();
                                CallLogFragment.showContactOptions(context, phoneRegistry);
                            }
                            else {
                                CallLogFragment.newInstance();
                                CallLogFragment.showCallOptions(context, phoneRegistry);
                            }
                        }

                        @Override
                        public void onMoreClick(DialogPlus dialog, Object[] extra) {
                            // The extra button dismisses the list before opening the contact
                            // picker with ADD_CONTACT.
                            dialog.dismiss();
                            ((MainActivity)context).pickContact(null,null,null,CallAction.ADD_CONTACT);
                        }

                        public void onDissmis() {

                        }
                    });
                }
                else
                {
                    // The empty dialog's text comes from a string resource. Only one option id
                    // reacts, and it opens the contact picker to add a favorite.
                    DialogHelper.getInstance().showEmptyFavorites(context, context.getResources().getString(2131821238), new ClickDismissListener() {
                        @Override
                        public void onClick(int which) {
                            switch (which)
                            {
                                case 2131361805:
                                    ((MainActivity)context).pickContact(null,null,null,CallAction.ADD_CONTACT);
                                    break;
                            }
                        }

                        @Override
                        public void onDissmis() {

                        }
                    });
                }
            }
        }).execute();
    }

    protected void trnsfermethod(Activity context)
    {
        // All transfer logic lives in TransferHelper.
        TransferHelper.showTransferOptions(context);
    }

    private void recharge(final Activity context) {
        RechargeHelper.startRecharge(context);
    }


    /**
     * Opens the transfer dialog with no preset contact. Tapping the photo fills the dialog's own
     * views through the contact picker with the TRANSFER action, and onTransfer places a normal
     * call to the returned string when it is not empty.
     */
    private void transfermovil(final Activity context) {
        DialogHelper.getInstance().showTransfer(context, null,false , new ContactEditListener() {
            @Override
            public void onClickPhoto(CircleImageView buttonName, EditText editText, TextView button_cancel_search) {
                ((MainActivity) context).pickContactWithFlag(buttonName, editText, button_cancel_search, CallAction.TRANSFER, true);
            }

            @Override
            public void onTransfer(String itemSelected) {
                if (!itemSelected.contentEquals(""))
                    DialManager.doCall(context, itemSelected, CallMode.NORMAL);
            }

            @Override
            public void onDissmis() {

            }
        });
    }

    /**
     * Positions 1 to 3 map to the three PlanAmigoManager slots. When enabled, the slot stores the
     * number; when disabled, it stores null, clearing the slot. Any other position, such as 4,
     * changes nothing.
     */
    public static void UpdateAmigosDB(int position, String number, boolean enabled)
    {
        switch (position)
        {
            case 1:
                PlanAmigoManager.setNumber1(enabled ? number : null);
                break;
            case 2:
                PlanAmigoManager.setNumber2(enabled ? number : null);
                break;
            case 3:
                PlanAmigoManager.setNumber3(enabled ? number : null);
                break;
        }
    }

    /**
     * Shows the plans menu in its cancelable form, without the Cancel item.
     */
    public static void planerEtecsaAction(final Activity context)
    {
        planerEtecsaAction(context, false);
    }

    /**
     * Reads PrefsCount, increments the internet counter and writes it back before showing the
     * menu. The combined-packages action below bumps the same counter, so both menus add to one
     * total.
     */
    public static void intenetEtecsaAction(final Activity context)
    {
        PrefsCount prefsCount=Preferences.GetPrefsCount(context);
        prefsCount.setInternetCount(prefsCount.getInternetCount()+1);
        Preferences.ModifyPrefsCount(context, prefsCount);
        PlanDialogs.showInternetPackages(context);
    }

    /**
     * Same read-increment-write on the internet counter as intenetEtecsaAction; only the
     * PlanDialogs menu differs.
     */
    public static void intenetCombinadoEtecsaAction(final Activity context)
    {
        PrefsCount prefsCount=Preferences.GetPrefsCount(context);
        prefsCount.setInternetCount(prefsCount.getInternetCount()+1);
        Preferences.ModifyPrefsCount(context, prefsCount);
        PlanDialogs.showCombinedPackages(context);
    }

    /**
     * Counts a plans visit, then builds an OptionsDialog whose listener switches on the id given
     * to addItem rather than the row position, so reordering the addItem calls keeps each action
     * attached to its item.
     */
    public static void planerEtecsaAction(final Activity context, Boolean nopermition)
    {
        PrefsCount prefsCount=Preferences.GetPrefsCount(context);
        prefsCount.setPlansCount(prefsCount.getPlansCount()+1);
        Preferences.ModifyPrefsCount(context, prefsCount);
        OptionsDialog dialog=new OptionsDialog();
        dialog.setContext(context);
        dialog.setCancelable(true);
        dialog.setTitle("Planes Etecsa");
        // Bonos is listed first but has id 5, so tapping the first row passes id 5 and opens the
        // bonus menu.
        dialog.addItem("Bonos", 5L);
        dialog.addItem("Datos", 1L);
        dialog.addItem("SMS", 2L);
        dialog.addItem("Voz", 3L);
        dialog.addItem("Plan amigos", 4L);
        // In nopermition mode, Cancel is added with id 8, and the dialog is made neither dismissed
        // by an item tap nor cancelable. Cancel finishes the activity instead.
        if(nopermition) {
            dialog.addItem("Cancelar", 8L);
            dialog.setDismissOnClick(false);
            dialog.setCancelable(false);
        }
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                      // The long id is narrowed to int; every id added here is small, so the value
                      // is unchanged.
                      switch ((int)id) {
                          case 1: {
                              PlanDialogs.showDataPlans(context);
                              break;
                          }
                          case 2: {
                              PlanDialogs.showSmsPlans(context);
                              break;
                          }
                          case 3: {
                              PlanDialogs.showVoicePlans(context);
                              break;
                          }
                          case 4: {
                              // The amigo-plan state tells the menu what to show and do. Only
                              // addNumber acts, opening PlanAmigosControlActivity and returning
                              // true, while activate, deactivate, status and removeNumber return
                              // false. Remove is hidden and the other four entries are shown.
                              PlanDialogs.showAmigoPlanMenu(context, new PlanDialogs.AmigoPlanState()
                              {
                                  @Override
                                  public boolean activate() {
                                      return false;
                                  }

                                  @Override
                                  public boolean deactivate() {
                                      return false;
                                  }

                                  @Override
                                  public boolean status() {
                                      return false;
                                  }

                                  @Override
                                  public boolean addNumber() {
                                      context.startActivity(new Intent(context, PlanAmigosControlActivity.class));
                                      return true;
                                  }

                                  @Override
                                  public boolean removeNumber() {
                                      return false;
                                  }

                                  @Override
                                  public boolean showActivate() {
                                      return true;
                                  }

                                  @Override
                                  public boolean showDeactivate() {
                                      return true;
                                  }

                                  @Override
                                  public boolean showStatus() {
                                      return true;
                                  }

                                  @Override
                                  public boolean showAddNumber() {
                                      return true;
                                  }

                                  @Override
                                  public boolean showRemoveNumber() {
                                      return false;
                                  }
                              });
                              break;
                          }
                          case 5: {
                              PlanDialogs.showBonusMenu(context);
                              break;
                          }
                          // Present only when nopermition is true; it finishes the hosting
                          // activity.
                          case 8: {
                              context.finish();
                              break;
                          }
                      }
                  }
              }
        );
        // show runs after the listener is attached, so every item click reaches the switch.
        dialog.show();
    }

    /**
     * Non-kill form: cancelable and without the Cancel item.
     */
    public static void showDialogBunus(final Activity context)
    {
        showDialogBunus(context, false);
    }

    /**
     * With kill true, the dialog gains Cancel, cannot be cancelled or closed by a tap, and the
     * status option finishes the activity right after dialing.
     */
    public static void showDialogBunus(final Activity context, boolean kill)
    {
        OptionsDialog dialog=new OptionsDialog();
        dialog.setContext(context);
        dialog.setCancelable(true);
        dialog.setTitle("Bonos");
        dialog.addItem("Consultar estado", 1L);
        dialog.addItem("Descripción", 2L);
        if(kill)
        {
            dialog.addItem("Cancelar", 8L);
            dialog.setDismissOnClick(false);
            dialog.setCancelable(false);
        }
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                  switch ((int)id)
                  {
                      case 1:
                          // Same code as the CONSULTABONO constant. With kill set, the activity
                          // finishes right after the code is handed to DialManager.
                          DialManager.dial(context, "*222*266#");
                          if (kill)
                              context.finish();
                          break;

                      case 2:
                          // kill is passed through unchanged to showDescription.
                          DialogHelper.getInstance().showDescription(context, "Bonos", "Esta opción muestra el estado del bono que tenga activo.", kill);
                          break;

                      case 8:
                          context.finish();
                          break;
                  }
              }
          }
        );
        dialog.show();
    }

    /**
     * Balance, recharge, enable and disable each dial a fixed code, and only recharge asks for
     * confirmation first. With kill set, balance, enable and disable finish the activity right
     * after dialing.
     */
    public static void showDialogPlanBolsaNauta( final Activity context, boolean kill)
    {
        OptionsDialog dialog=new OptionsDialog();
        dialog.setContext(context);
        dialog.setCancelable(true);
        dialog.setTitle("Bolsa nauta");
        dialog.addItem("Consulta de saldo", 1L);
        dialog.addItem("Recargar bolsa", 2L);
        dialog.addItem("Habilitar tarifa por consumo", 3L);
        dialog.addItem("Deshabilitar tarifa por consumo", 4L);
        dialog.addItem("Descripción", 5L);
        if(kill)
        {
            dialog.addItem("Cancelar", 8L);
            dialog.setDismissOnClick(false);
            dialog.setCancelable(false);
        }
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int)id)
                {
                    // Cancel exists only in kill mode; since ids are compared, the order of the
                    // cases does not matter.
                    case 8:
                        context.finish();
                        break;
                    case 1:

                        DialManager.dial(context, "*222*328#");

                        if (kill)
                            context.finish();
                        break;

                    case 2:

                        // Recharge opens a second OptionsDialog warning of a charge to the
                        // balance. The code is dialed only from the positive button; the negative
                        // button has a null listener, so no code is dialed from it.
                        OptionsDialog confirm = new OptionsDialog();
                        confirm.setContext(context);
                        confirm.setTitle("Información");
                        confirm.setMessage("Si acepta, esta acción descontará $1.50 de su saldo.");
                        confirm.setCancelable(true);
                        confirm.setPositiveButton("Aceptar", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                DialManager.dial(context, "*133*1*2*1#");

                            }
                        });
                        confirm.setNegativeButton("Cancelar", null);

                        // This path never finishes the activity, even in kill mode, because the
                        // dial happens later in the positive button's callback.
                        confirm.show();
                        break;

                    case 3:
                        // Enable and disable dial their codes without any confirmation step.
                        DialManager.dial(context, "*133*1*1#");


                        if (kill)
                            context.finish();
                        break;

                    case 4:

                        DialManager.dial(context, "*133*1*2#");


                        if (kill)
                            context.finish();
                        break;

                    case 5:

                        // Shows descriptive text only, and kill is passed through as in the bonus
                        // dialog.
                        DialogHelper.getInstance().showDescription(context, "Plan de datos", "Este plan permite adquirir 50 mb de intercambio de datos por un valor de $1.00 CUC. La ventaja es que esa misma cantidad datos en otro caso tendría un costo de $5.00 CUC. Tiene un período de validez de un mes.", kill);
                        break;
                }
            }
        }
        );
        // The listener is attached before show, so no item click can arrive before the switch is
        // in place.
        dialog.show();
    }
}
