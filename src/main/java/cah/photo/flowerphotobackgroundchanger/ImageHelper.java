/*
 * Static image and preference helpers: a random offset, mirroring and rotating bitmaps, correcting
 * a bitmap from its EXIF orientation tag, looking up a content Uri's file path, testing for an
 * all-zero bitmap, and reading or writing a few counters and flags in the SAVED_DATA preferences.
 * fixOrientation reads the tag and hands the bitmap to rotateBitmap or flipBitmap, each of which
 * builds a transformed bitmap. The preference methods share the static prefs and prefsEditor
 * fields that only the constructor fills, so an ImageHelper must be constructed once before any of
 * them is called.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class ImageHelper {
    public static int randomOffset()
    {
        Random random = new Random();
        // nextInt(36) yields 0 to 35, so the result is 15 to 50 inclusive; for example, a draw of
        // 35 gives 50.
        int randomResult = random.nextInt(36);

        return randomResult + 15;
    }

    public static Bitmap flipBitmap(Bitmap source, boolean flipHorizontal, boolean flipVertical)
    {
        Matrix transform = new Matrix();
        // A scale of -1 mirrors that axis and 1 leaves it alone, so passing false for both flags
        // gives an identity matrix.
        transform.preScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), transform, true);
    }

    /**
     * Returns null when the resolver gives no cursor. An empty cursor or a missing DATA column is
     * not handled here; the cursor is still closed.
     */
    public static String getDataPath(Context context, Uri uri) {
        Cursor cursor = null;
        String[] proj = { MediaStore.Images.Media.DATA };

        cursor = context.getContentResolver().query(uri,  proj, null, null, null);
        if (cursor != null) {

            try {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(proj[0]);
                return cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        }

        return null;
    }
    /**
     * Every constructor call replaces both fields, and all the setters share this single editor.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static String prefsName = "SAVED_DATA";
    public ImageHelper(Context context){
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }
    //======Shared Preference
    //1. set instructionCount
    public static void setInstructionCount(int instructionCount){


        // The getter reads the same "setInstructionCount" key, so the two strings must stay equal.
        // commit writes to storage synchronously on the calling thread.
        prefsEditor.putInt("setInstructionCount", instructionCount);
        prefsEditor.commit();
    }

    //2. get instructionCount
    public static int getInstructionCount(){

        // Returns 0 when no count has ever been saved.
        return prefs.getInt("setInstructionCount", 0);
    }

    //3. set laterCount
    public static void setLaterCount(int laterCount){


        // The key "setLaterCount" is shared with getLaterCount.
        prefsEditor.putInt("setLaterCount", laterCount);
        prefsEditor.commit();
    }

    //4. get laterCount
    public static int getLaterCount(){

        return prefs.getInt("setLaterCount", 0);
    }


    //5. set FirstTimeRateUs
    public static void setFirstTimeRateUs(boolean isFirstTimeRateUs){

        // The key "set_FirstTimeRateUs" does not match the method name, and isFirstTimeRateUs must
        // use the same string.
        prefsEditor.putBoolean("set_FirstTimeRateUs", isFirstTimeRateUs);
        prefsEditor.commit();
    }

    //6. get isFirstTimeRateUs
    public static boolean isFirstTimeRateUs(){

        // Returns false until the flag has been saved once.
        return  prefs.getBoolean("set_FirstTimeRateUs",false);
    }


    //7. set RateUsFinished
    public static void setRateUsFinished(boolean isRateUsFinished){

        // The stored key is "set_RateUsFinish", which isRateUsFinished reads back.
        prefsEditor.putBoolean("set_RateUsFinish", isRateUsFinished);
        prefsEditor.commit();
    }

    //8. get isRateUsFinished
    public static boolean isRateUsFinished(){

        return  prefs.getBoolean("set_RateUsFinish",false);
    }





    ///check blank bitmap
    public static boolean isBlank(Bitmap bmp){
        // A freshly created bitmap of the same size and config has all-zero pixels, and sameAs
        // compares size, config and pixel data, so this is true only when every pixel of bmp is
        // zero.
        return bmp.sameAs(
                Bitmap.createBitmap(bmp.getWidth(),
                        bmp.getHeight(),
                        bmp.getConfig()));
    }
    /**
     * Rotates about the origin, and createBitmap sizes the result to the rotated bounds; for
     * example, 400x300 turned by 90 degrees becomes 300x400. Passing true enables filtering when
     * sampling.
     */
    public static Bitmap rotateBitmap(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }
    /**
     * Above SDK 23, the EXIF data is read from the content stream; otherwise it is read from the
     * file named by uri.getPath(). The transpose and transverse orientations fall into the default
     * case and return the bitmap unchanged.
     */
    public static Bitmap fixOrientation(Context context,Bitmap bitmap,Uri originalImageUri) throws IOException {

        ExifInterface exifInterface;
        InputStream input;
        input = context.getContentResolver().openInputStream(originalImageUri);
        if(Build.VERSION.SDK_INT>23) {
            exifInterface = new ExifInterface(input);
        } else{
            exifInterface=new ExifInterface(originalImageUri.getPath());
        }
        // ExifInterface parses the tags in its constructor, so the stream can be closed before the
        // tag is read.
        input.close();
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return ImageHelper.rotateBitmap(bitmap, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return ImageHelper.rotateBitmap(bitmap, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return ImageHelper.rotateBitmap(bitmap, 270);
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return ImageHelper.flipBitmap(bitmap, true, false);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return ImageHelper.flipBitmap(bitmap, false, true);
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return bitmap;
        }
    }
}
