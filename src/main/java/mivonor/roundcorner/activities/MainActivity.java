/*
 * Hosts every screen of the app in the single container activity_main_root and swaps fragments in
 * it in answer to fragment callbacks, results from system settings screens, and lifecycle events.
 * goToNecessaryStartingPage is the central router. It reads stored onboarding flags and the
 * current overlay and accessibility permission state, then picks the intro pages, the overlay
 * page, the accessibility page or the main menu. Local broadcasts such as ADD_VIEWS_ACTION,
 * REMOVE_VIEWS_ACTION and UPDATE_ROUNDABLE_INFOS_LIST_ACTION are sent whenever permissions or
 * roundable settings change. One interstitial ad, held in a static field, is loaded at creation,
 * shown after moving to a settings screen, and reloaded once it is closed.
 */
package mivonor.roundcorner.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.design.preferenceshelper.PreferencesHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mivonor.roundcorner.R;
import mivonor.roundcorner.data.PrefsRepository;
import mivonor.roundcorner.dialogs.AccessibilityDialogFragment;
import mivonor.roundcorner.fragments.GeneralSettingsFragment;
import mivonor.roundcorner.fragments.IndividualSettingsFragment;
import mivonor.roundcorner.fragments.InstalledAppOptionsFragment;
import mivonor.roundcorner.fragments.MainMenuFragment;
import mivonor.roundcorner.fragments.OnboardingAccessibilityServiceFragment;
import mivonor.roundcorner.fragments.OnboardingIntroFragment1;
import mivonor.roundcorner.fragments.OnboardingIntroFragment2;
import mivonor.roundcorner.fragments.OnboardingOverlaySettingFragment;
import mivonor.roundcorner.listeners.AccessibilityServiceSettingsListener;
import mivonor.roundcorner.listeners.OnAppBarBackButtonPressedListener;
import mivonor.roundcorner.listeners.OnWindowFocusChangedListener;
import mivonor.roundcorner.models.SettingsFragment;
import mivonor.roundcorner.services.CornersAccessibilityService;
import mivonor.roundcorner.services.CornersService;
import mivonor.roundcorner.utils.AnalyticsUtils;
import mivonor.roundcorner.utils.AppUtils;

