/*
 * Assigns fixed int codes to message kinds and, through initDescriptions, pairs a subset of those
 * codes with readable labels in the whatDescriptions collection inherited from
 * MessageDescriptions. The constants are compile-time int values with no behaviour. A code has a
 * label from this class only after initDescriptions has run, and only if that method puts it.
 * Values fall in the 2000s, 3000s, 4000s and 6000s, but the section headings and the ranges don't
 * line up exactly. Within this class no two constants share a value.
 */
package com.galvidex.textfree.call.messaging;

import app.core.MessageDescriptions;

public class TFMessages extends MessageDescriptions
{
	/* Registers readable descriptions for message codes */
	public static void initDescriptions()
	{
		// Each put keys whatDescriptions by a code constant and stores the label with it; for
		// example WHAT_SEND_MESSAGE, 2015, is stored with "Send Message". Nothing is returned or
		// looked up here, so the entries below exist only once this has run. Puts follow loose
		// topic groups, not numeric order, and every key below is distinct, so no put replaces
		// another.
		whatDescriptions.put(WHAT_GET_RECEIVED_MESSAGES, "Get Received Messages");
		whatDescriptions.put(WHAT_GET_SENT_MESSAGES, "Get Sent Messages");
		whatDescriptions.put(WHAT_BLOCK_NUMBER, "Block Number");
		whatDescriptions.put(WHAT_SEND_MESSAGE, "Send Message");
		whatDescriptions.put(WHAT_READ_MESSAGES, "Read Message");
		// WHAT_EMAIL_DEBUG_INFO (2019) is put here, but WHAT_EMAIL_DEBUG_INFO_SIP (2047) is not,
		// so 2047 gets no entry from this method.
		whatDescriptions.put(WHAT_EMAIL_DEBUG_INFO, "Email Debug Info");
		whatDescriptions.put(WHAT_UPLOAD_IMAGE, "Upload Image");
		whatDescriptions.put(WHAT_THUMB_LOAD, "Thumbnail Load");
		whatDescriptions.put(WHAT_POST_LOG_EVENT, "Log Events to Server");
		whatDescriptions.put(WHAT_GET_COMMUNICATIONS, "Get Communications");
		whatDescriptions.put(WHAT_POST_COMMUNICATIONS, "Post Communications");
		whatDescriptions.put(WHAT_GET_INVITE_MESSAGE, "Get Invite Message");

		// Label text need not match the constant name: WHAT_ENUM, 2087, is stored as "Post
		// Contacts Enum", so trace a message by its constant, not its label.
		whatDescriptions.put(WHAT_ENUM, "Post Contacts Enum");
		whatDescriptions.put(WHAT_LOCALE_CHANGED, "Locale Changed");
		// WHAT_SIP (2036), WHAT_SIP_CONNECT (2042) and, further down, WHAT_SIP_CONNECT_P2P (2171)
		// each get their own label, so the three codes stay distinguishable wherever these labels
		// are shown.
		whatDescriptions.put(WHAT_SIP, "Get SIP Credentials");
		whatDescriptions.put(WHAT_PHONE_NETWORK_QUALITY, "Voice Network Quality");
		whatDescriptions.put(WHAT_CALL_STATE, "Active Call State");
		whatDescriptions.put(WHAT_SIP_CONNECT, "SIP Connect");
		whatDescriptions.put(WHAT_LOG_CALL, "Log call information");

		whatDescriptions.put(WHAT_CONTACTS_POST, "Post Contacts");
		whatDescriptions.put(WHAT_CONTACTS_GET, "Get Contacts");
		whatDescriptions.put(WHAT_CONTACTS_DELETE, "Delete Contacts");
		whatDescriptions.put(WHAT_GET_VOICEMAIL, "Get Voicemail");

		whatDescriptions.put(WHAT_GET_PHONE_REGISTER, "Get Phone Register");
		whatDescriptions.put(WHAT_POST_PHONE_REGISTER, "Post Phone Register");
		// The label says Chatwave while the constant says PINGER; only the label text is stored
		// against code 2066.
		whatDescriptions.put(WHAT_CONTACTS_ON_PINGER, "New Contacts on Chatwave");
		whatDescriptions.put(WHAT_DELETE_MESSAGES, "Delete Messages");
		whatDescriptions.put(WHAT_NATIVE_CALL_STATE, "Native Call State");
		whatDescriptions.put(WHAT_CONTACT_SYNC_ENDED, "Contact Sync Ended");
		whatDescriptions.put(WHAT_POST_TONE_ASSIGNMENT, "Post Tone Assignment");
		whatDescriptions.put(WHAT_GET_TONE_ASSIGNMENT, "Get Tone Assignment");
		whatDescriptions.put(WHAT_TONE_PURCHASE, "Tone Purchase");
		whatDescriptions.put(WHAT_UPLOAD_PROFILE_IMAGE, "Upload Profile Image");
		whatDescriptions.put(WHAT_PHONE_LIST_AVAILABLE, "Phone List Available");
		whatDescriptions.put(WHAT_PHONE_POST_NUMBER, "Post Phone Number");
		whatDescriptions.put(WHAT_PHONE_GET_NUMBER, "Get Phone Number");
		whatDescriptions.put(WHAT_GET_VOICE_BALANCE, "Get Voice Balance");
		whatDescriptions.put(WHAT_POST_VOICE_BALANCE, "Post Voice Balance");
		whatDescriptions.put(WHAT_VOICE_BALANCE_UPDATED, "Voice Balance Updated");
		whatDescriptions.put(WHAT_VOICE_BEGIN_LOG, "Voice Begin Call Log");
		whatDescriptions.put(WHAT_LOG_CALL_ESTABLISHED, "Log Call Established");
		whatDescriptions.put(WHAT_LOG_CALL_ONGOING, "Log Call Ongoing");
		whatDescriptions.put(WHAT_VOICE_OUT_OF_MINUTES, "Voice Out of Minutes");
		// The label for WHAT_CONVERSATION_ITEMS_ASYNC (2107) describes a delete, which the
		// constant name does not state.
		whatDescriptions.put(WHAT_CONVERSATION_ITEMS_ASYNC, "Delete Conversation Items Async");
		whatDescriptions.put(WHAT_VOICE_FEEDBACK_PROBABILITY, "Voice Feedback Probability");
		whatDescriptions.put(WHAT_VOICE_FEEDBACK, "Voice Feedback");
		whatDescriptions.put(WHAT_GET_TONE, "Get Tone");
		whatDescriptions.put(WHAT_POST_TONE, "Post Tone");

		// These five puts cover the consecutive values 2114 to 2118.
		whatDescriptions.put(WHAT_SKU_SET, "SKU Set");
		whatDescriptions.put(WHAT_PHONE_AVAILABILITY, "Phone Availability");
		whatDescriptions.put(WHAT_PHONE_OFFER, "Phone Offer");
		whatDescriptions.put(WHAT_GET_REGISTRATION_FIELDS, "Get Registration Fields");
		whatDescriptions.put(WHAT_POST_REGISTRATION_FIELDS, "Post Registration Fields");

		// These codes run 2120 to 2123. WHAT_ADDITIONAL_REQUIREMENTS_READY, 2119, falls
		// numerically between this run and the one above but gets no label.
		whatDescriptions.put(WHAT_COMMUNICATION_COSTS, "Get Communication Costs");
		whatDescriptions.put(WHAT_UPDATE_POINTS, "Points Balance Update");
		whatDescriptions.put(WHAT_UPDATE_COSTS, "Communication Costs Update");
		whatDescriptions.put(WHAT_SHOW_NUMBER_VERIFIED_DIALOG, "Show Number Verified Dialog");

		// The single-number check is 2124 and the multiple-number check is 2125.
		// WHAT_MINUTES_ALERT, 2126, comes right after them in value but is not put.
		whatDescriptions.put(WHAT_CHECK_ONE_NUMBER_PINGER_NETWORK_POST, "Chatwave Network Post - check one number");
		whatDescriptions.put(WHAT_CHECK_MULTIPLE_NUMBERS_PINGER_NETWORK_POST, "Chatwave Network Post - check multiple numbers");

		whatDescriptions.put(WHAT_LOGOUT_ACCOUNT_REQUEST, "Logout account");

		whatDescriptions.put(WHAT_BSM_REPORTING, "BSM Reporting");
		whatDescriptions.put(WHAT_POST_CHECK_NUMBER, "Post Check Number");

		// All four push-test codes, 2147 to 2150, are put. The label for 2147 reads as a get, not
		// a test.
		whatDescriptions.put(WHAT_TEST_PUSH_NOTIFICATION, "Get Push Notification");
		whatDescriptions.put(WHAT_TEST_PUSH_NOTIFICATION_TRACKING, "Track Push Notification");
		whatDescriptions.put(WHAT_REQUESTED_TEST_PUSH_SHOULD_HAVE_ARRIVED, "Test Push Notification Timeout");
		whatDescriptions.put(WHAT_RECEIVED_PUSH_NOTIFICATION_TRACKING, "Received a test push tracking");
		whatDescriptions.put(WHAT_NO_INTERNET_CONNECTION, "No internet connection");
		whatDescriptions.put(WHAT_GET_USERNAME, "Get Username");
		whatDescriptions.put(WHAT_GROUP_CREATE, "Groups Create");
		whatDescriptions.put(WHAT_GROUPS_GET, "Groups Get");
		whatDescriptions.put(WHAT_GROUPS_GET_MEMBERS, "Groups Get Members");
		whatDescriptions.put(WHAT_GROUP_LEAVE, "Group Leave");
		whatDescriptions.put(WHAT_GROUP_MEMBERS_ADD, "Groups Members Add");

		// The puts from here through the call-redirect pair cover 2164 to 2174, except
		// WHAT_INCOMING_CALL (2165), which is never put.
		whatDescriptions.put(WHAT_PERF_EVENT, "Perf Event");
		whatDescriptions.put(WHAT_POST_WIFI_MAPPING, "Post Wifi Mapping");
		whatDescriptions.put(WHAT_VOICE_BALANCE_WARNING_UPDATED, "voice balance warning updated");
		whatDescriptions.put(WHAT_CARRIER_COMMUNICATION_UPDATED, "Carrier delivery method updated");
		whatDescriptions.put(WHAT_DEACTIVATE_ACCOUNT, "Deactivate Account");
		whatDescriptions.put(WHAT_LOG_INFO, "Log Info");
		whatDescriptions.put(WHAT_SIP_CONNECT_P2P, "SIP Connect P2P");
		whatDescriptions.put(WHAT_PTAPI_SOUND_CHANGED, "PTAPI Sound changed");
		whatDescriptions.put(WHAT_GET_CALL_REDIRECT, "Get Call Redirect");
		whatDescriptions.put(WHAT_POST_CALL_REDIRECT, "Post Call Redirect");

		whatDescriptions.put(WHAT_DELETE_AUTOREPLIES, "Delete Autoreplies");
		whatDescriptions.put(WHAT_GET_AUTOREPLIES, "Get Autoreplies");
		whatDescriptions.put(WHAT_POST_AUTOREPLY, "Post Autoreply");
		whatDescriptions.put(WHAT_POST_LOG_CALL_DELAY, "Log Call Delay");
		whatDescriptions.put(WHAT_GET_VOICEMAIL_GREETINGS, "Get Voicemail Greetings");
		whatDescriptions.put(WHAT_POST_GREETING2, "Post Greeting2");
		whatDescriptions.put(WHAT_POST_UPLOAD_MEDIA, "Post Upload Media");
		whatDescriptions.put(WHAT_DELETE_GREETINGS, "Delete Voicemail Greetings");
		whatDescriptions.put(WHAT_POST_SUBSCRIPTION, "Post Subscription");
		whatDescriptions.put(WHAT_GET_SUBSCRIPTION, "Get Subscription");
		whatDescriptions.put(WHAT_SUBSCRIPTION_STATUS_UPDATED, "Subscription Updated");
		whatDescriptions.put(WHAT_HANDLE_NO_GOOGLE_ACCOUNT, "Handle No Google Account");
		whatDescriptions.put(WHAT_GET_RATE_APPLICATION, "Get Rate Application");
		// Only two codes from the 4000s get labels here: this one, 4021, and
		// WHAT_IAP_QUERY_INVENTORY_FAILED, 4026, below. No 3000s or 6000s code gets a label.
		whatDescriptions.put(WHAT_PSTN_REDIRECT_INTERNAL_STATE_UPDATED, "PSTN State Flag Updated");
		whatDescriptions.put(WHAT_GET_MMS_CARRIER_INFO, "Get Carrier Info");
		whatDescriptions.put(WHAT_POST_ACCOUNT_EMAIL, "Post Account Email");
		whatDescriptions.put(WHAT_GET_PAST_AUTH_ACCOUNTS, "Get Past Auth Accounts");
		whatDescriptions.put(WHAT_GET_ASSOCIATION, "Get Association");
		whatDescriptions.put(WHAT_SERVER_TIMESTAMP_RECEIVED, "Server Timestamp Received");

		whatDescriptions.put(WHAT_POST_ENABLE_PORT_OUT, "Post Enable PortOut");
		// The other IAP codes, 4014 to 4019, 4022 and 4037, have no put, so only 4026 has a label
		// among them.
		whatDescriptions.put(WHAT_IAP_QUERY_INVENTORY_FAILED, "Inventory refresh failed!");
		whatDescriptions.put(WHAT_UPLOAD_VIDEO, "Upload Video Request");
		whatDescriptions.put(WHAT_VIDEO_DOWNLOADED, "Download Video Request");
		// Labels are stored exactly as written, trailing period included, so anything that
		// compares against label text must use this exact text.
		whatDescriptions.put(WHAT_GET_CAN_CHANGE_PINGER_PHONE_NUMBER, "Verify that Chatwave Phone numebr can be changed.");
		// 2208 is the highest code put here. A constant added below has no label until a matching
		// put is added above.
		whatDescriptions.put(WHAT_POST_CHANGE_PINGER_PHONE_NUMBER, "Change Chatwave phone number.");
	}

