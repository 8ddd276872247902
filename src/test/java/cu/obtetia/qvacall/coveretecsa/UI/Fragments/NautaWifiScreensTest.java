package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import static cu.obtetia.qvacall.Drive.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obtetia.qvacall.qvacall_core.managers.CredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import captiveportal.PortalStandIn;
import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.AppController;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.InternetProtectedActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetNautaConfig;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WifiNautaConnectActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.WidgetNautaProvider;
import cu.obtetia.qvacall.coveretecsa.UI.Services.WifiSpecialFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

/**
 * The Wi-Fi screen (NautaWifiFragment in InternetProtectedActivity), its saved accounts, the
 * login and its counter (WifiNautaConnectActivity), the logout, the widget and the floating window,
 * against the captive-portal stand-in that the settings nauta.wifi.start / nauta.wifi.portal point at.
 */
@RunWith(RobolectricTestRunner.class)
public class NautaWifiScreensTest {
    static PortalStandIn portal;
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<InternetProtectedActivity> hostRun;
    InternetProtectedActivity host;
    NautaWifiFragment screen;

    @BeforeClass
    public static void startPortal() throws Exception {
        portal = Drive.wifiPortal();
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop();
    }

    @Before
    public void loadSavedState() throws Exception {
        appStarted();
        CredentialsManager.init(app);
        WifiNautaManager.init(app);
    }

