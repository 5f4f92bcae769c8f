/*
 * Gathers the app's static helpers in one holder. Private methods at the top do the work: network
 * checks, phone-number parsing and formatting with libphonenumber against region(), durations,
 * media paths, intent building, clipboard, keyboard and span handling. The public nested classes
 * below mostly forward to those methods under different names, so several entry points give
 * identical results. Background work goes to one of three shared executors: BACKGROUND runs
 * runnables in parallel, SERIAL runs them one after another, and MAIN posts them to the UI thread.
 * COMPONENTS caches objects created from class names held in string resources, and setBackground
 * records the foreground state in two volatile flags. Helpers that call app() rely on the
 * application instance already existing.
 */
package app.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import com.galvidex.textfree.call.beans.ContactAddressAndName;
import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;
import com.galvidex.textfree.call.ui.ConversationMediaContainer;
import com.galvidex.textfree.call.ui.FormValidationEditText;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.ShortNumberInfo;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's shared helpers, grouped by area: phone numbers, formatting, files, networking, background work,
 * views and navigation. Components named by string resources (R.string.component_*, fragment_class_*) are
 * resolved here by class name.
 */
public final class AppConfig {

    /**
     * Mirror of BuildFlags.DEBUG for callers; ContentValuesHelper.isMockingEnabled reads
     * BuildFlags.DEBUG itself, so the two always agree.
     */
    public static final boolean DEBUG = BuildFlags.DEBUG;

    /**
     * One log tag for every nested class, so warnings from background tasks, the call log writer
     * and greeting parsing all appear under the same tag.
     */
    private static final String TAG = "AppConfig";

    /** Activities started by class name, so this holder does not tie itself to the screens it opens. */
    private static final String CONVERSATION_ACTIVITY = "com.galvidex.textfree.call.activities.ConversationActivity";
    /**
     * activityIntent resolves these names against the caller's package, so they must stay fully
     * qualified; a renamed screen class only shows up as a failure when startActivity cannot find
     * it.
     */
    private static final String CONTACT_DETAILS_ACTIVITY = "com.galvidex.textfree.call.activities.ContactDetailsActivity";
    private static final String CALL_SUMMARY_ACTIVITY = "com.galvidex.textfree.call.activities.CallSummaryActivity";
    private static final String PURCHASE_ACTIVITY = "com.galvidex.textfree.call.activities.UpsellSubscriptionActivity";
    /**
     * Components.open sends this to openUrl as a plain ACTION_VIEW intent, so whichever installed
     * app handles the link shows the subscription page.
     */
    private static final String SUBSCRIPTIONS_URL = "https://play.google.com/store/account/subscriptions";
    /**
     * Target of dialNumber, which every in-app call path here goes through: placeCall, dial,
     * startCall and the call buttons' startConversation.
     */
    private static final String CALL_SCREEN_ACTIVITY = "com.galvidex.textfree.call.activities.CallScreen";

    /**
     * Cached pool: each runInBackground task gets an idle thread or a new one, so tasks run in
     * parallel with no order between them, and idle threads are released after a while.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    /**
     * One worker thread with an unbounded queue. Tasks from runAsync with serial set, runDeferred
     * and runOnce run one at a time in the order they were queued, so a later task sees the
     * effects of an earlier one.
     */
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread after the message
     * being handled at the moment has finished.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the class name read from a string resource, not by resource id, so two resources
     * naming the same class share one instance; every access happens inside synchronized
     * (COMPONENTS).
     */
    private static final Map<String, Object> COMPONENTS = new HashMap<String, Object>();

    /**
     * Starts true and is only written by ContentValuesHelper.setBackground; volatile so a write on
     * the main thread is seen by background threads without locking.
     */
    private static volatile boolean inBackground = true;
    /**
     * False until the first setBackground call and true from then on; isInitialized lets callers
     * tell whether the foreground state has been reported yet.
     */
    private static volatile boolean initialized;

    /**
     * Never instantiated; every member, the nested classes included, is static.
     */
    private AppConfig() {
    }

    /**
     * The options of the upsell A/B test the server picks the user's flow from: the flows
     * AccountCreationFragment.checkUpsellPurchases opens and AbTestManager's fallback.
     */
    public static String[] getAbTestName() {
        // A new array on each call, so a caller that reorders or edits it does not change what the
        // next caller gets; the order is the order the options are offered in.
        return new String[] { "keep existing flow", "reserve number", "remove ads" };
    }

    // ---------------------------------------------------------------------------------------------------------
    // shared helpers

    private static Context app() {
        // Application context for helpers called without a Context; it outlives any activity, so a
        // task or resource lookup holding it keeps no screen alive.
        return PingerApplication.getInstance();
    }

