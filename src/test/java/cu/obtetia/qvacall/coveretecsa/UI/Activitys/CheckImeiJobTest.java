package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static cu.obtetia.qvacall.Drive.tap;
import static cu.obtetia.qvacall.Drive.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import selfcare.SelfCareStandIn;

/** The device's IMEI looked up on the carrier's check page (its stand-in) from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class CheckImeiJobTest {
    static SelfCareStandIn site;

    @BeforeClass
    public static void startSite() throws Exception {
        site = new SelfCareStandIn();
        System.setProperty("imei.check.site", site.url());
    }

    @AfterClass
    public static void stopSite() {
        site.stop();
    }

    @Test
    public void devicesImeiIsCheckedAndTheAnswerShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        Settings.Global.putInt(app.getContentResolver(), "mobile_data", 1);

        MainActivity main = Drive.mainScreen();
        Drive.drawer(main, R.id.nav_imei);
        CheckImeiActivity screen = Robolectric.buildActivity(CheckImeiActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        screen.findViewById(R.id.btnGet).performClick();
        TextView imei = screen.findViewById(R.id.txtemei);
        assertEquals("490154203237518", imei.getText().toString());
        screen.findViewById(R.id.btnCheck).performClick();
        waitForText(screen, "El código IMEI es válido en la Red ETECSA.");
        tap(screen, "Cerrar");

        // A barred IMEI, and one whose check digit is wrong, are refused by the page.
        site.bar("490154203237518");
        screen.findViewById(R.id.btnCheck).performClick();
        waitForText(screen, "El código IMEI NO es válido en la Red ETECSA.");
        tap(screen, "Cerrar");
        assertEquals("No válido en la red de ETECSA.", ((TextInputLayout) screen.findViewById(R.id.lyemei)).getError().toString());
        imei.setText("490154203237519");
        screen.findViewById(R.id.btnCheck).performClick();
        waitForText(screen, "El código IMEI NO es válido en la Red ETECSA.");
        tap(screen, "Cerrar");
        imei.setText("49015420323751");
        screen.findViewById(R.id.btnCheck).performClick();
        assertEquals("El IMEI debe tener 15 dígitos", ((TextInputLayout) screen.findViewById(R.id.lyemei)).getError().toString());
    }
}
