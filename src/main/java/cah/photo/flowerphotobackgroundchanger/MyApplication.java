package cah.photo.flowerphotobackgroundchanger;

import android.app.Application;

/**
 * The app's Application. It creates the AppOpenManager, which watches the process lifecycle and
 * tries to show an app-open ad each time the app comes back to the foreground.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager registers itself with this application and the process lifecycle, which
        // keep it alive.
        new AppOpenManager(this);
    }
}
