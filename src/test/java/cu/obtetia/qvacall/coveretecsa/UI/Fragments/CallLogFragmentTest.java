package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Directory;

/** The call log tab lists the calls the call-log proxy serves, named from contacts or the directory. */
@RunWith(RobolectricTestRunner.class)
public class CallLogFragmentTest {

    /** Stands in for the contacts provider: keeps inserted rows, serves them. */
    public static class RowsProvider extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return uri; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The call log tab's list, once the loader (started 100 ms after the tab, querying on a background thread) fills it. */
    static RecyclerView calls() throws Exception {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return Drive.loadedList(CallLogFragment.getInstance().getView(), R.id.list, 1);
    }

    @Test
    public void callsAreListedWithNamesFromContactsOrDirectory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        Drive.servicesPlugin(app);
        Robolectric.setupContentProvider(RowsProvider.class, ContactsContract.AUTHORITY);
        Directory.install(app);

        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, 7);
        contact.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Ana Pérez");
        contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "52345678");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        long now = System.currentTimeMillis();
        String[] numbers = {"52345678", "106", "58765432"};
        for (int i = 0; i < numbers.length; i++)
            Drive.call(app, numbers[i], CallLog.Calls.INCOMING_TYPE, 60, now - i * 60000L);

        Drive.mainScreen();
        RecyclerView list = calls();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Ana Pérez", ((TextView) list.getChildAt(0).findViewById(R.id.txtNombre)).getText().toString());
        assertEquals("52345678", ((TextView) list.getChildAt(0).findViewById(R.id.txtNumero)).getText().toString());
        assertEquals("Policía", ((TextView) list.getChildAt(1).findViewById(R.id.txtNombre)).getText().toString());
        assertEquals("(BD) luis gomez diaz", ((TextView) list.getChildAt(2).findViewById(R.id.txtNombre)).getText().toString()); // the directory's owner
    }
}
