/*
 * An Android screen that loads a photo, fits it into a layout area, lets the user trace a
 * free-hand outline with a CutterView, and crops the traced region into a bitmap passed on through
 * static fields. onCreate picks the image source: a file path extra, the bitmap held by
 * ImageEditingScreen, or a shared stream URI that is copied into the cache and decoded on a
 * background task. Once the layout is measured, the source is scaled to fit and handed to
 * showBitmap, which after a short delay rebuilds the cutter overlay. Rotate and flip clear the
 * traced state in CutterState before redrawing. The done button masks a capture of the layout with
 * the traced paths, crops it, stores it in resultBitmap and then returns a result or opens the
 * erase or mirror screen.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cah.photo.flowerphotobackgroundchanger.Library.CutterState;
import cah.photo.flowerphotobackgroundchanger.Library.CutterView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FreeCuttingScreen extends AppCompatActivity implements View.OnTouchListener {


    /**
     * Set by the done button to the cropped cut, or to the whole current bitmap when the traced
     * width is 5 pixels or less.
     */
    public static Bitmap resultBitmap;
    /**
     * Static so that the layout callback and the background load task share it; the layout
     * callback replaces it with a copy fitted to the layout.
     */
    public static Bitmap sourceBitmap;
    public static Activity currentActivity;
    RelativeLayout cutContainer;
    RelativeLayout handContainer;
    Drawable drawable;
    CutterView cutterView;
    /**
     * Size of the bitmap last passed to showBitmap, used by onTouch to find the centre of the
     * scaled image.
     */
    int bitmapHeight, bitmapWidth;
    /**
     * Measured size of imageLayout, read once in the first layout callback; it stays 0 until then
     * and is the box that rotate and flip fit into.
     */
    int layoutHeight;
    int layoutWidth;
    ImageView cutImageView, bitImageView, zoomImageView;
    RelativeLayout imageLayout;
    LinearLayout dialogLayout;
    ImageView backButton, doneButton, rotateButton, flipButton, handImage;
    float rotation = 0.0f;
    int viewHeight = 0;
    int viewWidth = 0;
    /**
     * 0 mirrors left-right and 1 mirrors top-bottom in flipBitmap; the rotate button toggles it,
     * so each rotation switches the axis the next flip uses.
     */
    int flipMode = 0;
    float scale = 0.8f;
    /**
     * showBitmap multiplies scale into this matrix on every call without resetting it, while
     * onTouch rebuilds it from scratch.
     */
    private Matrix imageMatrix = new Matrix();
    private float translateX = 0;
    private float translateY = 0;
    /**
     * Cached copy of a shared URI, written in onCreate and read by LoadImageTask.
     */
    File tempFile;
    private FrameLayout adContainer;
    private AdView adView;


    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's current size, so the view must
     * already be laid out; a zero width or height makes createBitmap throw.
     */
    public static Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises the factor until
     * the decoded area fits. For a 4000x3000 image with a 1080x810 request: both ratios
     * round(3.70) = 4, giving 12,000,000 / 16 = 750,000 pixels, which is under the 1,749,600
     * limit, so 4 is returned.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);
            // Taking the smaller ratio keeps neither decoded side below its requested size.
            sampleSize = heightRatio >= widthRatio ? widthRatio : heightRatio;
        }
        // Keep the decoded pixel count within twice the requested area
        float totalPixels = width * height;
        float maxPixels = reqWidth * reqHeight * 2;
        while (totalPixels / (sampleSize * sampleSize) > maxPixels) {
            sampleSize++;
        }
        return sampleSize;
    }

    /**
     * Keeps the aspect ratio: the side whose ratio to the box is larger is fitted exactly and the
     * other is derived from it. A 2000x1000 bitmap in a 1080x1500 box gives 1.85 against 0.67, so
     * width stays 1080 and height becomes 540.
     */
    private Bitmap scaleBitmapToFit(Bitmap bitmap, int width, int height) {


        if ((float) bitmap.getWidth() / width >= (float) bitmap.getHeight() / height) {
            height = (int) (((float) width / bitmap.getWidth()) * bitmap.getHeight());
        } else {
            width = (int) (((float) height / bitmap.getHeight()) * bitmap.getWidth());
        }
        Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float scaleX = (float) width / bitmap.getWidth();
        float scaleY = (float) height / bitmap.getHeight();
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, centerX, centerY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(matrix);
        // The source is placed centred at its own size, and the canvas matrix scales it about the
        // target centre so that it fills the new bitmap.
        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }


    /**
     * Converts the display width from pixels to dp for the adaptive banner; 1080 pixels at density
     * 2.75 gives 392 dp.
     */
    @NonNull
    private AdSize createAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    /**
     * The stream is closed by try-with-resources; BitmapFactory returns null when the data can't
     * be decoded.
     */
    public static Bitmap decodeBitmap(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream inputStream = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(inputStream, null, options);
        }
    }

    /**
     * Called from showBitmap's delayed runnable once the bitmap is on screen, so the cutter is
     * built over the image as it is now displayed.
     */
    public void onImageReady() {
        this.doneButton.setVisibility(View.VISIBLE);
        findViewById(R.id.bitimgview).setEnabled(false);
        setupCutter();
    }

    /**
     * Createbitmap with the mirror matrix returns a new bitmap of the same size, with the pixels
     * reversed along the axis chosen by flipMode.
     */
    public Bitmap flipBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        if (this.flipMode == 0) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            matrix.preScale(1.0f, -1.0f);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Decodes a file into a bitmap that fits a 1080x1920 box, keeping the aspect ratio. A
     * 3000x4000 photo has ratio 0.75, above 0.5625 (1080/1920), so it becomes 1080 by
     * (1080/3000)*4000 = 1440. Images already inside the box keep their size. The result is then
     * rotated by its EXIF orientation and sent through a JPEG round trip at quality 85.
     */
    public Bitmap loadScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this pass only fills outWidth and outHeight and returns no
        // pixels.
        Bitmap decodedBitmap = BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        float ratio = (float) width / height;
        if (height > 1920 || width > 1080) {
            if (ratio < 0.5625d) {
                width = (int) ((1920.0f / height) * width);
                height = 1920;
            } else if (ratio > 0.5625d) {
                height = (int) ((1080.0f / width) * height);
                width = 1080;
            } else {
                height = 1920;
                width = 1080;
            }
        }
        // Subsampling on decode keeps the full-size image out of memory; the exact target size is
        // reached by the canvas scaling below.
        options.inSampleSize = calculateSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16384];
        try {
            decodedBitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // After the full decode, outWidth and outHeight hold the subsampled size, so these factors
        // map the decoded bitmap onto the target size.
        float scaleX = (float) width / options.outWidth;
        float scaleY = (float) height / options.outHeight;
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, centerX, centerY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(matrix);
        // The bitmap is drawn centred at its own size, and the canvas matrix scales it about the
        // target centre, so it fills the whole target.
        canvas.drawBitmap(decodedBitmap, centerX - decodedBitmap.getWidth() / 2, centerY - decodedBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing tag reads as 0, which matches none of the rotation cases.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix rotationMatrix = new Matrix();
            // Any other orientation leaves an identity matrix. A read failure keeps the unrotated
            // bitmap.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationMatrix.postRotate(90.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationMatrix.postRotate(180.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationMatrix.postRotate(270.0f);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), rotationMatrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The JPEG round trip returns a freshly decoded bitmap, and any alpha in the scaled bitmap
        // is dropped.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    /**
     * Returns null when the resolver reports no MIME type or the type has no known extension.
     */
    public String getFileExtension(Uri uri) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
    }

    /**
     * A name that already contains a dot is kept; otherwise the MIME extension is appended when
     * known. For example "IMG_1" with image/jpeg becomes "IMG_1.jpg", and a URI with no display
     * name becomes "temp_file" plus its extension.
     */
    public String getFileName(@NonNull Uri uri) {
        String displayName = queryDisplayName(uri);
        if (displayName == null) {
            String fileExtension = getFileExtension(uri);
            return "temp_file" + (fileExtension != null ? "." + fileExtension : "");
        } else if (displayName.contains(".")) {
            return displayName;
        } else {
            String fileExtension = getFileExtension(uri);
            return fileExtension != null ? displayName + "." + fileExtension : displayName;
        }
    }

    /**
     * Returns null when the query gives no cursor, the cursor is empty, or the display name column
     * is absent.
     */
    @SuppressLint("Range")
    public String queryDisplayName(@NonNull Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            int columnIndex = cursor.getColumnIndex("_display_name");
            if (columnIndex != -1) {
                return cursor.getString(columnIndex);
            }
            return null;
        }
    }

    /**
     * getName keeps only the last path segment, and the canonical-parent check then rejects names
     * such as "..", which would resolve outside the cache directory and throw here. A file with
     * the same name is overwritten.
     */
    @NonNull
    public File copyUriToCache(@NonNull Uri uri) throws IOException {
        String fileName = new File(getFileName(uri)).getName();
        File cacheDir = getExternalCacheDir();
        File file = new File(cacheDir, fileName);
        File parentDir = file.getCanonicalFile().getParentFile();
        // When there is no external cache directory, the comparison falls back to the canonical
        // current directory.
        File baseDir = (cacheDir != null ? cacheDir : new File("")).getCanonicalFile();
        if (parentDir == null || !parentDir.equals(baseDir)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        file.createNewFile();
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             InputStream inputStream = getContentResolver().openInputStream(uri)) {
            copyStream(inputStream, fileOutputStream);
            fileOutputStream.flush();
        }
        return file;
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or end of stream, then closes the output and
     * then the input, even if closing the output throws.
     */
    public void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read > 0) {
                    outputStream.write(buffer, 0, read);
                } else {
                    return;
                }
            }
        } finally {
            try {
                outputStream.close();
            } finally {
                inputStream.close();
            }
        }
    }

    /**
     * Sizes the cutter area from imageLayout and a capture of it, adjusting the shorter side to
     * the capture's aspect ratio. It then replaces any previous CutterView, so repeated calls from
     * showBitmap leave a single overlay.
     */
    public void setupCutter() {
        this.viewHeight = this.imageLayout.getHeight();
        this.viewWidth = this.imageLayout.getWidth();
        this.drawable = new BitmapDrawable(captureView(this.imageLayout));
        if (this.drawable.getIntrinsicHeight() > this.drawable.getIntrinsicWidth()) {
            this.viewWidth = (this.viewHeight * this.drawable.getIntrinsicWidth()) / this.drawable.getIntrinsicHeight();
        } else {
            this.viewHeight = (this.viewWidth * this.drawable.getIntrinsicHeight()) / this.drawable.getIntrinsicWidth();
        }
        this.cutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // This is looked up by the same id as imageLayout, so both fields refer to one layout.
        this.cutContainer = findViewById(R.id.relaimg);
        this.cutContainer.removeView(this.cutterView);
        this.bitImageView = findViewById(R.id.bitimgview);
        this.cutterView = new CutterView(getApplicationContext(), -1, -1);
        this.cutterView.setIb(this.bitImageView);
        this.cutterView.setZoom(this.zoomImageView);
        this.cutterView.setMain(this.imageLayout);
        this.cutContainer.addView(this.cutterView);
    }

    /**
     * Publishes the bitmap to CutterState.currentBitmap even when it is null. The cutter is always
     * rebuilt 20 ms later, after the image view has taken the new bitmap.
     */
    public void showBitmap(Bitmap bitmap) {
        CutterState.currentBitmap = bitmap;
        if (bitmap != null) {
            this.bitmapHeight = bitmap.getHeight();
            this.bitmapWidth = bitmap.getWidth();
            this.cutImageView.setImageBitmap(bitmap);
            this.imageMatrix.postScale(this.scale, this.scale);
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                FreeCuttingScreen.this.handContainer.setVisibility(View.GONE);
                FreeCuttingScreen.this.handImage.setVisibility(View.GONE);
                FreeCuttingScreen.this.onImageReady();
            }
        }, 20);
    }

    /**
     * A clockwise quarter turn that swaps width and height, with filtering on.
     */
    public Bitmap rotateBitmap90(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setRotate(90.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }


    /**
     * Builds a banner request sized for the current screen width and loads it into the view
     * created in onCreate.
     */
    public void loadAd() {

        AdRequest adRequest = new AdRequest.Builder().build();


        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The mirror screen's OK or cancel is passed straight back and this screen closes. Other
        // result codes are ignored.
        if (requestCode == 601) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent());
                Log.e("Free cut", "Return");
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED, new Intent());
            } else {
                return;
            }
            finish();
        } else if (requestCode == 605) {
            if (resultCode == RESULT_CANCELED) {
                Log.i("_test", "605 Result Cancel");
                StartingScreen.pickerOpened = true;
                showBitmap(CutterState.currentBitmap);
            }
        }
    }

    /**
     * Removes the overlay, reports a cancel to the caller and closes the screen.
     */
    @Override
    public void onBackPressed() {
        this.imageLayout.removeView(this.cutterView);
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.freecuttingscreen);
        adContainer = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner));
        adContainer.addView(adView);
        /*
         * Loading Admob Banner Ad
         */
        loadAd();

        currentActivity = this;
        // An empty builder replaces the VM policy with one that has no checks enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        new ImageHelper(this);
        try {
            // Clears the traced paths and bounds left in the static CutterState, so that an
            // earlier cut does not carry into this screen.
            if (CutterState.paths.size() > 0) {
                CutterState.paths.clear();
            }
            CutterState.right = 0;
            CutterState.left = 0;
            CutterState.bottom = 0;
            CutterState.top = 0;
        } catch (Exception ignored) {
        }

        this.zoomImageView = findViewById(R.id.zoompaintview);
        this.cutImageView = findViewById(R.id.cutimageview);
        this.imageLayout = findViewById(R.id.relaimg);
        this.backButton = findViewById(R.id.btncutingback);
        this.doneButton = findViewById(R.id.btncuttingdone);
        this.rotateButton = findViewById(R.id.btncuttingrotate);


        // Runs once, since it removes itself, and waits 100 ms for measured sizes. It fits
        // sourceBitmap to the layout when both sides are non-zero and shows it; when sourceBitmap
        // is still null, nothing is shown here.
        this.imageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                FreeCuttingScreen.this.imageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        FreeCuttingScreen.this.layoutWidth = FreeCuttingScreen.this.imageLayout.getMeasuredWidth();
                        FreeCuttingScreen.this.layoutHeight = FreeCuttingScreen.this.imageLayout.getMeasuredHeight();
                        if (FreeCuttingScreen.sourceBitmap != null) {
                            if (FreeCuttingScreen.this.layoutWidth != 0 && FreeCuttingScreen.this.layoutHeight != 0) {
                                FreeCuttingScreen.sourceBitmap = FreeCuttingScreen.this.scaleBitmapToFit(FreeCuttingScreen.sourceBitmap, FreeCuttingScreen.this.layoutWidth, FreeCuttingScreen.this.layoutHeight);
                            }
                            FreeCuttingScreen.this.showBitmap(FreeCuttingScreen.sourceBitmap);
                            return;
                        }
                        return;
                    }
                }, 100);
            }
        });
        this.handContainer = findViewById(R.id.relahandimg);
        this.handImage = findViewById(R.id.handanimationimg);
        this.flipButton = findViewById(R.id.btncuttingflip);
        this.dialogLayout = findViewById(R.id.dialogmain);

        // The instruction overlay is shown while the stored count is below 3, and the count is
        // raised on each showing.
        if (ImageHelper.getInstructionCount() < 3) {
            ImageHelper.setInstructionCount(ImageHelper.getInstructionCount() + 1);
            this.dialogLayout.setVisibility(View.VISIBLE);
        } else {
            this.dialogLayout.setVisibility(View.GONE);
        }
        try {
            if (!ImageEditingScreen.awaitingResult) {
                if (StartingScreen.pickerOpened) {
                    // A missing extras bundle throws here and is handled by the catch at the end,
                    // which shows a toast and leaves.
                    String imagePath = getIntent().getExtras().getString("fc_isFromMain");

                    if (imagePath != null) {
                        sourceBitmap = loadScaledBitmap(imagePath);
                    } else {
                        Toast.makeText(this, "Invalid image formate", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The flag is cleared so that the request is used once.
                    if (EditingScreen.cuttingRequested) {
                        EditingScreen.cuttingRequested = false;
                        String imagePath = getIntent().getExtras().getString("img_path");

                        if (imagePath != null) {
                            sourceBitmap = loadScaledBitmap(imagePath);
                        } else {
                            Toast.makeText(this, "Invalid image formate", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // A shared image arrives as EXTRA_STREAM. Setting pickerOpened sends the
                        // done button to the erase screen. The copy failure is rethrown to the
                        // outer catch, and decoding is done off the main thread by LoadImageTask.
                        StartingScreen.pickerOpened = true;
                        if (getIntent().getExtras() != null) {
                            Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                            tempFile = null;
                            try {
                                tempFile = copyUriToCache(uri);
                            } catch (IOException e) {
                                e.printStackTrace();
                                throw e;
                            }
                            startLoadTask();
                        }
                    }
                }
            } else {
                // When ImageEditingScreen is waiting for a result, its bitmap is used directly and
                // the instructions are hidden.
                this.dialogLayout.setVisibility(View.GONE);
                sourceBitmap = ImageEditingScreen.currentBitmap;
            }
        } catch (Exception e) {
            Toast.makeText(this, "Failed to pick this image, try another image", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        // For the shared-URI case the decode is still running at this point; the load task and the
        // layout callback show the bitmap again later.
        showBitmap(sourceBitmap);


        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("Range")
            public void onClick(View view) {
                // A transparent stroke leaves the cutter view's outline out of the capture taken
                // just below.
                CutterView.pathPaint.setColor(Color.TRANSPARENT);
                FreeCuttingScreen.this.cutterView.invalidate();
                Bitmap capture = FreeCuttingScreen.captureView(FreeCuttingScreen.this.imageLayout);
                // The paths are filled opaque with one shared paint, not with each pair's own
                // paint. The capture is then drawn with SRC_IN, so only pixels inside the traced
                // shapes survive, and the rest stays transparent.
                Bitmap maskedBitmap = Bitmap.createBitmap(capture.getWidth(), capture.getHeight(), capture.getConfig());
                Canvas canvas = new Canvas(maskedBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                for (Pair<Path, Paint> pair : CutterState.paths) {
                    canvas.drawPath(pair.first, paint);
                }
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(capture, 0.0f, 0.0f, paint);
                Matrix matrix = new Matrix();
                matrix.postScale(1.0f, 1.0f);
                // The traced bounds can run past the bitmap edges. They are clamped so the crop
                // below stays inside maskedBitmap, which would otherwise throw.
                if (CutterState.left < 0) {
                    CutterState.left = 0;
                }
                if (CutterState.top < 0) {
                    CutterState.top = 0;
                }
                if (CutterState.bottom > maskedBitmap.getHeight()) {
                    CutterState.bottom = maskedBitmap.getHeight();
                }
                if (CutterState.right > maskedBitmap.getWidth()) {
                    CutterState.right = maskedBitmap.getWidth();
                }
                // A traced width of 5 pixels or less counts as no outline; for example left 100
                // and right 103 skip the crop, and the whole current bitmap becomes the result.
                if (CutterState.right - CutterState.left > 5) {
                    CutterState.cutBitmap = Bitmap.createBitmap(maskedBitmap, CutterState.left, CutterState.top, CutterState.right - CutterState.left, CutterState.bottom - CutterState.top, matrix, true);
                    CutterState.croppedBitmap = CutterState.cutBitmap;
                    FreeCuttingScreen.this.cutContainer.removeView(FreeCuttingScreen.this.cutterView);
                    FreeCuttingScreen.resultBitmap = CutterState.cutBitmap;
                    // The next step depends on the static flags: the result is returned to
                    // ImageEditingScreen (awaitingResult), the erase screen opens with code 605
                    // (pickerOpened), or else the mirror screen opens with code 601.
                    if (ImageEditingScreen.awaitingResult) {
                        Intent intent = new Intent();
                        FreeCuttingScreen.this.setResult(RESULT_OK, intent);
                        FreeCuttingScreen.this.finish();
                    } else if (StartingScreen.pickerOpened) {
                        Intent intent = new Intent(FreeCuttingScreen.this, ImageEraseScreen.class);
                        FreeCuttingScreen.this.startActivityForResult(intent, 605);
                    } else if (!StartingScreen.pickerOpened) {
                        EditingScreen.cuttingRequested = false;
                        Intent intent = new Intent(FreeCuttingScreen.this, EchoMirrorScreen.class);

                        FreeCuttingScreen.this.startActivityForResult(intent, 601);

                    } else {
                        Intent intent = new Intent(FreeCuttingScreen.this, ImageEraseScreen.class);
                        FreeCuttingScreen.this.startActivityForResult(intent, 605);
                    }
                    FreeCuttingScreen.this.findViewById(R.id.bitimgview).setEnabled(false);
                    return;
                }
                // No usable outline was traced, so the uncropped current bitmap is passed on
                // through the same routing.
                FreeCuttingScreen.resultBitmap = CutterState.currentBitmap;
                if (ImageEditingScreen.awaitingResult) {
                    Intent intent = new Intent();
                    FreeCuttingScreen.this.setResult(RESULT_OK, intent);
                    FreeCuttingScreen.this.finish();
                } else if (StartingScreen.pickerOpened) {
                    Intent intent = new Intent(FreeCuttingScreen.this, ImageEraseScreen.class);
                    FreeCuttingScreen.this.startActivityForResult(intent, 605);
                } else if (!StartingScreen.pickerOpened) {
                    EditingScreen.cuttingRequested = false;
                    Intent intent = new Intent(FreeCuttingScreen.this, EchoMirrorScreen.class);

                    FreeCuttingScreen.this.startActivityForResult(intent, 601);

                } else {
                    Intent intent = new Intent(FreeCuttingScreen.this, ImageEraseScreen.class);
                    FreeCuttingScreen.this.startActivityForResult(intent, 605);
                }
            }
        });

        // The traced paths no longer match the rotated image, so they are cleared. The bitmap is
        // turned 90 degrees, refitted to the measured layout and shown, which also rebuilds the
        // cutter.
        this.rotateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (CutterState.paths.size() > 0) {
                        CutterState.paths.clear();
                    }
                    CutterState.right = 0;
                    CutterState.left = 0;
                    CutterState.bottom = 0;
                    CutterState.top = 0;
                } catch (Exception ignored) {
                }
                FreeCuttingScreen.this.flipMode = FreeCuttingScreen.this.flipMode == 0 ? 1 : 0;
                FreeCuttingScreen.this.cutContainer.removeView(FreeCuttingScreen.this.cutterView);
                Bitmap rotated = FreeCuttingScreen.this.rotateBitmap90(CutterState.currentBitmap);
                CutterState.currentBitmap = FreeCuttingScreen.this.scaleBitmapToFit(rotated, FreeCuttingScreen.this.layoutWidth, FreeCuttingScreen.this.layoutHeight);
                FreeCuttingScreen.this.showBitmap(CutterState.currentBitmap);
            }
        });

        // Clears the traced state, mirrors the bitmap along the flipMode axis, refits it to the
        // layout and shows it.
        this.flipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (CutterState.paths.size() > 0) {
                        CutterState.paths.clear();
                    }
                    CutterState.right = 0;
                    CutterState.left = 0;
                    CutterState.bottom = 0;
                    CutterState.top = 0;
                } catch (Exception ignored) {
                }
                FreeCuttingScreen.this.cutContainer.removeView(FreeCuttingScreen.this.cutterView);
                Bitmap flipped = FreeCuttingScreen.this.flipBitmap(CutterState.currentBitmap);
                CutterState.currentBitmap = FreeCuttingScreen.this.scaleBitmapToFit(flipped, FreeCuttingScreen.this.layoutWidth, FreeCuttingScreen.this.layoutHeight);
                FreeCuttingScreen.this.showBitmap(CutterState.currentBitmap);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FreeCuttingScreen.this.onBackPressed();
            }
        });

        // Any touch hides the instructions; returning false leaves the event unconsumed.
        dialogLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dialogLayout.setVisibility(View.GONE);
                return false;
            }
        });

    }

    /**
     * Rebuilds the matrix as scale, then rotation about the scaled centre, then a shift that puts
     * that centre at (translateX, translateY). A 1000x800 bitmap at scale 0.8 has its centre at
     * (400, 320) and is shifted by (-400, -320) when both offsets are 0.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        float centerX = (this.bitmapWidth * this.scale) / 2.0f;
        float centerY = (this.bitmapHeight * this.scale) / 2.0f;
        this.imageMatrix.reset();
        this.imageMatrix.postScale(this.scale, this.scale);
        this.imageMatrix.postRotate(this.rotation, centerX, centerY);
        this.imageMatrix.postTranslate(this.translateX - centerX, this.translateY - centerY);
        ((ImageView) view).setImageMatrix(this.imageMatrix);
        return true;
    }

    private void startLoadTask() {
        new LoadImageTask().execute();
    }

    /**
     * Shows a non-cancelable progress dialog on the main thread, decodes tempFile in the
     * background, and either shows the result or leaves the screen when nothing could be decoded.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadImageTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(FreeCuttingScreen.this);
            this.progressDialog.setMessage("Please wait...");
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Uri uri = Uri.fromFile(new File(FreeCuttingScreen.this.tempFile.getAbsolutePath()));
            try {
                // On any exception or OutOfMemoryError the fallback decodes at one eighth per
                // side, so 4000x3000 becomes 500x375; if that also fails, sourceBitmap is set to
                // null.
                FreeCuttingScreen.sourceBitmap = MediaStore.Images.Media.getBitmap(FreeCuttingScreen.this.getContentResolver(), uri);
            } catch (Exception | OutOfMemoryError e) {
                // Fall back to a downsampled decode
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 8;
                    FreeCuttingScreen.sourceBitmap = FreeCuttingScreen.decodeBitmap(FreeCuttingScreen.this.getContentResolver(), uri, options);
                } catch (Exception ignored) {
                    FreeCuttingScreen.sourceBitmap = null;
                }
            }
            // Orientation correction is applied only when ImageHelper resolves a data path for the
            // URI; an IOException keeps the bitmap as decoded.
            if (ImageHelper.getDataPath(FreeCuttingScreen.this, uri) != null) {
                try {
                    FreeCuttingScreen.sourceBitmap = ImageHelper.fixOrientation(FreeCuttingScreen.this, FreeCuttingScreen.sourceBitmap, uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so it can show toasts and close the screen;
            // the dialog is dismissed on both paths.
            if (FreeCuttingScreen.sourceBitmap == null) {
                this.progressDialog.dismiss();
                Toast.makeText(FreeCuttingScreen.this, "Failed to pick this image, try another image", Toast.LENGTH_SHORT).show();
                FreeCuttingScreen.this.onBackPressed();
                return;
            }
            // Shown unfitted here; the layout callback fits it to the layout if it runs after the
            // decode.
            FreeCuttingScreen.this.showBitmap(FreeCuttingScreen.sourceBitmap);
            this.progressDialog.dismiss();
        }
    }

}
