/*
 * Captures a path, a matrix and a paint by copying each through its copy constructor, so later
 * changes to the caller's objects do not alter the snapshot. The getters return the stored copies
 * themselves.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class PathSnapshot {
    Matrix matrix;
    Paint paint;
    Path path;

    public PathSnapshot(Path pathCopy, Matrix matrixCopy, Paint paintCopy)
    {
        this.path = new Path(pathCopy);
        this.matrix = new Matrix(matrixCopy);
        this.paint = new Paint(paintCopy);
    }
    public Matrix getMatrix()
    {
        return this.matrix;
    }

    public Paint getPaint()
    {
        return this.paint;
    }

    public Path getPath()
    {
        return this.path;
    }
}
