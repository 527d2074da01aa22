package cah.photo.flowerphotobackgroundchanger.touch;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger, and scales and rotates it with two. The view's
 * translation, scale and rotation properties change; its layout stays. Touch points are taken in
 * the parent's coordinates, which do not change as the view moves under the fingers.
 */
public class ImageTouchListener implements View.OnTouchListener {

	private float lastX, lastY;
	private float startDistance, startAngle, startScale, startRotation;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float[] points = toParent(view, event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = points[0];
				lastY = points[1];
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2) {
					startDistance = distance(points);
					startAngle = angle(points);
					startScale = view.getScaleX();
					startRotation = view.getRotation();
					lastX = (points[0] + points[2]) / 2;
					lastY = (points[1] + points[3]) / 2;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// With two fingers their midpoint drags the view while their spread and turn
				// scale and rotate it about its centre.
				float x = points[0], y = points[1];
				if (event.getPointerCount() >= 2) {
					x = (points[0] + points[2]) / 2;
					y = (points[1] + points[3]) / 2;
					float scale = startScale * distance(points) / startDistance;
					view.setScaleX(scale);
					view.setScaleY(scale);
					view.setRotation(startRotation + angle(points) - startAngle);
				}
				view.setTranslationX(view.getTranslationX() + x - lastX);
				view.setTranslationY(view.getTranslationY() + y - lastY);
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The drag goes on from the finger that stays, so the view does not jump.
				int stay = event.getActionIndex() == 0 ? 1 : 0;
				lastX = points[2 * stay];
				lastY = points[2 * stay + 1];
				break;
		}
		return true;
	}

	/**
	 * The first two pointers as x, y pairs in the parent's coordinates.
	 */
	private static float[] toParent(View view, MotionEvent event) {
		int count = Math.min(2, event.getPointerCount());
		float[] points = new float[4];
		for (int i = 0; i < count; i++) {
			points[2 * i] = event.getX(i);
			points[2 * i + 1] = event.getY(i);
		}
		Matrix matrix = new Matrix(view.getMatrix());
		matrix.postTranslate(view.getLeft(), view.getTop());
		matrix.mapPoints(points);
		return points;
	}

	private static float distance(float[] p) {
		return (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
	}

	private static float angle(float[] p) {
		return (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0]));
	}
}
