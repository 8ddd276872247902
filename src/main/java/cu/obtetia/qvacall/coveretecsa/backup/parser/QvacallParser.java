/*
 * Restores the app's shared preference files by unpacking a backup zip, entry by entry, into the
 * shared_prefs folder beside the app's files directory. When the context is an Activity, it then
 * shows a toast telling the user to close and reopen the app.
 */
package cu.obtetia.qvacall.coveretecsa.backup.parser;

import android.app.Activity;
import android.content.Context;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class QvacallParser extends Parser {

    public static final String NAME = "qvacall_settings";
    public static final int NAMEID = R.string.qvacallsettings;

    public QvacallParser(Context context, ImportTask task) {
        super(context, task);
        this.fileType=true;
    }

    @Override
    public void fileTypeProcess(File fptro) throws IOException {
        File targetlog;

        // The parent of getFilesDir() is the app's data folder, so this resolves to <data
        // folder>/shared_prefs/.
        String prep = context.getFilesDir().getParentFile().getAbsolutePath();
        String pref_dir = prep + "/" + "shared_prefs/";
        File destination = new File(pref_dir);

        FileOutputStream fileOutputStream = null;
        ZipFile zip = new ZipFile(fptro);

        Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()){
            try {
                ZipEntry entry=entries.nextElement();
                InputStream stream=zip.getInputStream(entry);
                int size;
                byte[] buffer = new byte[1024];
                // For example, entry a.xml maps to shared_prefs/a.xml and passes the check below,
                // while ../a.xml resolves into the data folder itself and is skipped.
                targetlog = new File(destination.getAbsolutePath() + File.separator + entry.getName());
                // skip entries that would be written outside the preferences folder
                if (!targetlog.getCanonicalPath().startsWith(destination.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    targetlog.mkdirs();
                    continue;
                }
                else {
                    File parent = targetlog.getParentFile();
                    parent.mkdirs();
                }
                // An existing file is not removed here; the FileOutputStream below truncates it,
                // so the backup's content replaces the current preferences file.
                targetlog.createNewFile();
                fileOutputStream = new FileOutputStream(targetlog);
                while ((size = stream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, size);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // runOnUiThread posts the toast to the UI thread whichever thread runs this import; a
        // non-Activity context gets no message.
        if(context instanceof Activity)
            ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.shownToast(context,"Al restaurar la configuración de la aplicación debe cerrarla y volver a abrirla.");
            }
        });
    }
}
