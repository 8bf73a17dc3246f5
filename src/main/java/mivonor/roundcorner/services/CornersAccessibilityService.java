/*
 * Relays the package name of whichever app's window changes state, as reported by the
 * accessibility framework, to components of the same app through in-process local broadcasts. It
 * also sends a separate broadcast when the system connects the service.
 */
package mivonor.roundcorner.services;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.accessibility.AccessibilityEvent;

public class CornersAccessibilityService extends AccessibilityService{
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        sendAccessibilityServiceConnectedBroadcast();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes are forwarded, and events without a package name are dropped
        // instead of sending a null extra.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (event.getPackageName() != null) {
                sendForegroundAppChangedBroadcast(event.getPackageName().toString());
            }
        }
    }

    @Override
    public void onInterrupt() {
    }


    private void sendAccessibilityServiceConnectedBroadcast() {
        // Receivers must register for this exact action string with LocalBroadcastManager, which
        // delivers only within this process.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
                new Intent("ACCESSIBILITY_SERVICE_CONNECTED_ACTION"));
    }

    private void sendForegroundAppChangedBroadcast(String packageName) {
        Intent intent = new Intent("FOREGROUND_APP_CHANGED_ACTION");
        intent.putExtra("FOREGROUND_APP_PACKAGE_NAME", packageName);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
