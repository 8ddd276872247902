package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters.PluginAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.FontManager;
import cu.obtetia.qvacall.plugins.api.PluginApi;

@RunWith(RobolectricTestRunner.class)
public class PluginListTest {

    @Test
    public void pluginListShowsTheKnownPluginsWithTheirState() throws Exception {
        MainActivity main = Drive.mainScreen();
        // an installed plugin package: its entry activity declares the plugin category
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        PackageInfo ussd = new PackageInfo();
        ussd.packageName = "cu.obtetia.qvacall.plugins.ussdcatch";
        ussd.versionName = "3.0";
        ussd.applicationInfo = new ApplicationInfo();
        ussd.applicationInfo.packageName = ussd.packageName;
        ussd.applicationInfo.sourceDir = main.getPackageCodePath();
        packages.installPackage(ussd);
        ComponentName entry = new ComponentName(ussd.packageName, ussd.packageName + ".PluginActivity");
        packages.addActivityIfNotPresent(entry);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(PluginApi.CATEGORY_PLUGIN);
        packages.addIntentFilterForActivity(entry, filter);

        Drive.drawer(main, R.id.nav_plugin);
        RecyclerView list = PluginListFragment.instance.getView().findViewById(R.id.list);
        Drive.waitFor(() -> list.getChildCount() > 0);

        // Both known plugins are listed, dimmed: the package is found, but its info model is read from its
        // dex, which the JVM can't load, so it is not taken for installed.
        assertEquals(2, list.getChildCount());
        for (String name : new String[]{"USSD Catch", "Qvacall Services"}) {
            TextView row = Drive.findText(list, name);
            assertEquals(FontManager.getTextColor(main, FontManager.TEXT_TYPE_SECONDARY), row.getCurrentTextColor());
        }
        assertNull(PluginListFragment.getPlugin(ussd.packageName));

        Drive.tap(Drive.findText(list, "USSD Catch"));
        Dialog state = ShadowDialog.getLatestDialog();
        assertNotNull(Drive.findText(state.getWindow().getDecorView(), "La extensión USSD Catch no está instalada. "
                + "Descárguela desde nuestra página en la sección de plugins e instálela para poder usarla."));
    }

    @Test
    public void aRowReboundFromADisabledToAnEnabledPluginShowsPlainText() throws Exception {
        MainActivity main = Drive.mainScreen();
        Drive.drawer(main, R.id.nav_plugin);
        RecyclerView list = PluginListFragment.instance.getView().findViewById(R.id.list);
        Drive.waitFor(() -> list.getChildCount() > 0);

        // the dimmed USSD Catch is now installed and compatible; the list rebinds its recycled rows
        PluginAdapter.PluginViewHolder row = (PluginAdapter.PluginViewHolder) list.findContainingViewHolder(Drive.findText(list, "USSD Catch"));
        row.plugin.setInstalled(true);
        row.plugin.setCompatible(true);
        list.getAdapter().notifyDataSetChanged();
        Drive.waitFor(() -> !list.isLayoutRequested());

        assertEquals(FontManager.getTextColor(main, FontManager.TEXT_TYPE_PRIMARY), Drive.findText(list, "USSD Catch").getCurrentTextColor());
    }
}
