/*
 * Fetches a captcha image on a worker thread through PortalNautaManager.getCatcha and passes it
 * unchanged to a BitmapCallback on the main thread. PortalLoginTask uses it both for the first
 * image and for each refresh.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager;

import cu.obtetia.qvacall.coveretecsa.UI.callbacks.BitmapCallback;

public class CaptchaLoadTask extends AsyncTask<Void, Void, Bitmap> {

    Activity activity;
    BitmapCallback callback;

    public CaptchaLoadTask(Activity activity, BitmapCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return loadCaptcha(voids);
    }

    protected Bitmap loadCaptcha(Void... voids) {
        return PortalNautaManager.getCatcha();
    }

    @Override
    protected void onPostExecute(final Bitmap result) {
        handleCaptcha(result);

    }

    protected void handleCaptcha(final Bitmap result) {
        super.onPostExecute(result);

        // The callback is called without a null check, so one must be supplied; the bitmap is
        // forwarded without any check.
        callback.onBitmap(result);
    }

}
