package cu.obtetia.qvacall.coveretecsa.etecsa.Provider;
import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cu.obtetia.qvacall.coveretecsa.etecsa.db.Directory;

@RunWith(RobolectricTestRunner.class)
public class EDataProviderTest {

    @Test
    public void queryForANumberAnswersItsRegistry() {
        Application app = RuntimeEnvironment.getApplication();
        Directory.install(app, new String[]{"5353512345", "Ana Perez", "Calle 23", "88010112345", "7"});
        Robolectric.setupContentProvider(EDataProvider.class, "cu.obtetia.qvacall.provider.EData");

        Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(EDataProvider.CONTENT_URI, "53512345"), null, null, null, null);

        assertTrue(cursor.moveToFirst());
        assertEquals("+5353512345", cursor.getString(cursor.getColumnIndex("number")));
        assertEquals("Ana Perez", cursor.getString(cursor.getColumnIndex("name")));
        assertFalse(cursor.moveToNext()); // one row: a reading loop ends
        // A number that the directory lacks: no row.
        assertFalse(app.getContentResolver().query(Uri.withAppendedPath(EDataProvider.CONTENT_URI, "53599999"), null, null, null, null).moveToFirst());
    }
}
