/*
 * Lets the user erase parts of a bitmap and paint parts back, with pan, pinch-zoom and rotate,
 * undo, redo and reset, then hands the result on through a static field. onCreate picks the source
 * bitmap from one of three other screens' static fields. Once pageLayout has been laid out, it
 * creates an EraseView, whose onSizeChanged calls loadMask to copy that bitmap, centred, into
 * editedBitmap. In stroke mode, touches build a smoothed Path that onDraw and finishStroke draw
 * into editedBitmap through maskMatrix, the inverse of the display matrix, and each finished
 * stroke is pushed on undoList. Undo and redo move snapshots between undoList and redoList, then
 * replay every remaining snapshot over baseBitmap.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cah.photo.flowerphotobackgroundchanger.Library.BackgroundFactory;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as the listener for every toolbar button and seek bar wired in onCreate, so onClick and
 * onProgressChanged dispatch on the view id.
 */
public class ImageEraseScreen extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    ImageView zoomButton;
    ImageView eraseButton;
    public ImageView undoButton;
    ImageView magicEraseButton;
    ImageView repairButton;
    ImageView backButton;
    EraseView eraseView;
    SeekBar brushSizeSeek;
    SeekBar pointerSeek;
    SeekBar smoothSeek;
    LinearLayout seekBarLayout;
    LinearLayout magicSeekLayout;
    ImageView doneButton;
    public ImageView resetButton;
    /**
     * Bitmap the screen was opened with; reset passes it to loadMask again, so each reset starts
     * from this unedited image.
     */
    Bitmap originalBitmap;
    /**
     * Working image the size of pageLayout: maskCanvas draws into it, onDraw shows it through
     * viewMatrix, and Done hands it on. It stays null until loadMask runs.
     */
    Bitmap editedBitmap;
    /**
     * Shared hand-off slot: onCreate fills it with the incoming bitmap and Done overwrites it with
     * editedBitmap, so other screens read the result from here.
     */
    public static Bitmap sourceBitmap;
    FrameLayout pageLayout;
    public ImageView redoButton;
    SeekBar percentSeek;
    private int screenWidth;
    /**
     * Set when the user confirms the whole-erase warning; the next reset then skips its
     * confirmation dialog and clears the flag.
     */
    boolean wholeErased = false;
    /**
     * Finished strokes in drawing order; EraseView both appends to it and replays it, and
     * redrawMask needs this order to rebuild the same image.
     */
    ArrayList<PathSnapshot> undoList = new ArrayList<PathSnapshot>();
    /**
     * Strokes taken back by undo, newest last; starting a new stroke empties it.
     */
    ArrayList<PathSnapshot> redoList = new ArrayList<PathSnapshot>();
    /**
     * Guards the global layout listener, which can fire many times, so that the EraseView is
     * created only once.
     */
    boolean viewReady = false;



    /**
     * Shows editedBitmap through viewMatrix and turns touches either into erase or repair strokes
     * on that bitmap or into pan, zoom and rotation of viewMatrix, depending on eraseMode.
     */
    class EraseView extends View
    {
        /**
         * True while touches draw strokes; false while they move the image.
         */
        boolean eraseMode;
        /**
         * Maps editedBitmap pixels to view pixels; pan, pinch and rotate change only this matrix,
         * never the bitmap.
         */
        public Matrix viewMatrix;
        /**
         * Copy of viewMatrix taken when a drag or pinch begins; each move restarts from it, so
         * frame-by-frame changes do not pile up.
         */
        public Matrix savedMatrix;
        /**
         * Inverse of viewMatrix as it was when last inverted; set on maskCanvas, it turns a
         * stroke's view coordinates into bitmap coordinates.
         */
        Matrix maskMatrix;
        /**
         * 0 before any gesture, 1 while dragging with one finger, 2 while pinching with two.
         */
        int touchMode;
        PointF startPoint;
        PointF midPoint;
        float startSpan;
        /**
         * Filled with the two finger positions the first time a second finger touches; once
         * non-null, pinches also rotate.
         */
        float[] pointerCoords;
        float startRotation;
        float currentRotation;
        /**
         * Distance in pixels that the stroke point sits above the finger; the pointer seek bar
         * sets it to twice its value.
         */
        int touchOffset;
        float spanDistance;
        float rotationAngle;
        /**
         * Half the stroke width, and also the radius of the brush circle drawn in onDraw.
         */
        float brushRadius;
        /**
         * Bitmap given to the constructor and loaded by onSizeChanged; inside this class it hides
         * the activity's static field of the same name.
         */
        private Bitmap sourceBitmap;
        private Bitmap iconBitmap;
        float iconScale;
        private int viewWidth;
        private int viewHeight;
        /**
         * Draws into the activity's editedBitmap; loadMask replaces it each time editedBitmap is
         * recreated.
         */
        Canvas maskCanvas;
        /**
         * Read-only copy of editedBitmap taken right after loading, before any strokes; redrawMask
         * starts from it and repair paints from it.
         */
        Bitmap baseBitmap;
        /**
         * Brush for strokes: CLEAR mode erases pixels, while repair swaps in a shader of
         * baseBitmap and drops the xfermode.
         */
        Paint erasePaint;
        /**
         * Stroke in progress, in view coordinates; it is reset once the stroke is recorded.
         */
        Path strokePath;
        /**
         * Last touch position in view pixels; the brush circle is drawn touchOffset above it.
         */
        float cursorX;
        float cursorY;
        Paint cursorPaint;
        float circleX;
        float circleY;
        private Matrix iconMatrix;
        /**
         * Last point added to strokePath, used for the smoothing step and for the closing segment.
         */
        private float lastX;
        private float lastY;
        private Shader brushShader;
        final ImageEraseScreen owner;

        /**
         * Starts in stroke mode with a 25 px radius (a 50 px stroke width) and a 140 px offset.
         * onCreate sets the seek bars' start values before any listener is attached, so these
         * defaults, not the bars, decide the first brush. The cursor starts at (60, 150), so the
         * circle shows before any touch.
         */
        public EraseView(ImageEraseScreen screen, Context context, Bitmap bitmap)
        {
            super(context);
            owner = screen;
            this.eraseMode = true;
            this.viewMatrix = new Matrix();
            this.savedMatrix = new Matrix();
            this.touchMode = 0;
            this.startPoint = new PointF();
            this.midPoint = new PointF();
            this.startSpan = 1.0f;
            this.pointerCoords = null;
            this.startRotation = 0.0f;
            this.currentRotation = 0.0f;
            this.touchOffset = 140;
            this.brushRadius = 25.0f;
            this.sourceBitmap = bitmap;
            this.iconScale = 0.0f;
            this.cursorX = 60.0f;
            this.cursorY = 150.0f;
            this.erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.erasePaint.setStyle(Paint.Style.STROKE);
            // A colour is set, but under CLEAR mode the stroke removes pixels whatever its colour.
            this.erasePaint.setColor(context.getResources().getColor(R.color.black));
            this.erasePaint.setDither(true);
            this.erasePaint.setStrokeJoin(Paint.Join.ROUND);
            this.erasePaint.setStrokeWidth(this.brushRadius * 2.0f);
            this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.cursorPaint.setStyle(Paint.Style.FILL);
            this.cursorPaint.setStrokeWidth(5.0f);
            this.cursorPaint.setColor(context.getResources().getColor(R.color.c1));
            this.strokePath = new Path();
            // Icon drawn inside the brush circle; onDraw scales it so its width equals the brush
            // diameter.
            this.iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_select_icon);
            this.iconMatrix = new Matrix();
        }

        /**
         * Centre between the first two pointers, used as the pivot for pinch scaling; the event
         * must hold at least two pointers.
         */
        private void setMidpoint(PointF midPoint, MotionEvent motionEvent) {
            midPoint.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
        }

        @SuppressLint("FloatMath")
		private float spanOf(MotionEvent event) {
            try {
                float dx = event.getX(0) - event.getX(1);
                float dy = event.getY(0) - event.getY(1);
                this.spanDistance = (float) Math.sqrt((dx * dx) + (dy * dy));
            } catch (Exception e) {
                return this.spanDistance;
            }
            return this.spanDistance;
        }

        /**
         * Angle in degrees, from atan2, of the line from the second pointer to the first; with
         * fewer than two pointers it returns the previous angle. Example: pointers at (200,100)
         * and (100,100) give 0, and at (100,200) and (100,100) give 90.
         */
        private float angleOf(MotionEvent event) {
            try {
                this.rotationAngle = (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
            } catch (Exception e) {
                return this.rotationAngle;
            }
            return this.rotationAngle;
        }

        /**
         * Begins a new path at the offset touch point; resetting first drops anything left from
         * the previous stroke.
         */
        private void startStroke(float x, float y) {
            this.strokePath.reset();
            this.strokePath.moveTo(x, y);
            this.lastX = x;
            this.lastY = y;
        }

        /**
         * Ignores moves under 4 px on both axes to cut jitter; otherwise it adds a quadratic curve
         * with the last point as control and the midpoint as end, which rounds corners. Example:
         * from (100,100), a touch at (110,102) adds a curve ending at (105,101), and a touch at
         * (102,103) adds nothing.
         */
        private void continueStroke(float x, float y) {
            float dx = Math.abs(x - this.lastX);
            float dy = Math.abs(y - this.lastY);
            if (dx >= 4.0f || dy >= 4.0f) {
                this.strokePath.quadTo(this.lastX, this.lastY, (this.lastX + x) / 2.0f, (this.lastY + y) / 2.0f);
                this.lastX = x;
                this.lastY = y;
            }
        }

        /**
         * Runs on finger lift: ends the path at the last accepted point, draws it into the mask
         * and records a PathSnapshot of the path, maskMatrix and paint for redrawMask to replay.
         */
        private void finishStroke() {
            this.strokePath.lineTo(this.lastX, this.lastY);
            // onDraw stops drawing the path once it is reset below, so the closing segment is
            // applied to the mask here.
            this.maskCanvas.setMatrix(this.maskMatrix);
            this.maskCanvas.drawPath(this.strokePath, this.erasePaint);
            ImageEraseScreen.this.undoList.add(new PathSnapshot(this.strokePath, this.maskMatrix, this.erasePaint));
            this.strokePath.reset();
        }

        /**
         * Rebuilds the working image: a new editedBitmap the size of pageLayout with the given
         * bitmap drawn centred, a new maskCanvas on it, maskMatrix from the current viewMatrix,
         * and empty undo and redo lists. pageLayout must already have a non-zero size, since
         * createBitmap rejects zero dimensions.
         */
        private void loadMask(Bitmap bitmap) {
            this.baseBitmap = bitmap;
            ImageEraseScreen.this.editedBitmap = Bitmap.createBitmap(ImageEraseScreen.this.pageLayout.getWidth(), ImageEraseScreen.this.pageLayout.getHeight(), Bitmap.Config.ARGB_8888);
            this.maskCanvas = new Canvas(ImageEraseScreen.this.editedBitmap);
            // Centring offset, found with integer division before conversion to float. Example: a
            // 1080 x 1600 page and an 800 x 600 bitmap give offsets 140 and 500.
            float offsetX = (this.maskCanvas.getWidth() - bitmap.getWidth()) / 2;
            float offsetY = (this.maskCanvas.getHeight() - bitmap.getHeight()) / 2;
            this.maskMatrix = new Matrix();
            // Strokes arrive in view coordinates; inverting the display matrix maps them back onto
            // bitmap pixels.
            this.viewMatrix.invert(this.maskMatrix);
            this.maskCanvas.drawBitmap(bitmap, offsetX, offsetY, null);
            // Shader of the loaded bitmap; showImage(true) later replaces it with one built from
            // baseBitmap.
            this.brushShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.brushShader.setLocalMatrix(new Matrix(this.viewMatrix));
            // History from the previous image cannot be replayed on the new one, so both lists are
            // emptied.
            owner.undoList.clear();
            owner.redoList.clear();
            // baseBitmap becomes a copy of the centred full-page image, not the raw input, so
            // redrawMask can draw it at (0,0) and repair samples the same pixel positions the
            // strokes use.
            this.baseBitmap = ImageEraseScreen.this.editedBitmap.copy(Bitmap.Config.ARGB_8888, false);
            invalidate();
        }

        /**
         * Drops the repair shader and restores CLEAR mode, undoing what showImage(true) set on the
         * paint.
         */
        public void enableEraser() {
            setEraseMode(true);
            this.erasePaint.setColor(Color.TRANSPARENT);
            this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.erasePaint.setShader(null);
        }

        /**
         * Adds a black shadow layer of this blur radius, centred on the stroke, to every later
         * stroke; a radius of 0 removes the layer.
         */
        public void setBlurSize(int blurPower) {
            this.erasePaint.setShadowLayer(blurPower, 0.0f, 0.0f, Color.BLACK);
            invalidate();
        }

        public boolean isEraseMode() {
            return this.eraseMode;
        }

        /**
         * Rebuilds editedBitmap from scratch: identity matrix, clear to transparent, baseBitmap at
         * the origin, then each snapshot in undoList in order with its own matrix and paint. The
         * identity matrix is needed because maskCanvas still holds the matrix of the last stroke.
         */
        public void redrawMask() {
            this.maskCanvas.setMatrix(new Matrix());
            this.maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.maskCanvas.drawBitmap(this.baseBitmap, 0.0f, 0.0f, null);
            Iterator<PathSnapshot> it = owner.undoList.iterator();
            while (it.hasNext()) {
                PathSnapshot next = it.next();
                this.maskCanvas.setMatrix(next.getMatrix());
                this.maskCanvas.drawPath(next.getPath(), next.getPaint());
            }
        }

        /**
         * Moves the newest undone stroke back onto undoList and redraws; shows a toast when
         * nothing is left to redo.
         */
        public void redo() {
            if (!owner.redoList.isEmpty()) {
                owner.undoList.add(owner.redoList.remove(owner.redoList.size() - 1));
                redrawMask();
                invalidate();
                return;
            }
            Toast.makeText(owner, "No more redo", Toast.LENGTH_SHORT).show();
        }

        /**
         * Enters stroke mode; with true, strokes paint baseBitmap back in. The shader's local
         * matrix equals viewMatrix, and maskCanvas uses maskMatrix, its inverse, so each mask
         * pixel is sampled from the same pixel of baseBitmap. This holds because the repair button
         * re-inverts maskMatrix right after this call. With false, only the mode changes.
         */
        public void showImage(boolean mode) {
            setEraseMode(true);
            if (mode) {
                this.brushShader = new BitmapShader(this.baseBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                this.brushShader.setLocalMatrix(new Matrix(this.viewMatrix));
                this.erasePaint.setShader(this.brushShader);
                // Opaque white keeps the shader's pixels at full alpha, and a null xfermode
                // switches from clearing to normal painting.
                this.erasePaint.setColor(Color.WHITE);
                this.erasePaint.setXfermode(null);
            }
        }

        /**
         * Redraws at once so the brush cursor appears or disappears with the mode.
         */
        public void setEraseMode(boolean mode) {
            this.eraseMode = mode;
            invalidate();
        }

        public void setPanMode() {
            setEraseMode(false);
        }

        /**
         * Moves the newest stroke to redoList and rebuilds the image from baseBitmap plus the
         * remaining strokes; a toast reports an empty history.
         */
        public void undo() {
            if (!owner.undoList.isEmpty()) {
                owner.redoList.add(owner.undoList.remove(owner.undoList.size() - 1));
                redrawMask();
                invalidate();
                return;
            }
            Toast.makeText(owner, "No more undo", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onDraw(Canvas canvas){
            super.onDraw(canvas);
            if (ImageEraseScreen.this.editedBitmap != null) {
                canvas.drawBitmap(ImageEraseScreen.this.editedBitmap, this.viewMatrix, null);
                if (this.eraseMode) {
                    this.circleX = this.cursorX;
                    this.circleY = this.cursorY - this.touchOffset;
                    // Scales the icon to the brush diameter. Example: radius 25 and an icon 100 px
                    // wide give scale 0.5, and the translate below moves the icon's corner to the
                    // circle's top left.
                    this.iconScale = (this.brushRadius * 2.0f) / this.iconBitmap.getWidth();
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeWidth(5.0f);
                    paint.setColor(ImageEraseScreen.this.getResources().getColor(R.color.colorPrimary));
                    this.iconMatrix.setScale(this.iconScale, this.iconScale);
                    this.iconMatrix.postTranslate(this.circleX - this.brushRadius, this.circleY - this.brushRadius);
                    canvas.drawCircle(this.circleX, this.circleY, this.brushRadius, paint);
                    canvas.drawBitmap(this.iconBitmap, this.iconMatrix, null);
                    // Finger marker whose radius is one fortieth of the view width, found by
                    // integer division, e.g. 27 px on a 1080 px view.
                    canvas.drawCircle(this.cursorX, this.cursorY, this.viewWidth / 40, this.cursorPaint);
                    // maskMatrix is set each frame because redrawMask leaves the last snapshot's
                    // matrix on maskCanvas.
                    this.maskCanvas.setMatrix(this.maskMatrix);
                    this.maskCanvas.drawPath(this.strokePath, this.erasePaint);
                    return;
                }
                return;
            }
            // Reached only while editedBitmap is null, before loadMask has run.
            this.erasePaint.setTextSize(50.0f);
            canvas.drawText("No image", this.viewWidth / 4, this.viewHeight / 2, this.erasePaint);
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            this.viewWidth = width;
            this.viewHeight = height;
            loadMask(this.sourceBitmap);
        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            undoButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
            redoButton.setVisibility(View.VISIBLE);
            this.cursorX = motionEvent.getX();
            this.cursorY = motionEvent.getY();
            // The stroke is drawn above the finger so the touched area stays visible
            float strokeX = this.cursorX;
            float strokeY = this.cursorY - this.touchOffset;
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (this.eraseMode) {
                        // A new stroke makes the undone strokes unreachable, so the redo history
                        // is dropped.
                        if (!owner.redoList.isEmpty()) {
                            owner.redoList.clear();
                        }
                        startStroke(strokeX, strokeY);
                        break;
                    }
                    // Pan mode: remembers the matrix and the finger so ACTION_MOVE can translate
                    // relative to them.
                    this.savedMatrix.set(this.viewMatrix);
                    this.startPoint.set(motionEvent.getX(), motionEvent.getY());
                    this.touchMode = 1;
                    break;
                case MotionEvent.ACTION_UP:
                    if (this.eraseMode) {
                        finishStroke();
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.eraseMode) {
                        continueStroke(strokeX, strokeY);
                        break;
                    }
                    // Back to one finger after a pinch: re-anchors the drag at the current finger
                    // and matrix so the image does not jump.
                    if (this.touchMode == 2 && motionEvent.getPointerCount() == 1) {
                        this.savedMatrix.set(this.viewMatrix);
                        this.startPoint.set(motionEvent.getX(), motionEvent.getY());
                        this.touchMode = 1;
                    }
                    if (this.touchMode == 2) {
                        float span = spanOf(motionEvent);
                        // Spans of 10 px or less are skipped, so nearly touching fingers cannot
                        // produce a huge scale. Example: fingers 200 px apart at the start and 300
                        // px now give scale 1.5 about the midpoint.
                        if (span > 10.0f) {
                            this.viewMatrix.set(this.savedMatrix);
                            float scale = span / this.startSpan;
                            this.viewMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        }
                        if (this.pointerCoords != null) {
                            float angle = angleOf(motionEvent);
                            this.currentRotation = angle;
                            // Rotation is the change of angle since the second finger came down,
                            // applied about the view centre after the scale.
                            this.viewMatrix.postRotate(angle - this.startRotation, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
                            break;
                        }
                        this.viewMatrix.set(this.savedMatrix);
                        this.viewMatrix.postTranslate(motionEvent.getX() - this.startPoint.x, motionEvent.getY() - this.startPoint.y);
                        break;
                    }
                    // One-finger drag: restarts from savedMatrix and moves by the total finger
                    // travel since the drag began. Example: a start at (100,100) and a finger now
                    // at (160,80) shift the image by (60,-20).
                    this.viewMatrix.set(this.savedMatrix);
                    this.viewMatrix.postTranslate(motionEvent.getX() - this.startPoint.x, motionEvent.getY() - this.startPoint.y);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // In pan mode, a second finger records the start span, midpoint and angle.
                    // Only spans over 10 px enter pinch mode, and the matrix is saved then so
                    // scaling restarts from it.
                    if (!this.eraseMode) {
                        float span = spanOf(motionEvent);
                        this.startSpan = span;
                        if (span > 10.0f) {
                            this.savedMatrix.set(this.viewMatrix);
                            setMidpoint(this.midPoint, motionEvent);
                            this.touchMode = 2;
                        }
                        this.pointerCoords = new float[4];
                        this.pointerCoords[0] = motionEvent.getX(0);
                        this.pointerCoords[1] = motionEvent.getX(1);
                        this.pointerCoords[2] = motionEvent.getY(0);
                        this.pointerCoords[3] = motionEvent.getY(1);
                        this.startRotation = angleOf(motionEvent);
                        break;
                    }
                    break;
            }
            // Redraws after every event so the cursor follows the finger and onDraw pushes the
            // path into the mask.
            invalidate();
            return true;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int size, boolean fromUser)
    {
        switch (seekBar.getId())
        {
        case R.id.eraseseekbrushsize:
            if (this.eraseView == null)
            {
                return;
            }
            // Values of 25 or less are ignored, so this bar cannot make the stroke thinner than 26
            // px. Example: progress 60 sets stroke width 60 and radius 30.
            if (size > 25)
            {
                this.eraseView.erasePaint.setStrokeWidth(size);
                this.eraseView.brushRadius = size / 2.0f;
            }
            break;
        case R.id.eraseseekpointer:
            if (this.eraseView != null)
            {
                // The offset is twice the bar value; for example, the reset value 100 puts the
                // brush 200 px above the finger.
                this.eraseView.touchOffset = size * 2;
                break;
            }
            else
            {
                return;
            }
        case R.id.eraseseeksmooth:
            this.eraseView.setBlurSize(size);
            return;
        default:
            return;
        }
        this.eraseView.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    /**
     * Shown when Done finds the edited image blank. Back and outside taps cannot dismiss the
     * dialog. Its OK button sets wholeErased, so the next reset runs without its own confirmation,
     * and the negative button has an empty label.
     */
    private void showWholeEraseWarning()
    {
        DialogInterface.OnClickListener dListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                case DialogInterface.BUTTON_POSITIVE:
                    ImageEraseScreen.this.wholeErased = true;
                    dialog.cancel();
                    break;
                }
            }
        };
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("You erase whole Image, please click on reset button and erase image");
        dialogBuilder.setPositiveButton("Ok", dListener);
        dialogBuilder.setNegativeButton("", dListener);
        AlertDialog alertDialog = dialogBuilder.show();
        alertDialog.setCancelable(false);
        TextView tvmsg = alertDialog.findViewById(android.R.id.message);
        TextView btnYes = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        TextView btnNo = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Loads the font from assets each time the dialog opens and applies it, with the theme
        // colour, to the message and both buttons.
        Typeface face = Typeface.createFromAsset(getAssets(), "appfont.ttf");
        tvmsg.setTextSize(16);
        btnNo.setTextSize(15);
        btnYes.setTextSize(15);
        tvmsg.setTypeface(face);
        btnNo.setTypeface(face);
        btnYes.setTypeface(face);
        btnYes.setTextColor(getResources().getColor(R.color.colorPrimary));
        btnNo.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void onBackPressed()
    {
        DialogInterface.OnClickListener dListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent returnIntent = new Intent();
                    ImageEraseScreen.this.setResult(Activity.RESULT_CANCELED, returnIntent);
                    ImageEraseScreen.this.finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
                }
            }
        };
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("Do you want to go back without erase image?");
        dialogBuilder.setPositiveButton("Yes", dListener);
        dialogBuilder.setNegativeButton("No", dListener);
        AlertDialog alertDialog = dialogBuilder.show();
        TextView tvmsg = alertDialog.findViewById(android.R.id.message);
        TextView btnYes = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        TextView btnNo = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Typeface face = Typeface.createFromAsset(getAssets(), "appfont.ttf");
        tvmsg.setTextSize(16);
        btnNo.setTextSize(15);
        btnYes.setTextSize(15);
        tvmsg.setTypeface(face);
        btnNo.setTypeface(face);
        btnYes.setTypeface(face);
        btnYes.setTextColor(getResources().getColor(R.color.colorPrimary));
        btnNo.setTextColor(getResources().getColor(R.color.colorPrimary));

    }

    @Override
    public void onClick(View clickSrc)
    {
        switch (clickSrc.getId())
        {
        case R.id.btnerasezoom:
            // showImage(false) turns stroke mode on and setPanMode turns it off again, so the net
            // effect is pan mode with the paint left as it was.
            this.eraseView.showImage(false);
            this.eraseView.setPanMode();
            this.seekBarLayout.setVisibility(View.GONE);
            this.magicSeekLayout.setVisibility(View.GONE);
            this.zoomButton.setImageResource(R.drawable.erasezoom_presed);
            this.zoomButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
            this.eraseButton.setImageResource(R.drawable.eraser_unpresed);
            this.eraseButton.setBackgroundColor(Color.TRANSPARENT);
            this.magicEraseButton.setImageResource(R.drawable.magic_eraser_unpresed);
            this.magicEraseButton.setBackgroundColor(Color.TRANSPARENT);
            this.repairButton.setImageResource(R.drawable.repair_unpresed);
            this.repairButton.setBackgroundColor(Color.TRANSPARENT);
            break;
        case R.id.btnerase:
            this.eraseView.enableEraser();
            if (this.eraseView.isEraseMode() && editedBitmap != null)
            {
                // Re-derives maskMatrix from the current viewMatrix so strokes land under the
                // cursor after any pan or zoom since the last inversion; skipped while no image is
                // loaded.
                this.eraseView.viewMatrix.invert(this.eraseView.maskMatrix);
            }
            this.seekBarLayout.setVisibility(View.VISIBLE);
            this.magicSeekLayout.setVisibility(View.GONE);
            this.zoomButton.setImageResource(R.drawable.erasezoom_unpresed);
            this.zoomButton.setBackgroundColor(Color.TRANSPARENT);
            this.eraseButton.setImageResource(R.drawable.eraser_presed);
            this.eraseButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
            this.magicEraseButton.setImageResource(R.drawable.magic_eraser_unpresed);
            this.magicEraseButton.setBackgroundColor(Color.TRANSPARENT);
            this.repairButton.setImageResource(R.drawable.repair_unpresed);
            this.repairButton.setBackgroundColor(Color.TRANSPARENT);
            break;
        // Magic erase changes only the toolbar and shows the percent bar; the stroke mode and
        // paint stay as they were.
        case R.id.btnmagicerase:
            this.zoomButton.setImageResource(R.drawable.erasezoom_unpresed);
            this.zoomButton.setBackgroundColor(Color.TRANSPARENT);
            this.eraseButton.setImageResource(R.drawable.eraser_unpresed);
            this.eraseButton.setBackgroundColor(Color.TRANSPARENT);
            this.magicEraseButton.setImageResource(R.drawable.magic_eraser_presed);
            this.magicEraseButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
            this.repairButton.setImageResource(R.drawable.repair_unpresed);
            this.repairButton.setBackgroundColor(Color.TRANSPARENT);
            this.seekBarLayout.setVisibility(View.GONE);
            this.magicSeekLayout.setVisibility(View.VISIBLE);
            break;
        case R.id.btnrepair:
            this.zoomButton.setImageResource(R.drawable.erasezoom_unpresed);
            this.zoomButton.setBackgroundColor(Color.TRANSPARENT);
            this.eraseButton.setImageResource(R.drawable.eraser_unpresed);
            this.eraseButton.setBackgroundColor(Color.TRANSPARENT);
            this.magicEraseButton.setImageResource(R.drawable.magic_eraser_unpresed);
            this.magicEraseButton.setBackgroundColor(Color.TRANSPARENT);
            this.repairButton.setImageResource(R.drawable.repair_presed);
            this.repairButton.setBackgroundColor(getResources().getColor(R.color.whole_presscolor));
            this.seekBarLayout.setVisibility(View.VISIBLE);
            this.magicSeekLayout.setVisibility(View.GONE);
            this.eraseView.showImage(true);
            // As for the eraser, a pan or zoom since the mask was loaded must not shift the strokes.
            this.eraseView.viewMatrix.invert(this.eraseView.maskMatrix);
            break;
        case R.id.btneraseundo:
            this.eraseView.undo();
            break;
        case R.id.btneraseredo:
            this.eraseView.redo();
            break;
        case R.id.btnerasereset:
            // Nothing to reset when no stroke has been drawn or undone since the last load.
            if (this.undoList.isEmpty() && this.redoList.isEmpty())
            {
                Toast.makeText(this, "No more reset", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // A reset normally asks first; after the whole-erase warning it resets straight
                // away.
                if (!this.wholeErased)
                {
                    DialogInterface.OnClickListener dListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ImageEraseScreen.this.undoList.clear();
                                    ImageEraseScreen.this.redoList.clear();
                                    ImageEraseScreen.this.eraseView.loadMask(ImageEraseScreen.this.originalBitmap);
                                    // Setting a bar to a new value runs onProgressChanged, which
                                    // passes it to eraseView; a bar already at that value leaves
                                    // the brush as it is.
                                    ImageEraseScreen.this.percentSeek.setProgress(0);
                                    ImageEraseScreen.this.brushSizeSeek.setProgress(40);
                                    ImageEraseScreen.this.pointerSeek.setProgress(100);
                                    ImageEraseScreen.this.smoothSeek.setProgress(0);
                                    ImageEraseScreen.this.undoButton.setVisibility(View.GONE);
                                    ImageEraseScreen.this.resetButton.setVisibility(View.GONE);
                                    ImageEraseScreen.this.redoButton.setVisibility(View.GONE);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.cancel();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setMessage("Do you want to reset image?");
                    dialogBuilder.setPositiveButton("Yes", dListener);
                    dialogBuilder.setNegativeButton("No", dListener);
                    AlertDialog alertDialog = dialogBuilder.show();
                    TextView tvmsg = alertDialog.findViewById(android.R.id.message);
                    TextView btnYes = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    TextView btnNo = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    Typeface face = Typeface.createFromAsset(getAssets(), "appfont.ttf");
                    tvmsg.setTextSize(16);
                    btnNo.setTextSize(15);
                    btnYes.setTextSize(15);
                    tvmsg.setTypeface(face);
                    btnNo.setTypeface(face);
                    btnYes.setTypeface(face);
                    btnYes.setTextColor(getResources().getColor(R.color.colorPrimary));
                    btnNo.setTextColor(getResources().getColor(R.color.colorPrimary));
                    // The break leaves the switch with the dialog open; the reset itself happens
                    // in the listener above.
                    break;
                }
                // Reset without a dialog after the whole-erase warning; the flag is cleared so the
                // next reset asks again.
                wholeErased = false;
                undoList.clear();
                redoList.clear();
                eraseView.loadMask(originalBitmap);
                percentSeek.setProgress(0);
                brushSizeSeek.setProgress(40);
                pointerSeek.setProgress(100);
                smoothSeek.setProgress(0);
                undoButton.setVisibility(View.GONE);
                resetButton.setVisibility(View.GONE);
                redoButton.setVisibility(View.GONE);
                break;
            }
            break;
        case R.id.btnerasedone:
            Intent returnIntent;
            // The same static flags that onCreate used to pick the source are checked here in the
            // same order. The result goes back as an activity result to the editing or mirror
            // screen, or starts ImageEditingScreen after free cutting. A blank result shows the
            // warning and keeps this screen open.
            if (ImageEditingScreen.awaitingResult)
            {
                // The result travels in the static field, not in the Intent, which stays empty.
                ImageEraseScreen.sourceBitmap = this.editedBitmap;
                if (!ImageHelper.isBlank(ImageEraseScreen.sourceBitmap))
                {
                    returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                }
                else
                {
                    showWholeEraseWarning();
                    return;
                }
            }
            else if (!EchoMirrorScreen.erasePending)
            {
                ImageEraseScreen.sourceBitmap = this.editedBitmap;
                if (ImageHelper.isBlank(ImageEraseScreen.sourceBitmap))
                {
                    showWholeEraseWarning();
                    return;
                }
                Intent i = new Intent(this, ImageEditingScreen.class);
                startActivity(i);
            }
            else
            {
                ImageEraseScreen.sourceBitmap = this.editedBitmap;
                if (!ImageHelper.isBlank(ImageEraseScreen.sourceBitmap))
                {
                    returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                }
                else
                {
                    showWholeEraseWarning();
                    return;
                }
            }
            // Only a result that goes on closes the cutting screen; after the warning, back still
            // returns to cutting.
            FreeCuttingScreen.currentActivity.finish();
            StartingScreen.pickerOpened = false;
            finish();
            break;
        case R.id.btneraseback:
            onBackPressed();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageerasescreen);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        this.screenWidth = outMetrics.widthPixels;
        new ImageHelper(this);
        if (ImageEditingScreen.awaitingResult)
        {
            ImageEraseScreen.sourceBitmap = ImageEditingScreen.currentBitmap;
            this.screenWidth = outMetrics.widthPixels;
        }
        else if (EchoMirrorScreen.erasePending)
        {
            ImageEraseScreen.sourceBitmap = EchoMirrorScreen.mirrorBitmap;
        }
        else
        {
            ImageEraseScreen.sourceBitmap = FreeCuttingScreen.resultBitmap;
        }
        this.originalBitmap = ImageEraseScreen.sourceBitmap;
        this.zoomButton = findViewById(R.id.btnerasezoom);
        this.eraseButton = findViewById(R.id.btnerase);
        this.redoButton = findViewById(R.id.btneraseredo);
        this.undoButton = findViewById(R.id.btneraseundo);
        this.resetButton = findViewById(R.id.btnerasereset);
        this.seekBarLayout = findViewById(R.id.seekbarlay);
        this.magicSeekLayout = findViewById(R.id.magicseekview);
        this.doneButton = findViewById(R.id.btnerasedone);
        this.magicEraseButton = findViewById(R.id.btnmagicerase);
        this.repairButton = findViewById(R.id.btnrepair);
        this.backButton = findViewById(R.id.btneraseback);
        this.brushSizeSeek = findViewById(R.id.eraseseekbrushsize);
        this.brushSizeSeek.setMax(100);
        this.brushSizeSeek.setProgress(40);
        this.pointerSeek = findViewById(R.id.eraseseekpointer);
        this.pointerSeek.setMax(200);
        this.pointerSeek.setProgress(100);
        this.smoothSeek = findViewById(R.id.eraseseeksmooth);
        this.smoothSeek.setMax(50);
        this.smoothSeek.setProgress(0);
        this.percentSeek = findViewById(R.id.seekperc);
        this.percentSeek.setMax(100);
        this.percentSeek.setProgress(0);
        this.pointerSeek.setOnSeekBarChangeListener(this);
        this.brushSizeSeek.setOnSeekBarChangeListener(this);
        this.smoothSeek.setOnSeekBarChangeListener(this);
        this.percentSeek.setOnSeekBarChangeListener(this);
        this.zoomButton.setOnClickListener(this);
        this.eraseButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);
        this.undoButton.setOnClickListener(this);
        this.resetButton.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        this.magicEraseButton.setOnClickListener(this);
        this.repairButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.pageLayout = findViewById(R.id.flPage);
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16)
        {
            this.pageLayout.setBackgroundDrawable(BackgroundFactory.createBackground());
        }
        else
        {
            this.pageLayout.setBackground(BackgroundFactory.createBackground());
        }
        this.pageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener stays registered and fires on every layout pass; viewReady makes
                // the setup below run once.
                if (!ImageEraseScreen.this.viewReady)
                {
                    ImageEraseScreen.this.viewReady = true;
                    ImageEraseScreen.this.eraseView = new EraseView(ImageEraseScreen.this, ImageEraseScreen.this, ImageEraseScreen.this.originalBitmap);
                    ImageEraseScreen.this.pageLayout.addView(ImageEraseScreen.this.eraseView);
                    // The screen opens in pan mode, so the first touches move the image until a
                    // tool is chosen.
                    ImageEraseScreen.this.eraseView.setPanMode();
                    if (ImageEraseScreen.this.eraseView.isEraseMode() && ImageEraseScreen.this.editedBitmap != null)
                    {
                        ImageEraseScreen.this.eraseView.viewMatrix.invert(ImageEraseScreen.this.eraseView.maskMatrix);
                    }
                }
            }
        });
    }
}
