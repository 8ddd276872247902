/*
 * Sets up app-wide state when the process starts and keeps a few shared services for the rest of
 * the app. onCreate initialises storage, crash reporting (outside debug builds), theme, profile
 * and live-view managers, and a PIN lock, all on the main thread. It then starts a background
 * thread that initialises ads, the credential and portal managers and the plugin list, and
 * afterwards switches the balance widgets on or off. It also registers runtime receivers that pass
 * relayed broadcasts to the USSD, schema, SMS and call handlers. A static singleton and a lazily
 * built Volley queue serve the other classes.
 */
package cu.obtetia.qvacall.coveretecsa.UI;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.orhanobut.hawk.Hawk;
import com.google.android.gms.ads.MobileAds;
import com.obtetia.qvacall.qvacall_core.managers.CredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.MiCubacelCredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.NautaCredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.PlanAmigoManager;
import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;

import cu.obtetia.qvacall.BuildConfig;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.CustomPinActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.PluginListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.Saldo2WidgetPrivider;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.WidgetAllSaldoPantallaProvider;
import cu.obtetia.qvacall.coveretecsa.UI.Recivers.OnCallReciver;
import cu.obtetia.qvacall.coveretecsa.UI.Recivers.OnDatabaseSchemaReciver;
import cu.obtetia.qvacall.coveretecsa.UI.Recivers.OnSMSReciver;
import cu.obtetia.qvacall.coveretecsa.UI.Recivers.OnTextAccessReciver;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogActionListener;
import cu.obtetia.qvacall.coveretecsa.UI.quick.managers.ProfilesManager;
import cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver.Call1BroadcastReceiver;
import cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver.SmsBroadcastReceiver;
import cu.obtetia.qvacall.plugins.api.PluginApi;
import cu.obtetia.qvacall.saldo.UssdAccessibilityService;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(mailTo = "crashes@reports.example",
        mode = ReportingInteractionMode.DIALOG,
        resDialogCommentPrompt = R.string.acra_dialog_comment_promt,
        resDialogIcon = R.mipmap.ic_launcher,
        resDialogOkToast = R.string.acra_dialog_ok_toast,
        resDialogText = R.string.acra_dialog_text,
        resDialogTitle = R.string.acra_dialog_title,
        customReportContent = { ReportField.CUSTOM_DATA, ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
                ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.USER_CRASH_DATE, ReportField.USER_COMMENT,
                ReportField.TOTAL_MEM_SIZE, ReportField.AVAILABLE_MEM_SIZE, ReportField.DISPLAY,
                ReportField.STACK_TRACE, ReportField.LOGCAT} )
public class AppController extends MultiDexApplication {

    // Set in onCreate, so getInstance returns null if it is called before the application has been
    // created.
    private static AppController instance;

    // Default request tag, "AppController"; addToRequestQueue falls back to it when the caller
    // passes no tag.
    public static final String TAG = AppController.class.getSimpleName();
    // Only apps signed like this one (its plugins) may send the broadcasts registered below.
    private static final String BROADCAST_PERMISSION = "cu.obtetia.qvacall.permission.BROADCAST";

    // Built on the first getRequestQueue call rather than in onCreate.
    private RequestQueue requestQueue;

    // Static hook set by other classes; onConfigurationChanged calls it when the orientation is
    // portrait or landscape.
    public static DialogActionListener configChangeListener;

    public static Boolean enabled = true;