    @Test
    public void accountIsSavedFromTheFormMadeDefaultAndDeletedWithItsPin() throws Exception {
        openWifiScreen();
        fillForm("ana", "clave1", true); // not on the portal: the login fails, the account stays saved
        waitFor(() -> shown("Error") != null);
        click(shown("Error"), "Cerrar");
        CredentialsManager.init(app); // read back from storage
        assertEquals("ana@nauta.com.cu", CredentialsManager.get().get(0).getUsername());
        assertEquals("ana", card(screen, 0).<TextView>findViewById(R.id.txtName).getText().toString());

        card(screen, 0).performClick();
        click(shown("Opciones"), "Establecer cuenta por defecto");
        assertEquals(View.VISIBLE, card(screen, 0).findViewById(R.id.btndefault).getVisibility());

        CredentialsManager.setPinCode("ana@nauta.com.cu", 4321); // as a restored backup brings it
        card(screen, 0).performClick();
        click(shown("Opciones"), "Eliminar cuenta");
        ((EditText) shown("PIN").findViewById(R.id.pass_text)).setText("99999999999"); // too long for a number: a wrong PIN
        click(shown("PIN"), "Aceptar");
        assertEquals(1, list(screen).getAdapter().getItemCount());
        card(screen, 0).performClick();
        click(shown("Opciones"), "Eliminar cuenta");
        ((EditText) shown("PIN").findViewById(R.id.pass_text)).setText("4321");
        click(shown("PIN"), "Aceptar");
        CredentialsManager.init(app);
        assertTrue(CredentialsManager.isEmpty());
        assertEquals(0, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void savedAccountLogsInAndTheCounterRuns() throws Exception {
        portal.addAccount("beto@nauta.com.cu", "clave2", 3600);
        CredentialsManager.add("beto@nauta.com.cu", "clave2");
        openWifiScreen();
        card(screen, 0).performClick();
        click(shown("Opciones"), "Acceder Nauta");
        WifiNautaConnectActivity counter = connectScreen();
        assertTrue(portal.isOnline("beto@nauta.com.cu"));
        TextView time = counter.findViewById(R.id.txtTime);
        // 01:00:00 from the portal; the timer's first tick comes at once and takes a second off.
        waitFor(() -> time.getText().toString().equals("00:59:59"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:59:57", time.getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheLoginErrorAndAnEmptyUserIsRefused() throws Exception {
        portal.addAccount("caro@nauta.com.cu", "clave3", 3600);
        openWifiScreen();
        fillForm("caro", "otra", false);
        waitFor(() -> shown("Error") != null);
        // The portal answers with its form and alert; the code shows its own message for any failure.
        assertTrue(text(shown("Error")).contains("Ocurrió un error en el proceso de registro"));
        assertEquals("El nombre de usuario o la contraseña son incorrectos.", portal.lastError());
        click(shown("Error"), "Cerrar");

        fillForm("", "clave3", false);
        assertEquals("Debe especificar un usuario y una clave.", ShadowToast.getTextOfLatestToast());
        assertFalse(portal.isOnline("caro@nauta.com.cu"));
        assertTrue(WifiNautaManager.isEmpty());
    }

    @Test
    public void closeSessionEndsItAndThePortalRecordsTheTimeUsed() throws Exception {
        portal.addAccount("dani@nauta.com.cu", "clave4", 3600);
        CredentialsManager.add("dani@nauta.com.cu", "clave4");
        WifiNautaManager.login("dani@nauta.com.cu", "clave4"); // a session left open
        portal.advance(600);
        openWifiScreen();
        assertEquals(View.VISIBLE, card(screen, 0).findViewById(R.id.footer).getVisibility()); // marked as connected
        card(screen, 0).performClick();
        click(shown("Opciones"), "Cerrar sesión");
        WifiNautaConnectActivity counter = connectScreen();
        waitFor(() -> shown("Información") != null);
        assertTrue(text(shown("Información")).contains("Se ha cerrado la sesión correctamente."));
        click(shown("Información"), "Aceptar");
        assertTrue(counter.isFinishing());
        assertTrue(WifiNautaManager.isEmpty());
        assertFalse(portal.isOnline("dani@nauta.com.cu"));
        assertEquals("00:10:00", portal.closedSessions("dani@nauta.com.cu").get(0)[2]);
    }

    @Test
    public void widgetShowsItsAccountAndFloatingWindowCountsDownAndLogsOut() throws Exception {
        portal.addAccount("eva@nauta.com.cu", "clave5", 120);
        CredentialsManager.add("eva@nauta.com.cu", "clave5");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(WidgetNautaProvider.class, R.layout.widget_wifi_nauta);
        WidgetNautaConfig config = Robolectric.buildActivity(WidgetNautaConfig.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get();
        click(shown("Seleccione cuenta a monitorear"), "eva@nauta.com.cu");
        assertTrue(config.isFinishing());
        View widget = widgets.getViewFor(widgetId);
        assertEquals("eva@nauta.com.cu", widget.<TextView>findViewById(R.id.txtaccountName).getText().toString());
        // A tap opens the Wi-Fi screen with the widget's account, to log in.
        widget.findViewById(R.id.principal).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationHelper.wifiActionName, opened.getAction());
        WidgetReciverEventActivity receiver = Robolectric.buildActivity(WidgetReciverEventActivity.class, opened).setup().get();
        Intent wifi = shadowOf(receiver).getNextStartedActivity();
        assertEquals(InternetProtectedActivity.class.getName(), wifi.getComponent().getClassName());
        assertEquals("clave5", wifi.getStringExtra("password"));

        ShadowSettings.setCanDrawOverlays(true);
        openWifiScreen();
        shadowOf(app).clearStartedServices(); // the start's floating window
        card(screen, 0).performClick();
        click(shown("Opciones"), "Acceder Nauta");
        WifiNautaConnectActivity counter = connectScreen();
        waitFor(() -> counter.<TextView>findViewById(R.id.txtTime).getText().toString().equals("00:01:59"));
        Intent floating = shadowOf(counter).getNextStartedService();
        assertEquals(WifiSpecialFloatingWindowService.class.getName(), floating.getComponent().getClassName());
        Robolectric.buildService(WifiSpecialFloatingWindowService.class, floating).create().startCommand(0, 1);
        List<View> overlay = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        TextView timer = overlay.get(overlay.size() - 1).findViewById(R.id.textView);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // from the screen's time, a tick at once and one a second later
        assertEquals("00:01:57", timer.getText().toString());

        timer.performClick(); // opens its items
        overlay.get(overlay.size() - 1).findViewById(R.id.btn_salir).performClick();
        waitFor(() -> WifiNautaManager.isEmpty());
        assertEquals("Se ha cerrado la sesión correctamente.", ShadowToast.getTextOfLatestToast());
        assertFalse(portal.isOnline("eva@nauta.com.cu"));
    }

    @Test
    public void radarGpsStopsWhenTheScreenIsLeftAndStartsAgainOnReturn() throws Exception {
        Preferences.Init(app);
        Preferences.setRadarLevels(app, "1");
        Preferences.setLastUpdateDate(app, "" + System.currentTimeMillis()); // updates checked today: the app's network receiver asks no server
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openWifiScreen();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as the system names it
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        ShadowLooper.idleMainLooper();
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        hostRun.pause(); // the user leaves the screen
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        hostRun.resume(); // and comes back: the sticky Wi-Fi state starts the radar again
        ShadowLooper.idleMainLooper();
        assertEquals(1, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    private void openWifiScreen() {
        hostRun = Robolectric.buildActivity(InternetProtectedActivity.class).setup();
        host = hostRun.get();
        // showWifi stops at the copy check (the licence library's native answers "not verified"):
        // the fragment is put in place as showWifi puts it past that check.
        screen = NautaWifiFragment.newInstance(null, null, false);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commitNow();
        click(shown("Términos"), "Acepto");
    }

    private void fillForm(String user, String pass, boolean remember) {
        if (screen.getView().findViewById(R.id.email_login_form).getVisibility() != View.VISIBLE)
            screen.getView().findViewById(R.id.newAccountAction).performClick();
        ((EditText) screen.getView().findViewById(R.id.username)).setText(user);
        ((EditText) screen.getView().findViewById(R.id.password)).setText(pass);
        ((Checkable) screen.getView().findViewById(R.id.rememberme)).setChecked(remember);
        screen.getView().findViewById(R.id.nauta_sign_in_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The counter screen that the login (or the session options) opened. */
    private WifiNautaConnectActivity connectScreen() throws Exception {
        Intent[] intent = new Intent[1];
        waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
                if (next.getComponent().getClassName().equals(WifiNautaConnectActivity.class.getName()))
                    intent[0] = next;
            return intent[0] != null;
        });
        WifiNautaConnectActivity counter = Robolectric.buildActivity(WifiNautaConnectActivity.class, intent[0]).setup().get();
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS); // its first time query
        return counter;
    }

    /** The list of saved accounts on the screen, laid out. */
    static RecyclerView list(android.support.v4.app.Fragment screen) {
        RecyclerView list = screen.getView().findViewById(R.id.acountrview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 400);
        return list;
    }

    static View card(android.support.v4.app.Fragment screen, int i) {
        return list(screen).getChildAt(i);
    }

    static Dialog shown(String title) {
        ShadowLooper.idleMainLooper();
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            TextView t = all.get(i).findViewById(com.obtetia.libs.build_core.R.id.alertTitle);
            if (all.get(i).isShowing() && t != null && title.contentEquals(t.getText()))
                return all.get(i);
        }
        return null;
    }

    /** Clicks the dialog's button or list row with this text. */
    static void click(Dialog dialog, String text) {
        View found = find(dialog.getWindow().getDecorView(), text);
        if (found.getParent() instanceof ListView) {
            ListView rows = (ListView) found.getParent();
            int position = rows.getPositionForView(found);
            rows.performItemClick(found, position, rows.getItemIdAtPosition(position));
        } else
            found.performClick();
        ShadowLooper.idleMainLooper();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ListView) {
            view.measure(0, 0);
            view.layout(0, 0, 480, 2000);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(com.obtetia.libs.build_core.R.id.message)).getText().toString();
    }

    /**
     * AppController loads the saved accounts and the session on its own thread: it ends first, so that
     * its load can't come between a test's changes and their saving.
     */
    static void appStarted() throws InterruptedException {
        for (int quiet = 0, i = 0; quiet < 10 && i < 1000; i++, Thread.sleep(20))
            quiet = Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack)
                    .anyMatch(frame -> frame.getClassName().startsWith(AppController.class.getName() + "$"))) ? 0 : quiet + 1;
    }
}
