/*
 * Sends the captcha text typed by the user to finish a Portal Nauta login, showing a progress
 * dialog meanwhile and reporting the outcome on the main thread. The caller must set captchaText
 * before execute; PortalLoginTask does this from its captcha dialog. CONNECTED and HOSTNOTFOUND
 * both reach the callback, the latter together with an error dialog, while other statuses only
 * produce an error dialog.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;

import cu.obtetia.qvacall.coveretecsa.UI.ActivityCallbacks;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.LoginCallback;

public class PortalRegisterTask extends AsyncTask<Void, Void, WifiNautaManager.LOGINSTATUS> {

    public ProgressDialog progressDialog;
    Activity activity;
    LoginCallback callback;
    /**
     * Read on the worker thread by executeLogin and passed to the manager as it is, even when
     * null.
     */
    public String captchaText;
    /**
     * Set by onInfoError; null selects the generic message in handleResult.
     */
    String errorMessage;

    public PortalRegisterTask(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Always created so handleResult can call isShowing without a null check.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Información");
        progressDialog.setMessage("Enviando ...");

        if (ActivityCallbacks.isActive()) {
            progressDialog.show();
        }
    }

    @Override
    protected WifiNautaManager.LOGINSTATUS doInBackground(Void... voids) {
        return executeLogin(voids);
    }

    protected WifiNautaManager.LOGINSTATUS executeLogin(Void... voids) {
        return PortalNautaManager.executeLogin(captchaText, new PortalNautaManager.UpdateInfoListener() {
            @Override
            public void onInfoError(String errorMessage) {
                // The parameter shadows the field, so the qualified this is required; a plain
                // assignment would write the parameter back to itself.
                PortalRegisterTask.this.errorMessage = errorMessage;
            }

            @Override
            public void onInfodate(PortalNautaManager.INFOUSERSTRUCT infouserstruct) {}
        });
    }

    @Override
    protected void onPostExecute(final WifiNautaManager.LOGINSTATUS result) {
        handleResult(result);

    }

    protected void handleResult(final WifiNautaManager.LOGINSTATUS result) {
        super.onPostExecute(result);

        try {
            // Dismisses the dialog whenever onPreExecute showed it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result == WifiNautaManager.LOGINSTATUS.CONNECTED) {
                // The callback is used without a null check on this branch and the next, so one
                // must be supplied.
                callback.onLoginStatus(WifiNautaManager.LOGINSTATUS.CONNECTED);
            } else if (result == WifiNautaManager.LOGINSTATUS.HOSTNOTFOUND) {
                MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setTitle("Error");
                dialog.setMessage("No se pudo encontrar el servidor de autenticación del Portal Nauta, por favor verifique que está conectado a la red WIFI_ETECSA o que tiene acceso a esta desde la red en la que está conectado. Si desea puede activar los datos móviles, si su conexión es buena podrá usar el Portal Nauta sin problemas.");
                dialog.setPositiveButton("Cerrar", null);
                dialog.showDialog();

                // Reported after the dialog is shown, so the caller reacts while the dialog is on
                // screen.
                callback.onLoginStatus(WifiNautaManager.LOGINSTATUS.HOSTNOTFOUND);
            } else if (activity != null) {
                MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setTitle("Error");

                if (errorMessage != null) {
                    dialog.setMessage(errorMessage);
                } else {
                    dialog.setMessage("Ocurrió un error en el proceso de registro de su dispositivo, por favor verifique que está conectado a la red WIFI_ETECSA o que tiene acceso a esta desde la red en la que está conectado.");
                }

                dialog.setPositiveButton("Cerrar", null);
                dialog.showDialog();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
