/*
 * Splash screen that loads an interstitial ad and waits 6000 ms. If the ad has loaded by then, it
 * is shown; otherwise the splash goes straight to Start_Activity. When a shown ad is closed, the
 * listener opens Start_Activity and finishes. Both paths end in Start_Activity, as long as
 * onDestroy has not removed the pending wait.
 */
package mivonor.roundcorner.Splash_exit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mivonor.roundcorner.R;

public class Splash extends Activity {
    private InterstitialAd mInterstitialAdMob;
    private Handler handler = new Handler();

    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        mInterstitialAdMob = buildAdmobFullAd();
        loadAdmobAd();

        // Only this check decides whether the ad is shown. onAdLoaded does nothing, so an ad that
        // loads after the wait is not shown here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAdMob.isLoaded()) {
                    showAdmobInterstitial();
                } else {
                    startActivity(new Intent(Splash.this, Start_Activity.class));
                    finish();
                }
            }
        }, 6000);
    }

    /**
     * Leaving the splash screen drops the wait, so the start screen does not open after the user
     * left.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }


    private InterstitialAd buildAdmobFullAd() {

        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdMob_InterstitialAd));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // onAdClosed runs after the user dismisses a shown ad, so Start_Activity opens
                // only once the ad is gone.
                loadAdmobAd();
                startActivity(new Intent(Splash.this, Start_Activity.class));
                finish();

            }

            @Override
            public void onAdOpened() {
            }
        });
        return interstitialAd;
    }


    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }


    private void showAdmobInterstitial() {
        // Rechecks null and isLoaded before showing, so a call with no ad ready does nothing.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded())
            mInterstitialAdMob.show();
    }


}