	/**
	 * Values in this block are not in declaration order; 2019 and 2029 come before 2004. Choose a
	 * new value by checking the whole class, not only the last line.
	 */
	public static final int WHAT_EMAIL_DEBUG_INFO = 2019;
	public static final int WHAT_POST_LOG_EVENT = 2029;
	public static final int WHAT_GET_RECEIVED_MESSAGES = 2004;
	public static final int WHAT_GET_SENT_MESSAGES = 2005;
	public static final int WHAT_BLOCK_NUMBER = 2009;
	public static final int WHAT_SEND_MESSAGE = 2015;
	public static final int WHAT_READ_MESSAGES = 2016;
	public static final int WHAT_GET_COMMUNICATIONS = 2089;
	public static final int WHAT_POST_COMMUNICATIONS = 2090;
	public static final int WHAT_GET_INVITE_MESSAGE = 2108;
	public static final int WHAT_UPLOAD_IMAGE = 2025;
	public static final int WHAT_THUMB_LOAD = 2026;

	/**
	 * WHAT_ENUM and WHAT_LOCALE_CHANGED (2087, 2088) are declared among the 2036 to 2047 codes,
	 * but their values sit next to 2089 and 2090 above.
	 */
	public static final int WHAT_ENUM = 2087;
	public static final int WHAT_LOCALE_CHANGED = 2088;
	public static final int WHAT_SIP = 2036;
	public static final int WHAT_PHONE_NETWORK_QUALITY = 2037;
	public static final int WHAT_CALL_STATE = 2038;
	public static final int WHAT_SIP_CONNECT = 2042;
	public static final int WHAT_LOG_CALL = 2045;
	public static final int WHAT_EMAIL_DEBUG_INFO_SIP = 2047;

