/*
 * Shows a WiFi signal view whose number of levels comes from preferences. A setting of 0 shows a
 * toast and closes the screen before the view is bound. The level-change callback is registered in
 * onResume and removed in onPause, so level updates arrive only while the screen is in the
 * foreground.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;

import com.obtetia.qvacall.qvacall_core.views.WiFiLevel;
import com.obtetia.qvacall.qvacall_core.views.WifiSignalView;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;

public class RadarActivity extends BaseActivity2 {

    private WifiSignalView signalView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setup view
        setContentView(R.layout.activity_radar);

        setTitle("Radar");
        showBackButton(true);

        Preferences.Init(this);
        // Preferences is initialised just above because this value is read from it; the setting
        // decides both whether the radar runs and how many levels the view draws.
        Integer radarLevels = Preferences.getRadarLevels(this);
        if(radarLevels == 0){
            Utils.shownToast(this,"Para usar el radar habilitelo en preferencias Wifi");
            RadarActivity.this.finish();
            // Returning keeps signalView unbound. Finishing from onCreate skips onResume and
            // onPause, so the callback methods never touch the unassigned view.
            return;
        }

        // bind view
        signalView = (WifiSignalView) findViewById(R.id.image);
        signalView.setTotalLevels(radarLevels);
        // Tints the signal view with the current theme colour.
        signalView.setTinColor(ThemeManager.getThemeColor());
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop receive level change callback
        signalView.removeLevelChangedCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // register level change callback
        bindLevelCallback();
    }

    private void bindLevelCallback() {
        // A new callback object is attached on every resume, replacing the one removed in the
        // matching onPause.
        signalView.setLevelChangedCallback(new WifiSignalView.WifiLevelChangedCallback() {
            @Override
            public void onLevelChanged(WiFiLevel level) {
                showLevel(level);
            }
        });
    }

    private void showLevel(WiFiLevel level) {
        Html.fromHtml(String.format("<b>%s</b>", level.getDescription().toUpperCase()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's home/up button closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
