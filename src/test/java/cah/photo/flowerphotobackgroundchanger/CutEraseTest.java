/*
 * Robolectric tests that drive FreeCuttingScreen and ImageEraseScreen with touch events dispatched
 * to the activity window, then check the bitmaps left in CutterState, the screens' static fields
 * and editedBitmap. resetStatics clears that shared state and the app's preferences before each
 * test and marks the picker as opened. picture() writes a JPEG with an EXIF orientation tag,
 * openCut starts the cutting screen on it, and openErase goes on through Done to the erase screen.
 * After each touch event the whole window is drawn once, as a display frame would draw it.
 */
package cah.photo.flowerphotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cah.photo.flowerphotobackgroundchanger.Library.CutterState;

/**
 * Free-hand cutting and erasing, started as the main screen starts them after a pick. The screen
 * is 320x470: the cutting box is 320x422 at y 48, where the picture fits as 211x422 from x 54; the
 * erase page is 320x366 at y 48, where the whole picture sits from x 54, y -28.
 */
@RunWith(RobolectricTestRunner.class)
public class CutEraseTest {
    /**
     * One-letter colour names keep pixel checks short; R_ takes an underscore because R is the
     * app's resource class, used here as R.id.
     */
    private static final int G = Color.GREEN, R_ = Color.RED, Y = Color.YELLOW, B = Color.BLUE;

    @Before
    public void resetStatics() {
        // Set as it is after the main screen's picker returns a picture.
        StartingScreen.pickerOpened = true;
        CutterState.paths.clear();
        CutterState.left = CutterState.top = CutterState.right = CutterState.bottom = 0;
        CutterState.cutBitmap = CutterState.croppedBitmap = CutterState.currentBitmap = null;
        FreeCuttingScreen.resultBitmap = FreeCuttingScreen.sourceBitmap = null;
        FreeCuttingScreen.currentActivity = null;
        ImageEraseScreen.sourceBitmap = null;
        ImageEditingScreen.awaitingResult = false;
        EchoMirrorScreen.erasePending = false;
        EditingScreen.cuttingRequested = false;
        // commit writes synchronously, so the cleared preferences are in place before the first
        // screen reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(ImageHelper.prefsName, 0).edit().clear().commit();
    }

