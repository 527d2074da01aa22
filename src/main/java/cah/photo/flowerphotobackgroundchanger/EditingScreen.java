/*
 * Runs the main editing screen. It shows the picture held in the static currentBitmap and opens
 * one effect screen per button, each started for a result under its own request code. When a
 * screen returns, onActivityResult reloads the picture from static bitmaps the screens share, or
 * from a file path passed back. The echo button leads to camera or gallery, then
 * FreeCuttingScreen. On return, the static EchoMirrorScreen.mirrorBitmap, if set, is shown in a
 * separate preview. Saving snapshots the whole edit layout, writes it as a JPEG and opens the
 * display screen on the new file.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cah.photo.flowerphotobackgroundchanger.touch.ImageTouchListener;

import java.io.File;
import java.io.FileOutputStream;

public class EditingScreen extends AppCompatActivity implements View.OnClickListener {
	ImageView mainImage, backButton, colorSplashButton, blurButton, echoButton, saveButton,resetButton;
	ImageView bgChangeButton, bgColorButton;
	ImageView echoPreview;
	RelativeLayout editLayout;
	boolean saving = false;
	String savedPath;

	/**
	 * Static and shared with the effect screens. Splash and blur results are shown straight from
	 * it, and reset sets it back to ImageEditingScreen.finalBitmap.
	 */
	public static Bitmap currentBitmap;

	File tempPhotoFile;
	 File saveDirectory;

	/**
	 * CAMERA_CODE serves twice: as the camera permission request code and as the capture request
	 * code.
	 */
	public final static int COLOR_SPLASH_REQUEST_CODE = 101,
			BLUR_REQUEST_CODE = 102,
			COLOR_BACKGROUND_REQUEST_CODE = 103,
			ECHO_MIRROR_REQUEST_CODE = 104,
			BACKGROUND_IMAGE_REQUEST_CODE = 105,
					CAMERA_CODE = 4, GALLERY_CODE = 5;
	/**
	 * Set to true each time FreeCuttingScreen is launched from this screen.
	 */
	public static boolean cuttingRequested = false;

	/**
	 * Builds a fresh source dialog on every call and reassigns the three button fields. If camera
	 * permission is missing, the dialog stays open after the request.
	 */
	private void showImageSourceDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		dialog.setContentView(R.layout.photo_init_popup);
		cameraButton = dialog
				.findViewById(R.id.btn_camera);
		galleryButton = dialog
				.findViewById(R.id.btn_gallery);
		
		closeButton = dialog.findViewById(R.id.btn_close);

		cameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The capture needs the camera permission; without it, it is asked for instead.
				if (ContextCompat.checkSelfPermission(EditingScreen.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(EditingScreen.this, new String[]{Manifest.permission.CAMERA}, CAMERA_CODE);
					return;
				}

				Intent cameraIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the photo into tempPhotoFile. The CAMERA_CODE result branch
				// then reads that same path, since the returned intent is not used.
				cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(tempPhotoFile));
				startActivityForResult(cameraIntent, CAMERA_CODE);
				dialog.dismiss();
			}
		});

		galleryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				galleryIntent.setType("image/*");
				startActivityForResult(galleryIntent, GALLERY_CODE);
				dialog.dismiss();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Prefers an app-named folder at the external storage root, using an existing one or creating
	 * it. If the storage root is null or the folder cannot be made, it falls back to the root
	 * itself.
	 */
	private File getSaveDirectory() {
		int currentVersion = Build.VERSION.SDK_INT;
			File mediaStorage = Environment.getExternalStorageDirectory();
			if(mediaStorage == null) return Environment.getExternalStorageDirectory();

			File saveDirectory = new File(mediaStorage, getResources().getString(R.string.app_name));
			if(saveDirectory.exists()) return saveDirectory;
			if(saveDirectory.mkdirs()) return saveDirectory;
			return Environment.getExternalStorageDirectory();
	}

	/**
	 * Queries only the DATA column and returns its value from the first row. getColumnIndexOrThrow
	 * throws when the column is absent, and the caller catches that.
	 */
	public static String getPathFromCursor(Context cntx, Uri data) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = cntx.getContentResolver().query(data, filePathColumn,
				null, null, null);
		try {
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(columnIndex);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Without a cursor, the Uri's own path is used as the file path. Otherwise the DATA column of
	 * the first row is read. This is the first path tried for gallery picks, with
	 * getPathFromCursor as the fallback.
	 */
	public static String getImagePathFromUri(Context cntx, Uri uri) {
		Cursor cursor = cntx.getContentResolver().query(uri, null, null, null,
				null);
		String path;
		if (cursor == null) {
			path = uri.getPath();
		} else {
			try {
				cursor.moveToFirst();
				path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			} finally {
				cursor.close();
			}
		}
		return path;
	}
	/**
	 * The file is named flower_ plus the current time in milliseconds, written at JPEG quality 70
	 * and passed to the media scanner. When no save directory exists, filePath stays null and the
	 * dereference inside try throws; the catch turns that into a false return.
	 */
	private boolean saveImage(){
		File saveDirectory = this.saveDirectory;
if(saveDirectory==null||! saveDirectory.exists()){
saveDirectory = null;
}
	
	File filePath = null;
	if(saveDirectory != null) filePath = new File(saveDirectory, "flower_" + System.currentTimeMillis() +".jpg");
	
	try {
		 Bitmap bitmap = captureEditLayout();
		 Uri uriPath = Uri.parse("file://" + filePath.getPath());
		 savedPath = filePath.getPath();
		 FileOutputStream os = new FileOutputStream(filePath);
		     bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
		     os.flush();
		     os.close();
		    MediaScannerConnection.scanFile(this, new String[]{ filePath.getAbsolutePath() },  new String[]{ "image/jpeg" }, null);
		    
		    return true;	 
		} catch (Exception e) {
		     
		     e.printStackTrace();
		}
		return false;
	}
	
	private void showBackgroundDialog(){
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				switch (id) {
				case DialogInterface.BUTTON_NEGATIVE:					
					Intent intent = new Intent(EditingScreen.this, ImageFullBackgroundScreen.class);
					startActivityForResult(intent, BACKGROUND_IMAGE_REQUEST_CODE);
					break;
				case DialogInterface.BUTTON_POSITIVE:
					dialog.cancel();
					break;
				}
			}
		};

		// The buttons are crossed: "OK" is the negative button and opens
		// ImageFullBackgroundScreen, while "CANCEL" is the positive one and only cancels. The
		// listener's switch depends on this pairing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("If you change background, your "+
				"previous changes will be Discarded.")
				.setPositiveButton("CANCEL", listener)
				.setNegativeButton("OK", listener);
		// The dialog has to be shown before its message view and buttons exist to be styled.
		AlertDialog dialog = builder.show();
		TextView messageText = dialog.findViewById(android.R.id.message);
		TextView cancelButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		TextView okButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		Typeface font = Typeface.createFromAsset(getAssets(), "appfont.ttf");
		messageText.setTypeface(font);
		cancelButton.setTypeface(font);
		okButton.setTypeface(font);
		messageText.setTextSize(17);		
		okButton.setTextSize(15);
		cancelButton.setTextSize(15);
		cancelButton.setTextColor(Color.parseColor("#000000"));
		okButton.setTextColor(Color.parseColor("#000000"));
	}
	/**
	 * Snapshots everything inside editLayout, including the main picture and the echo preview. The
	 * copy is taken before the drawing cache is destroyed.
	 */
	public Bitmap captureEditLayout(){
		editLayout.postInvalidate();
		editLayout.setDrawingCacheEnabled(true);
		editLayout.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(editLayout.getDrawingCache());
		editLayout.destroyDrawingCache();
		return bitmap;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Splash and blur results need no copying here; the picture is shown from currentBitmap as
		// it now stands.
		if (requestCode == COLOR_SPLASH_REQUEST_CODE && resultCode == RESULT_OK) {
			mainImage.setImageBitmap(currentBitmap);
		}
		if (requestCode == BLUR_REQUEST_CODE && resultCode == RESULT_OK) {
			mainImage.setImageBitmap(currentBitmap);
		}
		if (requestCode == COLOR_BACKGROUND_REQUEST_CODE && resultCode == RESULT_OK) {
			currentBitmap = ColorImageScreen.editedBitmap;
			mainImage.setImageBitmap(currentBitmap);
		}
		// Runs whatever the result code is, so a cancelled return still shows an earlier mirror
		// bitmap if one is set. Cutting screens started from the camera and gallery branches also
		// return here.
		if(requestCode == ECHO_MIRROR_REQUEST_CODE){
			if(EchoMirrorScreen.mirrorBitmap != null){
				echoPreview.setImageBitmap(EchoMirrorScreen.mirrorBitmap);
			}
		}
		
		if (requestCode == CAMERA_CODE && resultCode == RESULT_OK) {
			
																		cuttingRequested = true;
				String path = tempPhotoFile.getAbsolutePath();
				Intent intent = new Intent(EditingScreen.this, FreeCuttingScreen.class);
				intent.putExtra("img_path", path);
				startActivityForResult(intent, ECHO_MIRROR_REQUEST_CODE);
			
			
		}
		// Checks data for null because the picked Uri comes from the returned intent.
		if (requestCode == GALLERY_CODE && resultCode == RESULT_OK && data != null) {
			
			Uri path = data.getData();			
			String realPath = null;
			// The full cursor query is tried first and the DATA column query second. If both
			// throw, the failure is shown and the cutting screen is not opened.
			try {
				realPath = getImagePathFromUri(getApplicationContext(), path);
			} catch (Exception e1) {
				try {
					realPath = getPathFromCursor(getApplicationContext(), path);
				} catch (Exception e2) {
					Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			
			try{
				cuttingRequested = true;
				Intent intent = new Intent(EditingScreen.this, FreeCuttingScreen.class);
				intent.putExtra("img_path", realPath);
				startActivityForResult(intent, ECHO_MIRROR_REQUEST_CODE);
				
			}catch(Exception e){
				Log.e("err1", e.getMessage()+"-");
			}
			
		}
		
		if(requestCode == BACKGROUND_IMAGE_REQUEST_CODE && resultCode == RESULT_OK){
			// The background screen passes back a file path under "bg_path", which is decoded into
			// a new current bitmap.
			currentBitmap = BitmapFactory.decodeFile(data.getStringExtra("bg_path"));
			mainImage.setImageBitmap(currentBitmap);
		}
	}
	@Override
	public void onBackPressed() {
		// "Yes" finishes the cutting screen held in FreeCuttingScreen.currentActivity and this
		// screen; "No" only closes the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				switch (id) {
				case DialogInterface.BUTTON_POSITIVE:
					FreeCuttingScreen.currentActivity.finish();
					EditingScreen.this.finish();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.cancel();
					break;
				}
			}
		};
		
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
		builder.setMessage("Are you sure to exit without saving work ?");
		builder.setPositiveButton("Yes", listener);
		builder.setNegativeButton("No", listener);
		// Styling happens after show, because the message view and buttons are only found once the
		// dialog is shown.
		androidx.appcompat.app.AlertDialog alertDialog = builder.show();
		
		
		TextView messageText = alertDialog.findViewById(android.R.id.message);
		TextView yesButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		TextView noButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		messageText.setTextSize(16);		
		noButton.setTextSize(15);
		yesButton.setTextSize(15);
		Typeface font = Typeface.createFromAsset(getAssets(), "appfont.ttf");
		messageText.setTypeface(font);
		yesButton.setTypeface(font);
		noButton.setTypeface(font);
		yesButton.setTextColor(getResources().getColor(R.color.colorPrimary));
		noButton.setTextColor(getResources().getColor(R.color.colorPrimary));
	}
	@Override
	public void onClick(View sender) {
		Intent i;
		switch (sender.getId()) {
		case R.id.btncolorsplash:
			i = new Intent(this, ColorSplashScreen.class);
			startActivityForResult(i, COLOR_SPLASH_REQUEST_CODE);
			break;

		case R.id.btnblur:
			i = new Intent(this, ImageBlurScreen.class);
			startActivityForResult(i, BLUR_REQUEST_CODE);
			break;
		// Throws away all effects by going back to the bitmap from ImageEditingScreen.
		case R.id.btnedtreset:
			currentBitmap = ImageEditingScreen.finalBitmap;
			mainImage.setImageBitmap(currentBitmap);
			break;
		case R.id.btnbgcolor:
			i = new Intent(this, ColorImageScreen.class);
			startActivityForResult(i, COLOR_BACKGROUND_REQUEST_CODE);
			break;
		case R.id.btnecho:
			showImageSourceDialog();
			break;
		// The on-screen back button uses the same confirm dialog as the system back key.
		case R.id.btneditback:
			onBackPressed();
			break;
		case R.id.btnbgchange:
			showBackgroundDialog();
			break;	
		case R.id.btnsave:
			// saving is cleared only when saveImage fails, so after a save no later tap runs it again.
			if(!saving){
				saving = true;
				if(saveImage()){
					Toast.makeText(getApplicationContext(), "Save", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, DisplayImageScreen.class);
					intent.putExtra("imgPath",savedPath);
					startActivity(intent);
					EditingScreen.this.finish();
				} else {
					saving = false;
				}
			}
break;
		default:
			break;
		}
	}
	/**
	 * Assigned each time showImageSourceDialog runs; they point into the dialog shown most
	 * recently.
	 */
	ImageView cameraButton, galleryButton, closeButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editingscreen);
		  StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		     StrictMode.setVmPolicy(builder.build());
		// Without mounted external storage, the temp photo goes to internal files.
		tempPhotoFile = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) ? new File(Environment.getExternalStorageDirectory(), "temp_photo.jpeg")
				: new File(getFilesDir(), "temp_photo.jpeg");
		// Resolved once here; saveImage reuses this value and checks again that it exists.
		saveDirectory = getSaveDirectory();
		mainImage = findViewById(R.id.mainimg);
		// Copies the result of the previous screen into the shared bitmap before anything is
		// edited, so reset and this start from the same picture.
		currentBitmap = ImageEditingScreen.finalBitmap;
		mainImage.setImageBitmap(currentBitmap);
		
		
		echoPreview = findViewById(R.id.echoimages);
		backButton = findViewById(R.id.btneditback);
		colorSplashButton = findViewById(R.id.btncolorsplash);
		blurButton = findViewById(R.id.btnblur);
		echoButton = findViewById(R.id.btnecho);
		bgChangeButton = findViewById(R.id.btnbgchange);
		bgColorButton = findViewById(R.id.btnbgcolor);
		saveButton = findViewById(R.id.btnsave);
		editLayout = findViewById(R.id.maineditlay);
		resetButton = findViewById(R.id.btnedtreset);
		colorSplashButton.setOnClickListener(this);
		blurButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		echoButton.setOnClickListener(this);
		bgChangeButton.setOnClickListener(this);
		bgColorButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		echoPreview.setOnTouchListener(new ImageTouchListener());
		
	}
}
