/*
 * Keeps one app-open ad loaded and shows it over the current activity when the app as a whole
 * returns to the foreground. The constructor registers the object for per-activity callbacks,
 * which track the activity to show over, and for process lifecycle events, whose ON_START calls
 * showAdIfAvailable. A loaded ad counts as usable for four hours after loadTime. Dismissal clears
 * it and starts the next load, and any start that cannot show an ad also requests one.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * The constructor overwrites this from the app_open_id string resource, so the literal only
     * holds before construction.
     */
    private static String adUnitId = "abc";
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication myApplication;
    private Activity currentActivity;
    /**
     * Static, so every instance shares it; set once the ad is on screen and cleared on dismissal,
     * it blocks a second show meanwhile.
     */
    private static boolean isShowingAd = false;
    private long loadTime = 0;

    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        adUnitId = myApplication.getString(R.string.app_open_id);

        this.myApplication.registerActivityLifecycleCallbacks(this);
        // Observing the process lifecycle makes onStart run when the whole app comes to the
        // foreground, not on each activity switch.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Returns true while the ad is still fresh, meaning it loaded less than the given number of
     * hours ago. For example, 4 hours is 14,400,000 ms.
     */
    private boolean isAdFresh(long hours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * hours));
    }

    public void loadAd() {

        // Only a fresh ad stops the request; a stale one is reloaded and replaced in onAdLoaded.
        if (isAdAvailable()) {
            return;
        }
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // On failure appOpenAd keeps its old value and nothing retries here; the
                        // next showAdIfAvailable call starts another load.
                        Log.d("AppOpenManager", "failed to load");
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }
                };
        AdRequest request = buildAdRequest();
        // The integer argument is the ad orientation for this load overload.
        AppOpenAd.load(
                myApplication, adUnitId, request,
                1, loadCallback);
    }

    public boolean isAdAvailable() {
        // Example: an ad loaded five hours ago gives 18,000,000 ms, which is not below 14,400,000,
        // so it counts as unavailable.
        return appOpenAd != null && isAdFresh(4L);
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        // Ad closed: drop it and load the next one.
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            isShowingAd = false;
                            // Nulling the ad first makes isAdAvailable false, so this loadAd
                            // really sends a new request.
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(
                                AdError adError) {
                            // Called when fullscreen content failed to show.
                        }

                        // Ad is on screen.
                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // Shows over the last started or resumed activity, as recorded by the activity
            // callbacks below.
            appOpenAd.show(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            // Reached when an ad is already showing or none is usable; requesting one gives a
            // later start something to show.
            loadAd();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {

        // A set pickRequested flag is cleared and this start shows no ad, so each time the flag is
        // set it suppresses exactly one show.
        if(StartingScreen.pickRequested){
            StartingScreen.pickRequested = false;
        } else {
            showAdIfAvailable();
            Log.d("AppOpenManager", "onStart");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

        currentActivity = activity;

    }

    @Override
    public void onActivityResumed(Activity activity) {

        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, even one that is not the current one.
        currentActivity = null;
    }
}
