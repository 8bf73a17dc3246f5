/*
 * Runs a full app start in Robolectric. It serves the more-apps list locally, resolves and builds
 * the launcher activity, advances the main looper through the splash wait, and builds whatever
 * activity the splash started. It then draws that activity's window to a PNG. The server is
 * stopped in finally, so its port is freed even when a step throws.
 */
package mivonor.roundcorner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import moreapps.MoreAppsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as its host would (not part of the test suite): the manifest's
 * launcher activity with its Application, Splash's 6 s wait, then the screen it opens, saved as
 * target/start-screen.png. Run: mvn -B test -Dtest=AppStartRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartRunner {

    @Test
    public void start() throws Exception {
        // The port matches CallAPI's default server address, so the app's more-apps request is
        // answered without network access.
        HttpServer server = MoreAppsServer.start(8089);
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("Launcher: " + launcher.activityInfo.name);
            // setup() runs create, start and resume, as a real launch would.
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

            // Advances the fake clock by the splash delay and runs everything posted up to then,
            // including the splash starting the next activity.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            // Robolectric only records the started activity and does not launch it, so it is built
            // by hand below.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The list arrives from a worker thread and the icons from Glide's threads.
            for (int i = 0; i < 30; i++) {
                // Real sleeps let worker threads finish, and each idle then runs what they posted
                // to the main looper, for about 3 s in all.
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("Landed on: " + screen.getClass().getSimpleName());

            View decor = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File picture = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + picture.getAbsolutePath());
        } finally {
            server.stop(0);
        }
    }
}
