package cah.photo.flowerphotobackgroundchanger.addtext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import java.util.HashMap;

/**
 * Editable text that shrinks its size until the text fits inside the view: its wrapped lines fit
 * the height and no single word is wider than the view. setTextSize(float) sets the largest size,
 * in sp; the fitted size is never below 8 sp.
 */
@SuppressLint("AppCompatCustomView")
public class AutoResizeTextView extends EditText {

	private float maxTextSize;
	private final float minTextSize;
	/**
	 * Fitted sizes by text, valid for the current box size, font, spacing and largest size.
	 */
	private HashMap<String, Float> sizeCache = new HashMap<>();
	private boolean sizeCacheEnabled = true;
	private Typeface cachedTypeface;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
				getResources().getDisplayMetrics());
	}

	public void setEnableSizeCache(boolean enable) {
		sizeCacheEnabled = enable;
		sizeCache.clear();
	}

	@Override
	public void setTextSize(float size) {
		maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				getResources().getDisplayMetrics());
		sizeCache.clear();
		refreshTextSize();
	}

	/**
	 * Adds r, g and b to every channel of the drawn text; zeros leave the text colour as it is.
	 */
	public void applyTint(int r, int g, int b) {
		getPaint().setColorFilter(new LightingColorFilter(Color.WHITE, Color.rgb(r, g, b)));
		invalidate();
	}

	public void applyShadow(float radius, float dx, float dy, int color) {
		setShadowLayer(radius, dx, dy, color);
	}

	public void clearShadow() {
		setShadowLayer(0, 0, 0, Color.TRANSPARENT);
	}

	public void applySpacing(float multiplier, float extra) {
		setLineSpacing(extra, multiplier);
		sizeCache.clear();
		refreshTextSize();
	}

	/**
	 * Sets the largest size at which the current text fits the view, found by halving the range
	 * between the smallest and largest size. Before layout there is no box to fit, and the view
	 * refits when it gets its size.
	 */
	public void refreshTextSize() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		if (getTypeface() != cachedTypeface) {
			cachedTypeface = getTypeface();
			sizeCache.clear();
		}
		// An empty box is fitted for one blank, so the cursor keeps a line height that fits.
		String text = getText().length() == 0 ? " " : getText().toString();
		Float size = sizeCacheEnabled ? sizeCache.get(text) : null;
		if (size == null) {
			float low = minTextSize, high = maxTextSize;
			while (high - low > 0.5f) {
				float middle = (low + high) / 2;
				if (fits(text, middle, width, height)) {
					low = middle;
				} else {
					high = middle;
				}
			}
			size = fits(text, high, width, height) ? high : low;
			if (sizeCacheEnabled) {
				sizeCache.put(text, size);
			}
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	private boolean fits(String text, float size, int width, int height) {
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		for (String word : text.split("\\s+")) {
			if (paint.measureText(word) > width) {
				return false;
			}
		}
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
				.setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
				.setIncludePad(getIncludeFontPadding())
				.build();
		return layout.getHeight() <= height;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		sizeCache.clear();
		refreshTextSize();
	}

	/**
	 * A new font refits the text, as a change of text or size does.
	 */
	@Override
	public void setTypeface(Typeface typeface) {
		super.setTypeface(typeface);
		// TextView's constructor sets its typeface before this class's fields exist.
		if (sizeCache != null) {
			refreshTextSize();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// TextView's constructor sets its text before this class's fields exist.
		if (sizeCache != null) {
			refreshTextSize();
		}
	}
}
