package com.quatatec.captivate.image;

import android.graphics.Bitmap;

/**
 * Loading of the images that the captive-portal notification shows.
 */
public final class ImageLoader {

    /** Gets the loaded bitmap, or null when it could not be loaded. */
    public interface Callback {
        void onLoaded(Bitmap result);
    }
}
