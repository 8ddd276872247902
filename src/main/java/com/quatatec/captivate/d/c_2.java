package com.quatatec.captivate.d;

import android.util.Log;

/**
 * The captive-portal tools' debug log. Written from its callers: d(tag, message) writes one debug
 * line to the Android log.
 */
public class c_2 {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
