/*
 * Provides one shared entry point for the account features: initialisation, login status, user
 * name and id, St data, and the quick-login and account pages. init does its setup only once until
 * clean resets the flag: it registers a status receiver on the application context and notifies
 * the caller's init listener. The status, user name, user id and St data queries branch on
 * ConfigManager's isCanSSO, sending the call to SSOSingleUserAuth or NormalSingleUserAuth. The
 * quick-login and account-page flows wrap the caller's callback. A successful login first opens
 * KeyLoginActivity, and the caller hears the result only when that activity reports it has
 * finished.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.analytics.AnalyticsDataHelper;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.ui.KeyLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.ui.StartLoginingGameActivity;
import com.lenovo.lsf.lenovoid.userauth.method.FloatWindowCtrl;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.NetworkUtil;

public class UserAuthManager {
    /**
     * Read and written here only while holding this instance's lock, in init and in clean.
     */
    private volatile boolean init = false;
    private LenovoIDApi.OnInitFinishListener initFinishListener;
    private static final String TAG = "UserAuthManager";
    /**
     * Created lazily by getInstance and reset to null by clean.
     */
    private static UserAuthManager instance = null;
    /**
     * Non-null only between a first init and clean; clean relies on that to unregister it once per
     * registration.
     */
    private LogoutReceiver logoutReceiver = null;
    private LenovoIDApi.OnLogoutFinishListener logoutListener;
    /**
     * init registers this receiver on the application context. The broadcast carries a numeric
     * "status" string extra; a broadcast with a missing or non-numeric value is ignored.
     */
    public static class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored, and init registers the receiver for this action only.
            if ("android.intent.action.LENOVOUSER_STATUS".equals(intent.getAction())) {
                int status;
                try {
                    status = Integer.parseInt(intent.getStringExtra("status"));
                } catch (NumberFormatException e) {
                    return;
                }
                LogUtil.i(TAG, status + "--state");
                // For status 1, the stored new user name is cleared only when the recorded origin
                // equals login_in_username_from_apk, ignoring case; other statuses are only
                // logged.
                if (status == 1) {
                    String usernamefrom = DataCache.getInstance().getCommenData(context, "login_in_username_from");
                    if (usernamefrom != null && "login_in_username_from_apk".equalsIgnoreCase(usernamefrom)) {
                        DataCache.getInstance().setCommenData(context, "login_in_new_username", "");
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the class, the same lock clean takes to drop the instance, so lazy creation
     * and reset do not interleave.
     */
    public synchronized static UserAuthManager getInstance() {
        if (null == instance) {
            instance = new UserAuthManager();
        }
        return instance;
    }

    /**
     * Drops the singleton so the next getInstance builds a new manager. It then resets this
     * object's init flag and unregisters its receiver from the application context it was
     * registered on. ConfigManager is cleaned last. Any context of the same application works.
     */
    public void clean(Context context) {
        synchronized (UserAuthManager.class) {
            instance = null;
        }
        synchronized (this) {
            init = false;
            if (logoutReceiver != null) {
                context.getApplicationContext().unregisterReceiver(logoutReceiver);
                logoutReceiver = null;
            }
        }
        ConfigManager.getInstance().clean();
    }

    private UserAuthManager() {
    }

    /**
     * Analytics setup and the log line run on every call; the rest runs only on the first call
     * after construction or clean. The listener is stored and called synchronously only on that
     * first call, so a later caller's listener is never notified.
     */
    public synchronized void init(Context context, String realmid , LenovoIDApi.OnInitFinishListener listener) {
        AnalyticsDataHelper.initAnalyticsTracker(context);
        LogUtil.d(TAG, "lenovoid init");
        if (!init) {
            init = true;
            initFinishListener = listener;
            ConfigManager.getInstance().init(context);
            FloatWindowCtrl.getInstance().init(context,realmid);

            logoutReceiver = new UserAuthManager.LogoutReceiver();
            IntentFilter filter;
            filter = new IntentFilter("android.intent.action.LENOVOUSER_STATUS");
            // Registered on the application context so it stays valid after the caller's activity
            // ends and so clean can unregister it through any context of the app.
            context.getApplicationContext().registerReceiver(logoutReceiver, filter);
            if (initFinishListener != null) {
                initFinishListener.onInitFinish();
            }
        }
    }

    /**
     * A status code of 2 from either backend means online; every other value maps to offline.
     */
    public LenovoIDApi.LOGIN_STATUS getStatus(Context context) {
        LogUtil.d(TAG, "getStatus");
        if (ConfigManager.getInstance().isCanSSO()) {
            return (SSOSingleUserAuth.getStatus(context) == 2 ? LenovoIDApi.LOGIN_STATUS.ONLINE : LenovoIDApi.LOGIN_STATUS.OFFLINE);
        } else {
            return (NormalSingleUserAuth.getStatus(context) == 2 ? LenovoIDApi.LOGIN_STATUS.ONLINE : LenovoIDApi.LOGIN_STATUS.OFFLINE);
        }
    }

    public String getUserName(Context context) {
        LogUtil.d(TAG, "getUserName");
        if (ConfigManager.getInstance().isCanSSO()) {
            return SSOSingleUserAuth.getUserName(context);
        } else {
            return NormalSingleUserAuth.getUserName(context);
        }
    }

    /**
     * realmid and username reach only the SSO backend; the normal backend is given the context
     * alone.
     */
    public String getUserId(Context context, String realmid, String username) {
        if (ConfigManager.getInstance().isCanSSO()) {
            return SSOSingleUserAuth.getUserId(context, realmid, username);
        } else {
            return NormalSingleUserAuth.getUserId(context);
        }
    }

    /**
     * A null addition is replaced with an empty bundle. With SSO, the backend gets the callback
     * and its return value is passed back. Without SSO, a null callback asks the normal backend
     * synchronously and returns its string. A non-null callback starts the callback form and
     * returns null at once, so the result arrives only through the callback.
     */
    public String getStData(Context context, String realmid, boolean isCheckSingle
            , LenovoIDApi.OnAuthenListener callback, Bundle addition) {
        if (NetworkUtil.hasNetwork(context)) {
            AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st");
        } else {
            AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_net_error");
        }
        if (addition == null) {
            addition = new Bundle();
        }
        if (ConfigManager.getInstance().isCanSSO()) {
            return SSOSingleUserAuth.getStData(context, realmid, isCheckSingle, callback, addition);
        } else if (null == callback) {
            return NormalSingleUserAuth.getStData(context, realmid, isCheckSingle);
        } else {
            NormalSingleUserAuth.getStData(context, realmid, callback, isCheckSingle);
            LogUtil.d(TAG, "getStData 5 param");
            return null;
        }
    }

    private void getStDataFromApk(Context context, String realmid, boolean isCheckSingle
            , final LenovoIDApi.OnAuthenListener callback, Bundle additionalPara) {
        LogUtil.d(TAG, "getStDataFromApk");

        // The callback is handed over through a static setter before the activity starts, since it
        // cannot travel in the intent.
        StartLoginingGameActivity.setCallback(callback);
        Intent intent = new Intent(context, StartLoginingGameActivity.class);
        intent.putExtra("rid", realmid);
        String apkUserName = SSOSingleUserAuth.getUserName(context);
        intent.putExtra("username", apkUserName);
        Bundle bundle = new Bundle();
        // startgametype 5 is merged into the intent's extras alongside rid and username.
        bundle.putInt("startgametype", 5);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void getStDataByQuickLogin(Context context, String realmid, boolean isCheckSingle
            , LenovoIDApi.OnAuthenListener callback, Bundle additionalPara) {
        LogUtil.d(TAG, "getStDataByQuickLogin");
        FloatWindowCtrl.setCallback(callback);
        // The context must be an Activity, because the wrapper below runs its work on that
        // activity's UI thread and starts KeyLoginActivity from it.
        final Activity tempactivity = (Activity) context;
        if (NetworkUtil.hasNetwork(context)) {
            AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st");
        } else {
            AnalyticsDataHelper.trackEvent("lenovoid_getst", "get_st_net_error");
        }
        // Wraps the caller's callback. A failed attempt is dropped without telling the caller. A
        // successful one logs analytics and then opens KeyLoginActivity on the UI thread; that
        // activity's finish listener later forwards the original result to the caller and starts
        // the float window.
        final LenovoIDApi.OnAuthenListener tempCallBack = new LenovoIDApi.OnAuthenListener() {
            @Override
            public void onFinished(boolean isComplete, final String resultInfo) {
                if (isComplete) {
                    AnalyticsDataHelper.event_LoginSUCCESS(tempactivity, resultInfo,realmid);
                    tempactivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With a null caller callback, no callback is given to
                            // KeyLoginActivity from here and the finish listener does nothing.
                            if (null != callback) {
                                KeyLoginActivity.setCallback(callback);
                            }
                            KeyLoginActivity.setLisener(new KeyLoginActivity.OnFinishLisener() {
                                @Override
                                public void onfinish(final Activity activity) {
                                    if (null != callback) {
                                        callback.onFinished(isComplete, resultInfo);
                                        FloatWindowCtrl.getInstance().startFloatWindow();
                                    }
                                }
                            });
                            Intent intent = new Intent(tempactivity, KeyLoginActivity.class);
                            String username   = NormalSingleUserAuth.getUserName(tempactivity);
                            intent.putExtra("uname", username);
                            intent.putExtra("rid", realmid);
                            tempactivity.startActivity(intent);
                        }
                    });
                }

            }
        };
        if (additionalPara == null) {
            additionalPara = new Bundle();
        }
        // With SSO the wrapper goes to the apk-based login screen; otherwise the normal backend's
        // extended St call receives it.
        if (ConfigManager.getInstance().isCanSSO()) {
            getStDataFromApk(context, realmid, isCheckSingle, tempCallBack, additionalPara);
        } else {
            NormalSingleUserAuth.getStDataEx(context, realmid, tempCallBack, isCheckSingle,null);
        }
        LogUtil.i(TAG, "quick end");
    }

    /**
     * The context is not consulted; both error getters return the most recent values held by
     * ErrorManager.
     */
    public String getLastErrorString(Context context) {
        return ErrorManager.getInstance().getErrorMessage();
    }

    public String getLastError(Context context) {
        return ErrorManager.getInstance().getErrorCode();
    }

    /**
     * Works like the quick-login flow, with two differences. The wrapper is registered with
     * PsLoginCommonActivity only when a caller callback is given, and KeyLoginActivity receives
     * just the finish listener, not the caller's callback. The context must be an Activity.
     */
    public void showAccountPage(Context context, String realmid,
            final LenovoIDApi.OnAuthenListener callback) {
        LogUtil.d(TAG, "showAccountPage");
        final Activity tempactivity = (Activity) context;
        final LenovoIDApi.OnAuthenListener tempCallBack = new LenovoIDApi.OnAuthenListener() {
            @Override
            public void onFinished(boolean isComplete, final String resultInfo) {
                if (isComplete) {
                    AnalyticsDataHelper.event_LoginSUCCESS(tempactivity, resultInfo,realmid);
                    tempactivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            KeyLoginActivity.setLisener(new KeyLoginActivity.OnFinishLisener() {
                                @Override
                                public void onfinish(final Activity activity) {
                                    if (null != callback) {
                                        callback.onFinished(isComplete, resultInfo);
                                        FloatWindowCtrl.getInstance().startFloatWindow();
                                    }
                                }
                            });
                            Intent intent = new Intent(tempactivity, KeyLoginActivity.class);
                            String username   = NormalSingleUserAuth.getUserName(tempactivity);
                            intent.putExtra("uname", username);
                            intent.putExtra("rid", realmid);
                            tempactivity.startActivity(intent);
                        }
                    });
                } else {
                    // On failure, the login page is reopened for the caller's callback, which
                    // hears nothing until a later attempt succeeds.
                    showAccountPage(tempactivity, realmid, callback);
                }


            }
        };

        String appName = null;
        try {
            // Signatures are asked for, but only the label is read here. If the lookup
            // fails, appName stays null and so does the CallPackageName extra.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            appName = packageInfo.applicationInfo.loadLabel(
                    context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // Any failure while starting the page is printed and swallowed, so the caller gets no sign
        // that nothing opened.
        try {
            if (null != callback) {
                PsLoginCommonActivity.setCallback(tempCallBack);
            }
            Intent intent = new Intent(context, PsLoginCommonActivity.class);
            intent.putExtra("rid", realmid);
            String username   = NormalSingleUserAuth.getUserName(tempactivity);
            intent.putExtra("username", username);
            // An existing instance of the page is brought forward instead of a new one being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("CallPackageName",appName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLogoutFinishListener(LenovoIDApi.OnLogoutFinishListener listener) {
        logoutListener = listener;
    }

    /**
     * Does nothing while no listener has been set.
     */
    public void onLogout() {
        if (logoutListener != null) {
            logoutListener.onLogoutFinish();
        }
    }

    void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    void showConfirm(Context context) {
        return ;
    }
}
