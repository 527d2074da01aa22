/*
 * Home screen of the app. It hosts an adaptive banner ad and, on first run, unpacks a
 * password-protected zip asset into the app's files directory. It starts a camera capture or
 * gallery pick and passes the chosen file's path to FreeCuttingScreen, and it opens the creations
 * screen, the drawer items (rate, share, privacy) and an exit dialog. A tap goes through
 * checkAndRequestPermissions: if both permissions are held, the action starts at once; otherwise
 * onRequestPermissionsResult resumes it under the same code 1 to 3. Camera and gallery results
 * then return to onActivityResult under codes 4 and 5. The static flags are visible to other
 * activities; SpalshScreen reads exitConfirmed.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StartingScreen extends AppCompatActivity
        implements View.OnClickListener {

    ImageView cameraButton ;
    ImageView galleryButton ;
    ImageView drawerButton ;
    ImageView creationButton;
    DrawerLayout drawerLayout;
    LinearLayout rateUsLayout;
    LinearLayout shareLayout;
    LinearLayout privacyLayout;
    /**
     * Set in onCreate. The camera writes the photo here through EXTRA_OUTPUT, and result code 4
     * reads its path back.
     */
    File tempPhotoFile;
    /**
     * Set to true just before FreeCuttingScreen is started from either the camera or the gallery
     * result.
     */
    public static Boolean pickerOpened = false;

    Dialog ratingDialog;
    ImageView rateNowView;
    ImageView neverView;

    //Ads
    private FrameLayout adContainer;
    private AdView bannerAd;


    /**
     * Set only by the exit dialog's yes button; SpalshScreen then opens this screen at once,
     * without the delay or the ad.
     */
    public static boolean exitConfirmed = false;
    /**
     * Set as soon as the camera or gallery button is tapped, before the permission check, so it is
     * true even while the action waits for a grant.
     */
    public static boolean pickRequested = false;
    /**
     * Copies the stream into a file with the given name in the files directory, replacing any
     * existing file. Both streams are closed by try-with-resources. It returns the file on success
     * and null on IOException, in which case a partly written file may remain.
     */
    private File copyStreamToFile(InputStream inputStream, String name) {
        File outputFile = new File(getFilesDir() + "/" + name);
        try (InputStream input = inputStream; OutputStream outputStream = new FileOutputStream(outputFile))
        {
            byte buffer[] = new byte[1024];
            int length = 0;

            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the bytes read, so the final short chunk is not padded.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            return outputFile;
        }
        catch (IOException e)
        {
            Log.e("error", e.getMessage());
        }
        return null;
    }

    /** Deletes a file, or a folder with all it holds. */
    private static void deleteTree(File file) {
        // listFiles returns null for a plain file, which ends the recursion. The children are
        // removed first because a folder can only be deleted once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Shows the custom exit layout. Yes records exitConfirmed and finishes this activity, and No
     * only closes the dialog.
     */
    private void showExitDialog(){
        final Dialog dialog = new Dialog(StartingScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show with no default frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.exit_layout);

        ImageView yesbtn = dialog.findViewById(R.id.btndi_yes);
        ImageView nobtn =dialog.findViewById(R.id.btndi_no);

        yesbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                exitConfirmed = true;
                finish();
            }
        });
        nobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.cancel();
            }
        });
        dialog.show();
    }
    private AdSize getBannerAdSize() {
        // Use the screen width in dp as the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;

        // Converts pixels to dp; for example, 1080 px at density 2.75 gives 392 dp.
        int adWidth = (int) (outMetrics.widthPixels  / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }

    /**
     * Asks only for the DATA column of the first row. A missing column makes getColumnIndexOrThrow
     * throw, and a null cursor throws as well; onActivityResult relies on these exceptions to show
     * its failure toast.
     */
    public static String getPathFromDataColumn(Context mContext, Uri uri) {
        String[] projection = {MediaStore.Images.ImageColumns.DATA};
        Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }
    /**
     * Falls back to the Uri's own path when the resolver gives no cursor. A missing DATA column
     * gives index -1, and an empty cursor leaves no current row, so getString throws in both
     * cases, which sends onActivityResult to getPathFromDataColumn. A null DATA value is returned
     * as null.
     */
    public static String getPathFromUri(Context context, Uri contentUri) {
        String ret = "";
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            ret = contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                ret = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return ret;
    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getBannerAdSize();
        // The ad size has to be set before loadAd.
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }

    /**
     * Builds a new cancelable dialog on each call and hides the "never" option. Rate now closes
     * the dialog and opens this package's store page.
     */
    private void showRatingDialog() {
        ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setCancelable(true);
        ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ratingDialog.setContentView(R.layout.rating_layout);
        neverView=ratingDialog.findViewById(R.id.neverdi);
        neverView.setVisibility(View.GONE);
        rateNowView=ratingDialog.findViewById(R.id.rate_nowdi);
        rateNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingDialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        ratingDialog.show();
    }
    @Override
    protected void  onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawerpage);

        // The AdView is created in code and added to the container, so its unit id and size can be
        // set before loading.
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner));
        adContainer.addView(bannerAd);
        loadBannerAd();

        // An empty VmPolicy replaces the default one, which turns off VM checks such as file-Uri
        // exposure detection; without this, passing Uri.fromFile(tempPhotoFile) to the camera app
        // throws on newer Android releases.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // getting File for Temp File
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpeg");
        } else {
            tempPhotoFile = new File(getFilesDir(), "temp_photo.jpeg");
        }

        // Unzip the datafile
        File dataDir = new File(getFilesDir()+"/flower_data");
        // The folder's existence is the only first-run test. It is created before the unzip task
        // starts and removed again if the unzip fails.
        if (!dataDir.exists()) {
            dataDir.mkdir();
            // The arguments are the asset name, the zip password and the name of the temporary
            // copy placed in the files directory.
            new UnzipTask("flower_data.zip", "flower123", "flower_data.zip").execute();
        }


        cameraButton = findViewById(R.id.btncamera);
        galleryButton = findViewById(R.id.btngallery);
        creationButton =findViewById(R.id.btncreation);
        drawerButton = findViewById(R.id.draweriv);
        drawerLayout =findViewById(R.id.drawer_layout);
        rateUsLayout=findViewById(R.id.rateus_ly);
        shareLayout =findViewById(R.id.shareapp_ly);
        privacyLayout =findViewById(R.id.privacypolicy_ly);


        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        creationButton.setOnClickListener(this);
        drawerButton.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);

    }

    /**
     * Runs on the UnzipTask background thread. Copies the asset into the files dir, then extracts
     * it into getFilesDir(). Returns true only when extraction completes; an IOException or
     * ZipException gives false.
     */
    public boolean unzipAsset(String assetName, String password, String tempFileName) {
        Log.e("unzipfile","is : ");
        File zipFile = null;
        AssetManager manager = getAssets();
        try {
            InputStream inputStream = manager.open(assetName);
            // The asset is copied to a real file first, because ZipFile opens a file rather than a
            // stream.
            zipFile = copyStreamToFile(inputStream, tempFileName);
            ZipFile zip = null;
            try
            {
                zip = new ZipFile(zipFile);
                // The password is applied only when the archive reports encryption, so an
                // unencrypted asset also extracts.
                if(zip.isEncrypted())
                {
                    zip.setPassword(password);
                }
                // Extracts into the root of the files directory. The copied zip is left where it
                // is.
                zip.extractAll(getFilesDir() + "/");
                Log.e("zipFile","is : "+getFilesDir()+"/");

                return true;
            }
            catch (ZipException e)
            {
                Log.e("error", e.getMessage());
            }
        }
        catch (IOException e)
        {
            Log.e("error", e.getMessage());
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){

        // Cancelled or failed results are ignored, so no path is read and no screen is opened.
        if(resultCode == RESULT_OK){

            String selectedFilePath=null;
            switch (requestCode){
                case 4:
                    pickerOpened = true;
                    // The camera writes to tempPhotoFile through EXTRA_OUTPUT, so the path comes
                    // from that file and not from the returned intent, which may be null.
                    selectedFilePath = tempPhotoFile.getAbsolutePath();
                    Intent i= new Intent(StartingScreen.this, FreeCuttingScreen.class);
                    // FreeCuttingScreen receives the absolute path of the image under the extra
                    // key fc_isFromMain.
                    i.putExtra("fc_isFromMain", selectedFilePath);
                    startActivity(i);
                    break;

                case 5:
                    // When both lookups fail, the failure is shown and FreeCuttingScreen is not
                    // started.
                    if(intent!=null){
                        Uri selectedImage = intent.getData();
                        try {
                            // Let's read picked image path using content resolver
                            selectedFilePath = getPathFromUri(getApplicationContext(), selectedImage);

                        } catch (Exception e) {
                            try {
                                selectedFilePath = getPathFromDataColumn(getApplicationContext(), selectedImage);

                            }catch (Exception e1){
                                Toast.makeText(getApplicationContext(),"Load Image failed. Try again",Toast.LENGTH_SHORT).show();
                                // This break leaves the switch, skipping the start below.
                                break;
                            }

                        }

                        try {
                            pickerOpened = true;
                            Intent intent1 = new Intent(StartingScreen.this, FreeCuttingScreen.class);
                            // The path may be null when the DATA value is null, and it is passed
                            // on unchanged.
                            intent1.putExtra("fc_isFromMain", selectedFilePath);
                            startActivity(intent1);
                        }catch (Exception e2){
                            Log.e("err1",e2.getMessage()+"-");
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it show the exit
        // dialog, which itself decides whether to finish.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onClick(View view) {
        Intent i;
        Intent pickIntent;
        // The camera, gallery and creations actions share one pattern: on Android M and above, a
        // false result from checkAndRequestPermissions returns here, and the action is resumed in
        // onRequestPermissionsResult under codes 1, 2 or 3.
        switch (view.getId()) {
            case R.id.btncamera:

                pickRequested = true;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(checkAndRequestPermissions(1)) {
                        i= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    } else {
                        return;
                    }
                }else{
                    i= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                }


                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
                // Code 4 matches the camera branch in onActivityResult.
                startActivityForResult(i, 4);
                break;
            case R.id.btngallery:

                pickRequested = true;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if(checkAndRequestPermissions(2)) {
                        pickIntent =new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    } else {
                        return;
                    }
                }else{
                    pickIntent =new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                }


                pickIntent.setType("image/*");
                // Code 5 matches the gallery branch in onActivityResult.
                startActivityForResult(pickIntent, 5);
                break;
            case R.id.btncreation:

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if(checkAndRequestPermissions(3)) {
                        i =new Intent(StartingScreen.this, MyCreationScreen.class);
                    } else {
                        return;
                    }
                }else{
                    i =new Intent(StartingScreen.this, MyCreationScreen.class);
                }
                startActivity(i);
                break;
            case R.id.draweriv:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.rateus_ly:
                drawerLayout.closeDrawer(Gravity.START);
                showRatingDialog();
                break;
            case R.id.shareapp_ly:
                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The share text ends with the store link for this package, and the chooser lets
                // the user pick the target app.
                intent.putExtra(Intent.EXTRA_TEXT,"Try this awesome application " + getResources().getString(R.string.app_name) + " .click the link to download now http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(intent,"Share using"));
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.privacypolicy_ly:
                startActivity(new Intent(StartingScreen.this,PrivacyPolicyActivity.class));
                drawerLayout.closeDrawer(Gravity.START);
                break;
        }
    }



    /**
     * Runs unzipAsset off the main thread while a non-cancelable progress dialog blocks the
     * screen. The outcome is passed through the success field, not the String result, which is
     * always null.
     */
    public class UnzipTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        String assetName = "";
        String password = "";
        String tempFileName = "";

        UnzipTask(String assetName, String password, String tempFileName) {
            this.assetName = assetName;
            this.password = password;
            this.tempFileName = tempFileName;
        }

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders these callbacks,
         * so the value written is the one read.
         */
        Boolean success = false;

        @Override
        protected String doInBackground(String... contents) {
            success = unzipAsset(assetName, password, tempFileName);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // On failure the data folder is removed, so the next launch unpacks again, and the
            // activity finishes. The dialog is still dismissed afterwards in both cases.
            if (!success) {
                deleteTree(new File(getFilesDir() + "/flower_data"));
                Toast.makeText(StartingScreen.this, "File Not Found", Toast.LENGTH_SHORT).show();
                finish();
            }
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog exists by the time
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(StartingScreen.this);
            progressDialog.setMessage("Preparing data...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    /**
     * Codes 1 to 3 resume the camera, gallery or creations action. Codes 2 and 3 check only
     * grantResults[0]: that is WRITE_EXTERNAL_STORAGE when both permissions were requested, and
     * CAMERA when only the camera was missing. Code 1 also checks the last result, the camera's
     * when it was requested, since the capture needs it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android gives when the request is interrupted, is ignored
        // without showing any dialog.
        if (grantResults != null) {
            if (grantResults.length > 0) {
                switch (requestCode) {
                    case 1: {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                                && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
                            Intent i =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
                            startActivityForResult(i, 4);
                            break;

                        } else {
                            //else any one or both the permissions are not granted
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (showRationale) {
                                Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
                                checkAndRequestPermissions(1);
                                break;
                            }
                            else{
                                boolean otherRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO) ||
                                        ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA);
                                if (otherRationale) {


                                    checkAndRequestPermissions(1);
                                    break;
                                }
                            }
                        }
                        showPermissionDeniedDialog(1);
                        break;
                    }
                    case 2: {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            Intent i =new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            i.setType("image/*");
                            startActivityForResult(i, 5);
                            break;
                        } else {
                            //else any one or both the permissions are not granted
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (showRationale) {
                                Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
                                checkAndRequestPermissions(2);
                                break;
                            }
                            else{
                                boolean otherRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO) ||
                                        ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA);
                                if (otherRationale) {


                                    checkAndRequestPermissions(2);
                                    break;
                                }
                            }
                        }
                        showPermissionDeniedDialog(2);
                        break;
                    }
                    case 3: {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            Intent i =new Intent(StartingScreen.this, MyCreationScreen.class);
                            startActivity(i);
                            break;

                        } else {

                            //else any one or both the permissions are not granted
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (showRationale) {
                                Toast.makeText(this, "Please allow permission", Toast.LENGTH_SHORT).show();
                                checkAndRequestPermissions(3);
                                break;
                            }
                            else{
                                boolean otherRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO) ||
                                        ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA);
                                if (otherRationale) {


                                    checkAndRequestPermissions(3);
                                    break;
                                }
                            }
                        }
                        showPermissionDeniedDialog(3);
                        break;
                    }
                    // Code 7 repeats onCreate's first-run check: when flower_data is absent, the
                    // folder is created and the unzip task is started.
                    case 7: {
                        File dataDir = new File(getFilesDir()+"/flower_data");
                        Log.e("File","is : "+dataDir.getAbsolutePath());
                        if (!dataDir.exists()) {
                            dataDir.mkdir();
                            new UnzipTask("flower_data.zip", "flower123", "flower_data.zip").execute();
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }


    /**
     * requestCode is the permission request code (1 to 3). The dialog cannot be dismissed. Cancel
     * requests again under that code, so the flow repeats until the permission is granted or
     * Settings is opened.
     */
    private void showPermissionDeniedDialog(final int requestCode) {
        new AlertDialog.Builder(this)
                .setTitle("Permission Required")
                .setCancelable(false)
                .setMessage("This app may not work correcttly without the requested permission. Open the app setting screen to modify app permission")
                .setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A package: Uri opens this app's own details page in Settings.
                        Uri packageUri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                        Intent applicationDetailsSettingsIntent = new Intent();
                        applicationDetailsSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        applicationDetailsSettingsIntent.setData(packageUri);
                        applicationDetailsSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(applicationDetailsSettingsIntent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkAndRequestPermissions(requestCode);

                    }
                })
                .create()
                .show();
    }

    /**
     * Returns true only when both CAMERA and WRITE_EXTERNAL_STORAGE are already granted. Otherwise
     * it requests the missing ones, storage first, under requestCode and returns false. The same
     * pair is checked for every action, creations included.
     */
    boolean checkAndRequestPermissions(int requestCode) {

        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // The result arrives in onRequestPermissionsResult with the same requestCode, and
            // grantResults follows the order of this list.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), requestCode);
            return false;
        }

        return true;
    }


}
