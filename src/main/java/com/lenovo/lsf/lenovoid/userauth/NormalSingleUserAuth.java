/*
 * The login state is the ticket-granting ticket saved under login_in_tgt, and getStatus reads it
 * as 1 (none) or 2 (present). login posts a name and password and stores the answer. getStData
 * posts the saved ticket with a realm and returns the service ticket. getStDataEx chooses between
 * the saved login and the login page. Every request goes through request, which blocks, so the
 * blocking public methods belong off the UI thread. Failures leave their code and message in the
 * shared ErrorManager.
 */
package com.lenovo.lsf.lenovoid.userauth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.utility.ConfigManager;
import com.lenovo.lsf.lenovoid.utility.ErrorManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * The SDK's own login. The sign-in server's ticket-granting ticket, user id and name are saved in
 * DataCache, and service tickets for a realm are asked for with that ticket.
 */
public final class NormalSingleUserAuth {
    private static final String KEY_TGT = "login_in_tgt";
    private static final String KEY_USERID = "login_in_userid";

    public static int getStatus(Context context) {
        // TextUtils.isEmpty treats a missing key (null) and empty saved text alike, so both give
        // 1.
        return TextUtils.isEmpty(DataCache.getInstance().getCommenData(context, KEY_TGT)) ? 1 : 2;
    }

    public static String getUserName(Context context) {
        return DataCache.getInstance().getCommenData(context, "login_in_new_username");
    }

    public static String getUserId(Context context) {
        return DataCache.getInstance().getCommenData(context, KEY_USERID);
    }

    /**
     * Blocking. Saves the login that the server gives for this name and password; false, with
     * ErrorManager set, when it gives none.
     */
    public static boolean login(Context context, String username, String password) {
        // Uri.encode percent-escapes each value, so an & or = in a password cannot split the form.
        // For example, p&w is sent as p%26w.
        JSONObject result = request("login", "name=" + Uri.encode(username) + "&password=" + Uri.encode(password));
        if (result == null) {
            return false;
        }
        DataCache cache = DataCache.getInstance();
        // optString gives empty text for a field the answer lacks, rather than throwing, so a
        // partial answer is still saved.
        cache.setCommenData(context, KEY_TGT, result.optString("tgt"));
        cache.setCommenData(context, KEY_USERID, result.optString("userid"));
        cache.setCommenData(context, "login_in_new_username", username);
        // Marks the saved name as coming from this SDK's own login, as opposed to the from-apk
        // marker that StartLoginingGameActivity writes.
        cache.setCommenData(context, "login_in_username_from", "login_in_username_from_sdk");
        return true;
    }

    /**
     * Blocking. The realm's service ticket for the saved login, or null with ErrorManager set.
     */
    public static String getStData(Context context, String realmid, boolean isCheckSingle) {
        String tgt = DataCache.getInstance().getCommenData(context, KEY_TGT);
        // Checked before any network call, so a missing login fails at once with the no_login
        // code.
        if (TextUtils.isEmpty(tgt)) {
            ErrorManager.getInstance().setError("no_login", "no account is logged in");
            return null;
        }
        JSONObject result = request("st", "tgt=" + Uri.encode(tgt) + "&realm=" + Uri.encode(realmid));
        // On a refusal or a network error, request has already set ErrorManager, so null is
        // returned without setting it again.
        return result == null ? null : result.optString("st");
    }

    public static void getStData(Context context, String realmid, LenovoIDApi.OnAuthenListener callback, boolean isCheckSingle) {
        getStDataEx(context, realmid, callback, isCheckSingle, null);
    }

    /**
     * With a saved login the ticket is fetched on a background thread and reported there; with
     * none the login page opens for the realm and reports to the callback.
     */
    public static void getStDataEx(final Context context, final String realmid, final LenovoIDApi.OnAuthenListener callback,
            final boolean isCheckSingle, Bundle addition) {
        // Anything but 2 means no saved ticket, so the login page takes over. The callback is
        // parked in the page's static field before the start. The addition extras go in after rid,
        // so an addition that holds rid overrides it.
        if (getStatus(context) != 2) {
            PsLoginCommonActivity.setCallback(callback);
            Intent intent = new Intent(context, PsLoginCommonActivity.class);
            intent.putExtra("rid", realmid);
            if (addition != null) {
                intent.putExtras(addition);
            }
            context.startActivity(intent);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // Runs on the new thread, and the callback is called there too, not on the UI
                // thread. On this path the callback must not be null.
                String st = getStData(context, realmid, isCheckSingle);
                callback.onFinished(st != null, st != null ? st : ErrorManager.getInstance().getErrorCode());
            }
        }.start();
    }

    /**
     * Posts a form to the sign-in server. Its JSON answer, or null with ErrorManager set to the
     * code and message of a refusal, or to network_error.
     */
    private static JSONObject request(String path, String form) {
        try {
            // The path is appended directly to ConfigManager's URL with no separator added. Before
            // ConfigManager.init, getServerUrl is null, so the string becomes nullst; new URL then
            // throws MalformedURLException, an IOException, and the catch records network_error.
            HttpURLConnection connection = (HttpURLConnection) new URL(ConfigManager.getInstance().getServerUrl() + path).openConnection();
            // With output enabled, writing the body makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            // Asking for the response code after the body is closed completes the request. Any
            // status other than 200 is treated as a refusal, and its JSON is read from the error
            // stream.
            boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            // The \A delimiter makes next() return the whole stream as a single token.
            JSONObject result = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            if (ok) {
                return result;
            }
            // A refusal body without code or message makes getString throw JSONException, which
            // reaches the catch as network_error.
            ErrorManager.getInstance().setError(result.getString("code"), result.getString("message"));
            return null;
        } catch (IOException | JSONException e) {
            ErrorManager.getInstance().setError("network_error", e.toString());
            return null;
        }
    }
}
