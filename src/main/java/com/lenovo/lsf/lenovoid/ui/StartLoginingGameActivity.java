/*
 * Shows a one-line progress text, then, on a new thread, asks SSOSingleUserAuth for the ticket
 * without a callback, which blocks until the account app answers. Back on the UI thread, a ticket
 * causes the intent's username to be saved in DataCache with the from-apk marker. The static
 * callback then gets the ticket or ErrorManager's code, and the page always finishes.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.userauth.SSOSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;

/**
 * Shows the account app's user being logged in while the realm's ticket is fetched from the
 * account app, records that name as coming from the app, then reports to the callback.
 */
public class StartLoginingGameActivity extends Activity {
    private static LenovoIDApi.OnAuthenListener callback;

    public static void setCallback(LenovoIDApi.OnAuthenListener listener) {
        callback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String username = getIntent().getStringExtra("username");
        final String realmid = getIntent().getStringExtra("rid");
        TextView message = new TextView(this);
        message.setText("正在登录 " + username);
        setContentView(message);
        new Thread() {
            @Override
            public void run() {
                // A null callback selects the blocking branch, so this call must not run on the UI
                // thread. The fresh empty Bundle serves as the options of the token request.
                final String st = SSOSingleUserAuth.getStData(StartLoginingGameActivity.this, realmid, false, null, new Bundle());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (st != null) {
                            // Written only on success, so a failed attempt leaves the previous
                            // login's name and source in place.
                            DataCache.getInstance().setCommenData(StartLoginingGameActivity.this, "login_in_new_username", username);
                            DataCache.getInstance().setCommenData(StartLoginingGameActivity.this, "login_in_username_from", "login_in_username_from_apk");
                        }
                        if (callback != null) {
                            callback.onFinished(st != null, st != null ? st : ErrorManager.getInstance().getErrorCode());
                        }
                        finish();
                    }
                });
            }
        }.start();
    }
}
