/*
 * Keeps an ongoing, minimum-priority status notification that shows whether corners are enabled,
 * with one play or pause action that broadcasts to NotificationPlayPauseBroadcastReceiver. The
 * constructor creates the channel (O and later) and builds the builder once. updateNotification
 * reads the general RoundableInfo row from DatabaseRepository, falling back to a default when none
 * is stored, and rewrites the text and the toggle action before reposting under a fixed id.
 * removeNotification cancels that id.
 */
package mivonor.roundcorner.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import mivonor.roundcorner.R;
import mivonor.roundcorner.broadcast_receivers.NotificationPlayPauseBroadcastReceiver;
import mivonor.roundcorner.models.RoundableInfo;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class MainNotificationHelper {

    private Context context;
    private NotificationManagerCompat mNotificationManager;
    private NotificationCompat.Builder mNotifyBuilder;
    private DatabaseRepository databaseRepository;
    /**
     * Fixed id, so each update replaces the shown notification and cancel removes it.
     */
    private static final int MAIN_NOTIFICATION_ID = 1;
    /**
     * Stands for the general entry; its hashCode is the primary key used to find that entry's row.
     */
    private RoundableInfo defaultRoundableInfo = new RoundableInfo();
    /**
     * Kept as a field so onSuccess can change the expanded text of the builder's style.
     */
    private NotificationCompat.BigTextStyle bigTextStyle;
    /**
     * Same id as CustomScheduledAlarmsFactory's channel, so both notifications share one channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "4565";

    public MainNotificationHelper(Context context) {

        this.context = context.getApplicationContext();
        this.databaseRepository = DatabaseRepository.getInstance(context);
        //General item for main entry.
        this.defaultRoundableInfo.identifier = "General. No Package Name.";

        this.mNotificationManager = NotificationManagerCompat.from(context);

        Intent intent = new Intent(context, NotificationPlayPauseBroadcastReceiver.class);

        // Request code 0 and no flags; tapping the action sends a broadcast to the play-pause
        // receiver.
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        this.bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.notification_main_title));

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

            // The toggle added here is the builder's only action, which UpdateObserver later
            // reaches as index 0.
            this.mNotifyBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.all_corners_setting)
                    .setContentTitle(context.getString(R.string.notification_main_title))
                    .setContentText(context.getString(R.string.notification_main_text))
                    .setColor(Color.BLACK)
                    .setStyle(bigTextStyle)
                    .addAction(R.drawable.play, context.getString(R.string.notification_main_status_enabled), playPausePendingIntent)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setShowWhen(false);

        } else {

            this.mNotifyBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.all_corners_setting)
                    .setContentTitle(context.getString(R.string.notification_main_title))
                    .setContentText(context.getString(R.string.notification_main_text))
                    .setColor(Color.BLACK)
                    .setStyle(bigTextStyle)
                    .addAction(R.drawable.play, context.getString(R.string.notification_main_status_enabled), playPausePendingIntent)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setShowWhen(false);
        }
    }

    public void updateNotification(){

        // first(default) yields the stored row, or the default object when the query emits
        // nothing.
        databaseRepository.get(RoundableInfo.class, defaultRoundableInfo.hashCode())
                .first(defaultRoundableInfo)
                .subscribe(new UpdateObserver());
    }

    public void removeNotification(){

        this.mNotificationManager.cancel(MAIN_NOTIFICATION_ID);
    }

    class UpdateObserver implements SingleObserver<RoundableInfo>{

        /**
         * The disposable is not kept, so the lookup cannot be cancelled from here.
         */
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onSuccess(RoundableInfo general) {

            String text;
            String action;
            int icon;

            // Enabled shows the pause icon with a disable label; disabled shows the play icon with
            // an enable label.
            if (general.areCornersEnabled) {

                text = context.getString(R.string.notification_main_status_enabled);
                action = context.getString(R.string.notification_main_status_disable);
                icon = R.drawable.pause;
            } else {

                text = context.getString(R.string.dialog_corners_status_changed_body_disabled);
                action = context.getString(R.string.notification_main_status_enable);
                icon = R.drawable.play;
            }

            bigTextStyle.bigText(text);

            // Updates the toggle action directly on the builder's action list.
            NotificationCompat.Action toggle = mNotifyBuilder.mActions.get(0);
            // Changing the action in place alters what the next build() produces.
            toggle.icon = icon;
            toggle.title = action;

            // The notification is rebuilt from the changed builder each time and posted under id
            // 1.
            mNotificationManager.notify(MAIN_NOTIFICATION_ID, mNotifyBuilder.build());
        }

        @Override
        public void onError(Throwable e) {

        }
    }
}
