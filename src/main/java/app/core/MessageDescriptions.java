/*
 * Defines the integer codes carried in android.os.Message. arg1 gives a request's outcome (0 for
 * success, negatives for failure kinds), and what names the operation, built as offsets from base
 * values such as 1000 and 4000. initDescriptions fills two static maps from codes to readable
 * text. It must run before getArg1Description or getWhatDescription, which read those maps.
 * getWhatDescription falls back to asking the application object for a field name and caches the
 * answer. getFieldNameForMessage is a reflection lookup that finds such a name among a class's
 * static int constants. AppLogger uses these lookups to format messages.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.textfree.call.app.TFApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class MessageDescriptions {

	/**
	 * Null until initDescriptions builds them. getWhatDescription also adds entries at run time,
	 * so the what table grows as unlisted codes get named.
	 */
	protected static Map<Integer, String> whatDescriptions;
	protected static Map<Integer, String> arg1Descriptions;

	/**
	 * An arg2 code. Among -1 to -11, -10 is the one value not taken by an ARG1 constant.
	 */
	public static final int ARG2_GENERIC_IO_ERROR_WITH_CONNECTION = -10;

	/**
	 * Outcome codes for arg1: zero is success and every failure code is negative, which is exactly
	 * what isError tests.
	 */
	public static final int ARG1_SUCCESS = 0;
	public static final int ARG1_GENERAL_ERROR = -1;
	public static final int ARG1_GENERIC_IO_ERROR = -2;
	public static final int ARG1_SERVER_UNREACHABLE = -3;
	public static final int ARG1_INVALID_RESPONSE_ERROR = -4;
	public static final int ARG1_HANDLE_ERROR = -5;
	public static final int ARG1_SERVER_ERROR = -6;
	public static final int ARG1_SYSTEM_ERROR = -7;
	public static final int ARG1_AUTHORIZATION_ERROR = -8;
	public static final int ARG1_REQUEST_CANCELLED = -9;
	public static final int ARG1_REQUEST_IGNORED = -11;

	/**
	 * what codes are offsets from a base; e.g. WHAT_BASE + 47 gives 1047 for
	 * WHAT_REGISTER_WITH_LANG. Offsets below are neither in order nor gap-free, so a new code must
	 * be checked against every existing offset, not just the last one.
	 */
	private static final int WHAT_BASE = 1000;
	public static final int WHAT_USER_AUTH = WHAT_BASE + 1;
	public static final int WHAT_REGISTER = WHAT_BASE + 2;
	public static final int WHAT_BATCH = WHAT_BASE + 3;
	public static final int WHAT_BLOCK_CONTACT_BATCH = WHAT_BASE + 4;
	public static final int WHAT_DOWNLOAD_IMAGE = WHAT_BASE + 6;
	public static final int WHAT_ACCOUNT_CHECK_AVAILABILITY = WHAT_BASE + 10;
	public static final int WHAT_APPLICATION_READY = WHAT_BASE + 15;
	public static final int WHAT_USERNAME_AND_PASSWORD = WHAT_BASE + 16;
	public static final int WHAT_RECOVER_PASSWORD = WHAT_BASE + 17;
	public static final int WHAT_SWITCH_DEVICE_AND_USER_AUTH = WHAT_BASE + 19;
	public static final int WHAT_POST_PROFILE = WHAT_BASE + 20;
	public static final int WHAT_GET_PROFILE = WHAT_BASE + 21;
	public static final int WHAT_CHECK_UDID = WHAT_BASE + 23;
	public static final int WHAT_APPLICATION_ENTERED = WHAT_BASE + 24;
	public static final int WHAT_APPLICATION_EXITED = WHAT_BASE + 25;
	public static final int WHAT_DOWNLOAD_BINARY = WHAT_BASE + 26;
	public static final int WHAT_POLLER_CONNECT = WHAT_BASE + 27;
	public static final int WHAT_POLL_USER = WHAT_BASE + 28;
	public static final int WHAT_LOAD_BINARY = WHAT_BASE + 29;
	public static final int WHAT_LOAD_IMAGE = WHAT_BASE + 30;
	public static final int WHAT_SOFT_KEYBOARD_SHOW = WHAT_BASE + 32;
	public static final int WHAT_SOFT_KEYBOARD_HIDE = WHAT_BASE + 33;
	public static final int WHAT_PRODUCE_IMAGE = WHAT_BASE + 34;
	public static final int WHAT_LOCATION = WHAT_BASE + 35;
	public static final int WHAT_REGISTER_WITH_LANG = WHAT_BASE + 47;

	/**
	 * No code in this class is built from 2000 or 3000; they are declared as bases only.
	 */
	public static final int WHAT_APPLICATION_BASE = 2000;
	public static final int WHAT_DB_BASE = 3000;

	public static final int WHAT_UI_BASE = 4000;
	public static final int WHAT_UPDATE_UI = WHAT_UI_BASE + 1;
	public static final int WHAT_ALERT_POSITIVE = WHAT_UI_BASE + 3;
	public static final int WHAT_ALERT_NEUTRAL = WHAT_UI_BASE + 4;
	public static final int WHAT_ALERT_NEGATIVE = WHAT_UI_BASE + 5;

	public static final int WHAT_OTHER_BASE = 5000;
	public static final int WHAT_ORIENTATION_CHANGED = WHAT_OTHER_BASE + 1;

	/**
	 * WHAT_REFRESH_ADS_ON and WHAT_REFRESH_ADS_OFF are offsets of WHAT_BASE, giving 1036 and 1037,
	 * not offsets of 6000.
	 */
	public static final int WHAT_AD_BASE = 6000;
	public static final int WHAT_REFRESH_ADS_ON = WHAT_BASE + 36;
	public static final int WHAT_REFRESH_ADS_OFF = WHAT_BASE + 37;

	/**
	 * None of these three bases has codes here; the constants that follow continue from WHAT_BASE,
	 * e.g. WHAT_POST_LOG_EVENT is 1039.
	 */
	public static final int WHAT_BASE_LOCAL = 7000;
	public static final int WHAT_BASE_FACEBOOK = 8000;
	public static final int WHAT_BASE_TWITTER = 9000;
	public static final int WHAT_POST_LOG_EVENT = WHAT_BASE + 39;
	public static final int WHAT_GCM_MESSAGE = WHAT_BASE + 40;
	public static final int WHAT_CHANGE_PASSWORD = WHAT_BASE + 41;
	public static final int WHAT_COUNTRY_CODE = WHAT_BASE + 42;
	public static final int WHAT_REGISTER_ACCOUNT = WHAT_BASE + 43;
	public static final int WHAT_UPDATE_TIMER = WHAT_BASE + 46;
	public static final int WHAT_ACTIVITY_FINISH = WHAT_BASE + 48;
	public static final int WHAT_CONNECTIVITY_CHANGED = WHAT_BASE + 49;
	public static final int WHAT_SHOW_NETWORK_ERROR = WHAT_BASE + 51;
	public static final int WHAT_SSL_HANDSHAKE_ERROR = WHAT_BASE + 53;

	/**
	 * The codes after this base are also WHAT_BASE offsets; e.g. WHAT_CRASH_REPORT is 1069, not a
	 * 10000-range value.
	 */
	public static final int WHAT_BASE_BATCH = 10000;
	public static final int WHAT_AB_TESTING = WHAT_BASE + 55;
	public static final int WHAT_AB_TESTING_TRACK = WHAT_BASE + 56;
	public static final int WHAT_RESET_PASSWORD = WHAT_BASE + 57;
	public static final int WHAT_UPLOAD_LOG_FILE = WHAT_BASE + 58;
	public static final int WHAT_FORCE_LOGOUT = WHAT_BASE + 54;
	public static final int WHAT_POST_USAGE_DURATION = WHAT_BASE + 59;
	public static final int WHAT_GCM_REGISTERED = WHAT_BASE + 60;
	public static final int WHAT_GCM_NOT_WORKING = WHAT_BASE + 61;
	public static final int WHAT_SIP_REGISTERED = WHAT_BASE + 62;
	public static final int WHAT_SIP_MESSAGE = WHAT_BASE + 63;
	public static final int WHAT_APPLICATION_FIRST_LAUNCHED = WHAT_BASE + 65;
	public static final int WHAT_APPLICATION_UPDATED = WHAT_BASE + 64;
	public static final int WHAT_GET_CLASS_OF_SERVICES = WHAT_BASE + 66;
	public static final int WHAT_GET_NUMBER_INFO = WHAT_BASE + 68;
	public static final int WHAT_CLASS_OF_SERVICES_UPDATED = WHAT_BASE + 67;
	public static final int WHAT_CRASH_REPORT = WHAT_BASE + 69;

	public static final int WHAT_BASE_FLAVOR = 11000;

	public static final int WHAT_BASE_SALESFORCE = 12000;

	/**
	 * Rebuilds both tables from scratch, so calling it again drops names that getWhatDescription
	 * cached. ARG1_REQUEST_IGNORED gets no text, and codes such as WHAT_FORCE_LOGOUT are left to
	 * getWhatDescription's fallback.
	 */
	public static void initDescriptions() {
		arg1Descriptions = new HashMap<Integer, String>();
		arg1Descriptions.put(ARG1_SUCCESS, "Success");
		arg1Descriptions.put(ARG1_GENERAL_ERROR, "General Error");
		arg1Descriptions.put(ARG1_GENERIC_IO_ERROR, "Generic IO Error");
		arg1Descriptions.put(ARG1_SERVER_UNREACHABLE, "Server Unreachable");
		arg1Descriptions.put(ARG1_INVALID_RESPONSE_ERROR, "Invalid Response Error");
		arg1Descriptions.put(ARG1_HANDLE_ERROR, "Handle Error");
		arg1Descriptions.put(ARG1_SERVER_ERROR, "Server Error");
		arg1Descriptions.put(ARG1_SYSTEM_ERROR, "System Error");
		arg1Descriptions.put(ARG1_AUTHORIZATION_ERROR, "Authorization Error");
		arg1Descriptions.put(ARG1_REQUEST_CANCELLED, "Request Cancelled");

		whatDescriptions = new HashMap<Integer, String>();
		whatDescriptions.put(WHAT_USER_AUTH, "User Authentication");
		whatDescriptions.put(WHAT_REGISTER, "Register");
		whatDescriptions.put(WHAT_REGISTER_ACCOUNT, "Register Account");
		whatDescriptions.put(WHAT_BATCH, "Batch");
		whatDescriptions.put(WHAT_DOWNLOAD_IMAGE, "Download Image");
		whatDescriptions.put(WHAT_ACCOUNT_CHECK_AVAILABILITY, "Account Check Availability");
		whatDescriptions.put(WHAT_APPLICATION_READY, "Application Ready");
		whatDescriptions.put(WHAT_USERNAME_AND_PASSWORD, "Username and Password");
		whatDescriptions.put(WHAT_RECOVER_PASSWORD, "Recover Password");
		whatDescriptions.put(WHAT_SWITCH_DEVICE_AND_USER_AUTH, "Switch Device and User Authentication");
		whatDescriptions.put(WHAT_POST_PROFILE, "Post Profile");
		whatDescriptions.put(WHAT_GET_PROFILE, "Get Profile");
		whatDescriptions.put(WHAT_CHECK_UDID, "Check Unique Device ID");
		whatDescriptions.put(WHAT_APPLICATION_ENTERED, "Application Entered");
		whatDescriptions.put(WHAT_APPLICATION_EXITED, "Application Exited");
		whatDescriptions.put(WHAT_DOWNLOAD_BINARY, "Binary Download");
		whatDescriptions.put(WHAT_POLLER_CONNECT, "Poller Connect");
		whatDescriptions.put(WHAT_POLL_USER, "Poll User");
		whatDescriptions.put(WHAT_LOAD_BINARY, "Load Binary");
		whatDescriptions.put(WHAT_LOAD_IMAGE, "Load Image");
		whatDescriptions.put(WHAT_SOFT_KEYBOARD_SHOW, "Show Soft Keyboard");
		whatDescriptions.put(WHAT_SOFT_KEYBOARD_HIDE, "Hide Soft Keyboard");
		whatDescriptions.put(WHAT_PRODUCE_IMAGE, "Produce Image");
		whatDescriptions.put(WHAT_LOCATION, "Location Received");
		whatDescriptions.put(WHAT_REGISTER_WITH_LANG, "Register with Lang");
		whatDescriptions.put(WHAT_UPDATE_UI, "Update UI");
		whatDescriptions.put(WHAT_ALERT_POSITIVE, "Alert Positive");
		whatDescriptions.put(WHAT_ALERT_NEUTRAL, "Alert Neutral");
		whatDescriptions.put(WHAT_ALERT_NEGATIVE, "Alert Negative");
		whatDescriptions.put(WHAT_REFRESH_ADS_ON, "refresh ads on");
		whatDescriptions.put(WHAT_REFRESH_ADS_OFF, "refresh ads off");
		whatDescriptions.put(WHAT_POST_LOG_EVENT, "Log Event");
		whatDescriptions.put(WHAT_CHANGE_PASSWORD, "Change Password");
		whatDescriptions.put(WHAT_COUNTRY_CODE, "Country Code");
		whatDescriptions.put(WHAT_SSL_HANDSHAKE_ERROR, "SSL Handshake Error");
		whatDescriptions.put(WHAT_AB_TESTING, "A/B Testing");
		whatDescriptions.put(WHAT_AB_TESTING_TRACK, "A/B Testing Track");
		whatDescriptions.put(WHAT_RESET_PASSWORD, "Reset password");
		whatDescriptions.put(WHAT_UPLOAD_LOG_FILE, "Upload Log File");
		whatDescriptions.put(WHAT_POST_USAGE_DURATION, "Log Usage Duration");
		whatDescriptions.put(WHAT_GET_CLASS_OF_SERVICES, "Class of Services");
		whatDescriptions.put(WHAT_CLASS_OF_SERVICES_UPDATED, "Class of Services Updated");
		whatDescriptions.put(WHAT_GET_NUMBER_INFO, "Get Number Info");
		whatDescriptions.put(WHAT_CRASH_REPORT, "Crash report request");
	}

	/**
	 * Any negative arg1 counts as an error, ARG1_REQUEST_CANCELLED (-9) included; zero and
	 * positive values do not.
	 */
	public static boolean isError(Message msg) {
		return (msg.arg1 < ARG1_SUCCESS);
	}

	/**
	 * Matches only ARG1_GENERIC_IO_ERROR. isIOError also accepts the server-unreachable and
	 * invalid-response codes.
	 */
	public static boolean isNetworkError(Message msg) {
		return (msg.arg1 == ARG1_GENERIC_IO_ERROR);
	}

	public static boolean isIOError(Message msg) {
		return msg.arg1 == ARG1_GENERIC_IO_ERROR || msg.arg1 == ARG1_SERVER_UNREACHABLE || msg.arg1 == ARG1_INVALID_RESPONSE_ERROR;
	}

	/**
	 * Reads arg1Descriptions, so initDescriptions must have run. A code without text, e.g. -11,
	 * gives "Unknown (-11)".
	 */
	public static String getArg1Description(int arg1) {
		if (arg1Descriptions.containsKey(arg1)) {
			return arg1Descriptions.get(arg1);
		} else {
			return "Unknown (" + arg1 + ")";
		}
	}

	/**
	 * Lookup order is the table first, then the application object's getMessageFieldName. A
	 * non-empty name is stored, so later calls for that code skip the second lookup. A null or
	 * empty name falls through to "Unknown (code)", which is not stored, so such a code is asked
	 * about again on every call.
	 */
	public static String getWhatDescription(int what) {
		if (whatDescriptions.containsKey(what)) {
			return whatDescriptions.get(what);
		} else {
			String name = TFApplication.getTFApplication().getMessageFieldName(what);

			if (!TextUtils.isEmpty(name)) {
				whatDescriptions.put(what, name);
				return name;
			}
		}

		return "Unknown (" + what + ")";
	}

	public static void checkForDuplicateMessageIds(Class<? extends MessageDescriptions> klass) {
	}

	/**
	 * Scans only the fields declared by klass itself, not inherited ones, and returns the name of
	 * the first static int field equal to messageId. getDeclaredFields has no fixed order, so if
	 * two constants share a value either name may come back. Non-static fields are skipped, which
	 * lets getInt(null) read without an instance. Any reflection failure is printed, and the
	 * method returns null, as it also does when nothing matches.
	 */
	public static String getFieldNameForMessage(Class<? extends MessageDescriptions> klass, int messageId) {

		try {
			Field[] fields = klass.getDeclaredFields();

			for (Field field : fields) {
				if (field.getType().equals(int.class) && Modifier.isStatic(field.getModifiers())) {
					if (field.getInt(null) == messageId) {
						return field.getName();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return null;
	}
}
