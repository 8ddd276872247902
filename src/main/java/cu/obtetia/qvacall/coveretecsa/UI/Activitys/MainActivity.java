/*
 * Hosts the app's main screen and acts as the hub that most other screens and fragments call back
 * into. onCreate sets the theme, starts the optional foreground services, stops early for the
 * welcome flow, checks the license and builds the drawer and the two floating buttons. Once the
 * terms are accepted, handleLaunchIntent routes the launch action. Fragments are swapped into the
 * single content_frame container, with the buttons' visibility adjusted each time. Picker, scanner
 * and plugin screens are started for a result and dispatched by request code in onActivityResult.
 * Fields set before each launch (pickAction, the target views, maskedField) and the static
 * pendingCredentials carry state until the result or the next onResume consumes it.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.orhanobut.dialogplus.DialogPlus;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.mail.MailReceiver;
import com.obtetia.mail.MailSender;
import com.obtetia.mail.filter.MessageFilter;
import com.obtetia.network.type.NetworkType;
import com.obtetia.qvacall.qvacall_core.managers.MiCubacelOfertasManager;
import com.obtetia.qvacall.qvacall_core.managers.NautaCredentialsManager;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;
import com.obtetia.qvacall.qvacall_core.util.Credential;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.ConnectivityManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.SMSmanager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CallLogPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.FavoriteContact;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Updater;
import cu.obtetia.qvacall.coveretecsa.Phone.loader.FileDownloadTask;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallAction;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallMode;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.BlockCallListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.CallLogFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.MainTabsFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.MiCubacelFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.NautaWifiFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.PluginListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.Saldo2WidgetPrivider;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.WidgetAllSaldoPantallaProvider;
import cu.obtetia.qvacall.coveretecsa.UI.Services.CBWatcherService;
import cu.obtetia.qvacall.coveretecsa.UI.Services.IDMFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.UI.Services.SpecialFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.UI.Services.WifiWatcherService;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ShorcutManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.NetworkSwitcher;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RechargeHelper;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.MaskedEditText;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallLogActionAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallLogMenuAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.FixPhoneAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters3.PhoneNumberAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.errors.UiException;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.CallEventListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactEditListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogBooleanListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ItemMoreListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.MaskedInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.StringLoadListener;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.AbstractQuickFragment;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;
import cu.obtetia.qvacall.coveretecsa.UI.view.welcome.WelcomeActivity;
import cu.obtetia.qvacall.coveretecsa.backup.BackupActivity;
import cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver.NetworkChangeReceiver;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.JobScheduler;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.FixPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.MovilPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.QrCodeEncoder;
import cu.obtetia.qvacall.plugins.api.PluginApi;
import cu.obtetia.utils.file.BrowserActivity;

import de.cketti.library.changelog.ChangeLog;
import de.hdodenhof.circleimageview.CircleImageView;
import de.psdev.licensesdialog.LicensesDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.mail.search.AndTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

/**
 * Receives drawer selections, button clicks, block-call list events, MiCubacel and plugin list
 * events, and contact call events, so the fragments shown in content_frame report user actions
 * here instead of acting on their own.
 */
