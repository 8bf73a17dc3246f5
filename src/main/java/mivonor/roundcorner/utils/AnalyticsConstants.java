/*
 * String keys for analytics reports, each value identical to its constant's name and grouped as
 * category, action and label names. The overlay action has two labels, auto and manual, while the
 * other two categories have no action or label constants here.
 */
package mivonor.roundcorner.utils;

public class AnalyticsConstants {

    // Track app on accessibility-enabled
    public static final String CATEGORY_ACCESSIBILITY_ENABLED = "CATEGORY_ACCESSIBILITY_ENABLED";

    // Track overlay permission is enabled.
    public static final String CATEGORY_OVERLAY_SETTING_ENABLED = "CATEGORY_OVERLAY_SETTING_ENABLED";
    public static final String ACTION_OVERLAY_SETTING_ENABLED = "ACTION_OVERLAY_SETTING_ENABLED";
    public static final String LABEL_OVERLAY_SETTING_ENABLED_AUTO = "LABEL_OVERLAY_SETTING_ENABLED_AUTO";
    public static final String LABEL_OVERLAY_SETTING_ENABLED_MANUAL = "LABEL_OVERLAY_SETTING_ENABLED_MANUAL";

    // Track notification corners toggle click.
    public static final String CATEGORY_NOTIFICATION_CORNERS_TOGGLE_CLICKED = "CATEGORY_NOTIFICATION_CORNERS_TOGGLE_CLICKED";
}
