/*
 * Logs into the Wi-Fi Nauta service with a username and password on a worker thread. On success it
 * updates the Wi-Fi watcher notification, schedules an automatic disconnect job and marks the app
 * as connected. Failures are reported twice: as a message to the callback and as an error dialog.
 * No progress dialog is used.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.tasks;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;

import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.WifiTrusted;
import cu.obtetia.qvacall.coveretecsa.UI.ActivityCallbacks;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Services.WifiWatcherService;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.LoginCallback;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.JobScheduler;

public class WifiLoginTask extends AsyncTask<Void, Void, WifiNautaManager.LOGINSTATUS> {

    /**
     * Not set by the constructor; the caller must assign both fields before execute, because
     * loginWifi reads them on the worker thread.
     */
    public String username;
    public String password;
    Activity activity;
    LoginCallback callback;

    public WifiLoginTask(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected WifiNautaManager.LOGINSTATUS doInBackground(Void... voids) {
        return loginWifi(voids);
    }

    protected WifiNautaManager.LOGINSTATUS loginWifi(Void... voids) {
        // The status comes straight from WifiNautaManager.login; no error text is captured, so the
        // failure dialogs use fixed messages.
        return WifiNautaManager.login(username, password);
    }

    @Override
    protected void onPostExecute(final WifiNautaManager.LOGINSTATUS result) {
        handleResult(result);
    }

    protected void handleResult(final WifiNautaManager.LOGINSTATUS result) {
        super.onPostExecute(result);

        try {
            if (result == WifiNautaManager.LOGINSTATUS.CONNECTED) {
                // The notification is only touched when the user has enabled the watcher
                // preference.
                boolean wifiWatcher = Preferences.isWifiWatcherEnable(activity);
                if (wifiWatcher) {
                    WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(
                            Context.WIFI_SERVICE);

                    // checkOnWIFISafe is given every BSSID stored in WifiTrusted, and its result
                    // selects which notification state is shown.
                    boolean isOnWIFISafe = WifiNautaManager.checkOnWIFISafe(activity, wifiManager, WifiTrusted.GetAllBssid());
                    if (isOnWIFISafe) {
                        WifiWatcherService.UpdateNotificationInfo(activity, wifiManager, true);
                    } else {
                        WifiWatcherService.UpdateNotificationInfo(activity, wifiManager, false);
                    }
                }

                // Scheduled on every successful login under the fixed tag, whether or not the
                // watcher is enabled.
                JobScheduler.scheduleWifiDisconnect(activity, "wifi-autodisconnect-job");

                if (callback != null) {
                    callback.onLoginStatus(result);
                }

                // Marked after the callback returns, so the callback runs before ActivityCallbacks
                // records the connected state.
                ActivityCallbacks.markConnected();
            } else if (result == WifiNautaManager.LOGINSTATUS.HOSTNOTFOUND) {
                // The callback gets a short text, while the dialog below carries the longer
                // explanation.
                if (callback != null) {
                    callback.onMessage("No se pudo encontrar el servidor de autenticación de Etecsa, por favor verifique que está conectado a la red WIFI_ETECSA");
                }

                MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setTitle("Error");
                dialog.setMessage("No se pudo encontrar el servidor de autenticación de Etecsa, por favor verifique que está conectado a la red WIFI_ETECSA o que tiene acceso a esta desde la red en la que está conectado.");
                dialog.setPositiveButton("Cerrar", null);
                dialog.showDialog();
            } else {
                // Any other status gives the callback the generic "Error desconocido" text; the
                // dialog is shown without checking activity for null.
                if (callback != null) {
                    callback.onMessage("Error desconocido");
                }

                MaterialDialogFragment dialog = new MaterialDialogFragment();

                dialog.setActivity(activity);
                dialog.setTitle("Error");
                dialog.setMessage("Ocurrió un error en el proceso de registro de su dispositivo, por favor verifique que está conectado a la red WIFI_ETECSA o que tiene acceso a esta desde la red en la que está conectado.");
                dialog.setPositiveButton("Cerrar", null);

                dialog.showDialog();
            }
        } catch (Exception ex) {
            // Exceptions from preferences, scheduling, the callback or the dialogs are printed and
            // not rethrown; a failure skips the remaining steps of that branch.
            ex.printStackTrace();
        }
    }

}
