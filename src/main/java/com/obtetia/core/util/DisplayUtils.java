package com.obtetia.core.util;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** Density-independent pixels to pixels on this screen, rounded. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
