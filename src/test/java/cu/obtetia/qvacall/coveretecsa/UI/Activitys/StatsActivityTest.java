package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static cu.obtetia.qvacall.Drive.sms;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.quick.QuickDashboardStylesTest;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.AbstractQuickFragment;

/** The statistics screen, opened from the dashboard, lists the stored transfer history and its totals. */
@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    @Test
    public void statsListTheTransferHistoryWithItsTotals() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Drive.servicesPlugin(app);
        long now = System.currentTimeMillis();
        sms(app, "Cubacel", "Usted ha recibido 5.00 CUC del numero 52345678. Saldo $12.50, linea activa hasta 10-10-24 vence 10-11-24.", 1, now - 7200000);
        sms(app, "Cubacel", "Usted ha transferido 2.50 CUC al numero 53987654. Saldo $10.00, linea activa hasta 10-10-24 vence 10-11-24.", 1, now - 3600000);
        sms(app, "52345678", "Usted ha recibido mi mensaje?", 1, now - 1800000);

        AbstractQuickFragment dashboard = QuickDashboardStylesTest.startDashboard("3");
        QuickDashboardStylesTest.tile(dashboard, "Estadísticas").performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, open).setup().get();
        ListView list = stats.findViewById(R.id.listView);
        TextView out = stats.findViewById(R.id.txtout);
        Drive.waitFor(() -> list.getAdapter().getCount() > 0 && !"$0.00".contentEquals(out.getText())); // the totals and the list are read on background threads
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("53987654 (Desconocido)", ((TextView) list.getChildAt(0).findViewById(R.id.txtRemitente)).getText().toString());
        assertEquals("Le doné 2.5 CUC", ((TextView) list.getChildAt(0).findViewById(R.id.txtBody)).getText().toString().split(",")[0]);
        assertEquals("Me donó 5.0 CUC", ((TextView) list.getChildAt(1).findViewById(R.id.txtBody)).getText().toString().split(",")[0]);
        assertEquals("$5.00", ((TextView) stats.findViewById(R.id.txtin)).getText().toString());
        assertEquals("$2.70", out.getText().toString()); // 2.50 sent plus the 0.20 fee of one transfer
        assertEquals("$2.30", ((TextView) stats.findViewById(R.id.txttotal)).getText().toString());
        assertEquals("$0.00", ((TextView) stats.findViewById(R.id.txtsms)).getText().toString()); // only sent messages are priced
        assertEquals(View.GONE, stats.findViewById(R.id.lymobileData).getVisibility()); // unlicensed: no data statistics
    }
}
