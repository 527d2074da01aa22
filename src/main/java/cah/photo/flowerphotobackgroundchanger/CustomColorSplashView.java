/*
 * Shows a grayscale copy of the picture that the user can pan and paint on; each finished stroke
 * copies the matching pixels of the colour original into that grayscale bitmap, giving a
 * colour-splash effect. initPaints must run first: it copies ColorSplashScreen's two bitmaps,
 * makes maskBitmap the displayed image, and gives brushPaint a shader over the colour copy.
 * Touches are turned into bitmap coordinates with the cached matrixValues. A stroke is previewed
 * on screen in view coordinates while the finger moves, and is written through maskCanvas in
 * bitmap coordinates when the finger lifts. fitImageToView, centerImage and updateScale keep
 * imageMatrix, fitWidth/fitHeight and strokeScale in step, so the preview brush matches the
 * committed one.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class CustomColorSplashView extends ImageView {

    /**
     * While false, every measure pass refits the image, which resets any pan.
     */
    boolean isMeasured = false;
    Path circlePath;
    PointF touchPoint = new PointF();
    /**
     * Pointer counts of the previous and current event; a move only pans when both are 1.
     */
    int lastPointerCount = -1;
    int pointerCount = -1;
    PointF lastPoint = new PointF();
    float dragX;
    float dragY;
    Bitmap sourceBitmap;
    /**
     * Mutable copy of the grayscale image; it is both what the view displays and what finished
     * strokes are painted into through maskCanvas.
     */
    Bitmap maskBitmap;
    Paint xferPaint;
    /**
     * Modes 1 and 3 pan the image and any other value paints; mode 2 drops back to 0 when a
     * secondary finger lifts.
     */
    int touchMode = 0;
    float zoomFactor = 1.0f;
    /**
     * Stroke in bitmap-pixel coordinates, committed to maskBitmap on finger up.
     */
    Path strokePath;
    boolean isReady;
    float imageX;
    float imageY;
    BitmapShader bitmapShader;
    /**
     * Size in view pixels of the whole image at zoom 1, set by fitImageToView and multiplied by
     * zoomFactor wherever the displayed size is needed.
     */
    protected float fitWidth;
    protected float fitHeight;
    Paint fillPaint;
    Paint overlayPaint;
    Matrix imageMatrix;
    /**
     * Cached copy of imageMatrix: indices 0 and 4 are the scales, 2 and 5 the translations. It is
     * refreshed only by fitImageToView, centerImage, refreshMatrixValues and finger up in mode 1,
     * so touches convert with the matrix from the last refresh.
     */
    float[] matrixValues;
    Paint brushPaint;
    /**
     * Screen pixels per bitmap pixel; static, so all instances share the latest value.
     */
    static float strokeScale;
    /**
     * Brush diameter in bitmap pixels; on screen it is drawn brushSize * strokeScale wide.
     */
    float brushSize = 70;
    Paint guidePaint;
    int viewWidth;
    int viewHeight;
    /**
     * The same stroke in view coordinates, drawn as the live preview in onDraw.
     */
    Path movePath;
    PointF downPoint = new PointF();
    /**
     * Touches are read offsetY * 3 pixels above the finger; at 0 there is no shift.
     */
    int offsetY = 0;
    Canvas maskCanvas;
    Bitmap previewBitmap;
    boolean isDrawing = false;


    public CustomColorSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
        setDrawingCacheEnabled(true);
    }


    private void setupView(Context context) {
        this.setClickable(true);
        imageMatrix = new Matrix();


        matrixValues = new float[9];
        this.setImageMatrix(imageMatrix);
        // MATRIX scale type makes the ImageView draw the bitmap through imageMatrix, which every
        // pan and fit edits.
        setScaleType(ScaleType.MATRIX);

        this.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Handle touch events here...

                pointerCount = event.getPointerCount();


                touchPoint = new PointF(event.getX(), event.getY() - offsetY * 3);

                // Maps the view point into bitmap pixels: with translate x 0 and scale 0.54, touch
                // x 540 gives imageX 1000.
                imageX = (touchPoint.x - matrixValues[2]) / matrixValues[0];
                imageY = (touchPoint.y - matrixValues[5]) / matrixValues[4];

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        // The preview is drawn in view space, so the width is scaled to screen
                        // pixels and the shader follows imageMatrix to line the colour original up
                        // with the grayscale image on screen.
                        brushPaint.setStrokeWidth(brushSize * strokeScale);
                        brushPaint.setMaskFilter(null);
                        brushPaint.getShader().setLocalMatrix(imageMatrix);
                        dragX = 0;
                        dragY = 0;
                        lastPoint.set(touchPoint);
                        downPoint.set(lastPoint);


                        // Pan modes never start a stroke, so isDrawing stays false and moves pan
                        // instead.
                        if (touchMode != 1 && touchMode != 3) {
                            isDrawing = true;
                        }

                        // Red outline of the brush footprint, its radius half the on-screen stroke
                        // width.
                        circlePath.reset();
                        circlePath.moveTo(touchPoint.x, touchPoint.y);
                        circlePath.addCircle(touchPoint.x, touchPoint.y, brushSize * strokeScale / 2.f, Path.Direction.CW);
                        strokePath.moveTo(imageX, imageY);
                        movePath.moveTo(touchPoint.x, touchPoint.y);
                        break;

                    }
                    case MotionEvent.ACTION_MOVE: {

                        if (touchMode == 1 || touchMode == 3 || !isDrawing) {
                            // Panning only happens when one finger was down in both this and the
                            // previous event, which skips the jump when a finger is added or
                            // lifted.
                            if (lastPointerCount == 1 && pointerCount == 1) {
                                imageMatrix.postTranslate(touchPoint.x - lastPoint.x, touchPoint.y - lastPoint.y);
                            }
                            lastPoint.set(touchPoint);
                            break;
                        } else {

                            circlePath.reset();
                            circlePath.moveTo(touchPoint.x, touchPoint.y);
                            circlePath.addCircle(touchPoint.x, touchPoint.y, brushSize * strokeScale / 2.f, Path.Direction.CW);

                            strokePath.lineTo(imageX, imageY);
                            movePath.lineTo(touchPoint.x, touchPoint.y);

                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {

                        // Only mode 1 refreshes the cached values after a pan.
                        if (touchMode == 1) {
                            imageMatrix.getValues(matrixValues);
                        }
                        // A gesture under 3 px on both axes counts as a tap.
                        int distanceY = (int) Math.abs(touchPoint.y - downPoint.y);
                        int distanceX = (int) Math.abs(touchPoint.x - downPoint.x);
                        if (distanceX < 3 && distanceY < 3)
                            performClick();

                        // The commit uses bitmap pixels: the width is the raw brushSize, and an
                        // identity shader matrix maps the colour copy pixel for pixel onto
                        // maskBitmap, so colour replaces grayscale under the stroke.
                        if (isDrawing) {
                            brushPaint.setStrokeWidth(brushSize);
                            brushPaint.setMaskFilter(null);

                            brushPaint.getShader().setLocalMatrix(new Matrix());
                            maskCanvas.drawPath(strokePath, brushPaint);

                        }

                        // Without resetting strokePath, the next commit would redraw this stroke
                        // as well.
                        circlePath.reset();
                        strokePath.reset();
                        movePath.reset();

                        isDrawing = false;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        if (touchMode == 2)
                            touchMode = 0;
                        break;
                    }
                }
                // Stored after the switch so the next move compares against this event's count.
                lastPointerCount = pointerCount;
                // Returning true keeps the rest of the gesture coming to this listener.
                setImageMatrix(imageMatrix);
                invalidate();

                return true; // indicate event was handled
            }

        });
    }


    void applyShader() {
        bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        brushPaint.setShader(bitmapShader);
        updateScale();
    }


    /**
     * Fits and centres the image: scale by the smaller ratio and split the leftover space evenly.
     * A 1080x1920 view with a 2000x1000 image gives scale 0.54, leftover y 1380, translate (0,
     * 690), fitWidth 1080 and fitHeight 540. A missing drawable or a zero size leaves the matrix
     * unchanged.
     */
    void fitImageToView() {

        Drawable d = this.getDrawable();
        if (d == null || d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0)
            return;
        final int intrinsicWidth = d.getIntrinsicWidth();

        final int intrinsicHeight = d.getIntrinsicHeight();

        final float scaleX = viewWidth / (float) intrinsicWidth;

        final float scaleY = viewHeight / (float) intrinsicHeight;

        final float scale = Math.min(scaleX, scaleY);

        imageMatrix.setScale(scale, scale);

        final float leftover_y = viewHeight - (scale * intrinsicHeight);

        final float leftover_x = viewWidth - (scale * intrinsicWidth);

        imageMatrix.postTranslate(leftover_x / 2.f, leftover_y / 2.f);

        fitWidth = viewWidth - leftover_x;

        fitHeight = viewHeight - leftover_y;

        this.setImageMatrix(imageMatrix);

        imageMatrix.getValues(matrixValues);

        centerImage();
    }

    /**
     * Pulls the image back into range on each axis using the zoomed size, then refreshes the cache
     * and the stroke scale.
     */
    void centerImage() {
        imageMatrix.getValues(matrixValues);

        float translateX = matrixValues[2];
        float translateY = matrixValues[5];
        float x = computeClampOffset(translateX, viewWidth, fitWidth * zoomFactor);
        float y = computeClampOffset(translateY, viewHeight, fitHeight * zoomFactor);
        if (x != 0 || y != 0) {
            imageMatrix.postTranslate(x, y);
        }
        imageMatrix.getValues(matrixValues);
        updateScale();
    }

    // Returns the translation that keeps the content inside the allowed range of offsets.
    float computeClampOffset(float xOff, float viewSize, float contSize) {
        // Allowed offsets are [view - content, 0] when the content is larger, so no gap shows at
        // an edge, and [0, view - content] when it is smaller, so it stays inside. View 1080,
        // content 2160 and offset 100 return -100; view 1920, content 540 and offset 690 return 0.
        float max = viewSize - contSize;
        float min = 0;
        if (contSize <= viewSize) {
            min = viewSize - contSize;
            max = 0;
        }
        return xOff < max ? (-xOff + max) : xOff > min ? -xOff + min : 0;
    }


    /**
     * Needs ColorSplashScreen.originalImage and grayscaleImage to be set; the copies are mutable
     * so maskCanvas can draw into maskBitmap.
     */
    void initPaints() {
        sourceBitmap = ColorSplashScreen.originalImage.copy(Bitmap.Config.ARGB_8888, true);
        maskBitmap = Bitmap.createBitmap(ColorSplashScreen.grayscaleImage).copy(Bitmap.Config.ARGB_8888, true);
        this.setImageBitmap(maskBitmap);

        maskCanvas = new Canvas(maskBitmap);

        circlePath = new Path();
        strokePath = new Path();
        movePath = new Path();

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(Color.RED);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(5.f);

        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(brushSize);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        xferPaint = new Paint();
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        previewBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);


        overlayPaint = new Paint(brushPaint);
        overlayPaint.setColor(Color.RED);
        overlayPaint.setShader(new BitmapShader(ColorSplashScreen.grayscaleImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));


        bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        brushPaint.setShader(bitmapShader);
    }


    /**
     * Any exception, such as brushPaint not yet created, is ignored and the width stays unchanged.
     */
    void updateStrokeWidth() {
        try {
          brushPaint.setStrokeWidth(brushSize * strokeScale);
        } catch (Exception ex) {
        }
    }

    /**
     * Computed from the longer side: a 2000x1000 image with fitWidth 1080 gives 0.54, so at zoom 1
     * a brushSize of 70 is drawn 37.8 px wide. Needs initPaints to have run.
     */
    void updateScale() {

        float scale;
        if (ColorSplashScreen.originalImage.getWidth() > ColorSplashScreen.originalImage.getHeight())
            scale = fitWidth / ColorSplashScreen.originalImage.getWidth();
        else
            scale = fitHeight / ColorSplashScreen.originalImage.getHeight();


        strokeScale = scale * zoomFactor;
        brushPaint.setStrokeWidth(brushSize * strokeScale);
        brushPaint.setMaskFilter(null);
    }


    void refreshMatrixValues() {
        imageMatrix.getValues(matrixValues);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Index 2 of the matrix values is the x translation and index 5 the y translation.
        final int translateX = (int) getTranslation(2);
        final int translateY = (int) getTranslation(5);

        // The bitmap is drawn before the clip, so when translateY is negative the clip only
        // confines the live preview to the image area, with its bottom capped at viewHeight.
        super.onDraw(canvas);
        if (translateY < 0) {
            canvas.clipRect(translateX, 0, translateX + (fitWidth * zoomFactor), translateY + (fitHeight * zoomFactor) > viewHeight ? viewHeight : translateY + (fitHeight * zoomFactor));
        } else {
            maskCanvas.save();
            maskCanvas.clipRect(translateX, translateY, translateX + (fitWidth * zoomFactor), translateY + (fitHeight * zoomFactor) > viewHeight ? viewHeight : translateY + (fitHeight * zoomFactor));
            maskCanvas.restore();
        }

        if (isDrawing) {
            canvas.drawPath(movePath, brushPaint);
            canvas.drawPath(circlePath, guidePaint);
        }

    }

    /**
     * Reads the live matrix rather than the cached matrixValues.
     */
    private float getTranslation(int index) {
        float[] vals = new float[9];
        imageMatrix.getValues(vals);
        return vals[index];
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Handle fit and orientation changes
        if (!isMeasured) {
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            fitImageToView();
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes strokeScale from the last fitted size after the view is resized.
        updateScale();
    }

    public void setOtherColor(int selectedColor) {
        // SRC_ATOP tints the shader's colour pixels with selectedColor inside the brush, both in
        // the preview and in committed strokes.
        brushPaint.setColorFilter(new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }


}
