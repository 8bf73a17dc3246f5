/*
 * Drives MainActivity under Robolectric the way a user reaches it: the start screen's button
 * produces the intent that builds each MainActivity, and each check reads the fragment inside
 * activity_main_root once the main looper has been idled. Shared state runs through the
 * PrefsRepository preferences, the DatabaseRepository entries keyed by an identifier's hashCode,
 * and Robolectric's shadow settings for the overlay and accessibility permissions. Helpers such as
 * onboarded, install and enableAccessibilityService must therefore run before the screen that
 * reads their state is opened. The CornersService that MainActivity starts is built from its
 * intent. Setting changes are checked where they land: on its RoundedShapeView, found among the
 * window manager's added views.
 */
package mivonor.roundcorner;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import com.design.preferenceshelper.PreferencesHelper;

import mivonor.roundcorner.Splash_exit.Start_Activity;
import mivonor.roundcorner.activities.MainActivity;
import mivonor.roundcorner.custom_views.RoundedShapeView;
import mivonor.roundcorner.data.PrefsRepository;
import mivonor.roundcorner.fragments.GeneralSettingsFragment;
import mivonor.roundcorner.fragments.IndividualSettingsFragment;
import mivonor.roundcorner.fragments.InstalledAppOptionsFragment;
import mivonor.roundcorner.fragments.MainMenuFragment;
import mivonor.roundcorner.fragments.OnboardingAccessibilityServiceFragment;
import mivonor.roundcorner.fragments.OnboardingIntroFragment1;
import mivonor.roundcorner.fragments.OnboardingIntroFragment2;
import mivonor.roundcorner.fragments.OnboardingOverlaySettingFragment;
import mivonor.roundcorner.models.RoundableInfo;
import mivonor.roundcorner.services.CornersAccessibilityService;
import mivonor.roundcorner.services.CornersService;
import mivonor.roundcorner.utils.DatabaseRepository;
import mivonor.roundcorner.utils.DisplayUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static mivonor.roundcorner.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Onboarding, general settings and settings per app, in the MainActivity that the start
 * screen's start button opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The identifier of the general entry: stored() looks it up by its hashCode, just as it looks
     * up an app's entry by the hashCode of its package name.
     */
    private static final String GENERAL = "General. No Package Name.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the MainActivity built by the latest openMain; view, shown and
     * returnFromSettings all act on its activity, so a second openMain moves them to the new
     * instance.
     */
    private ActivityController<MainActivity> main;

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void clearSingletons() throws Exception {
        TestSupport.clearSingletons();
    }

    private void openMain() {
        Start_Activity start = Robolectric.buildActivity(Start_Activity.class).setup().get();
        // Drops intents the start screen launched while setting up, so getNextStartedActivity
        // below returns the one the click produced.
        shadowOf(start).clearNextStartedActivities();
        start.findViewById(R.id.start_btn).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent, so it gets whatever the start screen put
        // on it. Idling then lets fragment transactions posted during setup commit before shown()
        // is read.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
    }

    /** Onboarding done up to the accessibility page, and the overlay permission given. */
    private void onboarded() {
        // With these three set before openMain, routing skips every onboarding page and lands on
        // the menu, and MainActivity starts CornersService, as the tests that use this expect.
        prefs().setValue(PrefsRepository.ONBOARDING_INTRO_SHOWN, true);
        prefs().setValue(PrefsRepository.ONBOARDING_ACCESSIBILITY_REFUSED, true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private PreferencesHelper prefs() {
        return PrefsRepository.getInstance(app);
    }

    private void enableAccessibilityService() {
        // The secure setting holds the flattened component name of CornersAccessibilityService;
        // this one name replaces any list already stored there.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, CornersAccessibilityService.class).flattenToString());
    }

    private CornersService startedService() {
        // Each call consumes the next started-service intent, so calling it twice expects two
        // starts.
        return Robolectric.buildService(CornersService.class, shadowOf(app).getNextStartedService()).create().get();
    }

    private static RoundedShapeView overlay(CornersService service) {
        // The service's WINDOW_SERVICE is backed by ShadowWindowManagerImpl, which records every
        // view added to it, in order.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews())
            if (view instanceof RoundedShapeView)
                return (RoundedShapeView) view;
        // Null means the service added no overlay window.
        return null;
    }

    private RoundableInfo stored(String identifier) {
        // blockingFirst(null) waits for the repository's first emission and turns an empty stream
        // into null, which is how the tests tell that nothing is stored yet.
        return DatabaseRepository.getInstance(app).get(RoundableInfo.class, identifier.hashCode()).blockingFirst(null);
    }

    private static void idle() {
        // Runs tasks due within the next second as well as those already queued, so short delayed
        // steps also finish before the next assertion.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private View view(int id) {
        return main.get().findViewById(id);
    }

    private Fragment shown() {
        // The fragment now in activity_main_root; after a replace it is the new screen only once
        // the transaction has committed, hence the idle in the helpers.
        return main.get().getSupportFragmentManager().findFragmentById(R.id.activity_main_root);
    }

    /** Taps a button of the screen shown and gives the screen it leads to. */
    private View open(int button) {
        tap(view(button));
        idle();
        // The fragment is read after idling, so the returned view belongs to the screen the tap
        // led to, not the one tapped.
        return shown().getView();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static SwitchCompat switchOf(View screen, int row) {
        // Every option row holds a switch with the same id, so the row is looked up first to pick
        // the right switch.
        return (SwitchCompat) screen.findViewById(row).findViewById(R.id.boolean_option_switch);
    }

    private static int visibility(View screen, int row) {
        return screen.findViewById(row).getVisibility();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Presses a dialog's first button (positive) or second (negative). */
    private static void press(int button) {
        // Acts on ShadowDialog's latest dialog, so a call right after the tap that opened a dialog
        // reaches that dialog.
        click(ShadowDialog.getLatestDialog().findViewById(button));
    }

    private static void pickColor(View screen, int color) {
        click(screen.findViewById(R.id.color_option_button));
        ArrayList<View> swatches = new ArrayList<>();
        // Swatches carry their colour as content description in "#AARRGGBB" form: Color.RED is
        // 0xFFFF0000, which formats as "#FFFF0000".
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(swatches,
                String.format("#%08X", color), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Throws IndexOutOfBoundsException if no swatch has that colour, so the test fails at the
        // pick instead of at a later check.
        swatches.get(0).performClick();
        // The pick is confirmed with the dialog's positive button; the stored and drawn colours
        // are checked only after this.
        press(android.R.id.button1);
    }

    /** The system settings screen opened for a result comes back, the user having turned it on. */
    private void returnFromSettings(String action) {
        // Reads the activity MainActivity started for a result; the action check ties each call to
        // the settings screen the tap should have opened.
        Intent settings = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(action, settings.getAction());
        // Grants the matching permission in the shadow settings before the result arrives, as if
        // the user had turned it on there.
        if (action.equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
            ShadowSettings.setCanDrawOverlays(true);
        else
            enableAccessibilityService();
        // The result is RESULT_CANCELED with no data, so moving on can depend only on the
        // permission state set just above, not on the result code.
        shadowOf(main.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
    }

    private void install(String packageName, String label) {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Registers a package the app list can show, with a label, a green icon and a
        // MAIN/LAUNCHER activity named packageName plus ".Main"; for com.example.alpha that is
        // com.example.alpha.Main.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        // nonLocalizedLabel is what loadLabel returns, and it is the name the rows show, such as
        // Alpha.
        info.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(info);
        packages.setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without this filter a query for MAIN with CATEGORY_LAUNCHER would not return the
        // activity.
        packages.addIntentFilterForActivity(activity, filter);
    }

    /** The list of settings per app, once its worker thread has loaded it. */
    private RecyclerView appList() throws InterruptedException {
        assertTrue(shown() instanceof IndividualSettingsFragment);
        RecyclerView list = (RecyclerView) view(R.id.recycler_view_installed_apps);
        // Up to 500 rounds of a 10 ms sleep plus a main-looper idle, about 5 s, wait for the
        // adapter to be set. If none arrives, the list comes back without one and row() finds
        // nothing.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // After the adapter arrives, idling lets the RecyclerView lay out its rows so getChildAt
        // sees them.
        idle();
        return list;
    }

    private static View row(RecyclerView list, String name) {
        // Only laid-out children are searched, so an app whose row isn't laid out yields null, as
        // does a missing one.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.text_view_app_name).equals(name))
                return list.getChildAt(i);
        return null;
    }

    private View openApp(RecyclerView list, String name) {
        click(row(list, name));
        assertTrue(shown() instanceof InstalledAppOptionsFragment);
        return shown().getView();
    }

    @Test
    public void onboardingGoesThroughIntroOverlayAndAccessibilityToTheMenu() {
        openMain();
        // A first start with nothing stored opens the first intro page.
        assertTrue(shown() instanceof OnboardingIntroFragment1);
        // Leaving and coming back keeps the intro page shown.
        main.pause().resume();
        idle();
        assertTrue(shown() instanceof OnboardingIntroFragment1);
        // onboarding_button_1 moves forward on each intro page; the second press ends the intro
        // and stores ONBOARDING_INTRO_SHOWN.
        open(R.id.onboarding_button_1);
        assertTrue(shown() instanceof OnboardingIntroFragment2);
        main.pause().resume();
        idle();
        assertTrue(shown() instanceof OnboardingIntroFragment2);
        open(R.id.onboarding_button_1);
        assertTrue((Boolean) prefs().getValue(PrefsRepository.ONBOARDING_INTRO_SHOWN));
        assertTrue(shown() instanceof OnboardingOverlaySettingFragment);

        // The overlay page's button opens the overlay permission settings for a result; coming
        // back with the permission granted moves on to the accessibility page.
        tap(view(R.id.onboarding_button_1));
        returnFromSettings(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        assertTrue(shown() instanceof OnboardingAccessibilityServiceFragment);

        // Button 2 on the accessibility page asks through a dialog, and only the dialog's positive
        // button opens the accessibility settings.
        tap(view(R.id.onboarding_button_2));
        press(android.R.id.button1);
        returnFromSettings(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        assertTrue(shown() instanceof MainMenuFragment);
    }

    @Test
    public void routingSkipsDoneStepsHonoursRefusalAndKeepsSettingsScreensOnResume() {
        // The intro is marked seen and the overlay is not granted, so routing skips both intro
        // pages and opens on the overlay page.
        prefs().setValue(PrefsRepository.ONBOARDING_INTRO_SHOWN, true);
        openMain();
        assertTrue(shown() instanceof OnboardingOverlaySettingFragment);
        // The permission given outside the app is seen on resume.
        ShadowSettings.setCanDrawOverlays(true);
        main.pause().resume();
        idle();
        assertTrue(shown() instanceof OnboardingAccessibilityServiceFragment);
        // Allow, then Decline: nothing opens, the page stays.
        tap(view(R.id.onboarding_button_2));
        press(android.R.id.button2);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(shown() instanceof OnboardingAccessibilityServiceFragment);
        // Button 1 on the accessibility page is the refusal: it stores
        // ONBOARDING_ACCESSIBILITY_REFUSED and goes on to the menu without the service.
        open(R.id.onboarding_button_1);
        assertTrue((Boolean) prefs().getValue(PrefsRepository.ONBOARDING_ACCESSIBILITY_REFUSED));
        assertTrue(shown() instanceof MainMenuFragment);

        // Settings per app without the service: the dialog's Not now leaves the menu shown.
        tap(view(R.id.individual_settings_button));
        // cancel_button is the dialog's Not now.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(shown() instanceof MainMenuFragment);

        // A settings screen must likewise survive pause and resume instead of being routed
        // elsewhere.
        open(R.id.general_settings_button);
        main.pause().resume();
        idle();
        assertTrue(shown() instanceof GeneralSettingsFragment);
        open(R.id.app_bar_back_button);
        assertTrue(shown() instanceof MainMenuFragment);
        // A later start goes straight to the menu.
        openMain();
        assertTrue(shown() instanceof MainMenuFragment);
    }

    @Test
    public void generalSettingsShowTheStoredEntryAndEachChangeIsStoredAndReachesTheService() {
        onboarded();
        openMain();
        // onboarded granted overlay drawing, so MainActivity started CornersService; the service
        // built here owns the overlay the later checks read.
        CornersService service = startedService();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The started service has posted exactly one notification, the one the notification option
        // below controls.
        assertEquals(1, shadowOf(notifications).size());
        View screen = open(R.id.general_settings_button);

        SwitchCompat notification = switchOf(screen, R.id.notification_option);
        // With nothing stored, the notification option starts on.
        assertTrue(notification.isChecked());
        click(notification);
        assertFalse((Boolean) prefs().getValue(PrefsRepository.CONTROL_NOTIFICATION_ENABLED));
        // Turning it off both stores false and removes the notification already posted.
        assertEquals(0, shadowOf(notifications).size());

        assertTrue(switchOf(screen, R.id.option_status).isChecked());
        // 20 is the radius a corner shows when no entry is stored.
        assertEquals("Radius: 20", text(screen.findViewById(R.id.option_top_left_radius), R.id.radius_option_title));
        pickColor(screen, Color.RED);
        // The first change creates the general entry, so stored(GENERAL) is no longer null here.
        assertEquals(Color.RED, stored(GENERAL).color);
        assertEquals(Color.RED, overlay(service).getCornersColor());

        SeekBar topLeft = screen.findViewById(R.id.option_top_left_radius).findViewById(R.id.radius_option_seekbar);
        // DPAD_RIGHT on the SeekBar raises its progress by the key increment, here one step from
        // 20 to 21.
        topLeft.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        assertEquals(21, stored(GENERAL).topLeftCornerRadius);
        // The entry keeps the radius in dp while the overlay gets pixels: dpToPx of 21 at the test
        // display's density, compared within 0.01.
        assertEquals(DisplayUtils.dpToPx(app, 21), overlay(service).getTopLeftCornerRadius(), 0.01);

        click(switchOf(screen, R.id.option_bottom_right_enabled));
        assertFalse(stored(GENERAL).bottomRightCornerEnabled);
        assertFalse(overlay(service).isBottomRightCorner());
        // The top left corner is still drawn, showing that the switch changed only the bottom
        // right corner.
        assertTrue(overlay(service).isTopLeftCorner());
    }

    @Test
    public void settingsPerAppAskForTheServiceListTheAppsAndStoreEachAppsEntry() throws Exception {
        onboarded();
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "Beta");
        install("com.example.home", "Home");
        // Makes a HOME intent resolve to the Home package's launcher activity, so the package
        // manager reports Home as a home app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN).setPackage("com.example.home")
                        .addCategory(Intent.CATEGORY_LAUNCHER), 0));
        openMain();
        CornersService service = startedService();
        tap(view(R.id.individual_settings_button));
        // Without the service, settings per app opens a dialog; its enable button leads to a
        // second dialog whose positive button opens the accessibility settings.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.enable_accessibility_button));
        press(android.R.id.button1);
        returnFromSettings(Settings.ACTION_ACCESSIBILITY_SETTINGS);

        RecyclerView list = appList();
        View alpha = row(list, "Alpha");
        // An app with no stored entry follows the general settings.
        assertEquals("Status: general settings", text(alpha, R.id.text_view_app_status));
        assertNotNull(((ImageView) alpha.findViewById(R.id.image_view_app_icon)).getDrawable());
        // switch_apply stores the app's entry as custom with corners off, and the row's status
        // line changes at once.
        click(alpha.findViewById(R.id.switch_apply));
        assertTrue(stored("com.example.alpha").isCustom);
        assertFalse(stored("com.example.alpha").areCornersEnabled);
        assertEquals("Status: own settings", text(alpha, R.id.text_view_app_status));
        // The foreground app's entry decides what the overlay draws: Alpha has corners off, so the
        // top left corner is gone.
        foreground("com.example.alpha");
        assertFalse(overlay(service).isTopLeftCorner());

        View screen = openApp(list, "Beta");
        assertEquals("Beta", text(screen, R.id.app_bar_title));
        // The mode switch makes Beta custom, so the colour picked next goes into Beta's own entry,
        // not the general one.
        click(switchOf(screen, R.id.option_mode));
        pickColor(screen, Color.RED);
        assertTrue(stored("com.example.beta").isCustom);
        foreground("com.example.beta");
        assertEquals(Color.RED, overlay(service).getCornersColor());
        // Beta's custom entry keeps corners on, so the top left corner is drawn, now in red.
        assertTrue(overlay(service).isTopLeftCorner());
        open(R.id.app_bar_back_button);
        assertTrue(shown() instanceof IndividualSettingsFragment);
    }

    private void foreground(String packageName) {
        // Tells a fresh CornersAccessibilityService that a window of packageName came to the
        // front. The effect shows on the overlay of the CornersService built earlier, which the
        // test never hands to this instance.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        // Each call builds and creates a new service instance; the idle lets whatever it posts
        // reach the overlay.
        Robolectric.buildService(CornersAccessibilityService.class).create().get().onAccessibilityEvent(event);
        idle();
    }

    @Test
    public void settingsRowsFollowModeAndStatusStartFromDefaultsAndReadBackSavedChanges() throws Exception {
        onboarded();
        openMain();
        View screen = open(R.id.general_settings_button);
        // Nothing stored: the defaults, with no mode row for the general entry.
        assertNull(stored(GENERAL));
        // The mode row applies only to an app's entry, so the general screen hides it.
        assertEquals(View.GONE, visibility(screen, R.id.option_mode));
        assertTrue(switchOf(screen, R.id.option_status).isChecked());
        assertTrue(switchOf(screen, R.id.option_top_left_enabled).isChecked());
        assertEquals("Radius: 20", text(screen.findViewById(R.id.option_bottom_right_radius), R.id.radius_option_title));
        // Turning status off stores the entry with corners disabled and hides every row but
        // status, which stays so corners can be switched back on.
        click(switchOf(screen, R.id.option_status));
        assertFalse(stored(GENERAL).areCornersEnabled);
        assertEquals(View.VISIBLE, visibility(screen, R.id.option_status));
        assertEquals(View.GONE, visibility(screen, R.id.option_color));
        assertEquals(View.GONE, visibility(screen, R.id.option_top_left_radius));

        // An app's entry: custom with its own colour, read back when its screen opens again.
        install("com.example.beta", "Beta");
        // With the service enabled, settings per app opens the list at once, with no dialog.
        enableAccessibilityService();
        open(R.id.app_bar_back_button);
        open(R.id.individual_settings_button);
        screen = openApp(appList(), "Beta");
        // Nothing stored for the app: not custom, so only the mode row shows.
        assertEquals(View.VISIBLE, visibility(screen, R.id.option_mode));
        assertEquals(View.GONE, visibility(screen, R.id.option_status));
        assertEquals(View.GONE, visibility(screen, R.id.option_color));
        // Turning the mode on makes the entry custom and shows the other rows, the colour row
        // among them.
        click(switchOf(screen, R.id.option_mode));
        assertEquals(View.VISIBLE, visibility(screen, R.id.option_color));
        pickColor(screen, Color.RED);
        open(R.id.app_bar_back_button);
        // Reopening builds the screen again from the stored entry.
        screen = openApp(appList(), "Beta");
        assertTrue(switchOf(screen, R.id.option_mode).isChecked());
        ImageView swatch = screen.findViewById(R.id.color_option_button);
        // The colour button draws a GradientDrawable whose colour is read from the stored entry.
        assertEquals(Color.RED, ((GradientDrawable) swatch.getDrawable()).getColor().getDefaultColor());
        assertEquals(Color.RED, stored("com.example.beta").color);
        // Not custom: only the mode row is left.
        click(switchOf(screen, R.id.option_mode));
        assertEquals(View.GONE, visibility(screen, R.id.option_status));
        assertEquals(View.GONE, visibility(screen, R.id.option_color));
    }
}