    /**
     * A 1600x800 JPEG in quadrants red, blue over green, yellow, tagged "rotate 90": upright it is
     * green, red over yellow, blue.
     */
    private static String picture() throws Exception {
        Bitmap b = Bitmap.createBitmap(1600, 800, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        int[] colors = {R_, B, G, Y};
        // q % 2 picks the column and q / 2 the row, so q 0 to 3 paint the top-left, top-right,
        // bottom-left and bottom-right 800x400 blocks.
        for (int q = 0; q < 4; q++) {
            p.setColor(colors[q]);
            c.drawRect(q % 2 * 800, q / 2 * 400, q % 2 * 800 + 800, q / 2 * 400 + 400, p);
        }
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 95 is lossy, one reason assertColor allows slack.
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The orientation tag is added after the JPEG is written, and saveAttributes rewrites the
        // file with it, so the screen must read EXIF to show the picture upright.
        ExifInterface e = new ExifInterface(f.getPath());
        e.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        e.saveAttributes();
        return f.getPath();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the cutting screen as StartingScreen does after a pick; its layout is not yet done. */
    private static FreeCuttingScreen openCut() throws Exception {
        // The fc_isFromMain extra carries the picture's path.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), FreeCuttingScreen.class)
                .putExtra("fc_isFromMain", picture());
        return Robolectric.buildActivity(FreeCuttingScreen.class, i).setup().get();
    }

    /** The erase screen as the cutting screen starts it after the outline (if any) and Done. */
    private static ImageEraseScreen openErase(float... outline) throws Exception {
        FreeCuttingScreen cut = openCut();
        // openCut returns before layout is done; 200 ms of idle runs the posted work that finishes
        // it.
        idle(200);
        if (outline.length > 0) {
            stroke(cut, R.id.relaimg, outline);
        }
        cut.findViewById(R.id.btncuttingdone).performClick();
        // Done's next started intent is the erase screen's, built here with the cut already in the
        // static fields.
        Intent next = shadowOf(cut).getNextStartedActivity();
        ImageEraseScreen e = Robolectric.buildActivity(ImageEraseScreen.class, next).setup().get();
        idle(200);
        return e;
    }

    /** Draws the window as the display does on each frame. */
    private static void frame(Activity a) {
        // Drawing the decor view into a throwaway bitmap runs every view's drawing code after each
        // event, as a real frame would.
        View root = a.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void touch(Activity a, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are in window space, since the event enters through the activity.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        frame(a);
    }

    /** One finger down at the first point, through the others and up, in the view's coordinates. */
    private static void stroke(Activity a, int viewId, float... xy) {
        // The view's position in the window is added to each point, so callers give points in the
        // view's own coordinates.
        int[] at = new int[2];
        a.findViewById(viewId).getLocationInWindow(at);
        for (int k = 0; k < xy.length; k += 2) {
            touch(a, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[k] + at[0], xy[k + 1] + at[1]);
        }
        // The up event repeats the last point.
        touch(a, MotionEvent.ACTION_UP, xy[xy.length - 2] + at[0], xy[xy.length - 1] + at[1]);
    }

    /** Two fingers on the page, from 80 px apart to 160 px apart about x 160, y 200. */
    private static void pinch(ImageEraseScreen a) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[0].id = 0;
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // y 248 in the window is y 200 on the page, which starts at y 48.
        pc[0].y = pc[1].y = 248;
        long t = SystemClock.uptimeMillis();
        // Each row is pointer count, action, then the x of the two fingers. 0x100 is pointer index
        // 1 in the action's index bits, so the second finger goes down 80 px from the first; the
        // move sets them 160 px apart about the same x 160, doubling the spread, and the last row
        // lifts with an ACTION_UP of one pointer.
        int[][] steps = {{1, MotionEvent.ACTION_DOWN, 120, 0}, {2, MotionEvent.ACTION_POINTER_DOWN | 0x100, 120, 200},
                {2, MotionEvent.ACTION_MOVE, 80, 240}, {1, MotionEvent.ACTION_UP, 80, 0}};
        for (int[] st : steps) {
            pc[0].x = st[2];
            pc[1].x = st[3];
            a.dispatchTouchEvent(MotionEvent.obtain(t, t, st[1], st[0], pp, pc, 0, 0, 1, 1, 0, 0,
                    InputDevice.SOURCE_TOUCHSCREEN, 0));
            frame(a);
        }
    }

    private static void assertColor(int expected, int actual) {
        String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // 40 per channel absorbs JPEG loss and resampling while still telling the four colours
        // apart.
        assertEquals(msg, Color.alpha(expected), Color.alpha(actual), 40);
        assertEquals(msg, Color.red(expected), Color.red(actual), 40);
        assertEquals(msg, Color.green(expected), Color.green(actual), 40);
        assertEquals(msg, Color.blue(expected), Color.blue(actual), 40);
    }

    private static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // The short idle lets the dialog's click handling and dismissal run.
        idle(10);
    }

    @Test
    public void tracedOutlineIsCutOutAndHandedToEraseScreen() throws Exception {
        FreeCuttingScreen s = openCut();
        // 1600x800 fits the 1080x1920 box as 1080x540, then turns upright.
        Bitmap loaded = CutterState.currentBitmap;
        // Turned upright, the 1080x540 fit becomes 540 wide and 1080 tall; (100, 100) lies in the
        // green top-left quarter and (440, 980) in the blue bottom-right one.
        assertEquals(540, loaded.getWidth());
        assertEquals(1080, loaded.getHeight());
        assertColor(G, loaded.getPixel(100, 100));
        assertColor(B, loaded.getPixel(440, 980));
        idle(200);

        // A tap closes the instruction overlay and reaches the cutter view, but traces nothing.
        assertEquals(View.VISIBLE, s.findViewById(R.id.dialogmain).getVisibility());
        // A single point makes only a down and an up, which must hide the overlay without adding
        // an outline.
        stroke(s, R.id.relaimg, 20, 20);
        assertEquals(View.GONE, s.findViewById(R.id.dialogmain).getVisibility());
        // A diamond around the picture's centre (160, 211).
        stroke(s, R.id.relaimg, 160, 131, 240, 211, 160, 291, 80, 211);
        // The four points stand 80 px from the centre on each axis, so the closed outline is one
        // path with a 160x160 bounding box.
        assertEquals(1, CutterState.paths.size());
        Bitmap traced = Bitmap.createBitmap(320, 422, Bitmap.Config.ARGB_8888);
        s.cutterView.draw(new Canvas(traced));
        // Drawing the cutter view shows nothing outside the outline at (20, 20) and the outline's
        // cyan just inside its top point.
        assertEquals(0, Color.alpha(traced.getPixel(20, 20)));
        assertColor(Color.CYAN, traced.getPixel(160, 132));
        s.findViewById(R.id.btncuttingdone).performClick();

        Bitmap cut = FreeCuttingScreen.resultBitmap;
        // The cut is the outline's bounding box, 160x160, with the four coloured quarters meeting
        // at its centre (80, 80), so 20 px each way lands in each quarter; the corners lie outside
        // the diamond and must be transparent.
        assertEquals(160, cut.getWidth());
        assertEquals(160, cut.getHeight());
        assertColor(G, cut.getPixel(60, 60));
        assertColor(R_, cut.getPixel(100, 60));
        assertColor(Y, cut.getPixel(60, 100));
        assertColor(B, cut.getPixel(100, 100));
        for (int[] p : new int[][]{{5, 5}, {155, 5}, {5, 155}, {155, 155}}) {
            assertEquals(0, Color.alpha(cut.getPixel(p[0], p[1])));
        }
        ShadowActivity.IntentForResult next = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(ImageEraseScreen.class.getName(), next.intent.getComponent().getClassName());
        // The erase screen is started for a result with request code 605.
        assertEquals(605, next.requestCode);
    }

    @Test
    public void instructionsShowOnFirstThreeOpeningsOnly() throws Exception {
        // Each pass builds a new cutting screen, so only state kept across activities, starting
        // from the preferences cleared before the test, can make the fourth opening differ from
        // the first three.
        for (int n = 1; n <= 4; n++) {
            FreeCuttingScreen s = openCut();
            assertEquals(n <= 3 ? View.VISIBLE : View.GONE, s.findViewById(R.id.dialogmain).getVisibility());
        }
    }

    @Test
    public void rotateAndFlipTurnThePictureAndDropOutlines() throws Exception {
        FreeCuttingScreen s = openCut();
        idle(200);
        stroke(s, R.id.relaimg, 100, 100, 200, 100, 150, 200);
        // Rotating drops every traced path and zeroes CutterState.right, and the turned picture is
        // 320x160, wider than tall.
        s.findViewById(R.id.btncuttingrotate).performClick();
        assertTrue(CutterState.paths.isEmpty());
        assertEquals(0, CutterState.right);
        Bitmap turned = CutterState.currentBitmap;
        assertEquals(320, turned.getWidth());
        assertEquals(160, turned.getHeight());
        // Green, red over yellow, blue turned clockwise: yellow, green over blue, red.
        assertColor(Y, turned.getPixel(40, 40));
        assertColor(G, turned.getPixel(280, 40));
        assertColor(B, turned.getPixel(40, 120));
        idle(50);

        // A new outline is traced first so the flip can be seen to drop it as well.
        stroke(s, R.id.relaimg, 100, 180, 200, 180, 150, 240);
        s.findViewById(R.id.btncuttingflip).performClick();
        assertTrue(CutterState.paths.isEmpty());
        // After a turn the flip mirrors top to bottom, across the same axis of the original.
        Bitmap flipped = CutterState.currentBitmap;
        assertColor(B, flipped.getPixel(40, 40));
        assertColor(R_, flipped.getPixel(280, 40));
        assertColor(Y, flipped.getPixel(40, 120));
    }

    @Test
    public void doneWithoutOutlinePassesWholePictureAndCancelledEraseReturnsToCutting() throws Exception {
        FreeCuttingScreen s = openCut();
        idle(200);
        // Done with no outline hands on the current picture itself, not a copy.
        s.findViewById(R.id.btncuttingdone).performClick();
        assertSame(CutterState.currentBitmap, FreeCuttingScreen.resultBitmap);
        ShadowActivity.IntentForResult erase = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(605, erase.requestCode);

        // With pickerOpened false, a cancelled erase result must leave the cutting screen open and
        // still usable.
        StartingScreen.pickerOpened = false;
        shadowOf(s).receiveResult(erase.intent, Activity.RESULT_CANCELED, null);
        idle(50);
        assertFalse(s.isFinishing());
        // The triangle spans x 100 to 200, so the next cut is 100 px wide.
        stroke(s, R.id.relaimg, 100, 100, 200, 100, 150, 200);
        s.findViewById(R.id.btncuttingdone).performClick();
        assertEquals(100, FreeCuttingScreen.resultBitmap.getWidth());
        assertEquals(ImageEraseScreen.class.getName(),
                shadowOf(s).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void strokesEraseAboveTheFingerRepairUndoRedoAndReset() throws Exception {
        ImageEraseScreen e = openErase();
        e.findViewById(R.id.btnerase).performClick();
        // The finger runs over yellow at y 240; the brush (radius 25) works 140 px above it, on green.
        stroke(e, R.id.flPage, 70, 240, 90, 240, 110, 240, 130, 240);
        // editedBitmap is the bitmap the strokes change: (100, 100) and (127, 100) must be
        // cleared, (100, 130) must stay green, and (100, 240) under the finger stays yellow.
        Bitmap page = e.editedBitmap;
        assertEquals(0, Color.alpha(page.getPixel(100, 100)));
        assertEquals(0, Color.alpha(page.getPixel(127, 100)));
        assertColor(G, page.getPixel(100, 130));
        assertColor(Y, page.getPixel(100, 240));

        e.findViewById(R.id.btnrepair).performClick();
        // Repair along the same path brings the green back.
        stroke(e, R.id.flPage, 70, 240, 90, 240, 110, 240, 130, 240);
        assertColor(G, page.getPixel(100, 100));

        // Two undos step back through the repair and then the erase, and a third has nothing left
        // and shows its toast; two redos replay both, a third shows its own toast, and one more
        // undo drops the repair again.
        e.findViewById(R.id.btneraseundo).performClick();
        assertEquals(0, Color.alpha(page.getPixel(100, 100)));
        e.findViewById(R.id.btneraseundo).performClick();
        assertColor(G, page.getPixel(100, 100));
        e.findViewById(R.id.btneraseundo).performClick();
        assertEquals("No more undo", ShadowToast.getTextOfLatestToast());
        e.findViewById(R.id.btneraseredo).performClick();
        e.findViewById(R.id.btneraseredo).performClick();
        assertColor(G, page.getPixel(100, 100));
        e.findViewById(R.id.btneraseredo).performClick();
        assertEquals("No more redo", ShadowToast.getTextOfLatestToast());
        e.findViewById(R.id.btneraseundo).performClick();
        assertEquals(0, Color.alpha(page.getPixel(100, 100)));

        // Reset asks first; after the positive button the picture is whole, both history lists are
        // empty and the undo button is gone.
        e.findViewById(R.id.btnerasereset).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertColor(G, e.editedBitmap.getPixel(100, 100));
        assertTrue(e.undoList.isEmpty() && e.redoList.isEmpty());
        assertEquals(View.GONE, e.findViewById(R.id.btneraseundo).getVisibility());
    }

    @Test
    public void zoomModePansAndPinchesAndRepairFollowsThePan() throws Exception {
        ImageEraseScreen e = openErase();
        e.findViewById(R.id.btnerase).performClick();
        stroke(e, R.id.flPage, 70, 240, 90, 240, 110, 240, 130, 240);
        Bitmap before = e.editedBitmap.copy(Bitmap.Config.ARGB_8888, false);

        // In zoom mode a 40 px one-finger drag pans: the view matrix's x translation, index 2,
        // becomes 40 and the picture is unchanged.
        e.findViewById(R.id.btnerasezoom).performClick();
        stroke(e, R.id.flPage, 160, 200, 180, 200, 200, 200);
        float[] m = new float[9];
        e.eraseView.viewMatrix.getValues(m);
        assertEquals(40, m[2], 0.01);
        assertTrue(before.sameAs(e.editedBitmap));

        // The finger now runs 40 px to the right over the same part of the picture.
        e.findViewById(R.id.btnrepair).performClick();
        // Repair brings back green at (100, 100), and (200, 100) must still read red.
        stroke(e, R.id.flPage, 110, 240, 130, 240, 150, 240, 170, 240);
        assertColor(G, e.editedBitmap.getPixel(100, 100));
        assertColor(R_, e.editedBitmap.getPixel(200, 100));

        e.findViewById(R.id.btnerasezoom).performClick();
        Bitmap repaired = e.editedBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The pinch doubles the finger spread, so the matrix's x scale, index 0, becomes 2, with
        // no change to the picture.
        pinch(e);
        e.eraseView.viewMatrix.getValues(m);
        assertEquals(2, m[0], 0.01);
        assertTrue(repaired.sameAs(e.editedBitmap));
    }

    @Test
    public void smoothBarSoftensTheStrokeEdge() throws Exception {
        ImageEraseScreen e = openErase();
        e.findViewById(R.id.btnerase).performClick();
        stroke(e, R.id.flPage, 70, 200, 90, 200, 110, 200, 130, 200);
        // Smooth progress 20 is set between the hard stroke at finger y 200 and the soft one at y
        // 320.
        e.smoothSeek.setProgress(20);
        stroke(e, R.id.flPage, 70, 320, 90, 320, 110, 320, 130, 320);
        // 8 px past the brush edge: untouched after the hard stroke, half cleared after the soft one.
        assertEquals(255, Color.alpha(e.editedBitmap.getPixel(100, 60 + 25 + 8)));
        int soft = Color.alpha(e.editedBitmap.getPixel(100, 180 + 25 + 8));
        assertTrue(soft > 50 && soft < 200);
        assertEquals(0, Color.alpha(e.editedBitmap.getPixel(100, 180)));
    }

    @Test
    public void doneOpensEditingWithErasedPictureAndClosesCutting() throws Exception {
        ImageEraseScreen e = openErase();
        e.findViewById(R.id.btnerase).performClick();
        stroke(e, R.id.flPage, 70, 240, 90, 240, 110, 240, 130, 240);
        // With part of the picture left, Done finishes both screens and starts the editor.
        e.findViewById(R.id.btnerasedone).performClick();

        assertTrue(e.isFinishing());
        assertTrue(FreeCuttingScreen.currentActivity.isFinishing());
        Intent next = shadowOf(e).getNextStartedActivity();
        assertEquals(ImageEditingScreen.class.getName(), next.getComponent().getClassName());
        // ImageEditingScreen shows ImageEraseScreen.sourceBitmap.
        Bitmap shown = ImageEraseScreen.sourceBitmap;
        // The erased bitmap itself is handed on; (100, 140), below the brush path, keeps its
        // green.
        assertSame(e.editedBitmap, shown);
        assertEquals(0, Color.alpha(shown.getPixel(100, 100)));
        assertColor(G, shown.getPixel(100, 140));
    }

    @Test
    public void wholeErasedPictureWarnsAndStaysThenResetsWithoutAsking() throws Exception {
        // A small triangle cut, 20x15, then one 100 px wide stroke over it.
        ImageEraseScreen e = openErase(150, 200, 170, 200, 160, 215);
        e.findViewById(R.id.btnerase).performClick();
        // Brush size 100 and a stroke along the triangle's row clear all of the small cut.
        e.brushSizeSeek.setProgress(100);
        stroke(e, R.id.flPage, 120, 325, 140, 325, 160, 325, 180, 325, 200, 325);
        // Done on a fully erased picture shows a warning and starts nothing, and both screens stay
        // open.
        e.findViewById(R.id.btnerasedone).performClick();

        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertFalse(e.isFinishing());
        assertFalse(FreeCuttingScreen.currentActivity.isFinishing());
        assertNull(shadowOf(e).getNextStartedActivity());

        // After the warning's positive button, Reset restores the picture without a new dialog, so
        // the warning is still the latest one.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        e.findViewById(R.id.btnerasereset).performClick();
        assertSame(warning, ShadowDialog.getLatestDialog());
        assertColor(G, e.editedBitmap.getPixel(155, 180));
    }
}
