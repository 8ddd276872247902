/*
 * Gathers the call-blocking state into one BlockNumberModelHolder and writes it as Gson JSON to
 * the path supplied by Exporter.export(). That state is the blocking rules, their exceptions, and
 * the blacklist and enabled flag read from Preferences. The path is remembered so
 * getExportedFilenames can return it after the write.
 */
package cu.obtetia.qvacall.coveretecsa.backup.exporter;

import android.content.Context;

import com.google.gson.Gson;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockExceptsModel;
import cu.obtetia.qvacall.coveretecsa.backup.utils.BlockNumberModelHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class BlockNumberExporter extends Exporter
{

    public static final String NAME = "blocknumber_settings";
    public static final int NAMEID = R.string.bloqueosettings;
    public static final int ID = 1020;
    private Context context;
    private String filename;

    public BlockNumberExporter(ExportTask exportTask)
    {
        super(exportTask);
        context = exportTask.getContext();
    }

    @Override
    protected int export(String filename) throws IOException
    {
        this.filename = filename;
        // Each setter fills one field of the holder, and Gson serializes fields by name, so the
        // JSON keys follow the holder's field names.
        final BlockNumberModelHolder block_number = new BlockNumberModelHolder();
        block_number.setModels(BlockCallModel.getAll(context));
        block_number.setExceptions(BlockExceptsModel.getAllUnorder(context));
        block_number.setBlacklist(Preferences.getlistanegra());
        block_number.setBloqueoactive(Preferences.getBlockEnable());
        final Gson gson = new Gson();
        final String json = gson.toJson(block_number);
        // Opened without a charset, so the platform default encoding is used; an existing file at
        // the path is truncated.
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
