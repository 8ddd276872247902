/*
 * Hosts the settings screen: applies the saved theme, tints the status bar with the style colour
 * and shows the main preference fragment built from main_pref. When a fragment tagged
 * "settings_category_fragment_tag" is found, back and home put the main preference fragment back
 * instead of leaving. Otherwise they close the activity.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.os.Bundle;
import android.view.MenuItem;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.settings.SettingsPreferenceFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

public class PreferencesActivity extends BaseActivity2 implements SettingsPreferenceFragment.FragmentInteractionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Preferences must be initialised before its style is read, and setTheme must come before
        // super.onCreate so the theme applies to the views created afterwards.
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_main);
        setTitle("Preferencias");
        showBackButton(true);
        com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(Preferences.getStyleColor()));
        SettingsPreferenceFragment fragment = SettingsPreferenceFragment.newInstance(R.xml.main_pref);
        getFragmentManager().beginTransaction().replace(R.id.content_frame_preference,fragment).commit();

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            // A category page is showing, so the main list replaces it. Either way the event still
            // goes on to the superclass below.
            if(getFragmentManager().findFragmentByTag("settings_category_fragment_tag") != null)
                getFragmentManager().beginTransaction().replace(R.id.content_frame_preference,SettingsPreferenceFragment.newInstance(R.xml.main_pref)).commit();
            else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the home button: leave only when no category fragment is found.
        if(getFragmentManager().findFragmentByTag("settings_category_fragment_tag") != null)
            getFragmentManager().beginTransaction().replace(R.id.content_frame_preference,SettingsPreferenceFragment.newInstance(R.xml.main_pref)).commit();
        else {
            super.onBackPressed();
        }
    }
}