	/**
	 * Contact values don't follow name order: get is 2060, while post and delete take 2048 and
	 * 2049.
	 */
	public static final int WHAT_CONTACTS_POST = 2048;
	public static final int WHAT_CONTACTS_DELETE = 2049;
	public static final int WHAT_CONTACTS_GET = 2060;
	public static final int WHAT_GET_VOICEMAIL = 2055;

	public static final int WHAT_POST_PHONE_REGISTER = 2064;
	public static final int WHAT_GET_PHONE_REGISTER = 2065;
	public static final int WHAT_CONTACTS_ON_PINGER = 2066;
	public static final int WHAT_DELETE_MESSAGES = 2069;
	/**
	 * 2068 is declared after 2069. The values identify each message, not the order of the lines.
	 */
	public static final int WHAT_NATIVE_CALL_STATE = 2068;
	public static final int WHAT_CONTACT_SYNC_ENDED = 2071;
	public static final int WHAT_POST_TONE_ASSIGNMENT = 2079;
	public static final int WHAT_GET_TONE_ASSIGNMENT = 2080;
	public static final int WHAT_TONE_PURCHASE = 2081;
	public static final int WHAT_UPLOAD_PROFILE_IMAGE = 2083;
	/**
	 * Among the codes declared from 2093 to 2113, only 2093, 2098, 2106 and 2111 have no label.
	 */
	public static final int WHAT_SEND_NATIVE_MESSAGE = 2093;
	public static final int WHAT_PHONE_LIST_AVAILABLE = 2094;
	public static final int WHAT_PHONE_POST_NUMBER = 2095;
	public static final int WHAT_PHONE_GET_NUMBER = 2096;
	public static final int WHAT_GET_VOICE_BALANCE = 2097;
	public static final int WHAT_VOICE_SHOW_WARNING = 2098;
	public static final int WHAT_POST_VOICE_BALANCE = 2099;
	public static final int WHAT_VOICE_BALANCE_UPDATED = 2100;
	public static final int WHAT_VOICE_BEGIN_LOG = 2102;
	public static final int WHAT_LOG_CALL_ESTABLISHED = 2103;
	public static final int WHAT_LOG_CALL_ONGOING = 2104;
	public static final int WHAT_VOICE_OUT_OF_MINUTES = 2105;
	public static final int WHAT_UPDATE_MINUTE_BALANCE = 2106;
	public static final int WHAT_CONVERSATION_ITEMS_ASYNC = 2107;
	public static final int WHAT_VOICE_FEEDBACK_PROBABILITY = 2109;
	public static final int WHAT_VOICE_FEEDBACK = 2110;
	public static final int WHAT_ERROR_REPORT = 2111;
	public static final int WHAT_GET_TONE = 2112;
	public static final int WHAT_POST_TONE = 2113;
	public static final int WHAT_SKU_SET = 2114;
	public static final int WHAT_PHONE_AVAILABILITY = 2115;
	public static final int WHAT_PHONE_OFFER = 2116;
	public static final int WHAT_GET_REGISTRATION_FIELDS = 2117;
	public static final int WHAT_POST_REGISTRATION_FIELDS = 2118;
	public static final int WHAT_COMMUNICATION_COSTS = 2120;
	public static final int WHAT_UPDATE_POINTS = 2121;
	public static final int WHAT_UPDATE_COSTS = 2122;
	public static final int WHAT_SHOW_NUMBER_VERIFIED_DIALOG = 2123;
	public static final int WHAT_CHECK_ONE_NUMBER_PINGER_NETWORK_POST = 2124;
	public static final int WHAT_CHECK_MULTIPLE_NUMBERS_PINGER_NETWORK_POST = 2125;
	/**
	 * 2126 ends the run that starts at 2114. The next value used in this class is 2138.
	 */
	public static final int WHAT_MINUTES_ALERT = 2126;

