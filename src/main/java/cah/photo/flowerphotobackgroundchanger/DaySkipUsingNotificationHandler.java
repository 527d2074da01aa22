/*
 * Posts a reminder notification depending on a flag stored in the notificationpref preferences.
 * When isappopendailykey is "no" (in any case) or missing, it builds a high-priority notification
 * that opens StartingScreen. For any other value it only writes "no" back, so the next broadcast
 * notifies unless the value is changed again in between.
 */
package cah.photo.flowerphotobackgroundchanger;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Random;

public class DaySkipUsingNotificationHandler extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences preferences = context.getSharedPreferences("notificationpref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        String lastOpenDate = preferences.getString("isappopendailykey", "no");

        if (lastOpenDate.equalsIgnoreCase("no")) {
            long when = System.currentTimeMillis();
            String channelId = "default";
            String channelName = "Channel name";

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notifyIntent = new Intent(context, StartingScreen.class);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
            // extras each time.
            PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Random random = new Random();
            // A random id makes each reminder a separate notification instead of replacing the
            // last one.
            int notificationId = random.nextInt();

            // Channels are required from Android O; the same channel id is registered on every
            // qualifying broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                notificationChannel.setDescription("Channel description");

                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(context.getResources().getString(R.string.app_name));
            builder.setContentText("Create your amazing image using love photo background changer app");
            builder.setSound(soundUri);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            builder.setWhen(when);

            builder.setContentIntent(notifyPendingIntent);

            notificationManager.notify(notificationId, builder.build());

        } else {
            editor.putString("isappopendailykey", "no");
            // commit writes synchronously before onReceive returns.
            editor.commit();

        }

    }
}
