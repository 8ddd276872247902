/*
 * Single-method callback through which a Bitmap is handed to the implementer.
 */
package cu.obtetia.qvacall.coveretecsa.UI.callbacks;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
