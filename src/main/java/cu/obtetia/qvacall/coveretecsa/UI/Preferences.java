/*
 * Keeps many of the app's settings and cached values in one default SharedPreferences store, held
 * in a static field that Init fills from a Context. Most accessors first check that the field is
 * set and call Init when it is not, then read or write one key with a fixed default; accessors
 * without a Context parameter skip that check and rely on an earlier Init. Some keys are built by
 * appending a version name, widget name, id or number to a base string, which gives each of these
 * its own entry. Structured objects are stored as Gson JSON strings. showDBDialog and searchBd
 * scan the saved, listed and mounted storage locations for a database file that Utils.isValidDB
 * accepts.
 */
package cu.obtetia.qvacall.coveretecsa.UI;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetia.qvacall.qvacall_core.db.schema.ContactBook;
import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.EMEventos;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Updater;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.AboutActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.OperationLists;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.NumericValues;
import cu.obtetia.qvacall.coveretecsa.UI.errors.UiException;
import cu.obtetia.qvacall.coveretecsa.UI.quick.QuickCount;
import cu.obtetia.qvacall.coveretecsa.etecsa.filter.StorageLocations;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Helpers.EtecsaHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Has only static members; its state is the preferences field plus the alternativedbPath list, and
 * every caller in the process shares both.
 */
@SuppressWarnings("deprecation")
public class Preferences {
    /**
     * Stays null until Init runs, and Init is the only place in this class that assigns it.
     * isInit, get and getPreferences all expose this same reference. Accessors that take no
     * Context use it directly, so calling them before any Init throws NullPointerException.
     */
    private static SharedPreferences preferences;
    /**
     * Candidate database files that showDBDialog checks, in list order, when external storage is
     * mounted. The list is public and mutable, so entries added from elsewhere are checked as
     * well.
     */
    public static ArrayList<String> alternativedbPath = new ArrayList<String>();
    /**
     * Base of the per-version splash key. showSplash and setSplashStatus append the installed
     * versionName, so with versionName "2.0" the key becomes "splash2.0", and a newly installed
     * version starts again from the default.
     */
    public static final String SPLASHBASE = "splash";
    /**
     * Base key that setFacebookShareTime and getFacebookTime combine with versionName. The value
     * lives either in these preferences or in Settings.System, depending on the API level.
     */
    public static final String FACEBOOKTIME = "facebookshareTimeManager";
    /**
     * Base key that setInstallTime and getInstallTime combine with versionName. It is split
     * between the two stores by the same API-level test.
     */
    public static final String INSTALLTIME = "installTimeManager";
    /**
     * Key under which setUpdateInfo stores an Updater as Gson JSON and getUpdateinfo reads it
     * back.
     */
    public static final String UPDATEINFO = "update_info";
    /**
     * Key of the boolean that setDBMessageStatus writes.
     */
    public static final String DBMESSAGE = "dbmessage";
    /**
     * Key holding the ContactBook JSON written by both setDatabaseSchema overloads and parsed by
     * GetDatabaseSchema.
     */
    public static String DBSCHEMA = "db_shcema";

    static {
        // The first four entries are fixed absolute paths. The last two are resolved against
        // Environment.getExternalStorageDirectory() once, when the class loads, so they do not
        // follow later changes to storage.
        alternativedbPath.add("/storage/etecsa/etecsa.db");
        alternativedbPath.add("/mnt/sdcard/zapya/misc/etecsa.db");
        alternativedbPath.add("/mnt/sdcard/zapya/folder/etecsa/etecsa.db");
        alternativedbPath.add("/storage/sdcard1/zapya/misc/etecsa.db");
        alternativedbPath.add(Environment.getExternalStorageDirectory() + "/etecsamarcos/etecsa.db");
        alternativedbPath.add(Environment.getExternalStorageDirectory() + "/Etecsa 2015/etecsa.db");
    }

    public static void Init(Context context)
    {
        // Uses the package's default preferences file, so these accessors share one file with any
        // screen that reads the PreferenceManager defaults. Calling Init again just reassigns the
        // field; many setters below do that on every call.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        File f = new File("");
    }

    public static boolean isInit() {
        // Returns true once Init has stored a SharedPreferences. Both guard forms used in this
        // class, !isInit() and getPreferences() == null, test this same condition.
        return getPreferences() != null;
    }

    /**
     * Returns the same shared instance as getPreferences, for callers that need direct access to
     * keys that no method here wraps.
     */
    public static SharedPreferences get() {
        return getPreferences();
    }

    public static void setDatabaseSchema(Context context, ContactBook contactBook) {
        if (!Preferences.isInit())
            Init(context);
        // Serializes the whole ContactBook with Gson and stores it under DBSCHEMA. apply updates
        // the in-memory map at once and writes to disk later, so GetDatabaseSchema sees the new
        // value right away.
        SharedPreferences.Editor ed = getPreferences().edit();
        String strObj = new Gson().toJson(contactBook);
        ed.putString(DBSCHEMA, strObj);
        ed.apply();
    }

    /**
     * Stores the string unchanged under DBSCHEMA. It must be JSON that Gson can map to
     * ContactBook, or the fromJson call in GetDatabaseSchema fails.
     */
    public static void setDatabaseSchema(Context context, String dbSchema) {
        if (!Preferences.isInit())
            Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString(DBSCHEMA, dbSchema);
        ed.apply();
    }

    public static ContactBook GetDatabaseSchema(Context context) {
        if (!Preferences.isInit())
            Init(context);
        Gson gson = new Gson();
        String json = getPreferences().getString(DBSCHEMA, null);
        // When no schema is stored, a fresh ContactBook is returned instead of null, so callers
        // need no null check. Stored text that is not valid JSON makes fromJson throw instead.
        if (json == null) {
            return new ContactBook();
        }
        return gson.fromJson(json, ContactBook.class);
    }

    public static Boolean getDataNotificationActiveStatus(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        // Defaults to false until setDataNotificationActiveStatus writes a value.
        return getPreferences().getBoolean("isdataActive", false);
    }

    public static String getDefaultWifiAccount(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        // Returns an empty string when no default account has been chosen; setDefaultWifiAccount
        // stores the account text as given.
        return getPreferences().getString("wifi_default", "");
    }

    public static void setDefaultWifiAccount(Context mcontext, String account) {
        if (!Preferences.isInit())
            Init(mcontext);
        getPreferences().edit().putString("wifi_default", account).apply();
    }

    public static void setDataNotificationActiveStatus(Context mcontext, Boolean status) {
        if (!Preferences.isInit())
            Init(mcontext);
        // commit writes synchronously on the calling thread and returns when the file is written,
        // unlike the apply used by most setters here.
        getPreferences().edit().putBoolean("isdataActive", status).commit();
    }

    public static Boolean getWidgetBackgroundUpdate(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        // Defaults to true when unset, as do wifi_watcher and advanced_network read by the next
        // two methods.
        return getPreferences().getBoolean("background_widgetupdate", true);
    }

    public static Boolean isWifiWatcherEnable(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        return getPreferences().getBoolean("wifi_watcher", true);
    }

    public static Boolean isAdvancedNetworkNotif(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        return getPreferences().getBoolean("advanced_network", true);
    }

    public static int getWidgetBackgroundUpdateRate(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // The rate is stored as text and parsed here; the default "1" gives 1. Stored text that is
        // not an integer makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(getPreferences().getString("background_widgetupdate_rate", "1"));
    }

    public static Boolean getIDMBackgroundUpdate(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        return getPreferences().getBoolean("background_idmfloating", true);
    }

    public static int getIDMBackgroundUpdateRate(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Uses the same text-to-int scheme with default "60", so an unset key yields 60.
        return Integer.parseInt(getPreferences().getString("background_idmfloating_rate", "60"));
    }

    public static Boolean getIDMBackgroundLarge(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        return getPreferences().getBoolean("background_idmfloating_large", true);
    }

    public static String getIDMBackgroundUpdateTam(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Returns the stored text unparsed, with default "14".
        return getPreferences().getString("background_idmfloating_tama", "14");
    }

    public static Boolean getIDMBackgroundUpdateBONO(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Reads background_idmfloating_nac, default true. The MAIL variant below defaults to false
        // and the INT variant to true.
        return getPreferences().getBoolean("background_idmfloating_nac", true);
    }

    public static Boolean getIDMBackgroundUpdateMAIL(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("background_idmfloating_mail", false);
    }

    public static Boolean getIDMBackgroundUpdateINT(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("background_idmfloating_int", true);
    }

    public static Boolean getIDMPopupTheme(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        // The IDM popup theme and transparency flags are read from keys separate from the general
        // floating_window_theme and floating_window_transparent flags below.
        return getPreferences().getBoolean("floating_window_themeidm", true);
    }

    public static Boolean getIDMPopupTransparent(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        return getPreferences().getBoolean("floating_window_transparentidm", true);
    }

