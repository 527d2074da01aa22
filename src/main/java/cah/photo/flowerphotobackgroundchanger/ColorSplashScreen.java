/*
 * Shows a colour-splash editor over the image in EditingScreen.currentBitmap. onCreate keeps that
 * bitmap and a desaturated copy in static fields, wires the toolbar and two seek bars to this
 * activity, and readies the CustomColorSplashView. onClick then swaps the view's source bitmap,
 * touch mode and tint for Brush, Erase or Colour. onProgressChanged turns seek-bar moves into
 * brush size or tint alpha. Done writes the view's maskBitmap back to EditingScreen.currentBitmap
 * with RESULT_OK, while back and reset each ask for confirmation first.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import java.io.File;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Implements both listener interfaces itself, so every button and both seek bars share one onClick
 * and one onProgressChanged that branch on the view id.
 */
public class ColorSplashScreen extends AppCompatActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Starting colour handed to the picker, opaque yellow in ARGB. onOk does not change it, so the
     * picker opens on the same colour each time.
     */
    int pickerColor = 0xffffff00;
    ImageView originalButton, eraseButton, resetButton, colorButton,
            doneButton, backButton;
    MyTextView statusText;
    SeekBar brushSizeSeekBar, colorOpacitySeekBar;
    LinearLayout colorOpacityLayout;

    /**
     * Static, so these stay set after the activity finishes; onCreate reassigns the two bitmaps
     * each time it runs.
     */
    static File tempDir;
    /**
     * Folder at the root of external storage that clearTempDir creates if needed and then empties.
     */
    static String initialDrawPath = Environment.getExternalStorageDirectory()
            .getPath() + "/initialdraw";
    static Bitmap originalImage, grayscaleImage;
    /**
     * Alpha value from 0 to 140, as limited by the opacity seek bar's max. It is applied directly
     * as the alpha byte, so even the highest setting leaves the tint partly see-through.
     */
    int colorOpacity = 40;
    int selectedColor = 0xffffff00;
    /**
     * True only after the picker's OK, and cleared by Brush, Erase and picker cancel; opacity
     * changes re-tint the view only while it is set.
     */
    boolean colorChosen = false;
    CustomColorSplashView drawingView;
    BrushView magnifier;
    static int unusedCounter;

    CustomColorSplashView currentView;

    /**
     * Draws the source once through a colour matrix with saturation 0 into a new ARGB_8888 bitmap
     * of the same size. Each pixel's RGB becomes a single grey level and its alpha carries over,
     * so the result lines up pixel for pixel with the original.
     */
    Bitmap toGrayscale(final Bitmap bmpOriginal) {
        final int width, height;
        width = bmpOriginal.getWidth();
        height = bmpOriginal.getHeight();
        final Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(bmpGrayscale);
        final Paint paint = new Paint();
        final ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        final ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);

        return bmpGrayscale;
    }

    /**
     * Makes sure the folder exists, then deletes each direct entry. A subfolder that still has
     * content fails to delete and is left in place. Any exception, including a null listing, is
     * swallowed so the caller carries on.
     */
    void clearTempDir() {
        try {
            tempDir = new File(initialDrawPath);
            if (!tempDir.exists())
                tempDir.mkdirs();
            if (tempDir.isDirectory()) {
                String[] children = tempDir.list();
                for (int i = 0; i < children.length; i++) {
                    new File(tempDir, children[i]).delete();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * supportsAlpha is passed to the dialog, but the tint's alpha comes from colorOpacity in onOk,
     * not from the picker.
     */
    void openColorPicker(boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, pickerColor,
                supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {


                    // Keeps the base colour so the opacity bar can re-tint it later, and applies
                    // the current opacity now; for example, colour 0xff00ff00 with colorOpacity 40
                    // gives 0x2800ff00.
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        colorChosen = true;
                        selectedColor = color;
                        int colorwithalpha = ColorUtils.setAlphaComponent(color, colorOpacity);
                        drawingView.setOtherColor(colorwithalpha);

                    }

                    // Cancelling puts the screen in the same state as the Brush button, so this
                    // block and the btncoriginal case must change together.
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                        colorOpacityLayout.setVisibility(View.GONE);
                        colorChosen = false;
                        currentView = drawingView;
                        currentView.touchMode = 0;
                        originalButton.setImageResource(R.drawable.original_presed);
                        originalButton.setBackgroundColor(getResources().getColor(
                                R.color.whole_presscolor));
                        eraseButton.setImageResource(R.drawable.erase_unpresed);
                        eraseButton.setBackgroundColor(Color.TRANSPARENT);
                        colorButton.setImageResource(R.drawable.color_unpresed);
                        colorButton.setBackgroundColor(Color.TRANSPARENT);
                        drawingView.sourceBitmap = originalImage;
                        drawingView.refreshMatrixValues();
                        drawingView.applyShader();
                        drawingView.isReady = true;
                        drawingView.setOtherColor(Color.TRANSPARENT);
                        statusText.setText("Brush");
                    }
                });

        dialog.show();
    }

    /**
     * Puts the view back to an unzoomed fit. zoomFactor is set to 1 before the fit, scale and
     * stroke-width updates so they run against the unzoomed state.
     */
    void resetDrawing() {
        clearTempDir();
        drawingView.initPaints();
        drawingView.zoomFactor = 1;
        drawingView.fitImageToView();
        drawingView.updateScale();
        drawingView.updateStrokeWidth();
    }


    @Override
    public void onClick(View v) {
        final DialogInterface.OnClickListener dialogClickListener;
        switch (v.getId()) {
            case R.id.btncsplashback:
                onBackPressed();
                break;
            // Brush mode: the view paints from the original bitmap with touchMode 0 and a
            // transparent tint, and the opacity row is hidden.
            case R.id.btncoriginal:
                colorOpacityLayout.setVisibility(View.GONE);
                colorChosen = false;
                currentView = drawingView;
                currentView.touchMode = 0;
                originalButton.setImageResource(R.drawable.original_presed);
                originalButton.setBackgroundColor(getResources().getColor(
                        R.color.whole_presscolor));
                eraseButton.setImageResource(R.drawable.erase_unpresed);
                eraseButton.setBackgroundColor(Color.TRANSPARENT);
                colorButton.setImageResource(R.drawable.color_unpresed);
                colorButton.setBackgroundColor(Color.TRANSPARENT);
                drawingView.sourceBitmap = originalImage;
                drawingView.refreshMatrixValues();
                drawingView.applyShader();
                drawingView.isReady = true;
                drawingView.setOtherColor(Color.TRANSPARENT);
                statusText.setText("Brush");
                break;

            // Erase mode differs from Brush only in using the grayscale bitmap, setting isReady to
            // false and which button is highlighted.
            case R.id.btncerase:
                colorOpacityLayout.setVisibility(View.GONE);
                colorChosen = false;
                currentView = drawingView;
                currentView.touchMode = 0;
                originalButton.setImageResource(R.drawable.original_unpresed);
                originalButton.setBackgroundColor(Color.TRANSPARENT);
                eraseButton.setImageResource(R.drawable.erase_presed);
                eraseButton.setBackgroundColor(getResources().getColor(
                        R.color.whole_presscolor));
                colorButton.setImageResource(R.drawable.color_unpresed);
                colorButton.setBackgroundColor(Color.TRANSPARENT);
                drawingView.sourceBitmap = grayscaleImage;
                drawingView.refreshMatrixValues();
                drawingView.applyShader();
                drawingView.isReady = false;
                drawingView.setOtherColor(Color.TRANSPARENT);
                statusText.setText("Erase");
                break;
            // Shows the opacity row and opens the picker but leaves colorChosen as it is. It
            // becomes true only on OK, and cancel falls back to Brush mode.
            case R.id.btnccolor:
                colorOpacityLayout.setVisibility(View.VISIBLE);
                originalButton.setImageResource(R.drawable.original_unpresed);
                originalButton.setBackgroundColor(Color.TRANSPARENT);
                eraseButton.setImageResource(R.drawable.erase_unpresed);
                eraseButton.setBackgroundColor(Color.TRANSPARENT);
                colorButton.setImageResource(R.drawable.color_presed);
                colorButton.setBackgroundColor(getResources().getColor(
                        R.color.whole_presscolor));
                openColorPicker(false);
                statusText.setText("Brush");
                break;
            // Hands the result back through the shared static field; the calling screen reads it
            // after RESULT_OK.
            case R.id.btncsplashdone:
                EditingScreen.currentBitmap = drawingView.maskBitmap;
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.btncuttingreset:
                dialogClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                resetDrawing();
                                // setProgress fires onProgressChanged when the value changes,
                                // which sets the brush to (70 + 50) / 1 = 120 now that zoom is 1.
                                // The next line then overrides the magnifier ratio with 70 / 150,
                                // about 0.47.
                                brushSizeSeekBar.setProgress(70);
                                magnifier
                                        .setShapeRadiusRatio((float) brushSizeSeekBar
                                                .getProgress()
                                                / brushSizeSeekBar.getMax());
                                originalButton
                                        .setImageResource(R.drawable.original_presed);
                                originalButton.setBackgroundColor(getResources().getColor(
                                        R.color.whole_presscolor));
                                eraseButton
                                        .setImageResource(R.drawable.erase_unpresed);
                                eraseButton.setBackgroundColor(Color.TRANSPARENT);
                                colorButton
                                        .setImageResource(R.drawable.color_unpresed);
                                colorButton.setBackgroundColor(Color.TRANSPARENT);
                                statusText.setText("Brush");
                                break;

                            // Cancelling the dialog leaves the drawing untouched.
                            case DialogInterface.BUTTON_NEGATIVE:

                                //No button clicked
                                dialog.cancel();
                                break;
                        }
                    }
                };
                // The message view and buttons exist only once show() has returned, so the styling
                // below has to come after it.
                AlertDialog.Builder resetBuilder = new AlertDialog.Builder(
                        ColorSplashScreen.this);
                resetBuilder.setMessage("Do you want to reset image?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener)
                ;
                AlertDialog resetAlert = resetBuilder.show();
                TextView resetText = resetAlert
                        .findViewById(android.R.id.message);
                TextView btnyes = resetAlert
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                TextView btnNo = resetAlert
                        .getButton(DialogInterface.BUTTON_NEGATIVE);
                // The font is loaded from assets each time a dialog opens.
                Typeface tf = Typeface.createFromAsset(getAssets(), "appfont.ttf");
                resetText.setTextSize(16);
                btnNo.setTextSize(15);
                btnyes.setTextSize(15);
                resetText.setTypeface(tf);
                btnNo.setTypeface(tf);
                btnyes.setTypeface(tf);
                btnyes.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnNo.setTextColor(getResources().getColor(R.color.colorPrimary));

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.colorsplashscreen);

        drawingView = findViewById(R.id.drawingImageView);
        // Must run before toGrayscale on the next lines but one, which reads originalImage.
        originalImage = EditingScreen.currentBitmap;
        originalButton = findViewById(R.id.btncoriginal);
        grayscaleImage = toGrayscale(originalImage);
        eraseButton = findViewById(R.id.btncerase);
        resetButton = findViewById(R.id.btncuttingreset);
        brushSizeSeekBar = findViewById(R.id.seekbrushsize);
        colorButton = findViewById(R.id.btnccolor);
        doneButton = findViewById(R.id.btncsplashdone);
        backButton = findViewById(R.id.btncsplashback);
        statusText = findViewById(R.id.splashtxt);
        colorOpacityLayout = findViewById(R.id.coloropacityview);
        colorOpacitySeekBar = findViewById(R.id.seekcoloropacity);
        // Caps the tint alpha at 140 of 255; the bar starts at the default of 40.
        colorOpacitySeekBar.setMax(140);
        colorOpacitySeekBar.setProgress(colorOpacity);
        magnifier = findViewById(R.id.magnifyingView);
        // Brush bar runs 0 to 150 and starts at the view's brushSize cast to int. The magnifier
        // starts at progress / max, for example 70 / 150, about 0.47. Later moves use (progress +
        // 50) / zoomFactor instead.
        brushSizeSeekBar.setMax(150);
        brushSizeSeekBar.setProgress((int) drawingView.brushSize);
        magnifier.setShapeRadiusRatio((float) brushSizeSeekBar
                .getProgress()
                / brushSizeSeekBar.getMax());
        originalButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        brushSizeSeekBar.setOnSeekBarChangeListener(ColorSplashScreen.this);
        colorOpacitySeekBar.setOnSeekBarChangeListener(ColorSplashScreen.this);
        // Done last, after the views and listeners are set up, so the temp folder is empty and the
        // paints are set before the first touch.
        clearTempDir();
        drawingView.initPaints();

    }

    /**
     * Runs for programmatic setProgress as well as touch, because fromUser is never checked.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            // Brush size is the bar value plus 50, divided by zoom, so it keeps a fixed size on
            // screen. For example, progress 100 at zoom 2 gives (100 + 50) / 2 = 75. The same
            // value drives the magnifier's ratio and the view's stroke width.
            case R.id.seekbrushsize:
                magnifier.extraStroke = true;
                magnifier.shape.setFillAlpha(255);
                magnifier
                        .setShapeRadiusRatio((float) (seekBar.getProgress() + 50)
                                / drawingView.zoomFactor);
                magnifier.invalidate();
                drawingView.brushSize = (float) (seekBar.getProgress() + 50)
                        / drawingView.zoomFactor;
                drawingView.updateStrokeWidth();
                break;
            // Opacity is always stored so a colour picked later uses it, but it is applied only
            // once a colour has been chosen.
            case R.id.seekcoloropacity:
                colorOpacity = progress;
                if (colorChosen) {
                    int colorwithalpha = ColorUtils.setAlphaComponent(selectedColor, progress);
                    drawingView.setOtherColor(colorwithalpha);
                }
                break;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Replaces the default back action with a confirmation, and the toolbar back button routes
     * here too. Yes finishes with RESULT_CANCELED and leaves EditingScreen.currentBitmap as it
     * was.
     */
    @Override
    public void onBackPressed() {
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent returnIntent = new Intent();
                        setResult(RESULT_CANCELED, returnIntent);
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.cancel();
                        break;
                }
            }
        };
        AlertDialog.Builder backBuilder = new AlertDialog.Builder(
                ColorSplashScreen.this);
        backBuilder.setMessage("Do you want to go back without edit image?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener);
        // Styled after show() for the same reason as the reset dialog: the views are only
        // available then.
        AlertDialog backAlert = backBuilder.show();
        TextView messageText = backAlert
                .findViewById(android.R.id.message);
        TextView btnyes = backAlert
                .getButton(DialogInterface.BUTTON_POSITIVE);
        TextView btnNo = backAlert
                .getButton(DialogInterface.BUTTON_NEGATIVE);
        Typeface tf = Typeface.createFromAsset(getAssets(), "appfont.ttf");
        messageText.setTextSize(16);
        btnNo.setTextSize(15);
        btnyes.setTextSize(15);
        messageText.setTypeface(tf);
        btnNo.setTypeface(tf);
        btnyes.setTypeface(tf);
        btnyes.setTextColor(getResources().getColor(R.color.colorPrimary));
        btnNo.setTextColor(getResources().getColor(R.color.colorPrimary));
    }
}
