/*
 * A process-wide wrapper over the default SharedPreferences that reads each key with the getter
 * matching the type of the default registered for it. addPreference must run for a key before
 * getValue, because the registered default picks the typed getter. setValue picks the putter from
 * the runtime type of the value being written.
 */
package com.design.preferenceshelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps registered preferences in the default SharedPreferences. getValue returns the stored
 * value typed as the default it was registered with.
 */
public class PreferencesHelper {
    /**
     * Created by the first getInstance call and reused afterwards; contexts passed to later calls
     * are ignored.
     */
    protected static PreferencesHelper instance;

    private SharedPreferences sharedPreferences;
    private Map<String, Object> defaults = new HashMap<>();

    protected PreferencesHelper(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static PreferencesHelper getInstance(Context context) {
        if (instance == null)
            instance = new PreferencesHelper(context);
        return instance;
    }

    public void addPreference(String key, Object defaultValue) {
        defaults.put(key, defaultValue);
    }

    public Object getValue(String key) {
        Object defaultValue = defaults.get(key);
        if (defaultValue instanceof Boolean)
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Integer)
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        // Reached for String defaults and for unregistered keys, whose default is then null. A
        // value of another type stored under a String default makes getString throw
        // ClassCastException.
        return sharedPreferences.getString(key, (String) defaultValue);
    }

    public void setValue(String key, Object value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else
            editor.putString(key, String.valueOf(value));
        // apply commits in memory at once, so getValue sees the new value immediately, while the
        // disk write happens in the background.
        editor.apply();
    }
}
