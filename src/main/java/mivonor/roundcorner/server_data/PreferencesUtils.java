/*
 * A thin string store over the private "server_data" preferences file. getInstance makes a new
 * wrapper on each call, but every wrapper reads the same file through the application context.
 */
package mivonor.roundcorner.server_data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The cached more-apps lists and their time stamps.
 */
public class PreferencesUtils {
    private SharedPreferences sharedPreferences;

    private PreferencesUtils(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences("server_data", Context.MODE_PRIVATE);
    }

    public static PreferencesUtils getInstance(Context context) {
        return new PreferencesUtils(context);
    }

    /**
     * "" when nothing is stored.
     */
    public String getPrefString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        // Saved in the background with apply.
        sharedPreferences.edit().putString(key, value).apply();
    }
}
