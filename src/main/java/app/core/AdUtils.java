/*
 * Gathers static helpers the ad library calls from many places. They read screen metrics and
 * device, network and carrier facts, and move work between a shared background pool and the main
 * thread. They also parse JSON and urls, fire tracking pixels and click reports through the
 * library's request queue, and open landing pages or calendar inserts through intents. Apart from
 * the constant video type list, the only shared state is the background pool and the lazily made
 * main-thread handler. Helpers with no Context argument, such as isConnected, read the application
 * context from AdlibManager's config, so that config must be set first. Many public methods are
 * aliases that forward to one implementation.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvidex.adlib.net.base.exceptions.InvalidResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helpers shared by the ad library: preferences, screen sizes, threads, JSON, device facts,
 * tracking pixels and opening ad landing pages.
 */
public class AdUtils {

    /** The video MIME types the library asks VAST servers for, in order of preference. */
    public static final String[] videoTypes = {"video/mp4", "video/3gpp", "video/webm"};

    /**
     * A cached pool makes a new thread when all are busy and reclaims idle ones, so a background
     * task starts at once instead of waiting behind a long one.
     */
    private static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();
    /**
     * Made on first use by getMainHandler and shared by every post after that.
     */
    private static Handler mainHandler;

    private static synchronized Handler getMainHandler() {
        // The method is synchronized so two threads arriving together cannot each make a handler.
        // The handler is bound to the main looper whichever thread creates it.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static Context getAppContext() {
        // Needs AdlibManager to already hold a config with a context; every helper without a
        // Context argument reaches the system through here.
        return AdlibManager.getInstance().getConfig().getContext();
    }

    // ---- preferences

    public static void saveEditor(SharedPreferences.Editor editor) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // the caller never blocks on storage; applyEditor does exactly the same.
        editor.apply();
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

    // ---- screen

    public static int toPixels(int dp) {
        // Multiplies dp by the system display density and rounds: with density 1.5, 10 dp gives 15
        // px and 11 dp gives round(16.5) = 17 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        return toPixels(dp);
    }

    public static int pxToDp(int px) {
        // The inverse of toPixels: with density 2, 45 px gives round(22.5) = 23 dp, so a px to dp
        // to px round trip can be off by one.
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        // The width in the current orientation, so it swaps with getScreenHeight when the device
        // rotates.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * The width, in px, a native video ad view is made at: the ad spans the screen.
     */
    public static int getAdOptions() {
        return getScreenWidth();
    }

    /**
     * Screen width and height in pixels.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        // Unlike getScreenWidth, this reads the given context's resources rather than the system
        // ones, so it follows that context's configuration.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<Integer, Integer>(metrics.widthPixels, metrics.heightPixels);
    }

    public static Rect getScreenRect(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The part of the activity's window not covered by the status bar.
     */
    public static Rect getVisibleRect(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout; LARGE and XLARGE both count as a tablet, while
        // SMALL and NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static Bitmap captureBitmap(View view, int width, int height) {
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1920 capture holds about 8 MB. Anything
        // the view draws outside width by height is cut off.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void clearWebView(WebView webView) {
        // Stops the load in progress before swapping in a blank page, so no late content from the
        // old ad appears after the reset.
        webView.stopLoading();
        webView.loadUrl("about:blank");
    }

    // ---- threads

    public static void runInBackground(Runnable task) {
        // Returns at once and the task runs on a pool thread, never the main thread, so it must
        // not touch views.
        backgroundExecutor.execute(task);
    }

    public static void runOnUiThread(Runnable task) {
        // On the main thread the task runs inline and has finished when this returns. From any
        // other thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }

    /** Ad SDK calls run on the main thread. */
    public static void runTask(Runnable task) {
        runOnUiThread(task);
    }

    public static void execute(Runnable task) {
        runOnUiThread(task);
    }

    public static void post(Runnable task) {
        // Always posts, even from the main thread, so the task runs after the current message
        // finishes rather than inline as runOnUiThread would run it. postRunnable does the same.
        getMainHandler().post(task);
    }

    public static void postRunnable(Runnable task) {
        getMainHandler().post(task);
    }

    // ---- JSON and strings

    /**
     * The string under key, or null when the key is absent.
     */
    public static String getJsonString(JSONObject json, String key) {
        // isNull is true both for a missing key and for a JSON null value, so either case gives
        // null instead of text from optString.
        return json.isNull(key) ? null : json.optString(key);
    }

    public static String getString(JSONObject json, String key) {
        return getJsonString(json, key);
    }

    public static List<String> toStringList(JSONArray array) {
        // A null array gives an empty list. Entries with no value are skipped, so the list can be
        // shorter than the array.
        List<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String value = array.optString(i, null);
                if (value != null) {
                    list.add(value);
                }
            }
        }
        return list;
    }

