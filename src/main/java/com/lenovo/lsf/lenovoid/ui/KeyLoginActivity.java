/*
 * Builds a vertical layout of two views in code and arms a 1500 ms timer on the main looper. When
 * the timer fires, the static finish listener, if one is set, receives this activity, and then the
 * page finishes. The switch button cancels the timer first, so that path never reaches the
 * listener; it then opens the account page for the realm in the extra rid, using the static
 * callback. Both statics are shared by every instance and must be set before the activity starts.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;

/**
 * The welcome page shown after a login. After a short pause it tells its listener and finishes;
 * its switch-account button opens the login page instead.
 */
public class KeyLoginActivity extends Activity {
    private static LenovoIDApi.OnAuthenListener callback;
    private static OnFinishLisener lisener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main thread because the handler is bound to the main looper. The listener is
     * called while the activity has not yet finished.
     */
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            if (lisener != null) {
                lisener.onfinish(KeyLoginActivity.this);
            }
            finish();
        }
    };

    public interface OnFinishLisener {
        void onfinish(Activity activity);
    }

    public static void setCallback(LenovoIDApi.OnAuthenListener listener) {
        callback = listener;
    }

    public static void setLisener(OnFinishLisener listener) {
        lisener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView welcome = new TextView(this);
        welcome.setText("欢迎，" + getIntent().getStringExtra("uname"));
        Button switchButton = new Button(this);
        switchButton.setText("切换账号");
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without this, the pending task could still fire after the switch, calling the
                // listener and finishing a second time.
                handler.removeCallbacks(finishTask);
                UserAuthManager.getInstance().showAccountPage(KeyLoginActivity.this, getIntent().getStringExtra("rid"), callback);
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(welcome);
        layout.addView(switchButton);
        setContentView(layout);
        handler.postDelayed(finishTask, 1500);
    }
}