public class MainActivity extends BaseActivity2 implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener
        , BlockCallListFragment.OnBlockCallInteractionListener, MiCubacelFragment.OnMiCubacelInteractionListener, PluginListFragment.OnPluginListener, CallEventListener {

    // Banderas de accion para el autodeteccion
    public static String addFavoriteContactAction = "cu.obtetia.qva.ADD_FAVORITE_CONTACT";
    /**
     * Launch action for a contact popup; handleLaunchIntent reads the contact name from the
     * "extra1" extra and the number from "extra2", then passes both to showContactOptions.
     */
    public static String openContactPopupAction = "cu.obtetia.qva.OPEN_CONTACT_POPUP";
    public static String openSaldosAction = "cu.obtetia.qva.OPEN_SALDOS";
    public static String openPlanesAction = "cu.obtetia.qva.OPEN_PLANES";
    /**
     * The wifi, MiCubacel and search actions are checked at the end of onCreate.
     * handleLaunchIntent has no branch for them and falls through to showDefaultScreen, so the
     * home tabs are also loaded for these actions.
     */
    public static String openWifiAction = "cu.obtetia.qva.OPEN_WIFI";
    public static String openMicubacelAction = "cu.obtetia.qva.OPEN_MICUBACEL";
    public static String openSearchAction = "cu.obtetia.qva.OPEN_SEARCH";
    /**
     * Launch action checked in handleLaunchIntent; it opens the same donation dialog as the
     * overflow menu's donate item.
     */
    public static String externalDonateAction = "cu.obtetia.qva.EXTERNALDONATE";
    /**
     * Assigned in onCreate to the most recently created instance, so code outside the activity can
     * reach the live screen through a static reference.
     */
    public static MainActivity instance;
    /**
     * Time of the previous back press in milliseconds. It starts at 0, so the first press always
     * falls outside the 3500 ms exit window.
     */
    private long lastBackPressTime;
    /**
     * Created once in onCreate after the license check. The first back press shows it and the
     * confirming second press cancels it, so it never lingers after the activity closes.
     */
    private Toast exitToast;
    /**
     * Recharge text waiting for a contact pick. It survives recreation through the "textSend" key
     * and is prefixed with "Recarga: " and then cleared by the SENDSMSTEXT branch of
     * onActivityResult.
     */
    public String textToSend;
    /**
     * photoView, targetNumberField and targetNameView are the views that the TRANSFER branch of
     * onActivityResult fills in. They are set by pickContactWithFlag and are not saved in instance
     * state, unlike pickAction.
     */
    CircleImageView photoView;
    EditText targetNumberField;
    TextView targetNameView;
    /**
     * True only when the activity was opened with addFavoriteContactAction. After the favorite is
     * stored the activity then finishes instead of refreshing the quick fragment.
     */
    boolean fromAddContactIntent = false;
    /**
     * Action to perform with the contact returned for request 1235. Its integer code is saved and
     * restored so the result can still be dispatched after the activity is recreated.
     */
    CallAction pickAction;
    /**
     * Field that receives the card number returned by the OCR plugin for request 1236.
     */
    MaskedEditText maskedField;
    /**
     * Fragment currently placed in content_frame. The instanceof checks in the show methods and in
     * onBackPressed use it to avoid rebuilding the same screen and to decide whether back returns
     * home.
     */
    private Fragment currentFragment;
    /**
     * Button that opens DBManagerActivity. It is shown only while Utils.isAppAvailable reports the
     * dbmanager package, and it is hidden on most non-home screens.
     */
    private FloatingActionButton etecsaFab;
    /**
     * Button that returns to the home tabs. It is visible only on screens such as MiCubacel, where
     * going back home is the expected action.
     */
    private FloatingActionButton phoneFab;
    private boolean licenseReady = false;
    private NavigationView navigationView;
    /**
     * Username and password taken from a decrypted "nautatemp:-" scan (element 0 and element 1
     * after splitting on "-"). onResume consumes them once and then resets the field to null.
     */
    public static String[] pendingCredentials;
    /**
     * Set when permission request 90 comes back denied, just before the activity recreates itself,
     * so the recreated instance can tell a denial from a first launch.
     */
    static boolean permissionDenied;

    /**
     * Treats an NFC tag like a scanned QR code. The payload of the first record of the first NDEF
     * message is turned into a String with the platform default charset and passed to
     * handleScanResult, so tags use the same "prefix:-payload" formats.
     */
    void handleNfcIntent(Intent intent) {
        Parcelable[] rawMsgs = intent
                .getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

        NdefMessage msg = (NdefMessage) rawMsgs[0];
        NdefRecord[] records = msg.getRecords();
        String result = new String(records[0].getPayload());
        handleScanResult(result);
    }

    /**
     * Replacing the stored intent matters because onResume reads getIntent(); without setIntent a
     * relaunch through an NFC tag would still see the original launch intent and its action.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // onResume gets called after this to handle the intent
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        // Preferences are re-initialised and the theme re-applied on every resume so that style
        // changes made in the settings screen take effect on return.
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
        // After handling, the action is cleared so that a later resume, for example after a dialog
        // or another activity, does not process the same tag payload again.
        if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())){
            handleNfcIntent(getIntent());
            getIntent().setAction(null);
        }
        // Both the framework and the support menu are invalidated so that onCreateOptionsMenu runs
        // again and recomputes whether the vote item is visible.
        invalidateOptionsMenu();
        supportInvalidateOptionsMenu();
        NotificationHelper.showPermanentNotification(this, false, false);
        Utils.alredy = false;
        super.onResume();
        // Credentials are consumed after super.onResume. When they come from a QR result,
        // onActivityResult runs before this onResume, so the protected screen opens right after
        // the scan. When they come from an NFC tag, the handling above has already filled them
        // earlier in this same call.
        if (pendingCredentials != null) {
            openInternetProtectedWithCredentials(pendingCredentials[0], pendingCredentials[1]);
            pendingCredentials = null;
        }
    }

    /**
     * The email licensing task currently running. It is kept in a field so the UI-thread callbacks
     * inside the task can cancel it once a reply is processed.
     */
    private EmailSenderTask licenseTask;
    /**
     * Shared between the task's background polling loop and the runnables it posts to the UI
     * thread; it becomes true once a reply with a known status is handled.
     */
    Boolean replyReceived = false;
    /**
     * Polling attempt counter used by EmailSenderTask. It is reset before each polling run and
     * raised to 5 when a license is accepted.
     */
    int attemptCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, otherwise the inflated
        // views keep the default style.
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("qvacall");
        instance=this;
        Preferences.setDBPath(this, null);
        scheduleConnectivityJob();
        // Each optional service is started only if its preference is on. From Android O onward
        // startForegroundService is used, because starting a plain background service from the app
        // is restricted there; all of them get the same start action string.
        if(Preferences.getCBWatcherStatus(this)) {
            Intent serviceIntent = new Intent(this, CBWatcherService.class);
            serviceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }
        // The floating window service is also skipped when its static running flag is already set,
        // so recreating the activity does not send a second start request.
        if(Preferences.use_floating_window(this) && !SpecialFloatingWindowService.running) {
            Intent serviceIntent1 = new Intent(this, SpecialFloatingWindowService.class);
            serviceIntent1.setAction("ACTION_START_FOREGROUND_SERVICE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent1);
            } else {
                startService(serviceIntent1);
            }
        }
        if(Preferences.isWifiWatcherEnable(this)) {
            Intent serviceIntent2 = new Intent(this, WifiWatcherService.class);
            serviceIntent2.setAction("ACTION_START_FOREGROUND_SERVICE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent2);
            } else {
                startService(serviceIntent2);
            }
        }

        // A single service covers two preferences: it starts if either the IDM background update
        // or the widget background update is enabled.
        if(Preferences.getIDMBackgroundUpdate(this) || Preferences.getWidgetBackgroundUpdate(this)) {
            Intent serviceIntent3 = new Intent(this, IDMFloatingWindowService.class);
            serviceIntent3.setAction("ACTION_START_FOREGROUND_SERVICE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent3);
            } else {
                startService(serviceIntent3);
            }
        }
        ShorcutManager.makeDynamicShortcut(this);

        // Until the welcome flag exists in mPrefs, the welcome screen is launched with request
        // 31415 and the method returns at once. The buttons, drawer and exitToast stay
        // uninitialised until onActivityResult recreates the activity for that request code.
        if(!mPrefs.getBoolean("welcomeseee133", false)){
            startActivityForResult(new Intent(this, WelcomeActivity.class),31415);
            return;
        }
        // licenseReady is set here unconditionally, so the license check below and the block
        // guarded by it further down always run once the welcome step is done.
        licenseReady = true;
        if (licenseReady) {
            try {

                // getLicenseStatus can throw SecurityException, which is taken to mean the call
                // permission is missing. The user is told why and the activity closes, since the
                // rest of onCreate depends on the license check.
                LicenseManager2.getLicenseStatus(this);
            } catch (SecurityException exc) {
                exc.printStackTrace();
                Utils.shownToast(this, "Debe dar el permiso de llamada" +
                        " para poder usar la verificación de licencia.");
                finish();
                return;
            }
        }
        exitToast = Toast.makeText(getApplicationContext(), R.string.press_back_again_to_exit, Toast.LENGTH_SHORT);
        // Failures to record the install time are only logged; startup goes on without it.
        try {
            Preferences.setInstallTime(this);
        } catch (UiException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Published through Utils.MAIN_ACTIVITY as well as the static instance, so helper code can
        // reach this activity directly.
        Utils.MAIN_ACTIVITY = this;
        etecsaFab = (FloatingActionButton) findViewById(R.id.fab_etecsa);
        etecsaFab.setOnClickListener(this);
        phoneFab = (FloatingActionButton) findViewById(R.id.fab_phone);
        phoneFab.setOnClickListener(this);
        // The drawer must be built here, before navigationView is used for the header further
        // down; it also needs mToolbar from the base class to be available already.
        setupNavigationMenu();
        // The inflated header's main layout opens a fixed web page in the browser when tapped;
        // only that layout, not the whole inflated view, is added to the drawer.
        View view = getLayoutInflater().inflate(R.layout.nav_header_delete, null);
        LinearLayout layout=(LinearLayout) view.findViewById(R.id.main_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.app.example")));
            }
        });
        // The theme listener re-tints both buttons whenever the theme changes. API 21 and later
        // use tint lists. Older versions use a colour filter on a mutated drawable, so the shared
        // drawable state of the same resource elsewhere is not altered.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String data) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    etecsaFab.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                    phoneFab.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                } else {
                    Drawable d = etecsaFab.getBackground();
                    if (d != null)
                        d.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                    Drawable d2 = phoneFab.getBackground();
                    if (d2 != null)
                        d2.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                }
                // The icons inside the buttons get the text-on-primary colour rather than the
                // primary colour, so they stay visible against the newly tinted background.
                Drawable phoneFabdrawable = phoneFab.getDrawable();
                Drawable etecsaFagdrawable = etecsaFab.getDrawable();
                if (phoneFabdrawable != null)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        phoneFabdrawable.setTintList(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));
                    else
                        phoneFabdrawable.mutate().setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);

                if (etecsaFagdrawable != null)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        etecsaFagdrawable.setTintList(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));
                    else
                        etecsaFagdrawable.mutate().setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);
            }
        });
        navigationView.addHeaderView(layout);
        // licenseReady is already true when this point is reached, so everything below runs on
        // every API level after the welcome step.
        if (licenseReady || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Either shows the terms dialog or, if the terms were accepted earlier, goes straight
            // to handleLaunchIntent, which loads the first screen.
            showTermsIfNeeded();
            Utils.InstallBirthdayAlarm(this);
            AboutActivity.checkCopyIntegrity(this);
            // An automatic check stays silent when there is no connection; only the manual check
            // from the menu shows the offline messages.
            checkForUpdates(Boolean.valueOf(true));
            updateWidgetsAsync();
            // The change log dialog appears only on the first run after install or update, as
            // reported by isFirstRun.
            ChangeLog cl2 = new ChangeLog(this);
            if (cl2.isFirstRun()) {
                cl2.getLogDialog().show();
            }
            // Folder creation and asset copying run on a background thread so that file input and
            // output do not delay the first frame.
            prepareStorageAndAssets();
            createShortcutOnce();
            Utils.showRateBox(this, etecsaFab);
            // These launch actions open their target directly here, on top of whatever
            // handleLaunchIntent loads into the content frame.
            String action = getIntent().getAction();
            if (action != null && action.equals(openWifiAction)) {
                openNautaProtected();
            } else if (action != null && action.equals(openMicubacelAction)) {
                showMicubacelFragment();
            } else if (action != null && action.equals(openSearchAction)) {
                openDbManager();
            }

        }
    }

    /**
     * Builds the drawer toggle bound to the toolbar, gives each menu item a font icon, and writes
     * the license state into the license item's title. It runs once from onCreate, so the license
     * title is not updated until the activity is recreated.
     */
    private void setupNavigationMenu() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState after adding the listener makes the hamburger icon match the drawer's current
        // open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        final Menu menu = navigationView.getMenu();
        menu.findItem(R.id.nav_main).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_clock_fast));
        menu.findItem(R.id.nav_plugin).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_google_circles_extended));
        menu.findItem(R.id.nav_backup).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_backup_restore));
        menu.findItem(R.id.nav_block_llamada).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_cellphone_lock));
        menu.findItem(R.id.nav_promo).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_update));
        menu.findItem(R.id.nav_imei).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_barcode_scan));
        menu.findItem(R.id.nav_share).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_share_variant));
        menu.findItem(R.id.nav_settings).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_settings));
        menu.findItem(R.id.nav_about).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_information_variant));
        final MenuItem orderByItem = menu.findItem(R.id.nav_micubacel);
        final MenuItem licenseItem = menu.findItem(R.id.nav_license);
        // The item found under nav_micubacel (held in orderByItem) is forced visible here whatever
        // the menu resource declares.
        orderByItem.setVisible(true);
        orderByItem.setIcon(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_web));
        menu.findItem(R.id.help_ussd).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon2.cmd_help_box));
        menu.findItem(R.id.nav_transfermovil).setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_cash_usd));
        // The VPN entry is revealed and given an icon only when Utils.APPINDEBUG is true;
        // otherwise it keeps the visibility set by the menu resource.
        if (Utils.APPINDEBUG(this)) {
            final MenuItem vpnItem = menu.findItem(R.id.nav_vpn);
            vpnItem.setVisible(true);
            vpnItem.setIcon(new IconicsDrawable(this, CommunityMaterial.Icon.cmd_filter));
        }
        // A non-null expiry date produces the full-license title with that date, and null produces
        // the request prompt. An expiring license then overrides both with the renewal message, so
        // isLicenseExpiring always takes precedence.
        String expiration = LicenseManager2.getExpiryDate(this);
        String drawer_string = expiration != null ? ("Licencia completa.\nVence: " + expiration) : "Sin Licencia (Solicítela presionando aquí)";
        drawer_string = LicenseManager2.isLicenseExpiring(this) ? "Su licencia está al vencer, por favor renuévela." : drawer_string;
        licenseItem.setIcon(getResources().getDrawable(R.mipmap.ic_get_lic));
        licenseItem.setTitle(drawer_string);
    }

    /**
     * Registers the background connectivity job with JobScheduler under the tag
     * "connectivity-job".
     */
    private void scheduleConnectivityJob() {
        JobScheduler.scheduleConnectivityJob(this, "connectivity-job");
    }

    /**
     * Adds a home-screen launcher icon once per install. It uses the legacy launcher broadcast,
     * which carries the target intent, name and icon. The flag is written only after the broadcast
     * and toast, and commit writes it synchronously before the method returns.
     */
    private void createShortcutOnce() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean added = prefs.getBoolean("PREF_KEY_SHORTCUT_ADDED", false);
        if (added) {
            return;
        }
        Intent shortcutIntent = new Intent(getApplicationContext(),
                MainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                "qvacall");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), R.mipmap.ic_launcher));

        addIntent
                .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(addIntent);
        Utils.shownToast(this, "Atajo qvacall creado.");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PREF_KEY_SHORTCUT_ADDED", true);
        editor.commit();
    }

    /**
     * Creates the hidden work folder and its dbs subfolder in the public Downloads directory, then
     * copies the bundled assets into internal storage if they are missing. Only the existence of
     * each file is checked, so a file already present is never overwritten.
     */
    private void prepareStorageAndAssets() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final File downPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                // The dbs subfolder is checked twice: once together with its parent and once
                // alone, so it is recreated even when only the subfolder was deleted.
                if (!new File(downPath, ".qvacall").exists()) {
                    new File(downPath, ".qvacall").mkdir();
                    new File(downPath, ".qvacall/dbs").mkdir();
                }
                if (!new File(downPath, ".qvacall/dbs").exists()) {
                    new File(downPath, ".qvacall/dbs").mkdir();
                }
                if (!new File(getFilesDir(), "where.txt").exists())
                    Utils.copyAsset(MainActivity.this, new File(getFilesDir(), "where.txt").getAbsolutePath(), "where.txt");
                if (!new File(getFilesDir(), "etecsactr.jks").exists())
                    Utils.copyAsset(MainActivity.this, new File(getFilesDir(), "etecsactr.jks").getAbsolutePath(), "etecsactr.jks");
                // index.html is copied only in the same pass that creates the http folder. If the
                // folder already exists, nothing is copied, even when the page itself is missing.
                if (!new File(getFilesDir(), "http").exists()) {
                    if (new File(getFilesDir(), "http/").mkdir()) {
                        Utils.copyAsset(MainActivity.this, new File(getFilesDir(), "http/index.html").getAbsolutePath(), "index.html");
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Enables or disables the two balance widget providers through the PackageManager component
     * state, which controls whether a widget appears in the launcher's widget picker.
     * DONT_KILL_APP keeps the process alive while the state changes.
     */
    private void updateWidgetsAsync() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                final PackageManager manager = getPackageManager();
                int versionSdk = Build.VERSION.SDK_INT;
                final PluginApi ussdPlugin = PluginListFragment.getPlugin("cu.obtetia.qvacall.plugins.ussdcatch");
                // The first widget is disabled when there is neither the ussdcatch plugin nor any
                // stored offer. Otherwise it is re-enabled only if it is currently disabled, which
                // avoids redundant state writes.
                if (ussdPlugin == null && MiCubacelOfertasManager.isEmpty()) {
                    manager.setComponentEnabledSetting(new ComponentName(MainActivity.this, Saldo2WidgetPrivider.class.getName()),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                } else if (manager.getComponentEnabledSetting(
                        new ComponentName(MainActivity.this, Saldo2WidgetPrivider.class.getName())) ==
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    manager.setComponentEnabledSetting(new ComponentName(MainActivity.this, Saldo2WidgetPrivider.class.getName()),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
                // The full-balance widget needs a license and a data source (the plugin or stored
                // offers). If the only source is the plugin, its version code must be at least 3.
                // For example, licensed, plugin version 2 and no offers means it is disabled; with
                // plugin version 3 it is enabled.
                if (LicenseManager2.isLicensed(MainActivity.this) && (ussdPlugin != null || !MiCubacelOfertasManager.isEmpty()) &&
                        (ussdPlugin == null || ussdPlugin.getVersionCode() >= 3 || !MiCubacelOfertasManager.isEmpty())) {
                    if (manager.getComponentEnabledSetting(
                            new ComponentName(MainActivity.this, WidgetAllSaldoPantallaProvider.class.getName())) ==
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        manager.setComponentEnabledSetting(new ComponentName(MainActivity.this, WidgetAllSaldoPantallaProvider.class.getName()),
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                } else {
                    if (Utils.APPINDEBUG(MainActivity.this)) {
                        // The debug toast is posted to the UI thread because this code runs on a
                        // worker thread, where a Toast cannot be shown directly.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AndroidUtils.showToast(MainActivity.this, "eliminado el widget de saldo " + (ussdPlugin != null ? (Object) Integer.valueOf(ussdPlugin.getVersionCode()) : "no se encontro el plug"));
                            }
                        });

                    }
                    manager.setComponentEnabledSetting(new ComponentName(MainActivity.this, WidgetAllSaldoPantallaProvider.class.getName()),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }

            }
        });
        t.start();

    }

    /**
     * Runs the update check on a worker thread. When online, the server check takes over. When
     * offline and the check is manual, the cached Updater is compared with the installed version
     * code. An automatic offline check does nothing, and a manual offline check with no cache
     * shows a toast.
     */
    private void checkForUpdates(final Boolean isAutoCheck) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean internet = ConnectivityManager.isConnected(MainActivity.this);
                if (internet) {
                    ConnectivityManager.VerifyUpdateFromServer1(MainActivity.this, NetworkChangeReceiver.repoURL, isAutoCheck);
                } else if (!isAutoCheck && Preferences.getUpdateinfo(MainActivity.this) != null) {
                    final Updater updateinfo = Preferences.getUpdateinfo(MainActivity.this);
                    // Keeps -1 if the package lookup fails, so any cached real version of 0 or
                    // more counts as newer. For example, a cached 120 against an installed 118
                    // shows the dialog.
                    int versionCode = -1;
                    try {
                        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        versionCode = pInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        // skip
                    }
                    if (updateinfo.getRealversion() > versionCode)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Whether update.apk already exists in external storage decides
                                // the button label: "Instalar" if it is present, "Descargar" if
                                // not.
                                final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/update.apk");
                                final String btntext = file.exists() ? "Instalar" : "Descargar";
                                DialogManager.getInstance().showUpdateDialog(MainActivity.this,
                                        btntext,
                                        updateinfo.getDescription(),
                                        updateinfo.getVersion(),
                                        updateinfo.getUrl(),
                                        updateinfo.getDUrl(), new ClickDismissListener() {
                                            @Override
                                            public void onClick(int which) {
                                                switch (which) {
                                                    // The download path checks connectivity again when
                                                    // the button is tapped, because the dialog may stay
                                                    // open while the network state changes.
                                                    case R.integer.btn_down:
                                                        boolean internet = ConnectivityManager.isConnected(MainActivity.this);
                                                        if (internet) {
                                                            FileDownloadTask task = new FileDownloadTask(MainActivity.this,
                                                                    updateinfo.getUrl(),
                                                                    "update.apk", new StringLoadListener() {

                                                                @Override
                                                                public void loaded(String path) {
                                                                    final File file = new File(path);
                                                                    final File mediaFile = file;
                                                                    // The channel is created before building the
                                                                    // notification, because on Android O and later a
                                                                    // notification on a channel that was never created
                                                                    // is not shown.
                                                                    NotificationHelper.createSilenceChannel(MainActivity.this);
                                                                    final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainActivity.this, NotificationHelper.silenceChannelId)
                                                                            .setSmallIcon(R.drawable.ic_act)
                                                                            .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                                                                            .setContentTitle("Descargado")
                                                                            .setContentText(getResources().getString(R.string.finish_download))
                                                                            .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                                                                    mBuilder.setAutoCancel(true);

                                                                    try {
                                                                        final Intent i = new Intent(Intent.ACTION_VIEW);
                                                                        i.setDataAndType(Uri.fromFile(mediaFile), "application/vnd.android.package-archive");
                                                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                        // The finished notification with its install intent
                                                                        // is posted two seconds later through a Handler on
                                                                        // the calling thread's looper, not at once.
                                                                        Handler handler = new Handler();
                                                                        handler.postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // FLAG_CANCEL_CURRENT with request code 12400
                                                                                // replaces any earlier pending install intent.
                                                                                // Reusing FileDownloadTask.NOTIFICATION_ID means a
                                                                                // notification already shown under that id is
                                                                                // replaced rather than duplicated.
                                                                                mBuilder.setContentIntent(PendingIntent.getActivity(MainActivity.this, 12400, i, PendingIntent.FLAG_CANCEL_CURRENT));
                                                                                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                                                mNotificationManager.notify(FileDownloadTask.NOTIFICATION_ID, mBuilder.build());
                                                                            }
                                                                        }, 2000);
                                                                    } catch (Exception e) {
                                                                        Utils.shownToast(MainActivity.this, "La actualización de la aplicación no se puede instalar");
                                                                    }
                                                                }
                                                            }, true);
                                                            task.execute();
                                                            Utils.shownToast(MainActivity.this, "Descargando");
                                                        } else {
                                                            Utils.shownToast(MainActivity.this, "Debe conectarse a alguna red con acceso a internet para descargar.");
                                                        }
                                                        break;
                                                    // The APK is first copied into the app's own
                                                    // directory so FileProvider can serve it as a
                                                    // content URI. Android O and later use
                                                    // ACTION_INSTALL_PACKAGE, older versions
                                                    // ACTION_VIEW, and both carry the read grant the
                                                    // installer needs.
                                                    case R.integer.btn_install:

                                                        try {
                                                            File copiedFile = Utils.copyFiletoMyDir(MainActivity.this, file, "update.apk");
                                                            Uri uri = FileProvider.getUriForFile(MainActivity.this, "cu.obtetia.qvacall.fileprovider", copiedFile);
                                                            Intent promptInstall;
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                                                promptInstall.setDataAndType(uri, "application/vnd.android.package-archive");
                                                                promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            }else{
                                                                promptInstall = new Intent(Intent.ACTION_VIEW);
                                                                promptInstall.setDataAndType(uri, "application/vnd.android.package-archive");
                                                                promptInstall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                            }

                                                            // No branch in onActivityResult handles request
                                                            // 13400, so the installer's result only reaches the
                                                            // superclass.
                                                            startActivityForResult(promptInstall,13400);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        break;
                                                }
                                            }

                                            @Override
                                            public void onDissmis() {

                                            }
                                        });
                            }
                        });
                } else if (!isAutoCheck) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.shownToast(MainActivity.this, "Debe estar conectado para verificar si hay actualización");
                        }
                    });
                }
            }
        });
        thread.start();

    }

    /**
     * Shows the action menu for a contact passed by name and number. A temporary
     * CallLogPhoneRegistry is built and marked favorite "1". Mobile numbers get the action adapter
     * and fixed-line numbers the menu adapter, and each dialog's switch maps the selected index to
     * its own set of actions.
     */
    public void showContactOptions(final String name, final String number) {
        final CallLogPhoneRegistry callLog = new CallLogPhoneRegistry();
        callLog.setName(name);
        callLog.setNumber(number);
        callLog.setIsFavorite("1");
        if (PhoneNumbers.isMobile(number)) {
            // getInstance is called for its effect before DialogManager.instance is read directly
            // on the next line.
            DialogManager.getInstance();
            CallLogActionAdapter adapter = new CallLogActionAdapter(this, callLog, true);
            DialogManager.instance.showCallLogDialog(this, adapter
                    , callLog, new DialogInputListener() {
                        @Override
                        public void onItemSelect(int which, DialogPlus holder) {
                            switch (which) {
                                case 0:
                                    CallLogFragment.getInstance();
                                    CallLogFragment.showCallTypeDialog(MainActivity.this, callLog);
                                    break;
                                case 1:
                                    // The number is normalised before the SMS screen opens; the
                                    // other mobile actions pass the registry as it is.
                                    String number = PhoneNumbers.normalizeNumber(callLog.getNumber());
                                    DialManager.senSMS(MainActivity.this, number, "");
                                    break;
                                case 2:
                                    CallLogFragment.getInstance();
                                    CallLogFragment.showTransferDialog(MainActivity.this, callLog);
                                    break;
                                case 3://show registry details
                                    CallLogFragment.toggleFavorite(MainActivity.this, callLog);
                                    break;
                                case 4://show on contacts
                                    // The contact-details action searches the stored registries
                                    // for the number. A hit has its number reformatted with the
                                    // country code before it is shown; a miss only shows "No
                                    // encontrado".
                                    final PhoneRegistry registry = PhoneRegistry.searchNumber(MainActivity.this, callLog.getNumber(), false);
                                    if (registry != null) {
                                        DialogManager.getInstance();
                                        registry.setNumber(PhoneNumbers.formatWithCountryCode(registry.getNumber(), registry.getProvince()));
                                        DialogManager.instance.showContactDetailDialog(MainActivity.this, registry, new SmsClickListener() {
                                            @Override
                                            public void onClick(int which, SMS item) {
                                                switch (which) {
                                                    case R.integer.btn_sms:
                                                        DialManager.senSMS(MainActivity.this, item.getNumber(), "");
                                                        break;
                                                    case R.integer.btn_call:
                                                        DialManager.dial(MainActivity.this, item.getNumber());
                                                        break;
                                                    case R.integer.btn_share:
                                                        Utils.shareContact(MainActivity.this, registry);
                                                        break;
                                                    case R.integer.btn_copy:
                                                        Utils.addClipBoard(MainActivity.this, registry);
                                                        break;
                                                    case R.integer.btn_addcontact:
                                                        Utils.addContact(MainActivity.this, registry);
                                                        break;
                                                }

                                            }

                                            @Override
                                            public void onDissmis() {

                                            }
                                        });
                                    } else {
                                        Utils.shownToast(MainActivity.this, "No encontrado");
                                    }
                                    break;
                                // Creates a home-screen shortcut for the contact using the raw
                                // number as stored in the temporary registry.
                                case 5:// add to home
                                    Utils.showDialogCreateContactShortcut(MainActivity.this,
                                            callLog.getNumber(), callLog.getName(), callLog.getPhotouri(), null);
                                    break;
                                default:
                                    break;

                            }

                        }

                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onEditTextReady(EditText field) {

                        }
                    });
        } else {
            DialogManager.getInstance();
            CallLogMenuAdapter adapter = new CallLogMenuAdapter(this, callLog, true);

            // Fixed-line menu: 0 calls, 1 shows registry details, 2 toggles the favorite and 3
            // creates a shortcut with the number formatted with the country code.
            DialogManager.instance.showDetailDialog(this,
                    adapter, callLog, new DialogInputListener() {
                        @Override
                        public void onItemSelect(int which, DialogPlus holder) {
                            switch (which) {
                                case 0:
                                    String number = PhoneNumbers.normalizeNumber(callLog.getNumber());
                                    DialManager.doCall(MainActivity.this,
                                            callLog.getNumber(), CallMode.NORMAL);
                                    break;
                                case 1:
                                    final PhoneRegistry registry = PhoneRegistry.searchNumber(MainActivity.this,
                                            callLog.getNumber(), false);
                                    if (registry != null) {
                                        DialogManager.getInstance();
                                        registry.setNumber(PhoneNumbers.formatWithCountryCode(registry.getNumber(), registry.getProvince()));
                                        DialogManager.instance.showContactDetailDialog(MainActivity.this, registry, new SmsClickListener() {
                                            @Override
                                            public void onClick(int which, SMS item) {
                                                switch (which) {
                                                    case R.integer.btn_sms:
                                                        DialManager.senSMS(MainActivity.this, item.getNumber(), "");
                                                        break;
                                                    case R.integer.btn_call:
                                                        DialManager.dial(MainActivity.this, item.getNumber());
                                                        break;
                                                    case R.integer.btn_share:
                                                        Utils.shareContact(MainActivity.this, registry);
                                                        break;
                                                    case R.integer.btn_copy:
                                                        Utils.addClipBoard(MainActivity.this, registry);
                                                        break;
                                                    case R.integer.btn_addcontact:
                                                        Utils.addContact(MainActivity.this, registry);
                                                        break;
                                                }
                                            }

                                            @Override
                                            public void onDissmis() {

                                            }
                                        });

                                    } else {
                                        Utils.shownToast(MainActivity.this, "No encontrado");
                                    }
                                    break;

                                case 3:
                                    String number34 = PhoneNumbers.formatWithCountryCode(callLog.getNumber(), callLog.getProvince());
                                    Utils.showDialogCreateContactShortcut(MainActivity.this,
                                            number34, callLog.getName(), callLog.getPhotouri(), null);
                                    break;
                                case 2:
                                    // The registry was built with favorite "1", so in this dialog
                                    // the removal branch runs and the favorite is deleted by its
                                    // stripped number.
                                    if (callLog.getIsFavorite().equals("1")) {

                                        FavoriteContact.Remove(MainActivity.this,
                                                PhoneNumbers.stripFormatting(callLog.getNumber()));
                                    } else {

                                        // Adding a favorite stores the number stripped of
                                        // formatting, the same form used by the removal branch, so
                                        // later removals look up the same key.
                                        String phone = PhoneNumbers.stripFormatting(callLog.getNumber());
                                        FavoriteContact contac = new FavoriteContact();
                                        contac.setName(callLog.getName());
                                        contac.setNumber(phone);
                                        contac.setPhotoUri(callLog.getPhotouri());
                                        FavoriteContact.Add(MainActivity.this, contac, new DialogBooleanListener() {
                                            @Override
                                            public void onResult(Boolean result) {

                                            }
                                        });

                                    }
                                    break;
                                default:
                                    break;
                            }

                        }

                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onEditTextReady(EditText field) {

                        }
                    });
        }
    }

    /**
     * Verifica si se aceptó la licencia, si no la muestra.
     */
    private void showTermsIfNeeded() {
        // Acceptance is kept in the activity's private preferences under "license.accepted",
        // separate from the mPrefs store used for the welcome flag.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean hasAccepted = prefs.getBoolean("license.accepted", false);
        if (hasAccepted) {
            handleLaunchIntent();
        } else {
            // showDialog(1) goes through the managed dialog mechanism, which builds the dialog in
            // onCreateDialog for id 1.
            showDialog(1);
        }
    }

    /**
     * Builds the terms dialog for id 1. Declining or pressing back cancels it and closes the
     * activity. Accepting saves the flag synchronously and then continues with handleLaunchIntent.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
                alertbox.setIcon(android.R.drawable.ic_dialog_alert);
                alertbox.setTitle("Términos de uso básico");
                alertbox.setNegativeButton("No acepto", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        dialog.cancel();
                        finish();
                    }
                });

                alertbox.setPositiveButton("Acepto", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        dialog.dismiss();
                        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("license.accepted", true);
                        editor.commit();
                        handleLaunchIntent();
                    }
                });
                setTermsText(alertbox);
                // The key listener returns true for every key, so the dialog consumes all key
                // events. Only back has an effect: it closes the activity the same way as "No
                // acepto".
                alertbox.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            arg0.cancel();
                            finish();
                        }
                        return true;
                    }
                });

                return alertbox.create();
        }
        return super.onCreateDialog(id);
    }


    /**
     * Puts the terms in a ScrollView because the text is much taller than the dialog. Web and
     * email links in it become clickable through the autolink mask.
     */
    private void setTermsText(AlertDialog.Builder alertbox) {
        ScrollView sv = new ScrollView(this);
        TextView tv = new TextView(this);
        sv.addView(tv);
        sv.setPadding(0, 0, 2, 0);
        tv.setTextColor(tv.getTextColors().getDefaultColor());
        tv.setPadding(5, 0, 5, 0);
        tv.setTextSize(15);
        tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        tv.setText(
                "1- El contenido de este Acuerdo implica:\n" +
                        "a) El programa informático compilado (Ejecutable para Android), NO EL CÓDIGO FUENTE DEL MISMO." +
                        "\n\n" +
                        "2- Instalación\n" +
                        "El Usuario debe instalar la aplicación en un dispositivo adecuado y correctamente configurado. Ningún otro software que pueda afectar desfavorablemente al software puede estar instalado en el mismo equipo (ejemplo: ocasionalmente GO SMS). El Autor no distribuye ninguna base de datos, en ninguna de sus variantes como parte del paquete en el que se podría distribuir el software." +
                        "\n\n" +
                        "3- Licencias\n" +
                        "Al adquirir el software se le entregará una Licencia (o la solicitará en caso de descarga gratis) no exclusiva o transferible para ser usada en un solo dispositivo. " +
                        "Una vez entregada la Licencia el Usuario será responsable por su conservación, eximiendo así al Autor por pérdidas o modificaciones que la misma pueda sufrir." +
                        "\n\n" +
                        "4- Limitación de derechos del Usuario final\n" +
                        "El Usuario no podrá:\n" +
                        "a) Vender, prestar, sublicenciar o arrendar el software.\n" +
                        "b) Analizar, descompilar, desmontar o modificar el código fuente del software.\n" +
                        "c) Utilizar el software de manera mal intencionada o con otros fines de los expresados en los términos de uso general." +
                        "\n\n" +
                        "5- Copyright\n" +
                        "El software y todos los derechos, incluidos, sin limitación, la propiedad legal y los derechos de propiedad intelectual son propiedad del Autor. " +
                        "La estructura, organización y el código del software son secretos comerciales e información confidencial del Autor." +
                        "\n\n" +
                        "6- Ayuda y Soporte técnico\n" +
                        "Durante la duración de la Licencia, el Usuario tendrá derecho a recibir ayuda y soporte técnico siempre y cuando esto no represente cargos económicos adicionales para el Autor." +
                        "\n\n" +
                        "7- Recopilación de Datos\n" +
                        "El Usuario, autoriza al Autor a procesar y guardar los datos que permitan al Autor identificarle. Acepta además que el Autor pueda comprobar por sus propios medios si el software se utiliza conforme a las disposiciones de este Acuerdo." +
                        "\n\n" +
                        "8- Garantía\n" +
                        "USTED RECONOCE Y ACEPTA QUE EL SOFTWARE SE SUMINISTRA “TAL CUAL\", SIN GARANTÍA DE NINGÚN TIPO, " +
                        "EN PARTICULAR NINGUNA GARANTÍA DE VENTAS O IDONEIDAD PARA UNA FINALIDAD ESPECÍFICA. NO SE OFRECEN GARANTÍAS DE QUE LAS FUNCIONES, " +
                        "PROCEDIMIENTOS O ALGORITMOS USADOS EN EL SOFTWARE CUMPLAN CON SUS EXIGENCIAS O QUE EL FUNCIONAMIENTO GENERAL DEL SOFTWARE SEA PERFECTO Y LIBRE DE ERRORES." +
                        "\n\n" +
                        "9- Limitación de responsabilidades\n" +
                        "EL AUTOR NO SERÁ RESPONSABLE POR PÉRDIDA DE BENEFICIOS, INGRESOS O VENTAS, PÉRDIDAS DE DATOS, " +
                        "DAÑOS A LA PROPIEDAD, DAÑOS PERSONALES, INTERRUPCIÓN DEL NEGOCIO O PÉRDIDA DE INFORMACIÓN COMERCIAL " +
                        "DEBIDO A LA UTILIZACIÓN O INCAPACIDAD DE UTILIZACIÓN DEL SOFTWARE." +
                        "\n\n" +
                        "10- Censura\n" +
                        "El Autor se reserva el derecho de censurar parte o la totalidad de la información que suministren los usuarios al software " +
                        "como parte de sus bases de datos personalizadas en tanto considere que esta no deba ser mostrada pues no cumple con la finalidad del software." +
                        "\n\n" +
                        "El objetivo de este acuerdo es dejar por escrito los derechos y obligaciones por ambas partes (Autor y Usuario). " +
                        "La infracción de este acuerdo (o una de sus partes) libera a la parte afectada del cumplimiento de sus obligaciones. " +
                        "Esta no es una aplicación de seguridad por lo que  nos hacemos responsable de la seguridad de los datos que almacence en esta aplicación.");
        alertbox.setView(sv);
    }

    /**
     * Se ejecuta cuando se han aceptado los términos de licencia
     * y distribuye el flujo según la acción del intent de entrada.
     */
    private void handleLaunchIntent() {
        // Runs only after the terms are accepted. It first handles the special launch actions,
        // then checks the license, sets the database button's visibility and loads the first
        // screen for the action.
        Intent transferIntent = getIntent();
        String transferAction = transferIntent.getAction();

        if (transferAction != null) {
            if (transferAction.equals(addFavoriteContactAction)) {
                // The flag set here makes the ADD_CONTACT result branch close the activity after
                // saving, so a shortcut-driven add returns the user straight to where they came
                // from.
                fromAddContactIntent = true;
                // Passes null for the image, number and name views; the ADD_CONTACT branch of
                // onActivityResult does not touch those targets.
                pickContact(null, null, null, CallAction.ADD_CONTACT);
            } else if (transferAction.equals(openContactPopupAction)) {
                Bundle bundle = transferIntent.getExtras();
                showContactOptions(bundle.getString("extra1"),
                        bundle.getString("extra2"));
            } else if (transferAction.equals(externalDonateAction)) {
                showDonationDialog();
            }
        }
        String license = null;
        try {
            license = LicenseManager2.getLicenseStatus(this);
        } catch (SecurityException exc) {
            exc.printStackTrace();
            Utils.shownToast(this, "Debe dar el permiso de llamada" +
                    " para poder usar la verificación de licencia.");
            finish();
        }
        if (Utils.isAppAvailable(this, "cu.obtetia.dbmanager")) {
            etecsaFab.setVisibility(View.VISIBLE);
        } else {
            etecsaFab.setVisibility(View.GONE);
        }
        // A null or MAIN action loads the home tabs. The portal notification action opens the
        // protected internet screen instead. Every other action, including the special ones
        // handled above, also loads the home tabs.
        if (transferAction == null || transferAction.equals(Intent.ACTION_MAIN)) {
            showDefaultScreen(license);
        } else if (transferAction.equals(com.quatatec.captivate.notification.PortalNotifier.NOTIFICATION_ACTION)) {
            openNautaProtected();
        } else {
            showDefaultScreen(license);
        }
    }

    /**
     * Muestra el tab principal.
     */
    private void showDefaultScreen(String licenseStatus) {
        showHomeFragment();
    }

    /**
     * Only request 90 is handled. A grant recreates the activity on Honeycomb and later. A denial
     * sets permissionDenied and recreates the activity as well.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        switch (requestCode) {
            case 90:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        this.recreate();
                } else {
                    permissionDenied = true;
                    this.recreate();
                }
            default:
                return;
        }
    }

    /**
     * Shows the shared MainTabsFragment instance with "section_number" 1 and hides the home
     * button, since the user is already home.
     */
    public void showHomeFragment() {
        currentFragment = MainTabsFragment.getInstance();
        if (!Utils.isAppAvailable(this, "cu.obtetia.dbmanager")) {
            etecsaFab.setVisibility(View.GONE);
        } else {
            etecsaFab.setVisibility(View.VISIBLE);
        }
        mToolbar.setTitle(getResources().getString(R.string.app_name));
        phoneFab.setVisibility(View.GONE);
        Bundle args = new Bundle();
        args.putInt("section_number", 1);

        // setArguments throws IllegalStateException once a fragment has been added and its state
        // saved. In that case the existing arguments bundle is updated in place instead, which
        // works because the instance is reused.
        try {
            currentFragment.setArguments(args);
        } catch (IllegalStateException ex) {
            currentFragment.getArguments().putInt("section_number", 1);
        }

        setTitle("qvacall");
        navigationView.setCheckedItem(R.id.nav_main);

        if (Preferences.usingAnimations(this)) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, currentFragment)
                    .commit();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, currentFragment)
                    .commit();
        }
    }

    /**
     * Opens the database manager screen, but only when AboutActivity.checkCopyIntegrity passes;
     * the same check guards the internet, MiCubacel, credentials and donation entry points.
     */
    private void openDbManager() {
        if (!AboutActivity.checkCopyIntegrity(MainActivity.this)) {
            Utils.shownToast(MainActivity.this, "Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://site.example.");
            return;

        }
        startActivity(new Intent(this, DBManagerActivity.class));
    }

    public void openInternetProtected() {
        if (!AboutActivity.checkCopyIntegrity(MainActivity.this)) {

            Utils.shownToast(MainActivity.this, "Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://site.example.");
            return;
        }
        // The "selection" extra with value "nauta" tells InternetProtectedActivity which section
        // to open.
        Intent newIntent = new Intent(this, InternetProtectedActivity.class);
        newIntent.putExtra("selection", "nauta");
        startActivity(newIntent);
    }

    public void showMicubacelFragment() {
        if (!AboutActivity.checkCopyIntegrity(MainActivity.this)) {
            Utils.shownToast(MainActivity.this, "Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://site.example.");
            return;
        }
        // MiCubacel hides the database button and shows the home button, because returning home is
        // this screen's primary action.
        etecsaFab.setVisibility(View.GONE);
        phoneFab.setVisibility(View.VISIBLE);
        currentFragment = MiCubacelFragment.newInstance("", "");
        setTitle("qvacall");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, currentFragment)
                .commit();

    }

    /**
     * Passing two nulls makes InternetProtectedActivity receive null username and password extras.
     */
    public void openNautaProtected() {
        openInternetProtectedWithCredentials(null, null);
    }

    public void openInternetProtectedWithCredentials(String testUser, String testPass) {
        if (!AboutActivity.checkCopyIntegrity(MainActivity.this)) {
            Utils.shownToast(MainActivity.this, "Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://site.example.");
            return;
        }
        Intent newIntent = new Intent(this, InternetProtectedActivity.class);
        newIntent.putExtra("username", testUser);
        newIntent.putExtra("password", testPass);
        startActivity(newIntent);
    }

    /**
     * The instanceof guard keeps a second drawer tap from replacing the already visible plugin
     * list with a fresh instance.
     */
    public void showPluginsFragment() {
        if (!(currentFragment instanceof PluginListFragment)) {
            currentFragment = PluginListFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, currentFragment)
                    .commit();
            phoneFab.setVisibility(View.GONE);
            phoneFab.setVisibility(View.GONE);
            etecsaFab.setVisibility(View.GONE);
        }
    }

    public void showBlockCallFragment() {
        if (!(currentFragment instanceof BlockCallListFragment)) {
            currentFragment = BlockCallListFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, currentFragment)
                    .commit();
            phoneFab.setVisibility(View.GONE);
            phoneFab.setVisibility(View.GONE);
            etecsaFab.setVisibility(View.GONE);
        }
    }


    /**
     * Routes drawer items either to fragment swaps in content_frame or to separate activities,
     * then closes the drawer. Choosing home while already home skips the early return and just
     * closes the drawer at the end.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_main) {
            if (!(currentFragment instanceof MainTabsFragment)) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                showHomeFragment();
                return true;
            }

        } else if (id == R.id.nav_promo) {
            Intent i = new Intent(this, PromoListActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_plugin) {
            showPluginsFragment();
        } else if (id == R.id.nav_micubacel) {
            showMicubacelFragment();
        } else if (id == R.id.nav_imei) {
            Intent i = new Intent(this, CheckImeiActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_share) {
            Intent i = new Intent(this, ShareActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_settings) {
            Intent i = new Intent(this, PreferencesActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_vpn) {
            startActivity(new Intent(this, VpnFirewall.class));
        } else if (id == R.id.nav_transfermovil) {
            startActivity(new Intent(this, TransfermovilOperationsActivity.class));
        } else if (id == R.id.help_ussd) {
            startActivity(new Intent(this, USSDHelpActivity.class));
        } else if (id == R.id.nav_block_llamada) {
            showBlockCallFragment();
        } else if (id == R.id.nav_backup) {
            startActivity(new Intent(this, BackupActivity.class));
        } else if (id == R.id.nav_about) {
            Intent i = new Intent(this, AboutActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_license) {
            // LicenceActivity opens when isLicensed is false or when the license is expiring. A
            // licensed user whose license is not expiring only gets the drawer closed.
            boolean isLicenseExpired = LicenseManager2.isLicensed(this);
            boolean si = LicenseManager2.isLicenseExpiring(this);
            if (!isLicenseExpired || si) {
                Intent i = new Intent(this, LicenceActivity.class);
                startActivity(i);
            }

        } else if (id == R.id.nav_personaliza) {
            Intent i = new Intent(this, PersonalizaActivity.class);
            startActivity(i);

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The vote item's visibility comes from AbstractQuickFragment.isVotaVisible; onResume
        // invalidates the menu so the value is read again.
        final MenuItem deleteItem = menu.findItem(R.id.action_votatuandroid);
        deleteItem.setVisible(AbstractQuickFragment.isVotaVisible());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_License:
                new LicensesDialog.Builder(this)
                        .setTitle("Licencias")
                        .setCloseText(getString(R.string.licence_close))
                        .setNotices(R.raw.notices)
                        .setIncludeOwnLicense(true)
                        .setThemeResourceId(Preferences.getLicenseStyle())
                        .setDividerColorId(R.color.md_green_500)
                        .build()
                        .show();
                return true;
            case R.id.action_votatuandroid:
                AbstractQuickFragment.showVotaDialog(MainActivity.this, null);
                break;
            case R.id.action_coment:
                // Builds a diagnostic prefix for the suggestion: phone number, SDK, manufacturer,
                // model and version code, joined by ";" and ended with "||". With no stored
                // number, SDK 28 and version 120 it becomes "Fail;28;<maker>;<model>;120||".
                String number = LicenseManager2.getPhoneNumber(this);
                if (number == null || number.equals("")) {
                    number = "Fail";
                }
                int sdk = Build.VERSION.SDK_INT;
                String manufactura = Build.MANUFACTURER;
                String marca = Build.MODEL;
                int version;
                try {
                    PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
                    version = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    version = -1;
                }
                String text = number + ";" + sdk + ";" + manufactura + ";" + marca + ";" + version + "||";
                DialogManager.getInstance().showSuggestionDialog(this, text, new MaskedInputListener() {
                    @Override
                    public void onTextChanged(final String text) {
                        // The confirm dialog's buttons are relabelled: btn_ok ("SMS") sends the
                        // text as a direct SMS to the fixed number, and btn_cancel ("Correo")
                        // sends it by email with the subject "Sugerencia".
                        DialogManager.getInstance().showConfirmDialogWithButtons(MainActivity.this,
                                MainActivity.this.getResources().getString(R.string.message_dialog_comment), "SMS",
                                "Correo", new ClickDismissListener() {
                                    @Override
                                    public void onClick(int which) {
                                        if (which == R.integer.btn_ok) {
                                            DialManager.sendDirectSMS(MainActivity.this, "50000000", text);
                                        } else if (which == R.integer.btn_cancel) {
                                            Utils.SendEmail(MainActivity.this, text, "Sugerencia");
                                        }
                                    }

                                    @Override
                                    public void onDissmis() {

                                    }
                                });
                    }


                    @Override
                    public void onClear() {

                    }

                    @Override
                    public void onMaskedFieldReady(MaskedEditText field) {

                    }

                    @Override
                    public void onValidate(String text) {

                    }
                });
                return true;
            case R.id.action_subscribe:
                // The subscribe dialog's text is sent by direct SMS to the same fixed number, but
                // only after the confirm dialog returns btn_ok.
                DialogManager.getInstance().showSubscribeDialog(this, new MaskedInputListener() {
                    @Override
                    public void onTextChanged(final String text) {
                        DialogManager.getInstance().showConfirmDialog(MainActivity.this,
                                MainActivity.this.getResources().getString(R.string.message_confirmacion_boletin), new ClickDismissListener() {
                                    @Override
                                    public void onClick(int which) {
                                        if (which == R.integer.btn_ok) {
                                            DialManager.sendDirectSMS(MainActivity.this, "50000000", text);
                                        }
                                    }

                                    @Override
                                    public void onDissmis() {

                                    }
                                });
                    }

                    @Override
                    public void onClear() {
                    }

                    @Override
                    public void onMaskedFieldReady(MaskedEditText field) {

                    }

                    @Override
                    public void onValidate(String text) {

                    }
                });
                break;
            case R.id.action_acerca_de:
                Intent i = new Intent(this, AboutActivity.class);
                startActivity(i);
                return true;
            case R.id.action_welcome:
                startActivity(new Intent(this, WelcomeActivity.class));
                break;
            case R.id.action_donate:
                showDonationDialog();
                return true;
            case R.id.action_update:
                checkForUpdates(Boolean.valueOf(false));
                return true;
            case R.id.action_share:
                Intent i2 = new Intent(this, ShareActivity.class);
                startActivity(i2);
                return true;

        }

        // Settings is handled after the switch because it has no case there; any id not matched by
        // either ends in the superclass handler.
        if (id == R.id.action_settings) {
            Intent i1 = new Intent(this, PreferencesActivity.class);
            startActivity(i1);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the transfer dialog with no preselected registry. Whatever number the dialog returns
     * through onTransfer is dialed directly.
     */
    private void showDonationDialog() {

        if (!AboutActivity.checkCopyIntegrity(MainActivity.this)) {
            Utils.shownToast(MainActivity.this, "No se pueden realizar donaciones al proyecto desde una copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://site.example.");
            return;
        }
        DialogManager.getInstance().showTransferDialog(MainActivity.this, null, true, new ContactEditListener() {
            @Override
            public void onTransfer(String number) {
                DialManager.dial(MainActivity.this, number);
            }

            @Override
            public void onClickPhoto(CircleImageView view, EditText number, TextView name) {

            }

            @Override
            public void onDissmis() {

            }
        });

    }

    /**
     * The database button opens the database manager. The home button restores both buttons' home
     * visibility, shows the tabs and hides the keyboard that may still be open from the MiCubacel
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_etecsa:
                openDbManager();
                break;
            case R.id.fab_phone:
                phoneFab.setVisibility(View.GONE);
                etecsaFab.setVisibility(View.VISIBLE);
                showHomeFragment();
                Utils.hideKeyboard(this, etecsaFab.getApplicationWindowToken());
                break;
        }
    }

    public void pickContact(CircleImageView imageView, EditText editText, TextView name, CallAction action) {
        pickContactWithFlag(imageView, editText, name, action, false);
    }

    /**
     * Stores the views and the action that onActivityResult will use, then opens
     * ContactsPickerActivity for request 1235. The "only_movil" action asks the picker to restrict
     * its list.
     */
    public void pickContactWithFlag(CircleImageView imageView, EditText editText, TextView name, CallAction action, boolean onlymobile) {

        Utils.showRateBox(this, editText);
        photoView = imageView;
        targetNumberField = editText;
        pickAction = action;
        targetNameView = name;
        Uri phoneContent = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Intent i = new Intent(this, ContactsPickerActivity.class);
        if (onlymobile)
            i.setAction("only_movil");
        startActivityForResult(i, 1235);
    }

    /**
     * Opens the capture activity of a separate OCR plugin package by explicit class name, for
     * request 1236. The "lenght" 16 and "options" "12,16" extras are passed to the plugin
     * unchanged, and FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the capture screen out of the recent
     * apps list.
     */
    public void scanOcrCard(MaskedEditText input) {


        maskedField = input;
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setClassName("cu.obtetia.qvacall.ocrcardplugin", "cu.obtetia.qvacall.ocrcardplugin.ocr.CaptureActivity");
        photoPickerIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        photoPickerIntent.putExtra("lenght", 16);
        photoPickerIntent.putExtra("options", "12,16");
        startActivityForResult(photoPickerIntent, 1236);
    }

    /**
     * Only pickAction and textToSend are saved. The picker's target views cannot be saved and are
     * lost if the activity is recreated while the picker is open.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (pickAction != null) {
            outState.putInt("pick", pickAction.getCode());
        }
        if (textToSend != null) {
            outState.putString("textSend", textToSend);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // -1 is used as the "not saved" value, so pickAction is left unchanged when no code was
        // stored.
        int pickActionCode = savedInstanceState.getInt("pick", -1);
        if (pickActionCode != -1) {
            pickAction = CallAction.fromCode(pickActionCode);
        }

        textToSend = savedInstanceState.getString("textSend");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Block exception screens (request 9813) need no follow-up; returning here also skips the
        // superclass call.
        if (requestCode == 9813) {
            return;
        } else if (requestCode == 4910) {
            // A cancelled request 4910 turns off NautaWifiFragment.autoConnect, so the fragment
            // stops retrying the automatic connection.
            if (resultCode == RESULT_CANCELED) {
                NautaWifiFragment.autoConnect = false;
            }
            return;
        } else if (requestCode == 31415) {
            //sali de la bienvenida
            recreate();
            // Recreating runs onCreate again, which this time gets past the welcome check if the
            // flag has been set; the return skips every other branch and the superclass call.
            return;
        } else if (requestCode == 7651) {
            // After the overlay permission screen (request 7651) the activity is recreated only if
            // drawing over other apps is now allowed; otherwise control falls through to the
            // shared tail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                    recreate();
                    return;
                }
            }
        } else if (requestCode == 1235) {
            // The picker returns a contact in one of two forms: a data URI pointing to a Phone
            // row, which is queried by its _ID, or plain extras for name, number and contact id.
            // Either way the result is a number, a name and an optional photo URI.
            if (resultCode == RESULT_OK) {
                String contactNumber;
                String name;
                String photoUri = null;
                String idContact = null;
                if (intent.getData() != null) {
                    // Extraer el ID del telefono desde la data del contacto.
                    String phoneContactID = intent.getData().getLastPathSegment();
                    Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{phoneContactID}, null);
                    int phoneIndex;
                    int nameIndex;
                    if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
                        phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                        int photoIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                        // The PHOTO_URI column is read directly from API 11; older versions
                        // resolve the photo from the contact id through Utils.getPhotoUriById.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                        } else {
                            try {
                                photoUri = Utils.getPhotoUriById(this, cursor.getLong(photoIndex)).getPath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    } else {
                        Utils.shownToast(this, "No se pudo extraer el número del contacto seleccionado.");
                        return;
                    }


                    contactNumber = cursor.getString(phoneIndex);
                    name = cursor.getString(nameIndex);
                    cursor.close();
                } else {

                    name = intent.getStringExtra("contact_name");
                    contactNumber = intent.getStringExtra("phone_number");
                    idContact = intent.getStringExtra("contact_id");
                    if (idContact != null) {
                        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + "=?",
                                new String[]{idContact}, null);
                        if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
                            int photoIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                            } else {
                                try {
                                    photoUri = Utils.getPhotoUriById(this, cursor.getLong(photoIndex)).getPath();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }
                // An empty or null number ends the handling with a toast before the action switch,
                // so no branch below receives a blank number.
                if (contactNumber == null || contactNumber.equals("")) {
                    Utils.shownToast(this, "No se pudo extraer el número del contacto seleccionado.");
                    return;
                }
                QrCodeEncoder qrCodeEncoder = null;
                switch (pickAction) {
                    case TRANSFER:
                        if (PhoneNumbers.isMobile(contactNumber)) {
                            // TRANSFER accepts only mobile numbers. It writes the trimmed,
                            // normalised number into the caller's field and shows the name in
                            // blue, with the contact photo or, if there is none, the default
                            // contact bitmap from Preferences.getContactColor.
                            targetNumberField.setText(PhoneNumbers.normalizeNumber(contactNumber.trim()));
                            targetNameView.setText(name);
                            targetNameView.setTextColor(getResources().getColor(R.color.md_blue_400));
                            if (photoUri != null) {
                                photoView.setImageBitmap(Utils.GetBitmapfromUri(this, photoUri));
                            } else {
                                photoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), Preferences.getContactColor()));
                            }
                        } else {
                            Utils.shownToast(this, "El contacto seleccionado no es válido");
                        }
                        break;

                    case CALLNORMAL: {
                        // A normal call accepts any number as returned; the free and hidden call
                        // modes below require a mobile number and normalise it first.
                        DialManager.doCall(this, contactNumber, CallMode.NORMAL);
                        break;
                    }
                    case CALLFREE: {
                        if (PhoneNumbers.isMobile(contactNumber)) {
                            DialManager.doCall(this, PhoneNumbers.normalizeNumber(contactNumber), CallMode.FREE);
                        } else {
                            Utils.shownToast(this, "Debe seleccionar un número de móvil");
                        }
                        break;
                    }
                    case CALLHIDE: {
                        if (PhoneNumbers.isMobile(contactNumber)) {
                            DialManager.doCall(this, PhoneNumbers.normalizeNumber(contactNumber), CallMode.HIDE);
                        } else {
                            Utils.shownToast(this, "Debe seleccionar un número de móvil");
                        }
                        break;
                    }
                    case SENDSMS: {
                        if (PhoneNumbers.isMobile(contactNumber)) {
                            DialManager.senSMS(this, contactNumber, "");
                        } else {
                            Utils.shownToast(this, "Debe seleccionar un número de móvil");
                        }
                        break;
                    }

                    case SENDSMSTEXT: {
                        if (PhoneNumbers.isMobile(contactNumber)) {
                            // The recharge text is sent with the prefix "Recarga: " and then
                            // cleared, so a later pick cannot resend it. For example, textToSend
                            // "20" sends "Recarga: 20".
                            DialManager.sendDirectSMS(this, contactNumber, "Recarga: " + textToSend);
                            textToSend = null;
                        } else {
                            Utils.shownToast(this, "Debe seleccionar un número de móvil");
                        }
                        break;
                    }
                    case ADD_CONTACT:

                        FavoriteContact contact = new FavoriteContact();
                        contact.setName(name);
                        // The favorite is stored with its formatting stripped, the same form used
                        // by removal in showContactOptions.
                        contact.setNumber(PhoneNumbers.stripFormatting(contactNumber));
                        if (photoUri != null) {
                            contact.setPhotoUri(photoUri);
                        }
                        FavoriteContact.Add(this, contact, new DialogBooleanListener() {
                            @Override
                            public void onResult(Boolean done) {
                            }
                        });
                        // When opened from the add-favorite shortcut the activity closes after
                        // saving. Otherwise the visible quick fragment, if there is one, refreshes
                        // its favorites.
                        if (!fromAddContactIntent) {
                            if (AbstractQuickFragment.current != null) {
                                AbstractQuickFragment.current.updateFavoriteInfo(this);
                            }
                        } else {
                            finish();
                        }
                        break;
                    // QRREMOTECONTACT builds a contact-type encoder and has no break, so it falls
                    // through into the QRREMOTECALL block and the shared encoding code. There a
                    // text encoder holding just the number is created only when none was built,
                    // and both produce a 250-pixel QR image.
                    case QRREMOTECONTACT: {
                        Bundle bundle = new Bundle();
                        bundle.putString(ContactsContract.Intents.Insert.NAME, name);
                        bundle.putString(ContactsContract.Intents.Insert.PHONE, contactNumber);
                        qrCodeEncoder = new QrCodeEncoder(null, bundle, "CONTACT_TYPE", BarcodeFormat.QR_CODE.toString(), 250);
                    }
                    case QRREMOTECALL: {

                    }


                    if (qrCodeEncoder == null) {
                        qrCodeEncoder = new QrCodeEncoder(contactNumber, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 250);
                    }
                    try {
                        Bitmap bitmap = qrCodeEncoder.encode();
                        DialogManager.getInstance().showQrImageDialog(MainActivity.this, bitmap, new ClickDismissListener() {
                            @Override
                            public void onClick(int which) {

                            }

                            @Override
                            public void onDissmis() {

                            }
                        });
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    break;
                }


            }
        } else if (requestCode == QuickModel.QRRRESULT) {
            // The time of the special function is recorded as soon as the scanner returns, whether
            // or not it produced a result.
            Preferences.setlastespecialfunctiontime(System.currentTimeMillis());
            String result = null;
            if (intent != null) {
                try {
                    result = intent.getStringExtra("SCAN_RESULT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (result != null) {
                // A MECARD result is parsed by hand: substring(7) drops the 7-character "MECARD:"
                // header, and the rest is split on ";". For "MECARD:N:X;TEL:123;;" the items are
                // "N:X" and "TEL:123", giving name "X" and phone "123". split drops the trailing
                // empty strings.
                if (result.startsWith("MECARD")) {
                    String name = null;
                    String finaladdres = null;
                    String finaltelefonno = null;
                    String strip = result.substring(7);
                    String[] items = strip.split(";");
                    for (int i = 0; i < items.length; i++) {
                        // Fields are recognised by prefix in a fixed order, and the value starts
                        // after the tag and its colon: 2 characters for "N:", 4 for "TEL:" and
                        // "ADR:". Empty items are skipped.
                        if (!items[i].equals(""))
                            if (items[i].startsWith("N"))
                                name = items[i].substring(2);
                            else if (items[i].startsWith("TEL"))
                                finaltelefonno = items[i].substring(4);
                            else if (items[i].startsWith("EMAIL"))
                                items[i].substring(6);
                            else if (items[i].startsWith("ADR"))
                                finaladdres = items[i].substring(4);
                    }
                    Utils.addContact(MainActivity.this, name, finaladdres, finaltelefonno);
                    return;
                } else if (handleScanResult(result))
                    return;
            }
        } else if (requestCode == 1236) {// OCR CARD ACTIVITY RETURN
            if (maskedField != null && intent != null && intent.getData() != null) {
                maskedField.setText(intent.getData().toString());
            }
        } else if (requestCode == BrowserActivity.REQUEST_CODE
                && resultCode == RESULT_OK) {
            String file = BrowserActivity.getResultPath(intent);
            if (file != null) {
                if (Utils.isValidDB(this, new File(file))) {
                    Preferences.setDBPath(this, file);
                    Preferences.setDBPrefix(this, PhoneRegistry.extractDbPrefix(this));
                    Toast.makeText(this, "La ruta del fichero es "
                            + file, Toast.LENGTH_LONG).show();
                    etecsaFab.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, "La base de datos seleccionada no es válida. Verifique en Preferencias->Acerca de->Preguntas Frecuentes, una solución si esto no es correcto.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "No se seleccionó ninguna ruta válida", Toast.LENGTH_LONG)
                        .show();
            }
        } else if (requestCode == 12) {
            // Request 12 comes back from the system uninstall screen started by the plugin
            // options, so the plugin list is reloaded to reflect the removal.
            PluginListFragment.refreshPlugins(this);
        }
        // These two checks sit outside the main if-else chain and are evaluated after it. Each
        // normalises a numeric picked number, dials a fixed code with the number inserted, and
        // records it with QuickModel.UpdateAmigosDB, flag true for 9091 and false for 9090.
        if (requestCode == 9091 && resultCode == RESULT_OK) {
            String pickedNumber = intent.getStringExtra("phone_number");
            if (PhoneNumbers.isNumeric(pickedNumber)) {
                pickedNumber = PhoneNumbers.normalizeNumber(pickedNumber);
                DialManager.dial(this, "*133*4*2*1*" + pickedNumber + "#");
                QuickModel.UpdateAmigosDB(0, pickedNumber, true);
            } else {
                Utils.shownToast(this, "Número no valido.");
            }
        } else if (requestCode == 9090 && resultCode == RESULT_OK) {
            String contact = intent.getStringExtra("phone_number");
            if (PhoneNumbers.isNumeric(contact)) {
                contact = PhoneNumbers.normalizeNumber(contact);
                DialManager.dial(this, "*133*4*2*2*" + contact + "#");
                QuickModel.UpdateAmigosDB(0, contact, false);
            } else {
                Utils.shownToast(this, "Número no válido.");
            }
        }
        // Every path that did not return early reaches the superclass, including the contact
        // picker results and scans whose handler returned false.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Payloads use the form "tag:-value", split on ":-" with element 1 taken as the value; for
     * "search:-12345678" the value is "12345678". A true return makes onActivityResult stop early.
     * Transfer, numeric dialing and a failed credential decrypt return true; the other handled
     * prefixes return false.
     */
    private boolean handleScanResult(String result) {
        if (result.startsWith("transfer:-")) {//transfer logic
            String re[] = result.split(":-");
            String number = re[1];
            PhoneRegistry registry1 = new MovilPhoneRegistry();
            registry1.setNumber(re[1]);
            registry1.setName("Transferencia Remota");
            // The transfer dialog opens with a mobile registry named "Transferencia Remota"
            // holding the scanned number; a non-empty number confirmed in the dialog is then
            // called in NORMAL mode.
            DialogManager.instance.showTransferDialog(MainActivity.this, registry1, false, new ContactEditListener() {
                @Override
                public void onTransfer(String number) {
                    if (!number.contentEquals(""))
                        DialManager.doCall(MainActivity.this, number, CallMode.NORMAL);
                }

                @Override
                public void onClickPhoto(CircleImageView view, EditText number, TextView name) {

                }

                @Override
                public void onDissmis() {

                }
            });
            return true;

        } else if (result.startsWith("search:-")) {//search logic with prefixes and num normal
            final String re[] = result.split(":-");
            String number = re[1];
            // Lookup falls back in three steps: first a search in any format, then by number, and
            // finally the stored registries. Only when all three return null is "Número no
            // encontrado" shown.
            PhoneRegistry registry1 = ContactLookup.findContactByAnyFormat(MainActivity.this, number);
            if (registry1 == null) {
                registry1 = ContactLookup.findContactByNumber(MainActivity.this, number);
            }
            if (registry1 == null) {
                registry1 = PhoneRegistry.searchNumber(MainActivity.this, number, false);
            }
            if (registry1 == null) {
                Utils.shownToast(this, "Número no encontrado");
            } else
                showRegistryActions(MainActivity.this, registry1);
        } else if (result.startsWith("recharge:-")) { //recharge remote
            final String re[] = result.split(":-");
            // Remote recharges pass the scanned value unchanged to RechargeHelper; "recharge:-"
            // goes to mobile recharge and "rechargenauta:-" to wifi recharge.
            RechargeHelper.startMobileRecharge(this, re[1]);

        } else if (result.startsWith("rechargenauta:-")) { //recharge remote
            final String re[] = result.split(":-");
            RechargeHelper.startWifiRecharge(this, re[1]);


        } else if (result.startsWith("nautatemp:-")) {
            final String re[] = result.split(":-");
            String rawMessage = re[1];
            String final2 = null;
            try {
                // The scanned value is decrypted with LicenseManager.passkey(). On failure a toast
                // is shown and true is returned, which ends onActivityResult early.
                final2 = LicenseManager2.decrypt(rawMessage, LicenseManager.passkey().getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                Utils.shownToast(this, "No se pudieron procesar las claves de acceso.");
                return true;
            }
            // The decrypted text is split on "-" into the user and password that onResume will
            // consume. Any open DialogManager dialog is closed so the protected screen can open
            // cleanly.
            MainActivity.pendingCredentials = final2.split("-");
            if (DialogManager.getInstance().currentDialog != null && DialogManager.getInstance().currentDialog.isShowing()) {
                try {

                    DialogManager.getInstance().currentDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (result.startsWith("FREELIC:-")) {
            final String re[] = result.split(":-");
            String rawMessage = re[1];
            String final2 = null;
            try {
                // The FREELIC value is decrypted the same way and its second "-" field becomes the
                // promo text for the license request. Any decrypt or parsing failure ends in the
                // error dialog of the catch block below.
                final2 = LicenseManager2.decrypt(rawMessage, LicenseManager.passkey().getBytes());
                String[] codes = final2.split("-");
                final String promoText = codes[1];
                if (LicenseManager2.isLicensed(MainActivity.this)) {
                    Toast.makeText(MainActivity.this, "Ya posee la licencia completa.", Toast.LENGTH_LONG).show();
                } else if (NautaCredentialsManager.get().size() == 0) {
                    MaterialDialogFragment dialog = new MaterialDialogFragment();
                    dialog.setActivity(MainActivity.this);
                    dialog.setTitle("Error");
                    dialog.allowCancel(true);
                    dialog.setMessage("Debe tener registrada al menos una cuenta en la sección Correo, para usar la para el registro.");
                    dialog.showDialog();
                } else if (NautaCredentialsManager.get().size() == 1) {
                    requestLicenseFromServer(NautaCredentialsManager.get().get(0).getUsername(), NautaCredentialsManager.get().get(0).getPass(), promoText);
                } else {
                    MaterialDialogFragment dialog1 = new MaterialDialogFragment();
                    dialog1.setActivity(MainActivity.this);
                    dialog1.setTitle("Elija cuenta");
                    dialog1.allowCancel(true);
                    int i = 0;
                    for (Credential each : NautaCredentialsManager.get()) {
                        // Each list item's id is its index in NautaCredentialsManager.get(), and
                        // the click handler uses that id to fetch the chosen credential.
                        dialog1.addItem(each.getUsername(), (long) i++);
                    }

                    dialog1.setItems(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Credential credential = NautaCredentialsManager.get().get((int) id);
                            requestLicenseFromServer(credential.getUsername(), credential.getPass(), promoText);
                        }
                    });
                    dialog1.showDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(MainActivity.this);
                dialog.setTitle("Error");
                dialog.allowCancel(true);
                dialog.setMessage("Ocurrió un error al obtener la información del código QR.");
                dialog.showDialog();
            }


        } else {
            // Plain numeric content is dialed directly; anything else gets an invalid-content
            // toast and returns false.
            if (PhoneNumbers.isNumeric(result)) {
                DialManager.dial(this, result);
                return true;
            } else {
                Toast.makeText(this, "Contenido inválido para esta aplicación", Toast.LENGTH_LONG)
                        .show();
                return false;
            }
        }
        return false;
    }


    /**
     * Once NetworkSwitcher reports a connection, this shows a progress dialog and starts a new
     * EmailSenderTask with the chosen account. The JSON request holds the method, promo text, full
     * phone number, a fixed name and the request built by LicenseManager2. The task receives
     * "generatelic" as its subject together with that JSON.
     */
    private void requestLicenseFromServer(final String username, final String password, final String promoText) {


        NetworkSwitcher.ensureConnection(this, new NetworkSwitcher.Callback() {
            @Override
            public void onConnected(NetworkType connectionType) {
                MainActivity.this.setProgressDialogMessage("Solicitando ...");
                MainActivity.this.showProgressDialog();
                licenseTask = new EmailSenderTask();
                licenseTask.username = username;
                licenseTask.password = password;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("method", "generatelic");
                map.put("promoText", promoText);
                map.put("phone", PhoneNumbers.toFullNumber(LicenseManager2.getPhoneNumber(MainActivity.this)));
                map.put("name", "Not set");
                map.put("request", LicenseManager2.buildRequest(MainActivity.this, "qvacall", "qvacall", false));
                final String json = new Gson().toJson(map);
                licenseTask.execute(new String[]{"generatelic", json});
            }

            @Override
            public void onError(Exception exc, String message) {
                // A failure to connect only shows a toast; no task is created and no progress
                // dialog is shown.
                Utils.shownToast(MainActivity.this, "Debe conectarse a una red wifi o de datos para realizar esta operación.");
            }
        });
    }

    /**
     * Back goes home from any other fragment. On the home tabs it closes an open DialogManager
     * dialog when a license status exists. Otherwise it needs two presses within 3500 ms to exit.
     */
    @Override
    public void onBackPressed() {

        if (!(currentFragment instanceof MainTabsFragment)) {
            phoneFab.setVisibility(View.GONE);
            etecsaFab.setVisibility(View.VISIBLE);
            showHomeFragment();
            Utils.hideKeyboard(this, etecsaFab.getApplicationWindowToken());
            return;
        }
        if (DialogManager.getInstance().currentDialog != null && DialogManager.getInstance().currentDialog.isShowing()) {
            String licensed = LicenseManager2.getLicenseStatus(MainActivity.this);
            if (licensed != null) {
                DialogManager.getInstance().currentDialog.dismiss();
                return;
            }
        }
        long currentTime = System.currentTimeMillis();
        // The difference is taken as an absolute value so a clock change cannot block the exit.
        // For example, presses at 10000 and 12000 ms differ by 2000 and exit; presses at 10000 and
        // 14000 differ by 4000, so the toast is shown again and the time reset.
        if (Math.abs(currentTime - lastBackPressTime) > 3500L) {
            exitToast.show();
            lastBackPressTime = currentTime;
        } else {
            exitToast.cancel();
            super.onBackPressed();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears the PhoneRegistry cache when the system reports low memory, so it can be rebuilt
        // on demand.
        PhoneRegistry.clearCache();
    }

    /**
     * Collects every phone row of the contact with the given id. Each number is turned into a key:
     * mobile numbers become the full number, others are formatted with their area code or
     * normalised. A dialog then offers the distinct keys for the user to pick from.
     */
    @Override
    public void onDuration(long id) {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LABEL};
        String[] args = new String[]{Long.toString(id)};
        Cursor c = getContentResolver().query(uri, projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", args, null);

        Map<String, String> phones=new HashMap<String, String>();
        String name = null;
        if (c.moveToFirst()) {
            do {
                if (name == null) {
                    name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                }
                String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String shownNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // The key is computed from the number with its formatting removed, while
                // shownNumber keeps the original text as stored in the contact.
                String numInt = PhoneNumbers.removeFormatting(number);
                if (PhoneNumbers.isMobile(numInt))
                    numInt = PhoneNumbers.toFullNumber(numInt);
                else {
                    String prefix = PhoneNumbers.extractAreaCode(numInt);
                    if (prefix != null) {
                        // The area code returned as text is parsed to an int for
                        // formatWithAreaCode. If extractAreaCode returns null the number is only
                        // normalised.
                        int prefixInt = Integer.parseInt(prefix);
                        numInt = PhoneNumbers.formatWithAreaCode(numInt, prefixInt);
                    } else {
                        numInt = PhoneNumbers.normalizeNumber(numInt);
                    }
                }
                // Empty keys are skipped, and only the first row for each key is kept, so two
                // spellings of the same number appear once in the dialog.
                if (!numInt.isEmpty())
                if(!phones.containsKey(numInt))
                    phones.put(numInt,shownNumber);


            } while (c.moveToNext());

            List<String> numbers = new ArrayList<String>();
            numbers.addAll(phones.keySet());
            // The adapter gets the normalised keys, not the original display strings, so the
            // dialog shows numbers in their normalised form.
            PhoneNumberAdapter adapter = new PhoneNumberAdapter(this, numbers);
            DialogManager.getInstance().showContactPhonesDialog(this, adapter, name, Long.valueOf(id), false, new CallEventListener() {
                @Override
                public void onResult(String type, String number, String name) {
                    showRegistryForNumber(type, number, name);
                }

                @Override
                public void onDuration(long id) {

                }

                @Override
                public void onEnd() {

                }
            });

        } else {
            Utils.shownToast(this, "Contacto corrupto, revise la información.");
        }

    }

    @Override
    public void onResult(String type, String number, String name) {
        showRegistryForNumber(type, number, name);
    }

    /**
     * Looks the number up in the stored registries. If nothing is found, a bare
     * CallLogPhoneRegistry with the number and name is used instead. Registries with several
     * matches in getAllFind get a selection list; all others go straight to the action dialog.
     */
    private void showRegistryForNumber(String type, String number, final String name) {
        PhoneRegistry temp = PhoneRegistry.searchNumber(MainActivity.this, number, false);
        if (temp == null) {
            temp = new CallLogPhoneRegistry();
            if (name != null)
                temp.setName(name);
            temp.setNumber(number);
        }
        if (temp != null) {
            if (temp.getAllFind() != null) {
                final PhoneRegistry firstRegistry = temp;
                DialogManager
                        .instance
                        .showMultipleResultsDialog(this,
                                new FixPhoneAdapter(this, temp
                                        .getAllFind()), new ItemMoreListener() {
                                    @Override
                                    public void onItemSelect(int which, DialogPlus holder) {
                                        // The selection index is one ahead of the getAllFind list,
                                        // so position 1 maps to element 0. The chosen fixed-line
                                        // entry is formatted with its area code before its actions
                                        // are shown.
                                        FixPhoneRegistry fixPhoneRegistry = (FixPhoneRegistry) firstRegistry.getAllFind().get(which - 1);
                                        fixPhoneRegistry.setNumber(PhoneNumbers.formatWithAreaCode(fixPhoneRegistry.getNumber(), fixPhoneRegistry.getProvince()));
                                        showRegistryActions(MainActivity.this,fixPhoneRegistry);
                                    }

                                    @Override
                                    public void onMoreClick(DialogPlus holder, Object[] items) {

                                    }
                                });

            } else {
                showRegistryActions(MainActivity.this,temp);
            }
        } else {
            Utils.shownToast(this, "No encontrado");
        }
    }
    /**
     * Changes the registry's number to the country-code format before showing the detail dialog,
     * so the sharing, copying and contact creation actions all use that formatted number.
     */
    private void showRegistryActions(final Context context, final PhoneRegistry temp) {
        final PhoneRegistry registry=temp;
        DialogManager.getInstance();
        registry.setNumber(PhoneNumbers.formatWithCountryCode(registry.getNumber(), registry.getProvince()));
        DialogManager.instance.showContactDetailDialog(this, registry, new SmsClickListener() {
            @Override
            public void onClick(int which, SMS item) {
                switch (which) {
                    case R.integer.btn_sms:
                        DialManager.senSMS(context, item.getNumber(), "");
                        break;
                    case R.integer.btn_call:
                        DialManager.dial(context, item.getNumber());
                        break;
                    case R.integer.btn_share:
                        Utils.shareContact(context, registry);
                        break;
                    case R.integer.btn_copy:
                        Utils.addClipBoard(context, registry);
                        break;
                    case R.integer.btn_addcontact:
                        Utils.addContact(context, registry);
                        break;
                }
            }

            @Override
            public void onDissmis() {

            }
        });
    }

    /**
     * Starts a plugin by explicit component from its package and activity name, excluded from
     * recent apps. An unsupported plugin only gets a toast, and a missing activity is logged
     * instead of crashing.
     */
    private void launchPlugin(PluginApi api) {
        if (api.isSupported()) {
            try {
                Intent pluginIntent = new Intent();
                pluginIntent.setClassName(api.getPackageName(), api.getActivityName());
                pluginIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(pluginIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } else {
            Utils.shownToast(this, "Extensión no soportada por esta versión de qvacall.");
        }
    }

    /**
     * Decides how a tapped plugin is handled. A plugin that is not installed or not executable
     * only gets an information dialog. An official plugin launches at once. An unofficial one
     * needs a one-time approval stored as "opened_" plus its package name.
     */
    @Override
    public void onPluginSelected(final PluginApi api) {
        if (api.isInstalled()) {
            if (!api.isExecutable()) {
                MaterialDialogFragment newf = new MaterialDialogFragment();
                newf.setActivity(this);
                newf.setTitle("Información");
                newf.setDualItems(new String[]{"Estado", "Descripción"}, new String[]{"La extensión " + api.getName() + " no es ejecutable, lo que significa que puede ser usada directamente por qvacall para mejorar o añadir funcionalidades pero no puede ser directamente ejecutada por el usuario.", api.getDescription()}, null);
                newf.setPositiveButton("Cerrar", null);
                newf.showDialog();
                return;
            }
            if (api.isOfficial()) {
                launchPlugin(api);
            } else {
                boolean aprovado = getPrefs().getBoolean("opened_" + api.getPackageName(), false);
                if (!aprovado) {
                    MaterialDialogFragment newf = new MaterialDialogFragment();
                    newf.setActivity(this);
                    newf.setMessage("La extensión " + api.getName() + " no está certificada por Examplesoft, por lo que no nos hacemos responsables de su uso. Elija \"Cerrar\" para cancelar la ejecución de esta.\nNo ejecute una extensión a no ser que sepa bien que realiza.");
                    newf.setNeutralButton("Cerrar", null);
                    newf.setPositiveButton("Abrir", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Approval is saved before launching, so the warning appears only the
                            // first time this package is opened.
                            getPrefs().edit().putBoolean("opened_" + api.getPackageName(), true).commit();
                            launchPlugin(api);
                        }
                    });
                    newf.showDialog();
                } else
                    launchPlugin(api);
            }
        } else {
            MaterialDialogFragment newf = new MaterialDialogFragment();
            newf.setActivity(this);
            newf.setDualItems(new String[]{"Estado", "Descripción"}, new String[]{"La extensión " + api.getName() + " no está instalada. Descárguela desde nuestra página en la sección de plugins e instálela para poder usarla.", api.getDescription()}, null);
            newf.setPositiveButton("Cerrar", null);
            newf.showDialog();
        }
    }


    /**
     * Builds the plugin options from the plugin's state, using fixed item ids: 1 open, 2 details,
     * 3 uninstall, 4 shortcut. Because the switch keys on those ids and not on list positions,
     * hidden options do not shift the actions.
     */
    @Override
    public void onPluginChosen(final PluginApi api) {
        MaterialDialogFragment newf = new MaterialDialogFragment();
        newf.setActivity(this);
        newf.setTitle("Opciones");


        if (api.isInstalled() && api.isSupported() && api.isExecutable())
            newf.addItem("Abrir plugin", 1);
        newf.addItem("Detalles extensión", 2);
        if (api.isInstalled()) {
            if (api.isExecutable())
                newf.addItem("Crear atajo", 4);
            newf.addItem("Desinstalar plugin", 3);
        }
        newf.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch ((int) id) {
                    case 1:
                        onPluginSelected(api);
                        break;
                    case 2: {
                        MaterialDialogFragment newf = new MaterialDialogFragment();
                        newf.setActivity(MainActivity.this);
                        newf.setTitle("Detalles de la extensión");
                        String[] keys = {"Nombre", "Versión", "Soportada en esta versión", "Oficial", "Estado", "Descripción"};
                        String[] values = {api.getName(), api.getVersionName(), api.isSupported() ? "Sí" : "No", api.isOfficial() ? "Sí" : "No",
                                api.isInstalled() ? "Instalada" : "No instalada", api.getDescription()};
                        String[] keys2 = {"Nombre", "Descripción"};
                        String[] values2 = {api.getName(), api.getDescription()};
                        // Installed plugins show version, support, official and state rows;
                        // plugins that are not installed show only name and description.
                        if (api.isInstalled()) {
                            newf.setDualItems(keys, values, null);
                        } else
                            newf.setDualItems(keys2, values2, null);
                        newf.setPositiveButton("Cerrar", null);
                        newf.showDialog();
                    }
                    break;
                    case 3://delete plugin
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                        uninstallIntent.setData(Uri.parse("package:" + api.getPackageName()));
                        // Uninstall goes through the system delete screen with request 12;
                        // onActivityResult then refreshes the plugin list.
                        startActivityForResult(uninstallIntent, 12);
                        break;
                    case 4: {//create shortcut

                        Intent pluginIntent = null;
                        try {
                            pluginIntent = new Intent();
                            pluginIntent.setClassName(api.getPackageName(), api.getActivityName());
                            pluginIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        if (pluginIntent != null)
                            Utils.creategeneralShorcutOnHome(MainActivity.this, pluginIntent, api.getName(), api.getIcon());
                        else
                            Utils.shownToast(MainActivity.this, "No se pudo crear el atajo");
                    }
                    break;
                }
            }
        });
        newf.showDialog();
    }

    /**
     * Builds the rule options for a block entry with fixed ids: 1 toggles the rule, 2 opens
     * exceptions (types 1, 3, 4 and 5), 4 adds rules (type 6) and 3 deletes.
     */
    @Override
    public void onBlockCallSelected(final BlockCallModel block, final int position) {
        MaterialDialogFragment newf = new MaterialDialogFragment();
        newf.setActivity(this);
        newf.setTitle("Opciones");
        newf.allowCancel(true);
        newf.setCancelable(true);
        newf.addItem(block.isActive() ? "Desactivar" : "Activar", 1);
        if (block.getType() == 1 || block.getType() == 3 || block.getType() == 4 || block.getType() == 5){
            newf.addItem("Excepciones", 2);
        }
        if(block.getType() == 6){
            newf.addItem("Agregar", 4);
        }
        newf.addItem("Eliminar", 3);
        newf.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                            switch ((int) id) {
                                case 1:
                                    // The toggled rule is saved back through BlockCallModel.add,
                                    // and the list is reloaded only if the block fragment is still
                                    // the one on screen.
                                    block.setActive(!block.isActive());
                                    BlockCallModel.add(MainActivity.this, block);
                                    if (currentFragment instanceof BlockCallListFragment) {
                                        ((BlockCallListFragment)currentFragment).addBlocks(BlockCallModel.getAll(MainActivity.this));
                                    }
                                    break;
                                // Exceptions and added rules open the same screen with the rule id
                                // and type. The "adding" extra separates the two, and request 9813
                                // is ignored on return.
                                case 2:// ir a las excepciones
                                    Intent intent = new Intent(MainActivity.this, BlockExceptionsActivity.class);
                                    intent.putExtra("block_id", block.getId());
                                    intent.putExtra("type", block.getType());
                                    intent.putExtra("adding", false);
                                    startActivityForResult(intent,9813);
                                    break;
                                case 3:
                                    confirmDeleteBlock(block);
                                    break;
                                case 4: //agregar reglas
                                    Intent intent2 = new Intent(MainActivity.this, BlockExceptionsActivity.class);
                                    intent2.putExtra("block_id", block.getId());
                                    intent2.putExtra("type", block.getType());
                                    intent2.putExtra("adding", true);
                                    startActivityForResult(intent2,9813);
                                    break;
                            }
                        }

        });
        newf.showDialog();
    }

    /**
     * Asks before removing the rule; after removal the visible block list is reloaded from
     * BlockCallModel.getAll.
     */
    protected void confirmDeleteBlock(final BlockCallModel block) {
        MaterialDialogFragment newf1 = new MaterialDialogFragment();
        newf1.setActivity(this);
        newf1.setTitle("Eliminar");
        newf1.setMessage(getResources().getString(R.string.eliminarn));
        newf1.setPositiveButton("Eliminar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BlockCallModel.remove(MainActivity.this, block);
                if (currentFragment instanceof BlockCallListFragment) {
                    ((BlockCallListFragment) currentFragment).addBlocks(BlockCallModel.getAll(MainActivity.this));
                }
            }
        });
        newf1.setNegativeButton("Cancelar", null);
        newf1.showDialog();
    }

    /**
     * A fragment reporting the "finish" tag sends the user back to the home tabs; any other tag is
     * ignored.
     */
    @Override
    public void onAction(String tag) {
        if(tag.equals("finish")){
            showHomeFragment();
        }
    }

    public void showErrorDialog(String text){
        MaterialDialogFragment newf1 = new MaterialDialogFragment();
        newf1.setActivity(this);
        newf1.setTitle("Error");
        newf1.setMessage(text);
        newf1.setPositiveButton("Cerrar", null);
        newf1.showDialog();
    }

    @Override
    public void onEnd() {

    }

    /**
     * Requests a license by email and waits for the reply. doInBackground sends the base64-encoded
     * JSON as the mail body, with the action string as subject, then polls the account's inbox.
     * The reply is matched by sender and subject, and replyReceived and attemptCount are shared
     * with the UI-thread runnables it posts.
     */
    private class EmailSenderTask extends AsyncTask {
        String username;

        String password;


        @Override
        protected Object doInBackground(Object[] params) {
            return sendLicenseEmail((String[]) params);
        }

        protected Integer sendLicenseEmail(String... Values) {
            final String action = Values[0];
            // Base64.DEFAULT inserts line breaks into long output, so the JSON body goes out as
            // wrapped base64 text.
            String mail_content = Base64.encodeToString(Values[1].getBytes(), Base64.DEFAULT);
            Log.d("SenderTask", "Enviando el correo.");
            try {

                MailSender sender = MailSender.create(this.username, this.password);
                // The mail goes through a fixed SMTP host on port 25, authenticated with the
                // chosen account, to the license address from Preferences.
                sender.setHost("smtp.nauta.cu").setPort(25).sendMail(action, mail_content, Preferences.getLicenseEmail());

                Log.d("SenderTask", "Correo enviado con exito");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.setProgressDialogMessage("Esperando procesamiento ...");
                    }
                });
                // Waits eight seconds after sending before the first inbox check, leaving time for
                // the reply to arrive.
                Thread.sleep(8000);

                attemptCount = 0;
                replyReceived = false;
                // With replyReceived false the condition allows attempts 0, 1 and 2, four seconds
                // apart. The check after each attempt breaks the loop once a reply has set the
                // flag.
                while (attemptCount < 3 || replyReceived) {
                    Thread.sleep(4000);
                    MainActivity.this.setProgressDialogMessage("Revisando correo. Intento " + (attemptCount + 1));
                    try {
                        // A new receiver is created for every attempt, and failures inside one
                        // attempt are only logged, so the next attempt still runs.
                        MailReceiver receiver = MailReceiver.create(this.username, this.password);
                        receiver.receive(new MessageFilter() {

                            @Override
                            public SearchTerm getSearchTerm() {
                                // The search combines the reply sender from
                                // Preferences.getResponseEmail with the original action as
                                // subject, so only replies to this request type are read.
                                FromStringTerm sender = new FromStringTerm(Preferences.getResponseEmail());
                                SubjectTerm term = new SubjectTerm(action);
                                return new AndTerm(sender, term);
                            }

                            @Override
                            public boolean matchesMessage(Message message) {
                                return false;
                            }

                            @Override
                            public boolean matchesText(String text) {
                                return true;
                            }

                            @Override
                            public boolean matchesAny(Message[] messages) {
                                if (messages.length == 0)
                                    return true;
                                return false;
                            }
                            @Override
                            public void reset() {

                            }

                            @Override
                            public boolean matchesField(String fieldname, String value) {
                                return false;
                            }

                            @Override
                            public boolean matchesHeader(String headerName, String value) {
                                Log.d("Process100", "Analizando el correo");
                                // The header value is base64-decoded and split at the first "|-|".
                                // For "ok|-|ABC" the position is 2, giving status "ok" and payload
                                // "ABC"; pos + 3 skips the three-character separator. A value
                                // without the separator returns false.
                                String decoded = new String(Base64.decode(value.getBytes(), Base64.DEFAULT));
                                int pos = decoded.indexOf("|-|");
                                if (pos == -1) return false;
                                // If a license is already in place, the message is accepted
                                // without parsing, so no dialog or license handling follows.
                                if (LicenseManager2.isLicensed(MainActivity.this)) {
                                    return true;
                                }
                                final String status = decoded.substring(0, pos);
                                final String payload = decoded.substring(pos + 3);

                                // An "error" status sets replyReceived at once and shows the
                                // payload as the error text in a dialog on the UI thread.
                                if (status.equals("error")) {
                                    replyReceived = true;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MainActivity.this.hideProgressDialog();
                                            showErrorDialog(payload);
                                        }
                                    });

                                } else if (status.equals("ok")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // For "ok" the payload is handed to
                                            // SMSmanager.parseLic on the UI thread. Success sets
                                            // replyReceived and pushes attemptCount to 5. Either
                                            // outcome cancels the task with interruption, which
                                            // wakes the worker from its sleep into the outer
                                            // catch.
                                            if (SMSmanager.parseLic(MainActivity.this, payload, true)) {
                                                Log.d("Process100", "Encontrada la licencia.");
                                                replyReceived = true;
                                                attemptCount=5;
                                                MainActivity.this.hideProgressDialog();
                                                licenseTask.cancel(true);
                                            } else {
                                                Toast.makeText(MainActivity.this, "No se pudo procesar la licencia por correo. ", Toast.LENGTH_LONG).show();
                                                MainActivity.this.hideProgressDialog();
                                                licenseTask.cancel(true);
                                            }
                                        }
                                    });
                                }
                                return true;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (replyReceived) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (MainActivity.this.isProgressDialogShowing())
                                    MainActivity.this.hideProgressDialog();

                            }
                        });
                        break;
                    }
                    attemptCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("SenderTask", "No se pudo enviar el correo. " +e.getMessage());
            }
            // The final runnable always runs, whether the loop ended, broke early or threw. It
            // shows the failure toast when no reply was recorded and hides the progress dialog if
            // it is still showing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!replyReceived)
                        Toast.makeText(MainActivity.this, "No se pudo procesar la licencia por correo. ", Toast.LENGTH_LONG).show();
                    if (MainActivity.this.isProgressDialogShowing())
                        MainActivity.this.hideProgressDialog();
                }
            });
            return 1;
        }

    }
}
