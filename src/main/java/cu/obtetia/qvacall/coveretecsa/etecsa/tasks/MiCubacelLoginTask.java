/*
 * Logs into Mi Cubacel with a username and password on a worker thread while a progress dialog is
 * shown, then reports success to a LoginCallback or shows an error dialog. The listener passed to
 * login keeps the manager's error text in errorMessage, and handleResult reads it to choose the
 * dialog message. The callback hears only about CONNECTED; other outcomes reach the user only
 * through dialogs.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.managers.MiCubacelOfertasManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;

import cu.obtetia.qvacall.coveretecsa.UI.ActivityCallbacks;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.LoginCallback;

public class MiCubacelLoginTask extends AsyncTask<Void, Void, WifiNautaManager.LOGINSTATUS> {

    public String username;
    public String password;
    public ProgressDialog progressDialog;

    Activity activity;
    Bitmap captchaBitmap = null;
    ImageView captchaView = null;
    MaterialDialogFragment dialog = null;
    LoginCallback callback;
    /**
     * Set from onInfoError during login; it stays null when the manager reports no error, which
     * selects the generic message.
     */
    String errorMessage;

    public MiCubacelLoginTask(String username, String password, Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Always created so handleResult can test isShowing even when the activity was inactive
        // and nothing was shown.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Información");
        progressDialog.setMessage("Iniciando Conexión Mi Cubacel ...");

        if (ActivityCallbacks.isActive()) {
            progressDialog.show();
        }
    }

    @Override
    protected WifiNautaManager.LOGINSTATUS doInBackground(Void... voids) {
        return loginMiCubacel(voids);
    }

    protected WifiNautaManager.LOGINSTATUS loginMiCubacel(Void... voids) {
        // The activity is passed to the manager as its context; the listener only records errors,
        // since the status comes back as the return value.
        return MiCubacelOfertasManager.login(activity, username, password, new MiCubacelOfertasManager.UpdateInfoListener() {
            @Override
            public void onInfoError(String errorMsg) {
                errorMessage = errorMsg;
            }

            @Override
            public void onInfodate(MiCubacelOfertasManager.MapSaveClass data) {

            }

            @Override
            public void onPostExecute(WifiNautaManager.LOGINSTATUS result) {}
        });
    }

    @Override
    protected void onPostExecute(final WifiNautaManager.LOGINSTATUS result) {
        handleResult(result);
    }

    protected void handleResult(final WifiNautaManager.LOGINSTATUS result) {
        super.onPostExecute(result);

        try {
            // Dismissed before any branch runs, so an error dialog never appears underneath the
            // progress dialog.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Branch order matters: HOSTNOTFOUND gets its own fixed text, and any other
            // non-CONNECTED status falls to the last branch, which also needs a non-null activity.
            if (result == WifiNautaManager.LOGINSTATUS.CONNECTED) {
                callback.onLoginStatus(result);
            } else if (result == WifiNautaManager.LOGINSTATUS.HOSTNOTFOUND) {
                MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setTitle("Error");
                dialog.setMessage("No se pudo encontrar el servidor de autenticación de Mi Cubacel, por favor verifique que está conectado a la red WIFI_ETECSA o que tiene acceso a por datos móviles, si su conexión es buena podrá usar el Portal Nauta sin problemas.");
                dialog.setPositiveButton("Cerrar", null);
                dialog.showDialog();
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
            // Exceptions from the dialogs or the callback are printed and not rethrown.
            ex.printStackTrace();
        }
    }

}
