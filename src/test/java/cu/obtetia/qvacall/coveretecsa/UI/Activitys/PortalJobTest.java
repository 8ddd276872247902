package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static cu.obtetia.qvacall.Drive.find;
import static cu.obtetia.qvacall.Drive.tap;
import static cu.obtetia.qvacall.Drive.text;
import static cu.obtetia.qvacall.Drive.waitFor;
import static cu.obtetia.qvacall.Drive.waitForText;
import static cu.obtetia.qvacall.Drive.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.obtetia.qvacall.qvacall_core.managers.CredentialsManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.NautaWifiFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.WidgetNautaProvider;
import cu.obtetia.qvacall.coveretecsa.UI.Services.WifiWatcherService;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;
import userportal.UserPortalStandIn;

/** The user portal from a saved account, against the portal stand-in; the Wi-Fi notification's way to it. */
@RunWith(RobolectricTestRunner.class)
public class PortalJobTest {
    static UserPortalStandIn portal;

    @BeforeClass
    public static void startPortal() throws Exception {
        portal = new UserPortalStandIn();
        System.setProperty("nauta.portal.user", portal.url());
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop();
    }

    /** The saved account's "Portal Nauta" option, over mobile data, with the captcha typed in; the portal screen it opens. */
    PortalWifiActivity login(String user, String captchaOrNull, String error) throws Exception {
        Activity host = Robolectric.buildActivity(InternetProtectedActivity.class, new Intent()).setup().get();
        // Past the copy check that InternetProtectedActivity.showWifi makes (refused here), the fragment it hosts.
        ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, NautaWifiFragment.newInstance(null, null, true)).commitNow();
        tap(host, user.substring(0, user.indexOf('@')));
        tap(host, "Portal Nauta");
        tap(host, "Datos");
        waitForText(host, "Enviar");
        String captcha = portal.captcha();
        ((EditText) find(host, "Enviar").getRootView().findViewById(R.id.editCaptcha)).setText(captchaOrNull == null ? captcha : captchaOrNull);
        tap(host, "Enviar");
        if (error != null) {
            waitForText(host, error);
            return null;
        }
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PortalWifiActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PortalWifiActivity.class, next).setup().get();
    }

    @Test
    public void savedAccountLogsInRechargesTransfersListsAndLogsOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        portal.addAccount("ana@nauta.com.cu", "clave1234", 500);
        portal.addAccount("beto@nauta.com.cu", "otra5678", 0);
        portal.addRechargeCode("123456789012", 1000);
        portal.connect("ana@nauta.com.cu", new Date(), 1800, "10,50 MB", "120,30 MB");
        CredentialsManager.add("ana@nauta.com.cu", "clave1234");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(WidgetNautaProvider.class, R.layout.widget_wifi_nauta);
        tap(Robolectric.buildActivity(WidgetNautaConfig.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup().get(), "ana@nauta.com.cu");

        // A wrong captcha: the portal's error is shown.
        login("ana@nauta.com.cu", "x", "El código de la imagen es incorrecto.");
        PortalWifiActivity screen = login("ana@nauta.com.cu", null, null);
        assertEquals("ana@nauta.com.cu", ((TextView) screen.findViewById(R.id.txtAccount)).getText().toString());
        assertEquals("$4,50 CUC", ((TextView) screen.findViewById(R.id.txtSaldo)).getText().toString());
        // The account's widget shows the balance and time that the login read.
        assertEquals("$4,50 CUC", text(widgets.getViewFor(widgetId), R.id.textmontoprincipal));
        assertEquals("04:30:00", text(widgets.getViewFor(widgetId), R.id.texttimeleft));

        // Recharge with a code: a used code is refused, then the balance is read again.
        screen.findViewById(R.id.btn_recharge).performClick();
        ((EditText) screen.findViewById(R.id.etrecarga)).setText("123456789012");
        screen.findViewById(R.id.btn_recarga).performClick();
        waitForToast("Cuenta recargada con éxito.");
        waitFor(() -> "$14,50 CUC".equals(((TextView) screen.findViewById(R.id.txtSaldo)).getText().toString()));
        screen.findViewById(R.id.btn_recharge).performClick();
        ((EditText) screen.findViewById(R.id.etrecarga)).setText("123456789012");
        screen.findViewById(R.id.btn_recarga).performClick();
        waitForToast("Ha ocurrido un error al recargar la cuenta.");

        // Transfer to another account.
        screen.findViewById(R.id.btn_transfer).performClick();
        ((EditText) screen.findViewById(R.id.txt_user)).setText("beto");
        ((EditText) screen.findViewById(R.id.txt_monto)).setText("2.50");
        screen.findViewById(R.id.btn_recarga).performClick();
        tap(screen, "Continuar");
        waitForToast("Transferencia realizada con éxito.");
        assertEquals(250, portal.balance("beto@nauta.com.cu"));
        waitFor(() -> "$12,00 CUC".equals(((TextView) screen.findViewById(R.id.txtSaldo)).getText().toString()));

        // The three histories: month, its summary, then the details screen.
        int[] buttons = {R.id.btn_history_con, R.id.btn_history_recharge, R.id.btn_history_transfers};
        String[] rows = {"120,30 MB", "$10,00", "beto@nauta.com.cu"};
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
        for (int i = 0; i < 3; i++) {
            screen.findViewById(buttons[i]).performClick();
            waitForText(screen, month);
            tap(screen, month);
            waitForText(screen, "Detalles");
            tap(screen, "Detalles");
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            PortalWifiDetailsActivity details = Robolectric.buildActivity(PortalWifiDetailsActivity.class,
                    shadowOf(screen).getNextStartedActivity()).setup().get();
            RecyclerView list = details.findViewById(R.id.detailsList);
            assertEquals(1, list.getAdapter().getItemCount());
            assertTrue(find(details, rows[i]) != null);
        }

        // A wrong current password: the portal's own reason is shown.
        screen.findViewById(R.id.btn_change_pass).performClick();
        ((EditText) screen.findViewById(R.id.txt_old)).setText("mala");
        ((EditText) screen.findViewById(R.id.txt_new)).setText("nueva9876");
        ((EditText) screen.findViewById(R.id.txt_new_r)).setText("nueva9876");
        screen.findViewById(R.id.btn_recarga).performClick();
        waitForToast("La contraseña actual es incorrecta.");

        screen.findViewById(R.id.btn_close).performClick();
        tap(screen, "Continuar");
        waitForText(screen, "Se ha cerrado la sesión correctamente.");
        tap(screen, "Aceptar");
        assertTrue(screen.isFinishing());

        // Logged in again, the password is changed; the saved account is dropped.
        PortalWifiActivity again = login("ana@nauta.com.cu", null, null);
        again.findViewById(R.id.btn_change_pass).performClick();
        ((EditText) again.findViewById(R.id.txt_old)).setText("clave1234");
        ((EditText) again.findViewById(R.id.txt_new)).setText("nueva9876");
        ((EditText) again.findViewById(R.id.txt_new_r)).setText("nueva9876");
        again.findViewById(R.id.btn_recarga).performClick();
        waitFor(again::isFinishing);
        assertEquals("nueva9876", portal.password("ana@nauta.com.cu"));
        assertTrue(CredentialsManager.isEmpty());
    }

    /** The Wi-Fi watcher's update for a safe Wi-Fi without internet: the secure notification offers the portal, which answers here. */
    @Test
    public void safeWifiNotificationOffersTheUserPortal() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiWatcherService.UpdateNotificationInfo(app, (WifiManager) app.getSystemService(Context.WIFI_SERVICE), true);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(NotificationHelper.wifiSecureNotificationId) != null);
        List<String> actions = new ArrayList<>();
        for (Notification.Action action : shadowOf(manager).getNotification(NotificationHelper.wifiSecureNotificationId).actions)
            actions.add(action.title.toString());
        assertEquals(Arrays.asList("Apagar Wifi", "Portal Nauta", "Loguearse"), actions);
    }
}
