package com.design.scheduled_alarms.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.design.scheduled_alarms.model.AlarmInfo;
import com.design.scheduled_alarms.utils.ScheduledAlarmHelper;

import mivonor.roundcorner.utils.DatabaseRepository;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * On each broadcast, reads every stored AlarmInfo through the shared DatabaseRepository and sets
 * it again, since a reboot clears every alarm. The
 * application context is passed so the repository does not hold the receiver's short-lived
 * context.
 */
public class AlarmSchedulerBootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        DatabaseRepository.getInstance(context.getApplicationContext())
                .getAll(AlarmInfo.class)
                .subscribe(new SingleObserver<List<AlarmInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<AlarmInfo> alarmInfoList) {
                        for (AlarmInfo alarmInfo : alarmInfoList)
                            ScheduledAlarmHelper.getInstance().setScheduledAlarm(context, alarmInfo);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
}
