/*
 * Drives the recharge flows from a few static entry points. showRechargeOptions either goes
 * straight to the mobile recharge widget or offers a menu of mobile, wifi or loan. The wifi path
 * chains chooseAccountAndRecharge, connectWifiAndRecharge, showRechargeDialog and
 * rechargeNautaAccount. That chain picks a stored credential, makes sure a trusted wifi or mobile
 * data link is used, collects a 12 or 16 digit code, then logs in to the portal, recharges and
 * logs out on a worker thread. The shared static fields inherited from WifiHelper carry state
 * between these calls: wifiManager, receiver, rnautaList and progressDialog. wifiManager is only
 * assigned in showRechargeOptions, so that method has to run before connectWifiAndRecharge reads
 * it.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.managers.CredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;
import com.obtetia.qvacall.qvacall_core.util.Credential;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RNauta;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.WifiTrusted;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallAction;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.PrivateActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.PluginListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.MaskedEditText;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.LoginCallback;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.MaskedInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaButton;
import cu.obtetia.qvacall.coveretecsa.etecsa.tasks.PortalLoginTask;

/**
 * Only static members; the state it uses lives in static fields of WifiHelper, so every call
 * shares one set of them.
 */
public class RechargeHelper  extends WifiHelper
{

    /**
     * Notified after the portal reports user info following a recharge; the call is not posted
     * through runOnUiThread, unlike the toasts around it.
     */
    public interface RechargeCallback
    {
        void onRechargeSuccess();
    }

    /**
     * Passes a null code, so the recharge field starts empty and no code is prefilled.
     */
    public static void startRecharge(final Activity activity)
    {

        showRechargeOptions(activity, null);
    }

