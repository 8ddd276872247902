package jp.quasatro.datastats;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;

import cu.obtetia.qvacall.R;

/**
 * Settings of the data-speed layer: its switch starts and stops LayerService, and the two
 * check boxes are the startOnBoot and startOnNetwork11 preferences that the receivers read.
 */
public class SpeedAdvancePreferenceActivity extends PreferenceActivity {

    public static SpeedAdvancePreferenceActivity instance;

    private SwitchPreference layerSwitch;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        addPreferencesFromResource(R.xml.network_speed_pref);
        layerSwitch = (SwitchPreference) findPreference("network_speed_layer");
        layerSwitch.setChecked(LayerService.running);
        layerSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((Boolean) newValue) {
                    Intent layerIntent = new Intent(SpeedAdvancePreferenceActivity.this, LayerService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(layerIntent);
                    else startService(layerIntent);
                    return true;
                }
                stopLayerService();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    public void stopLayerService() {
        stopService(new Intent(this, LayerService.class));
        layerSwitch.setChecked(false);
    }
}
