/*
 * Application start-up: registers RoundableInfo with DatabaseRepository, gives AnalyticsUtils the
 * application context and writes the version code. It then initializes ScheduledAlarmHelper with
 * CustomScheduledAlarmsFactory as the alarm handler and schedules the rate notification. init runs
 * before manageRateNotification, so the handler class name is stored before the first alarm is
 * set.
 */
package mivonor.roundcorner;

import android.app.AlarmManager;
import android.app.Application;

import com.design.scheduled_alarms.model.AlarmInfo;
import com.design.scheduled_alarms.utils.ScheduledAlarmHelper;

import com.design.preferenceshelper.PreferencesHelper;

import mivonor.roundcorner.data.PrefsRepository;
import mivonor.roundcorner.models.RoundableInfo;
import mivonor.roundcorner.utils.AnalyticsUtils;
import mivonor.roundcorner.utils.CustomScheduledAlarmsFactory;
import mivonor.roundcorner.utils.DatabaseRepository;

public class AdsHandler extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseRepository.getInstance(this).registerType(RoundableInfo.class);
        AnalyticsUtils.getInstance().setContext(getApplicationContext());
        manageAppVersion();
        ScheduledAlarmHelper.getInstance().init(this, CustomScheduledAlarmsFactory.class);
        manageRateNotification();
    }

    /**
     * On the first start only, schedules the rate notification a day later.
     */
    private void manageRateNotification() {
        PreferencesHelper prefs = PrefsRepository.getInstance(this);
        // getValue must return a non-null Boolean for this key, since the result is cast and
        // unboxed. The flag is written only after the alarm is set.
        if (!(Boolean) prefs.getValue(PrefsRepository.TIMED_RATE_NOTIFICATION_INITIALIZED)) {
            AlarmInfo alarmInfo = new AlarmInfo();
            alarmInfo.alarmId = CustomScheduledAlarmsFactory.ALARM_ID_RATE;
            // Example: started at time T, the alarm fires once at T plus 86,400,000 ms
            // (INTERVAL_DAY).
            alarmInfo.triggerAtMillis = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
            alarmInfo.intervalMillis = AlarmInfo.DO_NOT_REPEAT;
            ScheduledAlarmHelper.getInstance().setScheduledAlarm(this, alarmInfo);
            prefs.setValue(PrefsRepository.TIMED_RATE_NOTIFICATION_INITIALIZED, true);
        }
    }

    private void manageAppVersion(){
        PreferencesHelper prefs = PrefsRepository.getInstance(this);
        // the stored version is read but not compared before being overwritten
        ((Integer) prefs.getValue("CURRENT_APP_VERSION_CODE")).intValue();
        prefs.setValue("CURRENT_APP_VERSION_CODE", 11);
    }
}
