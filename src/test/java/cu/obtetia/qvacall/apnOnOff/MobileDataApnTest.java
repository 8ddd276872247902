package cu.obtetia.qvacall.apnOnOff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.obtetia.network.type.NetworkType;

import cu.obtetia.qvacall.coveretecsa.UI.Utils.NetworkSwitcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MobileDataApnTest {

    /** The phone's APN table (content://telephony/carriers), in memory. */
    public static class Carriers extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY, apn TEXT, type TEXT)");
            db.execSQL("INSERT INTO carriers VALUES (1, 'nauta', 'default,supl'), (2, 'mms', 'mms')");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("carriers", projection, selection, args, null, null, sort);
        }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("carriers", values, selection, args);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> reports = new ArrayList<>();

    private final NetworkSwitcher.Callback callback = new NetworkSwitcher.Callback() {
        @Override public void onConnected(NetworkType type) { reports.add(type.name()); }
        @Override public void onError(Exception exception, String msg) { reports.add("error"); }
    };

    @Test
    public void mobileDataStateIsReadFromTheHostAndTheWidgetFollowsIt() {
        context.getSystemService(WifiManager.class).setWifiEnabled(false);
        TelephonyManager data = context.getSystemService(TelephonyManager.class);
        shadowOf(data).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), data);

        shadowOf(data).setDataEnabled(false);
        assertFalse(ApnOnOff.isApnEnabled(context));
        // Data off: the switcher tries to turn it on (a root "service call" that this host can't
        // run) and reports the failure after 4 s.
        NetworkSwitcher.ensureConnection(context, callback);
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);

        shadowOf(data).setDataEnabled(true);
        assertTrue(ApnOnOff.isApnEnabled(context));
        NetworkSwitcher.ensureConnection(context, callback);

        shadowOf(data).setDataEnabled(false);
        Settings.Global.putInt(context.getContentResolver(), "mobile_data", 1);
        NetworkSwitcher.ensureConnection(context, callback);

        assertEquals("[error, MOBILE, MOBILE]", reports.toString());
    }

    @Test
    public void widgetTapRunsTheToggle() {
        context.sendBroadcast(new Intent("cu.obtetia.qvacall.apnonoff.CLICK")); // what the widget's tap sends
        ShadowLooper.idleMainLooper();
        // The toggle is a root "service call phone" that needs the telephony binder, which this host
        // lacks: data stays off.
        assertTrue(ShadowLog.getLogsForTag("ApnSwitch INFO: ").stream().anyMatch(l -> l.msg.equals("toggleApnStatus: APN-enabled: false")));
    }

    @Test
    public void apnNamesGetAndLoseTheSuffix() {
        Carriers carriers = Robolectric.setupContentProvider(Carriers.class, "telephony");
        ApnSettingsLegacy settings = new ApnSettingsLegacy();

        settings.writeEnabled(context, false);
        assertFalse(settings.readEnabled(context));
        assertEquals("nautaapndroid default,suplapndroid mmsapndroid mmsapndroid", apns(carriers));

        settings.writeEnabled(context, true);
        assertTrue(settings.readEnabled(context));
        assertEquals("nauta default,supl mms mms", apns(carriers));
    }

    private static String apns(Carriers carriers) {
        StringBuilder text = new StringBuilder();
        try (Cursor c = carriers.db.rawQuery("SELECT apn, type FROM carriers ORDER BY _id", null)) {
            while (c.moveToNext()) text.append(text.length() > 0 ? " " : "").append(c.getString(0)).append(' ').append(c.getString(1));
        }
        return text.toString();
    }
}