    @Override
    public void onCreate() {
        super.onCreate();

        Hawk.init(this).build();

        instance = this;

        // Debug builds skip ACRA, so their crashes produce no report dialog.
        if(!Utils.APPINDEBUG(getApplicationContext())) {
            //Init ACRA
            ACRA.init(this);
            // Attaches the app name as custom data to each report, alongside the CUSTOM_DATA field
            // listed in the annotation.
            ACRA.getErrorReporter().putCustomData("appName", getResources().getString(R.string.app_name));
        }


        // Sends an implicit broadcast with this action and no extras on each process start.
        sendBroadcast(new Intent("cu.obtetia.qvacall.floating.creator_floating_window"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // registerActivityLifecycleCallbacks only exists from API 14, hence the version check.
            registerActivityLifecycleCallbacks(new ActivityCallbacks());
        }

        ThemeManager.init(this);

        ProfilesManager.init(this);

        LiveViewManager.init(this);

        LockManager lollipin = LockManager.getInstance();
        lollipin.enableAppLock(this, CustomPinActivity.class);
        // The timeout is given in milliseconds: 15 * 1000L = 15000, so 15 seconds.
        lollipin.getAppLock().setTimeout(15 * 1000L);
        lollipin.getAppLock().setLogoId(R.mipmap.ic_launcher);
        lollipin.getAppLock().setShouldShowForgot(false);


        new Thread(new Runnable() {
            @Override
            public void run() {

                // Picks one of two fixed ad identifiers, depending on the same debug check used
                // for ACRA.
                if(Utils.APPINDEBUG(AppController.this))
                    MobileAds.initialize(AppController.this,"ca-app-pub-3940256099942544/6300978111");
                else
                    MobileAds.initialize(AppController.this,"ca-app-pub-0000000000000000~0000000000");
                // Instanciando los manejadores
                try {

                    // All the init calls share one try block, so if an earlier call throws, the
                    // later ones and the plugin refresh are skipped, and execution continues with
                    // the widget update.
                    CredentialsManager.init(AppController.this);
                    WifiNautaManager.init(AppController.this);
                    NautaCredentialsManager.init(AppController.this);
                    MiCubacelCredentialsManager.init(AppController.this);
                    PortalNautaManager.init(AppController.this);
                    PlanAmigoManager.init(AppController.this);
                    PluginListFragment.refreshPlugins(AppController.this);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Inicio algunas cosas
                PackageManager pm = getPackageManager();
                // Runs after refreshPlugins on this same thread, so the getPlugin lookup inside
                // sees the refreshed list when the refresh succeeded.
                updateWidgetComponents(pm);
                try {
                    // The widget state computed just above uses the license status as it was
                    // before this file check runs.
                    if( !LicenseManager2.isLicensed(getApplicationContext())){
                        Utils.IsValidLicfromFile(getApplicationContext(),false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();


        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // Broadcasts without the "cual" extra are ignored; the "text" extra is passed on
                // as the USSD text, and may be null if it is absent.
                if(intent.hasExtra("cual")){
                    Preferences.Init(context);
                    Log.i("OnTextAccessReciver","BroadcastRecive");
                    UssdAccessibilityService.dispatchUssdText(context,intent.getStringExtra("text"));
                }
            }
        }, new IntentFilter(OnTextAccessReciver.textAccessAction), BROADCAST_PERMISSION, null);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // Only intents carrying a "Schema" extra change the stored database schema.
                if (intent.hasExtra("Schema")) {
                    Preferences.Init(context);
                    String schema = intent.getStringExtra("Schema");
                    Preferences.setDatabaseSchema(AppController.this, schema);
                }
            }
        }, new IntentFilter(OnDatabaseSchemaReciver.databaseSchemaAction), BROADCAST_PERMISSION, null);

        // The SMS and call relays are registered only in the gplay flavor.
        if (BuildConfig.FLAVOR.equals("gplay")) {
            // Unlike the other relays, this receiver is registered with no permission argument.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    Preferences.Init(context);
                    SmsBroadcastReceiver.GetSMSandLaunchDialog(context, intent);
                }
            }, new IntentFilter(OnSMSReciver.smsReceiverAction));

            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    Preferences.Init(context);
                    // Below API 28 the call broadcast is still received but ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        Call1BroadcastReceiver.procesCall(context, intent);
                }
            }, new IntentFilter(OnCallReciver.callReceiverAction), BROADCAST_PERMISSION, null);
        }
        // From API 26 an SmsBroadcastReceiver instance listens for SMS_RECEIVED while this process
        // is alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(new SmsBroadcastReceiver(), new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        }
    }

    // Enables or disables the balance widgets depending on the license and the USSD plugin
    private void updateWidgetComponents(PackageManager pm) {
        int currentVersion = Build.VERSION.SDK_INT;
        PluginApi ussdCatch = PluginListFragment.getPlugin("cu.obtetia.qvacall.plugins.ussdcatch");
        // The first widget needs both a license and the ussdcatch plugin. It is enabled only when
        // its state is explicitly DISABLED, so a component still in its default state is left
        // unchanged.
        if(LicenseManager2.isLicensed(this)
                && ussdCatch != null){
            if(pm.getComponentEnabledSetting(
                    new ComponentName(this, Saldo2WidgetPrivider.class.getName())
            ) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ){
                pm.setComponentEnabledSetting(new ComponentName(this, Saldo2WidgetPrivider.class.getName()) ,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
            }
        }
        else {
            // Without a license or the plugin, the widget is forced to DISABLED; DONT_KILL_APP
            // keeps the running process alive while the setting changes.
            pm.setComponentEnabledSetting(new ComponentName(this, Saldo2WidgetPrivider.class.getName()) ,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
        }

        // Also requires plugin version 3 or higher. With version 2, for example, the first widget
        // can be enabled while this one is disabled.
        if(LicenseManager2.isLicensed(this)
                && ussdCatch != null && (ussdCatch == null || (ussdCatch.getVersion() >= 3))){

            if(pm.getComponentEnabledSetting(
                    new ComponentName(this, WidgetAllSaldoPantallaProvider.class.getName())
            ) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ){
                pm.setComponentEnabledSetting(new ComponentName(this, WidgetAllSaldoPantallaProvider.class.getName()) ,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
            }
        }
        else {
            pm.setComponentEnabledSetting(new ComponentName(this, WidgetAllSaldoPantallaProvider.class.getName()) ,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext so that a base context exists, and before onCreate,
        // so classes in the secondary dex files can load on pre-Lollipop devices.
        MultiDex.install(this);
    }

    // Returns whatever onCreate stored; the synchronized modifier guards only this read.
    public static synchronized AppController getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // The lazy creation is not synchronized. It uses the application context, so the queue is
        // not tied to any activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change fires the listener while the orientation is portrait or
        // landscape, not only a rotation; an undefined orientation is skipped.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){


            if(configChangeListener!=null) {
                configChangeListener.onAction();
            }
        }
    }


    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag becomes TAG, so for example addToRequestQueue(req, "") tags req with
        // "AppController" and it can later be cancelled by that tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

}