	/**
	 * 2138, 2144 and 2145 get labels. WHAT_CLEAR_LOGS (2141) and WHAT_LOG_LEVEL_CHANGED (2142) do
	 * not.
	 */
	public static final int WHAT_LOGOUT_ACCOUNT_REQUEST = 2138;
	public static final int WHAT_CLEAR_LOGS = 2141;
	public static final int WHAT_LOG_LEVEL_CHANGED = 2142;
	public static final int WHAT_BSM_REPORTING = 2144;
	public static final int WHAT_POST_CHECK_NUMBER = 2145;
	public static final int WHAT_TEST_PUSH_NOTIFICATION = 2147;
	public static final int WHAT_TEST_PUSH_NOTIFICATION_TRACKING = 2148;
	public static final int WHAT_REQUESTED_TEST_PUSH_SHOULD_HAVE_ARRIVED = 2149;
	public static final int WHAT_RECEIVED_PUSH_NOTIFICATION_TRACKING = 2150;
	public static final int WHAT_NO_INTERNET_CONNECTION = 2151;
	/**
	 * Of 2151 to 2155, only 2151 and 2153 get labels. 2152, 2154 and 2155 do not.
	 */
	public static final int WHAT_VOICE_INITIALIZED = 2152;
	public static final int WHAT_GET_USERNAME = 2153;
	public static final int WHAT_PAUSE_VOICEMAIL = 2154;
	public static final int WHAT_BLOCK_NUMBER_CLIENT = 2155;
	/**
	 * Group codes 2158 to 2162 all get labels. The error code 2163 that follows does not.
	 */
	public static final int WHAT_GROUP_CREATE = 2158;
	public static final int WHAT_GROUPS_GET = 2159;
	public static final int WHAT_GROUPS_GET_MEMBERS = 2160;
	public static final int WHAT_GROUP_LEAVE = 2161;
	public static final int WHAT_GROUP_MEMBERS_ADD = 2162;
	public static final int WHAT_GROUP_MEMBERS_ERROR = 2163;