    public static void showRechargeOptions(final Activity activity, final String code)
    {
        // Sets the shared wifiManager before any branch so later wifi checks in
        // connectWifiAndRecharge have it; the application context is used so the service is not
        // tied to this activity.
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With the menu preference off, the mobile recharge widget opens directly and the wifi and
        // loan options are never offered.
        if(Preferences.rechargeFromWindow(activity)==false)
        {
            startMobileRecharge(activity, code);
        }
        else {
            MaterialDialogFragment mdf = new MaterialDialogFragment();
            mdf.setActivity(activity);
            mdf.setTitle("Recargas posibles");
            mdf.addItem("Recarga móvil", 1);
            mdf.addItem("Recarga wifi nauta", 2);
            mdf.addItem("Prestamo móvil", 3);
            mdf.setItems(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    // Switches on the id given to addItem (1, 2, 3), not on the list position, so
                    // reordering the addItem calls keeps each choice bound to its action.
                    switch ((int) id) {
                        case 1: {
                            startMobileRecharge(activity, code);
                            return;
                        }
                        case 2: {
                            startWifiRecharge(activity, code);
                            return;
                        }

                        // The loan entry opens a second picker whose ids 0 and 1 each dial one
                        // fixed USSD string through DialManager.
                        case 3:
                        {
                            MaterialDialogFragment mdf = new MaterialDialogFragment();
                            mdf.setActivity(activity);
                            mdf.setTitle("Elija Monto");
                            mdf.addItem("1 CUC", 0);
                            mdf.addItem("2 CUC", 1);
                            mdf.setItems(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

                                    switch ((int) id) {
                                        case 0: {
                                            DialManager.dial(activity, "*234*3*1*1*1#");
                                            return;
                                        }

                                        case 1: {
                                            DialManager.dial(activity, "*234*3*1*1*2#");
                                            return;
                                        }
                                        // Any other id is ignored and the dialog action does
                                        // nothing.
                                        default:
                                            break;
                                    }
                                }
                            });

                            mdf.showDialog();

                            return;
                        }
                        default:
                            break;
                    }

                }
            });

            mdf.showDialog();
        }
    }
    public static void startWifiRecharge(final Activity activity, final String code)
    {

        // Starts the wifi chain with no callback, so a successful recharge only shows toasts.
        chooseAccountAndRecharge(activity , code, null);
    }
    public static void chooseAccountAndRecharge(final Activity activity , final String code, final RechargeCallback callback)
    {

        // With no stored credential an info dialog is shown instead. With exactly one, the picker
        // is skipped. With two or more, the user picks an account.
        if(CredentialsManager.isEmpty())
        {
           showInfoDialog(activity);
        }
        else if(CredentialsManager.get().size()==1)
        {
            connectWifiAndRecharge(activity, CredentialsManager.get().get(0), code, callback);
        }
        else
        {
            MaterialDialogFragment mdf = new MaterialDialogFragment();
            mdf.setActivity(activity);
            mdf.setTitle("Elija la cuenta");
            // Ids are assigned 0, 1, 2 in list order, so the id clicked indexes straight back into
            // CredentialsManager.get(). This holds only while that list is not reordered between
            // showing and clicking.
            int count = 0;
            for (final Credential credential : CredentialsManager.get())
            {
                mdf.addItem(credential.getUsername(), count++);
            }

            mdf.setItems(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    connectWifiAndRecharge(activity, CredentialsManager.get().get((int) id), code, callback);
                }
            });

            mdf.showDialog();
        }


    }
    public static void connectWifiAndRecharge(final Activity activity, final Credential credential, final String code, final RechargeCallback callback)
    {
        // With wifi off, the user chooses between turning wifi on and waiting for it, using mobile
        // data right away, or cancelling.
        if(!isWifiOn(activity))
        {
            new AlertDialog.Builder(activity)
                    .setTitle("Información")
                    .setMessage("No tiene la conexión wifi activa, ¿desea que la habilitemos por usted?." +
                    " También puede usar los datos móviles para acceder al Portal Nauta." +
                    " Si contesta Datos se usará la conexión de datos, sino se cancelará el login." +
                    " Es importante que los datos móviles estén encendidos y que tengan" +
                    " buena señal para que funcione el login en el portal.")
                    .setPositiveButton("Wifi", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Drops any receiver left by an earlier attempt so only one listener
                            // reacts to the next connection. unregisterReceiver throws
                            // IllegalArgumentException when the receiver was registered elsewhere,
                            // and that is ignored.
                            if (receiver != null) {
                                try {
                                    activity.unregisterReceiver(receiver);
                                } catch (IllegalArgumentException e) {
                                    // Not registered with this activity.
                                }
                            }
                            // Waits for connectivity broadcasts until a wifi network reports
                            // CONNECTED, then checks it is trusted before showing the recharge
                            // dialog.
                            receiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    final String action = intent.getAction();

                                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                                        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                                        // Non-connected states and non-wifi networks fall through,
                                        // leaving the receiver registered so it keeps waiting for
                                        // wifi.
                                        if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                                            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                                // Unregisters itself on the first wifi connection so
                                                // the recharge dialog appears once. The shared field
                                                // is cleared only if it still points here, so a
                                                // newer receiver set by a later tap is not lost.
                                                activity.unregisterReceiver(this);
                                                if (receiver == this)
                                                    receiver = null;
                                                // Compares the current network against all stored
                                                // trusted BSSIDs; an untrusted network ends in the
                                                // not-connected dialog instead of the recharge.
                                                if (WifiNautaManager.checkOnWIFISafe(activity, wifiManager, WifiTrusted.GetAllBssid()))
                                                    showRechargeDialog(activity,  credential,code, callback);
                                                else
                                                    showNotConnectedDialog(activity);
                                            }
                                        }
                                    }


                                }
                            };

                            IntentFilter wifiFilter = new IntentFilter();
                            wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                            wifiFilter.setPriority(12345);

                            // Registration comes before enabling wifi so the connection broadcast
                            // cannot arrive before anyone is listening.
                            activity.registerReceiver(receiver, wifiFilter);
                            Utils.shownToast(activity, "Iniciando conexión, seleccione la red WIFI_ETECSA si se le pregunta para continuar.");
                            setWifiEnabled(activity,true);
                        }
                    })
                   .setNeutralButton("Datos", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The Datos choice skips the wifi and trusted-network check and opens
                            // the code dialog at once, relying on mobile data to reach the portal.
                            showRechargeDialog(activity,  credential,code, callback);
                        }
                    })
                    .setNegativeButton("Cancelar", null)
                    .show();
        }
        else {
            // Wifi is already on: only the trusted-network check stands between the user and the
            // code dialog.
            if (WifiNautaManager.checkOnWIFISafe(activity, wifiManager, WifiTrusted.GetAllBssid()))
                showRechargeDialog(activity, credential,code, callback);
            else
                showNotConnectedDialog(activity);
        }
    }
    /**
     * Lists the stored codes by name and copies the chosen one into the given field. It reads the
     * shared rnautaList filled in showRechargeDialog, so that dialog must have loaded it first.
     */
    private static void pickRechargeCode(final Activity activity, final MaskedEditText field)
    {

            MaterialDialogFragment mdf = new MaterialDialogFragment();
            mdf.setActivity(activity);
            mdf.setTitle("Elija cuenta");
            mdf.allowCancel(true);
            int count = 0;
            for (final RNauta rnauta : rnautaList)
                mdf.addItem(rnauta.getName(), count++);


            mdf.setItems(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

                    // The item id is the index from the loop above, so it selects the same RNauta
                    // whose name was shown.
                    field.setText(rnautaList.get((int) id).getCode());
                }
            });

            mdf.showDialog();


    }
    public static void showRechargeDialog(final Activity activity, final Credential credential, final String code, final RechargeCallback callback)
    {
        // Passing -1 for the animations when they are disabled in preferences means no enter or
        // exit animation is used.
        final com.orhanobut.dialogplus.DialogPlus dialog = com.orhanobut.dialogplus.DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(R.layout.dialog_recarga))
                .setCancelable(true).setGravity(Gravity.CENTER)
                .setInAnimation(Preferences.usingAnimations(activity) ? R.anim.enter : -1)
                .setOutAnimation(Preferences.usingAnimations(activity) ? R.anim.exit : -1)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(com.orhanobut.dialogplus.DialogPlus dialog) {

                    }
                })
                .create();
        View dialogView = dialog.getHolderView();

        final QvaButton btnRecarga = (QvaButton)dialogView.findViewById(R.id.btn_recarga);
        btnRecarga.setBackgroundDrawable(activity.getResources().getDrawable(Preferences.getDrawableStyleColor()));

        QvaButton btnSMSSend = (QvaButton)dialogView.findViewById(R.id.btn_sms_send);
        btnSMSSend.setBackgroundDrawable(activity.getResources().getDrawable(Preferences.getDrawableStyleColor()));

        QvaButton btnOCR= (QvaButton)dialogView.findViewById(R.id.btn_camera);
        btnOCR.setBackgroundDrawable(activity.getResources().getDrawable(Preferences.getDrawableStyleColor()));


        final ImageView okImage = (ImageView)dialogView.findViewById(R.id.img_ok);
        final MaskedEditText input = (MaskedEditText)dialogView.findViewById(R.id.etrecarga);
        // A supplied code is placed in the field before the mask is applied. The mask has four
        // groups of four positions, enough for a 16 digit code; a 12 digit code fills three
        // groups.
        input.setHint("Código de 12 o 16 dígitos");
        if(code!=null)
            input.setText(code);
        input.setMask("9999-9999-9999-9999");

        final FloatingActionButton fabShowPin =  (FloatingActionButton)dialogView.findViewById(R.id.fab_show_pin);



                // The stored-code button only works in the full version. Otherwise it is made
                // INVISIBLE, which keeps its space in the layout, unlike GONE.
                if(LicenseManager2.isFullVersion(activity)){

                    // From Lollipop on, the tint list colours the button. Older versions get a
                    // colour filter on a mutated drawable, so the shared drawable state of other
                    // views using it is not changed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        fabShowPin.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));

                    } else {
                        // Pre-Lollipop. Set color programmatically

                        Drawable drawable = fabShowPin.getBackground();
                        if (drawable != null) {
                            drawable.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                        }
                    }

                    // Loads the stored codes into the shared list that pickRechargeCode reads;
                    // with none stored the button is hidden.
                    rnautaList = RNauta.GetAll(activity);
                    if(!(activity instanceof Activity) || rnautaList.size()==0)
                        fabShowPin.setVisibility(View.GONE);

                    fabShowPin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The license is checked again at click time, not only when the dialog
                            // was built.
                            if(!LicenseManager2.isFullVersion(activity))
                            {
                                Utils.shownToast(activity, "Solo disponible con versión completa.");
                                return;
                            }

                            final com.github.orangegangsters.lollipin.lib.managers.LockManager lockManager = com.github.orangegangsters.lollipin.lib.managers.LockManager.getInstance();
                            // If an app passcode is set, the stored codes are shown only after it
                            // is entered; otherwise the picker opens at once.
                            if(lockManager.getAppLock().isPasscodeSet())
                            {
                                DialogManager.getInstance().showPasswordDialog(activity, "Clave privada", true, new MaskedInputListener() {
                                    @Override
                                    public void onMaskedFieldReady(MaskedEditText field) {


                                    }

                                    @Override
                                    public void onTextChanged(String res) {

                                        // Each entered text is compared with the passcode; a match
                                        // opens the code picker for the dialog's input field, and
                                        // a mismatch only shows a toast.
                                        if(lockManager.getAppLock().checkPasscode(res))
                                        {
                                            pickRechargeCode(activity, input);
                                            Utils.shownToast(activity, "Clave aceptada.");
                                        }
                                        else
                                            Utils.shownToast(activity, "Clave incorrecta.");
                                    }

                                    @Override
                                    public void onValidate(String paramString) {

                                    }

                                    @Override
                                    public void onClear() {

                                        // Clearing the password dialog hides the keyboard using
                                        // the pin button's window token.
                                        Utils.hideKeyboard(activity, fabShowPin.getWindowToken());
                                    }
                                });
                            }
                            else
                                pickRechargeCode(activity, input);
                        }
                    });
                }
        else
        {
            fabShowPin.setVisibility(View.INVISIBLE);
        }

        // On each key release, the ok image appears when the normalized text has exactly 12 or 16
        // characters. Returning false lets the key still reach the field.
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_UP)
                {

                    if(PhoneNumbers.normalizeNumber(input.getText().toString()).length() == 12 ||
                            PhoneNumbers.normalizeNumber(input.getText().toString()).length() == 16 )
                        okImage.setVisibility(View.VISIBLE);
                    else
                        okImage.setVisibility(View.GONE);
                }

                return false;
            }
        });

        btnRecarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Separators from the mask are stripped before the length check. A valid code
                // starts the portal recharge and closes this dialog; any other length only shows a
                // toast and keeps the dialog open.
                final String text = PhoneNumbers.stripSeparators(input.getText().toString());
                if(text.length() == 12 || text.length() == 16)
                {
                    Utils.hideKeyboard(activity, input.getWindowToken());
                    rechargeNautaAccount(activity, credential,text, callback);
                    dialog.dismiss();
                }
                else
                {
                    Utils.shownToast(activity, "El código debe tener 12 o 16 dígitos");
                }
            }
        });

        btnSMSSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the code by SMS instead. The text is stashed on the activity and a contact
                // picker opens. An activity that is not a PrivateActivity is cast to MainActivity,
                // so this button assumes one of those two.
                final String text = PhoneNumbers.stripSeparators(input.getText().toString());
                if(text.length() == 12 || text.length() == 16)
                {
                    if (activity instanceof PrivateActivity) {
                        ((PrivateActivity) activity).pendingMessage = text;
                        ((PrivateActivity) activity).pickContact(null, null, null, CallAction.SENDSMSTEXT, true);

                    } else {
                        ((MainActivity) activity).textToSend = text;
                        ((MainActivity) activity).pickContactWithFlag(null, null, null, CallAction.SENDSMSTEXT, true);
                    }
                    dialog.dismiss();

                }
                else
                {
                    Utils.shownToast(activity, "El código debe tener 12 o 16 dígitos");
                }
            }
        });

        // The OCR button is hidden below Gingerbread or when the card plugin is not installed. Its
        // click casts the activity to MainActivity to scan into the input field.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            btnOCR.setVisibility(View.GONE);
        else
        {
            if(!(PluginListFragment.getPlugin("cu.obtetia.qvacall.ocrcardplugin")==null))
                btnOCR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((MainActivity)activity).scanOcrCard(input);
                    }
                });
            else
                btnOCR.setVisibility(View.GONE);
        }

        dialog.show();
    }
    /**
     * Tareas de la recarga de a cuenta
     * @param activity
     * @param credential
     */
    public static void rechargeNautaAccount(final Activity activity, final Credential credential,final String code, final RechargeCallback callback)
    {
        // Logs in through PortalLoginTask first. Only a CONNECTED status moves on to the recharge;
        // any other status ends with a toast.
        PortalLoginTask task = new PortalLoginTask(credential.getUsername(), credential.getPass(), activity, new LoginCallback() {
            @Override
            public void onLoginStatus(WifiNautaManager.LOGINSTATUS s) {
                if( s==WifiNautaManager.LOGINSTATUS.CONNECTED) {
                    Utils.shownToast(activity, "Conectado ...");

                    // The recharge and logout run on a new thread, so the portal requests stay off
                    // the UI thread. Every UI change is posted back with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The recharge counts as done only when recharges returns CONNECTED.
                            // The listener's error path shows the message and closes the shared
                            // progress dialog, if one exists.
                            if (PortalNautaManager.recharges(code, new PortalNautaManager.UpdateInfoListener() {
                                @Override
                                public void onInfodate(PortalNautaManager.INFOUSERSTRUCT infodate) {

                                    if(callback!=null)
                                        callback.onRechargeSuccess();
                                }

                                @Override
                                public void onInfoError(final String err) {

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utils.shownToast(activity, err);
                                            // progressDialog is a shared field that may never have
                                            // been created here, so each use is null-checked.
                                            if(progressDialog!=null)
                                                progressDialog.dismiss();
                                        }
                                    });
                                }
                            }) == WifiNautaManager.LOGINSTATUS.CONNECTED) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (progressDialog != null)
                                            progressDialog.setMessage("Cerrando sesión ...");
                                    }
                                });


                                try {
                                    // The logout result passed to OnClose is ignored. An exception
                                    // is printed and closes the progress dialog, and the success
                                    // toast below still follows.
                                    PortalNautaManager.logout(new WifiNautaManager.CloseListener() {

                                        @Override
                                        public void OnClose(boolean b) {

                                        }
                                    });
                                } catch (Exception e) {

                                    e.printStackTrace();
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                }

                                // Reached after any logout attempt, so the success message depends
                                // only on the recharge result.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Utils.shownToast(activity, "Cuenta recargada con exito!!");
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                    }
                                });

                            } else {
                                // A recharge result other than CONNECTED leads here and reports
                                // failure.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.shownToast(activity, "No se pudo recargar la cuenta.");
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                    }
                                });

                            }
                        }
                    }).start();

                }
                else
                {
                    // Login did not reach CONNECTED, so nothing is sent to the portal.
                    Utils.shownToast(activity, "No se pudo registrar al usuario.");
                }
            }

            @Override
            public void onMessage(String s) {

            }
        });

        task.execute();
    }

    /**
     * Opens the widget dialog for a phone recharge. It starts the OCR scan as soon as the field is
     * ready, dials the recharge for entered text, and on validate sends the text by SMS via the
     * contact picker. Several callbacks cast the activity to MainActivity.
     */
    public static void startMobileRecharge(final Activity activity, final String code)
    {

        DialogManager.getInstance().showWidgetDialog(activity, code, new MaskedInputListener() {
            @Override
            public void onMaskedFieldReady(MaskedEditText field) {

                ((MainActivity)activity).scanOcrCard(field);
            }

            @Override
            public void onTextChanged(String text) {

                DialManager.Recharge(activity, text);
            }

            @Override
            public void onValidate(String text) {

                ((MainActivity)activity).textToSend = text;

                ((MainActivity)activity).pickContactWithFlag(null, null, null, CallAction.SENDSMSTEXT, true);
            }

            @Override
            public void onClear() {

            }
        });
    }

    /**
     * Whether a wifi recharge session is marked as open. Kept in the default preferences, so the
     * mark outlives the process until the logout clears it.
     */
    public static boolean isRecharging(Context context)
    {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("recharge_in_progress", false);
    }

    public static void setRecharging(Context context, boolean recharging)
    {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a following isRecharging call already sees the new value.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("recharge_in_progress", recharging).apply();
    }

}
