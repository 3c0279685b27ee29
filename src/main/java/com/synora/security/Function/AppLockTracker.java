package com.synora.security.Function;

import android.content.Context;
import android.os.Environment;

/**
 * Counts this app's resumed screens, so the app-lock guard leaves the app alone while it is in
 * front.
 */
public class AppLockTracker {

    private static int resumedScreens;

    public static void onActivityResume(Context context) {
        resumedScreens++;
    }

    public static void onActivityPause(Context context) {
        if (resumedScreens > 0) {
            resumedScreens--;
        }
    }

    public static boolean isInFront() {
        return resumedScreens > 0;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
