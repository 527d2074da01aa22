/*
 * Splash activity that starts loading a full-screen interstitial ad, saves today's date in the
 * notificationpref preferences, and schedules a daily alarm at 11:00 that broadcasts to
 * DaySkipUsingNotificationHandler. It then opens StartingScreen, either at once when the user had
 * confirmed exit there, or after 3 seconds followed by the interstitial if it has loaded by then.
 * The ad lives in one field that the load callback writes and the show callback clears, so
 * loadInterstitial must run before showInterstitial has anything to show.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SpalshScreen extends Activity {

    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spalshscreen);

        // Loading starts first, so the ad has the 3-second delay in which to arrive.
        loadInterstitial();

        SharedPreferences sharedPreferences=getSharedPreferences("notificationpref",MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // The date is stored as dd-MM-yyyy, for example 05-03-2024, under the key
        // isappopendailykey.
        String dateString = sdf.format(cal.getTime());
        editor.putString("isappopendailykey", dateString);
        editor.commit();

        //setup daily alarm to show daily notification at 11 A.M.
        cal.set(Calendar.HOUR_OF_DAY, 11);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        // Request code 0 with FLAG_UPDATE_CURRENT means each launch updates the same
        // PendingIntent, so the new repeating alarm replaces the old one instead of adding
        // another.
        Intent alarmIntent=new Intent(SpalshScreen.this,DaySkipUsingNotificationHandler.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(SpalshScreen.this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager =(AlarmManager) getSystemService(ALARM_SERVICE);
        // If 11:00 has already passed today, the first trigger time is in the past and
        // AlarmManager fires the alarm immediately; after that it repeats once a day.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,cal.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pendingIntent);



        // exitConfirmed is set by StartingScreen's exit dialog; when it is true, the splash skips
        // both the delay and the ad.
        if (StartingScreen.exitConfirmed)
        {
            Intent intent = new Intent(SpalshScreen.this, StartingScreen.class);
            startActivity(intent);
            finish();
        }
        else
        {
            // After 3000 ms, StartingScreen is started and then the interstitial is shown over it,
            // if it has loaded; otherwise showInterstitial does nothing.
            new Handler().postDelayed(new Runnable()
            {

                @Override
                public void run() {

                    Intent intent = new Intent(SpalshScreen.this, StartingScreen.class);
                    startActivity(intent);
                    showInterstitial();
                    finish();
                }
            }, 3000);
        }

    }
    void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The callback stores the loaded ad in the field, and a failed load leaves the field null.
        InterstitialAd.load(this, getString(R.string.interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        SpalshScreen.this.interstitialAd = interstitialAd;

                    }
                });
    }
    void showInterstitial(){
        // A null field means the ad has not loaded yet or has already been shown, so nothing is
        // displayed.
        if (interstitialAd != null) {
            interstitialAd.show(this);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    // Called when fullscreen content failed to show.
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Drop the reference so the same ad is not shown twice.
                    interstitialAd = null;

                }
            });
        }
    }
}
