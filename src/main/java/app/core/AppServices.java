package app.core;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.galvidex.common.app.PingerApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Shared helpers the list rows, requests and push registration reach by area, in the manner of
 * AppConfig: formatting, validation, files, the session and notification settings.
 */
public final class AppServices {

    private AppServices() {
    }

    public static final class obfuscator {
        /**
         * A copy of a request or reply body that is safe to log: the values of credential fields are
         * masked. Null when the body can't be copied.
         */
        public static JSONObject obfuscate(JSONObject json) {
            try {
                return mask(json);
            } catch (JSONException e) {
                return null;
            }
        }

        private static JSONObject mask(JSONObject json) throws JSONException {
            JSONObject copy = new JSONObject();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                String name = key.toLowerCase();
                if (name.contains("password") || name.contains("token") || name.contains("secret")) {
                    value = "***";
                } else if (value instanceof JSONObject) {
                    value = mask((JSONObject) value);
                } else if (value instanceof JSONArray) {
                    JSONArray array = (JSONArray) value;
                    JSONArray masked = new JSONArray();
                    for (int i = 0; i < array.length(); i++) {
                        Object item = array.get(i);
                        masked.put(item instanceof JSONObject ? mask((JSONObject) item) : item);
                    }
                    value = masked;
                }
                copy.put(key, value);
            }
            return copy;
        }
    }

    public static final class sessionStore {
        /**
         * The user's session while a user is logged in, else null.
         */
        public static Session getSession() {
            Session session = Session.getInstance();
            return session.isLoggedIn() ? session : null;
        }
    }

    public static final class notificationChecker {
        /**
         * Whether the user allows this app's notifications in the device settings.
         */
        public static boolean areNotificationsEnabled(Context context) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    public static final class PhoneFormatter {
        /**
         * The time as the server takes dates: "yyyy-MM-dd HH:mm:ss" in UTC.
         */
        public static String formatDate(long time) {
            return TimeFormatter.formatDateTime(time);
        }

        /**
         * The display id of an entry keyed by its creation time: that time as a UTC date.
         */
        public static String formatDisplayId(long id) {
            return TimeFormatter.formatDateTime(id);
        }
    }

    public static final class phoneFormatter {
        public static String format(String number) {
            return AppConfig.phoneFormatter.format(number);
        }
    }

    public static final class PhoneValidator {
        public static boolean isValid(String number) {
            return AppConfig.PhoneValidator.isValid(number);
        }
    }

    public static final class addressLabelFormatter {
        public static String format(String type, String customLabel, Object onNetStatus) {
            return AppConfig.AddressLabelFormatter.format(type, customLabel, onNetStatus);
        }
    }

    public static final class contactNameBinder {
        /**
         * Shows the name, with the searched text in the given typeface span where it occurs.
         */
        public static void bind(TextView view, Object typefaceSpan, String name, String search) {
            AppConfig.ViewHelpers.bindName(view, typefaceSpan, name, search);
        }
    }

    public static final class ContactNameBinder {
        public static DisplayMetrics getDisplayMetrics() {
            return PingerApplication.getInstance().getResources().getDisplayMetrics();
        }
    }

    public static final class fileUtils {
        /**
         * Whether the media at the url plays (a video), judged by its file type.
         */
        public static boolean isPlayableMedia(String url) {
            return AppConfig.FileUtils.isPlayable(url);
        }
    }

    public static final class contentValuesHelper {
        /**
         * Runs a task that needs the Lollipop view API (elevation) where the device has it.
         */
        public static void execute(Runnable task) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                task.run();
            }
        }
    }
}
