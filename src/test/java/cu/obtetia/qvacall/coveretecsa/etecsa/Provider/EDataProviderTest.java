package cu.obtetia.qvacall.coveretecsa.etecsa.Provider;
import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EDataProviderTest {

    /** The directory app's provider, which answers a number with its registry as JSON in the extras. */
    public static class DirectoryProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            Bundle extras = new Bundle();
            extras.putString("all", "{\"number\":\"" + uri.getLastPathSegment() + "\",\"name\":\"Ana Perez\",\"address\":\"Calle 23\"}");
            extras.putInt("type", 2);
            cursor.setExtras(extras);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void queryForANumberAnswersItsRegistry() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(DirectoryProvider.class, "cu.obtetia.dbprovider.provider.EData");
        Robolectric.setupContentProvider(EDataProvider.class, "cu.obtetia.qvacall.provider.EData");

        Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(EDataProvider.CONTENT_URI, "53512345"), null, null, null, null);

        assertTrue(cursor.moveToFirst());
        assertEquals("53512345", cursor.getString(cursor.getColumnIndex("number")));
        assertEquals("Ana Perez", cursor.getString(cursor.getColumnIndex("name")));
    }
}
