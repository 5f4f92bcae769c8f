/*
 * Reads the app's version name and last-update time from the package manager once, in the
 * constructor, and keeps both as strings. If the package cannot be found, both stay empty; a null
 * version name also leaves the name empty.
 */
package com.galvidex.voice.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Version name of the installed app and the date its APK was built (last updated).
 */
public class VersionInfo {
    private final String mVersionName;
    private final String mApkBuildDate;

    public VersionInfo(Context context) {
        String versionName = "";
        String buildDate = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                versionName = info.versionName;
            }
            // Formats in the device's default time zone with a fixed US locale, so the digits are
            // always ASCII whatever the user's language.
            buildDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(info.lastUpdateTime));
        } catch (PackageManager.NameNotFoundException e) {
            // unknown package: empty version
        }
        mVersionName = versionName;
        mApkBuildDate = buildDate;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public String getApkBuildDate() {
        return mApkBuildDate;
    }
}
