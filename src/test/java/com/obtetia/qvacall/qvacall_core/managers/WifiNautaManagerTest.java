package com.obtetia.qvacall.qvacall_core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import captiveportal.PortalStandIn;
import cu.obtetia.qvacall.Drive;

// The portal's pages as WifiNautaManager reads them, against the portal stand-in; the screens' login,
// counter and logout are driven in NautaWifiScreensTest.
@RunWith(RobolectricTestRunner.class)
public class WifiNautaManagerTest {
    static PortalStandIn portal;
    Context context;
    final String[] time = new String[1];
    final WifiNautaManager.UpdateTimeListener timeListener = new WifiNautaManager.UpdateTimeListener() {
        public void onTimeUpdate(String t) { time[0] = t; }
        public void onTimeError(int code) { time[0] = "error " + code; }
    };

    @BeforeClass
    public static void startPortal() throws Exception {
        portal = Drive.wifiPortal();
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop();
    }

    @Before
    public void startApp() {
        context = RuntimeEnvironment.getApplication();
        // As AppController starts them; Hawk's default encryption (Conceal) is not on the class path.
        Hawk.init(context).setEncryption(new NoEncryption()).build();
        CredentialsManager.init(context);
        WifiNautaManager.init(context);
    }

    @Test
    public void portalPagesAreRead() {
        portal.addAccount("dani@nauta.com.cu", "clave4", 90);
        WifiNautaManager.login("dani@nauta.com.cu", "clave4");
        // Hidden fields of the captive form and of the login form, the session cookie, and the
        // connection's keys from the script of the page that follows the login.
        Map<String, String> saved = Hawk.<WifiNautaManager.MapSaveClass>get("NAUTAMAPKEY").getMap();
        assertEquals("127.0.0.1", saved.get("wlanuserip"));
        assertEquals(32, saved.get("CSRFHW").length());
        assertEquals(32, saved.get("JSESSIONID").length());
        assertEquals("90", saved.get("op2"));
        assertEquals(32, saved.get("ATTRIBUTE_UUID").length());

        portal.advance(30);
        WifiNautaManager.refresh(timeListener);
        assertEquals("00:01:00", time[0]);

        final Boolean[] closed = new Boolean[1];
        WifiNautaManager.CloseListener closeListener = new WifiNautaManager.CloseListener() {
            public void OnClose(boolean ok) { closed[0] = ok; }
        };
        WifiNautaManager.logout(closeListener, false);
        // Once closed, the time answer is the portal's error word and the logout's is FAILURE.
        WifiNautaManager.refresh(timeListener);
        assertNull(time[0]);
        WifiNautaManager.logout(closeListener, false);
        assertFalse(closed[0]);
    }
}
