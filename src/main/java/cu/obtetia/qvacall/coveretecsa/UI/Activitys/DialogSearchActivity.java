package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.os.Bundle;
import android.view.MenuItem;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.SearchFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

/**
 * The directory search opened from the floating window's search button: SearchFragment on a
 * screen of its own.
 */
public class DialogSearchActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to take effect.
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragmentcontainer);
        setTitle("Buscar");
        showBackButton(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new SearchFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