    /**
     * Tracking pixel urls from a JSON array; empty entries are left out.
     */
    public static List<String> parsePixels(JSONArray array) {
        List<String> pixels = new ArrayList<String>();
        for (String url : toStringList(array)) {
            if (!TextUtils.isEmpty(url)) {
                pixels.add(url);
            }
        }
        return pixels;
    }

    public static List<String> parseTrackers(JSONArray array) {
        return parsePixels(array);
    }

    public static String join(List<String> values) {
        // Comma-separated with no spaces, so [a, b] gives "a,b". A null list and an empty list
        // both give an empty string.
        return values == null ? "" : TextUtils.join(",", values);
    }

    public static String join(String separator, String[] values) {
        return TextUtils.join(separator, values);
    }

    public static String joinValues(List<String> values) {
        return join(values);
    }

    public static String truncate(String text, int maxLength) {
        // Null text, or text no longer than maxLength, comes back unchanged.
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // The ellipsis is added after the first maxLength characters, so the result is maxLength +
        // 3 long: truncate("abcdef", 3) gives "abc...".
        return text.substring(0, maxLength) + "...";
    }

    /**
     * The url trimmed, with spaces escaped; null when nothing is left.
     */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim().replace(" ", "%20");
        // A url of only whitespace gives null, and fireTracking then fires nothing.
        return trimmed.length() == 0 ? null : trimmed;
    }

    public static boolean isMissingResources(String... values) {
        // Returns true at the first null or empty value. With no values at all the loop never runs
        // and the answer is false.
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    public static String getFileName(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        return "/" + (path == null ? url.hashCode() : path);
    }

    // ---- streams and files

    public static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Copies in 4 KB chunks until the end of the stream. The input is not closed here, so the
        // caller still owns it.
        copyStream(input, output, 4096);
        return output.toByteArray();
    }

    public static void copyStream(InputStream input, OutputStream output, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int read;
        // read gives -1 only at the end of the stream; a short read just writes fewer bytes and
        // the loop goes on.
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        output.flush();
    }

    /**
     * Size in bytes of a local file, or of a remote one as its server reports it; -1 when unknown.
     */
    public static long getFileSize(String location) {
        if (location == null) {
            return -1;
        }
        // Only http and https are asked over the network; any other text, including a file: url,
        // is taken as a local path.
        if (location.startsWith("http://") || location.startsWith("https://")) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(location).openConnection();
                // HEAD asks for headers only, so the body is never downloaded. getContentLength is
                // -1 when the server sends no length, which matches this method's unknown value.
                connection.setRequestMethod("HEAD");
                return connection.getContentLength();
            } catch (IOException e) {
                // A network failure is logged and reported as an unknown size, not thrown to the
                // caller.
                AdlibLogger.getInstance().logThrowable(AdlibLogger.LogArea.BASIC, e);
                return -1;
            } finally {
                if (connection != null) {
                    // Runs on both the success and the failure path, after the return value has
                    // been read.
                    connection.disconnect();
                }
            }
        }
        File file = new File(location);
        // A missing local file gives -1, while an existing empty file gives 0.
        return file.exists() ? file.length() : -1;
    }

    /**
     * Throws for any HTTP status outside 2xx.
     */
    public static void checkResponseCode(int statusCode) throws InvalidResponseException {
        // Only 2xx passes: 204 is accepted, while 304 or 404 throws with that code.
        if (statusCode < 200 || statusCode >= 300) {
            throw new InvalidResponseException(statusCode);
        }
    }

    // ---- device and app

    public static boolean isConnected() {
        // Any connected network type counts; isNetworkAvailable narrows this to a single type.
        NetworkInfo info = getActiveNetwork(getAppContext());
        return info != null && info.isConnected();
    }

    /**
     * Whether the active network is connected and of the given ConnectivityManager type.
     */
    public static boolean isNetworkAvailable(int type) {
        NetworkInfo info = getActiveNetwork(getAppContext());
        // A connected network of another type also gives false, for example asking for TYPE_WIFI
        // while on mobile data.
        return info != null && info.isConnected() && info.getType() == type;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When the service is missing, the result is null and every network helper here treats the
        // device as offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * "wifi", the mobile network's subtype name, or "unknown" when not connected.
     */
    public static String getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that exists but is not connected yet is reported as "unknown" too.
        if (info == null || !info.isConnected()) {
            return "unknown";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Mobile networks report a subtype name. When that name is empty, the broader type name is
        // used instead.
        String subtype = info.getSubtypeName();
        return TextUtils.isEmpty(subtype) ? info.getTypeName() : subtype;
    }

    public static String getAppVersion(Context context) {
        try {
            // Flags of 0 ask only for the basic package info, which already holds versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null instead of throwing when the package cannot be found; versionName
            // itself can also be null.
            return null;
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // String.valueOf turns the label CharSequence into plain text.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Mobile country and network codes of the network operator, or null when there is none.
     */
    public static Pair<Integer, Integer> getCarrierCodes(Context context) {
        String operator = getNetworkOperator(context);
        // The operator text holds the 3-digit country code followed by the network code, so fewer
        // than 4 characters cannot hold both. Null and empty text stop here.
        if (operator == null || operator.length() < 4) {
            return null;
        }
        try {
            // Splits after three digits, so "310260" gives (310, 260). Leading zeros are lost in
            // parsing, so "00101" gives (1, 1).
            return new Pair<Integer, Integer>(Integer.parseInt(operator.substring(0, 3)),
                    Integer.parseInt(operator.substring(3)));
        } catch (NumberFormatException e) {
            // Text that is not all digits gives null rather than an exception.
            return null;
        }
    }

    public static String getNetworkOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null only when the device has no telephony service; getCarrierCodes also rejects values
        // that are too short.
        return manager == null ? null : manager.getNetworkOperator();
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    public static String getCarrier(Context context) {
        return getCarrierName(context);
    }

    public static String getDeviceId(Context context) {
        // Read from the secure settings through the content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAdvertisingId(Context context) {
        // Read from AdPreferences rather than fetched here, so the value is whatever was last
        // stored there; the context is not used.
        return AdPreferences.getInstance().getGoogleAdvertisingId();
    }

    /**
     * The advertising id and whether the user limited ad tracking.
     */
    public static Pair<String, Boolean> getTrackingPair(Context context) {
        return new Pair<String, Boolean>(getAdvertisingId(context),
                AdPreferences.getInstance().isLimitAdTrackingEnabled());
    }

    public static String getUserAgent(Context context) {
        // Gives the system web view's user agent without creating a WebView.
        return WebSettings.getDefaultUserAgent(context);
    }

    public static double getLatitude() {
        Location location = AdPreferences.getInstance().getLocation();
        // Returns 0 when no location is stored; getLongitude follows the same rule.
        return location == null ? 0 : location.getLatitude();
    }

    public static double getLongitude() {
        Location location = AdPreferences.getInstance().getLocation();
        return location == null ? 0 : location.getLongitude();
    }

    // ---- requests and tracking

    /**
     * Whether the ad of the context can be shown: it has a network to come from.
     */
    public static boolean isAdReady(AdRequest ad) {
        // Checks only that there is a network; isRequestValid also requires an ad type.
        return ad != null && ad.getNetwork() != null;
    }

    public static boolean isRequestValid(AdRequest request) {
        return request != null && request.getNetwork() != null && request.getAdType() != null;
    }

    /**
     * Fires each tracking url with a GET through the library's request queue.
     */
    public static void trackEvent(AdType adType, String event, List<String> urls) {
        // A null list fires nothing. Urls are fired in list order, each as its own queued request.
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            fireTracking(adType, event, url);
        }
    }

    public static void trackPixels(AdType adType, String event, List<String> urls) {
        trackEvent(adType, event, urls);
    }

    public static void track(AdType adType, String event, List<String> urls) {
        trackEvent(adType, event, urls);
    }

    public static void fireTracking(AdType adType, String event, String url) {
        // Trims the url and escapes its spaces; a null or blank url is dropped without logging.
        String normalized = normalizeUrl(url);
        if (normalized == null) {
            return;
        }
        AdlibLogger.getInstance().debug(adType, "Tracking " + event + ": " + normalized);
        new TextRequest(normalized, adType).enqueue();
    }

    /**
     * Logs an event of an ad that the ad server does not report, with its parameters.
     */
    public static void trackEvent(AdType adType, String event, int count, Map<String, String> params) {
        // Writes one info line and makes no request, unlike the trackEvent overload that fires
        // urls.
        AdlibLogger.getInstance().info(adType, "Event " + event + " (" + count + ") " + params);
    }

    public static void logRequest(AdType adType, String network, String country, Map<String, String> params) {
        // Like logAdEvent, trackAdRequest and trackAd, this only writes one info line and sends
        // nothing.
        AdlibLogger.getInstance().info(adType, "[" + network + "] request country=" + country + " params=" + params);
    }

    public static void logAdEvent(AdType adType, String network, String country, Map<String, String> params) {
        logRequest(adType, network, country, params);
    }

    public static void trackAdRequest(AdType adType, String network, String id, Map<String, String> params) {
        AdlibLogger.getInstance().info(adType, "[" + network + "] request id=" + id + " params=" + params);
    }

    public static void trackAd(AdType adType, String network, Object targetingData, Map<String, String> trackData) {
        AdlibLogger.getInstance().info(adType, "[" + network + "] targeting=" + targetingData + " data=" + trackData);
    }

    public static void trackRequest(Object requestId, String adUnit, AdNetwork network, Map<String, String> extras) {
        // Logged under the SDK area instead of an ad type's area, since no ad type is passed.
        AdlibLogger.getInstance().info(AdlibLogger.LogArea.SDK,
                "[" + network + "] request " + requestId + " unit=" + adUnit + " extras=" + extras);
    }

    /**
     * Reports a click on the request's ad to the ad server.
     */
    public static void reportClick(Context context, AdRequest request, AdTrackingRecord record) {
        // Needs a request whose network is set, as isRequestValid checks. The time is whole
        // seconds since the epoch, cast to int, so 12345678 ms gives 12345.
        ClickReportRequest click = new ClickReportRequest(request.getNetwork().getType(), request.getAdType(),
                request.getId(), (int) (System.currentTimeMillis() / 1000));
        // Without a record, the report carries only network, type, id and time.
        if (record != null) {
            click.setClickUrl(record.getClickUrl());
            click.setFinalUrl(record.getFinalUrl());
            click.setLeaveAppDestination(record.getLeaveAppDestination());
        }
        click.enqueue();
    }

    public static void fireTrackingEvent(Context context, AdRequest request, AdTrackingRecord record) {
        reportClick(context, request, record);
    }

    // ---- opening ads

    /**
     * An intent that opens the calendar app to add the event an ad asked to create.
     */
    public static Intent createCalendarIntent(Activity activity, CalendarEvent event) {
        // ACTION_INSERT on the events table asks a calendar app to open a new-event screen
        // prefilled with these extras.
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, event.getSummary());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
        // Begin and end go in as ms since the epoch, and only when the event sets them.
        if (event.getStart() != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStart().getTime());
        }
        if (event.getEnd() != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEnd().getTime());
        }
        return intent;
    }

    public static void openUrl(Context context, AdRequest request, String url) {
        // A null or empty url does nothing and logs nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // With no request, toLogArea is given a null type.
        AdlibLogger.getInstance().debug(AdlibLogger.toLogArea(request == null ? null : request.getAdType()), "Opening " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the url, this is logged and not thrown, so the caller is not
            // told the open failed.
            AdlibLogger.getInstance().logThrowable(AdlibLogger.LogArea.BASIC, e);
        }
    }

    public static void openLandingPage(Context context, AdRequest request, String url) {
        openUrl(context, request, url);
    }

    public static void openClickThrough(Context context, AdRequest request, String url) {
        openUrl(context, request, url);
    }

    /**
     * Reports the click, then opens the request's click url.
     */
    public static void openAd(Context context, AdRequest request, AdTrackingRecord record) {
        // The click is reported first, so it is counted even when no app opens the url. The
        // request must not be null and must have a network.
        reportClick(context, request, record);
        openUrl(context, request, request.getClickUrl());
    }

    /**
     * After an ad of the type was expanded or resized, the activity's content is laid out again
     * so the views around the ad take their places.
     */
    public static void resetAdLayout(Activity activity, AdType adType) {
        // Asks the whole content view to lay out again, not just the ad's parent. A missing
        // content view only skips that pass, and the log line is still written.
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.requestLayout();
        }
        AdlibLogger.getInstance().debug(adType, "Ad layout reset");
    }

    /**
     * The events as a JSON array, one object each; null events give an empty array.
     */
    public static JSONArray eventsToJson(List<AdEvent> events) {
        JSONArray array = new JSONArray();
        // A null list gives an empty array.
        if (events != null) {
            for (AdEvent event : events) {
                try {
                    array.put(event.toJson());
                } catch (JSONException e) {
                    AdlibLogger.getInstance().logThrowable(AdlibLogger.LogArea.BASIC, e);
                }
            }
        }
        return array;
    }

    /**
     * How long an ad of the type was displayed: its duration, never less than 0.
     */
    public static long getDisplayTime(AdType adType, long duration) {
        // A negative duration such as -50 becomes 0; anything else is returned as it is.
        return Math.max(0, duration);
    }

    /**
     * Ads are not prefetched on a device the system counts as low on memory.
     */
    public static boolean isDisabled(Context context) {
        // isLowRamDevice is the system's own flag. A missing service gives false, so ads stay
        // enabled.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager != null && manager.isLowRamDevice();
    }

    /**
     * The date of birth the survey network takes (MM-dd-yyyy) for a birth year; the user's day
     * is not known, so the first of January stands for it.
     */
    public static String formatBirthDate(int birthYear) {
        // %04d pads the year to four digits, so 1990 gives "01-01-1990" and 85 gives "01-01-0085";
        // Locale.US keeps the digits ASCII.
        return String.format(java.util.Locale.US, "01-01-%04d", birthYear);
    }
}
