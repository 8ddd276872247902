package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;

import cu.obtetia.qvacall.R;

/**
 * Base of the PIN-protected screens (private zone, Transfermóvil operations): lollipin's
 * PinCompatActivity asks for the app-lock PIN when they come back after the lock timeout.
 */
public class BaseActivity extends PinCompatActivity {

    /** The layout's R.id.toolbar becomes the action bar (the app's themes have none), for the menu and up arrow. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar)
            setSupportActionBar((Toolbar) toolbar);
    }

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
