/*
 * Serializes the birthday records returned by Birthday.getAll to JSON with Gson and writes them to
 * the path chosen by Exporter.export(). The list is wrapped in BirstdayModelHolder, so the JSON
 * root is that holder object and not a bare array.
 */
package cu.obtetia.qvacall.coveretecsa.backup.exporter;

import android.content.Context;

import com.google.gson.Gson;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.backup.utils.BirstdayModelHolder;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.Birthday;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class BirstdayExporter extends Exporter
{

    public static final String NAME = "birstday_settings";
    public static final int NAMEID = R.string.birstdaysettings;
    public static final int ID = 1019;
    private Context context;
    private String filename;

    public BirstdayExporter(ExportTask exportTask)
    {
        super(exportTask);
        context = exportTask.getContext();
    }

    @Override
    protected int export(String filename) throws IOException
    {
        // Kept so getExportedFilenames can report the path; before the first export that method
        // returns an array holding null.
        this.filename = filename;
        final BirstdayModelHolder birtday = new BirstdayModelHolder(Birthday.getAll(context));
        final Gson gson = new Gson();
        final String json = gson.toJson(birtday);
        // FileOutputStream replaces any existing file at the path, and the writer uses the
        // platform default charset because none is given.
        final OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(new File(filename)));
        osw.write(json);
        osw.flush();
        osw.close();

        return 7;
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
