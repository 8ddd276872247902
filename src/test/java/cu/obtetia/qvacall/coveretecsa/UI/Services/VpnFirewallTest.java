package cu.obtetia.qvacall.coveretecsa.UI.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.VpnFirewall;

@RunWith(RobolectricTestRunner.class)
public class VpnFirewallTest {

    @Test
    public void firewallFromTheDebugDrawerStartsTheVpnServiceAfterConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // the drawer's VPN item is in debug builds
        MainActivity main = Drive.mainScreen();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_vpn).isVisible());
        Drive.drawer(main, R.id.nav_vpn);
        VpnFirewall firewall = Drive.next(main, VpnFirewall.class);

        shadowOf(app).clearStartedServices(); // those the main screen started
        firewall.findViewById(R.id.fab).performClick();
        Intent consent = shadowOf(firewall).getNextStartedActivity(); // the system's VPN consent, granted
        shadowOf(firewall).receiveResult(consent, Activity.RESULT_OK, null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MyCustomVpnService.class.getName(), start.getComponent().getClassName());
        assertEquals(MyCustomVpnService.ACTION_START_FOREGROUND_SERVICE, start.getAction());

        // Not run here: the session's VpnService.Builder.addAddress needs Android's InetAddress.parseNumericAddress,
        // which the JVM lacks (the NoSuchMethodError ends the test JVM from the session thread).
    }
}
