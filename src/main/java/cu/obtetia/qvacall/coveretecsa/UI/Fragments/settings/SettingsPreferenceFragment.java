/*
 * Builds one settings screen from the preference XML whose id is passed to newInstance, and reacts
 * to taps and value changes on it. onCreate looks up whichever known keys exist in that XML,
 * attaches this fragment as click or change listener, and greys out entries that need a license, a
 * dual SIM, a stored Mi Cubacel account or the overlay permission. onPreferenceClick either opens
 * a dialog or activity, or replaces this screen with a new instance of the same fragment for a
 * sub-category. onPreferenceChange starts or stops services, schedules jobs and pushes new values
 * into live static instances such as the balance floating window. Results from the overlay
 * permission screen, the Google sign-in request and the database file picker come back through
 * onActivityResult, which reads overlayRequestTarget to decide which floating service to start.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import android.util.Log;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;
import com.obtetia.qvacall.qvacall_core.managers.MiCubacelCredentialsManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.WifiTrusted;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.LegalActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.PreferencesActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.QuestionsDialogActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.personalizados.NotificationPersonalizaActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.personalizados.QuickPersonalizaActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters.MainPagerAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.CallLogFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.SmsFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.PluginListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.MainTabsFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.PrefsCount;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.FavoriteListProvider;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.WidgetAllSaldoPantallaProvider;
import cu.obtetia.qvacall.coveretecsa.UI.Services.CBWatcherService;
import cu.obtetia.qvacall.coveretecsa.UI.Services.IDMFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.UI.Services.SpecialFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.UI.Services.WifiWatcherService;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ShorcutManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ScrollBarStyler;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.BalanceFloatingWindow;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.NumericValues;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.view.welcome.WelcomeActivity;
import cu.obtetia.qvacall.coveretecsa.backup.BackupActivity;
import cu.obtetia.qvacall.coveretecsa.backup.helper.MyGoogleDriveHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.JobScheduler;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.plugins.api.PluginApi;
import cu.obtetia.utils.file.BrowserActivity;

import de.cketti.library.changelog.ChangeLog;
import de.psdev.licensesdialog.LicensesDialog;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.quasatro.datastats.SpeedAdvancePreferenceActivity;

/**
 * One class serves every settings category: the XML loaded in onCreate decides which entries
 * exist. It implements the three listener interfaces so that a single instance handles clicks,
 * change requests before storage and shared-preference updates after storage.
 */
