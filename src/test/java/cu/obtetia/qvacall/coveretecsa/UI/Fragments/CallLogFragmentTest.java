package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;

/** Issue 5, job 1: the call log tab lists the calls the call-log proxy serves, named from contacts or the directory. */
@RunWith(RobolectricTestRunner.class)
public class CallLogFragmentTest {

    /** Stands in for the hosting providers (call-log proxy plugin, contacts): keeps inserted rows, serves them. */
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

    @Test
    public void callsAreListedWithNamesFromContactsOrDirectory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "cu.obtetia.qvacall.plugins.qvacallservices";
        shadowOf(app.getPackageManager()).installPackage(plugin);
        Robolectric.setupContentProvider(RowsProvider.class, ProxyUris.callLogsProxyUri.getAuthority());
        Robolectric.setupContentProvider(RowsProvider.class, ContactsContract.AUTHORITY);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomeseee133", true).commit();

        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, 7);
        contact.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Ana Pérez");
        contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "52345678");
        app.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        long now = System.currentTimeMillis();
        String[] numbers = {"52345678", "106"};
        for (int i = 0; i < numbers.length; i++) {
            ContentValues call = new ContentValues();
            call.put(CallLog.Calls._ID, i + 1);
            call.put(CallLog.Calls.NUMBER, numbers[i]);
            call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            call.put(CallLog.Calls.DURATION, 60);
            call.put(CallLog.Calls.DATE, now - i * 60000L);
            app.getContentResolver().insert(ProxyUris.callLogsProxyUri, call);
        }

        MainActivity screen = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) { // accept the terms
            TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            if (title != null && "Términos de uso básico".contentEquals(title.getText()))
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the fragment starts its loader after 100 ms
        RecyclerView list = CallLogFragment.getInstance().getView().findViewById(R.id.list);
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() == 0; i++) { // the loader queries on a background thread
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ana Pérez", ((TextView) list.getChildAt(0).findViewById(R.id.txtNombre)).getText().toString());
        assertEquals("52345678", ((TextView) list.getChildAt(0).findViewById(R.id.txtNumero)).getText().toString());
        assertEquals("Policía", ((TextView) list.getChildAt(1).findViewById(R.id.txtNombre)).getText().toString());
    }
}
