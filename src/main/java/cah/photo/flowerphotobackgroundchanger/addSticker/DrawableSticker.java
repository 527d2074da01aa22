package cah.photo.flowerphotobackgroundchanger.addSticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * A sticker made from a Drawable. Its matrix maps the drawable's own bounds, from 0,0 to its
 * intrinsic size, to its place, scale and rotation in the StickerView.
 */
public class DrawableSticker {

	private final Drawable drawable;
	final Matrix matrix = new Matrix();

	public DrawableSticker(Drawable drawable) {
		this.drawable = drawable;
		drawable.setBounds(0, 0, getWidth(), getHeight());
	}

	int getWidth() {
		return drawable.getIntrinsicWidth();
	}

	int getHeight() {
		return drawable.getIntrinsicHeight();
	}

	void draw(Canvas canvas) {
		canvas.save();
		canvas.concat(matrix);
		drawable.draw(canvas);
		canvas.restore();
	}

	/**
	 * The corners top-left, top-right, bottom-right and bottom-left as x, y pairs in the view.
	 */
	float[] getCorners() {
		float[] corners = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
		matrix.mapPoints(corners);
		return corners;
	}

	boolean contains(float x, float y) {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		float[] point = {x, y};
		inverse.mapPoints(point);
		return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
	}
}
