/*
 * Holds static app values and a helper that opens the store page for the running package, showing
 * a long toast instead when no installed app can handle the market link.
 */
package mivonor.roundcorner.server_data;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class Glob {

    public static String tap_id = "YOUR_TAP_ID";

    /**
     * Tells the more-apps server which app asks.
     */
    public static String appID = "mivonor.roundcorner";

    /**
     * Opens this app's store page.
     */
    public static void ratingDialog(Activity activity) {
        // The package name comes from the activity, so the link follows whichever build is
        // running.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }
}
