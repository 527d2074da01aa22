package cah.photo.flowerphotobackgroundchanger.Library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Transparent overlay on the image layout on which a finger traces free-hand outlines. Each
 * outline is closed when the finger lifts and kept in CutterState, whose bounds grow to hold it.
 * While tracing, the zoom view shows the area under the finger magnified.
 */
public class CutterView extends View {

    /** Side of the magnified picture, in pixels. */
    private static final int ZOOM_SIZE = 240;
    /** How many times the zoom view magnifies. */
    private static final float ZOOM_FACTOR = 2.0f;

    /**
     * The outline stroke, shared by every path. Callers may change it, e.g. make it transparent
     * before capturing the layout, so each new view makes it visible again.
     */
    public static Paint pathPaint = new Paint();

    private Path currentPath;
    private ImageView ib;
    private ImageView zoom;
    private RelativeLayout main;
    private final Bitmap zoomBitmap = Bitmap.createBitmap(ZOOM_SIZE, ZOOM_SIZE, Bitmap.Config.ARGB_8888);
    private final Canvas zoomCanvas = new Canvas(zoomBitmap);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * width and height are the view's layout size, e.g. -1 (MATCH_PARENT) to cover the layout it
     * is added to.
     */
    public CutterView(Context context, int width, int height) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        float density = context.getResources().getDisplayMetrics().density;
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(3 * density);
        pathPaint.setColor(Color.CYAN);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2);
        markPaint.setColor(Color.RED);
    }

    /**
     * The view behind the picture; the zoom draws it first, so that it shows what lies under the
     * finger.
     */
    public void setIb(ImageView ib) {
        this.ib = ib;
    }

    public void setZoom(ImageView zoom) {
        this.zoom = zoom;
        zoom.setImageBitmap(this.zoomBitmap);
    }

    /**
     * The image layout this view covers. Paths are in its coordinates, and the zoom copies from it.
     */
    public void setMain(RelativeLayout main) {
        this.main = main;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Pair<Path, Paint> pair : CutterState.paths) {
            canvas.drawPath(pair.first, pair.second);
        }
        if (this.currentPath != null) {
            canvas.drawPath(this.currentPath, pathPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.currentPath = new Path();
                this.currentPath.moveTo(x, y);
                this.zoom.setVisibility(View.VISIBLE);
                showZoom(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                this.currentPath.lineTo(x, y);
                showZoom(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.currentPath.close();
                addPath(this.currentPath);
                this.currentPath = null;
                this.zoom.setVisibility(View.INVISIBLE);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * Adds a closed path to CutterState and grows the bounds to hold it. The first path sets the
     * bounds, since the zero bounds of an empty list hold no area. A tap, which traces nothing, is
     * not added.
     */
    private void addPath(Path path) {
        RectF r = new RectF();
        path.computeBounds(r, true);
        if (r.width() == 0 && r.height() == 0) {
            return;
        }
        int l = (int) Math.floor(r.left);
        int t = (int) Math.floor(r.top);
        int rt = (int) Math.ceil(r.right);
        int b = (int) Math.ceil(r.bottom);
        if (CutterState.paths.isEmpty()) {
            CutterState.left = l;
            CutterState.top = t;
            CutterState.right = rt;
            CutterState.bottom = b;
        } else {
            CutterState.left = Math.min(CutterState.left, l);
            CutterState.top = Math.min(CutterState.top, t);
            CutterState.right = Math.max(CutterState.right, rt);
            CutterState.bottom = Math.max(CutterState.bottom, b);
        }
        CutterState.paths.add(new Pair<>(path, pathPaint));
    }

    /**
     * Draws the area around (x, y) of the image layout, with the outline traced so far, magnified
     * into the zoom view, and marks the finger's point at its centre.
     */
    private void showZoom(float x, float y) {
        this.zoomBitmap.eraseColor(Color.WHITE);
        this.zoomCanvas.save();
        this.zoomCanvas.scale(ZOOM_FACTOR, ZOOM_FACTOR);
        float half = ZOOM_SIZE / (2 * ZOOM_FACTOR);
        this.zoomCanvas.translate(half - x, half - y);
        int[] mainPos = new int[2];
        int[] ibPos = new int[2];
        this.main.getLocationInWindow(mainPos);
        this.ib.getLocationInWindow(ibPos);
        this.zoomCanvas.save();
        this.zoomCanvas.translate(ibPos[0] - mainPos[0], ibPos[1] - mainPos[1]);
        this.ib.draw(this.zoomCanvas);
        this.zoomCanvas.restore();
        this.main.draw(this.zoomCanvas);
        this.zoomCanvas.restore();
        this.zoomCanvas.drawCircle(ZOOM_SIZE / 2f, ZOOM_SIZE / 2f, 8, this.markPaint);
        this.zoom.invalidate();
    }
}
