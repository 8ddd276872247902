package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static cu.obtetia.qvacall.Drive.find;
import static cu.obtetia.qvacall.Drive.tap;
import static cu.obtetia.qvacall.Drive.waitFor;
import static cu.obtetia.qvacall.Drive.waitForText;
import static cu.obtetia.qvacall.Drive.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.obtetia.qvacall.qvacall_core.managers.MiCubacelCredentialsManager;
import com.obtetia.qvacall.qvacall_core.session.CubacelSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.MiCubacelFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.StatsFragment;
import selfcare.SelfCareStandIn;

/** The self-care site (log in, balances and bonuses, offers, a credit advance, usage stats), against its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelfCareJobTest {
    static SelfCareStandIn site;

    @BeforeClass
    public static void startSite() throws Exception {
        site = new SelfCareStandIn();
        System.setProperty("mi.cubacel.login", site.url());
        System.setProperty("mi.cubacel.site", site.url());
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @Test
    public void logsInShowsBalancesRequestsAdvanceListsOffersAndStats() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        Settings.Global.putInt(app.getContentResolver(), "mobile_data", 1);
        site.addLine("52345678", "clave1", "Juan", 1250, "10-05-2030");
        site.addPack("52345678", "myStat_VOZ", 120, "MIN", 25, "05-05-2030", "Minutos nacionales");
        site.addPack("52345678", "myStat_3001", 1.5, "GB", 12, "22-04-2030", "Paquete de datos");
        site.addPack("52345678", "myStat_bonusVOZI", 10, "MIN", 5, "15-04-2030", "Bono de voz");
        site.addCreditBonus("52345678", 500, "20-04-2030");
        site.addOffer("Plan <b>4 GB</b>", "Todas las redes", "4 GB por 30 días", "Precio: 10 CUC");
        site.addOffer("Bolsa de SMS", "", "20 SMS", "");

        // The self-care section of the main screen, as MainActivity.showMicubacelFragment hosts it past its copy check.
        MainActivity main = Drive.mainScreen();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, MiCubacelFragment.newInstance("", "")).commitNow();
        tap(main, "Acepto");

        ((EditText) main.findViewById(R.id.phone_number)).setText("52345678");
        ((EditText) main.findViewById(R.id.password)).setText("mala");
        main.findViewById(R.id.micubacel_sign_in_button).performClick();
        waitForText(main, "Número de teléfono o contraseña incorrectos.");
        ((EditText) main.findViewById(R.id.password)).setText("clave1");
        ((android.widget.CompoundButton) main.findViewById(R.id.rememberme)).setChecked(true);
        main.findViewById(R.id.micubacel_sign_in_button).performClick();
        waitFor(() -> MiCubacelCredentialsManager.get().size() == 1);
        assertEquals("Juan", MiCubacelCredentialsManager.get().get(0).getAlias());

        // A data session is open (as the floating window service starts one): each read of the account joins it.
        CubacelSession.startSession(app);
        tap(main, "Juan");
        tap(main, "Ver información");
        PortalMiCubacelActivity account = Robolectric.buildActivity(PortalMiCubacelActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> "12.50".equals(((TextView) account.findViewById(R.id.txtCredit)).getText().toString()));
        assertEquals("120 MIN", ((TextView) account.findViewById(R.id.txtvoz)).getText().toString());
        assertEquals("1.5 GB", ((TextView) account.findViewById(R.id.txtdata)).getText().toString());
        assertEquals("10 MIN", ((TextView) account.findViewById(R.id.txtbonovoz)).getText().toString());
        assertEquals("5 CUC\n (20-04-2030) ", ((TextView) account.findViewById(R.id.txtCreditBon)).getText().toString());

        // A credit advance of 1 CUC, confirmed past the warnings; the debt then shows.
        account.findViewById(R.id.btn_recharge).performClick();
        tap(account, "1 CUC");
        tap(account, "Solicitar");
        waitForToast("Solicitud procesada correctamente");
        assertEquals(1350, site.credit("52345678"));
        site.use("52345678", "myStat_3001", 0.5);
        account.findViewById(R.id.fab).performClick();
        waitFor(() -> "1 GB".equals(((TextView) account.findViewById(R.id.txtdata)).getText().toString()));
        assertEquals("1.00 CUC", ((TextView) account.findViewById(R.id.txtDeuda)).getText().toString());

        // The offers list.
        OfertasEtecsaShowActivity offers = Robolectric.buildActivity(OfertasEtecsaShowActivity.class).setup().get();
        RecyclerView list = offers.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertNotNull(find(offers, "Todas las redes"));

        // The usage stats: the two readings of the session. The screen's copy check refuses here,
        // so its fragment is hosted as showStats would.
        assertEquals(2, CubacelSession.latestSession(app).getAccounts().size());
        MiCubacelStatsActivity stats = Robolectric.buildActivity(MiCubacelStatsActivity.class).setup().get();
        assertEquals(true, ShadowToast.getTextOfLatestToast().startsWith("Las principales funcionalidades"));
        stats.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, StatsFragment.Companion.newInstance("")).commitNow();
        RecyclerView sessions = stats.findViewById(R.id.portal_stats_list);
        assertEquals(1, sessions.getAdapter().getItemCount());
    }
}
