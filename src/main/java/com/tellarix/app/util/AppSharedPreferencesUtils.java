/*
 * A process-wide lazy singleton that opens the app's private preferences file once and hands the
 * same SharedPreferences object to every caller. Only the context from the first successful call
 * is used, and later contexts are ignored while the cached value is set. If opening fails, the
 * field stays null and the next call tries again.
 */
package com.tellarix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharedPreferencesUtils {

    private static AppSharedPreferencesUtils instance = null;
    private SharedPreferences preferences = null;

    private AppSharedPreferencesUtils() {
    }

    public static AppSharedPreferencesUtils getInstance() {
        if (instance == null) {
            instance = new AppSharedPreferencesUtils();
        }
        return instance;
    }

    public SharedPreferences getPreferences(Context context) {
        try {
            if (preferences == null) {
                preferences = context.getSharedPreferences("com.tellarix.app.preferences", Context.MODE_PRIVATE);
            }
        } catch (Exception e) {
            // on failure the preferences stay unset
        }

        return preferences;
    }

}
