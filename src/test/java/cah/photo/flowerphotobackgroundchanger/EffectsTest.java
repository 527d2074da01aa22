/*
 * Drives each editing effect end to end: setUp paints a striped and solid picture, puts it in
 * ImageEditingScreen.finalBitmap and starts EditingScreen. open clicks one of its buttons, checks
 * which screen was asked for and builds that screen from the captured intent, keeping the intent
 * in started. The test then works the screen with touches and clicks. close feeds the finished
 * screen's result back into EditingScreen and returns what its main image shows. Pixels are
 * checked with assertGrey, stripeContrast and assertClose, which allows 3 per channel.
 */
package cah.photo.flowerphotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Colour splash, blur and filters, each started from EditingScreen's button on a 400 x 300 picture
 * (red and blue stripes 10 px wide on the left half, one solid colour on the right half) and
 * handed back to EditingScreen.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    /**
     * Colour of the right half; later checks on that half compare against it, component by
     * component.
     */
    static final int SOLID = Color.rgb(40, 160, 80);
    /**
     * The EditingScreen built in setUp; every effect screen is opened from it and returns its
     * result to it.
     */
    EditingScreen editing;
    /**
     * The intent of the latest open; close needs it to route the finished screen's result back, so
     * each close pairs with the open before it.
     */
    Intent started;

    @Before
    public void setUp() {
        // Static fields outlive a test, so bitmaps and flags from an earlier test are cleared
        // before anything is built.
        EditingScreen.currentBitmap = null;
        ColorImageScreen.editedBitmap = null;
        DrawingView.drawEnabled = true;
        // ImageLoader is a process-wide singleton; destroying it lets this test's screens
        // initialise it again.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(SOLID);
        Paint paint = new Paint();
        // Stripe starts at x = 0, 20, …, 180 are red and 10, 30, …, 190 are blue, so pixel x = 15
        // is blue; x of 200 and above keeps SOLID.
        for (int x = 0; x < 200; x += 10) {
            paint.setColor(x % 20 == 0 ? Color.RED : Color.BLUE);
            new Canvas(picture).drawRect(x, 0, x + 10, 300, paint);
        }
        // EditingScreen takes its picture from finalBitmap, so this must be set before the
        // activity is built.
        ImageEditingScreen.finalBitmap = picture;
        editing = Robolectric.buildActivity(EditingScreen.class).setup().get();
    }

    @Test
    public void colourSplash() {
        ColorSplashScreen s = open(R.id.btncolorsplash, ColorSplashScreen.class);
        CustomColorSplashView v = s.findViewById(R.id.drawingImageView);
        Bitmap shown = ((BitmapDrawable) v.getDrawable()).getBitmap();
        // Both halves start grey, meaning red, green and blue are equal.
        assertGrey(shown, 300, 150);
        assertGrey(shown, 15, 150);
        // Mapping both ends of the row through the image matrix gives the row's view position and
        // its width on screen.
        float[] row = {0, 150, 400, 150};  // picture row 150, in view coordinates
        v.getImageMatrix().mapPoints(row);
        // Scale is view pixels per picture pixel, used below to turn picture offsets into view
        // offsets.
        float scale = (row[2] - row[0]) / 400;

        // While the finger moves, the view shows the brush (70 px of picture) in colour.
        touch(v, MotionEvent.ACTION_DOWN, row[0], row[1]);
        // A single move from the left end to the right end of row 150 is the whole stroke.
        touch(v, MotionEvent.ACTION_MOVE, row[2], row[3]);
        Bitmap screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(screen));
        // Picture point (250, 175) lies 25 px below the stroke, inside the half-width of 35 of a
        // 70 px brush, so the live preview shows it in colour.
        assertClose(SOLID, screen.getPixel((int) (row[0] + 250 * scale), (int) (row[1] + 25 * scale)));
        // Only after lifting the finger is the picture bitmap itself coloured.
        touch(v, MotionEvent.ACTION_UP, row[2], row[3]);
        // (300, 175) is back to the exact original colour, while (300, 200), 50 px off the stroke,
        // is outside the brush and stays grey.
        assertEquals(SOLID, shown.getPixel(300, 175));
        assertEquals(Color.BLUE, shown.getPixel(15, 150));
        assertGrey(shown, 300, 200);

        // With the erase button selected, the same stroke turns the coloured band grey again.
        s.findViewById(R.id.btncerase).performClick();
        stroke(v, row);
        assertGrey(shown, 300, 150);
        // The grey level is kept for the tint arithmetic further down.
        int grey = Color.red(shown.getPixel(300, 150));

        // The picker opens; a touch halfway down its hue bar picks cyan, tinted at the bar's alpha.
        s.findViewById(R.id.btnccolor).performClick();
        // The colour picker shows as a platform AlertDialog, taken here as the latest one.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        // Idling lets the dialog lay out so the hue bar has a measured height to touch.
        idle();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        touch(hue, MotionEvent.ACTION_DOWN, 1, hue.getMeasuredHeight() / 2f);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the OK click posts before the opacity is changed.
        idle();
        ((SeekBar) s.findViewById(R.id.seekcoloropacity)).setProgress(140);
        stroke(v, row);
        // A cyan tint at opacity 140 over grey: red becomes grey·115/255 and green and blue become
        // (255·140 + grey·115)/255, with 140 + 115 = 255. For grey 100 that is red 45 and green
        // and blue 184.
        int tinted = (255 * 140 + grey * 115) / 255;
        assertClose(Color.rgb(grey * 115 / 255, tinted, tinted), shown.getPixel(300, 150));

        // Reset asks for confirmation in an AndroidX dialog; its positive button brings back the
        // grey picture.
        s.findViewById(R.id.btncuttingreset).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The reset installs a new bitmap in the view, so the reference is fetched again.
        shown = ((BitmapDrawable) v.getDrawable()).getBitmap();
        assertGrey(shown, 300, 150);

        ((SeekBar) s.findViewById(R.id.seekbrushsize)).setProgress(150);  // brush 200 px
        // A 200 px brush reaches 100 px either side of row 150: row 240 (90 away) is coloured and
        // row 20 (130 away) stays grey.
        stroke(v, row);
        s.findViewById(R.id.btncsplashdone).performClick();
        Bitmap result = close(s);
        // EditingScreen keeps the returned picture in currentBitmap and shows that same object.
        assertSame(EditingScreen.currentBitmap, result);
        assertEquals(SOLID, result.getPixel(300, 240));
        assertGrey(result, 300, 20);
    }

    @Test
    public void blur() {
        ImageBlurScreen b = open(R.id.btnblur, ImageBlurScreen.class);
        // The strokes below use view coordinates, and the result is read at the same coordinates,
        // so the test expects the result at the view's size.
        DrawingView v = b.drawingView;
        int w = v.getWidth(), h = v.getHeight();
        // A 60 px brush along row h/2 covers rows h/2 ± 30, so row h/2 + 50 is untouched.
        stroke(v, new float[]{10, h / 2f, w / 2f - 40, h / 2f});  // 60 px brush on the stripes
        b.findViewById(R.id.btnblurdone).performClick();
        Bitmap result = close(b);
        assertSame(EditingScreen.currentBitmap, result);
        // Blurred stripes merge into purple, with red and blue close together; untouched stripes
        // keep differences near 255.
        assertTrue(stripeContrast(result, h / 2) < 40);
        assertTrue(stripeContrast(result, h / 2 + 50) > 200);
        // The right half is solid, so blurring, if any reached it, would leave it unchanged.
        assertClose(SOLID, result.getPixel(w * 3 / 4, h / 2));

        // Back drops the strokes: EditingScreen keeps the picture it had.
        ImageBlurScreen again = open(R.id.btnblur, ImageBlurScreen.class);
        // This time the stroke runs along the row that stayed sharp above.
        stroke(again.drawingView, new float[]{10, h / 2f + 50, w / 2f - 40, h / 2f + 50});
        again.findViewById(R.id.btnblurback).performClick();
        // After back, the shown picture is still the very object from the first result, and its
        // unblurred row is still unblurred.
        assertSame(result, close(again));
        assertTrue(stripeContrast(result, h / 2 + 50) > 200);
    }

    @Test
    public void blurStrokesUndoRedoClearAndRecolour() {
        DrawingView v = open(R.id.btnblur, ImageBlurScreen.class).drawingView;
        int y = v.getHeight() / 2, x = v.getWidth() * 3 / 4;
        float[] line = {10, y, v.getWidth() / 2f - 40, y};
        stroke(v, line);
        // Each call to getBitmap returns the picture with the current strokes applied, so undo and
        // redo can be watched on the same row.
        assertTrue(stripeContrast(v.getBitmap(), y) < 40);
        v.undo();
        assertTrue(stripeContrast(v.getBitmap(), y) > 200);
        v.redo();
        assertTrue(stripeContrast(v.getBitmap(), y) < 40);
        // Clearing drops the strokes and keeps the picture.
        v.clearCanvas();
        // After clearing, the stripes are sharp again and the solid half is still SOLID.
        assertTrue(stripeContrast(v.getBitmap(), y) > 200);
        assertClose(SOLID, v.getBitmap().getPixel(x, y));
        // After clearing, strokes are plain colour; a new colour leaves earlier strokes as they were.
        stroke(v, new float[]{x - 20, y, x + 20, y});
        // The second stroke runs 40 px lower so the two strokes do not overlap.
        v.setPaintColor(Color.YELLOW);
        stroke(v, new float[]{x - 20, y + 40, x + 20, y + 40});
        Bitmap painted = v.getBitmap();
        // The stroke drawn before setPaintColor keeps its colour after yellow is chosen.
        assertEquals(0xFF660000, painted.getPixel(x, y));
        assertEquals(Color.YELLOW, painted.getPixel(x, y + 40));
    }

    @Test
    public void filters() throws Exception {
        // StartingScreen unpacks flower_data.zip on its first start.
        Robolectric.buildActivity(StartingScreen.class).setup();
        // StartingScreen shows a dialog while it unpacks.
        Dialog unpacking = ShadowDialog.getLatestDialog();
        // Unpacking finishes off the main thread, so waitFor sleeps and drains the looper until
        // the dialog is gone.
        waitFor(() -> !unpacking.isShowing());
        ColorImageScreen c = open(R.id.btnbgcolor, ColorImageScreen.class);
        File[] files = new File(c.getFilesDir(), "flower_data/filter_effect").listFiles();
        // After sorting, file i is paired with adapter position i, so the test expects the strip
        // in name order.
        Arrays.sort(files);
        RecyclerView strip = c.findViewById(R.id.recy_effectview);
        // Exactly four filter files are expected, one thumbnail per file.
        assertEquals(4, files.length);
        assertEquals(files.length, strip.getAdapter().getItemCount());
        ImageView[] thumbs = new ImageView[files.length];
        for (int i = 0; i < files.length; i++) {
            // Every position must already have a view holder, which requires all four thumbnails
            // to be laid out.
            thumbs[i] = strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id._image);
        }
        // Thumbnails load asynchronously, so the test polls until every one has a drawable.
        waitFor(() -> Arrays.stream(thumbs).allMatch(t -> t.getDrawable() != null));
        for (int i = 0; i < files.length; i++) {
            Bitmap thumb = ((BitmapDrawable) thumbs[i].getDrawable()).getBitmap();
            Bitmap file = BitmapFactory.decodeFile(files[i].getPath());
            // Each thumbnail's centre is compared with pixel (128, 128) of its file.
            assertClose(file.getPixel(128, 128), thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2));
        }

        // Selecting filter 1, setting opacity 150, then selecting filter 0 checks that filter 0
        // leaves the picture plain; the opacity is still 150 when filter 2 is chosen.
        thumbs[1].performClick();
        ((SeekBar) c.findViewById(R.id.sb_alpha)).setProgress(150);
        thumbs[0].performClick();
        Bitmap plain = c.captureLayout();
        assertEquals(SOLID, plain.getPixel(plain.getWidth() * 3 / 4, plain.getHeight() / 2));
        thumbs[2].performClick();
        c.findViewById(R.id.btnclrdone).performClick();
        Bitmap result = close(c);
        assertSame(EditingScreen.currentBitmap, result);
        int f = BitmapFactory.decodeFile(files[2].getPath()).getPixel(192, 128);
        // The overlay's weight is its own alpha times 150/255: for an opaque filter pixel, a ≈
        // 0.588, so each channel is 0.588·filter + 0.412·SOLID.
        float a = Color.alpha(f) / 255f * 150 / 255f;
        int x = result.getWidth() * 3 / 4, y = result.getHeight() / 2;
        assertClose(Color.rgb(Math.round(Color.red(f) * a + Color.red(SOLID) * (1 - a)),
                Math.round(Color.green(f) * a + Color.green(SOLID) * (1 - a)),
                Math.round(Color.blue(f) * a + Color.blue(SOLID) * (1 - a))), result.getPixel(x, y));
    }

    /**
     * Clicks the button, checks the started activity's class, builds that screen from the very
     * intent EditingScreen sent and idles so posted start-up work runs.
     */
    private <T extends Activity> T open(int button, Class<T> screen) {
        editing.findViewById(button).performClick();
        started = shadowOf(editing).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    /** Hands the finished screen's result to EditingScreen and returns the bitmap it shows. */
    private Bitmap close(Activity screen) {
        // The screen must have called finish; receiveResult then delivers its result code and data
        // to EditingScreen as if the screen had returned.
        assertTrue(screen.isFinishing());
        shadowOf(editing).receiveResult(started, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        // The bitmap is read from the drawable, so the main image must hold a BitmapDrawable.
        ImageView main = editing.findViewById(R.id.mainimg);
        return ((BitmapDrawable) main.getDrawable()).getBitmap();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms for up to 20 000 ms, draining the main looper each time; if the condition
     * is still false, the last assert fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; recycle hands the event back to the pool
        // once it has been dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Down at the start, one move to the end and up at the end: a single straight segment per
     * call.
     */
    private static void stroke(View v, float[] line) {
        touch(v, MotionEvent.ACTION_DOWN, line[0], line[1]);
        touch(v, MotionEvent.ACTION_MOVE, line[2], line[3]);
        touch(v, MotionEvent.ACTION_UP, line[2], line[3]);
    }

    /** Largest red-blue difference along the striped left half of row y (small once blurred). */
    private static int stripeContrast(Bitmap b, int y) {
        int most = 0;
        // Scans from x = 20 to just short of 60 px before the middle, keeping clear of the left
        // edge and of the strokes' right end; for width 400 that is x = 20 to 139.
        for (int x = 20; x < b.getWidth() / 2 - 60; x++) {
            int p = b.getPixel(x, y);
            most = Math.max(most, Math.abs(Color.red(p) - Color.blue(p)));
        }
        return most;
    }

    private static void assertGrey(Bitmap b, int x, int y) {
        int p = b.getPixel(x, y);
        // Grey here means all three colour channels are equal, with no tolerance.
        assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
    }

    private static void assertClose(int expected, int actual) {
        // Shifts 0, 8, 16 and 24 pick blue, green, red and alpha; each must be within 3 of the
        // expected value.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(String.format("expected %08x, got %08x", expected, actual),
                    Math.abs((expected >>> shift & 0xff) - (actual >>> shift & 0xff)) <= 3);
        }
    }
}