public class SettingsPreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Kept as a field, not a local, because onActivityResult checks it and rewrites its summaries
     * after the overlay permission screen returns.
     */
    CheckBoxPreference useFloatingWindowPref;
    /**
     * Engine built only to probe Spanish support; its init callback stops it and sets this field
     * back to null, so it is non-null only between creation and that callback.
     */
    TextToSpeech tts;
    private PreferencesActivity preferencesActivity;
    private Resources resources;
    private ListView listView;
    /**
     * Assigned from the host in onAttach and cleared in onDetach, so it is null whenever the
     * fragment is detached.
     */
    private FragmentInteractionListener listener;
    private static final String CATEGORY = "category";
    /**
     * XML resource id of the screen being shown; R.xml.setting_pref when the argument is missing
     * from the bundle.
     */
    private int category;
    /**
     * Same host object as preferencesActivity, held as a plain Activity; its base context is what
     * the file browser intent is built from.
     */
    private Activity activity;
    /**
     * Held as fields because onActivityResult enables pop_up_call and disables pop_up_call_enable
     * once drawing over other apps is allowed.
     */
    private Preference callPopupPref, callPopupEnablePref;
    /**
     * idmFloatingPref is a field for the same reason as useFloatingWindowPref: the overlay result
     * handler checks it and may start its service.
     */
    private CheckBoxPreference ttsActivePref,idmFloatingPref;
    /**
     * Starts true and is cleared in onCreate on API 23+ when the overlay grant is missing;
     * onActivityResult sets it back to true after a grant. While false, toggling either
     * floating-window checkbox opens the permission screen instead of starting a service.
     */
    private Boolean overlayAllowed = true;
    // 1: floating window, 2: balance floating window (service to start once the overlay permission is granted)
    private int overlayRequestTarget = 0;

    /**
     * Every category screen is created here: the XML id goes into the arguments under CATEGORY,
     * which onCreate reads back, so the choice survives the fragment being recreated by the
     * system.
     */
    public static SettingsPreferenceFragment newInstance(int categoryResId) {
        SettingsPreferenceFragment fragment = new SettingsPreferenceFragment();
        Bundle args = new Bundle();
        args.putInt(CATEGORY, categoryResId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Configures every entry once per creation. Order matters where a later block overrides state
     * set by an earlier one, as with the license and overlay checks on the floating-window
     * checkboxes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is used without a null check, so the fragment must be created through
        // newInstance or otherwise be given arguments.
        Bundle arguments = getArguments();
        // Requires the host to be a PreferencesActivity; any other host fails here with
        // ClassCastException.
        preferencesActivity = (PreferencesActivity) getActivity();
        resources = preferencesActivity.getResources();
        category = arguments.getInt(CATEGORY, R.xml.setting_pref);
        // Every later findPreference searches only this XML, so keys belonging to other categories
        // return null; that is why each lookup below is null-checked.
        addPreferencesFromResource(category);
        activity = getActivity();

        // Below API 23 no runtime overlay grant exists, so the flag stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!Settings.canDrawOverlays(getActivity()))
                overlayAllowed = false;


        Preference p;
        // Navigation entries and action buttons: each key found here routes taps to
        // onPreferenceClick, which maps it to an index and then to an action or a sub-category
        // XML.
        p = getPreferenceScreen().findPreference("pref_key_general_appearance");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("pref_key_sms_appearance");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("pref_key_llamada_appearance");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("pref_key_experimental_appearance");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("pref_key_changelog_appearance");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("pref_key_welcome_screen");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("pref_key_aparien_appearance");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("pref_key_pagoxmovil");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("pref_key_licence_appearance");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("pref_key_questions_appearance");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("pref_key_legal_appearance");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("pref_key_acercade_appearance");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("pref_key_backup_appearance");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("pref_key_wifi_data");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("stat_reset_element");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("personalizar_notificacion");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("personalizar_quick");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        // Change listeners send edits to onPreferenceChange, which runs before the new value is
        // written, so it compares the incoming value with the stored one where needed.
        p = getPreferenceScreen().findPreference("count_reg");
        if (p!=null)
            p.setOnPreferenceChangeListener(this);
        p = getPreferenceScreen().findPreference("notification_ontime_datamobile");
        if (p!=null)
            p.setOnPreferenceChangeListener(this);

        p = getPreferenceScreen().findPreference("ssid_nautahogar_list");
        if (p!=null)
            p.setOnPreferenceClickListener(this);

        // Call blocking is enabled only for a licensed install; otherwise the entry is disabled
        // and its summary explains why. Unlike the floating windows, the 24-hour grace period does
        // not apply here.
        p = getPreferenceScreen().findPreference("block_call");
        if (p!=null) {
            if (LicenseManager2.isLicensed(getActivity()))
                p.setEnabled(true);
            else {
                p.setEnabled(false);
                p.setSummary("Disponible solo con licencia.");
            }
        }

        CheckBoxPreference p2;
        // Cast so the off-state summary can be set; without a dual SIM the checkbox is disabled
        // with that summary, and type_sim2 below follows the same rule.
        p2 = (CheckBoxPreference) getPreferenceScreen().findPreference("dualsim_status");
        if (p2!=null) {
            if (AndroidUtils.hasDualSim(getActivity()))
                p2.setEnabled(true);
            else {
                p2.setSummaryOff("Requiere DualSim");
                p2.setEnabled(false);
            }
        }

        p = getPreferenceScreen().findPreference("type_sim2");
        if (p!=null) {
            if (AndroidUtils.hasDualSim(getActivity()))
                p.setEnabled(true);
            else {
                p.setSummary("Requiere DualSim");
                p.setEnabled(false);
            }
        }

        p = getPreferenceScreen().findPreference("quicktheme");
        if (p!=null)
            p.setOnPreferenceChangeListener(this);
        p = getPreferenceScreen().findPreference("clipboardServiceDetector");
        if (p!=null)
            p.setOnPreferenceChangeListener(this);
        p = getPreferenceScreen().findPreference("wifi_watcher");
        if (p!=null)
            p.setOnPreferenceChangeListener(this);

        // Held in locals because whether the widget-update and IDM floating entries stay usable
        // depends on the account check below, which must run before their listeners are attached.
        Preference p_background_widgetupdate =
                getPreferenceScreen().findPreference("background_widgetupdate");
        Preference p_background_widgetupdate_rate =
                getPreferenceScreen().findPreference("background_widgetupdate_rate");

        idmFloatingPref =
                (CheckBoxPreference) getPreferenceScreen().findPreference("background_idmfloating");

        Preference p_background_idmfloating_rate =
                getPreferenceScreen().findPreference("background_idmfloating_rate");
        Preference p_widget_dateformat =
                getPreferenceScreen().findPreference("widget_dateformat");
        Preference p_background_idmfloating_large =
                getPreferenceScreen().findPreference("background_idmfloating_large");
        Preference p_background_idmfloating_nac =
                getPreferenceScreen().findPreference("background_idmfloating_nac");
        Preference p_background_idmfloating_tama =
                getPreferenceScreen().findPreference("background_idmfloating_tama");
        Preference p_background_idmfloating_mail =
                getPreferenceScreen().findPreference("background_idmfloating_mail");
        Preference p_background_idmfloating_int =
                getPreferenceScreen().findPreference("background_idmfloating_int");

        Preference p_floating_window_transparentidm =
                getPreferenceScreen().findPreference("floating_window_transparentidm");
        Preference p_floating_window_themeidm =
                getPreferenceScreen().findPreference("floating_window_themeidm");


        // A stored Mi Cubacel credential unlocks the background balance features. With none, both
        // the widget update and IDM floating entries are disabled, made unselectable, given a
        // false default and explained in their summary.
        boolean mobile_exist = !MiCubacelCredentialsManager.isEmpty();
        if (mobile_exist) {
           if (idmFloatingPref !=null) {
               // isLicense becomes true when licensed or inside the first 24 hours after install.
               // Only when both fail is the checkbox forced off and disabled, since setEnabled
               // then receives the same false license result.
               Boolean isLicense = LicenseManager2.isLicensed(getActivity());
               // the first 24 hours after install count as licensed
               if (!(isLicense) && Utils.test24HorasInstall(getActivity()))
                   isLicense = true;

               if (!isLicense) {
                   idmFloatingPref.setChecked(false);
                   idmFloatingPref.setEnabled(LicenseManager2.isLicensed(getActivity()));
                   idmFloatingPref.setSummaryOff("Desactivada. Disponible solo con licencia.");
               }

               // Runs after the license block, so with no overlay grant the checkbox is re-enabled
               // and this summary replaces the license one. Ticking it then leads to the
               // permission request in onPreferenceChange.
               if (!overlayAllowed) {
                   idmFloatingPref.setChecked(false);
                   idmFloatingPref.setEnabled(true);
                   idmFloatingPref.setSummaryOff("Desactivada. Necesita permiso de superposicion.");
               }
           }
        }
        else {
            if (p_background_widgetupdate!=null) {
                p_background_widgetupdate.setEnabled(false);
                p_background_widgetupdate.setSelectable(false);
                // setDefaultValue only sets the value used when nothing has been stored yet; a
                // value already saved under this key stays as it is.
                p_background_widgetupdate.setDefaultValue(false);
                p_background_widgetupdate.setSummary("Debe registrar una cuenta en la sección Mi Cubacel para usar esta funcionalidad");
            }
            if (idmFloatingPref !=null) {
                idmFloatingPref.setEnabled(false);
                idmFloatingPref.setSelectable(false);
                idmFloatingPref.setDefaultValue(false);
                idmFloatingPref.setSummary("Debe registrar una cuenta en la sección Mi Cubacel para usar esta funcionalidad");
            }
        }

        // These listeners are attached whatever the account branch decided; a disabled entry
        // simply produces no change events.
        if (p_widget_dateformat!=null)
            p_widget_dateformat.setOnPreferenceChangeListener(this);
        if (p_background_widgetupdate!=null)
            p_background_widgetupdate.setOnPreferenceChangeListener(this);
        if (p_background_widgetupdate_rate!=null)
            p_background_widgetupdate_rate.setOnPreferenceChangeListener(this);
        if (idmFloatingPref!=null)
            idmFloatingPref.setOnPreferenceChangeListener(this);
        if (p_background_idmfloating_rate!=null)
            p_background_idmfloating_rate.setOnPreferenceChangeListener(this);
        if (p_background_idmfloating_large!=null)
            p_background_idmfloating_large.setOnPreferenceChangeListener(this);
        if (p_background_idmfloating_nac!=null)
            p_background_idmfloating_nac.setOnPreferenceChangeListener(this);
        if (p_background_idmfloating_tama!=null)
            p_background_idmfloating_tama.setOnPreferenceChangeListener(this);
        if (p_background_idmfloating_mail!=null)
            p_background_idmfloating_mail.setOnPreferenceChangeListener(this);
        if (p_background_idmfloating_int!=null)
            p_background_idmfloating_int.setOnPreferenceChangeListener(this);
        if (p_floating_window_transparentidm!=null)
            p_floating_window_transparentidm.setOnPreferenceChangeListener(this);
        if (p_floating_window_themeidm!=null)
            p_floating_window_themeidm.setOnPreferenceChangeListener(this);

        p = getPreferenceScreen().findPreference("metter_type");
        if (p!=null)
            p.setOnPreferenceChangeListener(this);
        p = getPreferenceScreen().findPreference("style");
        if (p!=null)
            p.setOnPreferenceChangeListener(this);
        p = getPreferenceScreen().findPreference("count_sms");
        if (p!=null)
            p.setOnPreferenceChangeListener(this);
        p = getPreferenceScreen().findPreference("clear_sort");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("search_db");
        // The summary shows the database path currently stored by Preferences.DBPath, or "Sin
        // definir." when that returns null. onActivityResult rewrites it after a new file is
        // picked.
        if (p!=null) {
            p.setOnPreferenceClickListener(this);
            String db = Preferences.DBPath(getActivity(),null);
            if (db!=null)
                p.setSummary("Actual: "+db);
            else
                p.setSummary("Sin definir.");
        }
        p = getPreferenceScreen().findPreference("quickShorcut");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("driveManualSync");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("default_start_screen");
        if (p!=null)
            p.setOnPreferenceChangeListener(this);
        p = getPreferenceScreen().findPreference("only_icons_tab_main");
        if (p!=null)
            p.setOnPreferenceChangeListener(this);

        // pop_up_call stays disabled until overlays are allowed. Meanwhile pop_up_call_enable acts
        // as a button that opens the system overlay screen with request code 7651. When the grant
        // already exists, the button is disabled and marked as obtained instead.
        callPopupPref = getPreferenceScreen().findPreference("pop_up_call");
        callPopupEnablePref = getPreferenceScreen().findPreference("pop_up_call_enable");
        if (callPopupPref!=null && callPopupEnablePref!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && Settings.canDrawOverlays(getActivity()) == false) {
                callPopupPref.setEnabled(false);
                callPopupEnablePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Checked again at click time because the grant may have been given since
                        // onCreate ran; when it already exists the click does nothing but is still
                        // reported as handled.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            if (Settings.canDrawOverlays(getActivity()) == false) {
                                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getActivity().getPackageName()));
                                // This path leaves overlayRequestTarget unchanged, so on return
                                // only checkbox states and summaries update unless an earlier
                                // toggle set a target.
                                startActivityForResult(i, 7651);
                            }
                        return true;
                    }
                });
            } else {
                callPopupEnablePref.setEnabled(false);
                callPopupEnablePref.setSummary("Obtenido.");
            }
        }

        // pref_key_theme opens the colour picker (index 2), while pref_key_background is a value
        // change handled through ThemeManager.Theme.fromString.
        p = getPreferenceScreen().findPreference("pref_key_theme");
        if (p!=null)
            p.setOnPreferenceClickListener(this);
        p = getPreferenceScreen().findPreference("pref_key_background");
        if (p!=null)
            p.setOnPreferenceChangeListener(this);

        p = getPreferenceScreen().findPreference("help_notification");
        if (p!=null)
            p.setOnPreferenceChangeListener(this);

        CheckBoxPreference p3;
        // These two toggles use their own anonymous listeners instead of onPreferenceChange. They
        // only reload the visible call log or SMS list through the static instances when those
        // exist, and always accept the change.
        p3 = (CheckBoxPreference) getPreferenceScreen().findPreference("show_calllog_from_bd");
        if (p3!=null) {
            p3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref,
                                                  Object newValue) {
                    if (CallLogFragment.instance != null)
                        CallLogFragment.instance.reload();
                    return true;
                }
            });
        }
        p3 = (CheckBoxPreference) getPreferenceScreen().findPreference("show_smslog_from_bd");
        if (p3!=null) {
            p3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref,
                                                  Object newValue) {
                    if (SmsFragment.instance != null)
                        SmsFragment.instance.refresh();
                    return true;
                }
            });
        }
        p3 = (CheckBoxPreference) getPreferenceScreen().findPreference("autoBonowidget");
        if (p3!=null) {
            // Enabled only when licensed and the ussdcatch plugin is installed with version code 3
            // or higher; otherwise the checkbox is forced off and disabled. For example, a
            // licensed device with the plugin at version code 2 gets it unchecked and disabled.
            PluginApi p4 = PluginListFragment.getPlugin("cu.obtetia.qvacall.plugins.ussdcatch");
            if (LicenseManager2.isLicensed(getActivity()) && p4!=null &&
                    (p4 == null || p4.getVersionCode() >= 3))
                p3.setEnabled(true);
            else {
                p3.setChecked(false);
                p3.setEnabled(false);
            }
        }
        // Same licensing and overlay scheme as the IDM checkbox: with no license after the 24-hour
        // window it is forced off and disabled, and a missing overlay grant then re-enables it
        // with the permission summary.
        useFloatingWindowPref =
                (CheckBoxPreference) getPreferenceScreen().findPreference("use_floating_window");
        if (useFloatingWindowPref!=null) {
            Boolean isLicense = LicenseManager2.isLicensed(getActivity());
            if (!(isLicense) && Utils.test24HorasInstall(getActivity()))
                isLicense = true;

            if (!isLicense) {
                useFloatingWindowPref.setChecked(false);
                useFloatingWindowPref.setEnabled(LicenseManager2.isLicensed(getActivity()));
                useFloatingWindowPref.setSummaryOff("Desactivada. Disponible solo con licencia.");
            }
            if (!overlayAllowed) {
                useFloatingWindowPref.setChecked(false);
                useFloatingWindowPref.setEnabled(true);
                useFloatingWindowPref.setSummaryOff("Desactivada. Necesita permiso de superposicion.");
            }
            else
                useFloatingWindowPref.setSummaryOff("Desactivada");
            useFloatingWindowPref.setOnPreferenceChangeListener(this);
        }
        EditTextPreference editTextPreference;
        // When no storage location has been saved, the text field is filled with
        // BackupActivity.STANDARD_DIRNAME; an existing saved value is left untouched.
        editTextPreference = (EditTextPreference) getPreferenceScreen()
                .findPreference("storage.location");
        if (editTextPreference!=null &&
            getPreferenceManager().getSharedPreferences()
                    .getString("storage.location", null) == null) {
            editTextPreference.setText(BackupActivity.STANDARD_DIRNAME);
        }
        CheckBoxPreference enablePref = (CheckBoxPreference) getPreferenceScreen().findPreference("enableDrive");
        if (enablePref!=null) {
            enablePref.setOnPreferenceChangeListener(this);
        }
        p = getPreferenceScreen().findPreference("driveAutoSync");
        if (p!=null) {
            p.setOnPreferenceChangeListener(this);
        }
        p3 = (CheckBoxPreference) getPreferenceScreen().findPreference("pop_up");
        if (p3!=null) {
            // the pop-up is disabled while QvaSMS handles the messages
            boolean b;
            // From API 19 the system reports the default SMS app, and the pop-up is locked only
            // when that package is the default. On older versions just having the package
            // installed is enough; NameNotFoundException means it is absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(getActivity());
                b = (defaultSmsApp!=null && defaultSmsApp.equals("cu.chendroid.obtetia.qvasms"));

            } else {
                try {
                    b = (getActivity().getPackageManager().getPackageInfo("cu.chendroid.obtetia.qvasms",
                            0)!=null);
                } catch (PackageManager.NameNotFoundException e) {
                    b = false;
                }
            }
            // The checkbox is unchecked, disabled and given the same explanatory string for both
            // the general and the off summary.
            if (b) {
                p3.setChecked(false);
                p3.setEnabled(false);
                p3.setSummaryOff(getResources().getString(R.string.using_qvasms_qr_view));
                p3.setSummary(getResources().getString(R.string.using_qvasms_qr_view));

            }
        }
        p = getPreferenceScreen().findPreference("ussd_activate");
        if (p!=null) {
            p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference pref,
                                                  Object newValue) {
                    // Below API 17, switching this on only shows a notice that a restart is
                    // needed. On every API level the change is accepted.
                    if (Build.VERSION.SDK_INT < 17)
                    {
                        Boolean b = (Boolean)newValue;
                        if (b == Boolean.TRUE)
                            Utils.shownToast(getActivity(),
                                    "Debe reiniciar el equipo para que se active.");
                        return true;
                    }
                    else
                        return true;
                }
            });
        }
        // isLanguageAvailable returns -1 when language data is missing and -2 when the language is
        // not supported; in either case all three summaries explain the fallback. If building the
        // engine throws any Exception or Error, the checkbox is disabled instead and the screen
        // still loads.
        ttsActivePref = (CheckBoxPreference) getPreferenceScreen().findPreference("tts_active");
        if (ttsActivePref!=null) {
            try {
                tts = new TextToSpeech(getActivity(),
                        new TextToSpeech.OnInitListener() {
                            @Override
                            public void onInit(int status) {
                                int i = tts.isLanguageAvailable(
                                        new Locale("spa", "ESP"));
                                if (i == -1 || i == -2) {
                                    ttsActivePref.setSummary("Idioma español no soportado. Se usará el por defecto si tiene alguno.");
                                    ttsActivePref.setSummaryOn("Idioma español no soportado. Se usará el por defecto si tiene alguno.");
                                    ttsActivePref.setSummaryOff("Idioma español no soportado.");
                                }
                                // Stopping and dropping the engine inside the callback means the
                                // probe runs once per onCreate and no engine is kept afterwards.
                                tts.stop();
                                tts = null;
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                ttsActivePref.setEnabled(false);
            } catch (Error e) {
                e.printStackTrace();
                ttsActivePref.setEnabled(false);
            }
        }
        // Opens the network speed settings activity through index 0 in onPreferenceClick.
        p = getPreferenceScreen().findPreference("dvancePreferencsppednetwork");
        if (p!=null)
            p.setOnPreferenceClickListener(this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides any soft keyboard left open from a previous screen before the list is shown.
        Utils.hideKeyboard(preferencesActivity, view.getWindowToken());
        this.listView = ((ListView) view.findViewById(android.R.id.list));
        // Registers a BACKGROUND listener keyed by this fragment so that theme changes restyle the
        // list scrollbar and repaint the root view. getView can be null when a refresh arrives
        // after the view is gone, hence the check.
        LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {
            @Override
            public void refresh(String s) {
                ScrollBarStyler.styleScrollbar(preferencesActivity, listView);
                View rootView = getView();
                if (rootView != null)
                    rootView.setBackgroundColor(ThemeManager.getBackgroundColor());
            }
        });
    }

    /**
     * Fails fast with a RuntimeException naming the host when it does not implement
     * FragmentInteractionListener; the cast reference is kept until onDetach.
     */
    @Override
    public void onAttach(Activity hostActivity) {
        super.onAttach(hostActivity);
        try {
            this.listener = ((FragmentInteractionListener) hostActivity);
            return;
        } catch (ClassCastException e) {
            throw new RuntimeException(
                    hostActivity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Dispatches on the key. Android calls this before storing the new value, so the Preferences
     * getters here still return the old value while o holds the new one. The first step flags that
     * settings were changed; a key that matches none of the blocks is simply accepted.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        String k = preference.getKey();
        Preferences.setPrefChageStatus(getActivity(),true);

        // Offline, only a toast explains that the connection is needed to grant the permission;
        // the checkbox change is still accepted.
        if (k.contentEquals("enableDrive")) {
            if (Utils.isOnline(getActivity())) {
                Activity ac = getActivity();
                Scope emailScope = new Scope(Scopes.EMAIL);
                Scope fullScope = new Scope(Scopes.DRIVE_APPFOLDER);
                Scope filesScope = new Scope(Scopes.DRIVE_FILE);

                final GoogleSignInAccount gsa =
                        GoogleSignIn.getLastSignedInAccount(ac);
                // A request is made only when one of the Drive app-folder, Drive file or email
                // scopes is missing. onActivityResult handles request code 25268 by calling
                // MyGoogleDriveHelper.preUploadRequeriments on success.
                if (!GoogleSignIn.hasPermissions(gsa, fullScope, filesScope, emailScope)) {
                    Utils.shownToast(ac, "Primer login");
                    GoogleSignIn.requestPermissions(
                            ac,
                            25268,
                            GoogleSignIn.getLastSignedInAccount(ac),
                            fullScope,
                            filesScope,
                            emailScope);
                }
            } else
                Utils.shownToast(getActivity(),
                        "Ya está habilitada la syncronización con Drive desde preferencias, pero " +
                                "todavia es necesario que otorgue el permiso a Qvacall y para esto se necesita conexión");
        }
        if (k.contentEquals("driveAutoSync")) {
            // o is the chosen list entry as a string: "0" cancels the drivesync job, and any
            // positive number, such as "12", schedules it. A non-numeric string would throw
            // NumberFormatException.
            Integer v = Integer.valueOf(Integer.parseInt((String) o));
            if (v>0)
                JobScheduler.scheduleDriveSync(getActivity(), "drivesync");
            else
                JobScheduler.cancelJob(getActivity(), "drivesync");
        }

        // The getter returns the value stored before this change, so the block runs when the
        // setting was on; on API 24+ it shows a notice and cancels the alarm-job.
        if ((k.contentEquals("notification_ontime_datamobile")) &&
                (Preferences.getnotification_ontime_datamobile(getActivity())))
            if (Build.VERSION.SDK_INT >= 24) {
                Utils.shownToast(getActivity(),
                        getActivity().getResources().getString(R.string.cambio_enjobs));
                JobScheduler.cancelJob(getActivity(), "alarm-job");
            }

        // getCBWatcherStatus still reads the old state: off means the user is turning it on, so
        // START is sent, otherwise STOP. On API 26+ both actions are delivered through
        // startForegroundService.
        if (k.contentEquals("clipboardServiceDetector")) {
            Intent notificationIntent = new Intent(getActivity(),
                    CBWatcherService.class);
            if (!Preferences.getCBWatcherStatus(getActivity()))
                notificationIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
            else
                notificationIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                getActivity().startForegroundService(notificationIntent);
            else
                getActivity().startService(notificationIntent);
        }
        // Same old-state rule as the clipboard watcher: a stored disabled state sends START to
        // WifiWatcherService, an enabled one sends STOP.
        if (k.contentEquals("wifi_watcher")) {
            Intent notificationIntent = new Intent(getActivity(),
                    WifiWatcherService.class);
            if (!Preferences.isWifiWatcherEnable(getActivity()))
                notificationIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
            else
                notificationIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                getActivity().startForegroundService(notificationIntent);
            else
                getActivity().startService(notificationIntent);
        }
        // o is the new rate string; it is multiplied by 60 and compared with the stored rate. With
        // stored 600 and new "5", 5*60=300 is lower, so a running IDMFloatingWindowService
        // switches to 300 at once; a longer rate is not pushed from here.
        if (k.contentEquals("background_widgetupdate_rate")) {
            Integer old = Preferences.getIDMBackgroundUpdateRate(getActivity());

            if ((Integer.parseInt((String)o)*60) < old)
                if (IDMFloatingWindowService.current!=null)
                    IDMFloatingWindowService.current.UpdateTimerRate(Integer.parseInt((String)o)*60);
        }
        // This rate goes to the running service unscaled and whether it is larger or smaller than
        // before.
        if (k.contentEquals("background_idmfloating_rate")) {
            if (IDMFloatingWindowService.current != null)
                IDMFloatingWindowService.current.UpdateTimerRate(Integer.parseInt((String)o));
        }
        // Tells the balance widget provider to redraw so the new date format shows without waiting
        // for the next update.
        if (k.contentEquals("widget_dateformat")) {
            WidgetAllSaldoPantallaProvider.notifyDatasetChanged(getActivity());
        }
        // Without overlay permission, toggling opens the system overlay screen and records target
        // 2 so onActivityResult can start IDMFloatingWindowService after a grant. With permission,
        // switching on starts the service only when none is running and shows the panel; switching
        // off only hides the panel of a live BalanceFloatingWindow.
        if (k.contentEquals("background_idmfloating")) {
            if (!overlayAllowed) {
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                overlayRequestTarget = 2;
                startActivityForResult(i, 7651);
            } else {
                Intent notificationIntent = new Intent(getActivity(),
                        IDMFloatingWindowService.class);

                Boolean n = (Boolean) o;
                if (n)
                    if (IDMFloatingWindowService.current == null) {
                        notificationIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                            getActivity().startForegroundService(notificationIntent);
                        else
                            getActivity().startService(notificationIntent);
                    }
                if (n) {
                    if (BalanceFloatingWindow.instance != null)
                        BalanceFloatingWindow.instance.showPanel(true);
                } else {
                    if (BalanceFloatingWindow.instance != null)
                        BalanceFloatingWindow.instance.hide();
                }
            }
        }
        // setContent takes five values in the order of these getters: Large, Tam, BONO, MAIL, INT.
        // Each branch passes o in its own slot and stored values elsewhere, because the store
        // still holds the old value of the key being changed.
        if (k.contentEquals("background_idmfloating_int"))
            if (BalanceFloatingWindow.instance != null)
                BalanceFloatingWindow.instance.setContent(Preferences.getIDMBackgroundLarge(getActivity()),
                    Preferences.getIDMBackgroundUpdateTam(getActivity()),
                    Preferences.getIDMBackgroundUpdateBONO(getActivity()),
                    Preferences.getIDMBackgroundUpdateMAIL(getActivity()),
                        (Boolean)o);
        if (k.contentEquals("background_idmfloating_large"))
            if (BalanceFloatingWindow.instance != null)
                BalanceFloatingWindow.instance.setContent((Boolean) o,
                    Preferences.getIDMBackgroundUpdateTam(getActivity()),
                    Preferences.getIDMBackgroundUpdateBONO(getActivity()),
                    Preferences.getIDMBackgroundUpdateMAIL(getActivity()),
                    Preferences.getIDMBackgroundUpdateINT(getActivity()));
        // The nac key fills the third slot, which the other branches read from
        // getIDMBackgroundUpdateBONO.
        if (k.contentEquals("background_idmfloating_nac"))
            if (BalanceFloatingWindow.instance != null)
                BalanceFloatingWindow.instance.setContent(Preferences.getIDMBackgroundLarge(getActivity()),
                        Preferences.getIDMBackgroundUpdateTam(getActivity()),
                        (Boolean)o,
                        Preferences.getIDMBackgroundUpdateMAIL(getActivity()),
                        Preferences.getIDMBackgroundUpdateINT(getActivity()));
        if (k.contentEquals("background_idmfloating_mail"))
            if (BalanceFloatingWindow.instance != null)
                BalanceFloatingWindow.instance.setContent(Preferences.getIDMBackgroundLarge(getActivity()),
                        Preferences.getIDMBackgroundUpdateTam(getActivity()),
                        Preferences.getIDMBackgroundUpdateBONO(getActivity()),
                        (Boolean)o,
                        Preferences.getIDMBackgroundUpdateINT(getActivity()));
        // The size value arrives as a String, unlike the Boolean toggles in the other slots.
        if (k.contentEquals("background_idmfloating_tama"))
            if (BalanceFloatingWindow.instance != null)
                BalanceFloatingWindow.instance.setContent(Preferences.getIDMBackgroundLarge(getActivity()),
                        (String)o,
                        Preferences.getIDMBackgroundUpdateBONO(getActivity()),
                        Preferences.getIDMBackgroundUpdateMAIL(getActivity()),
                        Preferences.getIDMBackgroundUpdateINT(getActivity()));
        // applyTheme takes transparency first and theme second; each of the two keys supplies o in
        // its slot and reads the other from storage.
        if (k.contentEquals("floating_window_themeidm"))
            if (BalanceFloatingWindow.instance != null)
                BalanceFloatingWindow.instance.applyTheme(Preferences.getIDMPopupTransparent(getActivity()),
                        (Boolean)o);
        if (k.contentEquals("floating_window_transparentidm"))
            if (BalanceFloatingWindow.instance != null)
                BalanceFloatingWindow.instance.applyTheme((Boolean) o,
                        Preferences.getIDMPopupTheme(getActivity()));

        // Broadcasts the completion action, tells the user the change applies after a restart and
        // returns early, skipping the remaining key checks.
        if (k.contentEquals("quicktheme")) {
            Intent intent = new Intent();
            intent.setAction("cu.obtetia.qvacall.QUICKEDITCOMPLETE");
            getActivity().sendBroadcast(intent);
            Utils.shownToast(getActivity(),
                    getActivity().getResources().getString(R.string.cambio_al_reiniciar));
            return true;
        }
        // Broadcasts the change action and returns; the receiver is identified only by the action
        // string.
        if (k.contentEquals("metter_type")) {
            Intent intent = new Intent();
            intent.setAction("cu.obtetia.qvacall.coveretecsa.UI.view.TelefonyDataView.CHANGECOMPLETE");
            getActivity().sendBroadcast(intent);
            return true;
        }
        // Applies the start-screen choice to the pager adapter's static state; the toast notes it
        // takes effect on the next launch.
        if (k.contentEquals("default_start_screen")) {
            MainPagerAdapter.applyStartScreenPreference(getActivity());
            Utils.shownToast(getActivity(),"Surtirá efecto en el próximo inicio.");
            return true;
        }
        if (k.contentEquals("only_icons_tab_main")) {
            Utils.shownToast(getActivity(),"Surtirá efecto en el próximo inicio.");
            return true;
        }
        // o is the selected list value as a string, converted through
        // ThemeManager.Theme.fromString before being applied.
        if (k.contentEquals("pref_key_background")) {
            ThemeManager.setTheme(ThemeManager.Theme.fromString((String) o));
            return true;
        }
        // The call log reload reads the stored count, which is still the old value at this point;
        // onSharedPreferenceChanged runs the same reload after storage.
        if (k.contentEquals("count_reg")) {
            if (CallLogFragment.instance != null)
                CallLogFragment.instance.reload();
        }
        // Same permission pattern with target 1. When allowed, both start and stop are sent as
        // actions on an intent to SpecialFloatingWindowService, through startForegroundService on
        // API 26+.
        if (k.contentEquals("use_floating_window")) {
            if (!overlayAllowed) {
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                overlayRequestTarget = 1;
                startActivityForResult(i, 7651);
            } else {
                Intent notificationIntent = new Intent(getActivity(),
                        SpecialFloatingWindowService.class);

                Boolean n = (Boolean) o;
                if (n) {
                    notificationIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                        getActivity().startForegroundService(notificationIntent);
                    else
                        getActivity().startService(notificationIntent);
                } else {
                    notificationIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                        getActivity().startForegroundService(notificationIntent);
                    else
                        getActivity().startService(notificationIntent);
                }
            }
        }
        if (k.contentEquals("count_sms"))
            if (SmsFragment.instance != null)
                SmsFragment.instance.refresh();
        // Drops the cached main tabs fragment and launches MainActivity again so the new style is
        // built from scratch, then asks the favorites widget provider to refresh its theme.
        if (k.contentEquals("style")) {
            if (MainTabsFragment.instance != null)
                MainTabsFragment.instance = null;
            Intent i = new Intent(getActivity(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setFlags(i.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            FavoriteListProvider.registerThemeRefresh(getActivity());
        }

        // Licensed users, or anyone in the first 24 hours after install, get the permanent
        // notification shown or hidden as o says. Others only see a restriction toast when
        // enabling, and nothing happens when disabling.
        if (k.contentEquals("help_notification")) {
            Boolean showNotification = (Boolean) o;
            Boolean isLicense = LicenseManager2.isLicensed(getActivity());
            if (!(isLicense) && Utils.test24HorasInstall(getActivity()))
                isLicense = true;

            if (isLicense)
                NotificationHelper.showPermanentNotification(getActivity(),
                        showNotification,!showNotification);
            else {
                if (showNotification) {
                    Utils.shownToast(getActivity(),
                            getResources().getString(R.string.license_notification_restriction_message));
                }
            }

        }

        // Returning true lets Android store o; every path in this method ends with true.
        return true;
    }

    /**
     * Two-step dispatch: the first switch maps the key to an index, the second runs the action or
     * picks a sub-category XML. A non-zero category replaces this screen with a new instance of
     * this fragment; otherwise the last few keys are matched by name in the final chain.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A null key becomes an empty string here, so it falls to index -1.
        String key = preference.getKey()!=null ? preference.getKey() : "";
        // driveManualSync is the only key that does not flag settings as changed.
        if (!key.equals("driveManualSync"))
            Preferences.setPrefChageStatus(getActivity(),true);
        int idx = 0;
        // Local that shadows the field; it stays zero unless cases 3 to 11 choose a sub-screen.
        int category = 0;
        switch (key) {
            case "dvancePreferencsppednetwork":
                idx = 0;
                break;
            case "pref_key_theme":
                idx = 2;
                break;
            case "pref_key_pagoxmovil":
                idx = 3;
                break;
            case "pref_key_general_appearance":
                idx = 4;
                break;
            case "pref_key_experimental_appearance":
                idx = 5;
                break;
            case "pref_key_sms_appearance":
                idx = 6;
                break;
            case "pref_key_llamada_appearance":
                idx = 7;
                break;
            case "pref_key_aparien_appearance":
                idx = 8;
                break;
            case "pref_key_acercade_appearance":
                idx = 9;
                break;
            case "pref_key_backup_appearance":
                idx = 10;
                break;
            case "pref_key_wifi_data":
                idx = 11;
                break;
            case "pref_key_changelog_appearance":
                idx = 12;
                break;
            case "pref_key_welcome_screen":
                idx = 13;
                break;
            case "pref_key_licence_appearance":
                idx = 14;
                break;
            case "pref_key_questions_appearance":
                idx = 15;
                break;
            case "pref_key_legal_appearance":
                idx = 16;
                break;
            case "personalizar_notificacion":
                idx = 17;
                break;
            case "personalizar_quick":
                idx = 18;
                break;
            case "stat_reset_element":
                idx = 19;
                break;
            case "ssid_nautahogar_list":
                idx = 1;
                break;
            default:
                idx = -1;
        }

        switch (idx) {
            case 0:
                // Index 0 launches the network speed preferences activity directly and opens no
                // sub-screen.
                category = 0;
                getActivity().startActivity(new Intent(getActivity(), SpeedAdvancePreferenceActivity.class));
                break;
            case 1: {
                // Lists each trusted Wi-Fi SSID by its position in trustedList. Tapping an item
                // opens a confirmation whose Borrar button removes that WifiTrusted entry, while
                // Cancelar only closes. An empty list shows an explanatory message instead of
                // items.
                final List<WifiTrusted> trustedList = WifiTrusted.GetAll();
                MaterialDialogFragment d = new MaterialDialogFragment();
                d.setActivity(getActivity());
                d.allowCancel(true);
                if (trustedList.isEmpty()) {
                    d.setTitle("No hay redes seguras");
                    d.setMessage("Para añadir una red segura, por ejemplo su Nauta Hogar, lo puede hacer en el módulo Wifi presionando la advertencia de color rojo");
                } else {
                    d.setTitle("Redes seguras");
                    int i = 0;
                    for (WifiTrusted wt : trustedList) {
                        d.addItem(wt.getSsid(), i++);
                    }
                    d.setItems(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            // position indexes trustedList directly, matching the ids assigned in
                            // order by the loop above.
                            final String sid = trustedList.get(position).getSsid();
                            MaterialDialogFragment d = new MaterialDialogFragment();
                            d.setActivity(getActivity());
                            d.setTitle("Elija una opción");
                            d.setMessage("Desea borrar la wifi de confianza: " + sid);
                            d.allowCancel(true);
                            d.setPositiveButton("Borrar", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WifiTrusted.Remove(trustedList.get(position));
                                }
                            });
                            d.setNegativeButton("Cancelar", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            d.showDialog();
                        }
                    });

                }
                d.showDialog();
            }
            break;
            case 2:
                // Opens the colour picker on the host activity; no sub-screen is opened.
                ThemeManager.showColorPickerDialog(preferencesActivity);
                break;
            case 3:
                // Cases 3 to 11 only choose the XML of the sub-screen; the fragment swap happens
                // after the switch.
                category =  R.xml.pagoxmovil_pref;
                break;
            case 4:
                category = R.xml.general_pref;
                break;
            case 5:
                category = R.xml.experimental_pref;
                break;
            case 6:
                category = R.xml.sms_pref;
                break;
            case 7:
                category = R.xml.llamada_pref;
                break;
            case 8:
                category = R.xml.apariencia_pref;
                break;
            case 9:
                category = R.xml.acercade_pref;
                break;
            case 10:
                category = R.xml.backup_pref;
                break;
            case 11:
                category = R.xml.wifi_pref;
                break;
            case 12:
                // Shows the change log dialog built from the host activity.
                new ChangeLog(getActivity()).getLogDialog().show();
                break;
            case 13:
                Intent intent = new Intent(preferencesActivity, WelcomeActivity.class);
                preferencesActivity.startActivity(intent);
                break;
            case 14:
                // Shows third-party notices from R.raw.notices, including the app's own license,
                // styled by Preferences.getLicenseStyle.
                new LicensesDialog.Builder(getActivity()).setTitle("Licencias").setCloseText(
                        getString(R.string.licence_close)).setNotices(R.raw.notices)
                        .setIncludeOwnLicense(true).setThemeResourceId(Preferences.getLicenseStyle()).setDividerColorId(R.color.md_green_500)
                        .build().show();
                break;
            case 15:
                startActivity(new Intent(getActivity(), QuestionsDialogActivity.class));
                break;
            case 16:
                startActivity(new Intent(getActivity(), LegalActivity.class));
                break;
            case 17:
                startActivity(new Intent(getActivity(), NotificationPersonalizaActivity.class));
                break;
            case 18:
                startActivity(new Intent(getActivity(), QuickPersonalizaActivity.class));
                break;
            case 19:
                // Recargar stores an empty NumericValues, while Reiniciar stores one whose five
                // long values all equal the current time, so counting restarts from now as the
                // message explains. Dismissing without a choice does nothing.
                DialogManager.getInstance().showConfirmDialogWithButtons(getActivity(),
                        "Si selecciona \"Recargar\" eliminará tanto los datos como los marcadores de lectura, por lo que se leerá la " +
                                "información nuevamente desde el dispositivo. Si selecciona \"Reiniciar\" solo eliminará los datos y al entrar nuevamente en Estadísticas " +
                                "se comenzará a leer a partir de este momento, no tomando en cuenta los registros anteriores.",
                                "Recargar","Reiniciar", new ClickDismissListener() {
                                    @Override
                                    public void onClick(int which) {
                                        if (which==R.integer.btn_ok) {
                                            NumericValues nvs = new NumericValues();
                                            Preferences.setCostModel(getActivity(),nvs);
                                        } else if (which==R.integer.btn_cancel) {
                                            NumericValues nvs = new NumericValues();
                                            Long dl = new Date().getTime();
                                            nvs.longValue1 = dl;
                                            nvs.longValue2 = dl;
                                            nvs.longValue5 = dl;
                                            nvs.longValue3 = dl;
                                            nvs.longValue4 = dl;
                                            Preferences.setCostModel(getActivity(),nvs);
                                        }
                                    }

                                    @Override
                                    public void onDissmis() {

                                    }
                                });

            break;
        }

        // The new fragment replaces the current one in R.id.content_frame_preference under a fixed
        // tag; this transaction adds no back-stack entry.
        if (category != 0) {
            SettingsPreferenceFragment preferenceFragment = SettingsPreferenceFragment.newInstance(category);
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame_preference, preferenceFragment, "settings_category_fragment_tag")
                    .commit();
        } else {
            // Keys without an index reach this chain, along with indexes that act directly and
            // leave category at zero, such as the dialogs; those match none of these names.
            if (preference.getKey().equals("search_db")) {
                // Opens the file browser at the external storage root with "db" as its second
                // argument. The chosen path returns to onActivityResult under
                // BrowserActivity.REQUEST_CODE, and this branch returns straight away.
                Intent browserIntent = BrowserActivity.createIntent(this.activity.getBaseContext(), "db",
                        R.mipmap.ic_launcher, false,
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
                startActivityForResult(browserIntent, BrowserActivity.REQUEST_CODE);
                return true;
            }
            else if (preference.getKey().equals("quickShorcut")) {
                // Shows the shortcut choice dialog on the host activity.
                ShorcutManager.showChoiceShorcutDialog(getActivity());
            }
            else if (preference.getKey().equals("driveManualSync")) {
                //Backup manualmente a Drive ahora desde preferencias.
                MyGoogleDriveHelper.exportPrefThenUpload(getActivity());
            }
            else if (preference.getKey().equals("clear_sort")) {
                // Stores a freshly constructed PrefsCount, replacing the saved counts.
                PrefsCount prefsCount = new PrefsCount();
                Preferences.ModifyPrefsCount(getActivity(), prefsCount);
            }
        }

        return true;
    }

    /**
     * Runs after values are stored, so help_notification is read from sharedPreferences,
     * defaulting to true, instead of from an incoming value. It repeats the reactions of
     * onPreferenceChange for count_reg, count_sms, style and help_notification; for style it also
     * stops SpecialFloatingWindowService before launching MainActivity again.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.contentEquals("count_reg") && (CallLogFragment.instance != null))
            CallLogFragment.instance.reload();
        if (key.contentEquals("count_sms") && (SmsFragment.instance != null))
            SmsFragment.instance.refresh();
        if (key.contentEquals("style")) {
            if (MainTabsFragment.instance != null)
                MainTabsFragment.instance = null;
            getActivity().stopService(new Intent(getActivity(),SpecialFloatingWindowService.class));
            Intent i = new Intent(getActivity(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setFlags(i.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            FavoriteListProvider.registerThemeRefresh(getActivity());
        }
        if (key.contentEquals("help_notification")) {
            Boolean showNotification =
                    sharedPreferences.getBoolean("help_notification",true);
            Boolean isLicense = LicenseManager2.isLicensed(getActivity());
            if (!(isLicense) && Utils.test24HorasInstall(getActivity()))
                isLicense = true;

            if (isLicense)
                NotificationHelper.showPermanentNotification(getActivity(),
                        showNotification,!showNotification);
            else {
                if (showNotification) {
                    Utils.shownToast(getActivity(),
                            getResources().getString(R.string.license_notification_restriction_message));
                }
            }

        }
    }

    /**
     * Handles three request codes in turn. A result for 7651 or 25268 still reaches the final
     * else, which passes it to super, as does a file-picker result other than RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7651: overlay permission screen
        if (requestCode == 7651){
            // After a grant both floating checkboxes are checked and given summaries, but only the
            // service named by overlayRequestTarget is started: 1 for the special window, 2 for
            // the IDM window. The target keeps its value afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                if (Settings.canDrawOverlays(getActivity())) {
                    overlayAllowed = true;
                    if (callPopupPref!=null)
                        callPopupPref.setEnabled(true);
                    if (callPopupEnablePref!=null)
                        callPopupEnablePref.setEnabled(false);
                    if (idmFloatingPref!=null) {
                        idmFloatingPref.setChecked(true);
                        idmFloatingPref.setSummaryOn("Permiso concedido");
                        idmFloatingPref.setSummaryOff("Desactivada");
                        if (overlayRequestTarget == 2) {
                            Intent notificationIntent = new Intent(getActivity(), IDMFloatingWindowService.class);
                            notificationIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                                getActivity().startForegroundService(notificationIntent);
                            else
                                getActivity().startService(notificationIntent);
                        }
                    }
                    if (useFloatingWindowPref!=null) {
                        useFloatingWindowPref.setChecked(true);
                        useFloatingWindowPref.setSummaryOn("Permiso concedido");
                        useFloatingWindowPref.setSummaryOff("Desactivada");
                        if (overlayRequestTarget == 1) {
                            Intent notificationIntent = new Intent(getActivity(), SpecialFloatingWindowService.class);
                            notificationIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                                getActivity().startForegroundService(notificationIntent);
                            else
                                getActivity().startService(notificationIntent);
                        }
                    }
                }
                else {
                    // Permission still missing: both checkboxes stay unchecked but enabled so the
                    // user can try again.
                    if (idmFloatingPref!=null) {
                        idmFloatingPref.setEnabled(true);
                        idmFloatingPref.setChecked(false);
                    }
                    if (useFloatingWindowPref!=null) {
                        useFloatingWindowPref.setEnabled(true);
                        useFloatingWindowPref.setChecked(false);
                    }
                }
        }
        // 25268: Google Drive permission request
        if (requestCode == 25268) {
            // On success the returned account is not inspected;
            // MyGoogleDriveHelper.preUploadRequeriments runs with the activity. A failure is
            // logged with the exception and reported in a toast.
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                        @Override
                        public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                            handleSignIn(googleSignInAccount);
                        }

                        public void handleSignIn(GoogleSignInAccount googleSignInAccount) {
                            MyGoogleDriveHelper.preUploadRequeriments(getActivity());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w("GOOGLE_SIGN_QVACALL", "signInResult:failed =" + e.toString());
                            Utils.shownToast(getActivity(), "No se pudo obtener el permiso " + e.getMessage());
                        }
                    });
        }
        // The file is accepted only when Utils.isValidDB approves it. The path is stored first,
        // then the prefix is extracted and stored, the summary updated and MainActivity launched
        // again. A null path or an invalid file only shows a toast.
        if (requestCode==BrowserActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String fichero = BrowserActivity.getResultPath(data);
                if (fichero != null) {
                    if (Utils.isValidDB(getActivity(), new File(fichero))) {
                        Preferences.setDBPath(getActivity(),fichero);
                        String prefix = PhoneRegistry.extractDbPrefix(getActivity());
                        Preferences.setDBPrefix(getActivity(),prefix);
                        // Used without a null check because the browser is launched only from the
                        // search_db entry of this same screen.
                        Preference p = getPreferenceScreen().findPreference("search_db");
                        p.setSummary("Actual: "+fichero);
                        Toast.makeText(getActivity(),"La ruta del fichero es "+fichero,Toast.LENGTH_LONG).show();
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        i.setAction(Intent.ACTION_MAIN);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setFlags(i.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                    else
                        Toast.makeText(getActivity(),
                                "La base de datos seleccionada no es válida. Verifique en Preferencias->Acerca de las preguntas frecuentes una solución si esto no es correcto."
                                ,Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(),"No se seleccionó ninguna ruta válida",Toast.LENGTH_LONG).show();
        } else
            super.onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Marker interface the host activity must implement, checked in onAttach; it declares no
     * methods.
     */
    public static interface FragmentInteractionListener {
    }
}
