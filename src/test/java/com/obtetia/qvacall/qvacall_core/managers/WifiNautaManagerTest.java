package com.obtetia.qvacall.qvacall_core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.obtetia.qvacall.qvacall_core.util.Credential;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import captiveportal.PortalStandIn;

// The Wi-Fi login as the screens run it (WifiLoginTask's login, WifiNautaConnectActivity's time and
// logout), against the portal stand-in. The manifest's Application (AppController) does not compile yet.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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
        portal = new PortalStandIn();
        // The settings that WifiNautaManager reads for its captive and portal addresses (the portal's
        // when the class loads, so before any use of it in this run).
        System.setProperty("nauta.wifi.start", portal.url());
        System.setProperty("nauta.wifi.portal", portal.portalUrl());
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
    public void savedAccountLogsInShowsTimeLeftAndIsDeleted() {
        portal.addAccount("ana@nauta.com.cu", "clave1", 3600);
        CredentialsManager.add("ana@nauta.com.cu", "clave1");
        CredentialsManager.setPinCode("ana@nauta.com.cu", 1234);
        Credential saved = CredentialsManager.get().get(0);
        assertTrue(CredentialsManager.checkPinCode(saved.getUsername(), 1234));

        assertEquals(WifiNautaManager.LOGINSTATUS.CONNECTED, WifiNautaManager.login(saved.getUsername(), saved.getPass()));
        assertTrue(portal.isOnline("ana@nauta.com.cu"));
        assertTrue(WifiNautaManager.isThisUser(context, "ana@nauta.com.cu"));
        WifiNautaManager.refresh(timeListener);
        assertEquals("01:00:00", time[0]);

        CredentialsManager.remove(saved);
        CredentialsManager.init(context);
        assertTrue(CredentialsManager.isEmpty());
    }

    @Test
    public void wrongPasswordAndEmptyUserAreRefusedByThePortal() {
        portal.addAccount("beto@nauta.com.cu", "clave2", 3600);
        // The portal answers with its login form again, its error as the page's alert.
        assertEquals(WifiNautaManager.LOGINSTATUS.FAIL, WifiNautaManager.login("beto@nauta.com.cu", "otra"));
        assertEquals("El nombre de usuario o la contraseña son incorrectos.", portal.lastError());
        assertEquals(WifiNautaManager.LOGINSTATUS.FAIL, WifiNautaManager.login("", "clave2"));
        assertEquals("Introduzca su nombre de usuario.", portal.lastError());
        assertFalse(portal.isOnline("beto@nauta.com.cu"));
    }

    @Test
    public void logoutRecordsTheUsedTime() {
        portal.addAccount("caro@nauta.com.cu", "clave3", 3600);
        assertEquals(WifiNautaManager.LOGINSTATUS.CONNECTED, WifiNautaManager.login("caro@nauta.com.cu", "clave3"));
        portal.advance(600);
        final Boolean[] closed = new Boolean[1];
        WifiNautaManager.CloseListener closeListener = new WifiNautaManager.CloseListener() {
            public void OnClose(boolean ok) { closed[0] = ok; }
        };
        assertEquals(WifiNautaManager.LOGINSTATUS.CONNECTED, WifiNautaManager.logout(closeListener, false));
        assertTrue(closed[0]);
        assertEquals("00:10:00", portal.closedSessions("caro@nauta.com.cu").get(0)[2]);
        WifiNautaManager.reset(context);
        assertTrue(WifiNautaManager.isEmpty());

        WifiNautaManager.login("caro@nauta.com.cu", "clave3");
        WifiNautaManager.refresh(timeListener);
        assertEquals("00:50:00", time[0]);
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
