package cu.obtetia.qvacall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import cu.obtetia.qvacall.coveretecsa.UI.AppController;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Services.SpecialFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.UI.view.welcome.WelcomeActivity;

/** The start: the wizard on the first run, driven as a user would, then the terms and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void wizardThenMainScreenWithTabsAndDrawer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppController);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // AppController's start broadcast reaches FloatingReciver, which starts the floating window.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(s -> SpecialFloatingWindowService.class.getName().equals(s.getComponent().getClassName())));

        Intent wizardIntent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), wizardIntent.getComponent().getClassName());
        WelcomeActivity wizard = Robolectric.buildActivity(WelcomeActivity.class, wizardIntent).setup().get();
        for (int i = 0; i < 3; i++) {
            wizard.findViewById(R.id.welcome_next).performClick();
            ShadowLooper.idleMainLooper();
        }
        ((EditText) wizard.findViewById(R.id.phone)).setText("52345678");
        wizard.findViewById(R.id.btnSaveNumber).performClick();
        wizard.findViewById(R.id.welcome_skip).performClick();
        assertTrue(wizard.isFinishing());

        MainActivity screen = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Drive.acceptTerms();
        assertFalse(screen.isFinishing());
        TabLayout tabs = screen.findViewById(R.id.appbartabs);
        assertNotNull(tabs);
        assertEquals(2, tabs.getTabCount()); // the default start screen: call log and quick dashboard
        assertEquals("Registros", tabs.getTabAt(0).getText().toString());
        assertEquals("Rápido", tabs.getTabAt(1).getText().toString());
        NavigationView drawer = screen.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_settings).isVisible());
    }
}
