package cah.photo.flowerphotobackgroundchanger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn in the app's own font, the asset appfont.ttf.
 */
@SuppressLint("AppCompatCustomView")
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typeface.createFromAsset(context.getAssets(), "appfont.ttf"));
	}
}
