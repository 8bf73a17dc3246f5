/*
 * Drives the app under Robolectric from the splash screen to a running CornersService, then checks
 * three things: the control notification's play/pause action, the service's restart alarm and
 * task-removal broadcast, and the restart receiver. startApp grants the overlay permission and
 * marks both onboarding steps done so the launch goes straight through to MainActivity. It keeps
 * that activity in main for the settings switch. toggle is the shared check, and it needs startApp
 * first because it reads notification id 1 and the service's window views. Each test gets a fresh
 * application, and the @After step clears the singletons that would otherwise carry over.
 */
package mivonor.roundcorner;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mivonor.roundcorner.Splash_exit.Splash;
import mivonor.roundcorner.Splash_exit.Start_Activity;
import mivonor.roundcorner.activities.CornersStatusChangeActivity;
import mivonor.roundcorner.activities.MainActivity;
import mivonor.roundcorner.broadcast_receivers.NotificationPlayPauseBroadcastReceiver;
import mivonor.roundcorner.custom_views.RoundedShapeView;
import mivonor.roundcorner.data.PrefsRepository;
import mivonor.roundcorner.models.RoundableInfo;
import mivonor.roundcorner.services.CornersService;
import mivonor.roundcorner.utils.DatabaseRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The control notification and its toggle, and the keep-alive of CornersService.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationKeepAliveTest {
    /**
     * Robolectric builds a new application for each test, so this field and every system service
     * read through it belong to the current test only.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by startApp; tests that skip startApp leave it null.
     */
    private MainActivity main;

    /**
     * Runs after every test, even a failing one; if a singleton field is renamed, the reflection
     * throws and this step fails.
     */
    @After
    public void clearSingletons() throws Exception {
        TestSupport.clearSingletons();
    }

    /** A user who granted the overlay and passed onboarding opens the app; MainActivity starts the service. */
    private ServiceController<CornersService> startApp() {
        // Without the overlay permission and both onboarding flags, the launch would stop on a
        // permission or onboarding screen instead of reaching MainActivity.
        ShadowSettings.setCanDrawOverlays(true);
        PrefsRepository.getInstance(app).setValue(PrefsRepository.ONBOARDING_INTRO_SHOWN, true);
        PrefsRepository.getInstance(app).setValue(PrefsRepository.ONBOARDING_ACCESSIBILITY_REFUSED, true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The splash starts Start_Activity only after six seconds of main-looper time, as
        // StartTest shows, so a shorter idle leaves no started activity here.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // The intent the splash actually started is replayed, so Start_Activity sees the same
        // extras it would on a device.
        Start_Activity start = Robolectric.buildActivity(Start_Activity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        start.findViewById(R.id.start_btn).performClick();
        // The MainActivity instance is kept so the first test can open its settings and flip the
        // notification switch.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // MainActivity is expected to have started CornersService; only onCreate runs here, never
        // onStartCommand.
        ServiceController<CornersService> service =
                Robolectric.buildService(CornersService.class, shadowOf(app).getNextStartedService()).create();
        // Lets the work that creation posted to the main looper finish before any notification or
        // overlay is read.
        ShadowLooper.idleMainLooper();
        return service;
    }

    private Notification notification() {
        // The control notification is expected under id 1; the shadow gives null when nothing is
        // posted under that id, which the switch assertion relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Fires the notification's own action, checks overlay, notification and dialog, then closes the dialog. */
    private void toggle(CornersService service, boolean on, boolean byOk) throws Exception {
        // Sends the first action's PendingIntent, as a tap on the play/pause button would, so the
        // real receiver runs.
        notification().actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();

        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        RoundedShapeView overlay = null;
        // Keeps the last RoundedShapeView the window manager holds; if none was added, overlay
        // stays null and the next line fails with a NullPointerException.
        for (View view : windows.getViews())
            overlay = view instanceof RoundedShapeView ? (RoundedShapeView) view : overlay;
        // The top-left corner flag of the overlay follows the on/off state the toggle is expected
        // to reach.
        assertEquals(on, overlay.isTopLeftCorner());
        Notification notification = notification();
        // While off, the big text is expected to equal the dialog's disabled body string rather
        // than a separate notification string.
        assertEquals(app.getString(on ? R.string.notification_main_status_enabled : R.string.dialog_corners_status_changed_body_disabled),
                notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The action title names what the next tap will do: "disable" while corners are on,
        // "enable" while they are off.
        assertEquals(app.getString(on ? R.string.notification_main_status_disable : R.string.notification_main_status_enable),
                notification.actions[0].title.toString());
        // The icon follows the same rule: pause while on, play while off.
        assertEquals(on ? R.drawable.pause : R.drawable.play, notification.actions[0].getIcon().getResId());

        // The action is also expected to open CornersStatusChangeActivity; it is built from that
        // started intent so it receives the status extra.
        ActivityController<CornersStatusChangeActivity> activity =
                Robolectric.buildActivity(CornersStatusChangeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.get().getSupportFragmentManager().findFragmentByTag("CornersStatusChangeDialog");
        assertEquals(app.getString(on ? R.string.dialog_corners_status_changed_body_enabled : R.string.dialog_corners_status_changed_body_disabled),
                ((TextView) dialog.getDialog().findViewById(R.id.corners_status_body_text_view)).getText().toString());
        assertEquals(on ? R.drawable.round_corners_on : R.drawable.round_corners_off,
                shadowOf(((ImageView) dialog.getDialog().findViewById(R.id.corners_status_image_view)).getDrawable()).getCreatedFromResId());
        // The two ways of closing are tested separately: tapping OK, or pausing the activity as
        // when the user leaves it. Both must finish the activity and dismiss the dialog.
        if (byOk)
            TestSupport.tap(dialog.getDialog().findViewById(R.id.ok_button));
        else
            activity.pause();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.get().isFinishing());
        assertNull(dialog.getDialog());
    }

    @Test
    public void notificationToggleFlipsOverlayNotificationAndDialogAndTheSwitchRemovesIt() throws Exception {
        // After startApp the corners are on, so the action must offer to disable them.
        CornersService service = startApp().get();
        assertEquals(app.getString(R.string.notification_main_status_disable), notification().actions[0].title.toString());

        // The first call turns corners off and closes with OK; the second turns them back on and
        // closes by pausing, so each state and each close path runs once.
        toggle(service, false, true);
        toggle(service, true, false);

        // Opens the general settings, then unchecks the notification option's switch; after
        // idling, notification id 1 must be gone.
        TestSupport.tap(main.findViewById(R.id.general_settings_button));
        ((SwitchCompat) main.findViewById(R.id.notification_option).findViewById(R.id.boolean_option_switch)).setChecked(false);
        ShadowLooper.idleMainLooper();
        assertNull(notification());
    }

    @Test
    public void firstToggleWithNoRecordTurnsCornersOff() {
        // An explicit broadcast with no app launch, so the database holds no RoundableInfo row
        // when the receiver runs.
        app.sendBroadcast(new Intent(app, NotificationPlayPauseBroadcastReceiver.class));
        ShadowLooper.idleMainLooper();

        // With no row, the receiver is expected to create the general record as the first and only
        // row.
        RoundableInfo general = DatabaseRepository.getInstance(app).getAll(RoundableInfo.class).blockingGet().get(0);
        // The general record's id is the String.hashCode of that fixed text, so it stays the same
        // on every run.
        assertEquals("General. No Package Name.".hashCode(), general._id);
        // With no earlier record, the first toggle lands on off rather than on.
        assertFalse(general.areCornersEnabled);
        // The default of true means a missing extra also fails this check; only an extra holding
        // false passes.
        assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra(CornersStatusChangeActivity.CORNERS_STATUS_KEY, true));
    }

    @Test
    public void restartAlarmAndTaskRemovalBringTheStoppedServiceBack() throws Exception {
        ServiceController<CornersService> service = startApp();
        // Only the restart alarm repeats every half hour; the rate alarm the application sets on
        // start is one-shot with interval 0, so filtering by interval tells the two apart.
        ScheduledAlarm restart = null;
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (alarm.interval == AlarmManager.INTERVAL_HALF_HOUR)
                restart = alarm;
        // The service is destroyed first, so the alarm is firing for a service that is no longer
        // running.
        service.destroy();
        // If no half-hour alarm was scheduled, restart is still null here and this line throws.
        restart.operation.send();
        ShadowLooper.idleMainLooper();
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(CornersService.class.getName(), restarted.getComponent().getClassName());

        // A new controller is built from the restarted intent to stand for the revived service.
        service = Robolectric.buildService(CornersService.class, restarted).create();
        // Simulates the user swiping the app's task away.
        service.get().onTaskRemoved(new Intent(app, MainActivity.class));
        // Robolectric hands implicit broadcasts to manifest receivers; Android 8 and later do not.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast must name this package, which makes it explicit so it still reaches
        // the manifest receiver on Android 8 and later.
        assertEquals(app.getPackageName(), sent.get(sent.size() - 1).getPackage());
        service.destroy();
        ShadowLooper.idleMainLooper();
        // Destroying the revived service is expected to start CornersService once more.
        assertEquals(CornersService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void restartReceiverStartsNothingWhileTheServiceRuns() {
        // Fakes an ActivityManager that reports CornersService as running, so the receiver's check
        // finds it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, CornersService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        // The action string is set to this package only, so the broadcast reaches only this app's
        // receivers.
        app.sendBroadcast(new Intent("YouWillNeverKillMe").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        // Nothing launched CornersService earlier in this test, so any recorded start would have
        // come from the receiver; null proves it started none.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
