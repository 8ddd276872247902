package jp.quasatro.datastats;
import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DataSpeedLayerTest {

    @Test
    public void layerShowsTheSpeedAndTheSwitchTurnsItOnAndOff() {
        Application app = RuntimeEnvironment.getApplication();
        SpeedAdvancePreferenceActivity settings = Robolectric.setupActivity(SpeedAdvancePreferenceActivity.class);
        Preference layerSwitch = settings.findPreference("network_speed_layer");
        shadowOf(app).clearStartedServices(); // the start's floating window

        layerSwitch.getOnPreferenceChangeListener().onPreferenceChange(layerSwitch, true);
        assertEquals(LayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(100);
        Robolectric.buildService(LayerService.class).create().startCommand(0, 1);
        ShadowTrafficStats.setTotalRxBytes(1000 + 3 * 1024);
        ShadowTrafficStats.setTotalTxBytes(100 + 512);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        TextView layer = (TextView) windows.get(windows.size() - 1);
        assertEquals("\u2193 3.0 KB/s  \u2191 512 B/s", layer.getText().toString());

        layerSwitch.getOnPreferenceChangeListener().onPreferenceChange(layerSwitch, false);
        assertEquals(LayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(((SwitchPreference) layerSwitch).isChecked());
    }
}