	public static final int WHAT_PERF_EVENT = 2164;
	public static final int WHAT_INCOMING_CALL = 2165;
	public static final int WHAT_POST_WIFI_MAPPING = 2166;
	public static final int WHAT_VOICE_BALANCE_WARNING_UPDATED = 2167;
	public static final int WHAT_CARRIER_COMMUNICATION_UPDATED = 2168;
	public static final int WHAT_DEACTIVATE_ACCOUNT = 2169;
	public static final int WHAT_LOG_INFO = 2170;
	public static final int WHAT_SIP_CONNECT_P2P = 2171;
	public static final int WHAT_PTAPI_SOUND_CHANGED = 2172;
	public static final int WHAT_GET_CALL_REDIRECT = 2173;
	public static final int WHAT_POST_CALL_REDIRECT = 2174;

	/**
	 * 2177 and 2184 in this block get no label, and no constant here uses 2175, 2176 or 2178.
	 */
	public static final int WHAT_PHONE_RESERVE = 2177;
	public static final int WHAT_POST_LOG_CALL_DELAY = 2179;
	public static final int WHAT_POST_SUBSCRIPTION = 2180;
	public static final int WHAT_GET_SUBSCRIPTION = 2181;
	public static final int WHAT_SUBSCRIPTION_STATUS_UPDATED = 2182;
	public static final int WHAT_HANDLE_NO_GOOGLE_ACCOUNT = 2183;
	public static final int WHAT_DOWNLOAD_COPIED_IMAGE = 2184;

