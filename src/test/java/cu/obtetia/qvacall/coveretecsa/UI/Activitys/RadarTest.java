package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    @Test
    public void radarShowsTheWifiSignalLevelAndFollowsItsChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // turned off (no levels set): the radar says where to turn it on and closes
        RadarActivity off = Robolectric.buildActivity(RadarActivity.class).create().get(); // Android goes no further after a finish in onCreate
        assertEquals("Para usar el radar habilitelo en preferencias Wifi", ShadowToast.getTextOfLatestToast());
        assertTrue(off.isFinishing());

        Preferences.setRadarLevels(app, "5");
        ShadowWifiManager.setSignalLevelInPercent(0.75f); // the host's signal level of the connected network
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class).setup().get();
        waitFor(radar, "Fuerza: (3/4)");
        assertEquals("GOOD", text(radar, R.id.signal_title));

        ShadowWifiManager.setSignalLevelInPercent(0f);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        waitFor(radar, "Fuerza: (0/4)");
        assertEquals("NO_SIGNAL", text(radar, R.id.signal_title));
    }

    private static void waitFor(RadarActivity radar, String strength) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !strength.equals(text(radar, R.id.signal_number))
                && System.currentTimeMillis() < end; Thread.sleep(20))
            ShadowLooper.idleMainLooper();
        assertEquals(strength, text(radar, R.id.signal_number));
    }

    private static String text(RadarActivity radar, int id) {
        return ((TextView) radar.findViewById(id)).getText().toString();
    }
}
