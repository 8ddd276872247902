/*
 * Builds the About screen. onCreate reads the license state, runs checkCopyIntegrity to set
 * validCopy, forces the light theme and wires four image links. It then assembles an AboutPage
 * from the elements made by the build helpers and appends it to the AboutLib layout. The license
 * element reads validCopy and re-reads the license state, so the integrity check has to run before
 * the page is built. Tapping that element routes to the licence screen, to a renewal action or, on
 * a fast double tap, to a game activity.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.uberspot.a2048.Game2048Activity;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class AboutActivity extends BaseActivity2 {

    /**
     * appDescription is one of the three inputs passed to LicenseManager.corruptCheck, so editing
     * this text changes the result of checkCopyIntegrity.
     */
    public static String appDescription = "Aplicación desarrollada por Estudio Ejemplo. Nos especializamos en desarrollo a la medida, sistemas de gestión tanto web como de escritorio,tenemos experiencia en sistemas de gestión en el sector del transporte y mucho más a su disposición. Trabajamos tanto con el sector privado como el estatal.";

    /**
     * "qvacall" followed by this suffix forms the key under which checkCopyIntegrity stores its
     * outcome, so any reader of that flag must build the identical key.
     */
    public static String prefSuffix = "ILVBRLIUSDVB908342UVBlsivkjdbcwvbuvvujbvweugntvew6ewgv87ewgvn87wevfwe876vfewnv87ewrewkvujnbldskvuLK645645NLVKUDS";
    /**
     * A device whose id equals one of these strings makes checkCopyIntegrity return false at once,
     * before any flag is written.
     */
    public static List<String> blockedDeviceIds = new ArrayList<>();

    static {
        // Dispositivos en los que la copia se considera no válida
        blockedDeviceIds.add("355893075107531");
        blockedDeviceIds.add("866651021428878");
        blockedDeviceIds.add("866838029308711");
    }

    /**
     * validCopy holds the value checkCopyIntegrity returned in onCreate and gates all license
     * handling on this screen. licensed is set in onCreate and set again each time
     * buildLicenseItem runs.
     */
    public boolean validCopy, licensed;
    /**
     * Milliseconds of the last tap on the license element. It is 0 before the first tap and again
     * after a double tap has been consumed.
     */
    private long lastTapTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_res);
        setTitle("Acerca de");
        showBackButton(true);
        licensed = LicenseManager2.isLicensed(AboutActivity.this);

        // This must run before the AboutPage is built below, because buildLicenseItem reads
        // validCopy. Built earlier, it would see the default false and show the corrupt-copy text.
        validCopy = checkCopyIntegrity(AboutActivity.this);

        // Mode 0 sets the app default to the light theme whatever the system setting is.
        applyNightMode(0);

        // linkClickListener opens the URL held in the tapped view's tag, so each of these four
        // images needs a tag set in the layout.
        findViewById(R.id.imgqva2world).setOnClickListener(linkClickListener);
        findViewById(R.id.imgCubaApk).setOnClickListener(linkClickListener);
        findViewById(R.id.imgVih).setOnClickListener(linkClickListener);
        findViewById(R.id.imgTuandroid).setOnClickListener(linkClickListener);

        // Generamos la vista con esta librería elegante.
        View aboutPage = new AboutPage(this)
                .isRTL(false)
                .setImage(R.mipmap.ic_obtetia)
                .addItem(buildVersionItem())
                .addItem(buildLicenseItem())
                .setDescription((CharSequence) getString(R.string.help_beta))
                .addGroup("Equipo de trabajo")
                .addItem(buildMemberItem("Lic. Ana Perez (DEV)"))
                .addItem(buildMemberItem("Ing. Luis Gomez (DEV)"))
                .addItem(buildMemberItem("Lic. Maria Lopez (EDIT)"))
                .addItem(buildMemberItem("Pedro Ruiz (CM)"))
                .addItem(buildTeamItem())
                .addGroup("Contacta con nosotros")
                .addEmail("contacto@empresa.example", "Escribanos")
                .addWebsite("http://empresa.example")
                .addFacebook("qvacall")
                .addItem(buildTelegramItem())
                .addTwitter("qvacall")
                .addPlayStore("cu.obtetia.qvacall")
                .addItem(buildCopyrightItem())
                .create();

        // about_res must contain a LinearLayout with this id. addView appends the generated page
        // after any children it already has.
        LinearLayout rootView = findViewById(R.id.AboutLib);

        rootView.addView(aboutPage);
    }

    /**
     * Feeds the app name, the installed versionName and appDescription to corruptCheck and returns
     * exactly what it gives, except that a blocked device id returns false before the check result
     * is stored. The result is stored as a boolean default preference from Android M up, or as a
     * 0/1 system setting below M. A true result stores true or 1, and false stores false or 0.
     */
    public static boolean checkCopyIntegrity(Context context) {
        context.getResources().getString(R.string.acercade);
        String appName = context.getResources().getString(R.string.app_name);
        // If the package lookup throws, the literal "fail" is passed as the version instead, which
        // changes the input to corruptCheck.
        String appVersion = "fail";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        boolean corrupt = LicenseManager.corruptCheck(appName, appVersion, appDescription);

        // A null id skips the block list, so the stored flag is still written for such devices.
        String deviceId = LicenseManager2.getDeviceId(context);

        if (deviceId != null && blockedDeviceIds.contains(deviceId))
            return false;

        if (!corrupt) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("qvacall" + prefSuffix, true).apply();
            } else {
                Settings.System.putInt(context.getContentResolver(), "qvacall" + prefSuffix, 1);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("qvacall" + prefSuffix, false).apply();
            } else {
                Settings.System.putInt(context.getContentResolver(), "qvacall" + prefSuffix, 0);
            }
        }
        return corrupt;
    }

    /**
     * Builds the centred team-info row. Its click listener is empty, so tapping it does nothing.
     */
    private Element buildTeamItem() {
        Element copyRightsElement = new Element();
        copyRightsElement.setTitle(getString(R.string.col_info));
        copyRightsElement.setIconDrawable(R.drawable.ic_people_outline_black_24dp);
        copyRightsElement.setIconTint(R.color.about_item_icon_color);
        copyRightsElement.setIconNightTint(android.R.color.white);
        copyRightsElement.setGravity(Gravity.CENTER);

        copyRightsElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return copyRightsElement;
    }

    Element buildCopyrightItem() {
        Element copyRightsElement = new Element();
        copyRightsElement.setTitle("qvacall" + " " + "2016");
        copyRightsElement.setIconDrawable(R.drawable.ic_copyright_black_24dp);
        copyRightsElement.setIconTint(R.color.about_item_icon_color);
        copyRightsElement.setIconNightTint(android.R.color.white);
        copyRightsElement.setGravity(Gravity.CENTER);
        copyRightsElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When Utils.APPINDEBUG is true, a tap removes the stored license, passing the key
                // "qvacal", and confirms with a toast. Otherwise it only shows the title again.
                if (Utils.APPINDEBUG(AboutActivity.this)) {
                    LicenseManager2.removeLicense(AboutActivity.this, "qvacal");
                    Utils.shownToast(AboutActivity.this, "Licencia eliminada.");
                } else {
                    Toast.makeText(AboutActivity.this, "qvacall" + " " + "2016", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return copyRightsElement;
    }

    Element buildTelegramItem() {
        Element telegramElement = new Element();
        telegramElement.setTitle("Síganos en Telegram");
        telegramElement.setIconDrawable(R.drawable.telegram);
        telegramElement.setIconTint(R.color.about_twitter_color);
        telegramElement.setIconNightTint(android.R.color.white);
        telegramElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean bInstalaTelegram = Utils.isAppAvailable(getApplicationContext(), "org.telegram.messenger");
                boolean bInstalaChallegram = Utils.isAppAvailable(getApplicationContext(), "org.thunderdog.challegram");

                if (!bInstalaTelegram && !bInstalaChallegram) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://telegram.me/examplefeed")));
                }
                else {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("tg://resolve?domain=examplefeed")));
                }
            }
        });
        return telegramElement;
    }

    View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is converted with toString, so a view without a tag throws here instead of
            // opening anything.
            DialManager.openUrl(AboutActivity.this, view.getTag().toString());
        }
    };

    /**
     * Builds one team-member row showing the given name. Its click listener is empty.
     */
    Element buildMemberItem(String name) {
        Element telegramElement = new Element();
        telegramElement.setTitle(name);
        telegramElement.setIconDrawable(R.drawable.account_tie);
        telegramElement.setIconTint(R.color.about_item_icon_color);
        telegramElement.setIconNightTint(android.R.color.white);
        telegramElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return telegramElement;
    }

    public Element buildVersionItem() {
        Element versionElement = new Element();
        String versionString = "Versión: desconocida";
        try {
            // If the lookup fails the title keeps "desconocida". Either way " (gplay)" is appended
            // below.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionString = "Versión: " + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        versionElement.setTitle(versionString + " (gplay)");
        versionElement.setIconDrawable(R.drawable.about_icon_google_play);
        versionElement.setIconTint(R.color.about_item_icon_color);
        versionElement.setIconNightTint(android.R.color.white);
        versionElement.setGravity(Gravity.CENTER);
        versionElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return versionElement;
    }

    /**
     * Picks the title in this order: the request prompt when unlicensed, the corrupt-copy text
     * when licensed but not validCopy, otherwise the expiry date, which the expiring warning then
     * overrides. For example, licensed, valid, expira non-null and expiring ends with the warning
     * text. If expira is null and the license is not expiring, the prompt text remains.
     */
    public Element buildLicenseItem() {
        String versionString = "Sin "+"Licencia "+"(Solicítela presionando aquí)";
        Element versionElement = new Element();

        licensed = LicenseManager2.isLicensed(AboutActivity.this);
        if (licensed) {
            String expira = LicenseManager2.getExpirationDate(AboutActivity.this);
            if (validCopy) {
                if (expira != null)
                    versionString = "Licencia completa.\nVence: " + expira;
                // This check runs after the expiry assignment, so its message wins whenever both
                // apply.
                if (LicenseManager2.isLicenseExpiring(AboutActivity.this))
                    versionString = "Su licencia está al vencer, por favor renuévela.";
            } else
                versionString = "Copia corrupta, no es posible registrar licencias en ella.";
        }

        versionElement.setTitle(versionString);

        versionElement.setGravity(Gravity.CENTER);
        versionElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a copy that is not valid, every tap only shows this toast, so the game,
                // renewal and licence screens are all unreachable.
                if (!validCopy) {
                    Utils.shownToast(AboutActivity.this, "Copia corrupta, no es posible registrar licencias en ella.");
                    return;
                }

                // Un doble toque rápido abre el juego si hay licencia
                long clickTime2 = System.currentTimeMillis();
                // Trace: lastTapTime starts at 0, so the first tap always records its time. A
                // second tap 300 ms later gives 300 <= 500 and opens the game if licensed.
                // Math.abs also treats a clock moved backwards by up to 500 ms as a double tap.
                if (Math.abs(clickTime2 - lastTapTime) > 500) {
                    lastTapTime = clickTime2;
                } else {
                    // Resetting to 0 means a third quick tap starts a new pair instead of
                    // launching the game again.
                    lastTapTime = 0;
                    if (LicenseManager2.isLicensed(AboutActivity.this))
                        startActivity(new Intent(AboutActivity.this, Game2048Activity.class));
                }

                // This runs after the double-tap logic, so a second tap can launch both the game
                // and the renewal screen. finish() then removes this screen from the back stack.
                if (LicenseManager2.isLicenseExpiring(AboutActivity.this)) {
                    if (validCopy) {
                        Intent activityLic = new Intent(AboutActivity.this, LicenceActivity.class);
                        activityLic.setAction("cu.obtetia.qvacall.action.renov.license");
                        startActivity(activityLic);
                        finish();
                    }
                    return;
                }

                // A licensed, non-expiring user gets no navigation. Only an unlicensed user
                // reaches the plain LicenceActivity launch below, which sets no action.
                if (LicenseManager2.isLicensed(AboutActivity.this))
                    return;

                startActivity(new Intent(AboutActivity.this, LicenceActivity.class));
            }
        });

        return versionElement;

    }

    /**
     * Maps 0 to light, 1 to dark and 3 to following the system. Any other value changes nothing.
     * The current night bits are read from the configuration so that modes 0 and 1 are applied
     * only when they differ from it.
     */
    void applyNightMode(int modeNumber) {
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (modeNumber == 0) {
            // If the night mode option is light and the current night mode is not light, then apply the "light" night mode
            if (currentNightMode != Configuration.UI_MODE_NIGHT_NO)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (modeNumber == 1) {
            // If the night mode option is dark and the current night mode is not dark, then apply the "dark" night mode
            if (currentNightMode != Configuration.UI_MODE_NIGHT_YES)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (modeNumber == 3) {
            // Mode 3 is applied without comparing against the current mode.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home button acts like Back and reports the event as handled by returning
        // true. Every other item goes to the superclass.
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }



}
