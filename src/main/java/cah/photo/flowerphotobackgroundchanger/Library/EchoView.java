package cah.photo.flowerphotobackgroundchanger.Library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The container of the echo mirror screen, into which the inflated echo layout is added.
 */
public class EchoView extends RelativeLayout {

    public EchoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
