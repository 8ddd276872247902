package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Menu;
import android.view.View;

import cu.obtetia.qvacall.R;

/**
 * Base of the app's screens: the layout's R.id.toolbar becomes the action bar (mToolbar), with an
 * optional up button; mPrefs are the default shared preferences; one progress dialog per activity,
 * whose title, message and cancelable flag subclasses set before or while it shows.
 */
public class BaseActivity2 extends AppCompatActivity {

    protected SharedPreferences mPrefs;
    /** The layout's R.id.toolbar, set as the action bar; null when the layout has none. */
    protected Toolbar mToolbar;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupToolbar();
    }

    private void setupToolbar() {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar) {
            mToolbar = (Toolbar) toolbar;
            setSupportActionBar(mToolbar);
        }
    }

    /** Tints the toolbar's and the menu's icons with the given colour. */
    public void colorMenuIcons(Menu menu, int color) {
        if (mToolbar != null && mToolbar.getNavigationIcon() != null)
            mToolbar.getNavigationIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public SharedPreferences getPrefs() {
        return mPrefs;
    }

    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }

    public void showProgressDialog() {
        if (!isFinishing() && !getProgressDialog().isShowing())
            progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void setProgressDialogMessage(String message) {
        getProgressDialog().setMessage(message);
    }

    public void setProgressDialogTitle(String title) {
        getProgressDialog().setTitle(title);
    }

    public void setProgressDialogCancelable(boolean cancelable) {
        getProgressDialog().setCancelable(cancelable);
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

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }
}
