package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.List;

/**
 * What the device's Android version and installed apps allow the SDK to do.
 */
public class VersionChecker {

    /**
     * The SDK runs from Android 4.1 (API 16).
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 16;
    }

    /**
     * True when an installed browser offers Custom Tabs.
     */
    public static boolean isCustomTabSupported(Context context) {
        if (context == null) {
            return false;
        }
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<ResolveInfo> browsers = context.getPackageManager().queryIntentActivities(viewIntent, 0);
        for (ResolveInfo browser : browsers) {
            Intent serviceIntent = new Intent("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(browser.activityInfo.packageName);
            if (context.getPackageManager().resolveService(serviceIntent, 0) != null) {
                return true;
            }
        }
        return false;
    }
}
