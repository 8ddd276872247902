/*
 * Drives balance transfers from the UI. It either hands off to a dial-based mobile transfer or
 * walks the user through picking a stored portal account, connecting, logging in, sending the
 * amount and logging out. The wifi path runs showTransferOptions, then chooseAccount, then
 * loginWithWifiCheck, then loginNauta. A successful login fires a callback that opens
 * showTransferDialog, and a confirmed transfer runs on a worker thread and ends in logoutNauta.
 * The methods share the inherited static wifiManager, receiver and progressDialog fields, and the
 * transfer and logout steps replace and dismiss progressDialog across threads.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.managers.CredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;
import com.obtetia.qvacall.qvacall_core.util.Credential;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.WifiTrusted;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallAction;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallMode;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.LoginCallback;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactEditListener;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaButton;
import cu.obtetia.qvacall.coveretecsa.etecsa.tasks.PortalLoginTask;

import de.hdodenhof.circleimageview.CircleImageView;

public class TransferHelper extends WifiHelper {
    /**
     * Single-shot notification used to chain steps; loginWithWifiCheck wraps the caller's instance
     * so that a successful login opens the transfer dialog.
     */
    public interface Callback {
        void onFinished();
    }


    /**
     * Show the transfer options for transfer nauta wifi or mobile
     * @param activity The current activity
     */
    public static void showTransferOptions(final Activity activity)
    {
        // Stored in the shared field that loginWithWifiCheck reads later; if it is null there,
        // that method's wifi-on branch shows the not-connected dialog instead of logging in.
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        //Comprobar si se puede
        if(!Preferences.transferFromWindow(activity))
        {
            //se transfiere saldo móvil
            startMobileTransfer(activity);

        }
        else
        {
            MaterialDialogFragment dialogFragment = new MaterialDialogFragment();
            dialogFragment.setActivity(activity);
            dialogFragment.setTitle("Transferencias posibles");
            // The second argument becomes the item id read back in onItemClick, so the switch keys
            // on 1 and 2 rather than on list position.
            dialogFragment.addItem("Transferir saldo móvil", 1);
            dialogFragment.addItem("Transferir saldo wifi nauta", 2);
            dialogFragment.setItems(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch ((int) id)
                    {
                        case 1:
                            startMobileTransfer(activity);
                            break;
                        case 2:
                            // A null callback is passed, so it reaches showTransferDialog and
                            // logoutNauta as null after a successful login.
                            chooseAccount(activity, null);
                            break;
                    }
                }
            });

            dialogFragment.showDialog();
        }
    }


    /**
     * Select the wifi nauta account
     * @param activity The current activity
     * @param callback The callback
     */
    public static void chooseAccount(final Activity activity, final Callback callback)
    {
        // Three cases: no stored accounts shows an information dialog, exactly one account logs in
        // with it directly, and two or more let the user pick.
        if(CredentialsManager.isEmpty())
        {
            showInfoDialog(activity);
        }
        else if(CredentialsManager.get().size() == 1) //si solo tiene 1 cuenta registrada
        {
            final Credential credential = CredentialsManager.get().get(0);
            loginWithWifiCheck(activity, credential, callback);
        }
        else //mostramos todas las cuentas al usuario
        {
            // Ids are assigned in the same order as CredentialsManager.get(), so id N maps back to
            // the Nth credential; with accounts A, B and C, tapping B yields id 1 and get(1)
            // returns B. This relies on the list not changing between building the dialog and the
            // tap.
            int uid = 0;
            MaterialDialogFragment dialogFragment = new MaterialDialogFragment();
            dialogFragment.setActivity(activity);
            dialogFragment.setTitle("Elija la cuenta");
            for (Credential credential : CredentialsManager.get())
                dialogFragment.addItem(credential.getUsername(), uid++);
            dialogFragment.setItems(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Credential credential = CredentialsManager.get().get((int) id);
                    loginWithWifiCheck(activity, credential,callback);
                }
            });

            dialogFragment.showDialog();

        }
    }



    /**
     * Comprueba la conexión wifi e inicia sesión en el portal con la credencial
     * dada; al conectarse se muestra el diálogo de transferencia.
     * @param activity The current activity
     * @param credential The user account credential
     * @param callback the activity callback
     */
    public static void loginWithWifiCheck(Activity activity,
                                          final Credential credential,
                                          final Callback callback) {
        // Wraps the caller's callback. loginNauta fires this only on a CONNECTED status, and it
        // then opens the transfer dialog for the same credential, passing the original callback
        // on.
        final Callback retry = new Callback() {
            @Override
            public void onFinished() {
                showTransferDialog(activity, credential, callback);
            }
        };
        //1) comprobamos si el wifi se encuentra encendido
        if(!isWifiOn(activity))
        {
            //si el wifi está apagado se pregunta de qué modo proceder
            new android.support.v7.app.AlertDialog.Builder(activity)
                    .setTitle("Información")
                    .setMessage("No tiene la conexión wifi activa, ¿desea que la habilitemos por usted?. También puede usar los datos móviles para acceder al Portal Nauta. Si contesta Datos se usará la conexión de datos, sino se cancelará el login. Es importante que los datos móviles estén encendidos y que tengan buena señal para que funcione el login en el portal.")
                    .setPositiveButton("Wifi", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Waits for the connectivity change caused by turning wifi on. It
                            // stays registered through intermediate states and non-wifi
                            // connections and unregisters itself only once a wifi network reports
                            // CONNECTED. It then checks the access point against the trusted BSSID
                            // list before logging in.
                            receiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    final String action = intent.getAction();

                                    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                                        NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                                        //se vuelve a comprobar el estado del wifi
                                        if (info != null && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) //si se encuentra encendido, proceder
                                        {
                                            // A mobile data connection also triggers this
                                            // broadcast, so only a wifi connection ends the wait.
                                            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                                                activity.unregisterReceiver(this);
                                                //comprobar que la red wifi sea segura
                                                if (WifiNautaManager.checkOnWIFISafe(activity, wifiManager, WifiTrusted.GetAllBssid())) {
                                                    //login
                                                    loginNauta(activity, credential,retry);
                                                }
                                                else {
                                                    showNotConnectedDialog(activity);
                                                }
                                            }
                                        }
                                    }
                                }
                            };
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                            intentFilter.setPriority(12345);
                            activity.registerReceiver(receiver, intentFilter);

                            Utils.shownToast(activity, "Iniciando conexión, seleccione la red WIFI_ETECSA si se le pregunta para continuar.");

                            // Wifi is enabled only after the receiver is registered, so the
                            // resulting connectivity broadcast reaches it.
                            setWifiEnabled(activity, true);
                        }
                    })
                    .setNeutralButton("Datos", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Skips every wifi check and logs in over the currently active
                            // connection, as the dialog text describes for mobile data.
                            loginNauta(activity, credential, retry);
                        }
                    })
                    .setNegativeButton("Cancelar", null)
                    .show();

        }
        else
        {
            // With wifi already on, a null manager, null connection info or an access point
            // missing from the trusted BSSID list all end in the not-connected dialog instead of a
            // login.
            if(wifiManager != null && wifiManager.getConnectionInfo()!= null)
            {
                if (WifiNautaManager.checkOnWIFISafe(activity, wifiManager, WifiTrusted.GetAllBssid())) {
                    loginNauta(activity, credential,retry);
                } else {
                    showNotConnectedDialog(activity);
                }
            }
            else
                showNotConnectedDialog(activity);
        }
    }

    /**
     * Show a dialog where the transfer are asked
     * @param activity The current activity
     * @param credential The user credentials
     * @param callback THe callback
     */
    public static void showTransferDialog(final Activity activity, final Credential credential, final Callback callback)
    {
        //Mostrar el dialogo para la transferencia al usuario

        final DialogPlus dialog = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(R.layout.dialog_transfer_nauta))
                .setCancelable(true)
                .setGravity(Gravity.CENTER)
                .setInAnimation(!Preferences.usingAnimations(activity) ? -1 : R.anim.enter)
                .setOutAnimation(!Preferences.usingAnimations(activity) ? -1 : R.anim.exit)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                    }
                }).create();

        final View holderView = dialog.getHolderView();

        final QvaButton btnTransfer = (QvaButton) holderView.findViewById(R.id.btn_recarga);
        final EditText account = (EditText) holderView.findViewById(R.id.txt_user);
        final EditText count = (EditText) holderView.findViewById(R.id.txt_monto);

        btnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The entry dialog closes before confirmation, so cancelling the confirmation
                // discards what was typed.
                dialog.dismiss();
                String username = account.getText().toString();
                // A bare user name gets the fixed domain suffix appended, so typing "user1" yields
                // "user1" plus the suffix; anything already containing "@" is kept as typed.
                if (username.indexOf("@") == -1)
                    username = username + "@nauta.com.cu";

                // Copy needed because the anonymous confirmation listener below captures it and
                // username is reassigned above.
                final String accountFinal = username;

                final MaterialDialogFragment dialogFragment1 = new MaterialDialogFragment();
                dialogFragment1.setActivity(activity);
                dialogFragment1.setTitle("Advertencia");
                // The amount string is shown here and later sent to PortalNautaManager.transfer
                // exactly as it stands in the field.
                dialogFragment1.setMessage(String.format("Se dispone a transferir $ %s CUC al usuario %s. Si está seguro presione \"Continuar\".", count.getText().toString(), username));
                dialogFragment1.setNegativeButton("Cancelar",null);
                dialogFragment1.setPositiveButton("Continuar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The portal request runs off the UI thread; each UI update from its
                        // listener is posted back with runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PortalNautaManager.transfer(count.getText().toString(), accountFinal, new PortalNautaManager.UpdateInfoListener() {

                                    @Override
                                    public void onInfodate(final PortalNautaManager.INFOUSERSTRUCT infouserstruct) {

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Hides the loading dialog that the click handler
                                                // created after starting this thread, then replaces
                                                // the shared field with a logout progress dialog
                                                // that logoutNauta dismisses.
                                                progressDialog.hide();
                                                Utils.shownToast(activity, "Transferencia realizada con éxito.");
                                                progressDialog = ProgressDialog.show(activity, "Transferencia", "Desconectando ...");
                                            }
                                        });

                                        // Called from the transfer listener outside the
                                        // runOnUiThread block; logoutNauta posts its own dialog
                                        // handling back to the UI thread.
                                        logoutNauta(activity, credential, callback);
                                    }

                                    @Override
                                    public void onInfoError(String message) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On failure only the progress dialog is hidden and
                                                // an error toast shown; no logout is started on this
                                                // path.
                                                progressDialog.hide();
                                                Utils.shownToast(activity, "Ha ocurrido un error al transferir el saldo.");
                                            }
                                        });
                                    }
                                });
                            }
                        }).start();

                        // Created on the UI thread right after the worker starts; the success and
                        // error paths above hide it through the shared field.
                        progressDialog = ProgressDialog.show(activity, "Transferencia", "Cargando ...");
                    }
                });

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogFragment1.showDialog();
                    }
                });
            }
        });

        // Posted to the UI thread because this method is reached through the login task's callback
        // chain.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Runs the portal login as a task. A CONNECTED status shows a toast and fires the callback if
     * one was given, and any other status only shows a failure toast. Messages passed to onMessage
     * are ignored.
     */
    private static void loginNauta(final Activity activity, Credential credential, final Callback callback)
    {
        new PortalLoginTask(credential.getUsername(), credential.getPass(), activity, new LoginCallback() {
            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onLoginStatus(WifiNautaManager.LOGINSTATUS loginstatus) {
               if (loginstatus == WifiNautaManager.LOGINSTATUS.CONNECTED )
               {
                   Utils.shownToast(activity, "Conectado ...");
                   if(callback != null)
                       callback.onFinished();
               }
               else
                   Utils.shownToast(activity, "No se pudo registrar al usuario.");
            }
        }).execute();

    }


    /**
     * Closes the portal session and dismisses the shared progress dialog whatever the outcome. The
     * close listener dismisses it regardless of its logout flag, and an exception from starting
     * the logout does the same after printing the trace.
     */
    public static void logoutNauta(Activity activity, Credential credential,Callback callback) {

        //Desconectar de internet
        try {
            PortalNautaManager.logout(new WifiNautaManager.CloseListener() {
                @Override
                public void OnClose(boolean logout) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The null check covers reaching logout before any progress dialog has
                            // been created.
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            });

        }
    }


    /**
     * Start the mobile transfer
     * @param activity The current activity
     */
    private static void startMobileTransfer(final Activity activity)
    {
        // Blank input is ignored; any other text is handed to DialManager.doCall in normal call
        // mode.
        ContactEditListener listener = new ContactEditListener() {
            @Override
            public void onTransfer(String dialTxt) {
                if(!dialTxt.contentEquals(""))
                    DialManager.doCall(activity, dialTxt, CallMode.NORMAL);
            }

            @Override
            public void onDissmis() {

            }

            // Requires the activity to be a MainActivity, since the cast throws otherwise. The
            // picked contact fills the given photo, phone and name views under the TRANSFER action
            // flag.
            @Override
            public void onClickPhoto(CircleImageView dialPhoto, EditText txtPhone, TextView txtName) {
                ((MainActivity)activity).pickContactWithFlag(dialPhoto, txtPhone, txtName, CallAction.TRANSFER, true);
            }
        };

        // The dialog reports back only through the listener above, and this method returns right
        // after showing it.
        DialogManager.getInstance().showTransferDialog(activity,
                null,
                false,
                listener);
    }
}
