/*
 * Thin pass-throughs to android.util.Log at debug and info level.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

public final class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
