/*
 * Robolectric tests that drive saving a picture from EditingScreen, then viewing, sharing and
 * deleting it on DisplayImageScreen and listing it in MyCreationScreen, checking the files on
 * disk, the started intents and the dialogs. setUp nulls the static bitmaps of ImageEditingScreen
 * and EditingScreen and empties the app-named folder under external storage, so each test starts
 * with no saved pictures. The jpeg helper then plants files with a chosen color and modification
 * time. Tests advance the main looper with idle to release delayed actions, and read the activity
 * shadow's next started intent to see where navigation went.
 */
package cah.photo.flowerphotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Save on EditingScreen, then view, share and delete on DisplayImageScreen, and My creations. */
@RunWith(RobolectricTestRunner.class)
public class SaveViewTest {

    /**
     * The app-named directory under external storage where saved pictures are expected; setUp
     * recomputes it before each test.
     */
    private File folder;

    @Before
    public void setUp() {
        // Static fields outlive a single test in the same process, so nulling them keeps one
        // test's bitmap from reaching the next.
        ImageEditingScreen.finalBitmap = null;
        EditingScreen.currentBitmap = null;
        folder = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // listFiles returns null while the folder does not exist, so the loop is then skipped;
        // only files directly inside are removed.
        File[] old = folder.listFiles();
        if (old != null) for (File f : old) f.delete();
    }

    /**
     * Writes a 60x40 solid-color JPEG into the folder, creating the folder if needed, and stamps
     * its modification time so list order can be controlled.
     */
    private File jpeg(String name, int color, long modified) throws Exception {
        folder.mkdirs();
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        f.setLastModified(modified);
        return f;
    }

    /**
     * JPEG compression shifts colors slightly, so each of red, green and blue must be within 11 of
     * the expected value and alpha is ignored; expected 0xFF0000 against actual 0xFA0305 passes
     * with differences 5, 3 and 5. The failure message is the actual color in hex.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /**
     * Opens the display screen with the file path under the "imgPath" extra and runs it through
     * setup.
     */
    private DisplayImageScreen display(File f) {
        return Robolectric.buildActivity(DisplayImageScreen.class,
                new Intent().putExtra("imgPath", f.getPath())).setup().get();
    }

