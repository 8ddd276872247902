package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.app.ProgressDialog;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: an up button in the action bar and one progress dialog per
 * activity, whose title, message and cancelable flag subclasses set before or while it shows.
 */
public class BaseActivity2 extends AppCompatActivity {

    private ProgressDialog progressDialog;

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
