/*
 * Shows one cut-out bitmap repeated across a grid of image tiles, arranged in twelve alternative
 * layouts of which one is visible at a time, and lets the user switch layouts, flip the bitmap,
 * send it to an erase screen and turn per-tile touch handling on or off. The bitmap travels
 * through the static mirrorBitmap field: onCreate takes it from FreeCuttingScreen.resultBitmap,
 * the flip and erase paths replace it, and applyMirrorBitmapToTiles pushes each new value to every
 * tile. On done the visible composition is captured from touchableView, trimmed to its content,
 * left in mirrorBitmap and the screen finishes with RESULT_OK. Back clears that field and finishes
 * with RESULT_CANCELED. Every tile helper needs onCreate to have looked the tiles up first.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import cah.photo.flowerphotobackgroundchanger.Library.EchoView;
import cah.photo.flowerphotobackgroundchanger.touch.ImageTouchListener;

/**
 * A single onClick serves the six buttons registered at the end of onCreate and tells them apart
 * by view id. OnClickmirror is a separate handler that takes a View and is never called in this
 * class itself.
 */
public class EchoMirrorScreen extends AppCompatActivity implements View.OnClickListener {
    /**
     * Toggled between VISIBLE and GONE by the mirror button; GONE also gives up its layout space.
     */
    private HorizontalScrollView framesScroll;
    ImageView mirrorButton;
    ImageView flipButton;
    ImageView eraseButton;
    ImageView doneButton;
    ImageView backButton;
    ImageView closeButton;
    ImageView lockButton;
    /**
     * Container from the activity's own layout; the inflated echoview layout is added into it at
     * the end of onCreate.
     */
    EchoView echoView;
    /**
     * The area whose drawing is captured on done, so what it shows at that moment becomes the
     * result bitmap.
     */
    RelativeLayout touchableView;
    /**
     * Set only by OnClickmirror to the layout matching the tapped frame. It stays null until the
     * first frame tap.
     */
    RelativeLayout selectedEffectLayout;
    /**
     * Twelve alternative layouts. onCreate shows the first, and OnClickmirror hides all of them
     * before showing the chosen one, so at most one is visible at a time.
     */
    RelativeLayout effectLayout1;
    RelativeLayout effectLayout2;
    RelativeLayout effectLayout3;
    RelativeLayout effectLayout4;
    RelativeLayout effectLayout5;
    RelativeLayout effectLayout6;
    RelativeLayout effectLayout7;
    RelativeLayout effectLayout8;
    RelativeLayout effectLayout9;
    RelativeLayout effectLayout10;
    RelativeLayout effectLayout11;
    RelativeLayout effectLayout12;
    /**
     * Tiles that all show the same mirrorBitmap. They start null and are filled in onCreate from
     * the inflated view, so clearTouchListeners, applyMirrorBitmapToTiles and attachTouchListeners
     * only work once that lookup has run.
     */
    ImageView tileAa, tileAb, tileAc, tileAd, tileAe, tileAf, tileBa, tileBb, tileBc, tileBd, tileBe, tileBf, tileCa, tileCb, tileCc,
            tileCd, tileCe, tileDa, tileDb, tileDc, tileDd, tileDe, tileEa, tileEb, tileEc, tileEd, tileEe, tileEf, tileEg, tileEh, tileEi,
    tileFa, tileFb, tileFc, tileGa, tileGb, tileGc, tileHa, tileHb, tileHc, tileHd, tileHe, tileHf, tileHg, tileHh, tileHi,
    tileIa, tileIb, tileIc, tileId, tileIe, tileIf, tileJa, tileJb, tileJc, tileJd, tileJe, tileJf, tileKa, tileKb, tileKc, tileKd, tileKe, tileKf,
    tileKg, tileKh, tileKi, tileLa, tileLb, tileLc, tileLd, tileLe, tileLf, tileLg, tileLh, tileLi;



    /**
     * Static, so it outlives this activity and other screens can read it. It is replaced on
     * create, after a successful erase, on flip and on done, and set to null on back.
     */
    public static Bitmap mirrorBitmap;
    /**
     * Static flag that is true from the moment the erase screen is launched until onActivityResult
     * handles an OK or CANCELED result, or the user leaves this screen.
     */
    public static boolean erasePending = false;
    /**
     * Tracks the lock button. It is true while every tile has a touch listener attached and false
     * while every tile has none.
     */
    boolean locked = false;

