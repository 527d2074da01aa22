/*
 * Robolectric tests that drive EditingScreen through its echo flow (camera or gallery pick,
 * FreeCuttingScreen cut, EchoMirrorScreen tiling, flip, erase in ImageEraseScreen, tile moving,
 * done), its background change through ImageFullBackgroundScreen, and its reset. The screens pass
 * pictures through static fields, so resetStatics clears every one before each test. Each test
 * builds the next activity from the intent the previous one started and hands the answer back with
 * receiveResult, the way the system would. Where layout or posted work must finish first, the test
 * idles the main looper. Helpers draw two-colour pictures, save PNGs, send finger strokes through
 * the window and classify pixels.
 */
package cah.photo.flowerphotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cah.photo.flowerphotobackgroundchanger.Library.CutterState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * EditingScreen's echo, background change and reset, each started from its button on a picture
 * the test puts where ImageEditingScreen leaves it (finalBitmap).
 */
@RunWith(RobolectricTestRunner.class)
public class EchoMirrorTest {

    /**
     * Static fields can carry over from an earlier test, so a cut, mirror or erase bitmap left by
     * one test would otherwise show up in the next.
     */
    @Before
    public void resetStatics() {
        ImageEditingScreen.finalBitmap = null;
        ImageEditingScreen.awaitingResult = false;
        StartingScreen.pickerOpened = false;
        EditingScreen.currentBitmap = null;
        EditingScreen.cuttingRequested = false;
        FreeCuttingScreen.resultBitmap = null;
        FreeCuttingScreen.sourceBitmap = null;
        FreeCuttingScreen.currentActivity = null;
        EchoMirrorScreen.mirrorBitmap = null;
        EchoMirrorScreen.erasePending = false;
        ImageEraseScreen.sourceBitmap = null;
        CutterState.paths.clear();
        // The traced cut's paths and bounds are emptied and zeroed, so no shape from an earlier
        // cut remains.
        CutterState.left = CutterState.top = CutterState.right = CutterState.bottom = 0;
    }

    /**
     * The main looper is paused under Robolectric, so this advances its clock by ms and runs the
     * tasks due in that span. Without it, view sizes and posted loads are not ready yet.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Expects an ImageView holding a BitmapDrawable, and throws ClassCastException otherwise. It
     * returns the bitmap object itself, so assertSame checks identity rather than equal pixels.
     */
    private static Bitmap shown(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    /**
     * Fills the whole bitmap with left, then clips to the right half and fills it with right. For
     * w=300, columns 0–149 get left and 150–299 get right. With both colours the same the picture
     * is plain.
     */
    private static Bitmap halves(int w, int h, int left, int right) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(left);
        c.clipRect(w / 2, 0, w, h);
        c.drawColor(right);
        return b;
    }

