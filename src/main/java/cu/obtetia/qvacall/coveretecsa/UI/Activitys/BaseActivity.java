package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;

/**
 * Base of the PIN-protected screens (private zone, Transfermóvil operations): lollipin's
 * PinCompatActivity asks for the app-lock PIN when they come back after the lock timeout.
 */
public class BaseActivity extends PinCompatActivity {

    /** Shows or hides the up arrow of the action bar; pressing it goes back. */
    public void showBackButton(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
            actionBar.setHomeButtonEnabled(show);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
