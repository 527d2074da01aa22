/*
 * Displays one saved image named by the imgPath extra and lets the user share it, delete it after
 * confirmation, or go back. Back and a confirmed delete both pass through onBackPressed. It shows
 * a non-cancelable progress dialog for 1.5 seconds, opens MyCreationScreen, shows the interstitial
 * if one has loaded, and finishes. onCreate requests that interstitial together with an adaptive
 * banner sized to the screen width, and clears ImageEditingScreen.awaitingResult and
 * EchoMirrorScreen.erasePending.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;

public class DisplayImageScreen extends AppCompatActivity implements View.OnClickListener {

    Bitmap imageBitmap;
    String imagePath;

    ImageView displayImage;
    ImageView shareButton;
    ImageView deleteButton;
    ImageView backButton;

    // banner ad.
    private AdView bannerAd;
    private FrameLayout adContainer;
    // interstitial ad.
    private InterstitialAd interstitialAd;
    private AdSize computeAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Adaptive banners take a width in dp: 1080 px at density 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadBannerAd() {
        // Create an AdRequest to load an ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = computeAdSize();
        // Define the size of the ad.
        bannerAd.setAdSize(adSize);
        // Start the banner ad request.
        bannerAd.loadAd(adRequest);
    }
    /**
     * Asks the media scanner to rescan the path so galleries drop a deleted file.
     */
    private static void scanMediaFile(String path, Context context) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        mediaScanIntent.setData(uri);
        context.sendBroadcast(mediaScanIntent);

    }
    // Load the interstitial ad.
    void loadInterstitialAd() {

        // Loading is asynchronous: interstitialAd stays null until onAdLoaded, and a failure
        // resets it to null so showInterstitialAd skips it.
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;

            }
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;

            }
        });
    }

    // Show the interstitial ad.
    void showInterstitialAd() {
        // Nothing is shown if no ad has loaded. The reference is cleared once the ad shows,
        // because an interstitial shows only once, and no new ad is requested here.
        if (interstitialAd != null) {
            interstitialAd.show(DisplayImageScreen.this);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {

                }
                @Override
                public void onAdShowedFullScreenContent() {
                    interstitialAd = null;

                }
                @Override
                public void onAdDismissedFullScreenContent() {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called. The 1500 ms delay is posted to the current thread's looper, and the
        // activity finishes itself after starting MyCreationScreen and showing the ad.
        final ProgressDialog progressDialog = new ProgressDialog(DisplayImageScreen.this);
        progressDialog.setMessage("Showing Ads...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                progressDialog.dismiss();
                Intent intent = new Intent(DisplayImageScreen.this, MyCreationScreen.class);
                startActivity(intent);
                showInterstitialAd();
                DisplayImageScreen.this.finish();

            }
        }, 1500);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btndisimgshare:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // Shares the file through a file URI, with a text line naming the app and a store
                // page link built from the package name.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "I created this awesome image using this " + getResources().getString(R.string.app_name) + " App\n"
                                + "http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                break;
            case R.id.btndisimgdelte:

                // Yes deletes the file and then goes back whether or not the delete worked; No
                // only closes the dialog.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Bundle extras = getIntent().getExtras();
                                // Reads the path again from the extras under the same imgPath key
                                // that filled imagePath.
                                String extraPath = extras.getString("imgPath");
                                File file = new File(extraPath);
                                if (file.exists()) {
                                    if (file.delete()) {
                                        Toast.makeText(DisplayImageScreen.this, "Delete", Toast.LENGTH_SHORT).show();
                                        // The rescan runs only after a successful delete; a
                                        // missing file is skipped without a message.
                                        scanMediaFile(imagePath, DisplayImageScreen.this);

                                    } else {
                                        Log.e("-->", "file not Deleted :" + extraPath);
                                    }
                                }

                                DisplayImageScreen.this.onBackPressed();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.cancel();
                                //No button clicked
                                break;

                        }
                    }
                };


                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to delete image?");

                builder.setPositiveButton("Yes", dialogClickListener);
                builder.setNegativeButton("No", dialogClickListener);

                AlertDialog alert = builder.show();


                // The message and button views exist only once show() has built the dialog, so the
                // styling has to follow it.
                TextView messageText = alert.findViewById(android.R.id.message);

                TextView btnPositive = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                TextView btnNegative = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

                // The font is loaded from assets each time the dialog opens.
                Typeface font = Typeface.createFromAsset(getAssets(), "appfont.ttf");

                messageText.setTextSize(16);
                btnNegative.setTextSize(15);
                btnPositive.setTextSize(15);

                messageText.setTypeface(font);
                btnNegative.setTypeface(font);
                btnPositive.setTypeface(font);

                messageText.setAllCaps(false);
                btnPositive.setTextColor(getResources().getColor(R.color.colorPrimary));
                btnNegative.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;
            case R.id.btndisimgback:
                onBackPressed();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.displayimagescreen);

        // Load the interstitial ad.
        loadInterstitialAd();

        // Banner ad.
        adContainer = findViewById(R.id.ad_view_container);
        // Instantiate a banner ad.
        bannerAd = new AdView(this);
        // Set the ad unit id.
        bannerAd.setAdUnitId(getString(R.string.banner));
        // Add the banner ad to the ad container.
        adContainer.addView(bannerAd);
        loadBannerAd();

        displayImage = findViewById(R.id.display_image);

        Bundle bundle = getIntent().getExtras();
        // Expects extras carrying imgPath; decodeFile returns null for an unreadable path, which
        // leaves the view empty.
        imagePath = bundle.getString("imgPath");
        imageBitmap = BitmapFactory.decodeFile(imagePath);
        displayImage.setImageBitmap(imageBitmap);

        shareButton = findViewById(R.id.btndisimgshare);
        deleteButton = findViewById(R.id.btndisimgdelte);
        backButton = findViewById(R.id.btndisimgback);

        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        ImageEditingScreen.awaitingResult=false;
        EchoMirrorScreen.erasePending=false;

    }
}
