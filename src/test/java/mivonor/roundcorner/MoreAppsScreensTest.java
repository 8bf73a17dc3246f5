/*
 * Runs the start and exit screens under Robolectric against local HTTP servers. startScreen joins
 * Splash to Start_Activity with MoreAppsServer answering, while answer swaps in a server that
 * counts each request and returns a fixed status and body. Each server's address is written into
 * the static CallAPI.serverUrl, and stopServer restores the saved default after every test. Cache
 * tests write a screen's cached list and fetch stamp into PreferencesUtils before building it.
 * They then use waitFor to let the screen's worker thread and the main looper run while they watch
 * the grid, the preferences and the call count.
 */
package mivonor.roundcorner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import mivonor.roundcorner.Splash_exit.Back_Activity;
import mivonor.roundcorner.Splash_exit.Splash;
import mivonor.roundcorner.Splash_exit.Start_Activity;
import mivonor.roundcorner.activities.MainActivity;
import mivonor.roundcorner.ratting.AppPrefs;
import mivonor.roundcorner.server_data.CallAPI;
import mivonor.roundcorner.server_data.PreferencesUtils;

import moreapps.MoreAppsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and exit screens with the more-apps server stand-in, the rating and exit dialogs;
 * then the list's cache and fetch rules on both screens, against a counting server.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsScreensTest {
    /**
     * Prefix of the store page each sample app opens; a tapped item must open it followed by that
     * app's suffix, such as weather for the second start-screen entry.
     */
    private static final String PLAY = "https://play.google.com/store/apps/details?id=com.example.";
    /** Each screen: its class, cached list key, stamp key, grid. */
    private static final Object[][] SCREENS = {
            {Start_Activity.class, "splash1_json", "time_of_get_app_splash", R.id.splash_app},
            {Back_Activity.class, "exit_json", "time_of_get_app_EXIT", R.id.applist3}};
    /**
     * Read when the test instance is created, before any server replaces the static value, so
     * stopServer can restore it.
     */
    private final String defaultUrl = CallAPI.serverUrl;
    /**
     * Bumped by answer's handler on the server's own thread, hence atomic; tests reset it with
     * getAndSet(0) or set(0) between cases.
     */
    private final AtomicInteger calls = new AtomicInteger();
    /**
     * The server now behind CallAPI, from startScreen or answer; answer stops the previous one, so
     * only one runs at a time.
     */
    private HttpServer server;

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        CallAPI.serverUrl = defaultUrl;
        TestSupport.clearSingletons();
    }

    @Test
    public void startScreenListsTheSplashAppsWithIconsAndATapOpensTheUrl() throws Exception {
        Start_Activity start = startScreen();
        GridView grid = start.findViewById(R.id.splash_app);
        // Up to 200 waits of 50 ms: the grid must hold three items and the third icon must be
        // loaded, so icons as well as names have arrived.
        assertTrue(waitFor(() -> grid.getChildCount() == 3 && icon(grid, 2).getDrawable() != null, 200));

        assertEquals(Arrays.asList("Sample Notes", "Sample Weather", "Sample Flashlight"), names(grid));
        // Position 1 is the second item, Sample Weather.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(PLAY + "weather", shadowOf(start).getNextStartedActivity().getDataString());
    }

    @Test
    public void startButtonOpensMainActivity() throws Exception {
        Start_Activity start = startScreen();
        start.findViewById(R.id.start_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksForARatingAndFourStarsOpenTheStorePageThenBackOpensTheExitScreen() throws Exception {
        Start_Activity start = startScreen();
        // While the rating flag is unset, the first back press shows the rating dialog instead of
        // leaving.
        start.onBackPressed();
        rate(4);

        // The flag is kept as the string "false", which makes the next back press skip the dialog.
        assertEquals("false", new AppPrefs(start).getisRatingDialog());
        // Four stars open the app's own store page through a market URI and leave the start screen
        // running.
        assertEquals("market://details?id=mivonor.roundcorner", shadowOf(start).getNextStartedActivity().getDataString());
        assertFalse(start.isFinishing());

        // With the flag now "false", back opens the exit screen and finishes the start screen.
        start.onBackPressed();
        assertEquals(Back_Activity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void fewerThanFourStarsOpenTheCommentDialogWhoseSubmitThanks() throws Exception {
        Start_Activity start = startScreen();
        start.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        // Three stars also set the flag but start no activity; they open a separate comment dialog
        // instead.
        rate(3);

        assertEquals("false", new AppPrefs(start).getisRatingDialog());
        Dialog comment = ShadowDialog.getLatestDialog();
        assertTrue(comment != rating && comment.isShowing());
        assertNull(shadowOf(start).getNextStartedActivity());
        // btn_yes submits the comment: a toast with exactly this text appears and the dialog
        // closes.
        comment.findViewById(R.id.btn_yes).performClick();
        assertEquals("Thnank For Submit Feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isShowing());
    }

    @Test
    public void exitScreenListsTheExitAppsAndItsDialogsNoReturnsToTheStartScreen() throws Exception {
        // Setting the flag beforehand makes the first back press go straight to the exit screen.
        new AppPrefs(RuntimeEnvironment.getApplication()).setisRatingDialog("false");
        Start_Activity start = startScreen();
        start.onBackPressed();
        Back_Activity back = Robolectric.buildActivity(Back_Activity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        GridView grid = back.findViewById(R.id.applist3);
        assertTrue(waitFor(() -> grid.getChildCount() == 3 && icon(grid, 2).getDrawable() != null, 200));

        assertEquals(Arrays.asList("Sample Calculator", "Sample Timer", "Sample Compass"), names(grid));
        // Position 2 is the third exit app, Sample Compass.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(PLAY + "compass", shadowOf(back).getNextStartedActivity().getDataString());

        back.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.adView).getVisibility());
        // btn_no reopens the start screen and closes both the dialog and the exit screen.
        exit.findViewById(R.id.btn_no).performClick();
        assertEquals(Start_Activity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertTrue(back.isFinishing());
        assertFalse(exit.isShowing());
    }

    @Test
    public void bothScreensKeepTheirListSixHoursAndShowTheCacheOffline() throws Exception {
        // Every fetch in this test returns one app named Fetched, so the grid tells a fresh fetch
        // from the cache, named Cached.
        answer(200, "[{\"app_name\": \"Fetched\", \"url\": \"u\", \"app_img\": \"i\"}]");
        String cached = "[{\"app_name\": \"Cached\", \"url\": \"u\", \"app_img\": \"i\"}]";
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        for (Object[] screen : SCREENS) {
            // A stamp 359 minutes old is one minute under six hours, so the cache shows and no
            // request is made.
            assertEquals(Arrays.asList("Cached"), names(open(screen, cached, minutesAgo(5 * 60 + 59))));
            // A stamp that doesn't parse in the minutesAgo pattern also keeps the cache and makes
            // no request.
            assertEquals(Arrays.asList("Cached"), names(open(screen, cached, "not a time")));
            assertEquals(0, calls.get());
            // At exactly 360 minutes the cache is stale: the screen fetches once and shows
            // Fetched.
            GridView stale = open(screen, cached, minutesAgo(6 * 60));
            assertTrue(waitFor(() -> names(stale).equals(Arrays.asList("Fetched")), 200));
            assertEquals(1, calls.getAndSet(0));

            // With no active network, even a seven-hour-old cache is shown and nothing is fetched;
            // the network is restored before the next screen.
            shadowOf(network).setActiveNetworkInfo(null);
            assertEquals(Arrays.asList("Cached"), names(open(screen, cached, minutesAgo(7 * 60))));
            assertEquals(0, calls.get());
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void bothScreensFetchAnEmptyListOrBodyOnceAndStoreNothingFromAFailedCall() throws Exception {
        PreferencesUtils prefs = PreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        for (Object[] screen : SCREENS) {
            answer(200, "[]");
            // An empty list and stamp force a fetch; "[]" is then stored under the list key, but
            // no adapter is set, as there is nothing to show.
            GridView empty = open(screen, "", "");
            assertTrue(waitFor(() -> prefs.getPrefString((String) screen[1]).equals("[]"), 200));
            // A fixed 500 ms pause, so a second request, if one were made, is counted before the
            // check.
            waitFor(() -> false, 10);
            assertEquals(1, calls.getAndSet(0));
            assertNull(empty.getAdapter());

            // An empty body also gets exactly one request.
            answer(200, "");
            open(screen, "", "");
            assertTrue(waitFor(() -> calls.get() == 1, 200));
            waitFor(() -> false, 10);
            assertEquals(1, calls.getAndSet(0));

            answer(500, "down");
            GridView failed = open(screen, "", "");
            assertTrue(waitFor(() -> calls.get() == 1, 200));
            waitFor(() -> false, 10);
            // On status 500 neither list nor stamp is written: both are still "", so their
            // concatenation is "", and the grid gets no adapter.
            assertEquals("", prefs.getPrefString((String) screen[1]) + prefs.getPrefString((String) screen[2]));
            assertNull(failed.getAdapter());
            calls.set(0);
        }
    }

    /**
     * With the stand-in server and the permissions the start screen asks for granted: Splash's 6 s
     * pass, then the screen it opens, as the app joins them.
     */
    private Start_Activity startScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Port 0 lets the system pick a free port; the URL is built from the port actually bound.
        server = MoreAppsServer.start(0);
        CallAPI.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/apps";
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Advances the clock six seconds so Splash's delayed start runs; the intent it started
        // builds Start_Activity.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        return Robolectric.buildActivity(Start_Activity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Points CallAPI at a server of this test's that counts its calls and gives this answer. */
    private void answer(int status, String body) throws Exception {
        if (server != null)
            server.stop(0);
        server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            calls.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For the empty body the length is 0, which HttpServer takes as a chunked body;
            // closing the exchange at once still leaves it empty.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        CallAPI.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/apps";
    }

    /** The screen built on this cache (list, stamp), and its grid once settled. */
    @SuppressWarnings("unchecked")
    private static GridView open(Object[] screen, String list, String stamp) {
        PreferencesUtils prefs = PreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        // The cache is written before the activity is created, so the screen reads these values
        // when it starts.
        prefs.setPrefString((String) screen[1], list);
        prefs.setPrefString((String) screen[2], stamp);
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
        // Six 50 ms rounds, about 300 ms, let a fetch started on creation finish before the grid
        // is returned; slower results are waited for by the caller.
        waitFor(() -> false, 6);
        return activity.findViewById((Integer) screen[3]);
    }

    private static String minutesAgo(int minutes) {
        // The stamp is written in the pattern the cache tests rely on; 60000L keeps the product a
        // long, so 359 minutes come to 21,540,000 ms before now.
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(new Date().getTime() - minutes * 60000L));
    }

    /** Sets the stars on the rating dialog and submits. */
    private static void rate(int stars) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The RatingBar is found by type, searching depth first, not by id.
        find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(stars);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One idle runs whatever the positive button posted, such as the store page or the comment
        // dialog.
        ShadowLooper.idleMainLooper();
    }

    /** Lets the screens' worker threads and the main looper run, until the condition holds. */
    private static boolean waitFor(BooleanSupplier condition, int tries) {
        // Each round sleeps 50 ms so worker threads progress, then idles the main looper to
        // deliver what they posted; with a false condition this is a fixed pause of tries times 50
        // ms.
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more, so the caller can assert on it or ignore it.
        return condition.getAsBoolean();
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.txtname)).getText().toString());
        return names;
    }

    private static ImageView icon(GridView grid, int i) {
        return grid.getChildAt(i).findViewById(R.id.imglogo);
    }

    private static <T> T find(View view, Class<T> type) {
        // Pre-order search: the view itself first, then each child's subtree in turn; the first
        // match wins and null means none was found.
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
