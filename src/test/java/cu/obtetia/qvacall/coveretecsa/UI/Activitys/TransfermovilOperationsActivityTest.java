package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static cu.obtetia.qvacall.Drive.sms;
import static cu.obtetia.qvacall.Drive.text;
import static cu.obtetia.qvacall.coveretecsa.backup.BackupRoundTripTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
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

import cu.obtetia.qvacall.Drive;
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
        Application app = RuntimeEnvironment.getApplication();
        Drive.servicesPlugin(app); // the companion app that proxies the SMS store
        Preferences.setTransfermovilEnable(app, true);
        Preferences.setOperation(app, null);
        TransfermovilOperationsActivity.filter = new FILTER();

        sms(app, "PAGOxMOVIL", "Banco Metropolitano. La Transferencia fue completada.\nBeneficiario: 9224069990123456\nTitular: Juan Perez\n"
                + "Monto: 200.00 CUP\nSaldo restante es: 1320.50\nNro. Transaccion: MM1234567", 1, 1710072000000L); // 10 March 2024
        sms(app, "PAGOxMOVIL", "Se ha realizado una transferencia a la cuenta 9205129970123456 de 500.00 CUP. Nro. Transaccion TMW123456\nBanco Metropolitano", 1, 1710158400000L);
        sms(app, "PAGOxMOVIL", "Banco Popular. La recarga se realizo con exito. Monto: 50.00 CUP. Telefono: 52345678. Transaccion: RM998877. Saldo restante: 950.00", 1, 1710244800000L);
        sms(app, "PAGOxMOVIL", "Usted se ha autenticado en la plataforma de pagos moviles del Banco Metropolitano", 1, 1710248400000L);
        sms(app, "Cubacel", "Se ha realizado una transferencia a la cuenta 9205129970123456 de 900.00 CUP. Nro. Transaccion XX1", 1, 1710248400000L);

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
}
