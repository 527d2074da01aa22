package cah.photo.flowerphotobackgroundchanger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The blur brush. EditingScreen.currentBitmap is shown in a DrawingView whose stroke texture is a
 * blurred copy of the same picture, so each stroke paints blur. Done hands the painted bitmap back
 * through EditingScreen.currentBitmap with RESULT_OK; back returns RESULT_CANCELED.
 */
public class ImageBlurScreen extends AppCompatActivity implements View.OnClickListener {

    /**
     * Box radius of the blur; three box passes come close to a Gaussian blur.
     */
    static final int BLUR_RADIUS = 8;

    ImageView backButton, doneButton;
    RelativeLayout imageLayout;
    DrawingView drawingView;

    /**
     * Returns a blurred copy of source: three rounds of a box blur along the rows and then along
     * the columns. Edge pixels are repeated beyond the border.
     */
    static Bitmap blurBitmap(Bitmap source, int radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            boxBlurRows(pixels, transposed, width, height, radius);
            boxBlurRows(transposed, pixels, height, width, radius);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each row of in (width x height) over 2 * radius + 1 pixels with a running sum per
     * channel, and writes the result transposed into out (height x width), so a second call with
     * the sizes swapped blurs the columns and restores the layout.
     */
    private static void boxBlurRows(int[] in, int[] out, int width, int height, int radius) {
        int div = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int pIn = in[row + Math.min(x + radius + 1, width - 1)];
                int pOut = in[row + Math.max(x - radius, 0)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    /**
     * DrawingView needs its bitmap before its first layout and scales it to the size given with
     * it, plus one pixel, so the view is added only once imageLayout is measured. The picture is
     * fitted inside the layout keeping its aspect ratio, and the texture is blurred at the view's
     * bitmap size so the shader lines up with the picture.
     */
    private void showDrawingView() {
        Bitmap source = EditingScreen.currentBitmap;
        int width = imageLayout.getWidth();
        int height = imageLayout.getHeight();
        if ((float) source.getWidth() / width >= (float) source.getHeight() / height) {
            height = (int) ((float) width / source.getWidth() * source.getHeight());
        } else {
            width = (int) ((float) height / source.getHeight() * source.getWidth());
        }
        drawingView = new DrawingView(this, null);
        drawingView.setBitmap(Bitmap.createScaledBitmap(source, width, height, true), width, height);
        drawingView.setTexture(blurBitmap(Bitmap.createScaledBitmap(source, width + 1, height + 1, true), BLUR_RADIUS), drawingView.brushSize);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageLayout.addView(drawingView, params);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnblurback:
                onBackPressed();
                break;
            case R.id.btnblurdone:
                // Set before finish, so the caller finds it on RESULT_OK.
                EditingScreen.currentBitmap = drawingView.getBitmap();
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageblurscreen);
        backButton = findViewById(R.id.btnblurback);
        doneButton = findViewById(R.id.btnblurdone);
        imageLayout = findViewById(R.id.blurimglay);
        backButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        imageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showDrawingView();
            }
        });
    }
}
