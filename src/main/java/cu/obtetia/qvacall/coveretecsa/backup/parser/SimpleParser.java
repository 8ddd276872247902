package cu.obtetia.qvacall.coveretecsa.backup.parser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads back the XML of SimpleExporter into a content provider: each element named by the tag is
 * one row, and only the given fields of it are restored. A row whose key fields (all fields when
 * none are given) match an existing row is not inserted again: it updates that row when update is
 * set, and is skipped otherwise. A row whose skip field holds the skip value is left out.
 */
public class SimpleParser extends Parser {
    private final String tag;
    private final List<String> fields;
    private final Uri uri;
    private final String[] keyFields;
    private final boolean update;
    private final String[] skip;
    private ContentValues values;
    private String field;
    private final StringBuilder text = new StringBuilder();
    private int count;
    private int done;

    public SimpleParser(Context context, String tag, String[] fields, Uri uri, ImportTask task, String[] keyFields, boolean update) {
        this(context, tag, fields, uri, task, keyFields, update, null);
    }

    public SimpleParser(Context context, String tag, String[] fields, Uri uri, ImportTask task, String[] keyFields, String[] skip) {
        this(context, tag, fields, uri, task, keyFields, false, skip);
    }

    private SimpleParser(Context context, String tag, String[] fields, Uri uri, ImportTask task, String[] keyFields, boolean update, String[] skip) {
        super(context, task);
        this.tag = tag;
        this.fields = Arrays.asList(fields);
        this.uri = uri;
        this.keyFields = keyFields != null ? keyFields : fields;
        this.update = update;
        this.skip = skip;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (qName.equals(tag + "s")) {
            String c = attributes.getValue("count");
            count = c != null ? Integer.parseInt(c) : 0;
        } else if (qName.equals(tag)) {
            values = new ContentValues();
        } else if (values != null && fields.contains(qName)) {
            field = qName;
            text.setLength(0);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (field != null)
            text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (field != null && qName.equals(field)) {
            values.put(field, text.toString());
            field = null;
        } else if (values != null && qName.equals(tag)) {
            restore(values);
            values = null;
            done++;
            if (importTask != null)
                importTask.progress(done, count);
        }
    }

    private void restore(ContentValues row) {
        if (skip != null && skip[1].equals(row.getAsString(skip[0])))
            return;
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (String key : keyFields) {
            if (where.length() > 0)
                where.append(" AND ");
            String value = row.getAsString(key);
            if (value == null) {
                where.append(key).append(" IS NULL");
            } else {
                where.append(key).append("=?");
                args.add(value);
            }
        }
        String[] whereArgs = args.toArray(new String[0]);
        Cursor cursor = context.getContentResolver().query(uri, null, where.toString(), whereArgs, null);
        boolean exists = false;
        if (cursor != null) {
            exists = cursor.getCount() > 0;
            cursor.close();
        }
        if (!exists)
            context.getContentResolver().insert(uri, row);
        else if (update)
            context.getContentResolver().update(uri, row, where.toString(), whereArgs);
    }
}
