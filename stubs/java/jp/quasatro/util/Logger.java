// Stands in for jp.quasatro.util.Logger, the data-usage module's logger, which is not in the tree nor served.
package jp.quasatro.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "datastats";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
