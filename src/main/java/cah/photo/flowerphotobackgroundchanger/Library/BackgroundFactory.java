package cah.photo.flowerphotobackgroundchanger.Library;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Makes the backdrop put behind pictures that can have transparent parts.
 */
public class BackgroundFactory {

    /**
     * A grey and white checkerboard, repeated in both directions, so that transparent parts of a
     * picture drawn over it show as squares of 8 dp.
     */
    public static Drawable createBackground() {
        Resources res = Resources.getSystem();
        int cell = Math.round(8 * res.getDisplayMetrics().density);
        Bitmap tile = Bitmap.createBitmap(cell * 2, cell * 2, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(tile);
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, cell, cell, paint);
        canvas.drawRect(cell, cell, cell * 2, cell * 2, paint);
        BitmapDrawable drawable = new BitmapDrawable(res, tile);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }
}
