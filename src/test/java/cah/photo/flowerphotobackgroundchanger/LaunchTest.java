/*
 * Starts the app the way a launcher does: the package manager resolves the launcher intent, the
 * resolved class is built and the main looper is advanced 3000 ms. The splash must then be
 * finishing and must have started StartingScreen, which is built from that same intent and checked
 * for its four visible controls and its drawer. The decor view is measured, laid out and drawn at
 * 1080 × 1920 into a PNG file, and the file's path is printed.
 */
package cah.photo.flowerphotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start, as a phone does it: the launcher intent resolves to the manifest's launcher activity,
 * the splash waits its 3000 ms and hands over to the main screen, which is drawn into
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreen() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one activity in the package may answer the launcher intent.
        assertEquals(1, found.size());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass =
                (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);

        Activity splash = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // idleFor moves the clock forward, so work the splash posts with a delay of up to 3000 ms
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartingScreen.class.getName(), next.getComponent().getClassName());

        StartingScreen main = Robolectric.buildActivity(StartingScreen.class, next).setup().get();
        for (int id : new int[]{R.id.btncamera, R.id.btngallery, R.id.btncreation, R.id.draweriv}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        assertNotNull(main.findViewById(R.id.drawer_layout));

        // Without a real window nothing is laid out, so the decor view is measured and laid out by
        // hand at exact sizes before drawing.
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A path relative to the working directory; its target folder must exist, or opening the
        // stream throws.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen is up: " + main.getClass().getSimpleName()
                + ", picture at " + png.getAbsolutePath());
    }
}
