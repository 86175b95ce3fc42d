/*
 * Posts the PUC-expiry notification whenever its broadcast arrives, using the date text saved
 * under key2 in the "MyPref" preferences. It follows the same steps as the insurance receiver but
 * has its own channel id and notification id, so the two notifications and their channels stay
 * separate.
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

public class ReminderPUCDate extends BroadcastReceiver {

    SharedPreferences pref;
    /**
     * Id 2 replaces only earlier PUC notifications, never the insurance one posted with id 1.
     */
    private static final int NOTIFICATION_ID = 2;
    private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel_two";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("test2", "test2");

        pref = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);


        NotificationManager mNotifyManager;
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            notificationChannel.setDescription("PUC Expiry Date...");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // Starts with a 100 ms delay, then alternates vibrate and pause durations: 200 on, 300
            // off, 400 on, 500 off, and so on.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.enableVibration(true);
            mNotifyManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        notification.setVibrate(new long[]{0, 100, 100, 100, 100, 100});
        notification.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notification.setSmallIcon(R.drawable.ic_address);
        notification.setContentTitle("PUC Expiry Date");
        // A missing key2 gives text ending in null. The text is read when the broadcast arrives,
        // so it shows the latest submitted date.
        notification.setContentText("PUC Expiry Date " + pref.getString("key2", null));

        mNotifyManager.notify(NOTIFICATION_ID, notification.build());
    }


}
