/*
 * Each method turns its arguments into one debug line under the tag AnalyticsDataHelper through
 * LogUtil.d. Nothing is kept between calls.
 */
package com.lenovo.lsf.lenovoid.analytics;

import android.app.Activity;
import android.content.Context;

import com.lenovo.lsf.lenovoid.utility.LogUtil;

/**
 * Stand-in for the analytics service, which is not part of this project: every event is only
 * written to the log.
 */
public final class AnalyticsDataHelper {
    private static final String TAG = "AnalyticsDataHelper";

    public static void initAnalyticsTracker(Context context) {
        LogUtil.d(TAG, "tracker for " + context.getPackageName());
    }

    public static void trackEvent(String category, String action) {
        LogUtil.d(TAG, category + ": " + action);
    }

    /**
     * Only realmid reaches the log line; the activity and the ticket st are not written out.
     */
    public static void event_LoginSUCCESS(Activity activity, String st, String realmid) {
        LogUtil.d(TAG, "login success for realm " + realmid);
    }
}
