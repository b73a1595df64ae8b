/*
 * Builds its form in code, using the extra CallPackageName as the title and prefilling the extra
 * username. A tap on the button runs login, which checks for empty fields on the UI thread. Then,
 * on a new thread, it logs in and, only if that works, asks for the realm's ticket; both calls
 * block on the network. The result returns to the UI thread through runOnUiThread, where
 * finishLogin reports it to the static callback and closes the page.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuth;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;

/**
 * The SDK's login page. A name and a password go to the sign-in server; the ticket of the realm
 * in the extra "rid", or the error code, goes to the callback given to setCallback.
 */
public class PsLoginCommonActivity extends Activity {
    /**
     * Static, so every instance shares it. It must be set before the page starts, and it stays set
     * after the page finishes.
     */
    private static LenovoIDApi.OnAuthenListener callback;
    private EditText nameInput;
    private EditText passwordInput;

    public static void setCallback(LenovoIDApi.OnAuthenListener listener) {
        callback = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appName = getIntent().getStringExtra("CallPackageName");
        if (appName != null) {
            setTitle(appName);
        }
        nameInput = new EditText(this);
        nameInput.setHint("用户名");
        nameInput.setText(getIntent().getStringExtra("username"));
        passwordInput = new EditText(this);
        passwordInput.setHint("密码");
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button loginButton = new Button(this);
        loginButton.setText("登录");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(nameInput);
        layout.addView(passwordInput);
        layout.addView(loginButton);
        setContentView(layout);
    }

    private void login() {
        final String username = nameInput.getText().toString();
        final String password = passwordInput.getText().toString();
        if (username.length() == 0 || password.length() == 0) {
            Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Read on the UI thread before the background work starts, then captured by the thread.
        final String realmid = getIntent().getStringExtra("rid");
        new Thread() {
            @Override
            public void run() {
                // If login fails, getStData is skipped and st stays null, so ErrorManager still
                // holds the login's own error.
                final String st = NormalSingleUserAuth.login(PsLoginCommonActivity.this, username, password)
                        ? NormalSingleUserAuth.getStData(PsLoginCommonActivity.this, realmid, false) : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishLogin(st);
                    }
                });
            }
        }.start();
    }

    private void finishLogin(String st) {
        // A null st covers both a failed login and a failed ticket request. The toast shows
        // ErrorManager's message, and the callback gets its code.
        if (st == null) {
            Toast.makeText(this, ErrorManager.getInstance().getErrorMessage(), Toast.LENGTH_LONG).show();
        }
        if (callback != null) {
            callback.onFinished(st != null, st != null ? st : ErrorManager.getInstance().getErrorCode());
        }
        finish();
    }
}
