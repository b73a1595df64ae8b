/*
 * One density is held in a static field shared by every caller. dipToPx scales by the value that
 * the latest init saved, or by 1 before any init.
 */
package com.lanmevia.sdk.activity.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Converts dip to pixels with the display density that init took from the activity.
 */
public final class DensityUtil {
    private static float density = 1f;

    public static void init(Activity activity) {
        density = activity.getResources().getDisplayMetrics().density;
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel. For
        // example, 3 dip at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dip * density + 0.5f);
    }
}
