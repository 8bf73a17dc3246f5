/*
 * Keeps a rounded-corner overlay drawn over the whole screen through the WindowManager. An
 * invisible full-screen fake view is added first. Its laid-out size is compared with the real
 * display size to place the corner view, which is sized to the full display and anchored at the
 * bottom-right. Local broadcasts add or remove the views, reload the RoundableInfo list from the
 * database, and report the foreground app. Those events update the shared fields
 * defaultRoundableInfo, currentRoundableInfo and roundableInfos, and
 * updateRoundedShapeForRoundable turns the current info into corner settings. addViews has to run
 * before a foreground change can pick a per-app info, because it loads both the default info and
 * the list.
 */
package mivonor.roundcorner.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.design.preferenceshelper.PreferencesHelper;

import mivonor.roundcorner.custom_views.RoundedShapeView;
import mivonor.roundcorner.listeners.AppMonitorListener;
import mivonor.roundcorner.models.RoundableInfo;
import mivonor.roundcorner.utils.AppUtils;
import mivonor.roundcorner.utils.DatabaseRepository;
import mivonor.roundcorner.utils.DisplayUtils;
import mivonor.roundcorner.utils.MainNotificationHelper;
import mivonor.roundcorner.utils.ServiceRestartHelper;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * Broadcast receivers are registered in initialize, called from onCreate, and unregistered in
 * onDestroy, so the service only reacts to them while it is alive.
 */
public class CornersService extends Service implements AppMonitorListener {

    //Local broadcasts
    public static final String FOREGROUND_APP_CHANGED_ACTION = "FOREGROUND_APP_CHANGED_ACTION";
    /**
     * Extras key under which ForegroundAppChangedReceiver reads the package name of the app now in
     * front.
     */
    public static final String FOREGROUND_APP_PACKAGE_NAME = "FOREGROUND_APP_PACKAGE_NAME";
    public static final String ACCESSIBILITY_SERVICE_CONNECTED_ACTION = "ACCESSIBILITY_SERVICE_CONNECTED_ACTION";
    public static final String UPDATE_ROUNDABLE_INFOS_LIST_ACTION = "UPDATE_ROUNDABLE_INFOS_LIST_ACTION";
    public static final String REMOVE_VIEWS_ACTION = "REMOVE_VIEWS_ACTION";
    public static final String ADD_VIEWS_ACTION = "ADD_VIEWS_ACTION";
    public static final String MAIN_NOTIFICATION_STATUS_CHANGED_ACTION = "MAIN_NOTIFICATION_STATUS_CHANGED_ACTION";

    private WindowManager windowManager;
    private WindowManager.LayoutParams roundedShapeViewParams;
    /**
     * Overlay that draws the corners; its params are recomputed from the display size each time
     * the layout may have changed.
     */
    private RoundedShapeView roundedShapeView;
    /**
     * Drawn with nothing and sized match-parent; only its measured width and height are used, as
     * the window area the system gives an overlay.
     */
    private View fakeView;
    private WindowManager.LayoutParams fakeViewParams;
    /**
     * Set by the remove-views broadcast and cleared by addViews, so a rotation in between adds
     * nothing back.
     */
    private boolean viewsRemovedOnRequest = false;

    //Local broadcast receivers
    private BroadcastReceiver foregroundAppChangedBroadcastReceiver;
    private BroadcastReceiver accessibilityServiceConnectedBroadcastReceiver;
    private BroadcastReceiver updateRoundableInfosListBroadcastReceiver;
    private BroadcastReceiver removeViewsBroadcastReceiver;
    private BroadcastReceiver addViewsBroadcastReceiver;
    private BroadcastReceiver mainNotificationStatusReceiver;

    /**
     * Found by a fixed identifier. If its areCornersEnabled is false, every corner is hidden
     * whatever the per-app info says.
     */
    private RoundableInfo defaultRoundableInfo;
    private RoundableInfo currentRoundableInfo;

