/*
 * Launches Splash under Robolectric and advances the main looper's clock to check when
 * Start_Activity opens. It also checks what the start has stored by then: the version code in
 * prefs and the two database tables.
 */
package mivonor.roundcorner;

import com.design.scheduled_alarms.model.AlarmInfo;

import java.util.concurrent.TimeUnit;

import mivonor.roundcorner.Splash_exit.Splash;
import mivonor.roundcorner.Splash_exit.Start_Activity;
import mivonor.roundcorner.data.PrefsRepository;
import mivonor.roundcorner.models.RoundableInfo;
import mivonor.roundcorner.utils.DatabaseRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void clearSingletons() throws Exception {
        TestSupport.clearSingletons();
    }

    @Test
    public void splashWaitsSixSecondsThenOpensStartScreenAndTheVersionIsRecorded() {
        // Robolectric builds the application class from the manifest, so this shows the app's own
        // start logic ran before the splash.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AdsHandler);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        // Five seconds is one short of the splash delay, so no activity may have started yet; the
        // next second completes the six.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(Start_Activity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash must finish itself so the back button does not return to it.
        assertTrue(splash.isFinishing());
        // The version code recorded on start is expected to be 11.
        assertEquals(11, PrefsRepository.getInstance(splash).getValue(PrefsRepository.CURRENT_APP_VERSION_CODE));
        // Both entity types the start registers have their tables.
        assertEquals(0, DatabaseRepository.getInstance(splash).getAll(RoundableInfo.class).blockingGet().size());
        // The one AlarmInfo row is the stored rate-notification alarm that the first start
        // schedules, as RateNotificationTest checks.
        assertEquals(1, DatabaseRepository.getInstance(splash).getAll(AlarmInfo.class).blockingGet().size());
    }
}