    /**
     * False when the connectivity service is missing or there is no active network; true only says
     * a network is connected, not that the app's server can be reached.
     */
    private static boolean networkConnected() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Wraps the task so a failure is logged with its description before being rethrown. Rethrowing
     * lets the exception still reach the pool thread's uncaught-exception handler, as it would
     * without the wrapper. Only RuntimeException is caught, so an Error passes through unlogged.
     */
    private static void runInBackground(final Runnable task, final String description) {
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Log.e(TAG, "Background task failed: " + description, e);
                    throw e;
                }
            }
        });
    }

    @SafeVarargs
    private static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        // Runs on the shared thread pool instead of AsyncTask.execute, whose default executor runs
        // tasks one after another; here a slow task does not hold up the next one.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Creates (once) the component whose class name the string resource holds.
     */
    private static Object component(int resId) {
        // The resource is read on every call, so the cache key follows whatever class name the
        // resource holds for the current configuration.
        String className = app().getString(resId);
        // Locking the map around both the check and the put means two threads asking at once get
        // the same instance rather than each creating one.
        synchronized (COMPONENTS) {
            Object component = COMPONENTS.get(className);
            if (component == null) {
                try {
                    // Needs a public no-argument constructor. Any failure, from a missing class to
                    // a throwing constructor, becomes IllegalStateException and nothing is cached,
                    // so the next call tries again.
                    component = Class.forName(className).newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot create component " + className, e);
                }
                COMPONENTS.put(className, component);
            }
            return component;
        }
    }

    private static Intent activityIntent(Context context, String className) {
        // An explicit intent: setClassName(Context, String) takes the package from the context, so
        // the class must belong to this app.
        return new Intent().setClassName(context, className);
    }

    private static void start(Context context, Intent intent) {
        // A non-activity context such as the application or a service has no task to add the
        // screen to, and starting an activity from it without FLAG_ACTIVITY_NEW_TASK throws. The
        // flag is added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Display metrics of the application resources, shared by dp and the screen size getters.
     */
    private static DisplayMetrics metrics() {
        return app().getResources().getDisplayMetrics();
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp at density 2.625 gives
     * 7.875, which rounds to 8.
     */
    private static int dp(float dp) {
        return Math.round(dp * metrics().density);
    }

    private static void copy(Context context, String text) {
        // Replaces whatever the clipboard held with plain text that has no label; the cast assumes
        // the clipboard service exists.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    private static void hideIme(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing input method manager or view makes this a no-op, so callers may pass a view
        // that was not found.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static void showIme(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Focus comes first because showSoftInput only opens the keyboard for the view that
            // has input focus.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static void span(TextView view, CharSequence text, int start, int end, final View.OnClickListener listener,
            final boolean underline, final int color) {
        // The whole text is set in every case; only a range with 0 <= start < end <= length
        // becomes clickable, so a search miss of -1 still shows the text, just without a link.
        // Example: for "Read the terms" with start 9 and end 14, only "terms" takes taps.
        SpannableString spannable = new SpannableString(text);
        if (start >= 0 && end <= text.length() && start < end) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The base call applies the link colour and underline first, and the next
                    // lines override them; colour 0 means keep the theme's link colour.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(underline);
                    if (color != 0) {
                        ds.setColor(color);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spannable);
        // Without LinkMovementMethod the span is drawn, but taps never reach
        // ClickableSpan.onClick.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void passwordShown(EditText field, boolean shown) {
        // Changing the transformation moves the cursor to the start, so the cursor end is read
        // first and put back; -1 means there was no selection and nothing is restored.
        int selection = field.getSelectionEnd();
        field.setTransformationMethod(shown ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        if (selection >= 0) {
            field.setSelection(selection);
        }
    }

    // phone numbers -------------------------------------------------------------------------------------------

    private static PhoneNumberUtil phoneUtil() {
        // libphonenumber keeps one shared instance, which getInstance returns on every call.
        return PhoneNumberUtil.getInstance();
    }

    /**
     * The region numbers without a country code belong to: the user's country, else the device locale's.
     */
    private static String region() {
        // Region chain: the country stored for the user, else the device locale's country, else
        // "US", upper-cased because libphonenumber region codes are upper case. Example: a stored
        // "ca" gives "CA"; nothing stored and a fr_FR locale gives "FR"; a locale without a
        // country gives "US".
        String region = Preferences.User.Region.getCountryCode();
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return TextUtils.isEmpty(region) ? "US" : region.toUpperCase(Locale.US);
    }

    private static Phonenumber.PhoneNumber parsePhone(String number) {
        // Empty text and anything libphonenumber rejects both come back as null, so callers only
        // need a null check.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        try {
            // A number written with a leading + is read with its own country code; one without is
            // read as a number of region().
            return phoneUtil().parse(number, region());
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * The number in E.164 form; an e-mail address is returned as it is, what else cannot be parsed with its
     * formatting stripped.
     */
    private static String e164(String number) {
        // Null and e-mail addresses pass through untouched, so an address of any type can be
        // handed in.
        if (number == null || emailAddress(number)) {
            return number;
        }
        Phonenumber.PhoneNumber parsed = parsePhone(number);
        // An unparsable or impossible number falls back to stripNumber rather than null, so short
        // codes keep their digits. Example in region US: "415 555 0100" becomes "+14155550100",
        // while "12-34" is not a possible number and becomes "1234".
        if (parsed == null || !phoneUtil().isPossibleNumber(parsed)) {
            return stripNumber(number);
        }
        return phoneUtil().format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    private static String stripNumber(CharSequence number) {
        if (number == null) {
            return null;
        }
        // Keeps digits, and a + only when nothing has been kept yet: "+1 (415) 555-0100" gives
        // "+14155550100", "1+2" gives "12", and text without digits gives "".
        StringBuilder out = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c) || (c == '+' && out.length() == 0)) {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * National format for numbers of the user's region, international for others; text that is not a number
     * is returned as it is.
     */
    private static String displayNumber(String number) {
        // Parses with the same region() it compares against. Example in region US: "+14155550100"
        // gives "(415) 555-0100"; with region GB the same number is foreign and gives "+1
        // 415-555-0100".
        Phonenumber.PhoneNumber parsed = parsePhone(number);
        if (parsed == null || !phoneUtil().isPossibleNumber(parsed)) {
            return number;
        }
        String numberRegion = phoneUtil().getRegionCodeForNumber(parsed);
        return phoneUtil().format(parsed, region().equals(numberRegion)
                ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /**
     * Stricter than isPossibleNumber: the number must also fall in a range assigned for its
     * region, so a number of the right length with an unused prefix fails.
     */
    private static boolean validNumber(String number) {
        Phonenumber.PhoneNumber parsed = parsePhone(number);
        return parsed != null && phoneUtil().isValidNumber(parsed);
    }

    private static boolean emergencyNumber(String number) {
        // Formatting is stripped first, so a dashed or spaced number is checked by its digits
        // alone; the emergency list comes from the platform for the device's current country.
        return !TextUtils.isEmpty(number) && PhoneNumberUtils.isEmergencyNumber(stripNumber(number));
    }

    private static boolean sameNumber(String a, String b) {
        // Two nulls count as the same number and one null as different, so the library is never
        // given null.
        if (a == null || b == null) {
            return a == b;
        }
        // Both sides go through e164 first, so formatting and a missing country code do not
        // matter: in region US, "(415) 555-0100" and "+1 415 555 0100" are an exact match. A
        // SHORT_NSN_MATCH, where one number is only the tail of the other, counts as different.
        PhoneNumberUtil.MatchType match = phoneUtil().isNumberMatch(e164(a), e164(b));
        return match == PhoneNumberUtil.MatchType.EXACT_MATCH || match == PhoneNumberUtil.MatchType.NSN_MATCH;
    }

    private static boolean ownNumber(String number) {
        String userNumber = Preferences.UserAccount.Login.getPhoneNumber();
        // False when either side is empty, which includes the time before the account's number is
        // stored.
        return !TextUtils.isEmpty(number) && !TextUtils.isEmpty(userNumber) && sameNumber(number, userNumber);
    }

    /**
     * Any one of the given types matches. Unparsable text is false, and a number the library
     * cannot place is typed UNKNOWN, which none of the callers here ask for.
     */
    private static boolean numberType(String number, PhoneNumberUtil.PhoneNumberType... types) {
        Phonenumber.PhoneNumber parsed = parsePhone(number);
        if (parsed == null) {
            return false;
        }
        PhoneNumberUtil.PhoneNumberType type = phoneUtil().getNumberType(parsed);
        for (PhoneNumberUtil.PhoneNumberType t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    private static boolean emailAddress(CharSequence text) {
        // The platform's e-mail pattern must match the whole text, so text with words around an
        // address is not one; EmailAddressHelper finds an address inside text.
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * "m:ss" (or "h:mm:ss") for a duration in seconds, put into the given format resource.
     */
    private static String duration(Context context, long seconds, int formatRes) {
        // Hours only appear when there is at least one. Example: 3725 seconds is 1 hour with 125
        // seconds left, so 2 minutes and 5 seconds, giving "1:02:05"; 65 seconds gives "1:05". The
        // format resource must take one string argument.
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        String value = hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
        return context.getString(formatRes, value);
    }

    /**
     * size must be above zero, since the index advances by size each round. Each part is copied
     * out of the list, so later changes to the source do not show in the parts. Example: five
     * items with size 2 give [a, b], [c, d], [e]; an empty list gives no parts.
     */
    private static <T> List<List<T>> split(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<List<T>>();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<T>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return parts;
    }

    /**
     * Splits "first: second" at the first colon; null when there is no colon.
     */
    private static Pair<String, String> pairOf(String value) {
        if (value == null) {
            return null;
        }
        // Only the first colon splits, so "Home: 10:30" gives ("Home", "10:30"); both halves are
        // trimmed.
        int index = value.indexOf(':');
        if (index < 0) {
            return null;
        }
        return new Pair<String, String>(value.substring(0, index).trim(), value.substring(index + 1).trim());
    }

    private static String mimeType(String path) {
        // The platform helper returns an empty extension for names with characters it does not
        // allow, such as spaces, so the text after the last dot is used instead. Example: "clip
        // 1.MP4" falls back to "MP4", lower-cased to "mp4", giving "video/mp4". Null when the
        // extension is unknown.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (TextUtils.isEmpty(extension) && path != null && path.lastIndexOf('.') >= 0) {
            extension = path.substring(path.lastIndexOf('.') + 1);
        }
        return extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    private static boolean video(String path) {
        // A path whose type cannot be worked out counts as not video.
        String type = mimeType(path);
        return type != null && type.startsWith("video/");
    }

    private static File mediaDir() {
        // External app storage is null when it is not mounted, so the internal files directory
        // takes its place; paths built on this can therefore differ between runs.
        File dir = app().getExternalFilesDir(null);
        return dir != null ? dir : app().getFilesDir();
    }

    private static void conversationExtras(Intent intent, boolean finishAll, String address, Object addressType,
            String displayName, String pictureUrl, long nativeContactId, long threadId, String message,
            String attachmentPath, boolean fromNotification) {
        // These keys are shared with the call summary screen, which
        // Navigation.buildCallDetailsIntent fills through this same method.
        intent.putExtra("finish_all", finishAll);
        intent.putExtra("contact_address_address", address);
        // addressType must be a Number when given, since it is cast before intValue; null leaves
        // the extra out, so the reading screen falls back to its own default.
        if (addressType != null) {
            intent.putExtra("contact_address_type", ((Number) addressType).intValue());
        }
        intent.putExtra("contact_address_name", displayName);
        intent.putExtra("contact_address_picture", pictureUrl);
        intent.putExtra("native_contact_id", nativeContactId);
        intent.putExtra("thread_id", threadId);
        intent.putExtra("sms_body", message);
        intent.putExtra("attachment_path", attachmentPath);
        intent.putExtra("from_notification", fromNotification);
    }

    private static Intent conversation(Context context, boolean finishAll, String address, Object addressType,
            String displayName, String pictureUrl, long nativeContactId, long threadId, String message,
            String attachmentPath, boolean fromNotification) {
        Intent intent = activityIntent(context, CONVERSATION_ACTIVITY);
        conversationExtras(intent, finishAll, address, addressType, displayName, pictureUrl, nativeContactId, threadId,
                message, attachmentPath, fromNotification);
        return intent;
    }

    private static Intent groupConversation(Context context, boolean finishAll, String address, long addressId,
            String displayName, String pictureUrl, String members, List<ContactAddressAndName> memberList, long threadId,
            String message, String attachmentPath, boolean active) {
        // A group has no single address type or device contact, so those go in as null and -1, and
        // fromNotification is always false; the group extras are added on top.
        Intent intent = conversation(context, finishAll, address, null, displayName, pictureUrl, -1L, threadId, message,
                attachmentPath, false);
        intent.putExtra("contact_address_id", addressId);
        intent.putExtra("group_members", members);
        if (memberList != null) {
            // Copied into a new ArrayList because putParcelableArrayListExtra takes only that
            // type, and so later edits to the caller's list are not carried by the intent.
            intent.putParcelableArrayListExtra("group_member_list", new ArrayList<ContactAddressAndName>(memberList));
        }
        intent.putExtra("group_active", active);
        return intent;
    }

    /**
     * The purchase screen for the product; startPurchase starts buying at once.
     */
    private static Intent purchase(Context context, SubscriptionProduct product, boolean startPurchase, String source) {
        // the extras PurchaseFragment reads (EXTRA_PRODUCT_SKU, EXTRA_STARTED_FROM, EXTRA_START_SUBSCRIPTION)
        Intent intent = activityIntent(context, PURCHASE_ACTIVITY);
        // product must not be null; only its SKU travels in the intent.
        intent.putExtra("product_sku", product.getSku());
        intent.putExtra("extra_started_from", source);
        intent.putExtra("extra_should_start_subscription", startPurchase);
        return intent;
    }

    private static void dialNumber(Context context, String number, String displayName, View origin, boolean quickDial) {
        // Only number, name and quick_dial reach the call screen. The number is passed as given,
        // so callers that need E.164 convert it first, as placeCall does.
        Intent intent = activityIntent(context, CALL_SCREEN_ACTIVITY);
        intent.putExtra("contact_address_address", number);
        intent.putExtra("contact_address_name", displayName);
        intent.putExtra("quick_dial", quickDial);
        start(context, intent);
    }

    private static void openUrl(Context context, String url) {
        // Uri.parse does no checking, so a malformed url only fails when no app can handle the
        // intent and startActivity throws.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static Intent email(String[] to, String subject, String body) {
        // SENDTO with a bare mailto: limits the choice to e-mail apps; the recipients travel in
        // EXTRA_EMAIL instead of the uri.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        // Subject and body are left out when null, so the e-mail app starts with them empty.
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        return intent;
    }

    private static Intent shareText(String text) {
        // A plain-text send intent; callers start it or wrap it in a chooser themselves.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    private static Intent insertContact(String number, String name) {
        // Opens the platform's new-contact form with the number filled in; the name is only filled
        // when given.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        if (name != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }
        return intent;
    }

    private static Intent editExistingContact(String number) {
        // INSERT_OR_EDIT lets the user either pick an existing contact to add the number to or
        // create a new one.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        return intent;
    }

    private static String contactName(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // PhoneLookup matches the number regardless of its formatting; Uri.encode keeps characters
        // like + and # from breaking the path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
                    null, null, null);
            // Only the first matching contact's name is used when several share the number.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (SecurityException e) {
            return null;
        } finally {
            // The finally block closes the cursor on every path, including the returns inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String initials(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Collects the first letter of each word, upper-cased, and stops at two. Example: "mary
        // ann smith" gives "MA"; "  42 bob" gives "B", because words starting with a non-letter
        // are skipped; an empty name gives "".
        StringBuilder out = new StringBuilder(2);
        for (String part : name.trim().split("\\s+")) {
            if (part.length() > 0 && Character.isLetter(part.charAt(0))) {
                out.append(Character.toUpperCase(part.charAt(0)));
                if (out.length() == 2) {
                    break;
                }
            }
        }
        return out.toString();
    }

    private static boolean tablet(Context context) {
        // The size bits rise from small through normal and large to xlarge, so >= LARGE counts
        // both large and xlarge screens as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static String googleAccount() {
        try {
            // The first account of type "com.google" in the order AccountManager reports; without
            // the needed permission the SecurityException is treated as no account.
            Account[] accounts = AccountManager.get(app()).getAccountsByType("com.google");
            return accounts.length > 0 ? accounts[0].name : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String carrier() {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Name of the network operator the device is registered with, which can differ from the
        // SIM's; empty when there is none.
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    private static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        return path != null && new File(path).exists();
    }

    private static boolean deletePath(String path) {
        // False for an empty path as well as for a file that is missing or cannot be deleted.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    private static void logCallToNative(Context context, String number, long date, long durationSeconds, Enum<?> callType) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, durationSeconds);
        int type;
        // The call type is matched by its enum name: a name starting with "IN" is incoming, one
        // starting with "MISS" is missed, and anything else, null included, is outgoing.
        String name = callType == null ? "" : callType.name();
        if (name.startsWith("IN")) {
            type = CallLog.Calls.INCOMING_TYPE;
        } else if (name.startsWith("MISS")) {
            type = CallLog.Calls.MISSED_TYPE;
        } else {
            type = CallLog.Calls.OUTGOING_TYPE;
        }
        values.put(CallLog.Calls.TYPE, type);
        // NEW set to 1 marks the entry as not yet seen in the call log.
        values.put(CallLog.Calls.NEW, 1);
        try {
            context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch (SecurityException e) {
            // A missing call-log permission only logs a warning, so callers on background threads
            // carry on.
            Log.w(TAG, "No permission to write the call log", e);
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // accounts

    public static final class AccountHelper {
        /**
         * All account getters in these two classes return the name of the first account of type
         * "com.google", or null when there is none or it cannot be read.
         */
        public static String getAccount() {
            return googleAccount();
        }

        public static String getGoogleAccount() {
            return googleAccount();
        }

        public static boolean hasGoogleAccount() {
            return googleAccount() != null;
        }
    }

    public static final class accounts {
        public static String getAccount() {
            return googleAccount();
        }
    }

    public static final class AccountJsonBuilder {
        /**
         * The JSON body that reports a store purchase: the purchase and, when wanted, the product's store
         * details (price and currency).
         */
        public static JSONObject build(PurchaseInfo2 purchase, PortingInfo details, boolean withDetails)
                throws JSONException {
            // JSONObject.put with a null value removes the key, so a purchase without an order id
            // simply has no orderId field.
            JSONObject json = new JSONObject();
            json.put("productId", purchase.getProductId());
            json.put("orderId", purchase.getOrderId());
            json.put("purchaseToken", purchase.getToken());
            json.put("autoRenewing", purchase.isAutoRenewing());
            // Store details go in only when asked for and present; otherwise the body holds the
            // four purchase fields alone.
            if (withDetails && details != null) {
                json.put("price", details.getPrice());
                json.put("currency", details.getCurrencyCode());
            }
            return json;
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // background work

    public static final class BackgroundTasks {
        public static void executeAsync(Runnable task, String description) {
            // Goes through runInBackground, so a failure is logged with the description.
            runInBackground(task, description);
        }
    }

    public static final class GingerbreadHelper {
        @SafeVarargs
        public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
            // Runs on the shared AsyncTask thread pool, so several tasks started here run in
            // parallel.
            executeTask(task, params);
        }
    }

    /**
     * Background work, database values and the address helpers the data layer shares.
     */
    public static final class ContentValuesHelper {

        public static BatchRequest batch(EventBus bus, RestApiRequest... requests) {
            // The requests are copied into a new list, so the varargs array the caller passed is
            // never the batch's own list; batch and createBatch build identical batches.
            return new BatchRequest(new ArrayList<RestApiRequest>(Arrays.asList(requests)));
        }

        public static BatchRequest createBatch(EventBus bus, RestApiRequest... requests) {
            return new BatchRequest(new ArrayList<RestApiRequest>(Arrays.asList(requests)));
        }

        @SafeVarargs
        public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
            executeTask(task, params);
        }

        @SafeVarargs
        public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
            AppConfig.executeTask(task, params);
        }

        public static void runAsync(Runnable task, String description) {
            runInBackground(task, description);
        }

        /**
         * Runs the task in the background; serial tasks run one after another on one thread.
         */
        public static void runAsync(final Runnable task, boolean serial, final String description) {
            // Serial tasks go straight to SERIAL without the logging wrapper, so a failing serial
            // task is not logged with its description.
            if (serial) {
                SERIAL.execute(task);
            } else {
                runInBackground(task, description);
            }
        }

        public static void runDeferred(Runnable task, String description) {
            // Queued behind whatever is already on SERIAL; the description is not logged.
            SERIAL.execute(task);
        }

        public static void runOnce(Runnable task, String description) {
            // Each call queues the task again on SERIAL, so calling twice runs it twice, one after
            // the other.
            SERIAL.execute(task);
        }

        public static void runTask(Runnable task, String description) {
            runInBackground(task, description);
        }

        public static void postTask(Runnable task, String description) {
            runInBackground(task, description);
        }

        public static void post(Runnable task) {
            // Runs on the main thread after the current message, so any thread can use this to
            // reach the UI.
            MAIN.post(task);
        }

        /**
         * Runs the setup callback on the main thread once the current step (the activity's onCreate) is done.
         */
        public static void register(Runnable callback) {
            // Posting rather than running defers the callback until the main thread finishes the
            // current message, which is why a call from onCreate runs after onCreate returns.
            MAIN.post(callback);
        }

        public static void setBackground(boolean background) {
            // inBackground is written before initialized; both are volatile, so a thread that
            // reads initialized as true also sees this inBackground value.
            inBackground = background;
            initialized = true;
        }

        public static boolean isInitialized() {
            return initialized;
        }

        public static boolean isSignedOut() {
            // Signed out means no user id is stored; a stored id counts as signed in without any
            // check with the server.
            return TextUtils.isEmpty(Preferences.App.Login.getUserId());
        }

        /**
         * True when running on an emulator.
         */
        public static boolean isEnabled() {
            // Build-property checks for an emulator: fingerprint, model and product names that
            // emulator images carry; a device with similar names would match too.
            return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                    || Build.PRODUCT.contains("sdk");
        }

        public static boolean isMockingEnabled() {
            return BuildFlags.DEBUG;
        }

        public static final class Background {
            public static void runAsync(Runnable task, String description) {
                runInBackground(task, description);
            }
        }

        /**
         * The country of the SIM (or, when allowed, of the network), upper case; the user's region when unknown.
         */
        public static String getCountryCode(Context context, boolean useNetwork) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Prefers the SIM's country, then, only with useNetwork set, the country of the
            // network the device is on, then region(). Example: no SIM and network "ca" with
            // useNetwork gives "CA"; without useNetwork it gives region().
            String code = tm == null ? null : tm.getSimCountryIso();
            if (TextUtils.isEmpty(code) && useNetwork && tm != null) {
                code = tm.getNetworkCountryIso();
            }
            return TextUtils.isEmpty(code) ? region() : code.toUpperCase(Locale.US);
        }

        /**
         * Address type of a sender/recipient type from the server: its number when numeric; "phone" 1,
         * "email" 2, "username" 3; 4 otherwise.
         */
        public static byte parseAddressType(String type) {
            if (TextUtils.isEmpty(type)) {
                return 4;
            }
            // Numeric types are taken as the number itself: "12" gives 12; a value above 127, such
            // as "300", makes Byte.parseByte throw NumberFormatException.
            if (TextUtils.isDigitsOnly(type)) {
                return Byte.parseByte(type);
            }
            if ("phone".equalsIgnoreCase(type)) {
                return 1;
            }
            if ("email".equalsIgnoreCase(type)) {
                return 2;
            }
            // Words are matched without regard to case, so "Phone" and "EMAIL" count; an unknown
            // word such as "group" gives 4.
            return "username".equalsIgnoreCase(type) ? (byte) 3 : (byte) 4;
        }

        public static byte parseSenderType(String type) {
            return parseAddressType(type);
        }

        /**
         * Message type from the server: its number when numeric, else 1 (text).
         */
        public static byte parseMessageType(String type) {
            // "3" gives 3 and empty or non-numeric text gives 1; as in parseAddressType, a number
            // above 127 throws.
            return !TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type) ? Byte.parseByte(type) : (byte) 1;
        }

        /**
         * The field's text without surrounding blanks.
         */
        public static String normalize(TextView field) {
            return field.getText().toString().trim();
        }

        public static String randomString(int length) {
            // Draws each character independently from the 36 lower-case letters and digits with
            // SecureRandom; length 0 gives "" and a negative length throws from the StringBuilder
            // constructor.
            String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
            java.security.SecureRandom random = new java.security.SecureRandom();
            StringBuilder out = new StringBuilder(length);
            for (int i = 0; i < length; i++) {
                out.append(chars.charAt(random.nextInt(chars.length())));
            }
            return out.toString();
        }

        /** Stores the value under the key, or removes the key for null (unset). */
        public static void putInteger(SharedPreferences.Editor editor, String key, Integer value) {
            if (value == null) {
                // Null removes the key rather than storing a default, so getInteger later reports
                // it as unset.
                editor.remove(key);
            } else {
                editor.putInt(key, value);
            }
        }

        public static void putLong(SharedPreferences.Editor editor, String key, Long value) {
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putLong(key, value);
            }
        }

        /** The value stored under the key, or null when it is unset. */
        public static Integer getInteger(SharedPreferences preferences, String key) {
            // contains is checked first because getInt alone cannot tell a stored 0 from a missing
            // key; a key holding another type makes getInt throw ClassCastException.
            return preferences.contains(key) ? preferences.getInt(key, 0) : null;
        }

        public static Long getLong(SharedPreferences preferences, String key) {
            return preferences.contains(key) ? preferences.getLong(key, 0L) : null;
        }

        public static String clean(String address) {
            // Only trims surrounding blanks; the address is not otherwise normalized.
            return address == null ? null : address.trim();
        }

        public static String normalize(String address) {
            // Same as toE164: e-mail addresses pass unchanged and other text becomes E.164 or
            // stripped digits.
            return e164(address);
        }

        public static String toE164(String number) {
            return e164(number);
        }

        public static boolean isBlank(String value) {
            // Whitespace-only text counts as blank, unlike with TextUtils.isEmpty.
            return TextUtils.isEmpty(value) || value.trim().length() == 0;
        }

        public static String defaultDisplayName() {
            // The platform's own "unknown" name in the current language.
            return app().getString(android.R.string.unknownName);
        }

        /**
         * An address with no digits at all (hidden caller, "unknown").
         */
        public static boolean isUnknownNumber(String address) {
            // "Unknown" and "Private" hold no digits and count as unknown; a lone "+" is kept by
            // stripNumber and so counts as known.
            return TextUtils.isEmpty(stripNumber(address));
        }

        public static void putOrNull(ContentValues values, String column, String value, boolean replace) {
            // With replace false an empty value leaves the column out entirely, so an update keeps
            // the stored value; with replace true it writes NULL over it.
            if (!TextUtils.isEmpty(value)) {
                values.put(column, value);
            } else if (replace) {
                values.putNull(column);
            }
        }

        /**
         * The preview line of a message; an attachment alone shows no text (its icon shows instead).
         */
        public static String formatPreview(String text, String attachment) {
            // An attachment never adds text: with text null or empty the result is "" whatever the
            // attachment.
            return TextUtils.isEmpty(text) ? "" : text;
        }

        public static String buildMessageBody(String message, String addresses) {
            // Example: addresses "Ann, Bob" and message "hi" give "Ann, Bob: hi"; empty addresses
            // give the message alone.
            return TextUtils.isEmpty(addresses) ? message : addresses + ": " + message;
        }

        /**
         * All three pair getters are pairOf: null when the value is null or has no colon.
         */
        public static Pair<String, String> parseAddressPair(String value) {
            return pairOf(value);
        }

        public static Pair<String, String> parseDisplayPair(String value) {
            return pairOf(value);
        }

        public static Pair<String, String> splitValue(String value) {
            return pairOf(value);
        }

        public static String getDeviceName() {
            return Build.MANUFACTURER + " " + Build.MODEL;
        }

        public static String getDeviceType() {
            // Decided by screen size alone, not by whether the device has a phone radio.
            return tablet(app()) ? "tablet" : "phone";
        }

        public static String getEmailAddress(Integer type, String label, boolean lowerCase) {
            // Returns the platform label for the e-mail type, or the custom label when the type is
            // custom, lower-cased in the device locale when asked.
            String value = ContactsContract.CommonDataKinds.Email.getTypeLabel(app().getResources(), type, label).toString();
            return lowerCase ? value.toLowerCase(Locale.getDefault()) : value;
        }

        public static String getLoginName() {
            // Reads the login name from the running service's profile, so the service instance
            // must exist when this is called.
            return TFService.getTFInstance().getProfile().getLoginName();
        }

        public static String getPhoneNumber() {
            // The stored account number formatted for display; a number that does not parse is
            // returned as stored.
            return displayNumber(Preferences.UserAccount.Login.getPhoneNumber());
        }

        public static String getSavedUsername() {
            return Preferences.UserInfo.Account.getUsername();
        }

        /**
         * Tells the user why the request failed, when the error carries a message.
         */
        public static void handleError(Context context, android.os.Message msg) {
            Object error = msg.obj;
            Log.w(TAG, "Request " + msg.what + " failed: " + error);
            // Only a Throwable's message or text is shown; any other error object, or none, is
            // logged and not shown.
            String text = error instanceof Throwable ? ((Throwable) error).getMessage()
                    : error instanceof CharSequence ? error.toString() : null;
            if (!TextUtils.isEmpty(text)) {
                // Needs a thread with a looper, in practice the main thread, because the toast is
                // shown from there.
                android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_LONG).show();
            }
        }

        public static void setFavorite(String address, String displayName, boolean favorite) {
            // Hands over the address with -1 as the id, while updateFavorite hands over null and
            // the id; the display name is not passed on.
            ContactDataAccess.deleteByAddressOrGroup(address, -1, favorite);
        }

        public static void updateFavorite(long contactAddressId, String contactName, boolean favorite) {
            // the app's own favourite (ContactAddressFlagTask); its event 3017 reloads the screens that show it
            ContactDataAccess.deleteByAddressOrGroup(null, contactAddressId, favorite);
        }

        /**
         * Asks the server for the invite text of the source (location) and template; the answer (2108) goes to
         * the context when it listens for requests.
         */
        public static void trackInvite(Context context, String address, Enum<?> inviteType, String source, String message) {
            // The address is logged only when present, so an invite without a recipient logs the
            // type and source alone.
            Log.i(TAG, "Invite " + inviteType + " from " + source + (address == null ? "" : " to " + address));
            // No address means no recipient list at all; one address becomes a one-element
            // immutable list. inviteType must be a SendInviteMessageRequest.InviteType, or the
            // cast throws ClassCastException.
            SendInviteMessageRequest request = new SendInviteMessageRequest(address == null ? null
                    : java.util.Collections.singletonList(address), (SendInviteMessageRequest.InviteType) inviteType,
                    source, message);
            // A context that implements RequestCallback gets the answer directly; otherwise the
            // request is only enqueued and no caller here hears of the result.
            if (context instanceof RequestCallback) {
                request.startWithListener((RequestCallback) context);
            } else {
                request.enqueue();
            }
        }
    }

    public static final class contentValues {
        public static String bundleToString(Bundle bundle) {
            // Example: a bundle holding a=1 and b=x gives "{a=1, b=x}" in keySet order; a null
            // bundle gives the text "null".
            if (bundle == null) {
                return "null";
            }
            StringBuilder out = new StringBuilder("{");
            for (String key : bundle.keySet()) {
                // A separator goes before every entry but the first, recognised by only "{" having
                // been written.
                if (out.length() > 1) {
                    out.append(", ");
                }
                out.append(key).append('=').append(bundle.get(key));
            }
            return out.append('}').toString();
        }

        public static String formatNumber(String number) {
            return displayNumber(number);
        }

        public static void log(String tag, String message) {
            Log.i(tag, message);
        }

        public static void post(Runnable task, String description) {
            runInBackground(task, description);
        }

        /**
         * Same choice between SERIAL and BACKGROUND as ContentValuesHelper.runAsync.
         */
        public static void runAsync(Runnable task, boolean serial, String description) {
            ContentValuesHelper.runAsync(task, serial, description);
        }

        /**
         * The address type of a sender type from a push ("1" phone, "2" email, ...): its number, 1 when absent.
         */
        public static byte toAddressType(String senderType) {
            try {
                // Push values arrive as text; a missing or non-numeric value, or one above 127,
                // gives 1.
                return Byte.parseByte(senderType);
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }

    public static final class contentValuesHelper {
        /**
         * The contact name and number for a number (or contact uri), from the device's contacts.
         */
        public static Pair<String, String> lookupNameInfo(String number) {
            // The pair holds the contact's name and the number exactly as passed in; null when no
            // device contact has it or the contacts cannot be read.
            String name = contactName(app(), number);
            return name == null ? null : new Pair<String, String>(name, number);
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // calls

    public static final class CallHistory {
        /**
         * Adds the finished call to the device's call log, under the number of the app contact.
         */
        public static void record(Context context, final long contactId, final long date, final long durationSeconds,
                final Enum<?> callType) {
            // The application context is captured so the task keeps no activity alive while it
            // runs.
            final Context appContext = context.getApplicationContext();
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    // The contact lookup runs on the background thread; nothing is written when
                    // the contact is gone or has no E.164 address.
                    ContactAddressInfo contact = ContactDataAccess.getContactByAddressId(contactId);
                    if (contact != null && !TextUtils.isEmpty(contact.getAddressE164())) {
                        logCallToNative(appContext, contact.getAddressE164(), date, durationSeconds, callType);
                    }
                }
            }, "Record call history");
        }
    }

    public static final class CallLogger {
        public static void logCall(Context context, String number, long date, long durationSeconds, Enum<?> callType) {
            // Writes on the calling thread, so a caller on the main thread waits for the content
            // provider.
            logCallToNative(context, number, date, durationSeconds, callType);
        }

        /**
         * Puts the pending call (a callback the user asked for) into the device's call log, at the current
         * time with no duration.
         */
        public static void logPendingCall() {
            // Only a stored pending number is logged; with a null call type the entry is written
            // as outgoing, with duration 0 and the current time.
            String number = Preferences.PendingCall.getNumber();
            if (!TextUtils.isEmpty(number)) {
                logCallToNative(app(), number, System.currentTimeMillis(), 0, null);
            }
        }
    }

    public static final class CallLauncher {
        public static void placeCall(String destination, Context context) {
            // Converted to E.164 before reaching the call screen, with no display name and quick
            // dial off.
            dialNumber(context, e164(destination), null, null, false);
        }

        /**
         * Hands the number to the phone's dialer: EmergencyCallDialog's OK, for a number the app does not call.
         */
        public static void startCall(String number, Context context) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still presses
            // call, so no call permission is needed.
            start(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
        }
    }

    public static final class CarrierInfo {
        public static String getCarrierName(Context context) {
            // Same as CarrierMessaging.getCarrierName but with the caller's context.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getNetworkOperatorName();
        }
    }

    public static final class CarrierMessaging {
        public static String getCarrierName() {
            return carrier();
        }

        /**
         * Texts go out through the carrier when the device can send SMS itself.
         */
        public static boolean isEnabled() {
            // FEATURE_TELEPHONY is missing on devices without a phone radio, such as Wi-Fi-only
            // tablets.
            return app().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }

        public static void send(Activity activity, ConversationItem item) {
            // An smsto: intent hands the text to the device's messaging app, where the user sends
            // it.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + item.getAddress()));
            intent.putExtra("sms_body", item.getMessageText());
            activity.startActivity(intent);
        }
    }

    public static final class DefaultRingtones {
        public static void applyDefaults() {
            defaultRingtones.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }

        public static Ringtone load(int type) {
            // getRingtone returns null when the sound cannot be loaded, which play tolerates.
            return RingtoneManager.getRingtone(app(), RingtoneManager.getDefaultUri(type));
        }

        public static void play(Ringtone ringtone) {
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }

    public static final class defaultRingtones {
        public static Uri getDefaultUri(int type) {
            // The sound currently set as the default for the type, or null when none is set.
            return RingtoneManager.getActualDefaultRingtoneUri(app(), type);
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // formatting

    public static final class DurationFormatter {
        /**
         * Formats a phone number for display, as displayNumber does.
         */
        public static String format(String number) {
            return displayNumber(number);
        }

        /**
         * A point in time, as date and time.
         */
        public static String format(long time) {
            // Uses the default locale and time zone, so the same instant reads differently on
            // different devices.
            return DateFormat.getDateTimeInstance().format(new Date(time));
        }

        public static String format(Context context, long seconds, int formatRes) {
            return duration(context, seconds, formatRes);
        }

        public static String formatDuration(Context context, long seconds, int formatRes) {
            return duration(context, seconds, formatRes);
        }

        /**
         * The digits of a number, without any formatting or leading plus.
         */
        public static String toDigits(String number) {
            // Drops everything but ASCII digits: "+1 (415) 555-0100" gives "14155550100".
            return number == null ? null : number.replaceAll("[^0-9]", "");
        }

        public static String formatDate(long time) {
            // The fixed pattern and US locale keep the layout and digits the same in every
            // language; the time zone is still the device's.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
        }

        public static String formatDisplay(String value) {
            return displayNumber(value);
        }

        public static String formatForDisplay(String value) {
            return displayNumber(value);
        }

        public static String formatNumber(String number) {
            return displayNumber(number);
        }

        public static String formatNumber(String number, PhoneNumberUtil.PhoneNumberFormat format) throws NumberParseException {
            // Unlike displayNumber this throws NumberParseException for unparsable text and skips
            // the possible-number check.
            return phoneUtil().format(phoneUtil().parse(number, region()), format);
        }

        public static String formatNumbers(String[] numbers) {
            List<String> formatted = new ArrayList<String>(numbers.length);
            // Each entry is trimmed before formatting, so "+14155550100, 4155550101" gives two
            // formatted numbers joined by ", "; a null entry throws NullPointerException.
            for (String number : numbers) {
                formatted.add(displayNumber(number.trim()));
            }
            return TextUtils.join(", ", formatted);
        }

        public static String formatPhoneNumber(String number) {
            return displayNumber(number);
        }
    }

    public static final class FormatUtils {
        public static String format(String number) {
            return displayNumber(number);
        }

        public static String formatAddress(String address) {
            return displayNumber(address);
        }

        public static String formatDuration(Context context, long seconds, int formatRes) {
            return duration(context, seconds, formatRes);
        }

        public static String formatTimestamp(long time) {
            return DateFormat.getDateTimeInstance().format(new Date(time));
        }
    }

    public static final class NameFormatter {
        /**
         * Returns at most two initials, as initials builds them.
         */
        public static String format(String name) {
            return initials(name);
        }
    }

    public static final class initialsFormatter {
        public static String getInitials(String name) {
            return initials(name);
        }
    }

    public static final class TextFormatter {
        public static String format(String name) {
            return initials(name);
        }
    }

    public static final class stackFormatter {
        /**
         * Each frame on its own line after a tab and "at", as in a printed stack trace; an empty
         * stack gives "".
         */
        public static String format(StackTraceElement[] stack) {
            StringBuilder out = new StringBuilder();
            for (StackTraceElement element : stack) {
                out.append("\n\tat ").append(element);
            }
            return out.toString();
        }
    }

    public static final class numberDisplay {
        public static String format(String number) {
            return displayNumber(number);
        }
    }

    public static final class NumberDisplayFormatter {
        public static String formatNumber(String number) {
            return displayNumber(number);
        }
    }

    public static final class PhoneNumber {
        public static String format(String number) {
            return displayNumber(number);
        }
    }

    public static final class PhoneFormatter {
        public static String format(String number) {
            return displayNumber(number);
        }

        public static String formatDuration(Context context, long seconds, int formatRes) {
            return duration(context, seconds, formatRes);
        }

        public static String formatForDisplay(String number) {
            return displayNumber(number);
        }

        public static String formatPhoneNumber(String number) {
            return displayNumber(number);
        }

        /**
         * E.164 for the server; e-mail addresses pass unchanged.
         */
        public static String normalize(String number) {
            return e164(number);
        }
    }

    public static final class phoneFormatter {
        public static String format(String number) {
            return displayNumber(number);
        }

        public static String toE164(String number) {
            return e164(number);
        }
    }

    public static final class PhoneNumbers {
        public static String normalize(String number) {
            // Percent-decoding comes first, so "%2B14155550100" taken from a uri becomes
            // "+14155550100" before conversion.
            return e164(Uri.decode(number));
        }

        public static String resolveAddress(Context context, String number) {
            return e164(number);
        }
    }

    /**
     * Phone number parsing and formatting (libphonenumber), in the user's region.
     */
    public static final class PhoneNumberFormatter {
        public static String cleanNumber(String number) {
            return stripNumber(number);
        }

        public static String format(String number) {
            return e164(number);
        }

        /**
         * The number in E.164 form; with international set, with its country code and plus as the server takes it
         * (PhoneNumberVerificationRequest drops the plus for the profile's number).
         */
        public static String format(String number, boolean international) {
            // With international false this is plain e164.
            if (!international) {
                return e164(number);
            }
            Phonenumber.PhoneNumber parsed = parsePhone(number);
            // Here text that does not parse comes back unchanged rather than stripped, and a
            // parsed number skips the possible-number check, so a short code is formatted too.
            return parsed == null ? number : phoneUtil().format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
        }

        public static String format(String number, byte addressType) {
            // Only type 1 (phone) is converted; e-mail and user-name addresses keep their text.
            return addressType == 1 ? e164(number) : number;
        }

        public static String formatAddress(String address, boolean display) {
            // display picks the form for the screen, otherwise the stored E.164 form.
            return display ? displayNumber(address) : e164(address);
        }

        public static String formatContactNumber(Integer type, String label, boolean lowerCase, boolean onNetwork) {
            // Returns the platform label for the phone type, or the custom label when the type is
            // custom, lower-cased in the device locale when asked.
            String value = ContactsContract.CommonDataKinds.Phone.getTypeLabel(app().getResources(), type, label).toString();
            return lowerCase ? value.toLowerCase(Locale.getDefault()) : value;
        }

        public static String formatDisplay(String value) {
            return displayNumber(value);
        }

        public static String formatE164(String number) {
            return e164(number);
        }

        /**
         * The number in E.164 form; with countryCode set, its digits with the country code and no plus, as the server
         * holds it and the profile keeps it (TfAssignNumber's change of number) and as stored addresses contain it
         * (the contacts search).
         */
        public static String formatNumber(String number, boolean countryCode) {
            // Example: "(415) 555-0100" in region US gives "+14155550100", and with countryCode
            // set "14155550100". number must not be null when countryCode is set, since e164(null)
            // is null.
            return countryCode ? e164(number).replace("+", "") : e164(number);
        }

        public static String getDefaultRegion() {
            return region();
        }

        public static boolean isOwnNumber(String number) {
            return ownNumber(number);
        }

        public static boolean isSelfNumber(String number) {
            return ownNumber(number);
        }

        /**
         * A withheld caller: no digits to show.
         */
        public static boolean isRestricted(String number) {
            // Same test as isUnknownNumber: no digits left after stripping.
            return TextUtils.isEmpty(stripNumber(number));
        }

        public static boolean isSameNumber(String a, String b) {
            return sameNumber(a, b);
        }

        /**
         * Any letter or @ marks an e-mail address or user name: "alex7" stays "alex7", while "415
         * 555 0100" in region US becomes "+14155550100".
         */
        public static String normalize(String number) {
            // Only a phone number is normalized: an e-mail address or a user name is kept as typed.
            return number != null && number.matches(".*[A-Za-z@].*") ? number.trim() : e164(number);
        }

        public static String normalizeForLookup(String number) {
            // The platform helper keeps digits and a leading plus and turns keypad letters into
            // their digits, without adding a country code.
            return PhoneNumberUtils.normalizeNumber(number);
        }

        public static String normalizeNumber(String number) {
            return e164(number);
        }

        public static String parse(Context context, String number) {
            return e164(number);
        }

        public static String parseNumber(String number) {
            return stripNumber(number);
        }

        public static String resolveAddress(Context context, String number) {
            return e164(number);
        }

        /**
         * The contact details' Call looks up and dials what this gives: the number's address, not its owner's name.
         */
        public static String resolveDisplayName(Context context, String number) {
            return resolveAddress(context, number);
        }

        /**
         * Example: "(415) 555-0100" gives "4155550100", while "Alex R" is only trimmed.
         */
        public static String stripFormatting(CharSequence number) {
            // An e-mail address or a user name carries no number formatting: it is kept as typed.
            return number != null && number.toString().matches(".*[A-Za-z@].*") ? number.toString().trim() : stripNumber(number);
        }

        public static String toE164(String number) {
            return e164(number);
        }

        public static String toE164(Context context, String number) {
            return e164(number);
        }

        /**
         * Phone addresses (type 1) in E.164; other address types are kept as they are.
         */
        public static String toE164ForType(String address, byte addressType) {
            return addressType == 1 ? e164(address) : address;
        }
    }

    public static final class phoneNumberFormatter {
        public static String format(String number) {
            return e164(number);
        }

        public static String format(String number, byte addressType) {
            return PhoneNumberFormatter.format(number, addressType);
        }

        public static String formatE164(String number) {
            return e164(number);
        }

        /**
         * The number in E.164 form as the server takes it (AssignNumber's PhoneNumberVerificationRequest, whose
         * answer drops the plus for the profile's number).
         */
        public static String formatE164(String number, boolean international) {
            return e164(number);
        }

        public static String normalize(String number) {
            return e164(number);
        }
    }

    public static final class NumberNormalizer {
        /**
         * A null label becomes an empty entry, so the labels keep their positions: labels Ann,
         * null and Cy give "Ann, , Cy".
         */
        public static String joinLabels(List<LabeledNumber> members) {
            List<String> labels = new ArrayList<String>(members.size());
            for (LabeledNumber member : members) {
                labels.add(member.getLabel() == null ? "" : member.getLabel());
            }
            return TextUtils.join(", ", labels);
        }

        /**
         * Comma separated numbers paired with the comma separated labels at the same positions.
         */
        public static List<LabeledNumber> pairWithLabels(String numbers, String labels) {
            // Keeps every number, the user's own included.
            return parseMembers(numbers, labels, false);
        }

        /**
         * Removes the formatting characters (blanks, brackets, dashes, dots) and keeps the separators.
         */
        public static String stripFormatting(String numbers) {
            // Commas and plus signs survive: "(415) 555-0100, +1.415.555.0101" gives
            // "4155550100,+14155550101".
            return numbers == null ? null : numbers.replaceAll("[\\s()\\-.]", "");
        }

        public static String normalize(String numbers, boolean normalize) {
            // Splits on commas and converts each piece with e164 when normalize is set, without
            // trimming it first; null or empty text is returned as it is.
            return TextUtils.isEmpty(numbers) ? numbers : join(Arrays.asList(numbers.split(",")), normalize);
        }

        /**
         * The members' names (a member without one by its number, formatted with normalize set) joined with ", " as
         * the database joins a group's members: the group's title.
         */
        public static String normalize(List<ContactAddressAndName> members, boolean normalize) {
            List<String> names = new ArrayList<String>(members.size());
            for (ContactAddressAndName member : members) {
                // displayNumber returns text that is not a number unchanged, so real names pass
                // through and only names made of a number are formatted.
                names.add(normalize ? displayNumber(member.getName()) : member.getName());
            }
            return TextUtils.join(", ", names);
        }

        public static String joinNames(List<LabeledNumber> members) {
            List<String> names = new ArrayList<String>(members.size());
            for (LabeledNumber member : members) {
                // A member without a label is shown by its formatted number.
                names.add(TextUtils.isEmpty(member.getLabel()) ? displayNumber(member.getNumber()) : member.getLabel());
            }
            return TextUtils.join(", ", names);
        }

        public static String joinNumbers(List<LabeledNumber> members) {
            List<String> numbers = new ArrayList<String>(members.size());
            for (LabeledNumber member : members) {
                // Joined with a bare comma, the form parseMembers splits again.
                numbers.add(member.getNumber());
            }
            return TextUtils.join(",", numbers);
        }

        private static String join(List<String> numbers, boolean normalize) {
            List<String> out = new ArrayList<String>(numbers.size());
            for (String number : numbers) {
                out.add(normalize ? e164(number) : number);
            }
            return TextUtils.join(",", out);
        }

        /**
         * The members of a group as the database lists them (a name, else the number; comma separated) paired with
         * the names at the same positions; with leaveOutSelf the user's own number is left out.
         */
        public static List<LabeledNumber> parseMembers(String numbers, String names, boolean leaveOutSelf) {
            List<LabeledNumber> members = new ArrayList<LabeledNumber>();
            if (TextUtils.isEmpty(numbers)) {
                return members;
            }
            // The service profile is only read when the user's number must be left out.
            String self = leaveOutSelf ? TFService.getTFInstance().getProfile().getPingerNumber() : null;
            String[] numberParts = numbers.split(",");
            // String.split drops trailing empty parts, so names "Ann,," yield one name and the
            // later members get a null label.
            String[] nameParts = TextUtils.isEmpty(names) ? new String[0] : names.split(",");
            for (int i = 0; i < numberParts.length; i++) {
                String number = numberParts[i].trim();
                // Positions follow the numbers, so a skipped own number still uses up its name
                // slot. Example: numbers "a,b,c" and names "Ann,,Cy" give (a, Ann), (b, ""), (c,
                // Cy).
                if (self == null || !sameNumber(number, self)) {
                    members.add(new LabeledNumber(number, i < nameParts.length ? nameParts[i].trim() : null));
                }
            }
            return members;
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // validation

    public static final class NumberValidator {
        public static boolean isBlocked(String number) {
            // Blocked here means an emergency number.
            return emergencyNumber(number);
        }

        public static boolean isValid(String number) {
            return validNumber(number);
        }
    }

    public static final class PhoneValidator {
        /** Validation results: 0 valid, else the problem. */
        private static final int VALID = 0;
        /**
         * Codes returned by the validate methods and turned into text by getErrorMessage.
         */
        private static final int EMPTY = 1;
        private static final int TOO_SHORT = 2;
        private static final int INVALID_FORMAT = 3;
        /**
         * Used both for the length check and as the number in the too-short message, so the two
         * always agree.
         */
        private static final int MIN_PASSWORD_LENGTH = 6;

        public static boolean isValidEmail(FormValidationEditText field) {
            return emailAddress(field.getText());
        }

        public static boolean isValidPassword(FormValidationEditText field) {
            // An empty field fails here, since the password counts as required.
            return validatePassword(field.getText(), true) == VALID;
        }

        public static int validatePassword(String password, boolean required) {
            if (TextUtils.isEmpty(password)) {
                // Example: "abc12" gives TOO_SHORT, "abc123" gives VALID, and an empty optional
                // password gives VALID.
                return required ? EMPTY : VALID;
            }
            return password.length() < MIN_PASSWORD_LENGTH ? TOO_SHORT : VALID;
        }

        public static int validateNewPassword(String password) {
            return validatePassword(password, true);
        }

        public static int validateEmail(String email) {
            if (TextUtils.isEmpty(email)) {
                return EMPTY;
            }
            // Empty text is EMPTY rather than INVALID_FORMAT, so the user sees which problem to
            // fix.
            return emailAddress(email) ? VALID : INVALID_FORMAT;
        }

        public static boolean validateField(FormValidationEditText field) {
            // Whitespace-only text fails, so a field of spaces counts as empty.
            return !TextUtils.isEmpty(field.getText()) && field.getText().trim().length() > 0;
        }

        /**
         * The error for the user name in the field, or null when one is given.
         */
        public static String getUsernameError(FormValidationEditText field) {
            return validateField(field) ? null : getErrorMessage(app(), EMPTY);
        }

        public static String getErrorMessage(Context context, int code) {
            // An unknown code gives "" rather than null, so callers that show the result show
            // nothing.
            switch (code) {
                case EMPTY:
                    return context.getString(com.galvidex.ppa.R.string.error_field_empty);
                case TOO_SHORT:
                    return context.getString(com.galvidex.ppa.R.string.error_password_too_short, MIN_PASSWORD_LENGTH);
                case INVALID_FORMAT:
                    return context.getString(com.galvidex.ppa.R.string.error_invalid_email);
                case -200: // the old password does not match the account's
                    return context.getString(com.galvidex.ppa.R.string.message_wrong_password);
                default:
                    return "";
            }
        }

        public static int getPhoneType() {
            TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
            // PHONE_TYPE_NONE when the telephony service is missing, the same answer as for a
            // device without a radio.
            return tm == null ? TelephonyManager.PHONE_TYPE_NONE : tm.getPhoneType();
        }

        public static boolean isTablet(int phoneType) {
            // Needs both: no phone radio and a large screen.
            return phoneType == TelephonyManager.PHONE_TYPE_NONE && tablet(app());
        }

        public static boolean isTablet(Context context) {
            return tablet(context);
        }

        public static boolean isCallable(String destination) {
            // only what cannot take a text (an emergency number) is dialled instead
            return emergencyNumber(destination);
        }

        public static boolean isEmailAddress(CharSequence text) {
            return emailAddress(text);
        }

        public static boolean isEmergency(String number) {
            return emergencyNumber(number);
        }

        public static boolean isEmergencyNumber(String number) {
            return emergencyNumber(number);
        }

        public static boolean isLandline(String number) {
            // Only FIXED_LINE counts: a number the library can only type as FIXED_LINE_OR_MOBILE
            // is not a landline here but is mobile for isMobile.
            return numberType(number, PhoneNumberUtil.PhoneNumberType.FIXED_LINE);
        }

        public static boolean isMobile(String number) {
            return numberType(number, PhoneNumberUtil.PhoneNumberType.MOBILE,
                    PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE);
        }

        public static boolean isMobileNumber(String number) {
            return isMobile(number);
        }

        public static boolean isNorthAmerican(String number) {
            Phonenumber.PhoneNumber parsed = parsePhone(number);
            // Country code 1 covers every region of the North American plan, so any +1 number is
            // true whatever its region.
            return parsed != null && parsed.getCountryCode() == 1;
        }

        public static boolean isPhoneNumber(String text) {
            // The text may hold only digits, +, brackets, dashes, dots and spaces, and stripNumber
            // must keep something: "(415) 555-0100" is true, "415-CALL" false, and a lone "+"
            // passes because stripNumber keeps it.
            return !TextUtils.isEmpty(text) && text.equals(text.replaceAll("[^0-9+()\\-. ]", ""))
                    && !TextUtils.isEmpty(stripNumber(text));
        }

        public static boolean isSpecialNumber(String number) {
            Phonenumber.PhoneNumber parsed = parsePhone(number);
            // Short-number check for the region the number parsed to.
            return parsed != null && ShortNumberInfo.getInstance().isValidShortNumber(parsed);
        }

        /**
         * Digits only (as in a phone number or a timestamp field).
         */
        public static boolean isValid(String value) {
            // One leading plus is allowed: "+123" and "123" are true and "12a" false; a lone "+"
            // leaves "", which isDigitsOnly accepts, so it is true.
            return !TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value.startsWith("+") ? value.substring(1) : value);
        }

        public static boolean isValidEmail(String email) {
            return emailAddress(email);
        }

        public static boolean isValidEmailField(FormValidationEditText field) {
            return emailAddress(field.getText());
        }

        public static boolean isValid(TextView field) {
            return isValid(field.getText().toString());
        }

        public static boolean isValidNumber(String number) {
            return validNumber(number);
        }

        public static boolean isValidPhone(String number) {
            return validNumber(number);
        }

        public static boolean isValidShortNumber(String number) {
            return isSpecialNumber(number);
        }
    }

    public static final class phoneValidator {
        public static boolean isPhoneNumber(String text) {
            return PhoneValidator.isPhoneNumber(text);
        }

        public static boolean isValid(String value) {
            return PhoneValidator.isValid(value);
        }
    }

    public static final class TextValidator {
        public static boolean isEmailAddress(CharSequence text) {
            return emailAddress(text);
        }
    }

    public static final class EmailAddressHelper {
        /**
         * Unlike emailAddress this finds the first address inside longer text; null when there is
         * none.
         */
        public static String extractEmailAddress(String text) {
            if (text == null) {
                return null;
            }
            java.util.regex.Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(text);
            return matcher.find() ? matcher.group() : null;
        }
    }

    public static final class UriHelper {
        public static boolean isUri(String value) {
            // Any scheme counts: "tel:123" and even "a:b" are uris, plain "hello" is not.
            return value != null && Uri.parse(value).getScheme() != null;
        }
    }

    public static final class UriUtils {
        public static boolean isUrl(String value) {
            // The whole text must match the platform's web pattern; a host name without a scheme
            // matches too.
            return value != null && Patterns.WEB_URL.matcher(value).matches();
        }
    }

    public static final class MessageStatus {
        /**
         * A video message still on its way out: queued for the video send service (6, 9, 12, 14) or in one of its
         * steps (videoLinkHelper.isRestricted).
         */
        public static boolean isPending(int messageState) {
            // The state is cast to byte for the step check, so values above 127 wrap to negatives
            // and never match 7, 10 or 13.
            return messageState == 6 || messageState == 9 || messageState == 12 || messageState == 14
                    || videoLinkHelper.isRestricted((byte) messageState);
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // collections

    public static final class CollectionUtils {
        public static <T> List<List<T>> split(List<T> list, int size) {
            return AppConfig.split(list, size);
        }
    }

    public static final class ListUtils {
        public static <T> List<List<T>> partition(List<T> list, int size) {
            return split(list, size);
        }
    }

    public static final class listPartitioner {
        public static <T> List<List<T>> partition(List<T> list, int size) {
            return split(list, size);
        }
    }

    public static final class listHelper {
        /**
         * The flags that are in one list and not the other.
         */
        public static <T> List<T> getChangedFlags(Collection<T> previous, Collection<T> current) {
            // First the flags added in current, then those gone from previous: previous [A, B] and
            // current [B, C] give [C, A]. A null previous makes every current flag count as
            // changed.
            List<T> changed = new ArrayList<T>();
            for (T flag : current) {
                if (previous == null || !previous.contains(flag)) {
                    changed.add(flag);
                }
            }
            if (previous != null) {
                for (T flag : previous) {
                    if (!current.contains(flag)) {
                        changed.add(flag);
                    }
                }
            }
            return changed;
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // files and media

    public static final class FileUtils {
        public static String buildLocalPath(String fileName) {
            // Built on mediaDir, so the file may be on external or internal storage.
            return new File(mediaDir(), fileName).getAbsolutePath();
        }

        /**
         * A stored media path that is still a local file (its "file://" uri, not yet uploaded); decrypt gives the
         * file's plain path, the form the upload reads and the image cache keys prefix with the scheme again.
         */
        public static String decrypt(String path) {
            return isEncrypted(path) ? stripFileScheme(path) : path;
        }

        public static boolean isEncrypted(String path) {
            return path != null && path.startsWith("file://");
        }

        public static boolean deleteFile(String path) {
            return deletePath(path);
        }

        public static boolean exists(String path) {
            return fileExists(path);
        }

        public static boolean fileExists(String path) {
            return AppConfig.fileExists(path);
        }

        public static String getFileNameFromUrl(String url) {
            // getLastPathSegment ignores the query, so a uri ending in "/a/b.png?x=1" gives
            // "b.png"; when the uri has no path the text after the last slash is used.
            String path = Uri.parse(url).getLastPathSegment();
            return path != null ? path : url.substring(url.lastIndexOf('/') + 1);
        }

        /**
         * The kind of media at the path, from its file type; NONE for no path.
         */
        public static ConversationMediaContainer.MediaType getMediaType(String path) {
            // Example: "clip.mp4" is VIDEO, "photo.JPG" IMAGE through the lower-cased extension,
            // "notes.txt" UNKNOWN, and an empty path NONE.
            if (TextUtils.isEmpty(path)) {
                return ConversationMediaContainer.MediaType.NONE;
            }
            String type = mimeType(path);
            if (type == null) {
                return ConversationMediaContainer.MediaType.UNKNOWN;
            }
            if (type.startsWith("video/")) {
                return ConversationMediaContainer.MediaType.VIDEO;
            }
            if (type.startsWith("image/")) {
                return ConversationMediaContainer.MediaType.IMAGE;
            }
            return type.startsWith("audio/") ? ConversationMediaContainer.MediaType.AUDIO
                    : ConversationMediaContainer.MediaType.UNKNOWN;
        }

        public static String greetingFilePath() {
            // Fixed names in mediaDir, so there is one greeting file and one greeting recording at
            // a time.
            return new File(mediaDir(), "greeting.wav").getAbsolutePath();
        }

        public static String localRecordingPath() {
            return new File(mediaDir(), "greeting_recording.wav").getAbsolutePath();
        }

        public static boolean isKnownContact(Context context, String number) {
            return contactName(context, number) != null;
        }

        public static boolean isTransparent(Bitmap bitmap) {
            // Looks only at the top-left pixel: a bitmap with an alpha channel counts as
            // transparent when that pixel is not fully opaque.
            return bitmap.hasAlpha() && Color.alpha(bitmap.getPixel(0, 0)) < 255;
        }

        public static boolean isUsable(String path) {
            // A zero-length file counts as not usable, as does a missing one.
            File file = path == null ? null : new File(path);
            return file != null && file.exists() && file.length() > 0;
        }

        public static boolean isVideo(String path) {
            return video(path);
        }

        public static boolean isPlayable(String path) {
            return video(path);
        }

        public static boolean isVideoFile(String path) {
            return video(path);
        }

        public static boolean moveFile(String from, String to) {
            // Any file at the target is deleted first, since renameTo can fail when the target
            // exists; renameTo reports other failures, such as a move across storage volumes, by
            // returning false.
            File target = new File(to);
            target.delete();
            return new File(from).renameTo(target);
        }

        public static String stripFileScheme(String path) {
            // path must not be null.
            return path.startsWith("file://") ? path.substring("file://".length()) : path;
        }

        /**
         * The picture at the path, or a frame of the video there; null when neither decodes.
         */
        public static Bitmap loadBitmap(String path) {
            // Videos get a MINI_KIND frame thumbnail; any other path is decoded at full size,
            // which can be large for camera photos. Null when decoding fails.
            if (video(path)) {
                return android.media.ThumbnailUtils.createVideoThumbnail(path,
                        android.provider.MediaStore.Images.Thumbnails.MINI_KIND);
            }
            return android.graphics.BitmapFactory.decodeFile(path);
        }
    }

    /**
     * The uploads of a queued video message: a small preview and an HD encode of the video, each
     * made with ffmpeg beside the app's media and uploaded, as (media id, url) pairs, HD last.
     */
    public static final class videoLinkHelper {
        /**
         * True while a step of the message (an encode, 7 or 10, or the upload, 13) is running.
         */
        public static boolean isRestricted(byte messageState) {
            return messageState == 7 || messageState == 10 || messageState == 13;
        }

        /**
         * Empty when an encode or an upload fails, so the message waits for a later run.
         */
        public static List<Pair<String, String>> getVideoLinks(String videoPath, long conversationItemId) {
            String rotation;
            // The retriever is closed by try-with-resources; only IOException is caught there, and
            // a missing rotation leaves the video treated as landscape.
            try (android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever()) {
                retriever.setDataSource(FileUtils.stripFileScheme(videoPath));
                rotation = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            } catch (java.io.IOException e) {
                rotation = null;
            }
            // Rotation metadata of 90 or 270 degrees means the frames are stored sideways, so both
            // encodes are told portrait.
            boolean portrait = "90".equals(rotation) || "270".equals(rotation);
            // Names come from the item id, so a later run for the same message writes over the
            // earlier files.
            String preview = new File(mediaDir(), conversationItemId + "_preview.mp4").getAbsolutePath();
            String hd = new File(mediaDir(), conversationItemId + "_hd.mp4").getAbsolutePath();
            try {
                FfmpegRunner.convertThumbnail(videoPath, preview, portrait, null);
                // Both encodes finish before any upload starts, so a failed HD encode means
                // nothing is uploaded.
                FfmpegRunner.convertHdVideo(videoPath, hd, portrait, null);
            } catch (FfmpegRunner.FfmpegExitException e) {
                return new ArrayList<Pair<String, String>>();
            }
            List<Pair<String, String>> links = new ArrayList<Pair<String, String>>();
            // Preview first, HD second, which is also the order of the returned pairs.
            for (String path : new String[] { preview, hd }) {
                android.os.Message result = new MmsImageUploadRequest(path, null).execute();
                // Each encoded file is deleted right after its upload attempt, whether the upload
                // succeeded or not.
                deletePath(path);
                // A failed HD upload discards the preview's pair too, so the caller gets either
                // both links or none.
                if (MessageDescriptions.isError(result)) {
                    return new ArrayList<Pair<String, String>>();
                }
                FileUploadRequest.UploadResult upload = (FileUploadRequest.UploadResult) result.obj;
                // The pair is (picture id as text, url).
                links.add(new Pair<String, String>(String.valueOf(upload.getPicId()), upload.getPicUrl()));
            }
            return links;
        }
    }

    public static final class fileUtils {
        public static boolean isConnected() {
            return networkConnected();
        }
    }

    public static final class recordingFiles {
        public static boolean deleteFile(String path) {
            return deletePath(path);
        }

        public static String getRecordingPath() {
            // Fixed name, so each recording replaces the previous one.
            return new File(mediaDir(), "recording.3gp").getAbsolutePath();
        }

        /** A fresh recording is the greeting file the greeting view plays and uploads. */
        public static String getWavPath() {
            return FileUtils.greetingFilePath();
        }
    }

    public static final class mediaPaths {
        public static String getMediaPath() {
            return FileUtils.greetingFilePath();
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // network

    public static final class Connectivity {
        /**
         * Every connection check in these network classes gives the same answer as
         * networkConnected.
         */
        public static boolean isConnected() {
            return networkConnected();
        }
    }

    public static final class connectivity {
        public static boolean isConnected() {
            return networkConnected();
        }

        public static boolean isOnline() {
            return networkConnected();
        }

        /**
         * The Wi-Fi networks in range for the wifi mapping: SSID as label, BSSID as detail, success for the one
         * the device is connected to.
         */
        public static List<OperationResult> getOperations(Context context) {
            List<OperationResult> results = new ArrayList<OperationResult>();
            // The application context is used for WifiManager, so no activity is held by the
            // service.
            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Null when not on Wi-Fi, in which case no network is marked as connected.
            String connected = wifi.getConnectionInfo().getBSSID();
            List<android.net.wifi.ScanResult> networks = wifi.getScanResults();
            // null before the first scan has finished.
            for (int i = 0; networks != null && i < networks.size(); i++) {
                android.net.wifi.ScanResult network = networks.get(i);
                // A network counts as the connected one when its BSSID equals the current one.
                results.add(new OperationResult(network.BSSID != null && network.BSSID.equals(connected), network.SSID, network.BSSID));
            }
            return results;
        }
    }

    public static final class connectivityStatus {
        public static Boolean getStatus() {
            // Boxed from networkConnected, so never null.
            return networkConnected();
        }
    }

    public static final class Network {
        public static boolean isConnected() {
            return networkConnected();
        }
    }

    public static final class NetworkHelper {
        public static boolean isNetworkAvailable() {
            return networkConnected();
        }
    }

    public static final class NetworkMonitor {
        public static boolean isOnline() {
            return networkConnected();
        }
    }

    public static final class networkMonitor {
        public static boolean isConnected() {
            return networkConnected();
        }

        public static boolean isOnline() {
            return networkConnected();
        }
    }

    public static final class NetworkStatus {
        public static boolean isConnected() {
            return networkConnected();
        }

        /**
         * "wifi", "mobile" or "none"; detailed adds the mobile subtype.
         */
        public static String getConnectionType(boolean detailed) {
            // Example: on Wi-Fi it is "wifi"; on LTE with detailed set it is "mobile LTE"; any
            // other active type, such as Ethernet, reports as mobile.
            ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            return detailed && !TextUtils.isEmpty(info.getSubtypeName()) ? "mobile " + info.getSubtypeName() : "mobile";
        }
    }

    public static final class NetworkState {
        public static boolean isConnected() {
            return networkConnected();
        }
    }

    public static final class TaskExecutor {
        @SafeVarargs
        public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
            executeTask(task, params);
        }
    }

    public static final class NetworkUtils {
        public static boolean isOnline() {
            return networkConnected();
        }

        public static boolean hasDataConnection() {
            return networkConnected();
        }

        public static boolean isNetworkAvailable() {
            return networkConnected();
        }
    }

    public static final class ServerInfo {
        /**
         * The name of the server in use, from the Servers screen's list; the address itself when not listed.
         */
        public static String getServerName(Context context) {
            // The two arrays are matched by position and the loop stops at the shorter one;
            // addresses compare without case. Example: when the second address entry equals the
            // stored address, the second name is returned.
            String address = Preferences.General.getServerAddress();
            String[] names = context.getResources().getStringArray(com.galvidex.ppa.R.array.servers_names);
            String[] addresses = context.getResources().getStringArray(com.galvidex.ppa.R.array.servers_addresses);
            for (int i = 0; i < addresses.length && i < names.length; i++) {
                if (addresses[i].equalsIgnoreCase(address)) {
                    return names[i];
                }
            }
            return address;
        }
    }

    public static final class Urls {
        public static String getLinkUrl(Context context) {
            return context.getString(com.galvidex.ppa.R.string.fqa_support_link);
        }
    }

    public static final class PlayStoreStatus {
        public static boolean isOk() {
            try {
                // Only checks that the store app's package is installed; flags 0 asks for no extra
                // package details.
                app().getPackageManager().getPackageInfo("com.android.vending", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // session and features

    public static final class Session {
        public static boolean isSignedIn() {
            // The negation of isSignedOut, so it only checks for a stored user id.
            return !ContentValuesHelper.isSignedOut();
        }
    }

    public static final class SERVER_UNREACHABLE_SCREEN {
        public static boolean isEnabled() {
            // the common server unreachable view is part of every build
            return true;
        }
    }

    /**
     * What the current network allows.
     */
    public static final class features {
        /**
         * Whether a network is there to send on.
         */
        public static boolean isEnabled() {
            return networkConnected();
        }

        /**
         * Whether the network type (ConnectivityManager.TYPE_*) is the one in use.
         */
        public static boolean isEnabled(int networkType) {
            ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Example: isEnabled(ConnectivityManager.TYPE_WIFI) is true only while Wi-Fi is the
            // active, connected network; a Wi-Fi link that is up but not active does not count.
            return info != null && info.isConnected() && info.getType() == networkType;
        }
    }

    public static final class featureFlags {
        /**
         * Whether requests can go out (a network is there).
         */
        public static boolean isEnabled() {
            return networkConnected();
        }

        public static boolean isEventLoggingEnabled() {
            // Event logging follows the error-reporting preference.
            return Preferences.Reporting.isErrorReportingEnabled();
        }
    }

    public static final class notificationFilter {
        /**
         * Notifications go out for at least one conversation that is not a group.
         */
        public static boolean isEligible(Map<String, Long> addressToGroupId) {
            // A null or non-positive group id marks a conversation outside any group. Example:
            // {a=5, b=null} is eligible because of b, {a=5} is not, and an empty map is not.
            for (Long groupId : addressToGroupId.values()) {
                if (groupId == null || groupId <= 0) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final class upgradeConfig {
        /**
         * Forces the next communications sync to start from the beginning, so group members are fetched again.
         */
        public static void apply() {
            // Sets the stored since-time to 0.
            Preferences.sinceTimePref.set(0L);
        }
    }

    public static final class addressLabelFormatter {
        /**
         * Drops contacts that only have email addresses from the app's contact data.
         */
        public static void removeEmailOnlyContacts() {
            // Clears the contacts-synced flag; no contact data is touched here.
            Preferences.aux.setContactsSynced(false);
        }
    }

    public static final class customMessages {
        private static int count(String json) {
            // Counts the entries of a stored JSON array; empty or unreadable text counts as 0.
            if (TextUtils.isEmpty(json)) {
                return 0;
            }
            try {
                return new org.json.JSONArray(json).length();
            } catch (JSONException e) {
                return 0;
            }
        }

        public static int getAutoReplyCount() {
            return count(Preferences.AutoReply.getAutoReplies());
        }

        public static int getGreetingCount() {
            return count(Preferences.Greetings.getGreetings());
        }

        public static void setAutoReplies(Object autoReplies) {
            // String.valueOf turns null into the text "null", which count then fails to read as an
            // array and reports as 0.
            Preferences.AutoReply.setAutoReplies(String.valueOf(autoReplies));
        }

        public static void setGreetings(Object greetings) {
            Preferences.Greetings.setGreetings(String.valueOf(greetings));
        }
    }

    public static final class greetings {
        /**
         * The greetings changed on the server: drops the cached greeting recording, so the new one is loaded.
         */
        public static void refresh() {
            // Only deletes the file at greetingFilePath; a false result for a file that was not
            // there is ignored.
            deletePath(FileUtils.greetingFilePath());
        }
    }

    public static final class greetingStore {
        public static String getDefaultLabel() {
            return app().getString(com.galvidex.ppa.R.string.custom_greeting);
        }

        /**
         * The stored greeting with this id (its "greetingId"), or null.
         */
        public static GreetingItem getGreeting(String greetingId) {
            // Linear search in stored order; the matching greeting's position in the array goes
            // into the item.
            String stored = Preferences.Greetings.get();
            if (TextUtils.isEmpty(stored)) {
                return null;
            }
            try {
                org.json.JSONArray array = new org.json.JSONArray(stored);
                for (int i = 0; i < array.length(); i++) {
                    // optString gives "" for a missing id, so entries without one never match a
                    // null greetingId, though they do match an empty one.
                    if (TextUtils.equals(greetingId, array.getJSONObject(i).optString("greetingId"))) {
                        return new GreetingItem(array.getJSONObject(i), i);
                    }
                }
            } catch (JSONException e) {
                // An element that is not an object throws JSONException and ends the whole search,
                // so null is returned even if a later entry matches.
                Log.w(TAG, "Greetings not readable", e);
            }
            return null;
        }

        public static GreetingItem parseGreeting(String json) {
            try {
                // Position 0 for a single greeting read on its own rather than from the stored
                // list.
                return new GreetingItem(new JSONObject(json), 0);
            } catch (JSONException e) {
                Log.w(TAG, "Greeting not readable", e);
                return null;
            }
        }
    }

    public static final class pushPayloadParser {
        public static JSONObject parseBundle(Bundle bundle) {
            JSONObject json = new JSONObject();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    try {
                        // Every value is stored as its text, so numbers become strings and null
                        // values the text "null".
                        json.put(key, String.valueOf(bundle.get(key)));
                    } catch (JSONException e) {
                        Log.w(TAG, "Push field " + key + " skipped", e);
                    }
                }
            }
            return json;
        }
    }

    public static final class voiceDataParser {
        public static Bundle parse(JSONObject json) {
            Bundle bundle = new Bundle();
            java.util.Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers and booleans into text, so the bundle holds only
                // strings.
                bundle.putString(key, json.optString(key));
            }
            return bundle;
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // components and navigation

    public static final class Components {
        public static Object getComponent(int resId) {
            return component(resId);
        }

        public static Intent createConversationIntent(Context context, boolean finishAll, String address, Object addressType,
                String displayName, String pictureUrl, long nativeContactId, long threadId, String message,
                String attachmentPath, boolean fromNotification) {
            return conversation(context, finishAll, address, addressType, displayName, pictureUrl, nativeContactId, threadId,
                    message, attachmentPath, fromNotification);
        }
    }

    public static final class PurchaseLoggerLocator {
        public static Object getComponent(int resId) {
            return component(resId);
        }

        public static Object getService(int resId) {
            return component(resId);
        }

        public static Object locate(int resId) {
            return component(resId);
        }

        public static Object lookup(int resId) {
            return component(resId);
        }

        /**
         * A new instance of the fragment whose class name the string resource holds.
         */
        public static Fragment createFragment(int resId) {
            // A new instance on every call, unlike component, which caches; the class needs a
            // public no-argument constructor.
            return Fragment.instantiate(app(), app().getString(resId));
        }

        public static Intent buildConversationIntent(Context context, boolean finishAll, String address, Object addressType,
                String displayName, String pictureUrl, long nativeContactId, long threadId, String message,
                String attachmentPath, boolean fromNotification) {
            return conversation(context, finishAll, address, addressType, displayName, pictureUrl, nativeContactId, threadId,
                    message, attachmentPath, fromNotification);
        }

        public static Intent conversationIntent(Context context, boolean finishAll, String address, Object addressType,
                String displayName, String pictureUrl, long nativeContactId, long threadId, String message,
                String attachmentPath, boolean fromNotification) {
            return conversation(context, finishAll, address, addressType, displayName, pictureUrl, nativeContactId, threadId,
                    message, attachmentPath, fromNotification);
        }

        public static Intent createConversationIntent(Context context, boolean finishAll, String address, Object addressType,
                String displayName, String pictureUrl, long nativeContactId, long threadId, String message,
                String attachmentPath, boolean fromNotification) {
            return conversation(context, finishAll, address, addressType, displayName, pictureUrl, nativeContactId, threadId,
                    message, attachmentPath, fromNotification);
        }

        public static Intent buildIntent(Context context, boolean finishAll, String address, long addressId,
                String displayName, String pictureUrl, String members, List<ContactAddressAndName> memberList, long threadId,
                String message, String attachmentPath, boolean active) {
            return groupConversation(context, finishAll, address, addressId, displayName, pictureUrl, members, memberList,
                    threadId, message, attachmentPath, active);
        }

        public static Intent createGroupIntent(Context context, boolean finishAll, String address, long addressId,
                String displayName, String pictureUrl, String members, List<ContactAddressAndName> memberList, long threadId,
                String message, String attachmentPath, boolean active) {
            return groupConversation(context, finishAll, address, addressId, displayName, pictureUrl, members, memberList,
                    threadId, message, attachmentPath, active);
        }

        public static Intent groupConversationIntent(Context context, boolean finishAll, String address, long addressId,
                String displayName, String pictureUrl, String members, List<ContactAddressAndName> memberList, long threadId,
                String message, String attachmentPath, boolean active) {
            return groupConversation(context, finishAll, address, addressId, displayName, pictureUrl, members, memberList,
                    threadId, message, attachmentPath, active);
        }

        public static Intent createContactIntent(Context context, String companyServerId, String salesforceId,
                String address, long nativeContactId, long contactId) {
            // Opens contact details by class name; ids are passed on exactly as the caller gives
            // them.
            Intent intent = activityIntent(context, CONTACT_DETAILS_ACTIVITY);
            intent.putExtra("company_server_id", companyServerId);
            intent.putExtra("salesforce_id", salesforceId);
            intent.putExtra("contact_address_address", address);
            intent.putExtra("native_contact_id", nativeContactId);
            intent.putExtra("contact_id", contactId);
            return intent;
        }

        public static Intent createEmailIntent(String[] to) {
            return email(to, null, null);
        }

        public static Intent createEmailIntent(String[] to, String subject, String body) {
            return email(to, subject, body);
        }

        public static void dial(Context context, String number, String displayName, View origin, boolean quickDial) {
            dialNumber(context, number, displayName, origin, quickDial);
        }

        public static void startCall(Context context, String number, String displayName, View origin, boolean quickDial) {
            dialNumber(context, number, displayName, origin, quickDial);
        }

        /** Under the name the number has among the app's contacts, as the inbox opens a conversation. */
        public static void openConversation(Context context, String number) {
            // The number is converted once for the lookup and again for the intent; contact and
            // thread ids are -1, and the name is null when the app has no contact for the number.
            ContactAddressInfo contact = ContactDataAccess.getContactByAddress(e164(number));
            start(context, conversation(context, false, e164(number), null, contact != null ? contact.getDisplayNameOrAddress() : null,
                    null, -1L, -1L, null, null, false));
        }

        public static void openConversation(Context context, String address, String displayName, String pictureUrl,
                boolean finishAll) {
            // No address type, so the conversation screen uses its own default for it.
            start(context, conversation(context, finishAll, address, null, displayName, pictureUrl, -1L, -1L, null, null, false));
        }

        public static void startConversation(Context context, String number) {
            openConversation(context, number);
        }

        /**
         * The call buttons' look-up tasks (the contacts list's Call, the voicemail transcript's call item): calls the
         * address on the call screen.
         */
        public static void startConversation(Context context, String address, String displayName, String pictureUrl,
                boolean quickDial) {
            dialNumber(context, address, displayName, null, quickDial);
        }

        public static void sendMessage(Context context, String number) {
            openConversation(context, number);
        }

        public static void sendEmail(Context context, String address, String subject, String body, boolean finishAll) {
            // Wrapped in a chooser with no title, so the user picks an e-mail app each time.
            start(context, Intent.createChooser(email(new String[] { address }, subject, body), null));
        }

        public static void launchPurchaseFlow(Context context, SubscriptionProduct product, boolean startPurchase, String source) {
            // All three purchase calls build and start the same intent.
            start(context, purchase(context, product, startPurchase, source));
        }

        public static void startPurchase(Context context, SubscriptionProduct product, boolean startPurchase, String source) {
            start(context, purchase(context, product, startPurchase, source));
        }

        public static void logPurchase(Context context, SubscriptionProduct product, boolean startPurchase, String source) {
            start(context, purchase(context, product, startPurchase, source));
        }

        /**
         * Opens the store's page where the user manages subscriptions.
         */
        public static void open(Context context) {
            openUrl(context, SUBSCRIPTIONS_URL);
        }

        public static void openContactSupport(Context context) {
            // The recipient comes from a string resource and the subject is the app name; the body
            // is left empty.
            sendEmail(context, context.getString(com.galvidex.ppa.R.string.reset_password_email), context.getString(com.galvidex.ppa.R.string.app_name), null, false);
        }

        public static void showContactUs(Context context) {
            openContactSupport(context);
        }

        public static void handleContentClick(Context context) {
            openContactSupport(context);
        }

        public static void logCallScreen(Object screen) {
            Log.i(TAG, "Call screen: " + screen);
        }

        public static void launch(Context context, Intent intent) {
            start(context, intent);
        }

        public static void startActivity(Context context, Intent intent) {
            start(context, intent);
        }

        public static void startActivity(Context context, Class<? extends Activity> activity) {
            // start adds FLAG_ACTIVITY_NEW_TASK when the context is not an activity.
            start(context, new Intent(context, activity));
        }

        public static void startIntent(Context context, Intent intent) {
            start(context, intent);
        }

        public static void navigate(Activity activity, Class<? extends Activity> target) {
            // CLEAR_TOP brings an existing instance of the target forward and closes the screens
            // above it; the current screen is finished only after the start call has been made.
            start(activity, new Intent(activity, target).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            activity.finish();
        }

        public static void navigateTo(Activity activity, Class<? extends Activity> target) {
            start(activity, new Intent(activity, target).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            activity.finish();
        }

        public static void navigateWith(Activity activity, Intent intent) {
            // The intent is started as given, with no flags added, and the current screen is
            // finished.
            start(activity, intent);
            activity.finish();
        }

        public static void openContactUs(Context context) {
            openContactSupport(context);
        }

        public static void navigateTo(Context context, Intent intent) {
            // Adds CLEAR_TOP to the caller's own intent object.
            start(context, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }

        /**
         * The login screen's contact-us link: opens the e-mail to support, as the other contact-us links do.
         */
        public static void navigate(Activity activity) {
            openContactSupport(activity);
        }

        /**
         * Continues the flow with the next screen: the intent's target when it has one, else the given screen. The
         * screen left is finished, as the other navigate calls do.
         */
        public static void navigate(Activity activity, Intent intent, Class<? extends Activity> next) {
            // An intent without a component, such as one carrying only extras, is pointed at next;
            // one that already names a screen keeps it.
            if (intent.getComponent() == null) {
                intent.setClass(activity, next);
            }
            start(activity, intent);
            activity.finish();
        }

        public static void startWithNavigation(Context context, Class<? extends Activity> activity, NavigationAction action) {
            Intent intent = new Intent(context, activity);
            // The action fills the intent before CLEAR_TOP is added and the screen is started.
            action.infest(intent);
            start(context, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    public static final class purchaseLoggerLocator {
        public static void launchActivity(Context context, Class<? extends Activity> activity) {
            start(context, new Intent(context, activity));
        }

        public static void launchActivity(Context context, Intent intent) {
            start(context, intent);
        }
    }

    public static final class activityStarter {
        public static void startActivity(Context context, Intent intent) {
            start(context, intent);
        }
    }

    public static final class ActivityLauncher {
        public static void startFromBackground(Context context, Intent intent) {
            // Always adds NEW_TASK, even for an activity context, unlike start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static final class Navigation {
        public static Intent buildCallDetailsIntent(Context context, boolean finishAll, String address, Object addressType,
                String displayName, String pictureUrl, long nativeContactId, long threadId, String message,
                String attachmentPath, boolean fromNotification) {
            // Same extras as a conversation intent, sent to the call summary screen instead.
            Intent intent = activityIntent(context, CALL_SUMMARY_ACTIVITY);
            conversationExtras(intent, finishAll, address, addressType, displayName, pictureUrl, nativeContactId, threadId,
                    message, attachmentPath, fromNotification);
            return intent;
        }

        /**
         * Starts the screen; the parent screen is where back leads.
         */
        public static void launch(Activity activity, Intent intent, Class<? extends Activity> parent) {
            // The parent goes by class name; the activity starts the intent directly, so no
            // NEW_TASK flag is added.
            intent.putExtra("parent_activity", parent.getName());
            activity.startActivity(intent);
        }

        public static void markIncomingScreen(Activity activity) {
            // Changes the activity's current intent in memory, so later getIntent calls on the
            // same activity see the flag.
            activity.getIntent().putExtra("incoming_screen_shown", true);
        }
    }

    public static final class Transitions {
        /**
         * Runs the transition at once on the calling thread, unlike ContentValuesHelper.register,
         * which posts to the main thread.
         */
        public static void register(Runnable transition) {
            // Window features must be requested before the caller sets its content.
            transition.run();
        }
    }

    public static final class Browser {
        public static void open(Context context, String url) {
            openUrl(context, url);
        }
    }

    public static final class HelpCenter {
        public static void openArticle(Context context, String url) {
            openUrl(context, url);
        }
    }

    public static final class Links {
        public static void open(Context context, String url) {
            openUrl(context, url);
        }
    }

    public static final class linkOpener {
        public static void openLink(Context context, String url) {
            openUrl(context, url);
        }
    }

    public static final class ContactIntents {
        public static void addNewContact(String number, String name, Context context) {
            start(context, insertContact(number, name));
        }

        public static void addNewContact(boolean finishAll, String number, String name, Context context) {
            start(context, insertContact(number, name));
        }

        public static void addToExisting(String number, Context context) {
            // Lets the user pick an existing contact or create one, with the number filled in.
            start(context, editExistingContact(number));
        }

        public static void addToExistingContact(String number, Context context) {
            start(context, editExistingContact(number));
        }
    }

    public static final class contactCreator {
        public static void createContact(String number, String name, Context context) {
            start(context, insertContact(number, name));
        }
    }

    public static final class ContactResolver {
        /**
         * The phone number behind a contact data uri.
         */
        public static String resolve(Context context, String path) {
            // Any RuntimeException from the query, such as a bad uri or a missing permission,
            // gives null; a number found is converted with e164.
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(Uri.parse(path),
                        new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
                return cursor != null && cursor.moveToFirst() ? e164(cursor.getString(0)) : null;
            } catch (RuntimeException e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public static final class ShareHelper {
        public static Intent createShareIntent(String text) {
            return shareText(text);
        }
    }

    public static final class LinkUtils {
        public static void openLink(Context context, String url) {
            openUrl(context, url);
        }

        /**
         * Opens a file link with an app for its type.
         */
        public static void openFile(Context context, String link) {
            // mimeType is null for an unknown extension, in which case the intent carries the uri
            // without a type.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(link), mimeType(link));
            start(context, intent);
        }
    }

    public static final class ContactsHelper {
        public static void editNativeContact(long nativeContactId, Activity activity) {
            // Opens the platform editor for the device contact with that id.
            Intent intent = new Intent(Intent.ACTION_EDIT,
                    android.content.ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, nativeContactId));
            activity.startActivity(intent);
        }
    }

    public static final class AddressLabelFormatter {
        /**
         * The label of a phone address: its type's label, or the custom label.
         */
        public static String format(String type, String customLabel, Object onNetStatus) {
            // Example: "2" gives the platform label for TYPE_MOBILE, "Mobile" in English; "0" is
            // TYPE_CUSTOM, whose label is customLabel; text that is not a number returns
            // customLabel directly.
            int typeValue;
            try {
                typeValue = Integer.parseInt(type);
            } catch (NumberFormatException e) {
                return customLabel;
            }
            return ContactsContract.CommonDataKinds.Phone.getTypeLabel(app().getResources(), typeValue, customLabel).toString();
        }
    }

    public static final class Sharing {
        public static Intent createShareIntent(String text) {
            return shareText(text);
        }
    }

    public static final class ShareTextBuilder {
        public static Intent buildShareText(String text) {
            return shareText(text);
        }
    }

    public static final class Clipboard {
        public static void copyText(Context context, String text) {
            copy(context, text);
        }
    }

    public static final class ExistingPhoneFinder {
        /**
         * Tells the user, in the given view, the number they already hold: the one picked and reserved for the device.
         */
        public static void showMsg(Context context, View view) {
            // The toast uses the view's context and takes its text from the given context; the
            // reserved number is formatted with displayNumber.
            android.widget.Toast.makeText(view.getContext(), context.getString(com.galvidex.ppa.R.string.already_have_phone_nr,
                    displayNumber(com.galvidex.textfree.call.app.CommonTfService.getCommonInstance().getReservedNumberController().getNumber())), android.widget.Toast.LENGTH_LONG).show();
        }
    }

    public static final class PurchaseLogger {
        /**
         * Counts the call for the conversation stats ("Call initiated").
         */
        public static void logCallStarted(Context context) {
            // Only increments a counter in preferences.
            Preferences.EventCounters.incrementCount("Call initiated");
        }

        public static void logCallEnded(Context context) {
            Log.i(TAG, "Call ended");
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // views

    public static final class ThemeUtils {
        public static int getCardBackgroundRes(Context context) {
            android.util.TypedValue value = new android.util.TypedValue();
            // resolveAttribute with resolveRefs true follows references; resourceId stays 0 when
            // the attribute is missing or holds a plain value.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            return value.resourceId;
        }
    }

    public static final class screenInfo {
        public static int getScreenWidth() {
            return metrics().widthPixels;
        }
    }

    public static final class ContactNameBinder {
        /**
         * Puts the text on the clipboard.
         */
        public static void bind(Context context, String text) {
            // Copies the text to the clipboard, as copyToClipboard does.
            copy(context, text);
        }

        public static void copyToClipboard(Context context, String text) {
            copy(context, text);
        }

        public static int dpToPixels(int dp) {
            return dp(dp);
        }

        public static int getScreenHeight() {
            return metrics().heightPixels;
        }

        public static int getScreenWidth() {
            return metrics().widthPixels;
        }

        /**
         * The voicemail transcript's menu for a pressed link's target (its tel:, mailto:, web or geo URL): headed by
         * the number or address, it copies and forwards the transcript, calls and texts a number, writes to an
         * e-mail address, opens a map address or another link.
         */
        public static void populateContextMenu(Context context, ContextMenu menu, String target) {
            Uri uri = Uri.parse(target);
            // String.valueOf turns a missing scheme into "null", which falls through to the
            // open-link item.
            String scheme = String.valueOf(uri.getScheme());
            boolean number = scheme.equals("tel");
            // For tel: and mailto: the header is the part after the scheme, formatted when it is a
            // number; an e-mail address does not parse as one and is shown as it is. Example in
            // region US: "tel:+14155550100" is headed "(415) 555-0100".
            menu.setHeaderTitle(number || scheme.equals("mailto") ? displayNumber(uri.getSchemeSpecificPart()) : target);
            // Copy and forward are always offered; the items after them depend on the scheme.
            menu.add(0, com.galvidex.ppa.R.id.menu_item_media_object_copy, 0, com.galvidex.ppa.R.string.cta_text_copy);
            menu.add(0, com.galvidex.ppa.R.id.menu_item_message_forward_text, 0, com.galvidex.ppa.R.string.menu_forward);
            if (number) {
                menu.add(0, com.galvidex.ppa.R.id.menu_item_call_number, 0, com.galvidex.ppa.R.string.call_button_text);
                menu.add(0, com.galvidex.ppa.R.id.menu_item_send_message, 0, com.galvidex.ppa.R.string.text_button_text);
            } else if (scheme.equals("mailto")) {
                menu.add(0, com.galvidex.ppa.R.id.menu_item_send_email, 0, com.galvidex.ppa.R.string.title_send_email);
            } else if (scheme.equals("geo")) {
                menu.add(0, com.galvidex.ppa.R.id.menu_item_open_address, 0, com.galvidex.ppa.R.string.menu_open_address);
            } else {
                menu.add(0, com.galvidex.ppa.R.id.menu_item_open_link, 0, com.galvidex.ppa.R.string.menu_open_link);
            }
        }
    }

    public static final class contactNameBinder {
        public static int get(int dp) {
            return dp(dp);
        }

        public static void hideKeyboard(Context context, View view) {
            hideIme(context, view);
        }

        public static void showKeyboard(Context context, View view) {
            showIme(context, view);
        }

        public static void setClickableSpan(TextView view, CharSequence text, int start, int end,
                View.OnClickListener listener, boolean underline) {
            // Colour 0, so the theme's link colour is kept.
            span(view, text, start, end, listener, underline, 0);
        }
    }

    public static final class viewHelpers {
        public static int dpToPx(int dp) {
            return dp(dp);
        }

        public static void makeLinkClickable(TextView view, CharSequence text, int start, int end,
                View.OnClickListener listener, boolean underline) {
            span(view, text, start, end, listener, underline, 0);
        }

        public static void setPasswordShown(EditText field, boolean shown) {
            passwordShown(field, shown);
        }
    }

    public static final class ViewHelpers {

        /**
         * Fonts a text view can be bound to, by their asset path.
         */
        public enum TextSource {
            /**
             * Path relative to the app's assets.
             */
            ROBOTO_REGULAR("fonts/Roboto-Regular.ttf");

            private final String path;

            TextSource(String path) {
                this.path = path;
            }
        }

        public static final class InfoColumns {
            /**
             * Alias of the enum constant for code that refers to it through InfoColumns.
             */
            public static final TextSource ROBOTO_REGULAR = TextSource.ROBOTO_REGULAR;
        }

        public static String resolveText(TextSource source) {
            // Null for a null source.
            return source == null ? null : source.path;
        }

        public static void addClickableSpan(TextView view, CharSequence text, int start, int end,
                View.OnClickListener listener, boolean underline) {
            span(view, text, start, end, listener, underline, 0);
        }

        public static void applyClickableSpan(TextView view, CharSequence text, int start, int end,
                View.OnClickListener listener, boolean underline, int color) {
            span(view, text, start, end, listener, underline, color);
        }

        public static void applyLinkSpan(TextView view, CharSequence text, int start, int end,
                View.OnClickListener listener, boolean underline, int colorRes) {
            // The colour resource is resolved first; a resolved colour of 0 keeps the theme's link
            // colour, as colour 0 does in span.
            span(view, text, start, end, listener, underline, view.getResources().getColor(colorRes));
        }

        public static void setClickableSpan(TextView view, CharSequence text, int start, int end,
                View.OnClickListener listener, boolean underline, int color) {
            span(view, text, start, end, listener, underline, color);
        }

        public static void applyLayoutParams(View view, ViewGroup.LayoutParams params) {
            view.setLayoutParams(params);
        }

        /**
         * Shows the name with the searched text in the given span (typeface), when it occurs.
         */
        public static void bindName(TextView view, Object typefaceSpan, String name, String search) {
            // No search text, no span or no name shows the name as it is.
            if (name == null || TextUtils.isEmpty(search) || typefaceSpan == null) {
                view.setText(name);
                return;
            }
            // Matching ignores case. Example: name "Maria Lopez" and search "lop" give start 6, so
            // characters 6 to 9 get the span.
            int start = name.toLowerCase(Locale.getDefault()).indexOf(search.toLowerCase(Locale.getDefault()));
            if (start < 0) {
                view.setText(name);
                return;
            }
            SpannableString spannable = new SpannableString(name);
            spannable.setSpan(typefaceSpan, start, start + search.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(spannable);
        }

        public static boolean canPopulate(Object owner) {
            // Same test as isAttached.
            return isAttached(owner);
        }

        public static void togglePasswordVisibility(EditText field, boolean visible) {
            passwordShown(field, visible);
        }

        public static void bindLetter(TextView view, Object typefaceSpan, String letter, String label) {
            view.setText(TextUtils.isEmpty(letter) ? label : letter);
        }

        public static void copyText(Context context, String text) {
            copy(context, text);
        }

        public static void copyToClipboard(Context context, String text) {
            copy(context, text);
        }

        public static int dpToPx(int dp) {
            return dp(dp);
        }

        public static int toPixels(int dp) {
            return dp(dp);
        }

        public static int getScreenHeight() {
            return metrics().heightPixels;
        }

        public static int getScreenWidth() {
            return metrics().widthPixels;
        }

        /**
         * An empty rect when view is null; otherwise the visible part in screen coordinates, which
         * is also empty when none of the view is visible.
         */
        public static Rect getBounds(View view) {
            Rect bounds = new Rect();
            if (view != null) {
                view.getGlobalVisibleRect(bounds);
            }
            return bounds;
        }

        /**
         * The app and device details users send with a support request.
         */
        public static String getContactInfo(Context context, boolean html) {
            // html switches the line break to <br/> for an HTML e-mail body.
            String separator = html ? "<br/>" : "\n";
            // With no login name the text says so in a sentence naming the app instead.
            String loginName = ContentValuesHelper.getLoginName();
            return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + separator
                    + "Android: " + Build.VERSION.RELEASE + separator
                    + "Device id: " + Preferences.Device.Identity.getDeviceId() + separator
                    + "Login: " + (TextUtils.isEmpty(loginName)
                    ? context.getString(com.galvidex.ppa.R.string.contact_us_no_credentials, context.getString(com.galvidex.ppa.R.string.app_name))
                    : loginName);
        }

        public static void hideKeyboard(Context context, View view) {
            hideIme(context, view);
        }

        public static void hideSoftKeyboard(Context context, View view) {
            hideIme(context, view);
        }

        public static void showSoftKeyboard(Context context, View view) {
            showIme(context, view);
        }

        public static boolean isActivityAlive(Activity activity) {
            // isDestroyed only exists from API 17, so older versions rely on isFinishing alone.
            return activity != null && !activity.isFinishing()
                    && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed());
        }

        public static boolean isFragmentAlive(Fragment fragment) {
            // Added, not being removed, and with a live activity; a null getActivity makes
            // isActivityAlive false.
            return fragment != null && fragment.isAdded() && !fragment.isRemoving() && isActivityAlive(fragment.getActivity());
        }

        public static boolean isAttached(Object listener) {
            // Fragments and activities get their lifecycle checks; any other listener counts as
            // alive when it is not null.
            if (listener instanceof Fragment) {
                return isFragmentAlive((Fragment) listener);
            }
            if (listener instanceof Activity) {
                return isActivityAlive((Activity) listener);
            }
            return listener != null;
        }

        public static boolean isTouchInside(View view, View container) {
            // True when the view's visible rect lies wholly inside the container's; both rects are
            // in screen coordinates.
            Rect viewRect = new Rect();
            Rect containerRect = new Rect();
            view.getGlobalVisibleRect(viewRect);
            container.getGlobalVisibleRect(containerRect);
            return containerRect.contains(viewRect);
        }

        /**
         * The icon of a connection quality: drawable "ic_quality_<quality>".
         */
        public static int qualityIconRes(Enum<?> quality) {
            // Example: quality GOOD looks up drawable "ic_quality_good"; getIdentifier returns 0
            // when no such resource exists.
            return app().getResources().getIdentifier("ic_quality_" + quality.name().toLowerCase(Locale.US), "drawable",
                    app().getPackageName());
        }

        /**
         * The label of a connection quality: string "quality_<quality>".
         */
        public static int qualityLabelRes(Enum<?> quality) {
            // Same naming as the icon: GOOD looks up string "quality_good", with 0 when it is
            // missing.
            return app().getResources().getIdentifier("quality_" + quality.name().toLowerCase(Locale.US), "string",
                    app().getPackageName());
        }

        public static void setPasswordVisible(EditText field, boolean visible) {
            passwordShown(field, visible);
        }
    }

    // ---------------------------------------------------------------------------------------------------------
    // test data

    public static final class Loader {
        /**
         * Told once the generated messages have been handed to LoadCompleteTask.
         */
        public interface LoadListener {
            void onLoadComplete();
        }

        /**
         * Fills the device's contacts with generated test data in the background, each with its own
         * number, and stores one received text with each of the first {@code threads} numbers (one
         * conversation each) through {@link LoadCompleteTask}, which then tells the listener.
         */
        public static void load(final LoadListener listener, final int contacts, final int threads, byte kind) {
            // Runs on BACKGROUND, so the provider batch does not block the caller.
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<android.content.ContentProviderOperation>();
                    for (int i = 0; i < contacts; i++) {
                        // The raw contact's position in ops, which the two data rows refer back
                        // to.
                        int index = ops.size();
                        // A null account type and name make a local contact on the device.
                        ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
                        ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, index)
                                .withValue(ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Test " + i).build());
                        ops.add(android.content.ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, index)
                                .withValue(ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, testNumber(i))
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
                    }
                    try {
                        // One batch for all contacts; a failure is logged and the messages are
                        // still built.
                        app().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                    } catch (Exception e) {
                        Log.w(TAG, "Test contacts not created", e);
                    }
                    long now = System.currentTimeMillis();
                    List<ConversationItem> items = new ArrayList<ConversationItem>();
                    for (int i = 0; i < threads; i++) {
                        // now - i makes each message one millisecond older than the one before, so
                        // they sort in index order; the numbers match testNumber, so the first
                        // conversations belong to generated contacts when threads <= contacts.
                        items.add(new ConversationItem(testNumber(i), (byte) 1, null, (byte) 1, "Test message " + i,
                                (byte) 1, now - i, 0, false, (byte) 3, (byte) 1));
                    }
                    // The items go to LoadCompleteTask on the main thread, which tells the
                    // listener.
                    MAIN.post(new LoadCompleteTask(items, listener));
                }
            }, "Generate test data");
        }

        private static String testNumber(int index) {
            // Example: index 0 gives "14155552000" and index 12 gives "14155552012".
            return String.valueOf(14155552000L + index);
        }
    }
}
