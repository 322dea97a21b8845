/*
 * Writes msg to the Android log at error level under tag.
 */
package com.soldetia.util;

import android.util.Log;

/**
 * Logging.
 */
public class LogUtil {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
