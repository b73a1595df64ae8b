/*
 * Every lookup asks AccountManager afresh for accounts of ACCOUNT_TYPE and, where one is needed,
 * takes the first. getStatus uses the same codes as the SDK's own login: 2 with such an account, 1
 * without. getStData requests the realm as the auth token type and either waits for the answer or
 * leaves it to the callback. readToken turns the answer, or its failure, into a ticket or an
 * ErrorManager entry.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;

/**
 * Login through the device's account app: its account of ACCOUNT_TYPE in AccountManager, and the
 * auth token that it gives for a realm as the realm's service ticket.
 */
public final class SSOSingleUserAuth {
    public static final String ACCOUNT_TYPE = "com.lenovo.lsf.account";

    private static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        // With several accounts, the first in the returned array is used; with none, the result is
        // null.
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static int getStatus(Context context) {
        return getAccount(context) != null ? 2 : 1;
    }

    public static String getUserName(Context context) {
        Account account = getAccount(context);
        return account != null ? account.name : null;
    }

    public static String getUserId(Context context, String realmid, String username) {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType(ACCOUNT_TYPE)) {
            // Matches by exact account name. No matching account, or one without userid data,
            // gives null.
            if (account.name.equals(username)) {
                return manager.getUserData(account, "userid");
            }
        }
        return null;
    }

    /**
     * Without a callback, blocking: the token, or null with ErrorManager set. With one, the result
     * goes to the callback and null is returned.
     */
    public static String getStData(Context context, String realmid, boolean isCheckSingle,
            final LenovoIDApi.OnAuthenListener callback, Bundle addition) {
        Account account = getAccount(context);
        if (account == null) {
            ErrorManager.getInstance().setError("no_login", "no account in the account app");
            // The callback hears the same no_login code that ErrorManager now holds, and then null
            // is returned.
            if (callback != null) {
                callback.onFinished(false, "no_login");
            }
            return null;
        }
        // The reporter exists only when a callback is given. With a null handler, AccountManager
        // runs it on the main thread.
        AccountManagerCallback<Bundle> reporter = callback == null ? null : new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                String st = readToken(future);
                callback.onFinished(st != null, st != null ? st : ErrorManager.getInstance().getErrorCode());
            }
        };
        // With notifyAuthFailure false, an account that needs the user's input answers with an
        // intent instead of a token, so readToken records no_token.
        AccountManagerFuture<Bundle> future = AccountManager.get(context).getAuthToken(account, realmid, addition, false, reporter, null);
        return callback == null ? readToken(future) : null;
    }

    private static String readToken(AccountManagerFuture<Bundle> future) {
        try {
            // getResult blocks until the account app answers, so the no-callback path must run off
            // the main thread. In the reporter, the future is already done.
            String st = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
            if (st != null) {
                return st;
            }
            ErrorManager.getInstance().setError("no_token", "the account app gave no token");
        } catch (Exception e) {
            ErrorManager.getInstance().setError("account_error", e.toString());
        }
        return null;
    }
}
