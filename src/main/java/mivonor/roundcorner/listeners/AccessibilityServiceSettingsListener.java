/*
 * Callbacks for the two answers to the accessibility service settings offer.
 */
package mivonor.roundcorner.listeners;

public interface AccessibilityServiceSettingsListener {
    void onAccessibilityServiceOpenClicked();

    void onAccessibilityServiceNotNowClicked();
}
