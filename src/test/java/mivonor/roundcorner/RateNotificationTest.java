/*
 * Checks the rate notification's alarm as the application's own start leaves it. No activity is
 * launched, so the alarm already scheduled when a test begins comes from the application class
 * starting on a fresh install. The alarms field reads AlarmManager's shadow, which lists only
 * alarms still set, so a cancelled alarm drops out of it. The tests fire the alarm's
 * PendingIntent, or send the boot and scheduler broadcasts directly, and idle the main looper
 * around each step so posted work runs before the assertions.
 */
package mivonor.roundcorner;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.design.scheduled_alarms.broadcast_receivers.AlarmSchedulerBroadcastReceiver;
import com.design.scheduled_alarms.model.AlarmInfo;
import com.design.scheduled_alarms.utils.ScheduledAlarmHelper;

import java.util.List;

import mivonor.roundcorner.utils.DatabaseRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first start schedules the rate notification a day ahead; the alarm posts it.
 */
@RunWith(RobolectricTestRunner.class)
public class RateNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance; since the application is rebuilt for each test, this shadow
     * always matches the current test's AlarmManager.
     */
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @After
    public void clearSingletons() throws Exception {
        TestSupport.clearSingletons();
    }

    @Test
    public void firstStartSchedulesOneAlarmADayAheadThatPostsTheRateNotification() throws Exception {
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The alarm was set while the application started, slightly before now, so a 60000 ms
        // tolerance absorbs the gap. For example, a trigger at start + 86,400,000 ms still passes
        // when the check runs a few hundred ms later.
        assertEquals(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, scheduled.get(0).triggerAtTime, 60000);
        assertEquals(0, scheduled.get(0).interval); // one-shot

        // Lets work posted during the application's start finish before the alarm fires.
        ShadowLooper.idleMainLooper();
        scheduled.get(0).operation.send();
        ShadowLooper.idleMainLooper();

        Notification[] posted = notifications();
        assertEquals(1, posted.length);
        // The rate notification is recognised by its custom content layout.
        assertEquals(R.layout.notification_rate, posted[0].contentView.getLayoutId());
        // Sending the content intent, as a tap would, is expected to open this app's store page.
        posted[0].contentIntent.send();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=mivonor.roundcorner"), store.getData());
    }

    @Test
    public void secondStartSchedulesNothingAndBootSetsTheStoredAlarmAgain() throws Exception {
        // Cancelling the first alarm empties the shadow's list, so any alarm seen later must have
        // been set again.
        ScheduledAlarm first = alarms.getScheduledAlarms().get(0);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(first.operation);
        // A new process on the same install: the prefs and the database stay.
        TestSupport.clearSingletons();
        // Runs the application's start again with prefs and database kept, so this start is no
        // longer a first one and must schedule nothing.
        app.onCreate();
        assertEquals(0, alarms.getScheduledAlarms().size());

        ShadowLooper.idleMainLooper();
        // BOOT_COMPLETED is limited to this package, so the app's own boot receiver runs and sets
        // the alarm again from its stored row.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        List<ScheduledAlarm> again = alarms.getScheduledAlarms();
        assertEquals(1, again.size());
        // Same trigger time and an equal PendingIntent, so the alarm is restored exactly rather
        // than rescheduled from the current time.
        assertEquals(first.triggerAtTime, again.get(0).triggerAtTime);
        assertEquals(first.operation, again.get(0).operation);
        // Setting it again replaces its stored row.
        assertEquals(1, DatabaseRepository.getInstance(app).getAll(AlarmInfo.class).blockingGet().size());
    }

    @Test
    public void anUnknownAlarmIdPostsNothing() {
        ShadowLooper.idleMainLooper();
        // An explicit broadcast to the scheduler receiver carrying id 7, which no stored alarm is
        // expected to have.
        app.sendBroadcast(new Intent(app, AlarmSchedulerBroadcastReceiver.class)
                .putExtra(ScheduledAlarmHelper.ALARM_ID_KEY, 7));
        ShadowLooper.idleMainLooper();
        assertEquals(0, notifications().length);
    }

    private Notification[] notifications() {
        // Collects every notification the shadow holds, whatever its id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().toArray(new Notification[0]);
    }
}
