/*
 * Gathers device, network and app details, mostly from Context, Build and system services. Most
 * getters compute their value on the first call, store it in a static field and return that field
 * afterwards. getDeviceName and getDeviceType instead recompute on every call. getUserAgent
 * combines getPackageName and getAppVersion, and getDeviceName relies on capitalize for its
 * formatting.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceInfo {
  
  private static String connectionType;

  public static String getConnectionType(final Context context) {

    // Any non-empty cached result, including "none", is returned without querying connectivity
    // again, so the first answer holds for as long as the class stays loaded.
    if (connectionType!= null && !connectionType.isEmpty())
    {
      return connectionType;
    }
    final ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo info = connMgr.getActiveNetworkInfo();

    if (info != null && info.isConnected()) {
      final int networkType = info.getType();
      final int networkSubType = info.getSubtype();
      if (networkType == ConnectivityManager.TYPE_WIFI) {
        connectionType = "wifi";
        return connectionType;
      } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
        // Mobile subtypes map to generation labels. LTE gives "4g", the UMTS, EVDO, HSPA and eHRPD
        // group gives "3g", and GPRS, EDGE, CDMA, 1xRTT and iDEN give "2g". For example, subtype
        // HSPAP returns "3g".
        switch (networkSubType) {
          case TelephonyManager.NETWORK_TYPE_LTE:// corresponding to 4g
            connectionType = "4g";
            return connectionType;
          case TelephonyManager.NETWORK_TYPE_UMTS:
          case TelephonyManager.NETWORK_TYPE_EVDO_0:
          case TelephonyManager.NETWORK_TYPE_EVDO_A:
          case TelephonyManager.NETWORK_TYPE_HSDPA:
          case TelephonyManager.NETWORK_TYPE_HSUPA:
          case TelephonyManager.NETWORK_TYPE_HSPA:
          case TelephonyManager.NETWORK_TYPE_EVDO_B:
          case TelephonyManager.NETWORK_TYPE_EHRPD:
          case TelephonyManager.NETWORK_TYPE_HSPAP:
            connectionType = "3g";
            return connectionType;
          case TelephonyManager.NETWORK_TYPE_GPRS:
          case TelephonyManager.NETWORK_TYPE_EDGE:
          case TelephonyManager.NETWORK_TYPE_CDMA:
          case TelephonyManager.NETWORK_TYPE_1xRTT:
          case TelephonyManager.NETWORK_TYPE_IDEN:
            connectionType = "2g";
            return connectionType;
          // Unlisted mobile subtypes set "unknown", which the return after the switch then hands
          // back.
          default:
            connectionType = "unknown";
            break;
        }
        return connectionType;
      } else {
        connectionType = "unknown";
        return connectionType;
      }
    } else {
      // No active network, or one that is not connected, yields "none", which is cached like any
      // other result.
      connectionType = "none";
      return connectionType;
    }
  }


  private static String userAgent;

  public static String getUserAgent(final Context context) {
    // Uses the same scheme as AppUtils.getUserAgent but with its own cache. A null context with no
    // cached value returns the bare property without caching it.
    if (context == null && userAgent == null) {
      return System.getProperty("http.agent");
    } else if (userAgent == null) {
      userAgent =
          System.getProperty("http.agent") + " " + getPackageName(context) + "/" + getAppVersion(
              context);
    }
    return userAgent;
  }

  private static String deviceModel;

  public static String getDeviceModel() {
    if (deviceModel == null) {
      deviceModel = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }
    return deviceModel;
  }

  private static String locale;

  public static String getLocale(final Context context) {
    // The locale is cached only once the configuration reports one. While it is null, the method
    // returns null and checks again on the next call.
    if (locale == null && context.getResources().getConfiguration().locale != null) {
      locale = context.getResources().getConfiguration().locale.toString();
    }
    return locale;
  }

  private static String packageName;
  private static String platform = "Android";
  private static String osVersion;
  private static String sdkVersion;
  private static String appVersion;
  private static String deviceType = "mobile";
  private static String carrierName;
  private static DisplayMetrics displayMetrics;
  private static String country;

  public static String getCarrierName(final Context context) {
    if (carrierName == null) {
      final TelephonyManager telephonyManager =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // The operator name is cached even when it is empty.
      carrierName = telephonyManager.getNetworkOperatorName();
    }
    return carrierName;
  }

  public static DisplayMetrics getDisplayMetrics(final Context context) {
    if (displayMetrics == null) {
      displayMetrics = context.getResources().getDisplayMetrics();
    }
    return displayMetrics;
  }

  public static String getOsVersion() {
    if (osVersion == null) {
      // SDK_INT is turned into a string, so 33 becomes "33".
      osVersion = "" + android.os.Build.VERSION.SDK_INT;
    }
    return osVersion;
  }

  private static String capitalize(final String s) {
    // Null or empty input gives an empty string. Only the first character is ever changed, so
    // "maker" becomes "Maker".
    if (s == null || s.length() == 0) {
      return "";
    }
    final char first = s.charAt(0);
    if (Character.isUpperCase(first)) {
      return s;
    } else {
      return Character.toUpperCase(first) + s.substring(1);
    }
  }

  public static String getSdkVersion() {
    if (sdkVersion == null) {
      sdkVersion = "30";
    }
    return sdkVersion;
  }

  public static String getAppVersion(final Context context) {
    if (appVersion == null) {
      try {
        final PackageInfo info =
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        appVersion = info.versionName;
      } catch (PackageManager.NameNotFoundException e) {
        appVersion = "?";
      }
    }
    return appVersion;
  }

  public static String getDeviceName() {
    final String manufacturer = Build.MANUFACTURER;
    final String model = Build.MODEL;
    // Avoids repeating the maker name. Manufacturer "maker" with model "maker Z1" gives "Maker
    // Z1", and with model "Z1" also gives "Maker Z1". The prefix check is case-sensitive.
    if (model.startsWith(manufacturer)) {
      return capitalize(model);
    } else {
      return capitalize(manufacturer) + " " + model;
    }
  }

  public static String getPackageName(final Context context) {
    if (packageName == null) {
      packageName = context.getPackageName();
    }

    return packageName;
  }

  public static String getDeviceType(final Context context) {

    // Looks up a boolean resource by name through ResourceUtils on every call. The result
    // overwrites the initial "mobile" with "tablet" or "smartphone".
    if (context.getResources()
        .getBoolean(ResourceUtils.getResourceId(context, "bool", "melsadex_isTablet"))) {
      deviceType = "tablet";
    } else {
      deviceType = "smartphone";
    }
    return deviceType;
  }

  public static String getCountry(final Context context) {
    if (country == null) {
      // The country code of the configuration locale is cached on the first call.
      country = context.getResources().getConfiguration().locale.getCountry();
    }

    return country;
  }
}
