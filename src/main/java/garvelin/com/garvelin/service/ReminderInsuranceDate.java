/*
 * Posts the insurance-expiry notification whenever its broadcast arrives, using the date text
 * saved under key1 in the "MyPref" preferences. On Android O and later it first creates or updates
 * its channel, then builds the notification and posts it under a fixed id.
 */
package garvelin.com.garvelin.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import garvelin.com.garvelin.R;

public class ReminderInsuranceDate extends BroadcastReceiver {

    SharedPreferences pref;
    /**
     * With a fixed id, each new insurance notification replaces the previous one, while the PUC
     * receiver's id of 2 lets both stay visible together.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel_one";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("test", "test");

        pref = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        NotificationManager mNotifyManager;
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O onward. Creating a channel with an existing id
        // updates its name and description, so the description follows the latest saved date.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            notificationChannel.setDescription("Vehicle Insurance Expiry Date..." + pref.getString("key1", null));
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // The pattern alternates off and on durations in ms: no delay, vibrate 1000, pause
            // 500, vibrate 1000.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        // On Android O and later the channel's vibration and sound settings govern; these builder
        // values apply on earlier versions.
        notification.setVibrate(new long[]{0, 100, 100, 100, 100, 100});
        notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notification.setSmallIcon(R.drawable.ic_address);
        notification.setContentTitle("Vehicle Insurance Expiry Date");
        // If key1 was never saved, getString returns null and the text ends in the word null.
        notification.setContentText("Vehicle Insurance Expiry Date " + pref.getString("key1", null));

        mNotifyManager.notify(NOTIFICATION_ID, notification.build());

    }
}
