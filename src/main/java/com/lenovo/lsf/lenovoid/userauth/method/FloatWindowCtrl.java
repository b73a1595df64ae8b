/*
 * A lazily created singleton keeps the context and realm from init and at most one button.
 * startFloatWindow adds the button to that context's window manager once; later calls do nothing
 * until init clears the reference. A tap opens the account page with the static callback, which is
 * read at tap time, so it must be set before the tap.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.userauth.UserAuthManager;

/**
 * The small account button that floats over the game after a login. A tap on it opens the login
 * page, so that another account can log in.
 */
public class FloatWindowCtrl {
    private static FloatWindowCtrl instance;
    private static LenovoIDApi.OnAuthenListener callback;
    private Context context;
    private String realmid;
    private Button floatButton;

    public static synchronized FloatWindowCtrl getInstance() {
        if (instance == null) {
            instance = new FloatWindowCtrl();
        }
        return instance;
    }

    public static void setCallback(LenovoIDApi.OnAuthenListener listener) {
        callback = listener;
    }

    /**
     * The button goes on the window of this context; one shown on an earlier context is left there.
     */
    public void init(Context context, String realmid) {
        this.context = context;
        this.realmid = realmid;
        // Clearing the reference is what lets the next startFloatWindow add a button again.
        floatButton = null;
    }

    public void startFloatWindow() {
        if (floatButton != null) {
            return;
        }
        floatButton = new Button(context);
        floatButton.setText("账号");
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAuthManager.getInstance().showAccountPage(context, realmid, callback);
            }
        });
        // TYPE_APPLICATION attaches the button to the context's activity window, so it needs an
        // activity context. FLAG_NOT_FOCUSABLE keeps key input going to the game beneath. Top-left
        // gravity with no offsets pins the button to that corner.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(floatButton, params);
    }
}
