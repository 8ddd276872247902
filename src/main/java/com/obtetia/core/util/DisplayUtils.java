package com.obtetia.core.util;

import android.content.Context;

/**
 * Screen measures. Written from its caller (MaterialDialogFragment pads its lists by 8 dp).
 */
public class DisplayUtils {

    /**
     * Density-independent pixels to pixels on this screen, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
