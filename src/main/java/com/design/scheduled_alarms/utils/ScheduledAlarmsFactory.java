/*
 * Alarm handler that the receiver builds by reflection from its stored class name.
 */
package com.design.scheduled_alarms.utils;

import android.content.Context;

public abstract class ScheduledAlarmsFactory {

    public abstract void onAlarmReceived(Context context, int alarmId);
}
