package cu.obtetia.qvacall.coveretecsa.backup;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.backup.exporter.EverythingExporter;
import cu.obtetia.qvacall.coveretecsa.backup.exporter.ExportTask;
import cu.obtetia.qvacall.coveretecsa.backup.exporter.Exporter;
import cu.obtetia.qvacall.coveretecsa.backup.interfaces.BackupInterface;
import cu.obtetia.qvacall.coveretecsa.backup.parser.ImportTask;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the backup kinds (everything first) and exports the one tapped into DIR, the folder of the
 * "storage.location" preference. The import button offers the backups found in DIR, newest first.
 */
public class BackupActivity extends AppCompatActivity {
    public static final int API_LEVEL = Build.VERSION.SDK_INT;
    public static final String STANDARD_DIRNAME = new File(Environment.getExternalStorageDirectory(), "QvacallBackup").getAbsolutePath();
    public static File DIR = new File(STANDARD_DIRNAME);
    private static final int REQUEST_STORAGE = 1;

    private int[] ids;

    public static String getStorageLocation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("storage.location", STANDARD_DIRNAME);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_activity);
        setTitle(R.string.backup_title);
        DIR = new File(getStorageLocation(this));
        ((TextView) findViewById(R.id.backup_hint)).setText(getString(R.string.backup_export_hint, DIR.toString()));

        Exporter.ExporterInfos infos = Exporter.getExporterInfos(this);
        ids = new int[infos.length() + 1];
        String[] names = new String[ids.length];
        ids[0] = EverythingExporter.ID;
        names[0] = getString(EverythingExporter.NAMEID);
        for (int i = 0; i < infos.length(); i++) {
            ids[i + 1] = infos.ids[i];
            names[i + 1] = infos.names[i];
        }
        ListView list = (ListView) findViewById(R.id.backup_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                export(ids[position]);
            }
        });
        findViewById(R.id.backup_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImport();
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    private void export(int id) {
        new ExportTask(new ProgressDialog(this), this, id, new BackupInterface() {
            @Override
            public void onSucces(String msg) {
                showMessage(msg);
            }

            @Override
            public void onError(String msg) {
                showMessage(msg);
            }
        }).execute();
    }

    private void chooseImport() {
        final File[] files = DIR.listFiles();
        if (files == null || files.length == 0) {
            showMessage(getString(R.string.backup_import_none, DIR.toString()));
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return b.lastModified() > a.lastModified() ? 1 : b.lastModified() < a.lastModified() ? -1 : 0;
            }
        });
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++)
            names[i] = files[i].getName();
        new AlertDialog.Builder(this)
                .setTitle(R.string.backup_import)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ImportTask(new ProgressDialog(BackupActivity.this), files[which], 100);
                    }
                })
                .show();
    }

    private void showMessage(String msg) {
        if (!isFinishing())
            new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
    }
}
