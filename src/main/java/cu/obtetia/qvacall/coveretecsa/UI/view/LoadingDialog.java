package cu.obtetia.qvacall.coveretecsa.UI.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Indeterminate progress dialog that can be set up (title, message, cancelable) before it has an
 * activity; show() builds it on the activity given by setActivity.
 */
public class LoadingDialog {

    private Activity activity;
    private ProgressDialog dialog;
    private String title;
    private String message;
    private boolean cancelable;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.setIndeterminate(true);
        }
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void setTitle(String title) {
        this.title = title;
        if (dialog != null) dialog.setTitle(title);
    }

    public void setMessage(String message) {
        this.message = message;
        if (dialog != null) dialog.setMessage(message);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) dialog.setCancelable(cancelable);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