public class MainActivity extends AppCompatActivity
        implements
        MainMenuFragment.OnFragmentInteractionListener,
        IndividualSettingsFragment.OnFragmentInteractionListener,
        SettingsFragment.OnFragmentInteractionListener,
        OnboardingIntroFragment1.OnFragmentInteractionListener,
        OnboardingIntroFragment2.OnFragmentInteractionListener,
        OnboardingOverlaySettingFragment.OnFragmentInteractionListener,
        AccessibilityServiceSettingsListener,
        OnAppBarBackButtonPressedListener {

    /**
     * Holds the flags ONBOARDING_INTRO_SHOWN, ONBOARDING_ACCESSIBILITY_REFUSED and
     * OVERLAY_SETTING_ENABLED; each read is cast to Boolean and unboxed, so these keys must hold
     * Boolean values.
     */
    private PreferencesHelper prefsRepository;
    /**
     * Set just before the accessibility settings screen is opened; while it is true, onPause sends
     * REMOVE_VIEWS_ACTION and onResume sends ADD_VIEWS_ACTION, so the views are taken down while
     * the user is in system settings and put back on return.
     */
    private boolean wentToAccessibilitySettings;
    /**
     * The two request codes tell onActivityResult which system screen returned, so they must stay
     * different.
     */
    private int ACTION_MANAGE_ACCESSIBILITY_REQUEST_CODE = 1;
    private int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 0;
    private View activity_main_root;
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Static so the static showAdmobInterstitial can reach it; each onCreate replaces it with a
     * new instance.
     */
    private static InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are set before setContentView so the layout is built fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // Must be assigned before loadAdmobAd, which dereferences this static field.
        mInterstitialAdMob = buildAdmobFullAd();
        loadAdmobAd();

        ActionBar actionBar = getSupportActionBar();
        activity_main_root = findViewById(R.id.activity_main_root);
        if (actionBar != null) {
            actionBar.hide();
        }

        prefsRepository = PrefsRepository.getInstance(this);

        // Starts the service only when it is not already running, so relaunching the activity does
        // not start it again.
        if (!AppUtils.isServiceRunning(getApplicationContext(), CornersService.class))
            getApplicationContext().startService(new Intent(this, CornersService.class));

        // Covers a permission granted outside the app. The AUTO analytics event fires only while
        // the stored flag is still false, so later launches do not send it again.
        if (AppUtils.isOverlaySettingEnabled(this)) {
            LocalBroadcastManager.getInstance(
                    getApplicationContext()).sendBroadcast(new Intent("ADD_VIEWS_ACTION"));
            if (!(Boolean) prefsRepository.getValue("OVERLAY_SETTING_ENABLED"))
                AnalyticsUtils.getInstance().sendEvent("CATEGORY_OVERLAY_SETTING_ENABLED",
                        "ACTION_OVERLAY_SETTING_ENABLED",
                        "LABEL_OVERLAY_SETTING_ENABLED_AUTO");

            prefsRepository.setValue("OVERLAY_SETTING_ENABLED", true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (wentToAccessibilitySettings) {
            LocalBroadcastManager.getInstance(
                    getApplicationContext()).sendBroadcast(new Intent("REMOVE_VIEWS_ACTION"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wentToAccessibilitySettings) {
            // Cleared before the broadcast so a later resume that did not come from accessibility
            // settings does not re-add the views.
            wentToAccessibilitySettings = false;
            LocalBroadcastManager.getInstance(
                    getApplicationContext()).sendBroadcast(new Intent("ADD_VIEWS_ACTION"));
        }

        // Null means nothing is shown yet, as on first launch, so the starting page is chosen. The
        // three settings screens and the two intro pages are left alone, so coming back from
        // outside the app does not throw the user out of a deeper screen or turn an intro page.
        Fragment currentlyPresentingFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_root);
        // The == false negates the whole group of instanceof checks. For example, resuming on
        // OnboardingOverlaySettingFragment after the permission was granted reroutes onward, while
        // resuming on GeneralSettingsFragment leaves it in place.
        if (currentlyPresentingFragment == null ||
                ((currentlyPresentingFragment instanceof InstalledAppOptionsFragment) ||
                        (currentlyPresentingFragment instanceof OnboardingIntroFragment1) ||
                        (currentlyPresentingFragment instanceof OnboardingIntroFragment2) ||
                        (currentlyPresentingFragment instanceof GeneralSettingsFragment) ||
                        (currentlyPresentingFragment instanceof IndividualSettingsFragment)) == false) {
            goToNecessaryStartingPage();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_root);
        // Focus changes reach the shown fragment only when it implements the listener; other
        // fragments ignore them.
        if (fragment instanceof OnWindowFocusChangedListener) {
            ((OnWindowFocusChangedListener) fragment).onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not used; both branches query the permission state again through AppUtils
        // and do nothing if it is still off.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (AppUtils.isOverlaySettingEnabled(this)) {

                LocalBroadcastManager.getInstance(
                        getApplicationContext()).sendBroadcast(new Intent("ADD_VIEWS_ACTION"));
                // With the overlay now granted, the router moves past the overlay page to the
                // accessibility page or the main menu.
                goToNecessaryStartingPage();
                if (!(Boolean) prefsRepository.getValue("OVERLAY_SETTING_ENABLED"))
                    AnalyticsUtils.getInstance().sendEvent("CATEGORY_OVERLAY_SETTING_ENABLED",
                            "ACTION_OVERLAY_SETTING_ENABLED",
                            "LABEL_OVERLAY_SETTING_ENABLED_MANUAL");

                prefsRepository.setValue("OVERLAY_SETTING_ENABLED", true);
            }
        }

        if (requestCode == ACTION_MANAGE_ACCESSIBILITY_REQUEST_CODE) {
            if (AppUtils.isAccessibilityServiceEnabled(this, CornersAccessibilityService.class)) {
                Fragment currentlyPresentingFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_root);
                // From the onboarding page, routing continues. From the main menu, it goes
                // straight to the individual settings screen, which
                // onIndividualSettingsButtonPressed now opens because the service is enabled.
                if (currentlyPresentingFragment instanceof OnboardingAccessibilityServiceFragment) {
                    goToNecessaryStartingPage();
                } else if (currentlyPresentingFragment instanceof MainMenuFragment) {
                    onIndividualSettingsButtonPressed();
                }
                AnalyticsUtils.getInstance().sendEvent("CATEGORY_ACCESSIBILITY_ENABLED", "", "");
            }
        }
    }

    /**
     * Opens the system overlay-permission screen for this package only when the permission is
     * missing. Any exception, such as no activity handling the intent, is logged and reported with
     * a toast instead of crashing.
     */
    private void askForScreenOverlayService(){
        if (!AppUtils.isOverlaySettingEnabled(this)) {
            try {
                String packageName = this.getPackageName();
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
                startActivityForResult(myIntent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.phone_does_not_support_this_feature, Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void askForAccessibilityService() {
            if (!AppUtils.isAccessibilityServiceEnabled(this, CornersAccessibilityService.class)) {
                // Set before the settings activity starts so the onPause that follows sees it and
                // removes the views.
                wentToAccessibilitySettings = true;
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivityForResult(intent, ACTION_MANAGE_ACCESSIBILITY_REQUEST_CODE);
            }
    }

    @Override
    public void onGeneralSettingsButtonPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The first argument of newInstance carries a package name for per-app screens. General
        // settings passes a fixed label instead, and the cast relies on newInstance building the
        // class it is given.
        GeneralSettingsFragment fragment = (GeneralSettingsFragment)
                SettingsFragment.newInstance("General. No Package Name.", GeneralSettingsFragment.class);
        fragmentTransaction.setCustomAnimations(R.anim.fade_zoon_in, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.fade_zoom_out);
        fragmentTransaction.replace(R.id.activity_main_root, fragment, GeneralSettingsFragment.class.getSimpleName());
        // Settings screens go on the back stack so back returns to the previous screen. Pages
        // placed by goToNecessaryStartingPage are not added, so back never returns to an
        // onboarding page.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // Shows the interstitial after each move to a settings screen, but only if one has
        // finished loading.
        showAdmobInterstitial();
    }

    @Override
    public void onIndividualSettingsButtonPressed() {
        // Per-app settings need the accessibility service; without it a dialog is shown and no
        // navigation happens.
        if (AppUtils.isAccessibilityServiceEnabled(this, CornersAccessibilityService.class)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            IndividualSettingsFragment fragment = new IndividualSettingsFragment();
            fragmentTransaction.setCustomAnimations(R.anim.fade_zoon_in, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.fade_zoom_out);
            fragmentTransaction.replace(R.id.activity_main_root, fragment, IndividualSettingsFragment.class.getSimpleName());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            showAdmobInterstitial();
        }
        else{
            new AccessibilityDialogFragment().show(
                    getSupportFragmentManager(), AccessibilityDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onSelectedApp(String packageName){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        InstalledAppOptionsFragment fragment = (InstalledAppOptionsFragment)
                SettingsFragment.newInstance(packageName, InstalledAppOptionsFragment.class);
        fragmentTransaction.setCustomAnimations(R.anim.fade_zoon_in, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.fade_zoom_out);
        fragmentTransaction.replace(R.id.activity_main_root, fragment, InstalledAppOptionsFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        showAdmobInterstitial();
    }

    /**
     * Status and settings changes send the same broadcast, so listeners rebuild the same roundable
     * info list in both cases.
     */
    @Override
    public void onModifiedRoundableStatus() {
        LocalBroadcastManager.getInstance(
                getApplicationContext()).sendBroadcast(new Intent("UPDATE_ROUNDABLE_INFOS_LIST_ACTION"));
    }

    @Override
    public void onModifiedRoundableSettings() {
        LocalBroadcastManager.getInstance(
                getApplicationContext()).sendBroadcast(new Intent("UPDATE_ROUNDABLE_INFOS_LIST_ACTION"));
    }

    @Override
    public void onboarding1IntroNextClicked() {
        goToNecessaryStartingPage();
    }

    @Override
    public void onboarding2IntroNextClicked() {
        // The intro counts as seen only after page two, so leaving the app on page one or two
        // shows the intro again on the next launch.
        prefsRepository.setValue("ONBOARDING_INTRO_SHOWN", true);
        goToNecessaryStartingPage();
    }

    @Override
    public void onboardingOverlaySettingsOpenClicked() {
        askForScreenOverlayService();
    }

    @Override
    public void onAccessibilityServiceOpenClicked() {
        askForAccessibilityService();
    }

    @Override
    public void onAccessibilityServiceNotNowClicked() {
        // Once stored, the router skips the accessibility page for good, even while the service
        // stays disabled.
        prefsRepository.setValue("ONBOARDING_ACCESSIBILITY_REFUSED", true);
        goToNecessaryStartingPage();
    }

    /**
     * Decision order: intro not seen leads to the intro pages; overlay missing leads to the
     * overlay page; accessibility neither refused nor enabled leads to the accessibility page;
     * otherwise the main menu. For example, with the intro seen, overlay granted, refusal false
     * and the service off, the accessibility page is shown. None of these transactions uses the
     * back stack.
     */
    private void goToNecessaryStartingPage(){
        if ((Boolean)prefsRepository.getValue("ONBOARDING_INTRO_SHOWN")) {
            if (!AppUtils.isOverlaySettingEnabled(this)) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                OnboardingOverlaySettingFragment fragment = new OnboardingOverlaySettingFragment();
                fragmentTransaction.setCustomAnimations(R.anim.fade_zoon_in, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.fade_zoom_out);
                fragmentTransaction.replace(R.id.activity_main_root, fragment, OnboardingOverlaySettingFragment.class.getSimpleName());
                fragmentTransaction.commit();
            }
            else if(!(Boolean)prefsRepository.getValue("ONBOARDING_ACCESSIBILITY_REFUSED")
                    && !AppUtils.isAccessibilityServiceEnabled(this, CornersAccessibilityService.class)){
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fade_zoon_in, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.fade_zoom_out);
                    fragmentTransaction.replace(R.id.activity_main_root, new OnboardingAccessibilityServiceFragment(),
                            OnboardingAccessibilityServiceFragment.class.getSimpleName());
                    fragmentTransaction.commit();
            }
            else{
                // Skips replacing a menu that is already shown, which would recreate it and replay
                // the animation on every resume.
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.activity_main_root);
                if(!(currentFragment instanceof MainMenuFragment)) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    MainMenuFragment fragment = new MainMenuFragment();
                    fragmentTransaction.setCustomAnimations(R.anim.fade_zoon_in, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.fade_zoom_out);
                    fragmentTransaction.replace(R.id.activity_main_root, fragment, MainMenuFragment.class.getSimpleName());
                    fragmentTransaction.commit();
                }
            }
        }
        else{
            // Intro paging: page one leads to page two, and any other state, including an empty
            // container, starts at page one. onboarding1IntroNextClicked therefore advances one
            // page.
            if(getSupportFragmentManager().findFragmentById(R.id.activity_main_root) instanceof OnboardingIntroFragment1) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                OnboardingIntroFragment2 fragment = new OnboardingIntroFragment2();
                fragmentTransaction.setCustomAnimations(R.anim.fade_zoon_in, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.fade_zoom_out);
                fragmentTransaction.replace(R.id.activity_main_root, fragment, OnboardingIntroFragment2.class.getSimpleName());
                fragmentTransaction.commit();
            }
            else{
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                OnboardingIntroFragment1 fragment = new OnboardingIntroFragment1();
                fragmentTransaction.setCustomAnimations(R.anim.fade_zoon_in, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.fade_zoom_out);
                fragmentTransaction.replace(R.id.activity_main_root, fragment, OnboardingIntroFragment1.class.getSimpleName());
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void onAppBarBackButtonPressed() {
       // The app bar back button behaves exactly like the system back button, popping the settings
       // back stack.
       onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private InterstitialAd buildAdmobFullAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdMob_InterstitialAd));
        // Only onAdClosed acts: it requests a new ad so the next showAdmobInterstitial call has a
        // loaded one, since a shown interstitial is not shown again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    public static void showAdmobInterstitial() {
        // Does nothing before onCreate has built the ad or while a load is still pending.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}
