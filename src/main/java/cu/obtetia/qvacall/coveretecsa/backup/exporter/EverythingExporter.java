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
    private final List<Exporter> refused = new ArrayList<>();
    private final StringBuilder refusals = new StringBuilder();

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
            // A part that fails is reported as its own export would report it, and the next part
            // is still written.
            try {
                count += exporter.export();
            } catch (Exception e) {
                refused.add(exporter);
                Context context = exportTask.getContext();
                refusals.append('\n').append(context.getString(R.string.backup_export_error,
                        context.getString(exporter.getTranslatedContentName()) + ": " + e.getMessage()));
            }
        }
        return count;
    }

    /**
     * One line for each part that failed, each starting with a line break.
     */
    @Override
    public String getRefusals() {
        return refusals.toString();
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
                if (filename != null && !refused.contains(exporter))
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
