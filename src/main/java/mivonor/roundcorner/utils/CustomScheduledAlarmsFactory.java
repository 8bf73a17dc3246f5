/*
 * Handles alarms delivered through the ScheduledAlarmsFactory base class by posting a rate-the-app
 * notification for alarm id 0. On Android O and later it first registers a low-importance channel.
 * It then builds a notification with a custom layout, and tapping it opens this package's store
 * page once and dismisses the notification.
 */
package mivonor.roundcorner.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.design.scheduled_alarms.utils.ScheduledAlarmsFactory;

import mivonor.roundcorner.R;

public class CustomScheduledAlarmsFactory extends ScheduledAlarmsFactory {

    /**
     * Same id as MainNotificationHelper's channel, so both notifications post into one channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "4565";
    /**
     * Serves as both the alarm id matched in onAlarmReceived and the notification id, so a new
     * rate notification replaces an older one still shown.
     */
    public static final int ALARM_ID_RATE = 0;

    @Override
    public void onAlarmReceived(Context context, int alarmId) {

        // Any other alarm id matches no case and does nothing.
        switch (alarmId) {
            case ALARM_ID_RATE:
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                NotificationCompat.Builder builder;

                // Channels exist only from O on; older versions use the builder without a channel
                // id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    CharSequence name = "Cornora Notification";
                    int importance = NotificationManager.IMPORTANCE_LOW;

                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);
                    mChannel.enableVibration(true);
                    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.createNotificationChannel(mChannel);

                    builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(R.drawable.all_corners_setting)
                            .setContent(new RemoteViews(context.getPackageName(), R.layout.notification_rate))
                            .setOngoing(false)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_HIGH);
                } else {
                    builder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.all_corners_setting)
                            .setContent(new RemoteViews(context.getPackageName(), R.layout.notification_rate))
                            .setOngoing(false)
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_HIGH);
                }

                String appId = context.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
                // FLAG_ONE_SHOT lets this pending intent fire only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                builder.setContentIntent(pendingIntent);

                Notification notification = builder.build();

                notificationManager.notify(ALARM_ID_RATE, notification);

                break;
        }
    }
}
