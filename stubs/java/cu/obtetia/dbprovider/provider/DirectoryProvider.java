// Stands in for the content provider of the directory database app (authority
// cu.obtetia.dbprovider.provider.EData), an app that no registry here serves. Written from its callers
// (PhoneRegistry.getContactFromProvider, ProviderFragment): it reads the directory app's own file, which the
// system property dbprovider.file names, with the tables fix and movil.
package cu.obtetia.dbprovider.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Helpers.EtecsaNativeHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.FixPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;

/**
 * edata/NUMBER: the registry of that number (fixed or mobile by the number's form) as JSON in the
 * extra "all", with its kind (1 fixed, 2 mobile) in "type"; no extras when it is not found. A fixed
 * number found in several provinces carries the other candidates in its allFind.
 * edata with a selection: the rows of the table named by the first argument that match it, ordered
 * by the second and at most as many as the third.
 */
public class DirectoryProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = System.getProperty("dbprovider.file");
        if (path == null || !new File(path).exists()) return null;
        if (uri.getPathSegments().size() > 1) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"number", "name", "address", "province"});
            Preferences.Init(getContext()); // the look-up reads the code before a mobile number's eight digits from prefix_db: this file's
            Preferences.setDBPrefix(getContext(), EtecsaNativeHelper.extractDbPrefix(getContext(), path));
            PhoneRegistry registry = EtecsaNativeHelper.searchNumber(getContext(), uri.getLastPathSegment(), false, null, path);
            if (registry != null) {
                if (registry instanceof FixPhoneRegistry) { // the other candidates; the client adds this one
                    List<FixPhoneRegistry> others = new ArrayList<>();
                    if (registry.getAllFind() != null)
                        for (FixPhoneRegistry fix : registry.getAllFind()) if (fix != registry) others.add(fix);
                    registry.setAllFind(others);
                }
                cursor.addRow(new Object[]{registry.getNumber(), registry.getName(), registry.getAddress(), registry.getProvince()});
                Bundle extras = new Bundle();
                extras.putString("all", new Gson().toJson(registry));
                extras.putInt("type", registry.getType());
                cursor.setExtras(extras);
            }
            return cursor;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        return db.query(selectionArgs[0], projection, TextUtils.isEmpty(selection) ? null : selection, null,
                null, null, selectionArgs[1], selectionArgs[2]);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
