package cu.obtetia.qvacall.coveretecsa.backup.parser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.widget.Toast;

import cu.obtetia.qvacall.R;

import java.io.File;

/**
 * Imports one backup file with the parser that knows it (Parser.getParser). It starts itself as
 * soon as it is built, shows the dialog with a bar up to max while it runs, and tells the result
 * in a toast. The result message is also what get() returns.
 */
public class ImportTask extends AsyncTask<Void, Integer, String> {
    private final ProgressDialog progressDialog;
    private final File file;
    private final int max;

    public ImportTask(ProgressDialog progressDialog, File file, int max) {
        this.progressDialog = progressDialog;
        this.file = file;
        this.max = max;
        execute();
    }

    /**
     * The context the progress dialog was built with.
     */
    public Context getContext() {
        return ((ContextWrapper) progressDialog.getContext()).getBaseContext();
    }

    /**
     * Called by the parsers: done of total items are imported.
     */
    public void progress(int done, int total) {
        if (total > 0)
            publishProgress(done * max / total);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(max);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getContext().getString(R.string.backup_importing, file.getName()));
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        Context context = getContext();
        Parser parser = Parser.getParser(context, file, this);
        if (parser == null)
            return context.getString(R.string.backup_import_unknown, file.getName());
        try {
            parser.parse(file);
            return context.getString(R.string.backup_import_done, file.getName());
        } catch (Exception e) {
            return context.getString(R.string.backup_import_error, file.getName(), String.valueOf(e.getMessage()));
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String message) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }
}
