package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Promo;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Services.DownloadOtherDataService;
import repository.RepositoryStandIn;

/** The app's repository server: the promotions that the update check asks for, and the update check itself. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryJobsTest {

    /** One for the class: the receiver, which the application loads, reads its setting once. */
    private static RepositoryStandIn repo;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void repository() throws Exception {
        repo = new RepositoryStandIn();
        System.setProperty("qvacall.repo", repo.url());
    }

    @Test
    public void promotionsDownloadedAtTheStartAreListedForTheProvinceAndOpen() throws Exception {
        repo.offer(1, "Esta versión", new byte[0]);
        repo.addPromotion(1, "Paladar El Sol", "Restaurante", 45, "45123456", "Comida criolla");
        repo.addPromotion(2, "Taller Luz", "Servicios", 45, "45654321,45111111", "Reparaciones");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("custom_Province", "Matanzas").commit();
        wifiConnected();
        MainActivity main = Drive.mainScreen();

        // The check at the start asks for the promotions: Android starts the download service.
        Intent[] download = new Intent[1];
        Drive.waitFor(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                if (DownloadOtherDataService.class.getName().equals(i.getComponent().getClassName())) download[0] = i;
            return download[0] != null;
        });
        Drive.waitFor(() -> new File(app.getFilesDir(), "http").exists()); // the start's copy of the shipped where.txt is done
        Robolectric.buildService(DownloadOtherDataService.class, download[0]).create().startCommand(0, 1);
        File where = new File(app.getFilesDir(), "where.txt");
        Drive.waitFor(() -> where.exists() && new String(Files.readAllBytes(where.toPath()), "UTF-8").contains("Taller Luz"));

        Drive.drawer(main, R.id.nav_promo);
        PromoListActivity list = Drive.next(main, PromoListActivity.class);
        ListView rows = list.findViewById(R.id.listView); // the province's promotions, then the footer
        Drive.waitFor(() -> rows.getCount() == 3 && "Taller Luz".equals(((Promo) rows.getItemAtPosition(1)).getName()));
        assertEquals("Paladar El Sol", ((Promo) rows.getItemAtPosition(0)).getName());
        rows.performItemClick(null, 1, rows.getItemIdAtPosition(1));
        PromoDetailActivity detail = Drive.next(list, PromoDetailActivity.class);
        assertEquals("Taller Luz", Drive.text(detail.getWindow().getDecorView(), R.id.txtNombre));
        assertNotNull(((ImageView) detail.findViewById(R.id.img_icon)).getDrawable());
    }

    @Test
    public void updateCheckOffersAHigherVersionAndDownloadsItsFile() throws Exception {
        MainActivity main = Drive.mainScreen(); // offline: Wi-Fi is off
        shadowOf(main).clickMenuItem(R.id.action_update);
        Drive.waitForToast("Debe estar conectado para verificar si hay actualización");

        wifiConnected();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        repo.offer(1, "Esta versión", new byte[0]);
        shadowOf(main).clickMenuItem(R.id.action_update);
        Drive.waitFor(() -> Preferences.getUpdateinfo(app) != null);
        assertNull(shadowOf(notifications).getNotification(16500)); // the same version: no update to open

        byte[] apk = "paquete de la versión 2".getBytes("UTF-8");
        repo.offer(2, "Arreglos", apk);
        shadowOf(main).clickMenuItem(R.id.action_update);
        Drive.waitFor(() -> shadowOf(notifications).getNotification(16500) != null);
        Notification update = shadowOf(notifications).getNotification(16500);
        update.contentIntent.send(); // the user opens it: the update dialog
        WidgetReciverEventActivity screen = Robolectric.buildActivity(WidgetReciverEventActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Drive.waitForText(screen, "Nueva versión 2");
        Drive.tap(screen, "Descargar");
        File file = new File(Environment.getExternalStorageDirectory(), "update.apk");
        Drive.waitFor(() -> file.exists() && file.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /** Wi-Fi connected; the device's Android id (which a device always has) identifies it to the server. */
    private void wifiConnected() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
