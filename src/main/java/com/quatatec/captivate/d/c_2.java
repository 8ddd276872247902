package com.quatatec.captivate.d;

import android.util.Log;

/**
 * The captive notifier's log: d writes a message, c a message formatted with its arguments.
 */
public class c_2 {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void c(String tag, String format, Object[] args) {
        Log.i(tag, String.format(format, args));
    }
}
