package cah.photo.flowerphotobackgroundchanger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal strip of colour swatches of equal width: white at position 0, then the colour
 * wheel in 10° steps from orange round to red at position 36, then black at 37. The selected
 * swatch is framed. The strip takes its height from the layout.
 */
public class ColorSlider extends View {

	public interface OnColorChangeListener {
		void onColorChanged(int position, int color);
	}

	private final int[] colors = new int[38];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangeListener listener;
	private int selection = -1;

	public ColorSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		colors[0] = Color.WHITE;
		for (int i = 1; i <= 36; i++) {
			colors[i] = Color.HSVToColor(new float[]{(i * 10) % 360, 1f, 1f});
		}
		colors[37] = Color.BLACK;
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void setListener(OnColorChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Marks the swatch at position without telling the listener.
	 */
	public void setSelection(int position) {
		selection = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = (float) getWidth() / colors.length;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			canvas.drawRect(i * width, 0, (i + 1) * width, getHeight(), paint);
		}
		if (selection >= 0) {
			// A grey frame shows on white and black swatches as well as on the hues.
			float inset = paint.getStrokeWidth() / 2;
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.DKGRAY);
			canvas.drawRect(selection * width + inset, inset, (selection + 1) * width - inset,
					getHeight() - inset, paint);
		}
	}

	/**
	 * A press or a drag picks the swatch under the finger. The listener hears each new swatch
	 * once, not every move over the same one.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			int position = (int) (event.getX() * colors.length / getWidth());
			position = Math.max(0, Math.min(colors.length - 1, position));
			if (action == MotionEvent.ACTION_DOWN || position != selection) {
				setSelection(position);
				if (listener != null) {
					listener.onColorChanged(position, colors[position]);
				}
			}
		}
		return true;
	}
}
