/*
 * Stores the alarm handler's class name; its id defaults to DEFAULT_ID.
 */
package com.design.scheduled_alarms.model;

import nl.qbusict.cupboard.annotation.Ignore;

public class AlarmInfoFactory {
    @Ignore
    public static final Long DEFAULT_ID = 0L;

    public String className;
    public Long _id = DEFAULT_ID;
}
