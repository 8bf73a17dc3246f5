/*
 * Process-wide singleton that schedules alarms through AlarmManager; each alarm is delivered as a
 * broadcast to AlarmSchedulerBroadcastReceiver carrying its alarm id. init registers both model
 * types with DatabaseRepository and stores the handler class name. setScheduledAlarm stores an
 * AlarmInfo and then sets it. The AlarmManager is fetched on the first setScheduledAlarm and kept
 * in the field for later calls.
 */
package com.design.scheduled_alarms.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.design.scheduled_alarms.broadcast_receivers.AlarmSchedulerBroadcastReceiver;
import com.design.scheduled_alarms.model.AlarmInfo;
import com.design.scheduled_alarms.model.AlarmInfoFactory;

import mivonor.roundcorner.utils.DatabaseRepository;

import java.util.ArrayList;
import java.util.List;

public class ScheduledAlarmHelper {
    public static final String ALARM_ID_KEY = "ALARM_ID_KEY";
    private static ScheduledAlarmHelper instance;

    private AlarmManager alarmManager;

    private ScheduledAlarmHelper()
    {
    }

    public static ScheduledAlarmHelper getInstance()
    {
        if (instance == null)
            instance = new ScheduledAlarmHelper();
        return instance;
    }

    /**
     * The AlarmInfoFactory written here keeps its default id DEFAULT_ID, which is the id
     * AlarmSchedulerBroadcastReceiver reads back to find the handler class.
     */
    public void init(Context context, Class<? extends ScheduledAlarmsFactory> scheduledAlarmsFactory)
    {
        context = context.getApplicationContext();
        List<Class> entities = new ArrayList<>();
        entities.add(AlarmInfo.class);
        entities.add(AlarmInfoFactory.class);

        DatabaseRepository.getInstance(context.getApplicationContext()).registerTypes(entities);

        AlarmInfoFactory alarmInfoFactory = new AlarmInfoFactory();
        alarmInfoFactory.className = scheduledAlarmsFactory.getName();
        DatabaseRepository.getInstance(context.getApplicationContext()).put(alarmInfoFactory).subscribe();
    }

    /**
     * Stores the alarm, so that AlarmSchedulerBootBroadcastReceiver can set it again after a
     * reboot, and sets it. A stored alarm keeps its _id, so setting it again replaces its row.
     */
    public void setScheduledAlarm(Context context, AlarmInfo alarmInfo)
    {
        DatabaseRepository.getInstance(context.getApplicationContext()).put(alarmInfo).subscribe();
        initAlarmManager(context);
        setScheduledAlarmFromPendingIntent(createPendingIntent(context, alarmInfo.alarmId),
                alarmInfo.triggerAtMillis, alarmInfo.intervalMillis);
    }

    private void initAlarmManager(Context context)
    {
        if (alarmManager == null)
            alarmManager = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The alarm id is also the PendingIntent request code, so alarms with the same id match one
     * PendingIntent. Setting such an alarm again replaces the earlier one in AlarmManager. With
     * flags 0, an existing matching PendingIntent is reused.
     */
    private PendingIntent createPendingIntent(Context context, int alarmId)
    {
        context = context.getApplicationContext();
        Intent intent = new Intent(context, AlarmSchedulerBroadcastReceiver.class);
        intent.putExtra(ALARM_ID_KEY, alarmId);
        return PendingIntent.getBroadcast(context, alarmId, intent, 0);
    }

    private void setScheduledAlarmFromPendingIntent(PendingIntent pendingIntent, long triggerAtMillis, long intervalMillis)
    {
        // DO_NOT_REPEAT (-1) gives a one-shot alarm. Any other interval repeats inexactly, so the
        // system may shift each delivery to batch it with others.
        if (intervalMillis == AlarmInfo.DO_NOT_REPEAT)
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        else
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, pendingIntent);
    }

    private void cancelScheduledAlarmFromPendingIntent(PendingIntent pendingIntent)
    {
        alarmManager.cancel(pendingIntent);
    }
}
