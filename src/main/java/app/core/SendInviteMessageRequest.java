/*
 * Asks the server for an invite message. getPayload sends the invitee list, the invite type as
 * lowercase text, a location and an optional template type. handleResult returns the server's
 * "message" string in an InviteMessageResult on msg.obj.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendInviteMessageRequest extends RestApiRequest {
	
	private List<String> invitees;
	
	private InviteType inviteType;
	
	private String location;
	
	private String templateType;
	
	public SendInviteMessageRequest(List<String> invitees, InviteType inviteType, String location, String templateType) {
		super(2108, "/account/invite/message");
		this.invitees = invitees;
		this.inviteType = inviteType;
		this.location = location;
		this.templateType = templateType;
	}

	@Override
	protected String getScheme() {
		return "https";
	}

	@Override
	protected int getAuthLevel() {
		return 4;
	}

	@Override
	protected String getRestMethod() {
		return "POST";
	}

	@Override
	protected JSONObject getPayload() throws JSONException {
		JSONObject requestObject = new JSONObject();
		JSONArray inviteesArray = new JSONArray();
		// A null invitee list is sent as an empty array rather than omitted.
		if (invitees != null) {
			for (String invitee : invitees) {
				inviteesArray.put(invitee);		
			}
		}
		requestObject.put("invitees", inviteesArray);
		requestObject.put("inviteType", inviteType.toString());
		// JSONObject.put with a null value removes the key, so a null location leaves "location"
		// out of the body.
		requestObject.put("location", location);
		if (!TextUtils.isEmpty(templateType)) {
			requestObject.put("templateType", templateType);
		}

		return requestObject;
	}

	@Override
	protected void handleResult(JSONObject data, Message msg)
			throws JSONException, HandleException {
		msg.obj = new InviteMessageResult(data.getString("message"));
	}
			
	public class InviteMessageResult extends Request.RequestRef<SendInviteMessageRequest> {
		private String message;

		public InviteMessageResult(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}

	}
	
	public enum InviteType {
		PHONE, EMAIL;

		@Override
		public String toString() {
			// Locale.ROOT keeps the lowercasing independent of the device locale, giving exactly
			// "phone" and "email".
			return name().toLowerCase(Locale.ROOT);
		}
	}
}
