/*
 * Shows the about screen: it builds a themed collapsing-toolbar layout, fills the description and
 * version text from the license state, and wires the floating button to license actions. onCreate
 * runs verifyLicense once and keeps the result in licenseValid, which then decides the description
 * text, the version suffix and whether the button may open LicenceActivity. Theme changes arrive
 * through LiveViewManager listeners registered in onCreate; the two tint listeners write static
 * flags that the THEME listener reads when it recolors the status and navigation bars.
 * verifyLicense is static so it can run with any Context, and it records its result under a
 * settings key unless the device id is in restrictedIds.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.uberspot.a2048.Game2048Activity;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ColorUtils;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;

import java.util.ArrayList;
import java.util.List;

/**
 * The OnClickListener and OnLongClickListener methods implemented by the activity itself are
 * empty; the real click handling is in anonymous listeners set on individual views in onCreate.
 */
public class AcercadeActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Filled lazily by getPreferences on first use, so read it through that method rather than
     * directly.
     */
    protected SharedPreferences preferences;


    public static boolean enabled = true;
    /**
     * Appended to "qvacall" to form the key under which verifyLicense stores the corruption flag,
     * so changing it makes earlier stored flags unreachable.
     */
    public static String settingsKeySuffix = "ILVBRLIUSDVB908342UVBlsivkjdbcwvbuvvujbvweugntvew6ewgv87ewgvn87wevfwe876vfewnv87ewrewkvujnbldskvuLK645645NLVKUDS";
    /**
     * Besides being display text, this string is one of the three inputs to
     * LicenseManager.corruptCheck in verifyLicense, so editing it changes the result of that
     * check.
     */
    public static String aboutText = "\n" + "qvacall" + "\n"
            + "Aplicación desarrollada por nortesoft."
            + "\nNos especializamos en desarrollo a la medida, sistemas de gestión tanto web como de escritorio,tenemos experiencia en sistemas de gestión en el sector del transporte y mucho más a su disposición. Trabajamos tanto con el sector privado como el estatal."
            + "\n" + "\n" + "Desarrolladores:" + "\n" + "Pedro Gómez Ruiz"
            + "\n" + "[pgomez@nortesoft.example]" + "\n" + "Luis Martínez Soto" + "\n" + "[-]"
            + "\n" + "\n" + "web" + '\n' + "[http://qvacall.nortesoft.example]"
            + "\n" + "\n" + "Editores:" + "\n" + "Ana López Díaz" + "\n" + "\n"
            + "Agradecimiento especial a todas las personas que nos han escrito para sugerirnos, criticarnos y apoyarnos.";

    /**
     * Static, so every instance of the activity shares these flags; they hold their initial values
     * until the TINTED_STATUS and TINTED_NAV listeners overwrite them.
     */
    private static boolean tintedStatusBar = true;
    private static boolean tintedNavBar = false;
    /**
     * verifyLicense returns false at once for any device id found in this list.
     */
    public static List<String> restrictedIds = new ArrayList<String>();

    static {
        // Identificadores de dispositivos rechazados en la verificación
        restrictedIds.add("355893075107531");
        restrictedIds.add("866651021428878");
        restrictedIds.add("866838029308711");
    }

    public static boolean isLicensed;

    /**
     * Reads the boolean stored under the view type's key, falling back to its default value; the
     * default is cast to boolean, so a view type whose default is not a Boolean would throw
     * ClassCastException here.
     */
    public boolean readBooleanSetting(LiveViewType viewType){
        return getPreferences().getBoolean(viewType.getKey(), (boolean) viewType.getDefaultValue());
    }

    public SharedPreferences getPreferences(){
        if (preferences == null) preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences;
    }

    ActionBar actionBar;

    private Toolbar toolbar;

    /**
     * Maps the current ThemeManager theme to a style resource; any theme value other than LIGHT,
     * DARK or BLACK falls back to the light style.
     */
    protected int getThemeStyle(){
        int styleId;
        switch (ThemeManager.getTheme()){
            case LIGHT:
                styleId = R.style.AppThemeLight;
                break;
            case DARK:
                styleId = R.style.AppThemeDark;
                break;
            case BLACK:
                styleId = R.style.AppThemeDarkAmoled;
                break;
            default:
                styleId = R.style.AppThemeLight;
                break;
        }
        return styleId;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before the Preferences getters used further down (style color, header image) are
        // read.
        Preferences.Init(this);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acercade);


        LiveViewManager.registerView(LiveViewType.TINTED_STATUS, this, new RefreshListener() {
            @Override
            public void refresh(String key) {
                // The flag is true only when the setting is on and the device runs API 21 or
                // later, since the window bar color setters used later need that level.
                tintedStatusBar = readBooleanSetting(LiveViewType.TINTED_STATUS) && Build.VERSION.SDK_INT >= 21;
            }
        });
        LiveViewManager.registerView(LiveViewType.TINTED_NAV, this, new RefreshListener() {
            @Override
            public void refresh(String key) {
                tintedNavBar = readBooleanSetting(LiveViewType.TINTED_NAV) && Build.VERSION.SDK_INT >= 21;
            }
        });
        // Tints the status bar with the style color from Preferences; the THEME listener may later
        // set the bar color again on API 21+.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(Preferences.getStyleColor()));



        initExtras();

        // Stored in a field because the description, the version text and the floating button
        // handler all depend on it.
        licenseValid = verifyLicense(this);


        // Referencia obtenida a partir del identificador del ImageView
        // declarado en el XML
        final ImageView headerImage = (ImageView)findViewById(R.id.imgToolbar);
        headerImage.setImageResource(Preferences.getAcercaDeHeader());

        ImageView imgQvacall= (ImageView)findViewById(R.id.imageQvacall);
        imgQvacall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialManager.openUrl(AcercadeActivity.this,"http://www.nortesoft.example");
            }
        });

        ((TextView) findViewById(R.id.txt_header_description)).setTypeface(Utils.getTypaface(this, "RobotoLight.ttf"));
        final TextView description = ((TextView) findViewById(R.id.descrip_acerca));
        description.setTypeface(Utils.getTypaface(this, "RobotoLight.ttf"));
        ((TextView) findViewById(R.id.txt_obtetia_description)).setTypeface(Utils.getTypaface(this, "RobotoLight.ttf"));

        // An invalid copy still shows the normal description, prefixed with the corrupt-copy
        // warning.
        if (licenseValid)
            description.setText(LicenseManager.getDescription());
        else
            description.setText("Copia corrupta, no es posible registrar licencias en ella.\n"+LicenseManager.getDescription());

        // Read once for the version label; the button handler asks LicenseManager2 again at click
        // time, so the two can differ if the license changes meanwhile.
        boolean isFullLicense = LicenseManager2.hasFullLicense(this);
        ImageView imgqva2world= (ImageView)findViewById(R.id.imgqva2world);
        imgqva2world.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialManager.openUrl(AcercadeActivity.this,null);
            }
        });

        TextView register = (TextView) findViewById(R.id.version);
        String version;
        // Builds the label from the package version, for example "Versión: 1.2 (Lic. Completa)"
        // with a full license; if the package is not found the version reads as unknown. The
        // versionName field is set here as a side effect.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version = "Versión: " + versionName + (isFullLicense ? " (Lic. Completa)" : "");
        } catch (PackageManager.NameNotFoundException e) {
            version = "Version: desconocida" + (isFullLicense ? " (Lic. Completa)" : "");
        }
        String expirationDate = LicenseManager2.getExpirationDate(this);
        if (licenseValid) {
            if (expirationDate != null)
                version += ("\nVence: " + expirationDate);
            if (LicenseManager2.isExpiring(this))
                version += ("\nSu licencia está al vencer, por favor renuévela.\n");
        } else {
            version += "\nCopia corrupta, no es posible registrar licencias en ella.\n";
        }
        register.setText(version + getResources().getString(R.string.copyright));
        register.setTypeface(Utils.getTypaface(this, "RobotoLight.ttf"));

        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.ctlLayout);
        collapsingToolbar.setTitle(getResources().getString(R.string.app_name));


        toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();


        // Show the Up button in the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);




        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);


        // Transparent so the collapsing toolbar's own background, set by the THEME listener, shows
        // through.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // Recolors the toolbar, system bars, header image and button from the current theme color
        // each time the theme changes.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String key) {
                collapsingToolbar.setBackgroundColor(ThemeManager.getColor());

                if (tintedStatusBar && Build.VERSION.SDK_INT >= 21){
                    getWindow().setStatusBarColor(ColorUtils.darken(ThemeManager.getColor()));
                }

                if (tintedNavBar && Build.VERSION.SDK_INT >= 21){
                    getWindow().setNavigationBarColor(ColorUtils.darken(ThemeManager.getColor()));
                }

                // A fresh drawable is loaded and mutated so the OVERLAY color filter applies only
                // to this copy and not to the shared resource state.
                Drawable drawable = getResources().getDrawable(Preferences.getAcercaDeHeader());
                if (drawable != null){
                    drawable.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.OVERLAY);
                    headerImage.setImageDrawable(drawable);
                }



                // API 21+ tints the button through its tint list; older versions put a color
                // filter on a mutated copy of the background instead.
                if (Build.VERSION.SDK_INT >= 21){
                    fab.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                }else {
                    Drawable fabBkg = fab.getBackground();
                    if (fabBkg != null){
                        fabBkg.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }
                Drawable fabIcon = fab.getDrawable();
                if (fabIcon != null){
                    if (Build.VERSION.SDK_INT >= 21){
                        fabIcon.setTintList(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));
                    }else {
                        fabIcon.mutate().setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);
                    }

                }
            }
        });

        // On background changes it reapplies the theme style and picks the toolbar popup theme;
        // LIGHT uses the light popup, DARK and BLACK share the dark one.
        LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {
            @Override
            public void refresh(String key) {
                setTheme(getThemeStyle());
                switch (ThemeManager.getTheme()){
                    case LIGHT:
                        toolbar.setPopupTheme(R.style.PopupThemeLight);
                        break;
                    case DARK:
                        toolbar.setPopupTheme(R.style.PopupTheme);
                        break;
                    case BLACK:
                        toolbar.setPopupTheme(R.style.PopupTheme);
                        break;
                }

                collapsingToolbar.setCollapsedTitleTextColor(ThemeManager.getTextOnColorPrimary());
            }
        });






        // One click runs three steps in order: a corrupt-copy toast when the license check failed,
        // a double-click test, and then the license action.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The return value is ignored here; the long-press handler uses it to decide
                // whether to remove the license.
                Utils.APPINDEBUG(AcercadeActivity.this);
                if (!licenseValid) {
                    Utils.shownToast(AcercadeActivity.this,
                            "Copia corrupta, no es posible registrar licencias en ella.");
                }
                //Para hacer algo secreto xD....
                long now = System.currentTimeMillis();
                // A click more than 3500 ms after lastClickTime only records the time; a closer
                // one opens Game2048Activity if a full license exists. Example: clicks at 10000
                // and 12000 ms give 2000 ms, which opens it. Since the time is not updated on that
                // branch, further clicks within 3500 ms of the first also open it. Math.abs keeps
                // a clock set backwards from producing a negative gap.
                long currentElapsedTimeMillis = Math.abs(now - lastClickTime);
                boolean inElapsedTime = currentElapsedTimeMillis > 3500;
                if (inElapsedTime) {
                    lastClickTime = now;
                } else {
                    if (LicenseManager2.hasFullLicense(AcercadeActivity.this)) {
                        Intent intent = new Intent(AcercadeActivity.this, Game2048Activity.class);
                        startActivity(intent);
                    }
                }
                // Runs after the double-click test either way: an expiring license opens
                // LicenceActivity with the renewal action, a full license only shows a toast, and
                // otherwise LicenceActivity opens plainly. Both launches require licenseValid and
                // finish this screen.
                boolean isExpiration = LicenseManager2
                        .isExpiring(AcercadeActivity.this);

                if (isExpiration) {
                    if (licenseValid) {
                        Intent intent = new Intent(AcercadeActivity.this,
                                LicenceActivity.class);
                        intent.setAction("cu.obtetia.qvacall.action.renov.license");
                        startActivity(intent);
                        finish();
                    }
                } else if (LicenseManager2
                        .hasFullLicense(AcercadeActivity.this)) {
                    // Have full license
                    Utils.shownToast(AcercadeActivity.this,
                            getString(R.string.have_license));
                } else {
                    if (licenseValid) {
                        Intent intent = new Intent(AcercadeActivity.this,
                                LicenceActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        // Removes the license only when APPINDEBUG returns true; returning true consumes the long
        // press so no click follows it.
        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (Utils.APPINDEBUG(AcercadeActivity.this)){
                    LicenseManager2.removeLicense(AcercadeActivity.this, "qvacal");
                    Utils.shownToast(AcercadeActivity.this, "Licencia eliminada.");
                }
                return true;
            }
        });


    }
    private boolean licenseValid;
    private long lastClickTime;

    /**
     * Checks that this copy is not corrupted and stores the result in the settings
     *
     * @return <code>true</code> if the copy is intact otherwise <code>false</code>
     */
    public static boolean verifyLicense(Context context) {
        String aboutTitle = context.getResources().getString(R.string.acercade);
        String appName = context.getResources().getString(R.string.app_name);
        // Kept as "fail" when the package lookup throws, and that value is what corruptCheck then
        // receives.
        String versionName = "fail";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        boolean valid = LicenseManager.corruptCheck(appName, versionName,
                aboutText);
        // The restricted-id test returns before anything is written, so a blocked device leaves
        // any previously stored flag unchanged.
        String registereID = LicenseManager2.getDeviceId(context);
        if (registereID != null) {
            if (restrictedIds.contains(registereID)) {
                return false;
            }
        }

        // A corrupt copy stores true (or 1), an intact one false (or 0). From API 23 on, writing
        // Settings.System needs a separately granted permission, so the flag goes to the default
        // SharedPreferences there and to a system setting on older versions.
        if (!valid) {
            if (Build.VERSION.SDK_INT >= 23) {
                PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean("qvacall"
                                + settingsKeySuffix, true).apply();
            } else {
                Settings.System.putInt(context.getContentResolver(),
                        "qvacall"
                                + settingsKeySuffix, 1);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean("qvacall" + settingsKeySuffix,
                                false).apply();
            } else {
                Settings.System.putInt(context.getContentResolver(), "qvacall"
                        + settingsKeySuffix, 0);
            }
        }
        return valid;
    }


    /**
     * Set in onCreate while building the version label.
     */
    private String versionName;

    /**
     * Tints the navigation (Up) icon and every icon of the items already in the menu with the
     * text-on-primary color; no menu resource is inflated here, and returning true lets the menu
     * show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Drawable d = toolbar.getNavigationIcon();
        if (d != null){
            d.setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(d);
        }

        for (int i=0; i<menu.size(); i++){
            MenuItem item = menu.getItem(i);
            Drawable drawable = item.getIcon();
            if (drawable != null){
                // API 21+ uses a tint list; older versions use a SRC_ATOP color filter, which has
                // the same visual effect on the icon.
                if (Build.VERSION.SDK_INT >= 21){
                    drawable.setTintList(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));

                }else {
                    drawable.setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);
                }

                item.setIcon(drawable);
            }
        }
        return true;
    }

    /**
     * The Up button finishes this activity instead of navigating to a parent; other items go to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    private void initExtras() {

    }
}
