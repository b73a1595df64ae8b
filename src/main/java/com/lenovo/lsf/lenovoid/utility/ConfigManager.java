/*
 * init must run before any server request. It reads the URL resource and scans the installed
 * authenticator types for ACCOUNT_TYPE. Both fields are volatile, so values that init writes on
 * one thread are seen by the background login threads.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;

import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.think2.game.lenovo.R;

/**
 * The sign-in server's address, from the string resource com_lenovo_lsf_server_url, and whether
 * the device's account app is there to log in through (SSO).
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();
    private volatile String serverUrl;
    private volatile boolean canSSO;

    public static ConfigManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        serverUrl = context.getString(R.string.com_lenovo_lsf_server_url);
        for (AuthenticatorDescription authenticator : AccountManager.get(context).getAuthenticatorTypes()) {
            if (SSOSingleUserAuth.ACCOUNT_TYPE.equals(authenticator.type)) {
                // canSSO is only ever set true here. A later init that finds no such authenticator
                // leaves it true until clean runs.
                canSSO = true;
            }
        }
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isCanSSO() {
        return canSSO;
    }

    public void clean() {
        serverUrl = null;
        canSSO = false;
    }
}