    /**
     * PNG is lossless, so pixels read back exactly. The folder must already exist.
     * Try-with-resources closes the stream even if compress fails.
     */
    private static void write(Bitmap b, String path) throws Exception {
        try (FileOutputStream os = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /** A finger pressed at the given points of v, in order, sent through the window as a phone does. */
    private static void drag(Activity a, View v, float[][] points) {
        // Points are given relative to v, but the decor view dispatches in window coordinates, so
        // v's window offset is added to each point.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is DOWN, the last is UP and the rest are MOVE. A one-point array
            // sends only DOWN, because i == 0 is checked first. Callers repeat their last point so
            // the UP lands where the final MOVE did.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share down time t, and each event is 1 ms later than the one before.
            MotionEvent e = MotionEvent.obtain(t, t + i, action, at[0] + points[i][0], at[1] + points[i][1], 0);
            a.getWindow().getDecorView().dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Matches by ranges, not exact Color.RED, so slightly shifted channels still count. Full alpha
     * is required, so an erased, transparent pixel counts as neither reddish nor bluish.
     */
    private static boolean reddish(int c) {
        return Color.red(c) > 200 && Color.blue(c) < 60 && Color.alpha(c) == 255;
    }

    private static boolean bluish(int c) {
        return Color.blue(c) > 200 && Color.red(c) < 60 && Color.alpha(c) == 255;
    }

    /**
     * Walks two levels under touchable_view: each child is an effect group, and from each group it
     * keeps the children whose id name starts with "image". Every child must carry an id, because
     * getResourceEntryName throws for one it cannot resolve.
     */
    private static List<View> tiles(EchoMirrorScreen s) {
        List<View> out = new ArrayList<>();
        ViewGroup effects = s.findViewById(R.id.touchable_view);
        for (int i = 0; i < effects.getChildCount(); i++) {
            ViewGroup effect = (ViewGroup) effects.getChildAt(i);
            for (int j = 0; j < effect.getChildCount(); j++) {
                View v = effect.getChildAt(j);
                if (s.getResources().getResourceEntryName(v.getId()).startsWith("image")) out.add(v);
            }
        }
        return out;
    }

    /**
     * Looks ids up by name so loops can reach frame1..frame12 and relmirrorEffe1..12. An unknown
     * name gives 0.
     */
    private static int id(Activity a, String name) {
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    /** A background where StartingScreen's unzip puts them, for the picker to list. */
    private File background(EditingScreen editing, String name, int color) throws Exception {
        // The picker lists this folder under the app's files dir. mkdirs does nothing if the
        // folder already exists.
        File dir = new File(editing.getFilesDir(), "flower_data/Background");
        dir.mkdirs();
        File f = new File(dir, name);
        // A plain 90×120 picture; the background test later checks for this 90 width.
        write(halves(90, 120, color, color), f.getPath());
        return f;
    }

    private EditingScreen openEditing(Bitmap picture) {
        // EditingScreen reads finalBitmap while setup() creates and resumes it, so the field must
        // be set first.
        ImageEditingScreen.finalBitmap = picture;
        return Robolectric.buildActivity(EditingScreen.class).setup().get();
    }

    @Test
    public void echoFromCameraCutMirroredErasedMovedEndsAsDraggablePreview() throws Exception {
        // A plain yellow main picture, so red or blue can only come from the photo.
        EditingScreen editing = openEditing(halves(200, 300, Color.YELLOW, Color.YELLOW));
        editing.findViewById(R.id.btnecho).performClick();
        // Without the camera permission the tap asks for it and takes no photo.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        // The first tap, without permission, should start only the permission request.
        IntentForResult ask = shadowOf(editing).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        assertNull(shadowOf(editing).getNextStartedActivityForResult());
        shadowOf(editing.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        IntentForResult camera = shadowOf(editing).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test writes a 300×400 red|blue photo to the EXTRA_OUTPUT path itself, standing in
        // for the camera app.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(halves(300, 400, Color.RED, Color.BLUE), photo.getPath());
        shadowOf(editing).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // FreeCuttingScreen loads img_path; a traced box across both halves is cut out.
        IntentForResult cut = shadowOf(editing).getNextStartedActivityForResult();
        assertEquals(photo.getPath(), cut.intent.getStringExtra("img_path"));
        // Built from the intent EditingScreen started; the idle lets the image load and lay out.
        FreeCuttingScreen cutting = Robolectric.buildActivity(FreeCuttingScreen.class, cut.intent).setup().get();
        idle(200);
        ViewGroup box = cutting.findViewById(R.id.relaimg);
        // The cutter is the last child of relaimg, drawn over the image.
        View cutter = box.getChildAt(box.getChildCount() - 1);
        float w = box.getWidth(), h = box.getHeight();
        // Four corners of a box from 25% to 75% of the width and 40% to 60% of the height. It
        // spans the centre line, so the cut holds both colours. The last point repeats so the UP
        // closes at the fourth corner.
        drag(cutting, cutter, new float[][]{{w * .25f, h * .4f}, {w * .75f, h * .4f},
                {w * .75f, h * .6f}, {w * .25f, h * .6f}, {w * .25f, h * .6f}});
        cutting.findViewById(R.id.btncuttingdone).performClick();
        Bitmap cutOut = FreeCuttingScreen.resultBitmap;
        // Red near the cut's left edge and blue near its right edge show that both halves of the
        // photo survived the cut in their order.
        assertTrue(reddish(cutOut.getPixel(3, cutOut.getHeight() / 2)));
        assertTrue(bluish(cutOut.getPixel(cutOut.getWidth() - 3, cutOut.getHeight() / 2)));

        IntentForResult echo = shadowOf(cutting).getNextStartedActivityForResult();
        assertEquals(601, echo.requestCode);
        EchoMirrorScreen mirror = Robolectric.buildActivity(EchoMirrorScreen.class, echo.intent).setup().get();
        // Dismisses the dialog EchoMirrorScreen shows on start; effect 1 is the one visible first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        assertEquals(View.VISIBLE, mirror.findViewById(R.id.relmirrorEffe1).getVisibility());
        assertSame(cutOut, shown(mirror.findViewById(R.id.imageAa)));
        // Clicking frame n must show only effect n. The loop counts down, so effect 1 ends up
        // visible again.
        for (int n = 12; n >= 1; n--) {
            mirror.findViewById(id(mirror, "frame" + n)).performClick();
            for (int k = 1; k <= 12; k++) {
                assertEquals(k == n ? View.VISIBLE : View.INVISIBLE,
                        mirror.findViewById(id(mirror, "relmirrorEffe" + k)).getVisibility());
            }
        }

        // Flip swaps left and right. All 76 image views in the twelve effects then share one
        // flipped bitmap object, with blue now left and red right.
        mirror.findViewById(R.id.flip).performClick();
        List<View> tiles = tiles(mirror);
        assertEquals(76, tiles.size());
        Bitmap flipped = shown(tiles.get(0));
        for (View tile : tiles) assertSame(flipped, shown(tile));
        assertTrue(bluish(flipped.getPixel(3, flipped.getHeight() / 2)));
        assertTrue(reddish(flipped.getPixel(flipped.getWidth() - 3, flipped.getHeight() / 2)));

        // Erase opens on the mirror bitmap; its Done hands the page-sized result back (302).
        mirror.findViewById(R.id.btnmirerase).performClick();
        IntentForResult erase = shadowOf(mirror).getNextStartedActivityForResult();
        assertEquals(302, erase.requestCode);
        ImageEraseScreen eraser = Robolectric.buildActivity(ImageEraseScreen.class, erase.intent).setup().get();
        idle(100);
        // The eraser works on the flipped bitmap object itself, not a copy made by the mirror
        // screen.
        assertSame(flipped, ImageEraseScreen.sourceBitmap);
        // A stroke across the copy's middle; the brush works 140 px above the finger.
        eraser.findViewById(R.id.btnerase).performClick();
        View page = eraser.findViewById(R.id.flPage);
        // The stroke is 20 px wide across the page's centre. cy is lowered by 140 so the brush
        // lands at the centre.
        float cx = page.getWidth() / 2f, cy = page.getHeight() / 2f + 140;
        drag(eraser, page, new float[][]{{cx - 10, cy}, {cx, cy}, {cx + 10, cy}, {cx + 10, cy}});
        eraser.findViewById(R.id.btnerasedone).performClick();
        assertEquals(page.getWidth(), ImageEraseScreen.sourceBitmap.getWidth());
        // Passes the eraser's result back under the erase request's intent, as the system would.
        shadowOf(mirror).receiveResult(erase.intent, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
        // The page-sized result is trimmed to the copy, which keeps its size.
        Bitmap erased = shown(tiles.get(0));
        for (View tile : tiles) assertSame(erased, shown(tile));
        assertEquals(flipped.getWidth(), erased.getWidth());
        assertEquals(flipped.getHeight(), erased.getHeight());
        // The stroke cleared the copy's centre to alpha 0, while its left edge stays blue.
        // erasePending must be cleared once the result is handled.
        assertEquals(0, Color.alpha(erased.getPixel(erased.getWidth() / 2, erased.getHeight() / 2)));
        assertTrue(bluish(erased.getPixel(3, erased.getHeight() / 2)));
        assertFalse(EchoMirrorScreen.erasePending);

        // Tiles move only after the lock button.
        View first = mirror.findViewById(R.id.imageAa);
        // DOWN at (20,20), then moves to (40,25) and (60,30), then UP at (60,30): a net shift of
        // 40 across and 10 down.
        float[][] move = {{20, 20}, {40, 25}, {60, 30}, {60, 30}};
        drag(mirror, first, move);
        // Before the lock button the drag must leave the tile in place.
        assertEquals(0f, first.getTranslationX(), 0f);
        mirror.findViewById(R.id.btnmovableimg).performClick();
        drag(mirror, first, move);
        // After the lock button the tile follows the finger: 60−20 = 40 across and 30−20 = 10
        // down.
        assertEquals(40f, first.getTranslationX(), 0.01f);
        assertEquals(10f, first.getTranslationY(), 0.01f);

        // Done sets RESULT_OK and leaves the captured echo in mirrorBitmap.
        mirror.findViewById(R.id.btnechomirrordone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mirror).getResultCode());
        Bitmap echoed = EchoMirrorScreen.mirrorBitmap;
        // The erase screen's Done has finished the cutting screen (FreeCuttingScreen.currentActivity),
        // so EditingScreen gets that screen's own answer, not the mirror's passed on.
        shadowOf(editing).receiveResult(cut.intent, shadowOf(cutting).getResultCode(), null);
        ImageView preview = editing.findViewById(R.id.echoimages);
        // The preview shows the mirror's bitmap object itself.
        assertSame(echoed, shown(preview));
        // The capture is cropped to the tiles: each edge column and row holds picture.
        int w2 = echoed.getWidth() - 1, h2 = echoed.getHeight() - 1, reds = 0, blues = 0, edges = 0;
        for (int x = 0; x <= w2; x++) {
            for (int y = 0; y <= h2; y++) {
                int c = echoed.getPixel(x, y);
                if (reddish(c)) reds++;
                if (bluish(c)) blues++;
                if (c != 0) edges |= (x == 0 ? 1 : 0) | (y == 0 ? 2 : 0) | (x == w2 ? 4 : 0) | (y == h2 ? 8 : 0);
            }
        }
        // Both photo colours appear in quantity, so the capture holds the tiles and not only empty
        // space.
        assertTrue(reds > 100 && blues > 100);
        // 15 means all four edges touch picture, so no empty margin is left.
        assertEquals(15, edges);
        // Narrower than the tiles' container, so the capture was cropped.
        assertTrue(echoed.getWidth() < mirror.findViewById(R.id.touchable_view).getWidth());

        // Runs pending main-looper work before the preview is dragged.
        idle(100);
        drag(editing, preview, move);
        // The preview moves by the same 40 and 10 as the tile did.
        assertEquals(40f, preview.getTranslationX(), 0.01f);
        assertEquals(10f, preview.getTranslationY(), 0.01f);
    }

    @Test
    public void backgroundChangeReplacesMainPictureWithPickedBackground() throws Exception {
        EditingScreen editing = openEditing(halves(200, 300, Color.YELLOW, Color.YELLOW));
        // Two files in the picker's folder, so the grid should show two items.
        background(editing, "bg_a.png", Color.GREEN);
        background(editing, "bg_b.png", Color.MAGENTA);
        editing.findViewById(R.id.btnbgchange).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button goes on to the picker; the positive one opens nothing, as the last
        // test shows.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        IntentForResult pick = shadowOf(editing).getNextStartedActivityForResult();
        assertEquals(ImageFullBackgroundScreen.class.getName(), pick.intent.getComponent().getClassName());

        ImageFullBackgroundScreen picker = Robolectric.buildActivity(ImageFullBackgroundScreen.class, pick.intent).setup().get();
        idle(10);
        RecyclerView grid = picker.findViewById(R.id.recy_fullbg);
        assertEquals(2, grid.getChildCount());
        // The second item is bg_b, since the result turns out magenta.
        grid.getChildAt(1).findViewById(R.id._image).performClick();
        shadowOf(editing).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Bitmap now = EditingScreen.currentBitmap;
        // The new picture is the background file at its own 90 px width, and its centre (45,60) is
        // magenta.
        assertEquals(90, now.getWidth());
        assertEquals(Color.MAGENTA, now.getPixel(45, 60));
        assertSame(now, shown(editing.findViewById(R.id.mainimg)));
    }

    @Test
    public void resetBringsBackImageEditingResult() throws Exception {
        Bitmap edited = halves(200, 300, Color.RED, Color.BLUE);
        EditingScreen editing = openEditing(edited);
        File bg = background(editing, "bg.png", Color.GREEN);
        // Calls onActivityResult directly with a bg_path, replacing the picture without going
        // through the picker.
        editing.onActivityResult(EditingScreen.BACKGROUND_IMAGE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("bg_path", bg.getPath()));
        assertNotEquals(edited, EditingScreen.currentBitmap);

        editing.findViewById(R.id.btnedtreset).performClick();
        // Reset restores the very bitmap ImageEditingScreen left. Halves splits 200 px at 100, so
        // x=10 is red and x=190 is blue.
        assertSame(edited, EditingScreen.currentBitmap);
        Bitmap shownNow = shown(editing.findViewById(R.id.mainimg));
        assertEquals(Color.RED, shownNow.getPixel(10, 150));
        assertEquals(Color.BLUE, shownNow.getPixel(190, 150));
    }

    @Test
    public void cropToContentKeepsTheWholeContentBox() {
        // An all-transparent bitmap has no content, and comes back at its full 10 px width.
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        assertEquals(10, EchoMirrorScreen.cropToContent(b).getWidth());
        b.setPixel(4, 4, Color.RED);
        Bitmap dot = EchoMirrorScreen.cropToContent(b);
        // One pixel at (4,4) gives a 1×1 crop.
        assertEquals(1, dot.getWidth());
        assertEquals(1, dot.getHeight());
        b.setPixel(2, 3, Color.RED);
        b.setPixel(6, 8, Color.BLACK);
        // With pixels at (2,3), (4,4) and (6,8), the box runs x 2–6 (width 5) and y 3–8 (height
        // 6). Its (0,0) is the red (2,3) and its (4,5) is the black (6,8).
        Bitmap box = EchoMirrorScreen.cropToContent(b);
        assertEquals(5, box.getWidth());
        assertEquals(6, box.getHeight());
        assertEquals(Color.RED, box.getPixel(0, 0));
        assertEquals(Color.BLACK, box.getPixel(4, 5));
    }

    @Test
    public void cancelledEraseKeepsTilesAndBackFromMirrorShowsNoPreview() {
        EditingScreen editing = openEditing(halves(200, 300, Color.YELLOW, Color.YELLOW));
        Bitmap cutOut = halves(60, 40, Color.RED, Color.BLUE);
        // The mirror screen is fed a cut directly through resultBitmap and is started without an
        // intent.
        FreeCuttingScreen.resultBitmap = cutOut;
        EchoMirrorScreen mirror = Robolectric.buildActivity(EchoMirrorScreen.class).setup().get();
        mirror.findViewById(R.id.btnmirerase).performClick();
        IntentForResult erase = shadowOf(mirror).getNextStartedActivityForResult();
        ImageEraseScreen eraser = Robolectric.buildActivity(ImageEraseScreen.class, erase.intent).setup().get();
        // Back asks for confirmation; the positive button leaves the eraser with RESULT_CANCELED.
        eraser.findViewById(R.id.btneraseback).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        shadowOf(mirror).receiveResult(erase.intent, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eraser).getResultCode());
        assertFalse(EchoMirrorScreen.erasePending);
        // A cancelled erase leaves every tile on the original cut object.
        for (View tile : tiles(mirror)) assertSame(cutOut, shown(tile));

        mirror.findViewById(R.id.btnechoback).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mirror).getResultCode());
        // A cancelled echo must leave the preview without a drawable.
        editing.onActivityResult(EditingScreen.ECHO_MIRROR_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertNull(((ImageView) editing.findViewById(R.id.echoimages)).getDrawable());
    }

    @Test
    public void galleryPickOpensCuttingOnPickedFileAndCancelledPickOpensNothing() throws Exception {
        EditingScreen editing = openEditing(halves(200, 300, Color.YELLOW, Color.YELLOW));
        File picked = new File(editing.getFilesDir(), "picked.png");
        write(halves(30, 40, Color.RED, Color.BLUE), picked.getPath());
        // The gallery returns the same file both times, first cancelled, then OK. Only the OK pick
        // may start cutting, since getNextStartedActivityForResult takes each started intent off
        // the queue.
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            editing.findViewById(R.id.btnecho).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
            IntentForResult gallery = shadowOf(editing).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
            shadowOf(editing).receiveResult(gallery.intent, result, new Intent().setData(Uri.fromFile(picked)));
        }
        IntentForResult cut = shadowOf(editing).getNextStartedActivityForResult();
        assertEquals(FreeCuttingScreen.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(EditingScreen.ECHO_MIRROR_REQUEST_CODE, cut.requestCode);
        // The cutting screen gets the file path taken from the picked file URI.
        assertEquals(picked.getPath(), cut.intent.getStringExtra("img_path"));
        assertNull(shadowOf(editing).getNextStartedActivityForResult());
    }

    @Test
    public void backgroundDialogCancelAndPickerBackKeepThePicture() throws Exception {
        Bitmap picture = halves(200, 300, Color.YELLOW, Color.YELLOW);
        EditingScreen editing = openEditing(picture);
        background(editing, "bg.png", Color.GREEN);
        editing.findViewById(R.id.btnbgchange).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertNull(shadowOf(editing).getNextStartedActivityForResult());

        editing.findViewById(R.id.btnbgchange).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        IntentForResult pick = shadowOf(editing).getNextStartedActivityForResult();
        ImageFullBackgroundScreen picker = Robolectric.buildActivity(ImageFullBackgroundScreen.class, pick.intent).setup().get();
        // Back leaves the picker without a picture, so EditingScreen keeps the same bitmap object
        // and shows it.
        picker.findViewById(R.id.btnfullbgback).performClick();
        shadowOf(editing).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertSame(picture, EditingScreen.currentBitmap);
        assertSame(picture, shown(editing.findViewById(R.id.mainimg)));
    }
}
