/*
 * Robolectric tests that drive ImageEditingScreen through its buttons, touch events and result
 * intents, and judge it by drawing its views into bitmaps and reading pixels. setUp clears the
 * static fields the screens share, unpacks the first-run zip through StartingScreen, registers a
 * plain Activity as FreeCuttingScreen.currentActivity and leaves a 100x100 cut-out, red left half
 * and blue right half, in ImageEraseScreen.sourceBitmap before building the editor. Child screens
 * are built from the intents the editor starts, and their results go back through receiveResult.
 * The idle helper advances the paused main looper, so delayed work runs only when a test moves the
 * clock.
 */
package cah.photo.flowerphotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * ImageEditingScreen opened as the erase screen opens it, on the unpacked first-run data:
 * background, stickers, text, opacity, the edit panel, Done and back.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    /**
     * Pointer index 1 moved into the action's index bits; OR'd with ACTION_POINTER_DOWN or
     * ACTION_POINTER_UP it marks the second finger as the one that went down or up.
     */
    private static final int SHIFT1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    /**
     * Kept so tests can check that the editor finishes the screen the flow began on.
     */
    private Activity cutting;
    private ImageEditingScreen editor;

    @Before
    public void setUp() {
        // Static fields keep their values from one test to the next in the same process, so each
        // one is reset here before any screen is built and reads it.
        ImageEditingScreen.awaitingResult = false;
        ImageEditingScreen.currentBitmap = null;
        ImageEditingScreen.finalBitmap = null;
        ImageEditingScreen.activeTextView = null;
        StartingScreen.pickerOpened = false;
        EchoMirrorScreen.erasePending = false;
        EditingScreen.cuttingRequested = false;
        FreeCuttingScreen.resultBitmap = null;
        FreeCuttingScreen.sourceBitmap = null;
        // ImageLoader is a process-wide singleton; destroying it returns it to the uninitialised
        // state each test starts from.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        // The first run's data, unpacked into files/ by StartingScreen's own unzip.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "flower_data").mkdir();
        // Only created, not resumed, because the test needs its unzipAsset method; the assertion
        // stops setUp at once if unpacking fails, before any test looks for stickers, fonts or
        // backgrounds.
        StartingScreen main = Robolectric.buildActivity(StartingScreen.class).create().get();
        assertTrue(main.unzipAsset("flower_data.zip", "flower123", "flower_data.zip"));
        // The cutting screen the flow began on; the editor finishes it on Done and on discard.
        cutting = Robolectric.buildActivity(Activity.class).create().get();
        // Tests later expect this activity to be finishing after Done or a confirmed discard.
        FreeCuttingScreen.currentActivity = cutting;
        // ImageEraseScreen's Done leaves the cut-out in its static field and starts the editor.
        // Left half red, right half blue.
        Bitmap cut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.BLUE);
        // With stride 50 and a 50x100 region at the origin, the 5000 red pixels fill columns 0 to
        // 49; columns 50 to 99 keep the blue from eraseColor.
        cut.setPixels(red(50 * 100), 0, 50, 0, 0, 50, 100);
        ImageEraseScreen.sourceBitmap = cut;
        // setup() runs create, start, post-create, resume and visible, so the view tree is
        // attached and laid out; the intent has no extras, leaving the static bitmap as the
        // editor's only input.
        editor = Robolectric.buildActivity(ImageEditingScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageEditingScreen.class)).setup().get();
        // A zero-length idle runs only tasks already due, such as work the editor posted during
        // setup.
        idle(0);
    }

    private static int[] red(int n) {
        int[] pixels = new int[n];
        java.util.Arrays.fill(pixels, Color.RED);
        return pixels;
    }

    /**
     * idleFor moves the paused looper's clock forward and runs each task due by then, so a test
     * can stand just before or just after a posted delay, as the background test does at 1400 and
     * 1500 ms.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Draws the view and its children into a fresh bitmap of the view's size, so checks see the
     * composed result rather than any single bitmap; the view must already be laid out, since
     * createBitmap rejects a zero width or height.
     */
    private static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** A touch event of one or two fingers, given as x, y pairs. */
    private static MotionEvent touch(int action, float... xy) {
        // Pointer ids run 0 to n-1 in the order given and every event gets the same down and event
        // time; a trailing odd value is dropped by the integer division. After the coordinates
        // come meta state and button state 0, x and y precision 1, then device id, edge flags,
        // source and flags all 0.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Down, one move and up; with the same start and end it acts as a tap, as the delete-icon and
     * double-tap steps use it.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x1, y1));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x1, y1));
    }

    private static int alphaAt(View v, float x, float y) {
        return Color.alpha(shot(v).getPixel((int) x, (int) y));
    }

    /**
     * The idle lets the sticker strip lay out its rows, since getChildAt returns null until it
     * has.
     */
    private void tapFirstSticker() {
        editor.findViewById(R.id.btnimgsticker).performClick();
        idle(0);
        ((RecyclerView) editor.findViewById(R.id.stickerdisplayview)).getChildAt(0)
                .findViewById(R.id._image).performClick();
    }

    @Test
    public void backgroundPickerPutsPictureBehindCutOut() {
        ShadowActivity shadow = shadowOf(editor);
        editor.findViewById(R.id.btnimgbackgroung).performClick();
        // The background button does not open the picker at once: nothing is started after 1400
        // ms, and the request is there by 1500 ms.
        idle(1400);
        assertNull(shadow.getNextStartedActivityForResult());
        idle(100);
        Intent open = shadow.getNextStartedActivityForResult().intent;
        ImageFullBackgroundScreen picker = Robolectric.buildActivity(ImageFullBackgroundScreen.class, open).setup().get();
        idle(0);
        RecyclerView grid = picker.findViewById(R.id.recy_fullbg);
        // The unpacked data holds three backgrounds, and the third row is the meadow picture
        // checked below.
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.getChildAt(2).findViewById(R.id._image).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        String path = result.getStringExtra("bg_path");
        assertTrue(path.endsWith("files/flower_data/Background/bg_03_meadow.jpg"));
        // receiveResult hands the picker's result intent to the editor's onActivityResult, as the
        // system would after the picker finishes.
        shadow.receiveResult(open, Activity.RESULT_OK, result);

        ImageView bg = editor.findViewById(R.id.mainbgedit);
        Bitmap shown = ((BitmapDrawable) bg.getDrawable()).getBitmap();
        // sameAs compares size and pixels, so the editor must show the file decoded at full size,
        // not a scaled copy.
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(path)));
        View canvas = editor.findViewById(R.id.main_rel);
        Bitmap seen = shot(canvas);
        // The corner must be opaque and the point 20 px right of the centre must still show the
        // cut-out's blue half, so the new background does not hide the cut-out.
        assertEquals(255, Color.alpha(seen.getPixel(2, 2)));
        assertEquals(Color.BLUE, seen.getPixel(canvas.getWidth() / 2 + 20, canvas.getHeight() / 2));

        // Back from the picker leaves the background as it was.
        editor.findViewById(R.id.btnimgbackgroung).performClick();
        // This time the full 1500 ms passes before the request is read.
        idle(1500);
        open = shadow.getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(ImageFullBackgroundScreen.class, open).setup().get();
        picker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadow.receiveResult(open, Activity.RESULT_CANCELED, shadowOf(picker).getResultIntent());
        // A cancelled result must keep the very same Bitmap object, and the editor's
        // awaitingResult flag ends false.
        assertSame(shown, ((BitmapDrawable) bg.getDrawable()).getBitmap());
        assertFalse(ImageEditingScreen.awaitingResult);
    }

    @Test
    public void stickerIsAddedDraggedScaledAndDeleted() {
        editor.findViewById(R.id.btnimgsticker).performClick();
        idle(0);
        // The sticker button shows the sticker panel, whose strip lists the three stickers of the
        // unpacked data.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.stickerlay).getVisibility());
        RecyclerView strip = editor.findViewById(R.id.stickerdisplayview);
        assertEquals(3, strip.getAdapter().getItemCount());
        int sun = 0;
        while (!editor.stickerFilePaths.get(sun).endsWith("files/flower_data/Sticker/sticker_01_sun.png")) sun++;
        strip.getChildAt(sun).findViewById(R.id._image).performClick();

        View stickers = editor.findViewById(R.id.img_stckview);
        float cx = stickers.getWidth() / 2f, cy = stickers.getHeight() / 2f;
        // side is a third of the sticker view's shorter side; the checks below measure from the
        // centre in multiples of it.
        float side = Math.min(stickers.getWidth(), stickers.getHeight()) / 3f;
        Bitmap file = BitmapFactory.decodeFile(editor.stickerFilePaths.get(sun));
        // The decoded file's pixel at (64, 64) must appear at the view's centre, so a new sticker
        // lands centred, while one side right of the centre is still transparent.
        assertEquals(file.getPixel(64, 64), shot(stickers).getPixel((int) cx, (int) cy));
        assertEquals(0, alphaAt(stickers, cx + side, cy));

        // Dragged 60 px right, then spread to twice its size about its new centre.
        drag(stickers, cx, cy, cx + 60, cy);
        // cx now tracks the sticker's centre after the 60 px drag, and its old centre turns
        // transparent.
        cx += 60;
        assertEquals(255, alphaAt(stickers, cx, cy));
        assertEquals(0, alphaAt(stickers, cx - 60, cy));
        stickers.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - 10, cy));
        // The second finger goes down 20 px from the first, both about cx; the move spreads them
        // to 40 px about the same midpoint, which doubles the size with no drag.
        stickers.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | SHIFT1, cx - 10, cy, cx + 10, cy));
        stickers.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - 20, cy, cx + 20, cy));
        stickers.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | SHIFT1, cx - 20, cy, cx + 20, cy));
        stickers.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, cx - 20, cy));
        // A point 0.6 side left of the centre is opaque only after the growth.
        assertEquals(255, alphaAt(stickers, cx - side * 0.6f, cy));

        // The delete icon sits on the top-left corner, now a side away from the centre.
        drag(stickers, cx - side, cy - side, cx - side, cy - side);
        // The tap on the icon removes the sticker, so even its centre turns transparent.
        assertEquals(0, alphaAt(stickers, cx, cy));
    }

    @Test
    public void textBoxTakesFontColourTypingAndHandles() {
        // The text button adds a box and makes it ImageEditingScreen.activeTextView, starting with
        // the placeholder text.
        editor.findViewById(R.id.btnimgcolor).performClick();
        idle(0);
        ImageEditingScreen.TextArtView box = ImageEditingScreen.activeTextView;
        assertEquals("Double Tap To Enter Text", box.getstring());
        RecyclerView fonts = editor.findViewById(R.id.typeface_view);
        assertEquals(3, fonts.getAdapter().getItemCount());
        // Clicking the second font row must give the text the typeface made from the second font
        // path.
        fonts.getChildAt(1).performClick();
        String font = editor.fontAssetPaths.get(1);
        assertEquals(Typeface.createFromAsset(editor.getAssets(), font), box.textView.getTypeface());
        // The text is refitted to the box in the new font.
        idle(0);
        // room is the height inside the compound padding; the laid-out text must fit in it after
        // the font change.
        int room = box.textView.getHeight() - box.textView.getCompoundPaddingTop()
                - box.textView.getCompoundPaddingBottom();
        assertTrue(box.textView.getLayout().getHeight() <= room);

        View slider = editor.findViewById(R.id.color_hpicker);
        // The test treats the slider as 38 equal swatches: 12.5 widths from the left is the middle
        // of the thirteenth, which must set green.
        float swatch = slider.getWidth() / 38f;
        drag(slider, 12.5f * swatch, 5, 12.5f * swatch, 5);
        assertEquals(Color.GREEN, box.textView.getCurrentTextColor());

        // Moved by the text, resized by the bottom-right handle, turned by the bottom-left one.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
        int left = params.leftMargin, top = params.topMargin;
        // A drag of 30, 10 inside the text moves the box by the same amount through its left and
        // top margins.
        drag(box.textView, 100, 100, 130, 110);
        idle(0);
        assertEquals(left + 30, params.leftMargin);
        assertEquals(top + 10, params.topMargin);
        int width = box.getWidth(), height = box.getHeight();
        // A drag of 30, 40 on the bottom-right handle grows the box by twice each step, 60 and 80
        // px, with 2 px of slack.
        drag(box.findViewById(R.id.zoom), 500, 500, 530, 540);
        idle(0);
        assertEquals(width + 60, box.getWidth(), 2);
        assertEquals(height + 80, box.getHeight(), 2);
        int[] at = new int[2];
        ((View) box.getParent()).getLocationOnScreen(at);
        // ox, oy is the box centre on screen: the parent's screen position plus the margins plus
        // half the drawn size.
        float ox = at[0] + params.leftMargin + box.getWidth() / 2f, oy = at[1] + params.topMargin + box.getHeight() / 2f;
        // The handle moves from 100 px right of the centre to 100 px below it; with y growing
        // downward that sweeps from 0 to 90 degrees, so the box must turn a quarter.
        drag(box.findViewById(R.id.rotate), ox + 100, oy, ox, oy + 100);
        assertEquals(90f, box.getRotation(), 1f);
        // Turned a quarter, the box's height runs across the screen: a drag left grows it.
        height = params.height;
        drag(box.findViewById(R.id.zoom), 500, 500, 470, 500);
        // A 30 px drag left adds twice that, 60 px, to the layout height.
        assertEquals(height + 60, params.height, 2);

        // A double tap clears the placeholder and takes the typing.
        for (int i = 0; i < 2; i++) {
            // Two taps 100 ms apart at the same point inside the text count as a double tap.
            drag(box.textView, 50, 30, 50, 30);
            idle(100);
        }
        assertEquals("", box.getstring());
        assertTrue(box.textView.isFocused());
        // commitText goes through the input connection as a soft keyboard would, and the typed
        // word becomes the whole text.
        box.textView.onCreateInputConnection(new EditorInfo()).commitText("Rose", 1);
        assertEquals("Rose", box.getstring());
    }

    @Test
    public void opacityBarSetsCutOutOpacity() {
        editor.findViewById(R.id.btnimgadjust).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imgadjstlay).getVisibility());
        ((SeekBar) editor.findViewById(R.id.sb_opalpha)).setProgress(128);
        View canvas = editor.findViewById(R.id.main_rel);
        // Progress 128 must leave the cut-out pixel 20 px right of the centre with an alpha of
        // 128, within 2.
        assertEquals(128, alphaAt(canvas, canvas.getWidth() / 2f + 20, canvas.getHeight() / 2f), 2);
    }

    @Test
    public void editPanelFlipsErasesAndCuts() {
        editor.findViewById(R.id.btnimgedit).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imgedtlay).getVisibility());
        // Flip mirrors left to right: blue now sits on the left and red on the right, and the
        // displayed bitmap is the new currentBitmap itself.
        editor.findViewById(R.id.btnimgeditflip).performClick();
        Bitmap flipped = ImageEditingScreen.currentBitmap;
        assertEquals(Color.BLUE, flipped.getPixel(10, 50));
        assertEquals(Color.RED, flipped.getPixel(90, 50));
        ImageView shown = editor.findViewById(R.id.mainimgedit);
        assertSame(flipped, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        // Erase works on the current cut-out and its Done brings the new one back.
        editor.findViewById(R.id.btnimgediterase).performClick();
        ShadowActivity.IntentForResult erase = shadowOf(editor).getNextStartedActivityForResult();
        // Erase uses request code 302, and the erase screen gets the flipped bitmap through its
        // static field.
        assertEquals(302, erase.requestCode);
        ImageEraseScreen eraser = Robolectric.buildActivity(ImageEraseScreen.class, erase.intent).setup().get();
        idle(100);
        assertSame(flipped, ImageEraseScreen.sourceBitmap);
        eraser.findViewById(R.id.btnerasedone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        // Done leaves a new Bitmap in the static field; once the result arrives the editor must
        // show that one.
        Bitmap erased = ImageEraseScreen.sourceBitmap;
        assertNotSame(flipped, erased);
        shadowOf(editor).receiveResult(erase.intent, Activity.RESULT_OK, shadowOf(eraser).getResultIntent());
        assertSame(erased, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        // Cut works on it too: a traced square comes back as the new cut-out.
        editor.findViewById(R.id.btnimgeditcut).performClick();
        ShadowActivity.IntentForResult cut = shadowOf(editor).getNextStartedActivityForResult();
        // Cut uses request code 303.
        assertEquals(303, cut.requestCode);
        FreeCuttingScreen cutter = Robolectric.buildActivity(FreeCuttingScreen.class, cut.intent).setup().get();
        idle(200);
        ViewGroup layout = cutter.findViewById(R.id.relaimg);
        // The last child of the cutting layout is the view that takes the traced outline.
        View tracer = layout.getChildAt(layout.getChildCount() - 1);
        // The outline runs round the square from 50, 50 to 150, 150, so the cut comes back about
        // 100 px wide, within 3.
        tracer.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        for (float[] p : new float[][]{{150, 50}, {150, 150}, {50, 150}}) {
            tracer.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, p));
        }
        tracer.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 150));
        cutter.findViewById(R.id.btncuttingdone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
        Bitmap result = FreeCuttingScreen.resultBitmap;
        assertEquals(100, result.getWidth(), 3);
        shadowOf(editor).receiveResult(cut.intent, Activity.RESULT_OK, shadowOf(cutter).getResultIntent());
        // After the result the cut is both ImageEditingScreen.currentBitmap and the displayed
        // image.
        assertSame(result, ImageEditingScreen.currentBitmap);
        assertSame(result, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void doneCapturesCanvasWithoutPlaceholderAndOpensEditingScreen() {
        tapFirstSticker();
        // The first text click adds a box left with its placeholder; the second adds the box that
        // gets the word.
        editor.findViewById(R.id.btnimgcolor).performClick();
        ImageEditingScreen.TextArtView placeholder = ImageEditingScreen.activeTextView;
        editor.findViewById(R.id.btnimgcolor).performClick();
        idle(0);
        ImageEditingScreen.TextArtView typed = ImageEditingScreen.activeTextView;
        typed.setstring("Rose");
        // Done leaves the capture in ImageEditingScreen.finalBitmap.
        editor.findViewById(R.id.btnimgeditdone).performClick();
        Bitmap captured = ImageEditingScreen.finalBitmap;

        // The capture is the canvas as drawn; the placeholder box adds nothing, the rest does.
        View canvas = editor.findViewById(R.id.main_rel);
        // Hiding the placeholder leaves the drawn canvas equal to the capture, so the placeholder
        // was not in it; hiding the typed box or the stickers makes them differ, so those were.
        placeholder.setVisibility(View.INVISIBLE);
        assertTrue(captured.sameAs(shot(canvas)));
        typed.setVisibility(View.INVISIBLE);
        assertFalse(captured.sameAs(shot(canvas)));
        typed.setVisibility(View.VISIBLE);
        editor.findViewById(R.id.img_stckview).setVisibility(View.INVISIBLE);
        assertFalse(captured.sameAs(shot(canvas)));

        // EditingScreen starts only after a delay: not by 1400 ms but by 1500 ms, with the editor
        // and the cutting screen both finishing.
        idle(1400);
        assertNull(shadowOf(editor).getNextStartedActivity());
        idle(100);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditingScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(editor.isFinishing());
        assertTrue(cutting.isFinishing());
        EditingScreen editing = Robolectric.buildActivity(EditingScreen.class, next).setup().get();
        ImageView main = editing.findViewById(R.id.mainimg);
        // The editing screen shows the captured Bitmap object itself.
        assertSame(captured, ((BitmapDrawable) main.getDrawable()).getBitmap());
    }

    @Test
    public void backAsksBeforeDiscarding() {
        // Back shows a dialog; its negative button closes it and the editor stays, while the
        // system back key shows it again and its positive button finishes the editor and the
        // cutting screen.
        editor.findViewById(R.id.btnimgeditback).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(editor.isFinishing());
        assertTrue(cutting.isFinishing());
    }

    @Test
    public void pressBesideStickersReachesTheCutOut() {
        tapFirstSticker();
        View stickers = editor.findViewById(R.id.img_stckview);
        float cx = stickers.getWidth() / 2f, cy = stickers.getHeight() / 2f;
        // The sticker is dragged 110 px right, clear of the press point 20 px left of the centre.
        drag(stickers, cx, cy, cx + 110, cy);
        // The sticker view covers the canvas; a press on the cut-out beside the sticker moves
        // the cut-out and leaves the sticker.
        View cutOut = editor.findViewById(R.id.mainimgedit);
        // The press lands on the canvas rather than the sticker; a move of -20, 30 must shift the
        // cut-out's translation by exactly that while the sticker stays where it was.
        drag(editor.findViewById(R.id.main_rel), cx - 20, cy, cx - 40, cy + 30);
        assertEquals(-20f, cutOut.getTranslationX(), 0.5f);
        assertEquals(30f, cutOut.getTranslationY(), 0.5f);
        assertEquals(255, alphaAt(stickers, cx + 110, cy));
    }

    @Test
    public void textBoxStaysGrabbableAndAboveMinimumSize() {
        editor.findViewById(R.id.btnimgcolor).performClick();
        idle(0);
        ImageEditingScreen.TextArtView box = ImageEditingScreen.activeTextView;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
        int left = params.leftMargin;
        // A drag that would leave less than a third of the box on the canvas is refused.
        drag(box.textView, 100, 100, 100 + editor.findViewById(R.id.main_rel).getWidth(), 100);
        assertEquals(left, params.leftMargin);
        // The handle shrinks no side below 150 px.
        int width = params.width, drawn = box.getWidth();
        // The handle changes the width by twice the drag: moving left by (drawn - 140) / 2 asks
        // for 140 px and is refused, while (drawn - 160) / 2 asks for 160 and is taken, within 2.
        drag(box.findViewById(R.id.zoom), 500, 500, 500 - (drawn - 140) / 2f, 500);
        assertEquals(width, params.width);
        drag(box.findViewById(R.id.zoom), 500, 500, 500 - (drawn - 160) / 2f, 500);
        assertEquals(160, params.width, 2);
    }
}
