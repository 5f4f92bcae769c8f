/*
 * Supplies app-level values from an Android Context and keeps the version name, package name and
 * user-agent string in static fields after the first lookup. getUserAgent builds its string from
 * getPackageName and getVersionName, so its cached value keeps whatever those returned at that
 * time.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtils {

  private static String versionName;
  private static String packageName;
  private static String userAgent;

  public static String getVersionName(final Context context) {
    if (versionName == null) {
      try {
        final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        versionName = info.versionName;
      } catch (PackageManager.NameNotFoundException e) {
        // A missing package entry is cached as "?", so the lookup is not retried.
        versionName = "?";
      }
    }
    return versionName;

  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager
        = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  public static String getPackageName(final Context context) {
    if (packageName == null) {
      packageName = context.getPackageName();
    }
    return packageName;
  }

  public static String getUserAgent(final Context context) {
    // A null context with nothing cached returns the bare http.agent property without caching it.
    // Once the full string is built, for example "agent com.x/1.2", it is returned even for a null
    // context.
    if (context == null && userAgent == null) {
      return System.getProperty("http.agent");
    } else if (userAgent == null) {
      userAgent =
          System.getProperty("http.agent") + " " + getPackageName(context) + "/" + getVersionName(context);
    }
    return userAgent;
  }

}