	public static final int WHAT_GET_AUTOREPLIES = 2185;
	public static final int WHAT_POST_AUTOREPLY = 2186;
	public static final int WHAT_DELETE_AUTOREPLIES = 2187;
	public static final int WHAT_GET_VOICEMAIL_GREETINGS = 2188;
	public static final int WHAT_POST_GREETING2 = 2189;
	public static final int WHAT_POST_UPLOAD_MEDIA = 2190;
	public static final int WHAT_DELETE_GREETINGS = 2191;
	public static final int WHAT_GET_RATE_APPLICATION = 2192;
	/**
	 * WHAT_START_PTAPI_CLIENT (2193) is the only code from 2185 to 2198 without a label.
	 */
	public static final int WHAT_START_PTAPI_CLIENT = 2193;
	public static final int WHAT_GET_MMS_CARRIER_INFO = 2194;
	public static final int WHAT_POST_ACCOUNT_EMAIL = 2195;
	public static final int WHAT_GET_PAST_AUTH_ACCOUNTS = 2196;
	public static final int WHAT_GET_ASSOCIATION = 2197;
	public static final int WHAT_SERVER_TIMESTAMP_RECEIVED = 2198;

	/**
	 * 2199 to 2202 and 2204 get no label. 2203, declared between them, does.
	 */
	public static final int WHAT_REQUEST_GET_ACCOUNT_SERVICE = 2199;
	public static final int WHAT_POST_ACCOUNT_SERVICE = 2200;
	public static final int WHAT_GET_ACCOUNT_SERVICE = 2201;
	public static final int WHAT_START_VOICEMAIL_TRANSCRIPTION_TRIAL = 2202;
	public static final int WHAT_POST_ENABLE_PORT_OUT = 2203;
	public static final int WHAT_CANNOT_PLAY_VOICEMAIL = 2204;

