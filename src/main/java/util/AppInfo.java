package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public final class AppInfo {

    /**
     * This build shows the user agreement and privacy policy.
     */
    public static boolean isAgreementEnabled() {
        return true;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The model with the device's Android id, which differs from device to device.
     */
    public static String getDeviceName(Context context) {
        return Build.MODEL + "-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
