package cu.obtetia.qvacall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import captiveportal.PortalStandIn;
import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.PreferencesActivity;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.plugins.qvacallservices.ProxyProvider;

/** What the tests of the app's screens do as a user: the main screen after the wizard, finding text, taps, waits. */
public final class Drive {

    /** The launcher activity on a later run: the wizard was seen before, the terms are accepted on the dialog. */
    public static MainActivity mainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomeseee133", true).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        acceptTerms();
        return screen;
    }

    /** Accepts the terms on the dialog that the main screen shows when it starts. */
    public static void acceptTerms() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            if (dialog.isShowing() && title != null && "Términos de uso básico".contentEquals(title.getText()))
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the item of the main screen's drawer. */
    public static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Starts the activity that {@code from} started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        return nextController(from, expected).get();
    }

    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The settings screen opened from the main screen's drawer, on the category with this key. */
    public static PreferenceFragment settingsCategory(MainActivity main, String key) {
        drawer(main, R.id.nav_settings);
        PreferencesActivity settings = next(main, PreferencesActivity.class);
        clickPreference((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.content_frame_preference), key);
        return (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("settings_category_fragment_tag");
    }

    /** A tap on the view, handled by it or by the first of its parents that takes clicks. */
    public static void tap(View view) {
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the row of the preference with this key in the fragment's list. */
    public static void clickPreference(PreferenceFragment fragment, String key) {
        ShadowLooper.idleMainLooper();
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /** The first view under {@code root} whose text is {@code text}. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The shown view with this text: in the newest dialog that has it, else in the activity. */
    public static View find(Activity activity, String text) {
        ShadowLooper.idleMainLooper();
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing()) roots.add(0, dialog.getWindow().getDecorView());
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View view : found)
                if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
            if (!found.isEmpty()) return found.get(found.size() - 1);
        }
        return null;
    }

    /** Taps the list item, button or row that shows this text. */
    public static void tap(Activity activity, String text) {
        View view = find(activity, text);
        if (view == null) throw new AssertionError("not on screen: " + text);
        while (!(view.getParent() instanceof ListView) && !view.hasOnClickListeners()) view = (View) view.getParent();
        if (view.getParent() instanceof ListView) {
            ListView list = (ListView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the worker threads and their posts to the screen run until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.call());
    }

    /** The list with this id under {@code root} once it holds at least {@code rows} rows (loaded off the UI thread), laid out. */
    public static RecyclerView loadedList(View root, int id, int rows) throws Exception {
        waitFor(() -> {
            RecyclerView list = root.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= rows;
        });
        RecyclerView list = root.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** Runs the tap and waits for the panel it opens (what it shows is read in the background). */
    public static DialogPlus panel(Runnable tap) throws Exception {
        DialogManager.getInstance().currentDialog = null;
        tap.run();
        waitFor(() -> DialogManager.getInstance().currentDialog != null);
        return DialogManager.getInstance().currentDialog;
    }

    /** The texts of the notifications posted. */
    public static List<String> notificationTexts(Context context) {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return texts;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void waitForText(Activity activity, String text) throws Exception {
        waitFor(() -> find(activity, text) != null);
    }

    public static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The captive-portal stand-in, with the settings that WifiNautaManager reads for its captive and
     * portal addresses pointed at it (the portal's when the class loads, so before any use of it in a run).
     */
    public static PortalStandIn wifiPortal() throws IOException {
        PortalStandIn portal = new PortalStandIn();
        System.setProperty("nauta.wifi.start", portal.url());
        System.setProperty("nauta.wifi.portal", portal.portalUrl());
        return portal;
    }

    /** The services plugin installed, with its call-log and SMS proxies (the stand-in) registered as Android would. */
    public static void servicesPlugin(Context context) {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "cu.obtetia.qvacall.plugins.qvacallservices";
        shadowOf(context.getPackageManager()).installPackage(plugin);
        Robolectric.setupContentProvider(ProxyProvider.class, ProxyUris.callLogsProxyUri.getAuthority());
        Robolectric.setupContentProvider(ProxyProvider.class, ProxyUris.smsProxyUri.getAuthority());
    }

    /** A call in the device's call log, through the plugin's proxy. */
    public static void call(Context context, String number, int type, int duration, long date) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.TYPE, type);
        row.put(CallLog.Calls.DURATION, duration);
        row.put(CallLog.Calls.DATE, date);
        context.getContentResolver().insert(ProxyUris.callLogsProxyUri, row);
    }

    /** A message in the device's SMS store (type 1 received, 2 sent), through the plugin's proxy. */
    public static void sms(Context context, String address, String body, int type, long date) {
        ContentValues row = new ContentValues();
        row.put("address", address);
        row.put("body", body);
        row.put("type", type);
        row.put("date", date);
        context.getContentResolver().insert(ProxyUris.smsProxyUri, row);
    }

    private Drive() {
    }
}