    public static int getRadarLevels(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // The default "0" parses to 0. setRadarLevels stores whatever string it is given, so a
        // non-integer written there makes this getter throw NumberFormatException.
        return Integer.parseInt(getPreferences().getString("radar_levels", "0"));
    }

    public static void setRadarLevels(Context mcontext, String val) {
        if (!Preferences.isInit())
            Init(mcontext);
        getPreferences().edit().putString("radar_levels", val).apply();
    }

    public static Boolean getAutoDisableWifiStatus(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        // Defaults to false. The time read by getAutoDisableWifiTime is a separate text key with
        // default "59", which parses to 59.
        return getPreferences().getBoolean("wifi_autodisable", false);
    }

    public static Integer getAutoDisableWifiTime(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        return Integer.parseInt(getPreferences().getString("wifi_autodisable_time", "59"));
    }

    public static void setOreoBlockNotificationStatus(Context mcontext, Boolean status) {
        if (!Preferences.isInit())
            Init(mcontext);
        // Writes the isOreoNotified flag with apply; getOreoBlockNotificationStatus reads it back
        // with default false.
        getPreferences().edit().putBoolean("isOreoNotified", status).apply();
    }

    public static Boolean getOreoBlockNotificationStatus(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        return getPreferences().getBoolean("isOreoNotified", false);
    }

    public static String UseAlternativeSearchModule(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        // Returns the stored text choice unparsed, with default "2".
        return getPreferences().getString("native_engine_db", "2");
    }

    public static String gethoneNumber(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        // Returns null when no number has been saved; setphoneNumber writes the value with commit.
        return getPreferences().getString("custom_phone_number", null);
    }

    public static void setphoneNumber(Context mcontext, String data) {
        if (!Preferences.isInit())
            Init(mcontext);
        getPreferences().edit().putString("custom_phone_number", data).commit();
    }

    public static String getProvince(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        // Returns null when no province has been saved; setProvince writes it with commit.
        return getPreferences().getString("custom_Province", null);
    }

    public static void setProvince(Context mcontext, String data) {
        if (!Preferences.isInit())
            Init(mcontext);
        getPreferences().edit().putString("custom_Province", data).commit();
    }

