/*
 * Draws a circular brush preview centred in the view, sized from shapeRadiusRatio times the shared
 * CustomColorSplashView.strokeScale, with CirclePainter supplying the path and paints.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class BrushView extends View {

    /**
     * When true, only the outline is drawn; when false, the circle is filled as well.
     */
    boolean extraStroke = true;
    float shapeRadiusRatio;
    CirclePainter shape;


    public void initShape() {
        this.shape = new CirclePainter();
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initShape();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        if (w == 0.0f || h == 0.0f) {
            return;
        }

        float radiusSize = shapeRadiusRatio * CustomColorSplashView.strokeScale;
        final float shapeSizeDiv2 = radiusSize / 2.0f;

        // Example: ratio times strokeScale of 320 gives a half-size of 160 and a newSize of 320,
        // above 150, so the view is resized to 360 by 360, which is 320 plus a 20 margin on each
        // side.
        int newSize = (int) shapeSizeDiv2;

        newSize *= 2;

        // Grow the view when the brush no longer fits
        if (newSize > 50 + 100) {
            // The parent must be a RelativeLayout; with any other parent this cast throws a
            // ClassCastException.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

            int ds = 20;
            lp.width = (int) (2.0f * shapeSizeDiv2) + ds * 2;
            lp.height = (int) (2.0f * shapeSizeDiv2) + ds * 2;
            lp.alignWithParent = (true);
            setLayoutParams(lp);
        }

        float cx = w / 2.0f;
        float cy = h / 2.0f;

        // shapeSizeDiv2 is the circle's radius, so the drawn diameter equals radiusSize.
        shape.resetCircle(cx, cy, shapeSizeDiv2, Path.Direction.CCW);
        canvas.drawPath(this.shape.getPath(), this.shape.getStrokePaint());
        if (!extraStroke) {
            canvas.drawPath(this.shape.getPath(), this.shape.getFillPaint());
        }
    }

    public void setShapeOpacity(float opacity) {

    }

    public void setShapeRadiusRatio(float ratio) {
        // This only stores the ratio; the preview changes at the next onDraw.
        this.shapeRadiusRatio = ratio;
    }
}
