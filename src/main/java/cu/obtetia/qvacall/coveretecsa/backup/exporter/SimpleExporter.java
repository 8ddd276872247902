package cu.obtetia.qvacall.coveretecsa.backup.exporter;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes every row of a content provider as XML: one element named by the tag per row, holding
 * one child element per non-null column. Binary columns are left out. A missing provider or an
 * empty table writes no file and counts 0.
 */
public class SimpleExporter extends Exporter {
    private final String tag;
    private final Uri uri;
    private final String selection;
    private String filename;

    public SimpleExporter(String tag, Uri uri, String selection, ExportTask exportTask) {
        super(exportTask);
        this.tag = tag;
        this.uri = uri;
        this.selection = selection;
    }

    @Override
    protected int export(String filename) throws Exception {
        Cursor cursor = exportTask.getContext().getContentResolver().query(uri, null, selection, null, null);
        if (cursor == null)
            return 0;
        try {
            int count = cursor.getCount();
            if (count == 0)
                return 0;
            this.filename = filename;
            String[] columns = cursor.getColumnNames();
            Writer writer = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");
            try {
                writeXmlStart(writer, tag, count);
                while (cursor.moveToNext() && !canceled) {
                    writer.write('<');
                    writer.write(tag);
                    writer.write(TAG_END);
                    for (int i = 0; i < columns.length; i++) {
                        int type = cursor.getType(i);
                        if (type == Cursor.FIELD_TYPE_NULL || type == Cursor.FIELD_TYPE_BLOB)
                            continue;
                        writer.write('<');
                        writer.write(columns[i]);
                        writer.write('>');
                        writer.write(TextUtils.htmlEncode(cursor.getString(i)));
                        writer.write(ENDTAG_START);
                        writer.write(columns[i]);
                        writer.write(TAG_END);
                    }
                    writer.write(ENDTAG_START);
                    writer.write(tag);
                    writer.write(TAG_END);
                }
                writeXmlEnd(writer, tag);
            } finally {
                writer.close();
            }
            if (canceled) {
                new File(filename).delete();
                this.filename = null;
                return 0;
            }
            return count;
        } finally {
            cursor.close();
        }
    }

    @Override
    public String[] getExportedFilenames() {
        return filename == null ? new String[0] : new String[]{filename};
    }
}