    /**
     * Starts empty, so a check before any broadcast arrives finds no matching per-app info and
     * falls back to the default.
     */
    private String foregroundAppPackageName = "";
    private List<RoundableInfo> roundableInfos;
    private DatabaseRepository databaseRepository;
    /**
     * Width and height from DisplayUtils.getRealDisplaySize, used as the corner view's size.
     */
    private Point realDisplaySize;
    /**
     * Fake view size minus real display size; these become the corner view's x and y. Example: a
     * fake view of 1080x2200 on a 1080x2340 display gives offsetX 0 and offsetY -140.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    private PreferencesHelper prefsRepository;
    private MainNotificationHelper mainNotificationHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        initialize();

        // Without the overlay permission addView would fail, so the views are added later by the
        // add-views or accessibility-connected broadcast.
        if (AppUtils.isOverlaySettingEnabled(this))
            addViews();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // When the task is swiped away, this sends a broadcast with this action to this app's
        // manifest receiver (implicit broadcasts no longer reach manifest receivers from O on).
        Intent broadcastIntent = new Intent("YouWillNeverKillMe");
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /**
         * START_STICKY is used for services that are explicitly started and stopped as needed
         */
        return START_STICKY;
    }

    private void initialize() {
        // The restart is scheduled before anything else, so it is in place even if later setup
        // throws.
        ServiceRestartHelper.getInstance(this).scheduleServiceRestart();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // From Android O, apps can no longer add TYPE_PHONE windows and must use
        // TYPE_APPLICATION_OVERLAY instead.
        int layoutType = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        //Layout params for rounded shape view
        roundedShapeViewParams = new WindowManager.LayoutParams(
                layoutType,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Gravity is bottom-end, so x and y count inward from the right and bottom edges.
        // FLAG_LAYOUT_NO_LIMITS lets the view extend past the screen bounds, and the not-touchable
        // and not-focusable flags let input pass through to the apps below.
        roundedShapeViewParams.gravity = Gravity.BOTTOM | Gravity.END;

        //Instantiate rounded shape view
        roundedShapeView = new RoundedShapeView(this);

        //Layout params for fake view
        fakeViewParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                layoutType,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        //Instantiate fake view
        fakeView = new View(this);

        // A view reads zero width and height until it has been laid out, so offsets computed
        // straight after addView can be wrong. This listener recomputes them whenever the fake
        // view's bounds change, for example after it is first laid out or when the system bars
        // change.
        fakeView.addOnLayoutChangeListener(new FakeViewLayoutChangeListener());

        /**********************************************Initialize local broadcast receivers and managers****************************************************/
        //Foreground app changed broadcast receiver
        foregroundAppChangedBroadcastReceiver = new ForegroundAppChangedReceiver();

        // Each receiver is tied to a single action. LocalBroadcastManager delivers only broadcasts
        // sent within this process.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(foregroundAppChangedBroadcastReceiver,
                new IntentFilter(FOREGROUND_APP_CHANGED_ACTION));

        //Accessibility service connected to this service broadcast receiver
        accessibilityServiceConnectedBroadcastReceiver = new AccessibilityServiceConnectedReceiver();

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(accessibilityServiceConnectedBroadcastReceiver,
                new IntentFilter(ACCESSIBILITY_SERVICE_CONNECTED_ACTION));

        //Update roundable infos list broadcast receiver
        updateRoundableInfosListBroadcastReceiver = new UpdateRoundableInfosListReceiver();

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(updateRoundableInfosListBroadcastReceiver,
                new IntentFilter(UPDATE_ROUNDABLE_INFOS_LIST_ACTION));

        //Remove custom views broadcast receiver
        removeViewsBroadcastReceiver = new RemoveViewsReceiver();

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(removeViewsBroadcastReceiver,
                new IntentFilter(REMOVE_VIEWS_ACTION));

        //Add custom views broadcast receiver
        addViewsBroadcastReceiver = new AddViewsReceiver();

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(addViewsBroadcastReceiver,
                new IntentFilter(ADD_VIEWS_ACTION));

        /**********************************************Initialize other****************************************************/
        databaseRepository = DatabaseRepository.getInstance(this);

        prefsRepository = PreferencesHelper.getInstance(this);

        mainNotificationHelper = new MainNotificationHelper(this);

        // Runs after prefsRepository and mainNotificationHelper are set, because it reads the one
        // and calls the other.
        manageMainNotification();

        //Main notification status changed receiver
        mainNotificationStatusReceiver = new MainNotificationStatusReceiver();

        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mainNotificationStatusReceiver,
                new IntentFilter(MAIN_NOTIFICATION_STATUS_CHANGED_ACTION));
    }

    /**
     * Called from onCreate, AddViewsReceiver and AccessibilityServiceConnectedReceiver.
     * removeViews runs first because adding a view that is already attached throws, so repeated
     * calls re-add both views cleanly.
     */
    public void addViews() {
        viewsRemovedOnRequest = false;
        // Any exception stops the remaining steps; its trace is printed. For example, if addView
        // fails, the default info and the list are not loaded.
        try {
            removeViews();

            // The fake view goes in before the offsets are computed, since
            // calculateScreenParameters reads its size.
            windowManager.addView(fakeView, fakeViewParams);

            calculateScreenParameters();

            updateRoundedShapeViewParams();

            //Add rounded shape view
            windowManager.addView(roundedShapeView, roundedShapeViewParams);

            // The default info is set before the list loads, because the list observer calls
            // updateDefaultRoundableInfo, which does nothing while the default is null.
            provideDefaultRoundableInfo();

            updateRoundableInfosList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not change viewsRemovedOnRequest, so addViews can call it without marking the views as
     * removed on request.
     */
    public void removeViews() {
        // Each view is removed on its own, so one that is not attached leaves the other's removal.
        try {
            windowManager.removeView(roundedShapeView);
        } catch (Exception e) {
        }
        try {
            windowManager.removeView(fakeView);
        } catch (Exception e) {
        }
    }

    private void manageMainNotification() {
        // Read fresh on every call, so a changed preference takes effect on the next
        // MAIN_NOTIFICATION_STATUS_CHANGED_ACTION broadcast or the next info change.
        boolean isNotificationEnabled = (Boolean) prefsRepository.getValue("CONTROL_NOTIFICATION_ENABLED");

        if (isNotificationEnabled) {
            mainNotificationHelper.updateNotification();
        } else {
            mainNotificationHelper.removeNotification();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The overlays come off before the receivers are unregistered.
        removeViews();

        //Unregister local broadcast receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(foregroundAppChangedBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(accessibilityServiceConnectedBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateRoundableInfosListBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeViewsBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(addViewsBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mainNotificationStatusReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a rotation the display size swaps width and height, so the size and offsets are
        // recomputed before the layout is updated.
        calculateScreenParameters();

        updateRoundedShapeViewParams();

        try {
            // If the rounded view is not attached, this update throws, and the fallback adds the
            // fake view instead, unless the views were removed on request.
            windowManager.updateViewLayout(roundedShapeView, roundedShapeViewParams);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                if (!viewsRemovedOnRequest)
                    windowManager.addView(fakeView, fakeViewParams);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Example: after rotating to landscape, a real size of 2340x1080 and a fake view of 2200x1080
     * give offsetX -140 and offsetY 0.
     */
    private void calculateScreenParameters() {
        realDisplaySize = DisplayUtils.getRealDisplaySize(CornersService.this);

        offsetX = fakeView.getWidth() - realDisplaySize.x;
        offsetY = fakeView.getHeight() - realDisplaySize.y;
    }

    /**
     * Only the params object changes here; the window sees the new values only when the caller
     * passes them to addView or updateViewLayout.
     */
    private void updateRoundedShapeViewParams() {
        roundedShapeViewParams.width = realDisplaySize.x;
        roundedShapeViewParams.height = realDisplaySize.y;
        roundedShapeViewParams.x = offsetX;
        roundedShapeViewParams.y = offsetY;
    }

    /**
     * The id is the identifier's String.hashCode widened to long. Its value is fixed by the Java
     * spec, so the same database record is found on every run. The in-memory default is shown at
     * once, then replaced when the stored record arrives. If no stored record exists, firstOrError
     * raises an error and the observer stores one.
     */
    private void provideDefaultRoundableInfo() {
        defaultRoundableInfo = new RoundableInfo();

        defaultRoundableInfo.identifier = "General. No Package Name.";

        long id = defaultRoundableInfo.identifier.hashCode();

        defaultRoundableInfo._id = id;

        currentRoundableInfo = defaultRoundableInfo;

        updateRoundedShapeForRoundable();

        databaseRepository.get(RoundableInfo.class, id).firstOrError().subscribe(new DefaultRoundableInfoObserver());
    }

    /**
     * Only change roundable info when switches from one app to another
     * Ignore when the same app multiple times in a row
     */
    private void checkIfUpdateCurrentRoundableInfo() {
        try {
            // Kept so that the shape and notification are refreshed only when the selected info
            // actually changes.
            RoundableInfo previousRoundableInfo = currentRoundableInfo;

            boolean isDefaultRoundableInfo = true;

            // A per-app info is chosen only when a launcher is known, the foreground app is not
            // that launcher, and the matching entry is marked custom; all other cases leave the
            // default. If several entries match, the last custom one in the list wins.
            if (foregroundAppPackageName != null) {
                String activeLauncherPackageName = AppUtils.getActiveLauncherPackageName(this);

                if (activeLauncherPackageName != null && !activeLauncherPackageName.equals("")) {
                    if (!foregroundAppPackageName.equals(activeLauncherPackageName)) {

                        for (RoundableInfo roundableInfo : roundableInfos) {
                            if (roundableInfo != null) {
                                if (roundableInfo.identifier.equals(foregroundAppPackageName)) {
                                    if (roundableInfo.isCustom) {
                                        currentRoundableInfo = roundableInfo;

                                        isDefaultRoundableInfo = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (isDefaultRoundableInfo) {
                currentRoundableInfo = defaultRoundableInfo;
            }

            if (currentRoundableInfo != null) {
                // When this app itself is in front, the shape is refreshed even if the info
                // compares equal, so settings changes made in the app are shown right away.
                boolean isInAppRounds = foregroundAppPackageName != null && foregroundAppPackageName.equals(this.getApplicationContext().getPackageName());

                // Compared with RoundableInfo.equals against the info held before this check.
                if (!currentRoundableInfo.equals(previousRoundableInfo) || isInAppRounds) {
                    updateRoundedShapeForRoundable();

                    manageMainNotification();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the default for the list entry with the same identifier, so a reloaded list brings in
     * the stored default's latest values.
     */
    private void updateDefaultRoundableInfo() {
        if (defaultRoundableInfo != null) {
            for (RoundableInfo roundableInfo : roundableInfos) {
                if (roundableInfo.identifier.equals(defaultRoundableInfo.identifier)) {
                    defaultRoundableInfo = roundableInfo;
                }
            }
        }
    }

    /**
     * Asynchronous: the list arrives in RoundableInfosListObserver, which then re-runs the
     * selection for the current foreground app.
     */
    public void updateRoundableInfosList() {
        databaseRepository.getAll(RoundableInfo.class).subscribe(new RoundableInfosListObserver());
    }

    /**
     * If either the default or the current info has corners disabled, all four corners are turned
     * off and the color and radii are left as they were. Otherwise radii are stored in dp and
     * converted to pixels for the view.
     */
    @Override
    public void updateRoundedShapeForRoundable() {
        if (!defaultRoundableInfo.areCornersEnabled || !currentRoundableInfo.areCornersEnabled) {
            roundedShapeView.setTopLeftCorner(false);
            roundedShapeView.setTopRightCorner(false);
            roundedShapeView.setBottomLeftCorner(false);
            roundedShapeView.setBottomRightCorner(false);

            return;
        }

        roundedShapeView.setCornersColor(currentRoundableInfo.color);

        roundedShapeView.setTopLeftCorner(currentRoundableInfo.topLeftCornerEnabled);
        roundedShapeView.setTopRightCorner(currentRoundableInfo.topRightCornerEnabled);
        roundedShapeView.setBottomLeftCorner(currentRoundableInfo.bottomLeftCornerEnabled);
        roundedShapeView.setBottomRightCorner(currentRoundableInfo.bottomRightCornerEnabled);

        float topLeftCornerRadius = DisplayUtils.dpToPx(this, currentRoundableInfo.topLeftCornerRadius);
        float topRightCornerRadius = DisplayUtils.dpToPx(this, currentRoundableInfo.topRightCornerRadius);
        float bottomLeftCornerRadius = DisplayUtils.dpToPx(this, currentRoundableInfo.bottomLeftCornerRadius);
        float bottomRightCornerRadius = DisplayUtils.dpToPx(this, currentRoundableInfo.bottomRightCornerRadius);

        roundedShapeView.setTopLeftCornerRadius(topLeftCornerRadius);
        roundedShapeView.setTopRightCornerRadius(topRightCornerRadius);
        roundedShapeView.setBottomLeftCornerRadius(bottomLeftCornerRadius);
        roundedShapeView.setBottomRightCornerRadius(bottomRightCornerRadius);
    }

    /**
     * Receives the stored default record requested by provideDefaultRoundableInfo.
     */
    class DefaultRoundableInfoObserver implements SingleObserver<RoundableInfo> {

        @Override
        public void onSubscribe(Disposable d) {
            //NOP
        }

        @Override
        public void onSuccess(RoundableInfo roundableInfo) {
            defaultRoundableInfo = roundableInfo;

            // The current info is replaced only if it is still the default. A per-app info chosen
            // while the query ran stays in place, while the stored default still gates every
            // corner.
            if (currentRoundableInfo.identifier.equals(defaultRoundableInfo.identifier)) {
                currentRoundableInfo = defaultRoundableInfo;

                updateRoundedShapeForRoundable();

                manageMainNotification();
            }
        }

        @Override
        public void onError(Throwable e) {
            // The get failed, so the in-memory default is written to the database to create the
            // record.
            databaseRepository.put(defaultRoundableInfo).subscribe(new PutDefaultRoundableInfoObserver());
        }

        class PutDefaultRoundableInfoObserver implements SingleObserver<RoundableInfo> {

            @Override
            public void onSubscribe(Disposable d) {
                //NOP
            }

            @Override
            public void onSuccess(RoundableInfo roundableInfo) {
                // Asks again now that the record exists, so this time the stored record reaches
                // onSuccess.
                provideDefaultRoundableInfo();
            }

            @Override
            public void onError(Throwable e) {
                //NOP
            }
        }
    }

    class MainNotificationStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            manageMainNotification();
        }
    }

    class AddViewsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            addViews();
        }
    }

    class RemoveViewsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set before removing, so a rotation before the next addViews cannot put the fake view
            // back.
            viewsRemovedOnRequest = true;
            removeViews();
        }
    }

    class UpdateRoundableInfosListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateRoundableInfosList();
        }
    }

    class AccessibilityServiceConnectedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            addViews();
        }
    }

    class ForegroundAppChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            // A null package name makes checkIfUpdateCurrentRoundableInfo fall back to the default
            // info.
            foregroundAppPackageName = extras.getString(FOREGROUND_APP_PACKAGE_NAME);

            checkIfUpdateCurrentRoundableInfo();
        }
    }

    /**
     * Keeps the corner view matched to the fake view's size every time that size changes. Failures
     * are printed, for example when the corner view is not attached.
     */
    class FakeViewLayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            calculateScreenParameters();

            updateRoundedShapeViewParams();

            try {
                windowManager.updateViewLayout(roundedShapeView, roundedShapeViewParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class RoundableInfosListObserver implements SingleObserver<List<RoundableInfo>> {
        @Override
        public void onSubscribe(Disposable d) {
            //NOP
        }

        @Override
        public void onSuccess(List<RoundableInfo> roundableInfos) {
            // Replaces the whole list. The default is refreshed before the current info is chosen,
            // so the choice uses the new values.
            CornersService.this.roundableInfos = roundableInfos;

            updateDefaultRoundableInfo();

            checkIfUpdateCurrentRoundableInfo();
        }

        @Override
        public void onError(Throwable e) {
            //NOP
        }
    }
}
