package mivonor.roundcorner;

import android.support.v4.content.LocalBroadcastManager;

import com.design.preferenceshelper.PreferencesHelper;
import com.design.scheduled_alarms.utils.ScheduledAlarmHelper;

import java.lang.reflect.Field;

import mivonor.roundcorner.utils.DatabaseRepository;
import mivonor.roundcorner.utils.ServiceRestartHelper;

/**
 * The app's singletons outlive Robolectric's application of one test; clearing them after each
 * test lets the next test's AdsHandler start as on a fresh install.
 */
public class TestSupport {
    public static void clearSingletons() throws Exception {
        clear(PreferencesHelper.class, "instance");
        clear(DatabaseRepository.class, "instance");
        clear(ServiceRestartHelper.class, "instance");
        clear(ScheduledAlarmHelper.class, "instance");
        clear(LocalBroadcastManager.class, "mInstance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
