package cah.photo.flowerphotobackgroundchanger.addSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws its stickers in the order they were added, the selected one last. A press on a sticker
 * selects it, brings it to the top and shows its frame and icons again; one finger drags it and
 * two fingers scale and rotate it. The round icon with an X on the selected sticker's top-left
 * corner deletes it. A press beside every sticker drops the selection and is not consumed, so it
 * reaches the views below.
 */
public class StickerView extends View {

	private final ArrayList<DrawableSticker> stickers = new ArrayList<>();
	private DrawableSticker current;
	private boolean showBorder = true, showIcons = true;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float iconRadius;
	private boolean twoFingers;
	private float lastX, lastY;
	private final Matrix startMatrix = new Matrix();
	private float startDistance, startAngle, startMidX, startMidY;

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		iconRadius = 12 * density;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * density);
		borderPaint.setColor(Color.WHITE);
		iconPaint.setStrokeWidth(2 * density);
	}

	/**
	 * Adds the sticker centred in the view, scaled so its longer side is a third of the view's
	 * shorter side, and selects it.
	 */
	public void addSticker(DrawableSticker sticker) {
		float scale = Math.min(getWidth(), getHeight()) / 3f
				/ Math.max(sticker.getWidth(), sticker.getHeight());
		sticker.matrix.setScale(scale, scale);
		sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2,
				(getHeight() - sticker.getHeight() * scale) / 2);
		stickers.add(sticker);
		select(sticker);
	}

	public void setShowBorder(boolean show) {
		showBorder = show;
		invalidate();
	}

	public void setShowIcons(boolean show) {
		showIcons = show;
		invalidate();
	}

	private void select(DrawableSticker sticker) {
		current = sticker;
		stickers.remove(sticker);
		stickers.add(sticker);
		showBorder = true;
		showIcons = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (DrawableSticker sticker : stickers) {
			sticker.draw(canvas);
		}
		if (current == null) {
			return;
		}
		float[] c = current.getCorners();
		if (showBorder) {
			for (int i = 0; i < 8; i += 2) {
				canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
			}
		}
		if (showIcons) {
			float d = iconRadius / 2;
			iconPaint.setColor(Color.RED);
			canvas.drawCircle(c[0], c[1], iconRadius, iconPaint);
			iconPaint.setColor(Color.WHITE);
			canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, iconPaint);
			canvas.drawLine(c[0] - d, c[1] + d, c[0] + d, c[1] - d, iconPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		// After a delete the rest of that touch has no sticker to move.
		if (current == null && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
			return true;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (current != null && showIcons) {
					float[] c = current.getCorners();
					if (Math.hypot(x - c[0], y - c[1]) <= iconRadius) {
						stickers.remove(current);
						current = null;
						invalidate();
						return true;
					}
				}
				// The top sticker under the finger wins.
				for (int i = stickers.size() - 1; i >= 0; i--) {
					if (stickers.get(i).contains(x, y)) {
						select(stickers.get(i));
						twoFingers = false;
						lastX = x;
						lastY = y;
						return true;
					}
				}
				current = null;
				invalidate();
				return false;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2) {
					twoFingers = true;
					startMatrix.set(current.matrix);
					startDistance = distance(event);
					startAngle = angle(event);
					startMidX = (event.getX(0) + event.getX(1)) / 2;
					startMidY = (event.getY(0) + event.getY(1)) / 2;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Two fingers scale and turn the sticker as it was when the second one landed,
				// about their first midpoint, and then carry it along with the midpoint.
				if (twoFingers && event.getPointerCount() >= 2) {
					float scale = distance(event) / startDistance;
					current.matrix.set(startMatrix);
					current.matrix.postScale(scale, scale, startMidX, startMidY);
					current.matrix.postRotate(angle(event) - startAngle, startMidX, startMidY);
					current.matrix.postTranslate((event.getX(0) + event.getX(1)) / 2 - startMidX,
							(event.getY(0) + event.getY(1)) / 2 - startMidY);
				} else if (!twoFingers) {
					current.matrix.postTranslate(x - lastX, y - lastY);
					lastX = x;
					lastY = y;
				}
				invalidate();
				break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
				event.getX(1) - event.getX(0)));
	}
}
