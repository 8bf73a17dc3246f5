/*
 * Static helpers that query Android system services through a caller-supplied Context. They check
 * whether a service class is running, list installed apps that have a launch intent, and test
 * whether the overlay permission and a given accessibility service are enabled. They also find the
 * package of the default home app and look up an app's display label. No state is kept between
 * calls, so they can be called in any order.
 */
package mivonor.roundcorner.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Compares only the fully qualified class name against each running service's class name,
     * ignoring the owning package, and stops at the first match.
     */
    public static boolean isServiceRunning(Context context, Class<?> cls) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on how many running services are returned.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only installed packages for which the package manager gives a launch intent, in the
     * order getInstalledApplications returns them, and returns an empty list if none qualify.
     */
    public static List<ApplicationInfo> getAppsWithLaunchIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> allApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> launchableApps = new ArrayList<>();
        for (ApplicationInfo applicationInfo : allApps) {
            Intent launch = pm.getLaunchIntentForPackage(applicationInfo.packageName);
            if (launch != null) {
                launchableApps.add(applicationInfo);
            }
        }
        return launchableApps;
    }

    public static boolean isOverlaySettingEnabled(Context context) {
        // Below Android M (API 23) this returns true without a check, because overlay permission
        // is granted at install there; from M on Settings.canDrawOverlays decides.
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
                || Settings.canDrawOverlays(context.getApplicationContext());
    }

    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> accessibilityService) {
        context = context.getApplicationContext();
        // The expected component pairs this app's package with the given class, so a service in
        // another package never matches.
        ComponentName expectedComponentName = new ComponentName(context, accessibilityService);
        String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null)
            return false;
        // The setting is a colon-separated list of flattened component names
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);
        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            // Entries that cannot be parsed unflatten to null and are skipped rather than ending
            // the scan.
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
            if (context != null && enabledService != null && enabledService.equals(expectedComponentName))
                return true;
        }
        return false;
    }

    public static String getActiveLauncherPackageName(Context context) {
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            // Resolves the HOME intent to the activity that would handle it by default; a null
            // result makes the field access throw, which the catch turns into a null return.
            final ResolveInfo res = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return res.activityInfo.packageName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppNameFromPackage(Context context, String packageName) {
        try {
            final PackageManager packageManager = context.getApplicationContext().getPackageManager();
            // An uninstalled package throws NameNotFoundException here, so the method returns an
            // empty string instead of a label.
            final ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return info != null ? packageManager.getApplicationLabel(info).toString() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
