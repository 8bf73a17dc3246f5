/*
 * Holds one lazily created shared instance that accepts a context, screen names,
 * category/action/label events and timed values. getInstance is synchronized so that concurrent
 * first calls create only one instance.
 */
package mivonor.roundcorner.utils;

import android.content.Context;

public class AnalyticsUtils {

    private static AnalyticsUtils instance;
    private AnalyticsUtils() {}
    public static synchronized AnalyticsUtils getInstance() {
        if (instance == null) {
            instance = new AnalyticsUtils();
        }
        return instance;
    }

    public void setContext(Context context) {}

    public void sendScreen(String screenName) {}

    public void sendEvent(String category, String action, String label) {}

    public void sendTimeEvent(String category, long value) {}
}