    public static boolean isCorrupt(Context context) {
        // From API 23 (M) the flag lives in these preferences. On older releases it is read from
        // Settings.System through the content resolver, where 1 means set and the default 0 means
        // not set. In both branches the key is a fixed prefix joined with
        // AboutActivity.prefSuffix.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Calls Init unconditionally here, reloading the default preferences even when already
            // set; the pre-M branch does not touch these preferences at all.
            Init(context);
            return getPreferences().getBoolean("qvacall" + AboutActivity.prefSuffix, false);
        } else {
            return android.provider.Settings.System.getInt(context.getContentResolver(), "qvacall" + AboutActivity.prefSuffix, 0) == 1;
        }

    }

    public static boolean isInitBadLic(Context context) {
        // Uses the same storage split as isCorrupt, with "badlic" appended to the key. It returns
        // false when the key is unset in either store.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Init(context);
            return getPreferences().getBoolean("qvacall" + AboutActivity.prefSuffix + "badlic", false);
        } else {
            return android.provider.Settings.System.getInt(context.getContentResolver(), "qvacall" + AboutActivity.prefSuffix + "badlic", 0) == 1;
        }
    }

    public static void setInitBadLic(Context context) {
        // Stores true (1 on pre-M releases) under the same key isInitBadLic reads. No method here
        // writes false back.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Init(context);
            getPreferences().edit().putBoolean("qvacall" + AboutActivity.prefSuffix + "badlic", true).commit();
        } else {
            android.provider.Settings.System.putInt(context.getContentResolver(), "qvacall" + AboutActivity.prefSuffix + "badlic", 1);
        }
    }

    public static boolean showSplash(Context context) throws PackageManager.NameNotFoundException, UiException {
        // Unlike most getters, this one does not initialize itself: it throws UiException when
        // Init has not run. The key is SPLASHBASE plus versionName with default true, so it
        // returns true for each new version until setSplashStatus stores false for that version.
        if (!Preferences.isInit()) {
            throw new UiException("Preference not initializated");
        }
        return getPreferences().getBoolean(SPLASHBASE + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, true);
    }

    public static boolean resetStat(Context context) {
        if (!Preferences.isInit())
            Init(context);
        try {
            // Reads a per-version key that defaults to true; markresetStat stores false under the
            // same key. If the package-info lookup throws, the catch prints the trace and control
            // falls through to return true.
            return getPreferences().getBoolean("resetstatonnewversion" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Writes false under the current version's key, so resetStat returns false for this
     * version.
     */
    public static void markresetStat(Context context) {
        if (!Preferences.isInit())
            Init(context);
        try {
            getPreferences().edit().putBoolean("resetstatonnewversion" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, false).commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean hiddenmode(Context context) {
        if (!Preferences.isInit())
            Init(context);
        // Defaults to false. activatehiddenmode writes only true, with commit.
        return getPreferences().getBoolean("hiddenmode", false);
    }

    public static void activatehiddenmode(Context context) {
        if (!Preferences.isInit())
            Init(context);
        getPreferences().edit().putBoolean("hiddenmode", true).commit();
    }

    public static boolean keep_stat(Context context) {
        if (!Preferences.isInit())
            Init(context);
        // Reads keep_stat with default false. The pop_up_transparent, pop_up_theme and
        // cerrar_aviso_llamada flags below default to true.
        return getPreferences().getBoolean("keep_stat", false);
    }

    public static boolean pop_up_transparent(Context context) {
        if (!Preferences.isInit())
            Init(context);
        return getPreferences().getBoolean("pop_up_transparent", true);
    }

    public static boolean pop_up_theme(Context context) {
        if (!Preferences.isInit())
            Init(context);
        return getPreferences().getBoolean("pop_up_theme", true);
    }

    public static boolean cerrar_aviso_llamada(Context context) {
        if (!Preferences.isInit())
            Init(context);
        return getPreferences().getBoolean("cerrar_aviso_llamada", true);
    }

    public static boolean use_floating_window(Context context) {
        if (!Preferences.isInit())
            Init(context);
        // On API 23 and later, the stored choice is ignored when the app may not draw overlays, so
        // the result is false even if the preference is true. Older releases skip this check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context))
                return false;
        }
        return getPreferences().getBoolean("use_floating_window", true);
    }

    public static boolean use_wifi_floating_window(Context context) {
        if (!Preferences.isInit())
            Init(context);
        // Uses the same overlay-permission check before reading counter_wifi_use_floating_window.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context))
                return false;
        }
        return getPreferences().getBoolean("counter_wifi_use_floating_window", true);
    }

    public static boolean floating_window_transparent(Context context) {
        if (!Preferences.isInit())
            Init(context);
        return getPreferences().getBoolean("floating_window_transparent", true);
    }

    public static boolean floating_window_theme(Context context) {
        if (!Preferences.isInit())
            Init(context);
        return getPreferences().getBoolean("floating_window_theme", true);
    }

    public static boolean show_donacition_notification(Context context) {
        if (!Preferences.isInit())
            Init(context);
        return getPreferences().getBoolean("show_donacition_notification", true);
    }

    public static boolean rechargeFromWindow(Context context) {
        if (!Preferences.isInit())
            Init(context);
        return getPreferences().getBoolean("recharge_from_fast_window", true);
    }

    public static boolean transferFromWindow(Context context) {
        if (!Preferences.isInit())
            Init(context);
        return getPreferences().getBoolean("transfer_from_fast_window", true);
    }

    /**
     * Tests qvacall_actions_count against two thresholds. Before the first show the count must
     * exceed 100; that first hit sets qvacall_actions_first_show and resets the count to 0. After
     * that the count must exceed 200. Example: a count of 101 with the flag false returns true and
     * resets the count; later, 150 returns false and 201 returns true and resets again. A call
     * that returns false writes nothing.
     */
    public static boolean showCarteldeDonacion(Context context) {
        if (!Preferences.isInit())
            Init(context);
        int actionCOunt = getPreferences().getInt("qvacall_actions_count", 0);
        if (!getPreferences().getBoolean("qvacall_actions_first_show", false)) {
            if (actionCOunt > 100) {
                getPreferences().edit().putBoolean("qvacall_actions_first_show", true).apply();
                resetAction(context);
                return true;
            }
        } else {
            if (actionCOunt > 200) {
                resetAction(context);
                return true;
            }
        }
        return false;
    }

    public static void setAction(Context context) {
        if (!Preferences.isInit())
            Init(context);
        // Reads the counter, adds one and stores it, raising the count that showCarteldeDonacion
        // compares against 100 and 200.
        int actionCOunt = getPreferences().getInt("qvacall_actions_count", 0);
        actionCOunt++;
        // apply exists only from API 9 (GINGERBREAD); older releases have only commit, hence the
        // branch. The same pattern recurs in many setters below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            getPreferences().edit().putInt("qvacall_actions_count", actionCOunt).apply();
        } else {
            getPreferences().edit().putInt("qvacall_actions_count", actionCOunt).commit();
        }
    }

    /**
     * Sets the counter back to 0. showCarteldeDonacion calls this each time it returns true, so
     * counting restarts from zero.
     */
    public static void resetAction(Context context) {
        if (!Preferences.isInit())
            Init(context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            getPreferences().edit().putInt("qvacall_actions_count", 0).apply();
        } else {
            getPreferences().edit().putInt("qvacall_actions_count", 0).commit();
        }
    }

    public static boolean show_last_alert(Context context) {
        if (!Preferences.isInit())
            Init(context);
        return getPreferences().getBoolean("show_last_alert", true);
    }

    public static NumericValues getCostModel(Context context) {
        if (!Preferences.isInit())
            Init(context);
        // Returns null, not an empty object, when nothing is saved, so callers must handle null.
        // resetCostModel removes the key to return to that state.
        String json = getPreferences().getString("stat_temporal_data", null);
        if (json == null)
            return null;
        return new Gson().fromJson(json, NumericValues.class);
    }

    public static void resetCostModel(Context context) {
        if (!Preferences.isInit())
            Init(context);
        // remove with commit deletes the entry synchronously, so a getCostModel call that follows
        // returns null.
        getPreferences().edit().remove("stat_temporal_data").commit();
    }

    public static void setCostModel(Context context, NumericValues info) {
        if (!Preferences.isInit())
            Init(context);
        Gson gsonWrite = new Gson();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            getPreferences().edit().putString("stat_temporal_data", gsonWrite.toJson(info)).apply();
        } else {
            getPreferences().edit().putString("stat_temporal_data", gsonWrite.toJson(info)).commit();
        }
    }

    public static ArrayList<EMEventos> getEMEventos(Context context) {
        if (!Preferences.isInit())
            Init(context);
        String json = getPreferences().getString("em_eventos", null);
        if (json == null) {
            return new ArrayList<EMEventos>();
        }
        // TypeToken keeps the element type, which List<EMEventos> loses at runtime; with a plain
        // List.class Gson would build generic maps instead of EMEventos. For a List type Gson
        // builds an ArrayList, which matches the declared return type.
        return new Gson().fromJson(json, new TypeToken<List<EMEventos>>() {
        }.getType());
    }

    public static void setEMEventos(Context context, String info) {
        if (!Preferences.isInit())
            Init(context);
        Gson gsonWrite = new Gson();
        // The caller's string is stored unchanged, so it must be a JSON array of EMEventos objects
        // for getEMEventos to parse it.
        getPreferences().edit().putString("em_eventos", info).apply();
    }

    public static OperationLists getOperations(Context context) {
        if (!Preferences.isInit())
            Init(context);
        String json = getPreferences().getString("trasfermovil_operations", null);
        // The literal "null" check covers a null OperationLists saved through setOperation,
        // because Gson writes a null object as the text null. Both that case and a missing key
        // yield an empty OperationLists.
        if (json == null || json.equals("null")) {
            return new OperationLists();
        }
        return new Gson().fromJson(json, OperationLists.class);
    }

    public static void setOperation(Context context, OperationLists info) {
        if (!Preferences.isInit())
            Init(context);
        Gson gsonWrite = new Gson();
        // Serializes the whole OperationLists and replaces the previous value in one write.
        String stringval = gsonWrite.toJson(info);
        getPreferences().edit().putString("trasfermovil_operations", stringval).apply();
    }

    public static NumericValues getCostModel(Context context, String number) {
        if (!Preferences.isInit())
            Init(context);
        // The key is "stat_temporal_data_number" followed by number, so number "X1" gives
        // "stat_temporal_data_numberX1". A null number becomes the text "null" in the key. Returns
        // null when nothing is stored for that number.
        String json = getPreferences().getString("stat_temporal_data_number" + number, null);
        if (json == null)
            return null;
        return new Gson().fromJson(json, NumericValues.class);
    }

    public static void setCostModel(Context context, NumericValues info, String number) {
        if (!Preferences.isInit())
            Init(context);
        Gson gsonWrite = new Gson();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            // Writes under the same per-number key that the two-argument getCostModel reads. The
            // key without a number, used by the other overload, is left untouched.
            getPreferences().edit().putString("stat_temporal_data_number" + number, gsonWrite.toJson(info)).apply();
        } else {
            getPreferences().edit().putString("stat_temporal_data_number" + number, gsonWrite.toJson(info)).commit();
        }
    }

    public static boolean show_calllog_from_bd(Context context) {
        if (!Preferences.isInit())
            Init(context);
        return getPreferences().getBoolean("show_calllog_from_bd", true);
    }

    public static int http_port(Context context) {
        if (!Preferences.isInit())
            Init(context);
        // The port is stored as text; the default "8888" parses to 8888. Non-numeric text makes
        // this throw NumberFormatException.
        return Integer.parseInt(getPreferences().getString("http_port", "8888"));
    }

    public static boolean show_smslog_from_bd(Context context) {
        if (!Preferences.isInit())
            Init(context);
        return getPreferences().getBoolean("show_smslog_from_bd", false);
    }

    public static String getLastUpdateDate(Context context) {
        if (!Preferences.isInit())
            Init(context);
        // Returns null until setLastUpdateDate stores a string. The value is kept exactly as
        // given, with no format check.
        return getPreferences().getString("get_last_update_to_server", null);
    }

    public static void setLastUpdateDate(Context context, String date) {
        if (!Preferences.isInit())
            Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("get_last_update_to_server", date);
        ed.apply();
    }

    public static boolean usingAnimations(Context context) {
        if (!Preferences.isInit())
            Init(context);
        return getPreferences().getBoolean("using_animations", true);
    }

    public static boolean show_allprize(Context context) {
        if (!Preferences.isInit())
            Init(context);
        return getPreferences().getBoolean("showIncomingPrize", true);
    }

    public static void setFacebookShareTime(Context context) throws PackageManager.NameNotFoundException {
        // Stores the current time in milliseconds under FACEBOOKTIME plus versionName, replacing
        // any earlier value. API 23 and later use these preferences; older releases use
        // Settings.System. A NameNotFoundException from the version lookup reaches the caller.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Preferences.isInit())
                Init(context);
            long timeSaved = getPreferences().getLong(FACEBOOKTIME + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, -1);
            SharedPreferences.Editor ed = getPreferences().edit();
            ed.putLong(FACEBOOKTIME + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, new Date().getTime());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                ed.apply();
            } else {
                ed.commit();
            }
        } else {
            Settings.System.putLong(context.getContentResolver(), FACEBOOKTIME + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, new Date().getTime());
        }
    }

    public static long getFacebookTime(Context context) throws PackageManager.NameNotFoundException {
        // Reads from the store chosen by the same API-level test as the setter and returns -1 when
        // nothing is stored for the current version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Preferences.isInit())
                Init(context);
            return getPreferences().getLong(FACEBOOKTIME + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, -1);
        } else {
            return Settings.System.getLong(context.getContentResolver(), FACEBOOKTIME + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, -1);
        }
    }

    public static void setInstallTime(Context context) throws PackageManager.NameNotFoundException, UiException {
        // On API 23 and later it throws UiException if Init has not run, and writes the current
        // time only while the per-version key is still -1, so the first call for a version keeps
        // its time. On older releases it writes Settings.System on every call, replacing the
        // earlier time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Preferences.isInit()) {
                throw new UiException("Preference not initializated");
            }
            long timeSaved = getPreferences().getLong(INSTALLTIME + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, -1);
            if (timeSaved == -1) {
                SharedPreferences.Editor ed = getPreferences().edit();
                ed.putLong(INSTALLTIME + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, new Date().getTime());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                    ed.apply();
                } else {
                    ed.commit();
                }
            }
        } else {
            Settings.System.putLong(context.getContentResolver(), INSTALLTIME + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, new Date().getTime());
        }
    }

    public static String DBPath(Context context, String defaultPath) {
        if (!Preferences.isInit())
            Init(context);
        // Returns db_path_etecsa, or the caller's defaultPath when unset. This key differs from
        // EtecsaHelper.DBPATHTAG, which getDBPath and setDBPath use.
        return getPreferences().getString("db_path_etecsa", defaultPath);
    }

    public static long getInstallTime(Context context) throws PackageManager.NameNotFoundException, UiException {
        // Uses the same storage split and UiException guard as setInstallTime, and returns -1 when
        // no time is stored for this version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Preferences.isInit()) {
                throw new UiException("Preference not initializated");
            }
            return getPreferences().getLong(INSTALLTIME + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, -1);
        } else {
            return Settings.System.getLong(context.getContentResolver(), INSTALLTIME + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, -1);
        }
    }

    public static void setSplashStatus(Context context, Boolean status) throws PackageManager.NameNotFoundException {
        // Has no Init guard, so Init must have run before. It writes status under SPLASHBASE plus
        // versionName, the key showSplash reads.
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putBoolean(SPLASHBASE + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, status);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            ed.apply();
        } else {
            ed.commit();
        }
    }

    // FIXME heavy process
    public static boolean showDBDialog(Context context) {
        // Returns false as soon as any candidate is a valid database, and true when none is.
        // Candidates are checked in this order: the saved path from getDBPath, the
        // alternativedbPath entries (only while external storage is MEDIA_MOUNTED), a recursive
        // search of each mounted volume, then each storage path. Any exception in the first three
        // stages returns true; that includes the NullPointerException from getDBPath before Init.
        String[] paths;
        try {
            String path = getDBPath();
            // Checking the saved path first means a still-valid stored database needs no directory
            // scanning at all.
            if (path != null && Utils.isValidDB(context, new File(path))) {
                return false;
            }
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                for (String p : alternativedbPath) {
                    File dbFile = new File(p);
                    if (Utils.isValidDB(context, dbFile)) {
                        return false;
                    }
                }
            }
            // searchBd walks each mounted volume root, descending up to eight directory levels.
            List<String> listmount = StorageLocations.getMountedVolumes();
            for (int p = 0; p < listmount.size(); p++) {
                if (searchBd(context, new File(listmount.get(p)))) {
                    return false;
                }
            }
            // paths is assigned only inside this try, and its catch returns, so the loop below
            // always gets an assigned array.
            paths = StorageLocations.getStoragePaths();
        } catch (Exception k) {
            return true;
        }
        try {
            for (int p = 0; p < paths.length; p++) {
                if (searchBd(context, new File(paths[p]))) {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;  // Not DB actived or auto selected
    }

    public static boolean searchBd(Context context, File path) {
        // Starts the recursive search at depth 0.
        return searchBd(context, path, 0);
    }

    public static boolean searchBd(Context context, File path, int deep) {
        // Walks the tree depth first, entering directories while deep is below 8. Files named
        // etecsa.db, bd.db or contact_data.db, in any letter case, go to Utils.isValidDB, and the
        // first one accepted ends the walk with true. A file that matches by name but fails
        // validation does not stop the search.
        File[] list = path.listFiles();
        // listFiles returns null when path is not a directory or cannot be read. That ends this
        // branch and also keeps the walk out of unreadable folders.
        if (list == null) {
            return false;
        }
        for (File p : list) {
            // At deep 8 a directory is not entered. It falls to the else branch, where only its
            // name is compared.
            if (p.isDirectory() && deep < 8) {
                if (searchBd(context, p, deep + 1)) {
                    return true;
                }
            } else {
                if ((p.getName().equalsIgnoreCase("etecsa.db") || p.getName().equalsIgnoreCase("bd.db") || p.getName().equalsIgnoreCase("contact_data.db")) && Utils.isValidDB(context, p)) {
                    return true;
                }
                // TODO may be add extra verifications here
            }
        }
        return false;
    }

    public static boolean isShowedDialogDB(Context context) {
        try {
            // Has no Init guard. It reads the per-version key DialogDBShowed plus versionName with
            // default false, and a failed package lookup also gives false. setShowedDialogDB
            // writes true for the current version only, so the flag starts unset again with each
            // new version.
            return getPreferences().getBoolean("DialogDBShowed" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, false);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static void setShowedDialogDB(Context context) throws PackageManager.NameNotFoundException {
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putBoolean("DialogDBShowed" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName, true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            ed.apply();
        } else {
            ed.commit();
        }
    }

    public static void setDBMessageStatus(Context context, Boolean status) {
        // Has no Init guard; it writes DBMESSAGE using the preferences from an earlier Init.
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putBoolean(DBMESSAGE, status);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            ed.apply();
        } else {
            ed.commit();
        }
    }

    public static void setDBPrefix(Context context, String DBPrefix) {
        // Stores prefix_db with apply; getDBPrefix reads it with default null.
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("prefix_db", DBPrefix);
        ed.apply();
    }

    public static void setUpdateInfo(Context context, Updater uinfo) {
        // Calls Init unconditionally, then stores the Updater as JSON under UPDATEINFO.
        // getUpdateinfo returns null when nothing has been stored.
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        Gson gson = new Gson();
        ed.putString(UPDATEINFO, gson.toJson(uinfo));
        ed.apply();

    }

    public static Updater getUpdateinfo(Context context) {
        if (!Preferences.isInit())
            Init(context);
        Gson gson = new Gson();
        String data = getPreferences().getString(UPDATEINFO, null);
        if (data == null) {
            return null;
        }
        return gson.fromJson(data, Updater.class);
    }

    public static void setSaldo(Context context, String val) {
        // This and the setSaldo setters after it each call Init unconditionally, then store the
        // caller's text as-is under their own applaication_saldo key. Nothing is parsed or
        // validated, and the getters return the text with fixed defaults.
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_saldo", val);
        ed.apply();
    }

    public static void setSaldoSMSEmpresa(Context context, String val) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_saldo_emp_sms", val);
        ed.apply();
    }

    public static void setSaldoDataEmpresa(Context context, String val) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_saldo_emp_data", val);
        ed.apply();
    }

    public static void setSaldoBono(Context context, String val) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_saldo_bono", val);
        ed.apply();
    }

    public static void setSaldoBolsa(Context context, String val) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_saldo_bolsa", val);
        ed.apply();
    }

    public static void setSaldoInternet(Context context, String internet) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_saldo_internet", internet);
        ed.apply();
    }

    public static void setSaldoBolsaValides(Context context, String date) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_saldo_bolsa_validate", date);
        ed.apply();
    }

    public static void setSaldoBolsaValidesDays(Context context, String date) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_saldo_bolsa_validatedays", date);
        ed.apply();
    }

    public static void setSaldoInternetValidez(Context context, String date) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_saldo_internet_validate", date);
        ed.apply();
    }

    public static void setSaldoInternetValidezDays(Context context, String date) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_saldo_internet_validatedays", date);
        ed.apply();
    }

    public static String getSaldoSMSEmpresa(Context context) {
        if (getPreferences() == null)
            Init(context);
        // Defaults to "0.00CUC"; the data and bolsa getters below default to "0.00MB".
        return getPreferences().getString("applaication_saldo_emp_sms", "0.00CUC");
    }

    public static String getSaldoDataEmpresa(Context context) {
        if (getPreferences() == null)
            Init(context);
        return getPreferences().getString("applaication_saldo_emp_data", "0.00MB");
    }

    public static String getSaldoBolsa(Context context) {
        if (getPreferences() == null)
            Init(context);
        return getPreferences().getString("applaication_saldo_bolsa", "0.00MB");
    }

    public static String getSaldoInternet() {
        // This getter and the four after it take no Context and do not initialize, so they need an
        // earlier Init. The amount defaults to "0.00MB" and the validity texts to "0".
        return getPreferences().getString("applaication_saldo_internet", "0.00MB");

    }

    public static String getSaldoInternetValides() {
        return getPreferences().getString("applaication_saldo_internet_validate", "0");
    }

    public static String getSaldoInternetValidesDays() {
        return getPreferences().getString("applaication_saldo_internet_validatedays", "0");
    }

    public static String getSaldoBolsaValides() {
        return getPreferences().getString("applaication_saldo_bolsa_validate", "0");
    }

    public static String getSaldoBolsaValidesDays() {
        return getPreferences().getString("applaication_saldo_bolsa_validatedays", "0");
    }

    public static void setSaldoPlanSMS(Context context, String val) {
        // The plan SMS value, validity and validity-days are stored under three separate keys. The
        // matching getters default to "0 SMS" and "0".
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_plan_sms", val);
        ed.apply();
    }

    public static void setSaldoPlanSMSValides(Context context, String date) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_plan_sms_validate", date);
        ed.apply();
    }

    public static void setSaldoPlanSMSValidesDays(Context context, String date) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_plan_sms_validatedays", date);
        ed.apply();
    }

    public static String getSaldoPlanSMS() {
        return getPreferences().getString("applaication_plan_sms", "0 SMS");
    }

    public static String getSaldoPlanSMSValides() {
        return getPreferences().getString("applaication_plan_sms_validate", "0");
    }

    public static String getSaldoPlanSMSValidesDays() {
        return getPreferences().getString("applaication_plan_sms_validatedays", "0");
    }

    public static void setSaldoPlanMIN(Context context, String val) {
        // Mirrors the plan SMS methods for minutes, with getter defaults "0 MIN" and "0".
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_plan_min", val);
        ed.apply();
    }

    public static void setSaldoPlanMINValides(Context context, String date) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_plan_min_validate", date);
        ed.apply();
    }

    public static void setSaldoPlanMINValidesDays(Context context, String date) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_plan_min_validatedays", date);
        ed.apply();
    }

    public static String getSaldoPlanMIN() {
        return getPreferences().getString("applaication_plan_min", "0 MIN");
    }

    public static String getSaldoPlanMINValides() {
        return getPreferences().getString("applaication_plan_min_validate", "0");
    }

    public static String getSaldoPlanMINValidesDays() {
        return getPreferences().getString("applaication_plan_min_validatedays", "0");
    }

    public static void setSaldoBonoTime(Context context, String time) {
        // Unlike the earlier setSaldo setters, this one and setSaldoBonoTimeSMS pick apply or
        // commit by API level.
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_saldo_bono_time", time);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            ed.apply();
        } else {
            ed.commit();
        }
    }

    public static void setSaldoBonoTimeSMS(Context context, String time) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_saldo_bono_time_sms", time);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            ed.apply();
        } else {
            ed.commit();
        }
    }

    public static void setLatestAccountWifi(Context context, String accoutn) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        // Stores the account text under latest_wifi_account; getLatestAccountForWifi returns an
        // empty string when it is unset.
        ed.putString("latest_wifi_account", accoutn);
        ed.apply();
    }

    public static void setWifiWidgetId(Context context, String widgetname, Integer id) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        // The key is widgetname followed by "wifi_widget_id", so each widget name has its own
        // slot, and getWifiWidgetId returns -1 for a name never stored. A null id throws
        // NullPointerException when it is unboxed for putInt.
        ed.putInt(widgetname + "wifi_widget_id", id);
        ed.apply();
    }

    public static void setWidgetWifiConectFecha(Context context, Long time) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        // Stores the long as given; getWidgetWifiConectFecha returns 0 when it is unset.
        ed.putLong("latest_wifi_fecha", time);
        ed.apply();
    }

    public static String getLatestAccountForWifi(Context context) {
        Init(context);
        return getPreferences().getString("latest_wifi_account", "");
    }

    public static long getWidgetWifiConectFecha(Context context) {
        Init(context);
        return getPreferences().getLong("latest_wifi_fecha", 0);
    }

    public static Integer getWifiWidgetId(Context context, String widgetname) {
        Init(context);
        return getPreferences().getInt(widgetname + "wifi_widget_id", -1);
    }

    public static String getSaldoBonoTime(Context context) {
        Init(context);
        // Returns an empty string when unset, unlike getSaldo, which defaults to "0.00".
        return getPreferences().getString("applaication_saldo_bono_time", "");
    }

    public static String getSaldo(Context context) {
        Init(context);
        return getPreferences().getString("applaication_saldo", "0.00");
    }

    public static String getSaldoBono(Context context) {
        Init(context);
        return getPreferences().getString("applaication_saldo_bono", "");
    }

    public static String getSaldoBonoCU(Context context) {
        Init(context);
        return getPreferences().getString("applaication_saldo_bono_intercu", "");
    }

    public static long getSaldoBolsaFecha(Context context) {
        Init(context);
        // These make_fecha getters return 0 when unset; the setters below store the long
        // unchanged.
        return getPreferences().getLong("applaication_saldo_bolsa_make_fecha", 0);
    }

    public static long getSaldoInternetFecha(Context context) {
        Init(context);
        return getPreferences().getLong("applaication_saldo_internet_make_fecha", 0);
    }

    public static long getSaldoPlanSMSFecha(Context context) {
        Init(context);
        return getPreferences().getLong("applaication_saldo_plan_sms_make_fecha", 0);
    }

    public static long getSaldoPlanMINFecha(Context context) {
        Init(context);
        return getPreferences().getLong("applaication_saldo_plan_min_make_fecha", 0);
    }

    public static void setSaldoFecha(Context context, long val) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        // Pairs with getSaldoFecha, which returns 0 before the first write.
        ed.putLong("applaication_saldo_fecha", val);
        ed.apply();
    }

    public static void setSaldoBolsaFecha(Context context, long val) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putLong("applaication_saldo_bolsa_make_fecha", val);
        ed.apply();
    }

    public static void setSaldoInternetFecha(Context context, long val) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putLong("applaication_saldo_internet_make_fecha", val);
        ed.apply();
    }

    public static void setSaldoPlanSMSFecha(Context context, long val) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putLong("applaication_saldo_plan_sms_make_fecha", val);
        ed.apply();
    }

    public static void setSaldoPlanMINFecha(Context context, long val) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putLong("applaication_saldo_plan_min_make_fecha", val);
        ed.apply();
    }

    public static void setSaldoVenceFecha(Context context, String val) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        // Stores the expiry text as given. Its getters default to an empty string, not the "0"
        // used by the bolsa and internet validity getters.
        ed.putString("applaication_saldo_vence_fecha", val);
        ed.apply();
    }

    public static void setSaldoVenceFechaDays(Context context, String vence) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_saldo_vence_fechadays", vence);
        ed.apply();
    }

    public static String getSaldoVenceFecha(Context context) {
        Init(context);
        return getPreferences().getString("applaication_saldo_vence_fecha", "");
    }

    public static String getSaldoVenceFechaDays(Context context) {
        Init(context);
        return getPreferences().getString("applaication_saldo_vence_fechadays", "");
    }

    public static void setSaldoVenceFinalFecha(Context context, String val) {
        Init(context);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("applaication_saldo_vence_final_fecha", val);
        ed.apply();
    }

    public static long getSaldoFecha(Context context) {
        Init(context);
        return getPreferences().getLong("applaication_saldo_fecha", 0);
    }

    public static boolean getWidgetDateFormat() {
        // Has no Init guard; defaults to true.
        return getPreferences().getBoolean("widget_dateformat", true);
    }

    public static void setNotificationComplete(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        Calendar b = Calendar.getInstance();
        // Builds today as year/month/day from Calendar. MONTH is zero-based, so any day in March
        // is written with month 2. showCumpleNotification builds the string the same way, so the
        // two agree.
        String today = b.get(Calendar.YEAR) + "/" + b.get(Calendar.MONTH) + "/" + b.get(Calendar.DATE);
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putString("lastCumpleNotify", today);
        ed.apply();
    }

    public static boolean showCumpleNotification(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        Calendar b = Calendar.getInstance();
        // Returns false only when lastCumpleNotify equals today's string. A missing value or an
        // earlier day returns true. Calendar.getInstance uses the device's default time zone, so a
        // zone change can shift which day counts as today.
        String last = getPreferences().getString("lastCumpleNotify", null);
        String today = b.get(Calendar.YEAR) + "/" + b.get(Calendar.MONTH) + "/" + b.get(Calendar.DATE);
        if (last != null) {
            if (last.equals(today)) {
                return false;
            }
        }
        return true;
    }

    public static String getDBPrefix() {
        // Has no Init guard; returns null until setDBPrefix stores a prefix.
        return getPreferences().getString("prefix_db", null);
    }

    public static void setDBPath(Context context, String path) {
        // Writes EtecsaHelper.DBPATHTAG with commit, so the path is on disk before return.
        // getDBPath and getNullDBPath both read this key with default null, and showDBDialog
        // treats null as nothing saved.
        getPreferences().edit().putString(EtecsaHelper.DBPATHTAG, path).commit();
    }

    public static String getDBPath() {
        return getPreferences().getString(EtecsaHelper.DBPATHTAG, null);
    }

    public static String getNullDBPath() {
        return getPreferences().getString(EtecsaHelper.DBPATHTAG, null);
    }

    public static String getOrder() {
        // The same "order" key is read here as a String and by isOrder as a boolean.
        // SharedPreferences throws ClassCastException when the stored type differs from the one
        // asked for, so only one of the two can read a given stored value.
        return getPreferences().getString("order", "label");
    }


    public static boolean getOrderDirection() {
        // Has no Init guard; defaults to true.
        return getPreferences().getBoolean("order_direction", true);
    }


    public static boolean showProgressOnFloatWindow(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("show_progress_on_floatwindow", true);
    }

    public static boolean showUnificate(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("saldo_unificate", true);
    }

    public static boolean shownotificationPerma(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("help_notification", true);
    }

    public static boolean shownotificationnotification_on_statisbar(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("notification_on_statisbar", true);
    }

    public static int isParticularSim(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Initializes if needed, then delegates to the no-argument version, which parses type_sim1
        // with default "1".
        return isParticularSim();
    }

    public static int isParticularSim2(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Same delegation as isParticularSim, for type_sim2.
        return isParticularSim2();
    }

    public static boolean getDualSimStatus(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Defaults to false until dualsim_status is set.
        return getPreferences().getBoolean("dualsim_status", false);
    }

    public static int isParticularSim() {
        // Parses the stored text as an int without any Init guard; non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(getPreferences().getString("type_sim1", "1"));
    }

    public static int isParticularSim2() {
        return Integer.parseInt(getPreferences().getString("type_sim2", "1"));
    }

    public static boolean isTTS(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("tts_active", false);
    }

    public static int searchIncomingCalls(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Parses pop_up_call as an int. isPopUpCall reads the same key and maps it to "always",
        // "unknow" or "never".
        return Integer.parseInt(getPreferences().getString("pop_up_call", "1"));
    }


    public static int blockIncomingCalls(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Without a license the stored choice is ignored and 1 is returned, the same value the
        // default "1" would give.
        if (!LicenseManager2.isLicensed(mcontext))
            return 1;
        return Integer.parseInt(getPreferences().getString("block_call", "1"));
    }

    public static int shorcut_compressor(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return Integer.parseInt(getPreferences().getString("shorcut_compressor", "1"));
    }

    public static int ttsRepetitions(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Parses callerIdRep with default "1", so an unset key gives one repetition.
        return Integer.parseInt(getPreferences().getString("callerIdRep", "1"));
    }

    public static boolean onlyHeadsets(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Defaults to true; hearNumber and hearAddress below default to false.
        return getPreferences().getBoolean("onlyHeadsets", true);
    }

    public static boolean hearNumber(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("hearNumber", false);
    }

    public static boolean hearAddress(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("hearAddress", false);
    }

    public static boolean isPopUpSMSbody(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("pop_up_body", true);
    }

    /**
     * Returns false whenever the package cu.chendroid.obtetia.qvasms is installed. Only when it
     * is absent does the pop_up preference apply. There is no Init guard for that read.
     */
    public static boolean isPopUpSMS(Context mcontext) {
        try {
            if (mcontext.getPackageManager().getPackageInfo("cu.chendroid.obtetia.qvasms", 0) != null)
                return false;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return getPreferences().getBoolean("pop_up", false);
    }

    public static boolean isBirtdayNOtificationActive(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("birtday_active", true);
    }

    public static boolean isBirtdayNOCT(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("birtday_noct", true);
    }

    public static String SMSBirthday(Context mcontext) {
        // Has no Init guard. It returns the stored template or a built-in default; the {contacto}
        // placeholder comes back unreplaced.
        return getPreferences().getString("sms_cumple", "Felicidades {contacto} en tu cumpleaños.");
    }

    public static String SMSAgrad(Context mcontext) {
        // Same as SMSBirthday, for the sms_agrad template.
        return getPreferences().getString("sms_agrad", "Gracias {contacto} por tu donación");
    }

    public static int searchMaxCount(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Maps count_search as "1"→20, "2"→50, "3"→100, "4"→200 and "5"→500. Any other text
        // reaches the final return of 50, the same result as the default "2".
        String key = getPreferences().getString("count_search", "2");
        if (key.contentEquals("1"))
            return 20;
        else if (key.contentEquals("2"))
            return 50;
        else if (key.contentEquals("3"))
            return 100;
        else if (key.contentEquals("4"))
            return 200;
        else if (key.contentEquals("5"))
            return 500;
        return 50;

    }

    public static int daysBirtdayNOtificationActive(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Maps count_cumple as "1"→1, "2"→2, "3"→3, "4"→5 and "5"→7. Unknown text returns 3, while
        // an unset key reads "1" and returns 1.
        String key = getPreferences().getString("count_cumple", "1");
        if (key.contentEquals("1"))
            return 1;
        else if (key.contentEquals("2"))
            return 2;
        else if (key.contentEquals("3"))
            return 3;
        else if (key.contentEquals("4"))
            return 5;
        else if (key.contentEquals("5"))
            return 7;
        return 3;
    }

    public static String getRegCount() {
        // Has no Init guard. It maps count_reg to "20", "50", "100" or "200", and "5" to an empty
        // string; unknown text returns "20".
        String key = getPreferences().getString("count_reg", "1");
        if (key.contentEquals("1"))
            return "20";
        else if (key.contentEquals("2"))
            return "50";
        else if (key.contentEquals("3"))
            return "100";
        else if (key.contentEquals("4"))
            return "200";
        else if (key.contentEquals("5"))
            return "";
        return "20";
    }

    public static String getPopupPosition() {
        // Maps pop_up_pos "1", "2" and "3" to top, center and bottom. Anything else, including an
        // unset key, gives "top".
        String key = getPreferences().getString("pop_up_pos", "1");
        if (key.contentEquals("1"))
            return "top";
        else if (key.contentEquals("2"))
            return "center";
        else if (key.contentEquals("3"))
            return "bottom";
        return "top";
    }

    public static float getRating(Context context, int id) {
        if (getPreferences() == null)
            Init(context);
        // Uses one key per id, for example id 7 reads rating_promo_7; the value is 0 before any
        // rating is stored.
        return getPreferences().getFloat("rating_promo_" + id, 0);
    }

    public static void setRating(Context context, int id, float rating) {
        if (getPreferences() == null)
            Init(context);
        // Writes the float with commit under the same per-id key that getRating reads.
        getPreferences().edit().putFloat("rating_promo_" + id, rating).commit();
    }

    public static String getRatingComment(Context context, int id) {
        if (getPreferences() == null)
            Init(context);
        // Returns null when no comment is stored for the id; setRatingComment writes
        // rating_comment_promo_ plus the id with commit.
        return getPreferences().getString("rating_comment_promo_" + id, null);
    }

    public static void setRatingComment(Context context, int id, String comment) {
        if (getPreferences() == null)
            Init(context);
        getPreferences().edit().putString("rating_comment_promo_" + id, comment).commit();
    }

    public static int getPopupMode(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Parses popup_mode with default "1"; non-numeric text throws NumberFormatException.
        return Integer.parseInt(getPreferences().getString("popup_mode", "1"));
    }

    public static int getMaxSignalStrength(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Stored as an int through putInt in setMaxSignalStrength rather than as text, so no
        // parsing is needed; defaults to 0.
        return getPreferences().getInt("getMaxSignalStrength", 0);
    }

    public static void setMaxSignalStrength(Context mcontext, int val) {
        if (getPreferences() == null)
            Init(mcontext);
        getPreferences().edit().putInt("getMaxSignalStrength", val).commit();
    }

    public static boolean showMissingCallNOtification(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Defaults to false, like showVivratingIncomingRevertedCall below.
        return getPreferences().getBoolean("showMissingCallNOtification", false);
    }

    public static boolean showVivratingIncomingRevertedCall(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("showVivratingIncomingRevertedCall", false);
    }


    public static String isPopUpCall() {

        // Has no Init guard. It maps pop_up_call "1", "2" and "3" to "always", "unknow" and
        // "never"; unknown text gives "always".
        String key = getPreferences().getString("pop_up_call", "1");
        if (key.contentEquals("1"))
            return "always";
        else if (key.contentEquals("2"))
            return "unknow";
        else if (key.contentEquals("3"))
            return "never";
        return "always";
    }


    public static String getPopUpCallFontSize(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Returns the font size text unparsed, with default "14".
        return getPreferences().getString("pop_up_tama", "14");
    }

    public static String getSMSCount() {
        // Uses the same mapping as getRegCount, applied to count_sms: "5" gives an empty string
        // and unknown text gives "20".
        String key = getPreferences().getString("count_sms", "1");
        if (key.contentEquals("1"))
            return "20";
        else if (key.contentEquals("2"))
            return "50";
        else if (key.contentEquals("3"))
            return "100";
        else if (key.contentEquals("4"))
            return "200";
        else if (key.contentEquals("5"))
            return "";
        return "20";
    }

    public static String FormadeMarcado() {


        // Maps marcado "1" to "4" to fixed dialing strings. Any other text returns the same string
        // as "1". marcadoNumber returns the raw key instead.
        String key = getPreferences().getString("marcado", "1");
        if (key.contentEquals("1"))
            return "*99";
        else if (key.contentEquals("2"))
            return "*+99";
        else if (key.contentEquals("3"))
            return "+539953";
        else if (key.contentEquals("4"))
            return "opt4";
        return "*99";
    }

    public static String marcadoNumber() {
        return getPreferences().getString("marcado", "1");
    }

    public static void ModifyPrefsCount(Context context, PrefsCount cn) {
        // Has no Init guard. It stores PrefsCount as JSON under quick_count, a key separate from
        // quick_count2 used by setQuickCount.
        SharedPreferences.Editor ed = getPreferences().edit();
        Gson gson = new Gson();
        ed.putString("quick_count", gson.toJson(cn));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            ed.apply();
        } else {
            ed.commit();
        }
    }

    public static PrefsCount GetPrefsCount(Context context) {
        Gson gson = new Gson();
        // Returns a new PrefsCount when nothing has been saved.
        String json = getPreferences().getString("quick_count", null);
        if (json == null) {
            return new PrefsCount();
        }
        return gson.fromJson(json, PrefsCount.class);
    }

    public static QuickCount GetQuickCount(Context context) {
        Gson gson = new Gson();
        // When nothing is saved it returns QuickCount.getDefault(). A stored QuickCount has
        // ReFill(context) called on it before return; the default one does not.
        String json = getPreferences().getString("quick_count2", null);
        if (json == null) {
            return QuickCount.getDefault();
        }
        QuickCount qc = gson.fromJson(json, QuickCount.class);
        qc.ReFill(context);
        return qc;
    }

    public static void setQuickCount(Context context, QuickCount cn) {
        // Stores the whole QuickCount as JSON under quick_count2, the key GetQuickCount reads.
        SharedPreferences.Editor ed = getPreferences().edit();
        Gson gson = new Gson();
        ed.putString("quick_count2", gson.toJson(cn));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            ed.apply();
        } else {
            ed.commit();
        }
    }

    public static void saveWidgetWifiInfo(Context ctx, String widgetName, PortalNautaManager.INFOUSERSTRUCT info) {
        // The key is widgetName followed by "info", so widget "w1" uses "w1info". There is no Init
        // guard.
        SharedPreferences.Editor ed = getPreferences().edit();
        Gson gson = new Gson();
        ed.putString(widgetName + "info", gson.toJson(info));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            ed.apply();
        } else {
            ed.commit();
        }
    }

    public static PortalNautaManager.INFOUSERSTRUCT getWidgetWifiInfo(Context ctx, String widgetName) {
        Gson gson = new Gson();
        // Returns an empty INFOUSERSTRUCT when nothing is stored for that widget name.
        String json = getPreferences().getString(widgetName + "info", null);
        if (json == null) {
            return new PortalNautaManager.INFOUSERSTRUCT();
        }
        return gson.fromJson(json, PortalNautaManager.INFOUSERSTRUCT.class);
    }

    public static boolean isOrder() {
        // Reads "order" as a boolean; see getOrder for the same key read as text.
        return getPreferences().getBoolean("order", false);
    }

    public static int getStyle() {
        // The "style" value 1 to 6 picks one theme. The methods below map the same index to
        // parallel resources, so adding a style means extending every one of these chains. Values
        // outside 1 to 6, and the default "1", lead to the first theme.
        String key = getPreferences().getString("style", "1");
        if (key.contentEquals("1"))
            return R.style.AppTheme;
        else if (key.contentEquals("2"))
            return R.style.Pink;
        else if (key.contentEquals("3"))
            return R.style.Green;
        else if (key.contentEquals("4"))
            return R.style.Dark;
        else if (key.contentEquals("5"))
            return R.style.Purple;
        else if (key.contentEquals("6"))
            return R.style.Amber;
        return R.style.AppTheme;
    }

    public static int getLicenseStyle() {
        // Maps the same style index to the license-screen theme.
        String key = getPreferences().getString("style", "1");
        if (key.contentEquals("1"))
            return R.style.Licence_theme_blue;
        else if (key.contentEquals("2"))
            return R.style.Licence_theme_pink;
        else if (key.contentEquals("3"))
            return R.style.Licence_theme_green;
        else if (key.contentEquals("4"))
            return R.style.Licence_theme_blue_gray;
        else if (key.contentEquals("5"))
            return R.style.Licence_theme_purple;
        else if (key.contentEquals("6"))
            return R.style.Licence_theme_amber;
        return R.style.Licence_theme_blue;
    }

    public static int getStyleColor() {
        // Maps the same style index to the main color resource.
        String key = getPreferences().getString("style", "1");
        if (key.contentEquals("1"))
            return R.color.iris_blue;
        else if (key.contentEquals("2"))
            return R.color.md_pink_400;
        else if (key.contentEquals("3"))
            return R.color.md_green_400;
        else if (key.contentEquals("4"))
            return R.color.md_blue_grey_600;
        else if (key.contentEquals("5"))
            return R.color.md_purple_400;
        else if (key.contentEquals("6"))
            return R.color.md_amber_600;
        return R.color.iris_blue;
    }

    public static int getStyleTransparentColor() {
        // Maps the same style index to the transparent variant of the main color.
        String key = getPreferences().getString("style", "1");
        if (key.contentEquals("1"))
            return R.color.iris_blue_transparent;
        else if (key.contentEquals("2"))
            return R.color.md_pink_400_transparent;
        else if (key.contentEquals("3"))
            return R.color.md_green_400_transparent;
        else if (key.contentEquals("4"))
            return R.color.md_blue_grey_700_transparent;
        else if (key.contentEquals("5"))
            return R.color.md_purple_400_transparent;
        else if (key.contentEquals("6"))
            return R.color.md_amber_600_transparent;
        return R.color.iris_blue_transparent;
    }

    public static int getContactColor() {
        // Maps the same style index to a contact drawable.
        String key = getPreferences().getString("style", "1");
        if (key.contentEquals("1"))
            return R.drawable.contact_blue;
        else if (key.contentEquals("2"))
            return R.drawable.contact_pink;
        else if (key.contentEquals("3"))
            return R.drawable.contact_green;
        else if (key.contentEquals("4"))
            return R.drawable.contact_dark;
        else if (key.contentEquals("5"))
            return R.drawable.contact_purple;
        else if (key.contentEquals("6"))
            return R.drawable.contact_amber;
        return R.color.iris_blue;
    }

    public static int getDarkStyleColor() {
        // Maps the same style index to a darker color resource.
        String key = getPreferences().getString("style", "1");
        if (key.contentEquals("1"))
            return R.color.md_blue_400;
        else if (key.contentEquals("2"))
            return R.color.md_pink_600;
        else if (key.contentEquals("3"))
            return R.color.md_green_600;
        else if (key.contentEquals("4"))
            return R.color.md_blue_grey_800;
        else if (key.contentEquals("5"))
            return R.color.md_purple_600;
        else if (key.contentEquals("6"))
            return R.color.md_amber_700;
        return R.color.md_blue_400;
    }

    public static int getDrawableStyleColor() {
        // Maps the same style index to a card background drawable.
        String key = getPreferences().getString("style", "1");
        if (key.contentEquals("1"))
            return R.drawable.bg_card_blue_400;
        else if (key.contentEquals("2"))
            return R.drawable.bg_card_novedades_400;
        else if (key.contentEquals("3"))
            return R.drawable.bg_card_green_400;
        else if (key.contentEquals("4"))
            return R.drawable.bg_card_bluegray_700;
        else if (key.contentEquals("5"))
            return R.drawable.bg_card_purple_400;
        else if (key.contentEquals("6"))
            return R.drawable.bg_card_amber_400;
        return R.color.md_blue_400;
    }

    public static int getDrawableTransparentStyleColor() {
        // Maps the same style index to the transparent card drawable.
        String key = getPreferences().getString("style", "1");
        if (key.contentEquals("1"))
            return R.drawable.bg_card_blue_400_transparent;
        else if (key.contentEquals("2"))
            return R.drawable.bg_card_novedades_400_transparent;
        else if (key.contentEquals("3"))
            return R.drawable.bg_card_green_400_transparent;
        else if (key.contentEquals("4"))
            return R.drawable.bg_card_bluegray_700_transparent;
        else if (key.contentEquals("5"))
            return R.drawable.bg_card_purple_400_transparent;
        else if (key.contentEquals("6"))
            return R.drawable.bg_card_amber_400_transparent;
        return R.drawable.bg_card_blue_400_transparent;
    }

    public static int getDrawableDarkStyleColor() {
        // Maps the same style index to the darker card drawable.
        String key = getPreferences().getString("style", "1");
        if (key.contentEquals("1"))
            return R.drawable.bg_card_iris;
        else if (key.contentEquals("2"))
            return R.drawable.bg_card_pink_600;
        else if (key.contentEquals("3"))
            return R.drawable.bg_card_green_600;
        else if (key.contentEquals("4"))
            return R.drawable.bg_card_bluegray_800;
        else if (key.contentEquals("5"))
            return R.drawable.bg_card_purple_600;
        else if (key.contentEquals("6"))
            return R.drawable.bg_card_amber_700;
        return R.color.md_blue_400;
    }

    public static boolean isForce99() {
        // Has no Init guard; defaults to false.
        return getPreferences().getBoolean("forzar_99", false);
    }

    public static void setlastespecialfunctiontime(long value) {
        // Stores the value as given; getlastespecialfunctiontime returns 0 before the first write.
        SharedPreferences.Editor ed = getPreferences().edit();
        ed.putLong("especial_time", value);
        ed.apply();
    }

    public static long getlastespecialfunctiontime() {
        return getPreferences().getLong("especial_time", 0);
    }

    public static SharedPreferences getPreferences() {
        // Returns the field as is, null before Init. The guarded methods call it twice, once to
        // test and once to use.
        return preferences;
    }

    public static String DBFIXNUMBERFIELD(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        // Returns null when db_fix_number_field is unset.
        return getPreferences().getString("db_fix_number_field", null);
    }

    public static boolean isSmsDirectEnable(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("sms_direct", true);
    }

    public static void setSmsDirectEnable(Context mcontext, boolean value) {
        if (getPreferences() == null)
            Init(mcontext);
        // Writes sms_direct with commit; the getter above defaults to true.
        getPreferences().edit().putBoolean("sms_direct", value).commit();
    }

    public static boolean isTranfermovilEnable(Context mcontext) {
        if (!Preferences.isInit())
            Init(mcontext);
        return getPreferences().getBoolean("trans_enable", false);
    }

    public static void setTransfermovilEnable(Context mcontext, boolean value) {
        if (!Preferences.isInit())
            Init(mcontext);
        // Writes trans_enable with apply; isTranfermovilEnable defaults to false.
        getPreferences().edit().putBoolean("trans_enable", value).apply();
    }

    public static boolean isPortalCaptiveDetectorEnable(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("portalcaptive_enable", true);
    }

    public static void setPrefChageStatus(Context mcontext, Boolean value) {
        if (getPreferences() == null)
            Init(mcontext);
        // Sets prefChagedsincelastsync with apply; getPrefChageStatus returns false until it is
        // written.
        getPreferences().edit().putBoolean("prefChagedsincelastsync", value).apply();
    }

    public static boolean getPrefChageStatus(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("prefChagedsincelastsync", false);
    }

    public static boolean isDriveEnable(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("enableDrive", false);
    }

    public static void setDriveEnable(Context mcontext, Boolean value) {
        if (getPreferences() == null)
            Init(mcontext);
        // Writes enableDrive; isDriveEnable defaults to false.
        getPreferences().edit().putBoolean("enableDrive", value).apply();
    }

    public static void ignoreQvaserviceNoPermition(Context mcontext, Boolean value) {
        if (getPreferences() == null)
            Init(mcontext);
        // Stores qvaservicespermission; the getter below returns false until it is written.
        getPreferences().edit().putBoolean("qvaservicespermission", value).apply();
    }

    public static boolean getignoreQvaserviceNoPermition(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("qvaservicespermission", false);
    }

    public static boolean isDrivePrivateDataEnable(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("enablePrivateData", false);
    }

    public static boolean isFullDriveSave(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("enableFullDrive", false);
    }

    public static int getFrecuencyDriveSync(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Parses driveAutoSync with default "0"; non-numeric text throws NumberFormatException.
        return Integer.parseInt(getPreferences().getString("driveAutoSync", "0"));
    }

    public static int getSigninCheckSeconds(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Stored as an int, not text; defaults to 15.
        return getPreferences().getInt("signin_check_seconds", 15);
    }

    public static int getSessionTimeoutCheckMinutes(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // The default is written as 3600 + 60, which evaluates to 3660. The value is read as a
        // stored int, with no parsing.
        return getPreferences().getInt("session_timeout_check_minutes", 3600 + 60);
    }

    public static boolean getnotification_ontime_datamobile(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("notification_ontime_datamobile", false);
    }

    public static int gettone_notification_action(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Parses tone_notification_action with default "2".
        return Integer.parseInt(getPreferences().getString("tone_notification_action", "2"));
    }

    public static int getfrecuency_ontime_datamobile(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Reads tone_notification_frequency, not a key named after the method; the default "1"
        // parses to 1.
        return Integer.parseInt(getPreferences().getString("tone_notification_frequency", "1"));
    }

    public static boolean getCBWatcherStatus(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("clipboardServiceDetector", true);
    }

    public static void setCBWatcherStatus(Context mcontext, Boolean val) {
        if (getPreferences() == null)
            Init(mcontext);
        // Writes clipboardServiceDetector with apply; the getter above defaults to true.
        getPreferences().edit().putBoolean("clipboardServiceDetector", val).apply();
    }

    public static String getToneOnMObileData(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // The default is the literal text "default ringtone", returned as is.
        return getPreferences().getString("mobiledata_tone", "default ringtone");
    }

    public static void setIgnoreVersion(Context mcontext, int version) {
        if (getPreferences() == null)
            Init(mcontext);
        // Uses one boolean key per version number, so 42 gives version_ignore_42. This method
        // writes only true, and entries for different versions build up side by side.
        getPreferences().edit().putBoolean("version_ignore_" + version, true).commit();
    }

    public static boolean isIgnoreVersion(Context mcontext, int version) {
        if (getPreferences() == null)
            Init(mcontext);
        // Returns false for any version not marked by setIgnoreVersion.
        return getPreferences().getBoolean("version_ignore_" + version, false);
    }

    public static String default_start_screen_order(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        // Returns the stored text unparsed, with default "2".
        return getPreferences().getString("default_start_screen", "2");
    }

    public static boolean only_icons_tab_main() {
        // Has no Init guard; defaults to false.
        return getPreferences().getBoolean("only_icons_tab_main", false);
    }

    public static void setWifiAdvertance(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        getPreferences().edit().putBoolean("wifiadvertance", true).commit();
    }

    public static boolean getWifiAdvertance(Context mcontext) {
        if (getPreferences() == null)
            Init(mcontext);
        return getPreferences().getBoolean("wifiadvertance", false);
    }

    public static int getQuickTheme() {
        // Parses quicktheme without an Init guard; the default "1" gives 1.
        return Integer.parseInt(getPreferences().getString("quicktheme", "1"));
    }

    public static float getCostoLlamada() {
        // Stored as text. Float.parseFloat accepts a trailing f, so the default "0.35f" parses to
        // 0.35, and text that fails to parse falls back to the same value.
        String val = getPreferences().getString("costo_llamada", "0.35f");
        try {
            return Float.parseFloat(val);
        } catch (Exception e) {
            return 0.35f;
        }
    }

    public static float getCostoLlamadaNocturna() {
        // Uses the same parse-or-fallback scheme with default 0.10. The three cost getters below
        // follow it with their own defaults.
        String val = getPreferences().getString("costo_llamada_nocturna", "0.10f");
        try {
            return Float.parseFloat(val);
        } catch (Exception e) {
            return 0.10f;
        }
    }

    public static float getCostoLlamadaAmigo() {
        String val = getPreferences().getString("costo_llamada_amigos", "0.20f");
        try {
            return Float.parseFloat(val);
        } catch (Exception e) {
            return 0.20f;
        }
    }

    public static float getCostoSms() {
        String val = getPreferences().getString("costo_sms", "0.09f");
        try {
            return Float.parseFloat(val);
        } catch (Exception e) {
            return 0.09f;
        }
    }

    public static float getCostoSmsInter() {
        String val = getPreferences().getString("costo_sms_inter", "0.60f");
        try {
            return Float.parseFloat(val);
        } catch (Exception e) {
            return 0.6f;
        }
    }

    public static float getCostoSmsEntumovil() {
        String val = getPreferences().getString("costo_sms_entumovil", "0.16f");
        try {
            return Float.parseFloat(val);
        } catch (Exception e) {
            return 0.16f;
        }
    }

    public static boolean getshow_informa_notification() {
        // Has no Init guard; defaults to true, as does show_fin_plan_notification below.
        return getPreferences().getBoolean("show_informa_notification", true);
    }

    public static boolean getshow_fin_plan_notification() {
        return getPreferences().getBoolean("show_fin_plan_notification", true);
    }

    public static boolean getPagoxmovil() {
        // Has no Init guard; pagoxmovil_check defaults to false.
        return getPreferences().getBoolean("pagoxmovil_check", false);
    }

    public static boolean pagoxmovilautentica() {
        // Has no Init guard; defaults to true.
        return getPreferences().getBoolean("pagoxmovil_autentica", true);
    }

    public static boolean pagoxmovil_transferencia_dest() {
        return getPreferences().getBoolean("pagoxmovil_transferencia_dest", false);
    }

    public static String getRandomString(String referencetag, String defval) {
        // Reads any caller-chosen key. There is no Init guard, and a key holding another type
        // throws ClassCastException.
        return getPreferences().getString(referencetag, defval);
    }

    public static Boolean getRandomBoolean(String referencetag, boolean defval) {
        return getPreferences().getBoolean(referencetag, defval);
    }

    public static void setRandomBoolean(String referencetag, boolean data) {
        // Writes any caller-chosen boolean key with commit.
        getPreferences().edit().putBoolean(referencetag, data).commit();
    }

    public static void removeRandomString(String referencetag) {
        // Removes the key with commit, whatever type of value it holds.
        getPreferences().edit().remove(referencetag).commit();
    }

    public static long getRandomLong(String referencetag, long defval) {
        // Reads any caller-chosen long key, returning defval when unset.
        return getPreferences().getLong(referencetag, defval);
    }

    public static int getAcercaDeHeader() {
        // Returns a fixed drawable id without reading any preference.
        return R.drawable.header;
    }

    public static boolean autoBonowidget() {
        // Has no Init guard; defaults to false.
        return getPreferences().getBoolean("autoBonowidget", false);
    }


    public static boolean ussd_active(Context mcontext) {
        // Returns true without consulting any stored setting.
        return true;
    }
    public static String getLicenseEmail() {
        // Returns a fixed string constant, not a stored preference.
        return "license@mail.example";
    }

    public static String getResponseEmail() {
        // Also returns a fixed string constant.
        return "noresponderlicence@mail.example";
    }

    public static void setBlockEnable(boolean val) {
        // Writes blockenable with commit; getBlockEnable defaults to false.
        getPreferences().edit().putBoolean("blockenable", val).commit();
    }

    public static boolean getBlockEnable() {
        return getPreferences().getBoolean("blockenable", false);
    }

    public static void setlistanegra(boolean val) {
        // Writes blacklist with commit; getlistanegra defaults to true.
        getPreferences().edit().putBoolean("blacklist", val).commit();
    }

    public static boolean getlistanegra() {
        return getPreferences().getBoolean("blacklist", true);
    }

    public static String getmetterType() {
        // Returns the stored text unparsed, with default "4".
        return getPreferences().getString("metter_type", "4");

    }


}