	/**
	 * Upload and download video take the consecutive values 2205 and 2206, and both are put.
	 */
	public static final int WHAT_UPLOAD_VIDEO = 2205;
	public static final int WHAT_VIDEO_DOWNLOADED = 2206;

	/**
	 * 2207 and 2208 are the highest values below 3000 in this class.
	 */
	public static final int WHAT_GET_CAN_CHANGE_PINGER_PHONE_NUMBER = 2207;
	public static final int WHAT_POST_CHANGE_PINGER_PHONE_NUMBER = 2208;

	/* UI Messages */
	public static final int WHAT_DISMISS_LOADING_DIALOG = 4009;
	/**
	 * No value in this block's 4000s codes is declared twice. Of those codes, only 4021 and 4026
	 * are put in initDescriptions.
	 */
	public static final int WHAT_CANNOT_CALL_YOURSELF_DIALOG = 4012;
	public static final int WHAT_SHOW_CALL_CONTEXT_MENU_LONG_CLICK = 4023;
	public static final int WHAT_IAP_PURCHASE_FAILED = 4014;
	public static final int WHAT_IAP_SETUP_DONE = 4022;
	public static final int WHAT_IAP_QUERY_INVENTORY_DONE = 4019;
	/**
	 * 4026 is the only IAP code put in initDescriptions. Any other IAP code needs its own put to
	 * get a label.
	 */
	public static final int WHAT_IAP_QUERY_INVENTORY_FAILED = 4026;
	public static final int WHAT_SELECTED_SPAN = 4024;
	public static final int WHAT_RESERVE_NUMBER_INVALID = 4028;
	public static final int WHAT_RESERVE_NUMBER_SUCCESS = 4030;
	public static final int WHAT_RESERVE_NUMBER_UNKNOWN_ERROR = 4029;
	public static final int WHAT_RESERVE_NUMBER_UPDATE = 4032;
	public static final int WHAT_OPEN_LINK = 4033;
	public static final int WHAT_SHOW_FULL_MEDIA_SCREEN = 4020;
	/** Posted by PstnRedirectStateManager when the local PSTN redirect mask changes. */
	public static final int WHAT_PSTN_REDIRECT_INTERNAL_STATE_UPDATED = 4021;
	public static final int WHAT_IMAGE_SAVED = 4044;
	public static final int WHAT_SHOW_CALL_CONTEXT_MENU = 4013;
	public static final int WHAT_UPDATE_PROGRESS_LOW_UPLOAD = 4040;
	public static final int WHAT_UPDATE_PROGRESS_HD_ENCODE = 4039;
	public static final int WHAT_UPDATE_PROGRESS_LOW_ENCODE = 4038;
	public static final int WHAT_UPDATE_PROGRESS_HD_UPLOAD = 4041;
	/**
	 * This block holds UI codes, yet WHAT_VOICEMAIL_STARTED, WHAT_VOICEMAIL_ENDED and, further
	 * down, WHAT_STOP_VOICEMAIL carry 2074, 2075 and 2082. The numeric range alone does not show
	 * which block a code is declared in.
	 */
	public static final int WHAT_VOICEMAIL_STARTED = 2074;
	public static final int WHAT_UPDATE_VOICEMAIL_SPEAKER = 4006;
	public static final int WHAT_VOICEMAIL_ENDED = 2075;
	public static final int WHAT_FINISH_INSTANT_REPLY = 4007;
	public static final int WHAT_IAP_PURCHASE_SUCCESS = 4037;
	public static final int WHAT_SHOW_STOP_VOICEMAIL_DIALOG = 4035;
	public static final int WHAT_SHOW_STOP_CALL_DIALOG = 4034;
	public static final int WHAT_BSM_IMAGE_SAVED = 4045;
	public static final int WHAT_DOWNLOAD_VIDEO_PROGRESS = 4042;
	public static final int WHAT_DISMISS_CALL_FEEDBACK_SCREEN = 4043;

	public static final int WHAT_CHECK_CALL_DATA = 4036;

	public static final int WHAT_SHOW_LOADING_DIALOG = 4008;
	public static final int WHAT_SHOW_VOICEMAIL_TRIAL_DIALOG = 4025;

