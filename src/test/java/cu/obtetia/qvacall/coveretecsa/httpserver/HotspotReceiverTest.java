package cu.obtetia.qvacall.coveretecsa.httpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class HotspotReceiverTest {

    @Test
    public void wifiTurnedOnStartsTheServerAndTurnedOffStopsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int port = HttpServerTest.freePort();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("http_port", String.valueOf(port)).commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearStartedServices(); // the start's floating window

        wifi.setWifiEnabled(true);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(HttpServerService.class.getName(), start.getComponent().getClassName());
        ServiceController<HttpServerService> service = Robolectric.buildService(HttpServerService.class, start).create().startCommand(0, 1);
        assertTrue(HttpServerService.isRunning());
        HttpURLConnection page = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        assertEquals(200, page.getResponseCode());
        page.disconnect();

        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)); // still on: nothing more
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        wifi.setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(HttpServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(HttpServerService.isRunning());
    }
}
