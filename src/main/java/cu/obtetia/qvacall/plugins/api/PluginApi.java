package cu.obtetia.qvacall.plugins.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * One extension of the app: a separate package installed on the device. PluginListFragment finds
 * the installed ones through the PackageManager (activities in CATEGORY_PLUGIN) and fills in what
 * their PluginExternalInfoModel reports; getRegisteredPlugins lists the known ones, so that they
 * show up as not installed until then.
 */
public class PluginApi {
    /** Category of a plugin's launcher activity, shown in the device's launcher. */
    public static final String CATEGORY_LAUNCHER = Intent.CATEGORY_LAUNCHER;
    /** Category that a plugin's entry activity declares, next to ACTION_MAIN. */
    public static final String CATEGORY_PLUGIN = "cu.obtetia.qvacall.plugins.category.PLUGIN";

    private String name;
    private String description;
    private String packageName;
    private String activityName;
    private String versionName;
    private int versionCode;
    private Drawable icon;
    private boolean installed;
    private boolean compatible;
    private boolean executable;
    private boolean thirdParty;
    private boolean official;
    private boolean debugPlugin;
    private String officialKey;

    /**
     * The extensions the app knows and uses, not installed until a scan finds them.
     */
    public static List<PluginApi> getRegisteredPlugins(Context context) {
        List<PluginApi> plugins = new ArrayList<>();
        plugins.add(registered("USSD Catch", "cu.obtetia.qvacall.plugins.ussdcatch",
                "Lee las respuestas USSD de saldo y bonos para actualizar los widgets de saldo."));
        plugins.add(registered("Qvacall Services", "cu.obtetia.qvacall.plugins.qvacallservices",
                "Da acceso al registro de llamadas y a los SMS, y muestra los eventos."));
        return plugins;
    }

    private static PluginApi registered(String name, String packageName, String description) {
        PluginApi plugin = new PluginApi();
        plugin.setName(name);
        plugin.setPackageName(packageName);
        plugin.setDescription(description);
        return plugin;
    }

    /**
     * Only an installed plugin can be used.
     */
    public boolean isAvailable() {
        return installed;
    }

    /**
     * Shown dimmed in the list when not installed or not supported by this version.
     */
    public boolean isEnabled() {
        return installed && compatible;
    }

    /**
     * Official (certified) plugins stand out in the list.
     */
    public boolean isHighlighted() {
        return official;
    }

    /**
     * True when the plugin's required app version is within this app's version.
     */
    public boolean isSupported() {
        return compatible;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * The installed package's version code, as getVersionCode.
     */
    public int getVersion() {
        return versionCode;
    }

    /**
     * The installed package's version code, as getVersionCode.
     */
    public int getApiVersion() {
        return versionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setCompatible(boolean compatible) {
        this.compatible = compatible;
    }

    public boolean isExecutable() {
        return executable;
    }

    public void setExecutable(boolean executable) {
        this.executable = executable;
    }

    public void setThirdParty(boolean thirdParty) {
        this.thirdParty = thirdParty;
    }

    public boolean isOfficial() {
        return official;
    }

    public void setOfficial(boolean official) {
        this.official = official;
    }

    public boolean isDebugPlugin() {
        return debugPlugin;
    }

    public String getOfficialKey() {
        return officialKey;
    }

    public void setOfficialKey(String officialKey) {
        this.officialKey = officialKey;
    }
}
