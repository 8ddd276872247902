package com.quatatec.captivate.d;

import android.util.Log;

/**
 * The captive notifier's log: d writes a message, i a message formatted with its arguments.
 */
public class CaptiveLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String format, Object[] args) {
        Log.i(tag, String.format(format, args));
    }
}
