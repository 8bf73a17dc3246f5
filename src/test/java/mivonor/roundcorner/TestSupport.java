/*
 * Holds the reflection-based reset used by every test's @After, and a tap helper that sends a real
 * down/up touch pair instead of calling performClick.
 */
package mivonor.roundcorner;

import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.design.preferenceshelper.PreferencesHelper;
import com.design.scheduled_alarms.utils.ScheduledAlarmHelper;

import java.lang.reflect.Field;

import mivonor.roundcorner.utils.DatabaseRepository;
import mivonor.roundcorner.utils.ServiceRestartHelper;

import org.robolectric.shadows.ShadowLooper;

/**
 * The app's singletons outlive Robolectric's application of one test; clearing them after each
 * test lets the next test's AdsHandler start as on a fresh install.
 */
public class TestSupport {
    public static void clearSingletons() throws Exception {
        // Each name must match the static field declared on that exact class; getDeclaredField
        // does not search superclasses, and a renamed field throws NoSuchFieldException.
        clear(PreferencesHelper.class, "instance");
        clear(DatabaseRepository.class, "instance");
        clear(ServiceRestartHelper.class, "instance");
        clear(ScheduledAlarmHelper.class, "instance");
        // LocalBroadcastManager is the support library's singleton, kept in its field mInstance.
        clear(LocalBroadcastManager.class, "mInstance");
    }

    /**
     * A finger pressed and released in the middle of a laid-out view, as a GummyButton needs.
     */
    public static void tap(View view) {
        // Uses the laid-out size: a view that has not been measured has width and height 0, so the
        // touch lands at its top-left corner (0, 0).
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release comes 50 ms after the press, at the same point, so the pair reads as one
        // short tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the click posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver argument is ignored for static fields, so null is passed; the next access
        // recreates the singleton.
        field.set(null, null);
    }
}
