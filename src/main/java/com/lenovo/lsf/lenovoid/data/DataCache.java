/*
 * Every value is a String under a key in the private preferences file lenovoid_data, which is
 * opened through the given context on each call. The single instance holds no state of its own.
 */
package com.lenovo.lsf.lenovoid.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values, the login among them, in one SharedPreferences file.
 */
public class DataCache {
    private static final DataCache instance = new DataCache();

    public static DataCache getInstance() {
        return instance;
    }

    public String getCommenData(Context context, String key) {
        // A key that was never set reads as null.
        return preferences(context).getString(key, null);
    }

    public void setCommenData(Context context, String key, String value) {
        // apply writes to disk in the background, but later reads in the same process already see
        // the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("lenovoid_data", Context.MODE_PRIVATE);
    }
}
