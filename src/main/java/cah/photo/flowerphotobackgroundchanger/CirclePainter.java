/*
 * Keeps two paints and one reusable path for drawing a circle: a black 8-pixel outline and a gray
 * filled interior whose alpha callers can change. resetCircle clears the path before adding a
 * single circle, so the path only ever holds the latest circle. The getters return the live
 * objects rather than copies, so changes made through them affect later drawing.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class CirclePainter {

    private Paint strokePaint;
    private Paint fillPaint;
    private Path path;

    public CirclePainter() {

        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeWidth(8);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint();
        fillPaint.setColor(Color.GRAY);
        fillPaint.setStrokeWidth(8);
        fillPaint.setStyle(Paint.Style.FILL);
        path = new Path();
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public Paint getStrokePaint() {
        return strokePaint;
    }

    public Path getPath() {
        return path;
    }

    public void resetCircle(float x, float y, float r, Path.Direction direction) {
        path.reset();
        path.addCircle(x, y, r, direction);
    }

    public void setFillAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
    }

}
