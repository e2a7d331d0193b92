/*
 * Chains two activity launches in one Robolectric run. launch picks the entry Intent, builds
 * StartActivity, takes the Intent it starts next and builds that activity, then runs the main
 * looper before drawing the decor view into a bitmap. activityFor maps each Intent to its activity
 * class.
 */
package eu.lordarix.holdemlabtwo;

import static eu.lordarix.holdemlabtwo.ui.StartActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Robolectric hosts it: StartActivity from the launcher Intent (or from the share
 * link given as -Dlink=...), then the screen it opens, whose window is written to target/main.png.
 * Not a test: surefire runs it only when named, `mvn -B test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String link = System.getProperty("link");
        // An unset or empty link property falls back to the package's launcher Intent.
        Intent intent = link == null || link.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup takes the activity through create, start and resume and makes it visible, so
        // StartActivity has already run before the wait below.
        Activity start = Robolectric.buildActivity(activityFor(intent), intent).setup().get();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the Intent from the shadow's queue, while
        // peekNextStartedActivity above only looks at it.
        Intent next = shadowOf(start).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(activityFor(next), next).setup().get();
        // Advances the main looper clock by one second, so the new screen's posted and delayed
        // work runs before the drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View window = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size, and createBitmap throws if the width or height
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/main.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityFor(Intent intent) throws ClassNotFoundException {
        // An explicit component names the class directly. Otherwise the package manager resolves
        // the Intent, and a null result ends in a NullPointerException.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return (Class<? extends Activity>) Class.forName(name);
    }
}
