package cu.obtetia.qvacall.coveretecsa.backup.exporter;

import android.content.Context;

import cu.obtetia.qvacall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs every exporter of EXPORTERS in turn, each into its own file. Id 0.
 */
public class EverythingExporter extends Exporter {
    public static final int NAMEID = R.string.backup_everything;
    public static final int ID = 0;

    private final List<Exporter> exporters = new ArrayList<>();

    public EverythingExporter(ExportTask exportTask) {
        super(exportTask);
        for (Class<?> exporterClass : EXPORTERS) {
            int id;
            try {
                id = exporterClass.getDeclaredField("ID").getInt(null);
            } catch (Exception e) {
                continue;
            }
            Exporter exporter = getById(id, exportTask);
            if (exporter != null)
                exporters.add(exporter);
        }
    }

    @Override
    public int export() throws Exception {
        int count = 0;
        for (Exporter exporter : exporters) {
            if (canceled)
                break;
            count += exporter.export();
        }
        return count;
    }

    @Override
    protected int export(String filename) throws Exception {
        return export();
    }

    @Override
    public void cancel() {
        super.cancel();
        for (Exporter exporter : exporters)
            exporter.cancel();
    }

    @Override
    public String[] getExportedFilenames() {
        List<String> filenames = new ArrayList<>();
        for (Exporter exporter : exporters)
            for (String filename : exporter.getExportedFilenames())
                if (filename != null)
                    filenames.add(filename);
        return filenames.toArray(new String[0]);
    }

    @Override
    public boolean maybeIncomplete() {
        for (Exporter exporter : exporters)
            if (exporter.maybeIncomplete())
                return true;
        return false;
    }

    @Override
    public String getIncompleteDataNames(Context context) {
        StringBuilder names = new StringBuilder();
        for (Exporter exporter : exporters) {
            if (exporter.maybeIncomplete()) {
                if (names.length() > 0)
                    names.append(", ");
                names.append(exporter.getIncompleteDataNames(context));
            }
        }
        return names.toString();
    }
}
