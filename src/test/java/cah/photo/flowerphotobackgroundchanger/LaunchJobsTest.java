/*
 * Checks the jobs that run at launch and afterwards. SpalshScreen writes today's date into the
 * "notificationpref" preferences and sets a daily alarm at 11:00. The alarm's broadcast either
 * posts nothing and resets the flag to "no", or, on a day without a launch, posts one notification
 * that opens StartingScreen. A confirmed exit makes the splash hand over at once. The app-open ad
 * managers log once per return to the foreground, except the return after a pick. StartingScreen's
 * static flags are reset before and after each test.
 */
package cah.photo.flowerphotobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The launch, the daily reminder it schedules and the app-open ad on each return. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
    /**
     * The test application, whose preferences, alarm manager and notification manager the screens
     * use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("notificationpref", Context.MODE_PRIVATE);

    /**
     * Runs both before and after each test, so the static flags neither come in from nor leak out
     * to other tests.
     */
    @Before
    @After
    public void resetFlags() {
        StartingScreen.exitConfirmed = false;
        StartingScreen.pickRequested = false;
    }

    /**
     * Every notification posted so far through the shadowed notification manager.
     */
    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void launchStoresTodayAndSetsDailyElevenOClockAlarmThatSkipsAnOpenedDay() throws Exception {
        Robolectric.buildActivity(SpalshScreen.class).setup();
        // The key holds the launch date in dd-MM-yyyy form.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), prefs.getString("isappopendailykey", null));

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger time is read in the local calendar, so 11:00 is local time.
        assertEquals(11, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());

        // Today's broadcast: the app was opened, so nothing is posted and the flag goes back to "no".
        alarm.operation.send();
        // Sending the PendingIntent only queues the broadcast; idling the main looper runs the
        // receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, posted().size());
        assertEquals("no", prefs.getString("isappopendailykey", null));
    }

    @Test
    public void reminderOnADayWithoutOpeningPostsOneNotificationThatOpensMainScreen() throws Exception {
        // No launch has stored today's date in this test, so the receiver takes the path for a day
        // without a launch.
        app.sendBroadcast(new Intent(app, DaySkipUsingNotificationHandler.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The saved intent is what tapping the notification would start; it must be an activity
        // intent aimed at StartingScreen.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(StartingScreen.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void launchAfterConfirmedExitOpensMainScreenAtOnce() {
        // Set before the splash is built, since the splash reads it during setup.
        StartingScreen.exitConfirmed = true;
        SpalshScreen splash = Robolectric.buildActivity(SpalshScreen.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(StartingScreen.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts log lines under the tag AppOpenManager whose message matches exactly.
     */
    private static int logged(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppOpenManager")) {
            if (item.msg.equals(message)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Every test's application adds a manager to the one process lifecycle of this JVM, so the
     * counts compare the two returns instead of expecting one call.
     */
    @Test
    public void appOpenAdLoadsOnEachForegroundButSkipsTheOneAfterAPick() {
        // Registers the process lifecycle initializer so that start and stop of the whole app are
        // dispatched to observers.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // The folder stands for data already unpacked, so StartingScreen starts without its
        // unpacking dialog.
        new File(app.getFilesDir(), "flower_data").mkdir();
        ActivityController<StartingScreen> main = Robolectric.buildActivity(StartingScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // One onStart line per manager listening; each load is expected to fail here, so the two
        // counts are equal.
        int managers = logged("onStart");
        assertTrue(managers > 0);
        assertEquals(managers, logged("failed to load"));

        main.pause().stop();
        // The process-level stop is dispatched after a delay, so a second of looper time lets it
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StartingScreen.pickRequested = true;
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The return after a pick consumes the flag.
        assertFalse(StartingScreen.pickRequested);
        // The count grows by managers − 1: one manager skips this return and the rest load. With 3
        // managers there are 5 lines.
        assertEquals(2 * managers - 1, logged("onStart"));
        assertEquals(2 * managers - 1, logged("failed to load"));

        main.pause().stop();
        // Stopping again leaves the process in the background when the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
