/*
 * Backs up the app's shared preference files by zipping each file listed in the shared_prefs
 * folder into the path given by Exporter.export(). Each file becomes one entry named after the
 * file, copied in 1024-byte chunks. IO errors are caught, printed to stdout and reported as a
 * return of 0; success returns 1.
 */
package cu.obtetia.qvacall.coveretecsa.backup.exporter;

import android.content.Context;

import cu.obtetia.qvacall.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class QvacallExporter extends Exporter
{
    public static final String NAME = "qvacall_settings";
    public static final int NAMEID = R.string.qvacallsettings;
    public static final int ID = 107;

    private Context context;
    private String filename;

    public QvacallExporter(ExportTask exportTask)
    {
        super(exportTask);
        context = exportTask.getContext();
    }

    @Override
    protected int export(String filename)
    {
        this.filename = filename;
        // The parent of getFilesDir is the app's data directory, so this resolves to <data
        // dir>/shared_prefs.
        File folder = new File(context.getFilesDir().getParentFile().getAbsolutePath(), "shared_prefs/");

        try
        {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(filename);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[1024];

            int count;

            File[] files = folder.listFiles();
            for (int i = 0; i < files.length; i++)
            {
                System.out.println("Adding file: " + files[i].getName());
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi);
                // Entry names are bare file names, so the archive has no folder structure.
                ZipEntry entry = new ZipEntry(files[i].getName());
                out.putNextEntry(entry);
                // read returns -1 at end of file, which ends the copy. The last chunk may be
                // shorter than the buffer, hence only count bytes are written.
                while ((count = origin.read(data)) > 0)
                    out.write(data, 0, count);
                out.closeEntry();
                origin.close();
            }

            // Closing the zip stream writes the archive's central directory, without which the zip
            // cannot be read back.
            out.close();
            return 1;
        }
        catch (IOException e)
        {
            System.out.println("Error creating zip file" + e);
            return 0;
        }
    }

    @Override
    public String[] getExportedFilenames()
    {
        return new String[]{filename};
    }

    @Override
    public boolean isEncrypted()
    {
        return true;
    }
}
