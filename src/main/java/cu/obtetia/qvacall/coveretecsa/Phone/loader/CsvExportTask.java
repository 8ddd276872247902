/*
 * Writes a list of string rows to a CSV file under the public Downloads directory on a background
 * thread while a progress dialog is shown. onPreExecute shows the dialog, doInBackground writes
 * the file and returns whether that worked, and onPostExecute passes the flag to the callback and
 * dismisses the dialog. The first record holds the export time, and each row follows as one
 * record.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.loader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import cu.obtetia.qvacall.coveretecsa.UI.callbacks.BooleanCallback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CsvExportTask extends AsyncTask {
    private String fileName;
    private String folderName;
    private List<List<String>> rows;
    private Activity activity;
    private ProgressDialog progressDialog;
    private BooleanCallback listener;
    boolean showDialog = true;

    public CsvExportTask(Activity _activity, String _fileName, List<List<String>> data, String _folderName, BooleanCallback _listener) {
        this.activity = _activity;
        this.listener = _listener;
        this.rows = data;
        this.fileName = _fileName;
        this.folderName = _folderName;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return exportCsv();
    }

    @Override
    protected void onPostExecute(Object o) {
        onExportFinished((Boolean) o);
    }

    /**
     * The path is Downloads/QvacallExports/<folderName>/<fileName>.csv. FileWriter truncates, so
     * an earlier export with the same names is replaced. An IOException is logged and gives false.
     */
    protected Boolean exportCsv(Void... arg0) {
        File baseFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "QvacallExports");
        if(!baseFolder.exists()) {
            // If creating a folder fails, the error surfaces later as an IOException when the file
            // is opened, and the method returns false.
            baseFolder.mkdirs();
        }
        File dir = new File(baseFolder, this.folderName);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        File file= new File(dir, this.fileName + ".csv");
        try {
            file.createNewFile();
            au.com.bytecode.opencsv.CSVWriter csvWrite = new au.com.bytecode.opencsv.CSVWriter(new FileWriter(file));
            Calendar cal = Calendar.getInstance();
            Date currentLocalTime = cal.getTime();
            // The format is month/day/year with a 24-hour clock, in the device's default time
            // zone.
            DateFormat date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            String localTime = date.format(currentLocalTime);
            csvWrite.writeNext(new String[]{"Fecha de exportación: " + localTime});
            for(List<String> row: this.rows) {
                // Passing an empty array to toArray lets it size the result to the row, so each
                // inner list becomes one record.
                csvWrite.writeNext(row.toArray(new String[]{}));
            }
            // Closing flushes the buffered text to the file. Without it the file can be left
            // partial.
            csvWrite.close();
            return true;
        } catch(IOException e){
            Log.e("MainActivity", e.getMessage(), e);
            return false;
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Exportando ...");
        progressDialog.show();
        super.onPreExecute();
    }

    /**
     * This runs on the UI thread and calls the callback before it dismisses the dialog.
     * progressDialog is created in onPreExecute, so the task must be started through execute. A
     * caller in the same package that clears showDialog leaves the dialog open.
     */
    protected void onExportFinished(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result);
        }
        if(showDialog)
            progressDialog.dismiss();
    }
}
