/*
 * Handles a fired alarm by reading the alarm id that ScheduledAlarmHelper put in the intent. It
 * loads the stored AlarmInfoFactory row with id DEFAULT_ID, builds the class named there by
 * reflection, and passes the id to its onAlarmReceived. ScheduledAlarmHelper.init writes that row.
 * If no row is found, firstOrError signals an error, which the empty onError drops.
 */
package com.design.scheduled_alarms.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.design.scheduled_alarms.model.AlarmInfoFactory;
import com.design.scheduled_alarms.utils.ScheduledAlarmHelper;
import com.design.scheduled_alarms.utils.ScheduledAlarmsFactory;

import mivonor.roundcorner.utils.DatabaseRepository;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class AlarmSchedulerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Default for a missing extra, so an intent without the id, or one carrying -1 itself, is
     * ignored.
     */
    private static final int NO_ALARM = -1;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        /* Get the extras from the intent */
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            final int alarmWasFiredForAlarmId = intent.getIntExtra(ScheduledAlarmHelper.ALARM_ID_KEY, NO_ALARM);
            if (alarmWasFiredForAlarmId != NO_ALARM) {
                DatabaseRepository.getInstance(context.getApplicationContext())
                        .get(AlarmInfoFactory.class, AlarmInfoFactory.DEFAULT_ID.longValue())
                        .firstOrError()
                        .subscribe(new SingleObserver<AlarmInfoFactory>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(AlarmInfoFactory alarmInfoFactory) {
                                // The named class needs a public no-argument constructor and must
                                // extend ScheduledAlarmsFactory. A missing class, a failing
                                // constructor or a wrong type all end in the catch, which only
                                // prints the trace.
                                try {
                                    ((ScheduledAlarmsFactory) Class.forName(alarmInfoFactory.className).getConstructor().newInstance())
                                            .onAlarmReceived(context.getApplicationContext(), alarmWasFiredForAlarmId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            }
        }
    }
}
