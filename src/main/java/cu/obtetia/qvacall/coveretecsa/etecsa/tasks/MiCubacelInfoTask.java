/*
 * Asks MiCubacelOfertasManager for current account info on a worker thread, relays the manager's
 * callbacks to the caller's listener, and saves each received account snapshot into the latest
 * CubacelSession. onPreExecute builds a progress dialog, fetchAccountInfo makes the request, and
 * handleResult passes the final status to the listener and closes the dialog. The progressDialog
 * field is what links the pre-execute and post-execute steps.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.obtetia.qvacall.qvacall_core.managers.MiCubacelOfertasManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;
import com.obtetia.qvacall.qvacall_core.session.CubacelSession;
import com.obtetia.qvacall.qvacall_core.session.SessionInfo;

import java.util.Date;

import cu.obtetia.qvacall.coveretecsa.UI.ActivityCallbacks;

public class MiCubacelInfoTask extends AsyncTask<Void, Void, WifiNautaManager.LOGINSTATUS> {

    public ProgressDialog progressDialog;
    Context context;
    Boolean showProgress;
    /**
     * Receives onInfoError and onInfodate relayed from the manager, and the final status through
     * onPostExecute from handleResult.
     */
    MiCubacelOfertasManager.UpdateInfoListener listener;

    public MiCubacelInfoTask(Context context, Boolean progress, MiCubacelOfertasManager.UpdateInfoListener listener) {
        this.context = context;
        this.listener = listener;
        this.showProgress = progress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is always built, even when it is not shown, so handleResult can call
        // isShowing on it without a null check.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Información");
        progressDialog.setMessage("Obteniendo Información ...");

        // Shown only when ActivityCallbacks reports an active activity and the caller asked for
        // progress.
        if (ActivityCallbacks.isActive() && showProgress) {
            progressDialog.show();
        }
    }

    @Override
    protected WifiNautaManager.LOGINSTATUS doInBackground(Void... voids) {
        return fetchAccountInfo(voids);
    }

    protected WifiNautaManager.LOGINSTATUS fetchAccountInfo(Void... voids) {

        // When isEmpty reports true, no request is made and the task ends with FAIL; otherwise the
        // manager's own status is returned.
        if (!MiCubacelOfertasManager.isEmpty()) {
            return MiCubacelOfertasManager.accountInfo(context, new MiCubacelOfertasManager.UpdateInfoListener() {
                @Override
                public void onInfoError(String errorMsg) {
                    listener.onInfoError(errorMsg);
                }

                @Override
                public void onInfodate(MiCubacelOfertasManager.MapSaveClass data) {
                    if (data != null) {
                        // The listener gets the data before the description fields below are
                        // emptied.
                        listener.onInfodate(data);
                        MiCubacelOfertasManager.AccountData accountData = data.getData();
                        if (accountData != null) {
                            accountData.datapackDesc = "";
                            accountData.vozpackDesc = "";
                            accountData.smspackDesc = "";
                            accountData.bonovozdesc = "";
                            accountData.bonosmsdesc = "";
                            accountData.bolsapackDesc = "";
                            accountData.navegacionNacionalDesc = "";

                            // Each successful update appends a new SessionInfo stamped with the
                            // current time in milliseconds; nothing is saved when there is no
                            // latest session.
                            SessionInfo sessionInfo = new SessionInfo();
                            sessionInfo.setAccountData(accountData);
                            sessionInfo.setTimestamp((new Date()).getTime());

                            CubacelSession session = CubacelSession.latestSession(context);
                            if (session != null) {
                                session.getAccounts().add(sessionInfo);
                                CubacelSession.updateSession(context, session);
                            }
                        }
                    }
                }

                // Left empty because the final status reaches the listener from handleResult
                // instead.
                @Override
                public void onPostExecute(WifiNautaManager.LOGINSTATUS result) {}
            });
        }
        return WifiNautaManager.LOGINSTATUS.FAIL;
    }

    @Override
    protected void onPostExecute(final WifiNautaManager.LOGINSTATUS result) {
        handleResult(result);
    }

    protected void handleResult(final WifiNautaManager.LOGINSTATUS result) {
        super.onPostExecute(result);

        // Any exception from the listener or the dialog is swallowed; if the listener throws, the
        // dismiss below is skipped.
        try {
            listener.onPostExecute(result);

            // Dismisses the dialog whenever onPreExecute showed it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {

        }
    }

}
