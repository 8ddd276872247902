package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceFragment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.quick.fragments.LittleQuickFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenSettingsTest {

    @Test
    public void startScreenAndQuickStyleChosenInSettingsShapeTheTabsAfterARestart() {
        MainActivity main = Drive.mainScreen();
        PreferenceFragment appearance = Drive.settingsCategory(main, "pref_key_aparien_appearance");

        Drive.clickPreference(appearance, "default_start_screen");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // "Rápido y Mensajería"
        Drive.clickPreference(appearance, "quicktheme");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Pequeño"
        main.finish();

        MainActivity restarted = Drive.mainScreen();
        TabLayout tabs = restarted.findViewById(R.id.appbartabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Rápido", tabs.getTabAt(0).getText().toString());
        assertEquals("Mensajería", tabs.getTabAt(1).getText().toString());
        ViewPager pager = restarted.findViewById(R.id.view_pager);
        assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof LittleQuickFragment);
    }
}
