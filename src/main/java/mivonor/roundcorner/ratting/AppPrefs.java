/*
 * Stores one string flag about the rating dialog in the private preferences file named by Const.
 * The getter and setter share the SHARED_PREFERENCES_SHOW key.
 */
package mivonor.roundcorner.ratting;

import android.content.Context;
import android.content.SharedPreferences;

import mivonor.roundcorner.dialogs.rating.utils.Const;

/**
 * Whether the rating dialog is still to be asked for: "" until a rating was submitted.
 */
public class AppPrefs {
    private SharedPreferences sharedPreferences;

    public AppPrefs(Context context) {
        sharedPreferences = context.getSharedPreferences(Const.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getisRatingDialog() {
        return sharedPreferences.getString(Const.SHARED_PREFERENCES_SHOW, "");
    }

    public void setisRatingDialog(String value) {
        // apply saves in the background; a getter called right after already sees the new value.
        sharedPreferences.edit().putString(Const.SHARED_PREFERENCES_SHOW, value).apply();
    }
}
