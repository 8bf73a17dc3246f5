/*
 * Stored alarm: id, wall-clock trigger time in milliseconds, and interval, where DO_NOT_REPEAT
 * means one-shot.
 */
package com.design.scheduled_alarms.model;

import nl.qbusict.cupboard.annotation.Ignore;

public class AlarmInfo {
    public Long _id;
    @Ignore
    public static final long DO_NOT_REPEAT = -1;
    public int alarmId;
    public long triggerAtMillis;
    public long intervalMillis;
}
