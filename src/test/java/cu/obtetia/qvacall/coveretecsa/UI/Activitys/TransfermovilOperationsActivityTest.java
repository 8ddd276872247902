package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static cu.obtetia.qvacall.Drive.text;
import static cu.obtetia.qvacall.coveretecsa.backup.BackupRoundTripTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.dashboard.OperationsFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.dashboard.TransferDashboardFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.FILTER;

/**
 * The bank's PAGOxMOVIL messages in the phone's SMS store become the Transfermovil screen's
 * operations and dashboard totals; the filter narrows the list.
 */
@RunWith(RobolectricTestRunner.class)
public class TransfermovilOperationsActivityTest {
    private TransfermovilOperationsActivity activity;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        Robolectric.setupContentProvider(SmsStore.class, ProxyUris.smsProxyUri.getAuthority());
        SmsStore.db = SQLiteDatabase.create(null);
        SmsStore.db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, type INTEGER)");
        // The companion app that proxies the SMS store is installed.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "cu.obtetia.qvacall.plugins.qvacallservices";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
        Preferences.setTransfermovilEnable(RuntimeEnvironment.getApplication(), true);
        Preferences.setOperation(RuntimeEnvironment.getApplication(), null);
        TransfermovilOperationsActivity.filter = new FILTER();

        inbox("PAGOxMOVIL", "Banco Metropolitano. La Transferencia fue completada.\nBeneficiario: 9224069990123456\nTitular: Juan Perez\n"
                + "Monto: 200.00 CUP\nSaldo restante es: 1320.50\nNro. Transaccion: MM1234567", 1710072000000L); // 10 March 2024
        inbox("PAGOxMOVIL", "Se ha realizado una transferencia a la cuenta 9205129970123456 de 500.00 CUP. Nro. Transaccion TMW123456\nBanco Metropolitano", 1710158400000L);
        inbox("PAGOxMOVIL", "Banco Popular. La recarga se realizo con exito. Monto: 50.00 CUP. Telefono: 52345678. Transaccion: RM998877. Saldo restante: 950.00", 1710244800000L);
        inbox("PAGOxMOVIL", "Usted se ha autenticado en la plataforma de pagos moviles del Banco Metropolitano", 1710248400000L);
        inbox("Cubacel", "Se ha realizado una transferencia a la cuenta 9205129970123456 de 900.00 CUP. Nro. Transaccion XX1", 1710248400000L);

        activity = Robolectric.buildActivity(TransfermovilOperationsActivity.class).setup().get();
        // Rebuilding reads the whole store again and tells both pages to reload.
        shadowOf(activity).clickMenuItem(R.id.action_rebuild);
        waitUntil(() -> rows().size() > 0 && !text(dashboard(), R.id.ingresosCUP).startsWith("0.0"));
    }

    @Test
    public void bankSmsAreListedAsOperations() {
        List<String> rows = rows();
        assertEquals(rows.toString(), 4, rows.size()); // the month header and three operations
        assertTrue(rows.get(0), rows.get(0).contains("marzo de 2024"));
        assertTrue(rows.get(1), rows.get(1).contains("RECARGA_MOVIL") && rows.get(1).contains("-50.0 CUP") && rows.get(1).contains("12-3-2024"));
        assertTrue(rows.get(2), rows.get(2).contains("TRANSFERENCIA") && rows.get(2).contains("+500.0 CUP") && rows.get(2).contains("11-3-2024"));
        assertTrue(rows.get(3), rows.get(3).contains("TRANSFERENCIA") && rows.get(3).contains("-200.0 CUP") && rows.get(3).contains("10-3-2024"));
        // The sign-in message is no operation: it goes to the access list.
        assertEquals(1, Preferences.getOperations(activity).getAccesControl().size());
    }

    @Test
    public void dashboardTotalsTheMonth() {
        View d = dashboard();
        assertEquals("500.0 CUP", text(d, R.id.ingresosCUP));
        assertEquals("250.0 CUP", text(d, R.id.gastosCUP));
        assertEquals("250.0 CUP", text(d, R.id.balanceCUP));
        assertEquals("1820.5 CUP", text(d, R.id.saldoCUP)); // the last known balance plus the later credit
        assertEquals("marzo de 2024", text(d, R.id.headerBalance));
    }

    @Test
    public void filterNarrowsTheList() throws Exception {
        activity.findViewById(R.id.fab).performClick();
        clickDialogItem(0); // Banco
        clickDialogItem(2); // BPA
        waitUntil(() -> rows().size() == 2);
        assertTrue(rows().get(1).contains("RECARGA_MOVIL"));
        assertEquals("Filtros: BPA ", ((TextView) activity.findViewById(R.id.txtFilter)).getText().toString());

        activity.findViewById(R.id.lyfilter).performClick();
        waitUntil(() -> rows().size() == 4);
        assertFalse(activity.findViewById(R.id.lyfilter).isShown());
    }

    private void inbox(String address, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
    }

    private View fragmentView(Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type + " not shown");
    }

    private View dashboard() {
        return fragmentView(TransferDashboardFragment.class);
    }

    /** The texts of each row the operations list shows, joined. */
    private List<String> rows() {
        ViewGroup list = fragmentView(OperationsFragment.class).findViewById(R.id.mList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collect(list.getChildAt(i), row);
            if (row.length() > 0) rows.add(row.toString());
        }
        return rows;
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.append(((TextView) v).getText()).append(' ');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static void clickDialogItem(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = find(dialog.getWindow().getDecorView(), ListView.class);
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The phone's SMS store (content://sms/inbox), also served through the companion app's proxy. */
    public static class SmsStore extends ContentProvider {
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("sms", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put("type", "inbox".equals(uri.getLastPathSegment()) ? 1 : 2);
            return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("sms", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("sms", values, selection, args);
        }
    }
}