    /**
     * Moves the main looper clock forward by ms, running every posted or delayed task that falls
     * due by then.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void saveWritesTheEditLayoutOnceAndOpensIt() {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Set before the activity is built, so the screen has a red picture when it is created.
        ImageEditingScreen.finalBitmap = picture;
        EditingScreen editing = Robolectric.buildActivity(EditingScreen.class).setup().get();
        View layout = editing.findViewById(R.id.maineditlay);

        editing.findViewById(R.id.btnsave).performClick();

        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("flower_\\d+\\.jpg"));
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        // The written file matches the size of the maineditlay view, not the 100x100 input, so the
        // saved image is a render of the layout.
        assertEquals(layout.getWidth(), written.getWidth());
        assertEquals(layout.getHeight(), written.getHeight());
        assertNear(Color.RED, written.getPixel(written.getWidth() / 2, written.getHeight() / 2));
        // The saved file's absolute path was handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        Intent next = shadowOf(editing).getNextStartedActivity();
        assertEquals(DisplayImageScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(saved[0].getPath(), next.getStringExtra("imgPath"));
        assertTrue(editing.isFinishing());

        // A second click 5 ms later writes no second file and starts nothing, so one screen saves
        // only once.
        idle(5);
        editing.findViewById(R.id.btnsave).performClick();
        assertEquals(1, folder.listFiles().length);
        assertNull(shadowOf(editing).getNextStartedActivity());
    }

    @Test
    public void saveWithItsFolderGoneWritesNothingAndStaysThenSavesOnceItIsBack() {
        ImageEditingScreen.finalBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        EditingScreen editing = Robolectric.buildActivity(EditingScreen.class).setup().get();
        // The folder is removed after the screen is built and while it is empty, so the first save
        // has nowhere to write; the same screen then saves once the folder is recreated.
        folder.delete();

        editing.findViewById(R.id.btnsave).performClick();

        assertFalse(folder.exists());
        assertNull(shadowOf(editing).getNextStartedActivity());
        assertFalse(editing.isFinishing());

        folder.mkdirs();
        editing.findViewById(R.id.btnsave).performClick();
        assertEquals(1, folder.listFiles().length);
        assertTrue(editing.isFinishing());
    }

    @Test
    public void displayShowsThePictureSharesItAndBackOpensCreations() throws Exception {
        File f = jpeg("flower_1.jpg", Color.BLUE, 1000);
        DisplayImageScreen screen = display(f);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.display_image))
                .getDrawable()).getBitmap();
        assertEquals(60, shown.getWidth());
        assertNear(Color.BLUE, shown.getPixel(30, 20));

        // Sharing wraps an ACTION_SEND intent in a chooser, streaming the file's URI with text
        // that names the app.
        screen.findViewById(R.id.btndisimgshare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(f), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(screen.getString(R.string.app_name)));

        screen.findViewById(R.id.btndisimgback).performClick();
        // Navigation back happens after a delay, which 1500 ms covers.
        idle(1500);
        assertEquals(MyCreationScreen.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deleteAsksFirstThenRemovesAndLeavesForEmptyCreations() throws Exception {
        File f = jpeg("flower_1.jpg", Color.GREEN, 1000);
        DisplayImageScreen screen = display(f);

        // Choosing the negative button keeps the file, and even 1500 ms later nothing is started.
        screen.findViewById(R.id.btndisimgdelte).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1500);
        assertTrue(f.exists());
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.btndisimgdelte).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running only tasks already due shows the file is deleted at once on confirmation;
        // navigation follows between 1400 and 1500 ms later.
        idle(0);
        assertFalse(f.exists());
        idle(1400);
        assertNull(shadowOf(screen).getNextStartedActivity());
        idle(100);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyCreationScreen.class.getName(), next.getComponent().getClassName());

        // The creations screen is opened with the intent delete produced; the folder is now empty,
        // so the empty-state text shows and the list has no items.
        MyCreationScreen creations = Robolectric.buildActivity(MyCreationScreen.class, next).setup().get();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.nocreationtxt).getVisibility());
        assertEquals(0, ((RecyclerView) creations.findViewById(R.id.recy_creation)).getAdapter().getItemCount());
    }

    @Test
    public void creationsListsSavedJpegsNewestFirstAndOpensTheTappedOne() throws Exception {
        jpeg("flower_1.jpg", Color.RED, 1000);
        // Modification times 1000, 2000 and 3000 differ from the creation order, so the expected
        // order can come only from those times.
        jpeg("flower_3.jpg", Color.BLUE, 3000);
        jpeg("flower_2.jpg", Color.GREEN, 2000);
        // A non-JPEG file in the folder must be left out of the list, which is why the count stays
        // 3.
        new File(folder, "notes.txt").createNewFile();

        MyCreationScreen creations = Robolectric.buildActivity(MyCreationScreen.class).setup().get();
        assertEquals(View.GONE, creations.findViewById(R.id.nocreationtxt).getVisibility());
        RecyclerView list = creations.findViewById(R.id.recy_creation);
        assertEquals(3, list.getAdapter().getItemCount());

        String order = "";
        for (int i = 0; i < 3; i++) {
            // Child i is the i-th laid-out row; tapping its image opens the display screen for
            // that row's file.
            ImageView cell = list.getChildAt(i).findViewById(R.id._image);
            assertTrue(cell.getDrawable() instanceof BitmapDrawable);
            cell.performClick();
            Intent next = shadowOf(creations).getNextStartedActivity();
            assertEquals(DisplayImageScreen.class.getName(), next.getComponent().getClassName());
            // Stripping the folder prefix leaves only file names, so the joined order reads newest
            // first: flower_3, flower_2, flower_1.
            order += next.getStringExtra("imgPath").replace(folder.getPath() + "/", "") + " ";
        }
        assertEquals("flower_3.jpg flower_2.jpg flower_1.jpg ", order);
    }
}
