/*
 * Drives the overlay end to end in Robolectric. startOverlay grants the overlay permission,
 * registers a home app, builds MainActivity, creates the CornersService it starts and the
 * accessibility service, and returns the RoundedShapeView the service added. The tests then change
 * stored entries through DatabaseRepository, announce the app in front with accessibility events,
 * and send local broadcasts. They idle the main looper after each step so the service has reacted
 * before the assertions run.
 */
package mivonor.roundcorner;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

import mivonor.roundcorner.activities.MainActivity;
import mivonor.roundcorner.custom_views.RoundedShapeView;
import mivonor.roundcorner.models.RoundableInfo;
import mivonor.roundcorner.services.CornersAccessibilityService;
import mivonor.roundcorner.services.CornersService;
import mivonor.roundcorner.utils.DatabaseRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The corners overlay, from MainActivity starting CornersService, with the app in front
 * told by CornersAccessibilityService. xhdpi, so radii stored in dp reach the view doubled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class CornersOverlayTest {
    /**
     * Registered as the home app by startOverlay; the launcher test expects this package to get
     * the general entry.
     */
    private static final String LAUNCHER = "com.example.launcher";
    private static final String CUSTOM_APP = "com.example.custom";
    private static final String PLAIN_APP = "com.example.plain";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startOverlay, and needed by front, so tests call startOverlay before announcing any
     * app.
     */
    private CornersAccessibilityService accessibility;

    /**
     * Runs after every test so the next test starts with fresh singletons.
     */
    @After
    public void clearSingletons() throws Exception {
        TestSupport.clearSingletons();
    }

    @Test
    public void overlayDrawsGeneralThenTheCustomEntryOfTheAppInFront() {
        // Stored before the overlay starts, so the service already knows it without an update
        // broadcast.
        RoundableInfo custom = save(CUSTOM_APP, true, Color.RED);
        custom.topLeftCornerRadius = 10;
        custom.topRightCornerRadius = 30;
        custom.bottomLeftCornerRadius = 40;
        custom.bottomRightCornerRadius = 50;
        // Only the top right corner is switched off; the assertions below check that the other
        // three stay on.
        custom.topRightCornerEnabled = false;
        // Stored again under the same _id, now with the changed radii and the disabled corner.
        DatabaseRepository.getInstance(app).put(custom).blockingGet();
        // isCustom is false, so this app's blue must not show; the overlay falls back to the
        // general black corners for it.
        save(PLAIN_APP, false, Color.BLUE);

        RoundedShapeView view = startOverlay();
        Point display = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(display);
        // The overlay spans the real display size, system bars included.
        assertEquals(display.x, view.getLayoutParams().width);
        assertEquals(display.y, view.getLayoutParams().height);
        // The service adds two views, and views() counts each of them once.
        assertEquals(2, views().size());
        // The test never saves the general entry, so the start of the app must have stored it with
        // enabled corners and no custom flag.
        RoundableInfo general = DatabaseRepository.getInstance(app)
                .get(RoundableInfo.class, "General. No Package Name.".hashCode()).blockingFirst();
        assertTrue(general.areCornersEnabled && !general.isCustom);
        // The default radius of 20 dp times the xhdpi density of 2 gives 40 px on every corner, in
        // the default black.
        assertCorners(view, Color.BLACK, true, 40, 40, 40, 40);

        front(CUSTOM_APP);
        // Custom radii of 10, 30, 40 and 50 dp double to 20, 60, 80 and 100 px; the disabled
        // corner's radius is still carried over.
        assertCorners(view, Color.RED, false, 20, 60, 80, 100);
        assertTrue(view.isTopLeftCorner() && view.isBottomLeftCorner() && view.isBottomRightCorner());

        front(PLAIN_APP);
        // Moving away from the custom app restores the general values.
        assertCorners(view, Color.BLACK, true, 40, 40, 40, 40);

        // Removing and then re-adding through broadcasts takes both views off the window manager
        // and puts both back.
        broadcast(CornersService.REMOVE_VIEWS_ACTION);
        assertEquals(0, views().size());
        broadcast(CornersService.ADD_VIEWS_ACTION);
        assertEquals(2, views().size());
    }

    @Test
    public void launcherInFrontGetsTheGeneralEntryEvenWithACustomEntryOfItsOwn() {
        RoundedShapeView view = startOverlay();
        // Saved after the service started, so the update broadcast is sent for the service to pick
        // them up.
        save(LAUNCHER, true, Color.RED);
        save(CUSTOM_APP, true, Color.GREEN);
        broadcast(CornersService.UPDATE_ROUNDABLE_INFOS_LIST_ACTION);

        front(CUSTOM_APP);
        assertEquals(Color.GREEN, view.getCornersColor());
        front(LAUNCHER);
        // The launcher's own red custom entry is passed over in favour of the general black.
        assertEquals(Color.BLACK, view.getCornersColor());
    }

    @Test
    public void generalEntrySwitchedOffHidesEveryCornerOfACustomAppUntilOnAgain() {
        save(CUSTOM_APP, true, Color.RED);
        RoundedShapeView view = startOverlay();
        front(CUSTOM_APP);

        // save builds an entry with the defaults, so areCornersEnabled is switched off and the
        // entry is stored again before the broadcast.
        RoundableInfo general = save("General. No Package Name.", false, Color.BLACK);
        general.areCornersEnabled = false;
        DatabaseRepository.getInstance(app).put(general).blockingGet();
        broadcast(CornersService.UPDATE_ROUNDABLE_INFOS_LIST_ACTION);
        // With the general entry off, even the custom app's enabled corners are all hidden.
        assertFalse(view.isTopLeftCorner() || view.isTopRightCorner()
                || view.isBottomLeftCorner() || view.isBottomRightCorner());

        general.areCornersEnabled = true;
        DatabaseRepository.getInstance(app).put(general).blockingGet();
        broadcast(CornersService.UPDATE_ROUNDABLE_INFOS_LIST_ACTION);
        assertTrue(view.isTopLeftCorner() && view.isBottomRightCorner());
        // The custom entry's color returns once the general switch is back on.
        assertEquals(Color.RED, view.getCornersColor());
    }

    @Test
    public void rotationsLeaveTheNextAddWholeAndKeepRemovedViewsOffAndTheServiceTakesItsViewsAlong() {
        // Started before the permission is given, then rotated once it is.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity only requests the service, so it is created here from the recorded intent,
        // still without the permission, and no views appear.
        ServiceController<CornersService> service =
                Robolectric.buildService(CornersService.class, shadowOf(main).getNextStartedService()).create();
        assertEquals(0, views().size());
        ShadowSettings.setCanDrawOverlays(true);
        // Once the permission is granted and the screen rotated, the add broadcast brings up both
        // views, each counted once.
        rotate(service.get());
        broadcast(CornersService.ADD_VIEWS_ACTION);
        assertEquals(2, views().size());

        broadcast(CornersService.REMOVE_VIEWS_ACTION);
        // A rotation after a removal must not bring the views back by itself.
        rotate(service.get());
        assertEquals(0, views().size());
        broadcast(CornersService.ADD_VIEWS_ACTION);
        assertEquals(2, views().size());

        // Destroying the service removes its views from the window manager.
        service.destroy();
        assertEquals(0, views().size());
    }

    /**
     * Hands the service a landscape copy of its current configuration directly, then runs what
     * that posts to the main looper.
     */
    private static void rotate(CornersService service) {
        Configuration landscape = new Configuration(service.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        service.onConfigurationChanged(landscape);
        ShadowLooper.idleMainLooper();
    }

    /** Overlay permission granted, a home app installed, then the app's start as a user has it. */
    private RoundedShapeView startOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        // Answers CATEGORY_HOME queries with LAUNCHER's package, which makes it the device's home
        // app.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = LAUNCHER;
        home.activityInfo.name = LAUNCHER + ".Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records started services instead of running them, so the service is created
        // by hand from this intent.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(CornersService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CornersService.class, started).create();
        accessibility = Robolectric.buildService(CornersAccessibilityService.class).create().get();
        // Runs whatever the two services posted before the window manager's views are searched.
        ShadowLooper.idleMainLooper();
        for (View view : views())
            if (view instanceof RoundedShapeView)
                return (RoundedShapeView) view;
        throw new AssertionError("no RoundedShapeView in the window manager");
    }

    /** Stored as the settings screens store it, under identifier.hashCode(). */
    private RoundableInfo save(String identifier, boolean isCustom, int color) {
        RoundableInfo info = new RoundableInfo();
        info.identifier = identifier;
        info.isCustom = isCustom;
        info.color = color;
        // Keyed the same way as every other reader and writer, so a repository get by
        // identifier.hashCode() finds it.
        info._id = identifier.hashCode();
        // blockingGet waits for the write, so the entry is stored before the next step.
        return DatabaseRepository.getInstance(app).put(info).blockingGet();
    }

    private void front(String packageName) {
        // The accessibility service reads a window-state change as a new app in front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        accessibility.onAccessibilityEvent(event);
        ShadowLooper.idleMainLooper();
    }

    private void broadcast(String action) {
        // Local broadcasts are delivered through the main looper, so the idle that follows is what
        // lets the service react.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The window manager's views that the service added (the activity's window aside), each once:
     * the shadow lists a view again when the real window manager refuses to add it twice.
     */
    private List<View> views() {
        ShadowWindowManagerImpl shadow = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = new ArrayList<>();
        // contains compares by identity here, since View does not override equals.
        for (View view : shadow.getViews())
            if (view.getContext() instanceof CornersService && !views.contains(view))
                views.add(view);
        return views;
    }

    private static void assertCorners(RoundedShapeView view, int color, boolean topRight,
                                      float topLeftPx, float topRightPx, float bottomLeftPx, float bottomRightPx) {
        assertEquals(color, view.getCornersColor());
        assertEquals(topRight, view.isTopRightCorner());
        // Radii are compared in pixels, with a small tolerance for float rounding.
        assertEquals(topLeftPx, view.getTopLeftCornerRadius(), 0.01f);
        assertEquals(topRightPx, view.getTopRightCornerRadius(), 0.01f);
        assertEquals(bottomLeftPx, view.getBottomLeftCornerRadius(), 0.01f);
        assertEquals(bottomRightPx, view.getBottomRightCornerRadius(), 0.01f);
    }
}