    /**
     * Builds and shows the mirror popup each time it is called; onCreate calls it once, so it
     * appears on top of the screen as the screen opens.
     */
    private void showMirrorPopup() {
        final Dialog dialog = new Dialog(this);
        // The feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the popup layout's own shape and corners show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so neither the back key nor a touch outside closes it. The close button
        // is the only way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.mirror_popup);
        // The close button is looked up inside the dialog's own content, because it belongs to the
        // popup layout and not to the activity.
        closeButton = dialog.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns a new left-right mirror image of the source at the same width and height and leaves
     * the source unchanged. Applying it twice restores the original orientation.
     */
    public static Bitmap flipHorizontal(Bitmap src) {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        // With a matrix, createBitmap moves the transformed result back so it starts at (0,0).
        // Without that, the -1 x-scale would put every pixel at a negative x. The filter flag asks
        // for smoothed sampling.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }


    /**
     * Trims the bitmap to the box of pixels whose ARGB value is not 0. Only fully transparent
     * black counts as empty, so opaque black (0xFF000000) is kept as content. left and top end up
     * as the first content column and row, and right and bottom one past the last content column
     * and row. The crop spans right - left by bottom - top. When no pixel is nonzero, every bound
     * keeps its start value and the whole bitmap comes back uncropped.
     */
    static Bitmap cropToContent(Bitmap src) {
        // Width and height start as exclusive bounds, the same form the right and bottom scans
        // write.
        int left = 0, top = 0, right = src.getWidth(), bottom = src.getHeight();
        // Holds one int per pixel, so memory grows with the area. A 1080 by 1920 bitmap needs
        // 2,073,600 ints, about 8.3 MB, in addition to the bitmap itself.
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        // Offset 0 and a stride equal to the width pack the rows back to back, which is why pixel
        // (x, y) is read at index y * width + x below.
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        // Find left bound
        outer:
        for (int x = 0; x < src.getWidth(); x++) {
            for (int y = 0; y < src.getHeight(); y++) {
                // Scans column by column, top to bottom, so the first nonzero pixel found marks
                // the leftmost column that holds any content.
                if (pixels[y * src.getWidth() + x] != 0) {
                    left = x;
                    break outer;
                }
            }
        }
        // Find top bound
        outer:
        for (int y = 0; y < src.getHeight(); y++) {
            // Starts at left because every column before it was just shown to be empty, so
            // scanning it again could not find content.
            for (int x = left; x < src.getWidth(); x++) {
                if (pixels[y * src.getWidth() + x] != 0) {
                    top = y;
                    break outer;
                }
            }
        }
        // Find right bound
        outer:
        for (int x = src.getWidth() - 1; x >= left; x--) {
            // Both loops stop at left and top. Rows above top and columns before left are already
            // known to be empty, and a content pixel is known to sit at column left, so the right
            // scan always finds a hit.
            for (int y = src.getHeight() - 1; y >= top; y--) {
                if (pixels[y * src.getWidth() + x] != 0) {
                    // Adding one makes the bound exclusive. Content whose last column is x = 9
                    // gives right = 10, so the width right - left counts column 9.
                    right = x + 1;
                    break outer;
                }
            }
        }
        // Find bottom bound
        outer:
        for (int y = src.getHeight() - 1; y >= top; y--) {
            // Walks rows upward from the bottom and, within a row, columns from the right down to
            // left, stopping at the first content pixel.
            for (int x = src.getWidth() - 1; x >= left; x--) {
                if (pixels[y * src.getWidth() + x] != 0) {
                    bottom = y + 1;
                    break outer;
                }
            }
        }
        // On a 4 by 3 bitmap whose only nonzero pixels are (1,1) and (2,1): the left scan finds
        // column 1, the top scan row 1, the right scan column 2 and gives 3, the bottom scan row 1
        // and gives 2. The result is a 2 by 1 crop starting at (1,1).
        return Bitmap.createBitmap(src, left, top, right - left, bottom - top);
    }

    /**
     * INVISIBLE hides each layout but keeps its space in the parent, so switching layouts does not
     * shift the views around them.
     */
    public void hideEffectLayouts() {
        effectLayout1.setVisibility(View.INVISIBLE);
        effectLayout2.setVisibility(View.INVISIBLE);
        effectLayout3.setVisibility(View.INVISIBLE);
        effectLayout4.setVisibility(View.INVISIBLE);
        effectLayout5.setVisibility(View.INVISIBLE);
        effectLayout6.setVisibility(View.INVISIBLE);
        effectLayout7.setVisibility(View.INVISIBLE);
        effectLayout8.setVisibility(View.INVISIBLE);
        effectLayout9.setVisibility(View.INVISIBLE);
        effectLayout10.setVisibility(View.INVISIBLE);
        effectLayout11.setVisibility(View.INVISIBLE);
        effectLayout12.setVisibility(View.INVISIBLE);
    }

    /**
     * Renders touchableView into a bitmap through the view drawing cache and returns a standalone
     * copy. The done button uses it to capture the composition.
     */
    public Bitmap captureTouchableView() {
        // Capture the RelativeLayout content
        touchableView.postInvalidate();
        touchableView.setDrawingCacheEnabled(true);
        touchableView.buildDrawingCache();
        // The cached pixels are copied into a new bitmap first, because destroyDrawingCache on the
        // next line releases the cache bitmap.
        Bitmap bitmap = Bitmap.createBitmap(touchableView.getDrawingCache());
        touchableView.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Marks the tapped frame as selected and shows the matching effect layout: frameN gives
     * effectLayoutN. Every layout is hidden first, so exactly one is visible afterwards.
     */
    public void OnClickmirror(View view) {
        hideEffectLayouts();
        // Only the twelve frame ids are handled. For any other view no case runs and the previous
        // selectedEffectLayout is shown again, which needs a frame to have been tapped before.
        switch (view.getId()) {
            case R.id.frame1:
                // The color_box drawable marks the selected frame, and resource 0 removes the
                // background of the other eleven. Each case sets all twelve, so the previous
                // highlight is cleared whichever frame held it.
                findViewById(R.id.frame1).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffectLayout = effectLayout1;
                break;
            case R.id.frame2:
                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffectLayout = effectLayout2;
                break;
            case R.id.frame3:
                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffectLayout = effectLayout3;
                break;
            case R.id.frame4:
                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffectLayout = effectLayout4;
                break;
            case R.id.frame5:
                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffectLayout = effectLayout5;
                break;
            case R.id.frame6:
                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffectLayout = effectLayout6;
                break;
            case R.id.frame7:
                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffectLayout = effectLayout7;
                break;
            case R.id.frame8:
                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffectLayout = effectLayout8;
                break;
            case R.id.frame9:
                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffectLayout = effectLayout9;
                break;
            case R.id.frame10:
                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffectLayout = effectLayout10;
                break;
            case R.id.frame11:
                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(R.drawable.color_box);
                findViewById(R.id.frame12).setBackgroundResource(0);
                selectedEffectLayout = effectLayout11;
                break;
            case R.id.frame12:
                findViewById(R.id.frame1).setBackgroundResource(0);
                findViewById(R.id.frame2).setBackgroundResource(0);
                findViewById(R.id.frame3).setBackgroundResource(0);
                findViewById(R.id.frame4).setBackgroundResource(0);
                findViewById(R.id.frame5).setBackgroundResource(0);
                findViewById(R.id.frame6).setBackgroundResource(0);
                findViewById(R.id.frame7).setBackgroundResource(0);
                findViewById(R.id.frame8).setBackgroundResource(0);
                findViewById(R.id.frame9).setBackgroundResource(0);
                findViewById(R.id.frame10).setBackgroundResource(0);
                findViewById(R.id.frame11).setBackgroundResource(0);
                findViewById(R.id.frame12).setBackgroundResource(R.drawable.color_box);
                selectedEffectLayout = effectLayout12;
                break;
        }
        // Runs after the switch, so the layout chosen there is the one made visible again after
        // hideEffectLayouts hid it.
        selectedEffectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the touch listener from every tile. The lock button calls it when it switches back
     * to its unpressed state.
     */
    public void clearTouchListeners() {
        tileAa.setOnTouchListener(null);
        tileAb.setOnTouchListener(null);
        tileAc.setOnTouchListener(null);
        tileAd.setOnTouchListener(null);
        tileAe.setOnTouchListener(null);
        tileAf.setOnTouchListener(null);
        tileBa.setOnTouchListener(null);
        tileBb.setOnTouchListener(null);
        tileBc.setOnTouchListener(null);
        tileBd.setOnTouchListener(null);
        tileBe.setOnTouchListener(null);
        tileBf.setOnTouchListener(null);
        tileCa.setOnTouchListener(null);
        tileCb.setOnTouchListener(null);
        tileCc.setOnTouchListener(null);
        tileCd.setOnTouchListener(null);
        tileCe.setOnTouchListener(null);
        tileDa.setOnTouchListener(null);
        tileDb.setOnTouchListener(null);
        tileDc.setOnTouchListener(null);
        tileDd.setOnTouchListener(null);
        tileDe.setOnTouchListener(null);
        tileEa.setOnTouchListener(null);
        tileEb.setOnTouchListener(null);
        tileEc.setOnTouchListener(null);
        tileEd.setOnTouchListener(null);
        tileEe.setOnTouchListener(null);
        tileEf.setOnTouchListener(null);
        tileEg.setOnTouchListener(null);
        tileEh.setOnTouchListener(null);
        tileEi.setOnTouchListener(null);
        tileEi.setOnTouchListener(null);
        tileFa.setOnTouchListener(null);
        tileFb.setOnTouchListener(null);
        tileFc.setOnTouchListener(null);
        tileGa.setOnTouchListener(null);
        tileGb.setOnTouchListener(null);
        tileGc.setOnTouchListener(null);
        tileHa.setOnTouchListener(null);
        tileHb.setOnTouchListener(null);
        tileHc.setOnTouchListener(null);
        tileHd.setOnTouchListener(null);
        tileHe.setOnTouchListener(null);
        tileHf.setOnTouchListener(null);
        tileHg.setOnTouchListener(null);
        tileHh.setOnTouchListener(null);
        tileHi.setOnTouchListener(null);
        tileHi.setOnTouchListener(null);
        tileIa.setOnTouchListener(null);
        tileIb.setOnTouchListener(null);
        tileIc.setOnTouchListener(null);
        tileId.setOnTouchListener(null);
        tileIe.setOnTouchListener(null);
        tileIf.setOnTouchListener(null);
        tileJa.setOnTouchListener(null);
        tileJb.setOnTouchListener(null);
        tileJc.setOnTouchListener(null);
        tileJd.setOnTouchListener(null);
        tileJe.setOnTouchListener(null);
        tileJf.setOnTouchListener(null);
        tileKa.setOnTouchListener(null);
        tileKb.setOnTouchListener(null);
        tileKc.setOnTouchListener(null);
        tileKd.setOnTouchListener(null);
        tileKe.setOnTouchListener(null);
        tileKf.setOnTouchListener(null);
        tileKg.setOnTouchListener(null);
        tileKh.setOnTouchListener(null);
        tileKi.setOnTouchListener(null);
        tileLa.setOnTouchListener(null);
        tileLb.setOnTouchListener(null);
        tileLc.setOnTouchListener(null);
        tileLd.setOnTouchListener(null);
        tileLe.setOnTouchListener(null);
        tileLf.setOnTouchListener(null);
        tileLg.setOnTouchListener(null);
        tileLh.setOnTouchListener(null);
        tileLi.setOnTouchListener(null);
    }

    /**
     * Shows the current mirrorBitmap in every tile and then sets fixed per-tile transparency. It
     * is called again after each flip and successful erase, so every tile always shows the same,
     * latest bitmap.
     */
    public void applyMirrorBitmapToTiles() {
        // The static field is read once, so all tiles get the same bitmap object even if the field
        // changes while this runs.
        Bitmap mirrorBmp = mirrorBitmap;
        tileAa.setImageBitmap(mirrorBmp);
        tileAb.setImageBitmap(mirrorBmp);
        tileAc.setImageBitmap(mirrorBmp);
        tileAd.setImageBitmap(mirrorBmp);
        tileAe.setImageBitmap(mirrorBmp);
        tileAf.setImageBitmap(mirrorBmp);
        tileBa.setImageBitmap(mirrorBmp);
        tileBb.setImageBitmap(mirrorBmp);
        tileBc.setImageBitmap(mirrorBmp);
        tileBd.setImageBitmap(mirrorBmp);
        tileBe.setImageBitmap(mirrorBmp);
        tileBf.setImageBitmap(mirrorBmp);
        tileCa.setImageBitmap(mirrorBmp);
        tileCb.setImageBitmap(mirrorBmp);
        tileCc.setImageBitmap(mirrorBmp);
        tileCd.setImageBitmap(mirrorBmp);
        tileCe.setImageBitmap(mirrorBmp);
        tileDa.setImageBitmap(mirrorBmp);
        tileDb.setImageBitmap(mirrorBmp);
        tileDc.setImageBitmap(mirrorBmp);
        tileDd.setImageBitmap(mirrorBmp);
        tileDe.setImageBitmap(mirrorBmp);
        tileEa.setImageBitmap(mirrorBmp);
        tileEb.setImageBitmap(mirrorBmp);
        tileEc.setImageBitmap(mirrorBmp);
        tileEd.setImageBitmap(mirrorBmp);
        tileEe.setImageBitmap(mirrorBmp);
        tileEf.setImageBitmap(mirrorBmp);
        tileEg.setImageBitmap(mirrorBmp);
        tileEh.setImageBitmap(mirrorBmp);
        tileEi.setImageBitmap(mirrorBmp);
        tileEi.setImageBitmap(mirrorBmp);
        tileFa.setImageBitmap(mirrorBmp);
        tileFb.setImageBitmap(mirrorBmp);
        tileFc.setImageBitmap(mirrorBmp);
        tileGa.setImageBitmap(mirrorBmp);
        tileGb.setImageBitmap(mirrorBmp);
        tileGc.setImageBitmap(mirrorBmp);
        tileHa.setImageBitmap(mirrorBmp);
        tileHb.setImageBitmap(mirrorBmp);
        tileHc.setImageBitmap(mirrorBmp);
        tileHd.setImageBitmap(mirrorBmp);
        tileHe.setImageBitmap(mirrorBmp);
        tileHf.setImageBitmap(mirrorBmp);
        tileHg.setImageBitmap(mirrorBmp);
        tileHh.setImageBitmap(mirrorBmp);
        tileHi.setImageBitmap(mirrorBmp);
        tileHi.setImageBitmap(mirrorBmp);
        tileIa.setImageBitmap(mirrorBmp);
        tileIb.setImageBitmap(mirrorBmp);
        tileIc.setImageBitmap(mirrorBmp);
        tileId.setImageBitmap(mirrorBmp);
        tileIe.setImageBitmap(mirrorBmp);
        tileIf.setImageBitmap(mirrorBmp);
        tileJa.setImageBitmap(mirrorBmp);
        tileJb.setImageBitmap(mirrorBmp);
        tileJc.setImageBitmap(mirrorBmp);
        tileJd.setImageBitmap(mirrorBmp);
        tileJe.setImageBitmap(mirrorBmp);
        tileJf.setImageBitmap(mirrorBmp);
        tileKa.setImageBitmap(mirrorBmp);
        tileKb.setImageBitmap(mirrorBmp);
        tileKc.setImageBitmap(mirrorBmp);
        tileKd.setImageBitmap(mirrorBmp);
        tileKe.setImageBitmap(mirrorBmp);
        tileKf.setImageBitmap(mirrorBmp);
        tileKg.setImageBitmap(mirrorBmp);
        tileKh.setImageBitmap(mirrorBmp);
        tileKi.setImageBitmap(mirrorBmp);
        tileLa.setImageBitmap(mirrorBmp);
        tileLb.setImageBitmap(mirrorBmp);
        tileLc.setImageBitmap(mirrorBmp);
        tileLd.setImageBitmap(mirrorBmp);
        tileLe.setImageBitmap(mirrorBmp);
        tileLf.setImageBitmap(mirrorBmp);
        tileLg.setImageBitmap(mirrorBmp);
        tileLh.setImageBitmap(mirrorBmp);
        tileLi.setImageBitmap(mirrorBmp);
        // Image alpha on the 0–255 scale: 210 is about 82 percent, 167 about 65, 127 about 50 and
        // 100 about 39 percent opaque. Tiles not listed keep whatever alpha they already had. The
        // values are set again on every call, so repeated calls give the same result.
        tileAc.setAlpha(210);
        tileAd.setAlpha(167);
        tileAe.setAlpha(127);
        tileAf.setAlpha(100);
        tileBc.setAlpha(210);
        tileBd.setAlpha(167);
        tileBe.setAlpha(127);
        tileBf.setAlpha(127);
        tileCc.setAlpha(210);
        tileCd.setAlpha(127);
        tileCe.setAlpha(100);
        tileDc.setAlpha(210);
        tileDd.setAlpha(127);
        tileDe.setAlpha(100);
        tileEa.setAlpha(127);
        tileEb.setAlpha(180);
        tileEc.setAlpha(180);
        tileEd.setAlpha(210);
        tileEe.setAlpha(210);
        tileHd.setAlpha(220);
        tileHe.setAlpha(220);
        tileHf.setAlpha(180);
        tileHg.setAlpha(180);
        tileHh.setAlpha(127);
        tileHi.setAlpha(127);
    }

    /**
     * Gives each tile its own new ImageTouchListener instance, so any state a listener keeps
     * belongs to a single tile. The lock button calls it when it switches to its pressed state.
     */
    public void attachTouchListeners() {
        tileAa.setOnTouchListener(new ImageTouchListener());
        tileAb.setOnTouchListener(new ImageTouchListener());
        tileAc.setOnTouchListener(new ImageTouchListener());
        tileAd.setOnTouchListener(new ImageTouchListener());
        tileAe.setOnTouchListener(new ImageTouchListener());
        tileAf.setOnTouchListener(new ImageTouchListener());
        tileBa.setOnTouchListener(new ImageTouchListener());
        tileBb.setOnTouchListener(new ImageTouchListener());
        tileBc.setOnTouchListener(new ImageTouchListener());
        tileBd.setOnTouchListener(new ImageTouchListener());
        tileBe.setOnTouchListener(new ImageTouchListener());
        tileBf.setOnTouchListener(new ImageTouchListener());
        tileCa.setOnTouchListener(new ImageTouchListener());
        tileCb.setOnTouchListener(new ImageTouchListener());
        tileCc.setOnTouchListener(new ImageTouchListener());
        tileCd.setOnTouchListener(new ImageTouchListener());
        tileCe.setOnTouchListener(new ImageTouchListener());
        tileDa.setOnTouchListener(new ImageTouchListener());
        tileDb.setOnTouchListener(new ImageTouchListener());
        tileDc.setOnTouchListener(new ImageTouchListener());
        tileDd.setOnTouchListener(new ImageTouchListener());
        tileDe.setOnTouchListener(new ImageTouchListener());
        tileEa.setOnTouchListener(new ImageTouchListener());
        tileEb.setOnTouchListener(new ImageTouchListener());
        tileEc.setOnTouchListener(new ImageTouchListener());
        tileEd.setOnTouchListener(new ImageTouchListener());
        tileEe.setOnTouchListener(new ImageTouchListener());
        tileEf.setOnTouchListener(new ImageTouchListener());
        tileEg.setOnTouchListener(new ImageTouchListener());
        tileEh.setOnTouchListener(new ImageTouchListener());
        tileEi.setOnTouchListener(new ImageTouchListener());
        tileEi.setOnTouchListener(new ImageTouchListener());
        tileFa.setOnTouchListener(new ImageTouchListener());
        tileFb.setOnTouchListener(new ImageTouchListener());
        tileFc.setOnTouchListener(new ImageTouchListener());
        tileGa.setOnTouchListener(new ImageTouchListener());
        tileGb.setOnTouchListener(new ImageTouchListener());
        tileGc.setOnTouchListener(new ImageTouchListener());
        tileHa.setOnTouchListener(new ImageTouchListener());
        tileHb.setOnTouchListener(new ImageTouchListener());
        tileHc.setOnTouchListener(new ImageTouchListener());
        tileHd.setOnTouchListener(new ImageTouchListener());
        tileHe.setOnTouchListener(new ImageTouchListener());
        tileHf.setOnTouchListener(new ImageTouchListener());
        tileHg.setOnTouchListener(new ImageTouchListener());
        tileHh.setOnTouchListener(new ImageTouchListener());
        tileHi.setOnTouchListener(new ImageTouchListener());
        tileHi.setOnTouchListener(new ImageTouchListener());
        tileIa.setOnTouchListener(new ImageTouchListener());
        tileIb.setOnTouchListener(new ImageTouchListener());
        tileIc.setOnTouchListener(new ImageTouchListener());
        tileId.setOnTouchListener(new ImageTouchListener());
        tileIe.setOnTouchListener(new ImageTouchListener());
        tileIf.setOnTouchListener(new ImageTouchListener());
        tileJa.setOnTouchListener(new ImageTouchListener());
        tileJb.setOnTouchListener(new ImageTouchListener());
        tileJc.setOnTouchListener(new ImageTouchListener());
        tileJd.setOnTouchListener(new ImageTouchListener());
        tileJe.setOnTouchListener(new ImageTouchListener());
        tileJf.setOnTouchListener(new ImageTouchListener());
        tileKa.setOnTouchListener(new ImageTouchListener());
        tileKb.setOnTouchListener(new ImageTouchListener());
        tileKc.setOnTouchListener(new ImageTouchListener());
        tileKd.setOnTouchListener(new ImageTouchListener());
        tileKe.setOnTouchListener(new ImageTouchListener());
        tileKf.setOnTouchListener(new ImageTouchListener());
        tileKg.setOnTouchListener(new ImageTouchListener());
        tileKh.setOnTouchListener(new ImageTouchListener());
        tileKi.setOnTouchListener(new ImageTouchListener());
        tileLa.setOnTouchListener(new ImageTouchListener());
        tileLb.setOnTouchListener(new ImageTouchListener());
        tileLc.setOnTouchListener(new ImageTouchListener());
        tileLd.setOnTouchListener(new ImageTouchListener());
        tileLe.setOnTouchListener(new ImageTouchListener());
        tileLf.setOnTouchListener(new ImageTouchListener());
        tileLg.setOnTouchListener(new ImageTouchListener());
        tileLh.setOnTouchListener(new ImageTouchListener());
        tileLi.setOnTouchListener(new ImageTouchListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 302 is the request code the erase button passes to startActivityForResult, so only
        // results from that launch are handled here.
        if (requestCode == 302) {
            // On success the bitmap comes from the erase screen's static field, not from the
            // returned Intent.
            if (RESULT_OK == resultCode) {
                // Get the edited bitmap from the erase screen's static field. It is page-sized,
                // so it is trimmed to its content like the cut-out the tiles first showed.
                mirrorBitmap = cropToContent(ImageEraseScreen.sourceBitmap);
                // Update the mirror tiles with the edited bitmap
                applyMirrorBitmapToTiles();
            } else if (resultCode != RESULT_CANCELED) {
                // Any result other than OK or CANCELED returns early and leaves erasePending set
                // to true.
                return;
            }
            // Reached after OK or CANCELED, so both end the pending erase.
            erasePending = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing the static bitmap and flag before finishing means later readers of these fields
        // see no leftover from this screen.
        mirrorBitmap = null;
        erasePending = false;
        // The caller receives RESULT_CANCELED with an empty Intent. The back button in onClick
        // takes this same path.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onClick(View view) {
        // Cases are matched by view id, so a button has to be registered with this listener and
        // also carry one of these ids to have any effect.
        switch (view.getId()) {
            case R.id.btnechoback:
                onBackPressed();
                break;

            case R.id.btnechomirrordone:
                // The old bitmap is dropped first. The capture on the next line reads from the
                // view, not from this field, so it does not depend on the old value.
                mirrorBitmap = null;
                erasePending = false;
                // What touchableView draws is trimmed to its non-transparent box and left in the
                // static field for the caller to read once this screen finishes with RESULT_OK.
                mirrorBitmap = cropToContent(captureTouchableView());
                setResult(RESULT_OK, new Intent());
                finish();
                break;

            case R.id.btnmirerase: {
                Intent eraseIntent = new Intent(
                        this, ImageEraseScreen.class);
                // Set before launching so the flag is already true while the erase screen is open.
                // onActivityResult or leaving this screen clears it.
                erasePending = true;
                // The erase screen's result returns to onActivityResult under request code 302.
                startActivityForResult(eraseIntent, 302);
            }
            break;

            case R.id.btnmirror:
                // Each tap flips the frames strip between shown and hidden, and the button's image
                // and background follow the new state.
                if (framesScroll.getVisibility() == View.VISIBLE) {
                    mirrorButton.setImageResource(R.drawable.mirror_unpresed);
                    mirrorButton.setBackgroundColor(Color.TRANSPARENT);
                    // GONE, unlike INVISIBLE, frees the strip's space in the layout while it is
                    // hidden.
                    framesScroll.setVisibility(View.GONE);
                } else {
                    mirrorButton.setImageResource(R.drawable.mirror_presed);
                    mirrorButton.setBackgroundColor(
                            getResources().getColor(R.color.whole_presscolor));
                    framesScroll.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btnmovableimg:
                // The first tap, and every second tap after it, attaches a touch listener to every
                // tile and shows the pressed lock image. The other taps remove them again.
                if (!locked) {
                    locked = true;
                    attachTouchListeners();
                    // touchableView's own listener is cleared in both states, so touches reach
                    // only the tiles or nothing.
                    touchableView.setOnTouchListener(null);
                    lockButton.setBackgroundColor(
                            getResources().getColor(R.color.whole_presscolor));
                    lockButton.setImageResource(R.drawable.lock_presed);
                } else {
                    locked = false;
                    // Removes every tile listener that the previous tap attached.
                    clearTouchListeners();
                    touchableView.setOnTouchListener(null);
                    lockButton.setBackgroundColor(Color.TRANSPARENT);
                    lockButton.setImageResource(R.drawable.lock_unpresed);
                }
                break;

            case R.id.flip:
                // The flip result replaces the static bitmap, so later flips, the tiles and the
                // done capture all use the flipped image. The tiles are refreshed right after.
                mirrorBitmap = flipHorizontal(mirrorBitmap);
                applyMirrorBitmapToTiles();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before findViewById can find echoView and the done and
        // back buttons.
        setContentView(R.layout.echomirrorscreen);

        // The starting bitmap comes from the static field that FreeCuttingScreen fills in. This
        // screen never reads it from the Intent.
        mirrorBitmap = FreeCuttingScreen.resultBitmap;

        echoView = findViewById(R.id.tagLayout);
        // Inflated with no parent, so its views are reached only through view.findViewById until
        // echoView.addView attaches it at the end of this method.
        View view = this.getLayoutInflater().inflate(R.layout.echoview, null, false);
        touchableView = view.findViewById(R.id.touchable_view);
        // The starting bitmap is also put in BitmapHolder's static field, so it can be read
        // outside this activity.
        BitmapHolder.bitmap = mirrorBitmap;
        RelativeLayout relativeLayout = view.findViewById(R.id.main);

        // Called during onCreate, so the popup opens together with the screen, before any button
        // can be tapped.
        showMirrorPopup();

        // These controls belong to the inflated layout, so they are found through view and not
        // through the activity.
        framesScroll = view.findViewById(R.id.Frames_Scroll);
        RelativeLayout relativeLayout1 = view.findViewById(R.id.rootRelative);
        effectLayout1 = view.findViewById(R.id.relmirrorEffe1);
        effectLayout2 = view.findViewById(R.id.relmirrorEffe2);
        effectLayout3 = view.findViewById(R.id.relmirrorEffe3);
        effectLayout4 = view.findViewById(R.id.relmirrorEffe4);
        effectLayout5 = view.findViewById(R.id.relmirrorEffe5);
        effectLayout6 = view.findViewById(R.id.relmirrorEffe6);
        effectLayout7 = view.findViewById(R.id.relmirrorEffe7);
        effectLayout8 = view.findViewById(R.id.relmirrorEffe8);
        effectLayout9 = view.findViewById(R.id.relmirrorEffe9);
        effectLayout10 = view.findViewById(R.id.relmirrorEffe10);
        effectLayout11 = view.findViewById(R.id.relmirrorEffe11);
        effectLayout12 = view.findViewById(R.id.relmirrorEffe12);

        mirrorButton = view.findViewById(R.id.btnmirror);
        flipButton = view.findViewById(R.id.flip);
        eraseButton = view.findViewById(R.id.btnmirerase);
        // Done and back are found through the activity. At this point the inflated view is not
        // attached yet, so only views of the content layout can be found this way.
        doneButton = findViewById(R.id.btnechomirrordone);
        backButton = findViewById(R.id.btnechoback);
        lockButton = view.findViewById(R.id.btnmovableimg);

        // Only the first effect layout starts visible. selectedEffectLayout is still null until a
        // frame is tapped.
        effectLayout1.setVisibility(View.VISIBLE);
        effectLayout2.setVisibility(View.INVISIBLE);
        effectLayout3.setVisibility(View.INVISIBLE);
        effectLayout4.setVisibility(View.INVISIBLE);
        effectLayout5.setVisibility(View.INVISIBLE);
        effectLayout6.setVisibility(View.INVISIBLE);
        effectLayout7.setVisibility(View.INVISIBLE);
        effectLayout8.setVisibility(View.INVISIBLE);
        effectLayout9.setVisibility(View.INVISIBLE);
        effectLayout10.setVisibility(View.INVISIBLE);
        effectLayout11.setVisibility(View.INVISIBLE);
        effectLayout12.setVisibility(View.INVISIBLE);

        // All tiles must be assigned before applyMirrorBitmapToTiles runs below and before any
        // lock-button tap, since those methods use every tile field.
        tileAa = view.findViewById(R.id.imageAa);
        tileAb = view.findViewById(R.id.imageAb);
        tileAc = view.findViewById(R.id.imageAc);
        tileAd = view.findViewById(R.id.imageAd);
        tileAe = view.findViewById(R.id.imageAe);
        tileAf = view.findViewById(R.id.imageAf);
        tileBa = view.findViewById(R.id.imageBa);
        tileBb = view.findViewById(R.id.imageBb);
        tileBc = view.findViewById(R.id.imageBc);
        tileBd = view.findViewById(R.id.imageBd);
        tileBe = view.findViewById(R.id.imageBe);
        tileBf = view.findViewById(R.id.imageBf);
        tileCa = view.findViewById(R.id.imageCa);
        tileCb = view.findViewById(R.id.imageCb);
        tileCc = view.findViewById(R.id.imageCc);
        tileCd = view.findViewById(R.id.imageCd);
        tileCe = view.findViewById(R.id.imageCe);
        tileDa = view.findViewById(R.id.imageDa);
        tileDb = view.findViewById(R.id.imageDb);
        tileDc = view.findViewById(R.id.imageDc);
        tileDd = view.findViewById(R.id.imageDd);
        tileDe = view.findViewById(R.id.imageDe);
        tileEa = view.findViewById(R.id.imageEa);
        tileEb = view.findViewById(R.id.imageEb);
        tileEc = view.findViewById(R.id.imageEc);
        tileEd = view.findViewById(R.id.imageEd);
        tileEe = view.findViewById(R.id.imageEe);
        tileEf = view.findViewById(R.id.imageEf);
        tileEg = view.findViewById(R.id.imageEg);
        tileEh = view.findViewById(R.id.imageEh);
        tileEi = view.findViewById(R.id.imageEi);
        tileFa = view.findViewById(R.id.imageFa);
        tileFb = view.findViewById(R.id.imageFb);
        tileFc = view.findViewById(R.id.imageFc);
        tileGa = view.findViewById(R.id.imageGa);
        tileGb = view.findViewById(R.id.imageGb);
        tileGc = view.findViewById(R.id.imageGc);
        tileHa = view.findViewById(R.id.imageHa);
        tileHb = view.findViewById(R.id.imageHb);
        tileHc = view.findViewById(R.id.imageHc);
        tileHd = view.findViewById(R.id.imageHd);
        tileHe = view.findViewById(R.id.imageHe);
        tileHf = view.findViewById(R.id.imageHf);
        tileHg = view.findViewById(R.id.imageHg);
        tileHh = view.findViewById(R.id.imageHh);
        tileHi = view.findViewById(R.id.imageHi);
        tileIa = view.findViewById(R.id.imageIa);
        tileIb = view.findViewById(R.id.imageIb);
        tileIc = view.findViewById(R.id.imageIc);
        tileId = view.findViewById(R.id.imageId);
        tileIe = view.findViewById(R.id.imageIe);
        tileIf = view.findViewById(R.id.imageIf);
        tileJa = view.findViewById(R.id.imageJa);
        tileJb = view.findViewById(R.id.imageJb);
        tileJc = view.findViewById(R.id.imageJc);
        tileJd = view.findViewById(R.id.imageJd);
        tileJe = view.findViewById(R.id.imageJe);
        tileJf = view.findViewById(R.id.imageJf);
        tileKa = view.findViewById(R.id.imageKa);
        tileKb = view.findViewById(R.id.imageKb);
        tileKc = view.findViewById(R.id.imageKc);
        tileKd = view.findViewById(R.id.imageKd);
        tileKe = view.findViewById(R.id.imageKe);
        tileKf = view.findViewById(R.id.imageKf);
        tileKg = view.findViewById(R.id.imageKg);
        tileKh = view.findViewById(R.id.imageKh);
        tileKi = view.findViewById(R.id.imageKi);
        tileLa = view.findViewById(R.id.imageLa);
        tileLb = view.findViewById(R.id.imageLb);
        tileLc = view.findViewById(R.id.imageLc);
        tileLd = view.findViewById(R.id.imageLd);
        tileLe = view.findViewById(R.id.imageLe);
        tileLf = view.findViewById(R.id.imageLf);
        tileLg = view.findViewById(R.id.imageLg);
        tileLh = view.findViewById(R.id.imageLh);
        tileLi = view.findViewById(R.id.imageLi);

        ImageView centerTitle1 = view.findViewById(R.id.somecenter1);
        ImageView centerTitle2 = view.findViewById(R.id.somecenter2);
        ImageView centerTitle3 = view.findViewById(R.id.somecenter3);
        ImageView centerTitle4 = view.findViewById(R.id.somecenter4);
        ImageView centerTitle5 = view.findViewById(R.id.somecenter5);
        // Runs after every tile lookup, so each tile shows the starting bitmap with its alpha
        // before the view is attached.
        applyMirrorBitmapToTiles();
        // Attaches the inflated layout to the visible screen. From here on its views are part of
        // the activity's hierarchy.
        echoView.addView(view);

        // Registered last, after every button field is assigned, so onClick never sees a field
        // that has not been looked up yet.
        mirrorButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
    }
}
