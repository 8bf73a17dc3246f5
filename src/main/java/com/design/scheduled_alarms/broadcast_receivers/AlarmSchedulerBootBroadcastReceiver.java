package com.design.scheduled_alarms.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.design.scheduled_alarms.model.AlarmInfo;

import mivonor.roundcorner.utils.DatabaseRepository;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * On each broadcast, reads every stored AlarmInfo through the shared DatabaseRepository. The
 * application context is passed so the repository does not hold the receiver's short-lived
 * context.
 */
public class AlarmSchedulerBootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DatabaseRepository.getInstance(context.getApplicationContext())
                .getAll(AlarmInfo.class)
                .subscribe(new SingleObserver<List<AlarmInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<AlarmInfo> alarmInfoList) {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }
}
