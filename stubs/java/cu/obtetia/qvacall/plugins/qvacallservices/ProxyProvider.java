// Stands in for the two content providers of the qvacallservices plugin, another app that no registry here
// serves: cu.obtetia.qvacall.plugins.qvacallservices.provider.calllogsproxy and .provider.smsproxy (path
// proxydata, see cu.obtetia.ProxyUris), through which the app reads and changes the device's call log and SMS
// store. Written from the app's calls on them: query with projection, selection and order, insert, delete;
// like the device's own providers, each query's cursor follows the address it was asked at (the app asks at the
// proxy's address), and a change notifies the address it was made at.
package cu.obtetia.qvacall.plugins.qvacallservices;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's store, kept by each registered provider in an SQLite database in memory: the calls (the
 * CallLog.Calls columns that the app names) for the call-log proxy, the messages (type 1 received, 2 sent)
 * for the SMS proxy.
 */
public class ProxyProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER,"
                + " new INTEGER, name TEXT, numberlabel TEXT, numbertype INTEGER)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, type INTEGER, date INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getAuthority().endsWith(".smsproxy") ? "sms" : "calls";
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        changed(uri);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = db.delete(table(uri), selection, selectionArgs);
        changed(uri);
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
