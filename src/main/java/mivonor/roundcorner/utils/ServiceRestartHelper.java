/*
 * Schedules a repeating alarm that broadcasts to ServiceRestartBroadcastReceiver about every half
 * hour, or cancels it. Both paths rebuild an identical PendingIntent so the alarm manager matches
 * it to the one already registered.
 */
package mivonor.roundcorner.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import mivonor.roundcorner.broadcast_receivers.ServiceRestartBroadcastReceiver;

import java.util.Calendar;

public class ServiceRestartHelper {

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static ServiceRestartHelper instance;
    private AlarmManager alarmManager;
    private Context context;

    private static final int SERVICE_RESTART_REQUEST_CODE = 0;

    private ServiceRestartHelper(Context context){

        this.context = context.getApplicationContext();
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static ServiceRestartHelper getInstance(Context context){

        if(instance == null)
            instance = new ServiceRestartHelper(context);

        return instance;
    }

    public void scheduleServiceRestart(){

        PendingIntent restartServicePendingIntent = createPendingIntent();

        // Cancelling first leaves at most one restart alarm, however often this is called.
        cancelRestartAlarmFromPendingIntent(restartServicePendingIntent);

        setRestartAlarmFromPendingIntent(restartServicePendingIntent);
    }

    public void cancelScheduleRestart() {

        cancelRestartAlarmFromPendingIntent(createPendingIntent());
    }

    private PendingIntent createPendingIntent(){

        Intent intent = new Intent(context, ServiceRestartBroadcastReceiver.class);

        // Same request code and intent every time, so cancel finds the registered alarm.
        return PendingIntent.getBroadcast(context, SERVICE_RESTART_REQUEST_CODE, intent, 0);
    }

    private void setRestartAlarmFromPendingIntent(PendingIntent pendingIntent) {

        // First fires about 30 minutes from now, e.g. near 12:30 when called at 12:00, then
        // roughly every 30 minutes, waking the device; inexact timing lets the system batch it.
        this.alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR,  pendingIntent);
    }

    private void cancelRestartAlarmFromPendingIntent(PendingIntent pendingIntent) {
        this.alarmManager.cancel(pendingIntent);
    }
}
