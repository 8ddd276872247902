package cu.obtetia.qvacall.coveretecsa.backup.exporter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.backup.interfaces.BackupInterface;

/**
 * Runs the exporter with the given id (0 exports everything) off the UI thread. The progress
 * dialog is shown only when an activity is given: a job passes null and the export runs quietly.
 * The listener hears the message of the result.
 */
public class ExportTask extends AsyncTask<Void, Void, Boolean> {
    private final ProgressDialog progressDialog;
    private final Activity activity;
    private final int id;
    private final BackupInterface listener;
    private Exporter exporter;
    private String message;

    public ExportTask(ProgressDialog progressDialog, Activity activity, int id, BackupInterface listener) {
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.id = id;
        this.listener = listener;
    }

    /**
     * The context the progress dialog was built with.
     */
    public Context getContext() {
        return ((ContextWrapper) progressDialog.getContext()).getBaseContext();
    }

    @Override
    protected void onPreExecute() {
        exporter = Exporter.getById(id, this);
        if (activity != null && exporter != null) {
            progressDialog.setMessage(getContext().getString(R.string.backup_exporting,
                    getContext().getString(exporter.getTranslatedContentName())));
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    exporter.cancel();
                }
            });
            progressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Context context = getContext();
        if (exporter == null) {
            message = context.getString(R.string.backup_export_error, Integer.toString(id));
            return false;
        }
        String name = context.getString(exporter.getTranslatedContentName());
        try {
            int count = exporter.export();
            if (exporter.canceled) {
                message = context.getString(R.string.backup_canceled, name);
                return false;
            }
            if (count <= 0) {
                message = context.getString(R.string.backup_export_empty, name) + exporter.getRefusals();
                return false;
            }
            message = context.getString(R.string.backup_export_done, name,
                    TextUtils.join("\n", exporter.getExportedFilenames())) + exporter.getRefusals();
            if (exporter.maybeIncomplete())
                message += "\n" + context.getString(R.string.backup_maybe_incomplete, exporter.getIncompleteDataNames(context));
            return true;
        } catch (Exception e) {
            message = context.getString(R.string.backup_export_error, name + ": " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (listener != null) {
            if (ok)
                listener.onSucces(message);
            else
                listener.onError(message);
        }
    }
}