	/**
	 * 2082 is in the 2000s range, though it is declared with UI codes, and no other constant here
	 * uses it.
	 */
	public static final int WHAT_STOP_VOICEMAIL = 2082;
	public static final int WHAT_IAP_SUBSCRIPTION_EXPIRED = 4015;
	public static final int WHAT_IAP_SUBSCRIPTION_ALREADY_USED = 4016;
	public static final int WHAT_IAP_SUBSCRIPTION_INVALID_RECEIPT = 4017;
	public static final int WHAT_IAP_SUBSCRIPTION_NO_ASSIGNED_NUMBER = 4018;

	/**
	 * Reserve-number codes cover 4027 to 4032 but are declared in two places: 4028 to 4030 and
	 * 4032 above, and 4027 and 4031 here.
	 */
	public static final int WHAT_RESERVE_NUMBER_EXPIRED = 4031;
	public static final int WHAT_RESERVE_NUMBER_UNAVAILABLE = 4027;

	/**
	 * The 6000s hold three event codes, 6001 to 6003, and none of them gets a label.
	 */
	public static final int WHAT_REGISTRATION_STARTED_EVENT = 6001;
	public static final int WHAT_LOGIN_EVENT = 6002;
	public static final int WHAT_SIGNUP_EVENT = 6003;

	/* Messages */
	public static final int WHAT_THREAD_UPDATED = 3021;
	/**
	 * Thread and conversation-item codes are in the 3000s, and none of them is put in
	 * initDescriptions.
	 */
	public static final int WHAT_CONVERSATION_ITEMS_DELETED = 3014;
	public static final int WHAT_CONVERSATION_ITEMS_ADDED = 3009;
	public static final int WHAT_CONVERSATION_ITEMS_UPDATED = 3019;
	public static final int WHAT_CONVERSATION_ITEM_MEDIA_OR_TEXT_UPDATED = 3022;
	public static final int WHAT_PURCHASES_ADDED = 3020;

	/* Address Messages */
	public static final int WHAT_NATIVE_PICTURE_CHANGED = 3010;
	/**
	 * Address codes use 3010 to 3012, then 3017, 3018 and 3029.
	 */
	public static final int WHAT_NATIVE_NAME_CHANGED = 3011;
	public static final int WHAT_SERVER_INFO_CHANGED = 3012;
	public static final int WHAT_CONTACT_ADDRESS_ADDED_UPDATED = 3017;
	public static final int WHAT_CONTACT_ADDRESS_DELETED = 3018;
	public static final int WHAT_CONTACT_LIST_DELETED = 3029;

	/* BSM Messages */
	public static final int WHAT_BSM_ITEMS_ADDED = 3006;
	/**
	 * BSM codes use 3006 to 3008, 3027 and 3030. WHAT_NATIVE_COMMUNICATIONS_DELETED (3023) is
	 * declared under the same heading.
	 */
	public static final int WHAT_BSM_ITEMS_UPDATED = 3007;
	public static final int WHAT_BSM_ITEMS_DELETED = 3008;
	public static final int WHAT_BSM_INFOS_UPDATED = 3027;
	public static final int WHAT_BSM_ITEM_MARK_READ = 3030;
	public static final int WHAT_NATIVE_COMMUNICATIONS_DELETED = 3023;

	/**
	 * 3013 is declared here, apart from WHAT_THREAD_UPDATED (3021) in the first 3000s group.
	 */
	public static final int WHAT_THREAD_DELETED = 3013;

	/**
	 * 2119 is in the 2000s range, though it is declared among 3000s codes. It fills the gap
	 * between 2118 and 2120.
	 */
	public static final int WHAT_ADDITIONAL_REQUIREMENTS_READY = 2119;

	/**
	 * 3024 to 3026 are group-change codes, and 3028 follows because WHAT_BSM_INFOS_UPDATED already
	 * takes 3027.
	 */
	public static final int WHAT_GROUP_MEMBERS_ADDED = 3024;
	public static final int WHAT_GROUP_MEMBERS_DELETED = 3025;
	public static final int WHAT_GROUP_UPDATED = 3026;
	public static final int WHAT_ORGANIZATION_NAMES_UPDATED = 3028;
}
