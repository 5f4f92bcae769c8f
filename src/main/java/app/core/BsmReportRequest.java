/*
 * Sends one BSM tracking event (inbox, message or click) for a thread and message as a POST whose
 * data is all request parameters, with no JSON body. The constructor collects the app version,
 * device ID and user profile, adds them with the event fields, and adds an integrity hash; click
 * events also carry their URL.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;
import com.galvidex.common.store.Preferences;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.app.TFService;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST API for sending BSM tracking events
 */
public class BsmReportRequest extends AuthorizedApiRequest {
	
	/**
	 * Table read only by decodeString; its entries are the steps between successive output
	 * characters.
	 */
	private static final byte[] STRING_DATA = {109, -63, -71, 33};
	
	/**
	 * getValue feeds the "tid" parameter, e.g. CLICK is sent as "3".
	 */
	public enum TrackingEvent {
		INBOX(1),
		MESSAGE(2),
		CLICK(3);
		
		private int value;
		
		TrackingEvent(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
	
	public BsmReportRequest(TrackingEvent trackingEventType, String bsmThreadId, String bsmMessageId) {
		this(trackingEventType, bsmThreadId, bsmMessageId, "");
	}

	public BsmReportRequest(TrackingEvent trackingEventType, String bsmThreadId, String bsmMessageId, String clickURL) {
		super(2144);
		
		DebugChecksBase.check(DebugSettings.ENABLED && trackingEventType != null, "trackingEventType is null");
		DebugChecksBase.check(DebugSettings.ENABLED && !TextUtils.isEmpty(bsmThreadId), "bsmThreadId is null or empty");
		DebugChecksBase.check(DebugSettings.ENABLED && !TextUtils.isEmpty(bsmMessageId), "bsmMessageId is null or empty");

		// Read once here so that "apid" and "did" carry exactly the values that go into the hash
		// below.
		String appVersion = ConnectionManager.getDefault().getVersion();
		String did = Preferences.Device.Id.get();
		UserProfile up = TFService.getTFInstance().getProfile();
		
		addParam("os", decodeString((byte) 0, (byte) 0, 0).intern()); // Operating system
		addParam("aid", up.getUserId()); // Account ID
		addParam("cc", up.getCountryCode()); // Country code
		addParam("apid", appVersion); // App Version ID
		addParam("bid", bsmThreadId); // BSM Thread ID
		addParam("cid", bsmMessageId); // BSM Message ID
		addParam("did", did); // Device ID
		addParam("tid", String.valueOf(trackingEventType.getValue())); // Tracking event ID
		
		String salt = "HASH_SALT_PLACEHOLDER";
		// Hashed in the order salt, device ID, app version, message ID, click URL, salt; thread ID
		// and event type are not covered, and the three-argument constructor hashes an empty URL.
		String hashString = salt+did+appVersion+bsmMessageId+clickURL+salt;
		addParam("h", TFApplication.getTFApplication().getPreferencesStore().sha1(hashString)); // Integrity hash
		
		// The URL is sent as "u" only for CLICK, though it is part of the hash for every event.
		if(trackingEventType == TrackingEvent.CLICK) {
			Preconditions2.check(DebugSettings.ENABLED && !TextUtils.isEmpty(clickURL), "clickURL is empty");
			addParam("u", clickURL);
		}
		
		AppLogger.getInstance().log(Level.INFO, "BSM Report:[trackingEventType:" + trackingEventType + ", bsmThreadId:" 
				+ bsmThreadId + ", bsmMessageId:" + bsmMessageId + ", clickURL:" + clickURL + "]");
	}

	@Override
	protected int getAuthLevel() {
		return 1;
	}

	@Override
	protected String getRestMethod() {
		return "POST";
	}

	@Override
	protected JSONObject getPayload() throws JSONException {
		return null;
	}

	@Override
	protected void handleResult(JSONObject json, Message msg) throws JSONException, HandleException {
	}

	/**
	 * The host comes from the preferences store rather than a fixed value.
	 */
	@Override
	protected String getBaseUrl() {
		return TFApplication.getTFApplication().getPreferencesStore().getStoredValue();
	}
	
	@Override
	protected void parseResponse(String body, Message msg)
			throws JSONException, HandleException {
	}
	
	// Decodes an encoded string constant from STRING_DATA
	private static String decodeString(byte offset, byte lengthSeed, int start) {
		// Length and first character come from the arguments; each later character is the previous
		// one minus the next table entry, kept to a byte.
		int index = offset * 4 + 4;
		int length = 1 - lengthSeed * 4;
		int current = 50 - start * 4;
		byte[] table = STRING_DATA;
		int position = -1;
		byte[] chars = new byte[length];
		int last = length - 1;
		
		if(table == null) {
			current = index + -last;
			index++;
		}
		
		while(true) {
			position++;
			chars[position] = (byte) current;
			if(position == last) {
				return new String(chars, 0);
			}
			current += -table[index];
			index++;
		}
	}

}
