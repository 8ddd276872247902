/*
 * Runs the first step of a Portal Nauta login: it sends the username and password on a worker
 * thread and, on CONNECTED, opens a captcha dialog whose image comes from CaptchaLoadTask. Typing
 * text and pressing send starts a PortalRegisterTask with that text, which completes the login and
 * reports back through the caller's LoginCallback. Errors from either step are shown as dialogs,
 * with the manager's error text preferred over the generic one. The captchaView and captchaBitmap
 * fields are shared between the dialog setup and the asynchronous captcha loads.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.ActivityCallbacks;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.BitmapCallback;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.LoginCallback;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaButton;

public class PortalLoginTask extends AsyncTask<Void, Void, WifiNautaManager.LOGINSTATUS> {

    public String username;
    public String password;
    public ProgressDialog progressDialog;

    Activity activity;
    /**
     * The last captcha image delivered by refreshCaptcha; it is replaced on every load.
     */
    Bitmap captchaBitmap = null;
    /**
     * Set when the captcha dialog is built; until then, loaded bitmaps are stored but not
     * displayed.
     */
    ImageView captchaView = null;
    MaterialDialogFragment dialog = null;
    LoginCallback callback;
    /**
     * Filled by onInfoError while login runs; null selects the generic error text.
     */
    String errorMessage;

    public PortalLoginTask(String username, String password, Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Built even when it is not shown, so handleResult can test it without a null check.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Información");
        progressDialog.setMessage("Iniciando Conexión ...");

        if (ActivityCallbacks.isActive()) {
            progressDialog.show();
        }
    }

    @Override
    protected WifiNautaManager.LOGINSTATUS doInBackground(Void... voids) {
        return loginPortal(voids);
    }

    protected WifiNautaManager.LOGINSTATUS loginPortal(Void... voids) {
        // The status is the return value; the listener only records error text.
        return PortalNautaManager.login(username, password, new PortalNautaManager.UpdateInfoListener() {
            @Override
            public void onInfoError(String errorMsg) {
                errorMessage = errorMsg;
            }

            @Override
            public void onInfodate(PortalNautaManager.INFOUSERSTRUCT data) {

            }
        });
    }

    @Override
    protected void onPostExecute(final WifiNautaManager.LOGINSTATUS result) {
        handleResult(result);
    }

    protected void handleResult(final WifiNautaManager.LOGINSTATUS result) {
        super.onPostExecute(result);

        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result == WifiNautaManager.LOGINSTATUS.CONNECTED) {
                // On CONNECTED the caller's callback is not called yet; it is told only after the
                // register task succeeds.
                View dialogLayout = View.inflate(activity, R.layout.catcha_dialog, null);

                final MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setCustomView(dialogLayout);

                captchaView = (ImageView) dialogLayout.findViewById(R.id.imgCaptcha);

                QvaButton send = (QvaButton) dialogLayout.findViewById(R.id.btnSend);
                QvaButton refresh = (QvaButton) dialogLayout.findViewById(R.id.btnRefresh);
                final EditText editCaptcha = (EditText) dialogLayout.findViewById(R.id.editCaptcha);

                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty input shows a toast and keeps the dialog open; any non-empty text
                        // is sent exactly as typed.
                        if (editCaptcha.getText().toString().length() == 0) {
                            AndroidUtils.showToast(activity, "Escriba el valor en la imagen.");
                        } else {
                            // Wraps the caller's callback so that only CONNECTED is passed on; a
                            // HOSTNOTFOUND from the register task is not forwarded, while messages
                            // always are when a callback exists.
                            PortalRegisterTask portalRegisterTask = new PortalRegisterTask(activity, new LoginCallback() {
                                @Override
                                public void onLoginStatus(WifiNautaManager.LOGINSTATUS status) {
                                    if (status == WifiNautaManager.LOGINSTATUS.CONNECTED && callback != null) {
                                        callback.onLoginStatus(status);
                                    }
                                }

                                @Override
                                public void onMessage(String message) {
                                    if (callback != null) {
                                        callback.onMessage(message);
                                    }
                                }
                            });

                            // captchaText must be set before execute, because the register task
                            // reads it on its worker thread.
                            portalRegisterTask.captchaText = editCaptcha.getText().toString();
                            portalRegisterTask.execute();

                            // The captcha dialog closes as soon as the request starts; the
                            // register task shows its own progress and error dialogs.
                            dialog.dismiss();
                        }
                    }
                });

                // Each press starts a new CaptchaLoadTask, and each finished load overwrites the
                // image, so the view shows the last load to complete.
                refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Refresh captcha
                        refreshCaptcha();
                    }
                });

                // First time captcha load
                refreshCaptcha();

                dialog.showDialog();
            } else if (result == WifiNautaManager.LOGINSTATUS.HOSTNOTFOUND) {
                MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setTitle("Error");
                dialog.setMessage("No se pudo encontrar el servidor de autenticación del Portal Nauta, por favor verifique que está conectado a la red WIFI_ETECSA o que tiene acceso a esta desde la red en la que está conectado. Si desea puede activar los datos móviles, si su conexión es buena podrá usar el Portal Nauta sin problemas.");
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
            ex.printStackTrace();
        }
    }

    private void refreshCaptcha() {
        CaptchaLoadTask captchaLoadTask = new CaptchaLoadTask(activity, new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                try {
                    // The bitmap is kept even when no view exists yet, and a null bitmap is stored
                    // and set as it is.
                    captchaBitmap = bitmap;
                    if (captchaView != null) {
                        captchaView.setImageBitmap(captchaBitmap);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        captchaLoadTask.execute();
    }

}
