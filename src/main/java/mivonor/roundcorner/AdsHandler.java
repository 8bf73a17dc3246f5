package mivonor.roundcorner;

import android.app.Application;

import com.design.preferenceshelper.PreferencesHelper;

import mivonor.roundcorner.data.PrefsRepository;
import mivonor.roundcorner.models.RoundableInfo;
import mivonor.roundcorner.utils.AnalyticsUtils;
import mivonor.roundcorner.utils.DatabaseRepository;

public class AdsHandler extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before any other repository use in the app.
        DatabaseRepository.getInstance(this).registerType(RoundableInfo.class);
        AnalyticsUtils.getInstance().setContext(getApplicationContext());
        manageAppVersion();
    }

    /**
     * Assumes CURRENT_APP_VERSION_CODE already holds an Integer, or the cast throws. After this
     * call the key always holds 11.
     */
    private void manageAppVersion(){
        PreferencesHelper prefs = PrefsRepository.getInstance(this);
        // the stored version is read but not compared before being overwritten
        ((Integer) prefs.getValue("CURRENT_APP_VERSION_CODE")).intValue();
        prefs.setValue("CURRENT_APP_VERSION_CODE", 11);
    }
}
