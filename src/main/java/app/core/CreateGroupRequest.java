package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This call is to create a new group on the server. The number returned is the
 * group's phone number. No additional parameters required.
 * 
 */
public class CreateGroupRequest extends RestApiRequest {

	/**
	 * Posts with no body. The only output is the group number.
	 */
	public CreateGroupRequest() {
		super(2158, "/flagshipGroup/create");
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
		return null;
	}

	@Override
	protected void handleResult(JSONObject data, Message msg)
			throws JSONException, HandleException {
		// returned number doesn't start with the + prefix, so it is added
		// here explicitly
		GroupCreateResult result = new GroupCreateResult("+"
				+ data.getString("groupPhoneNumber"));
		// For example, a returned "15550100" becomes "+15550100". A missing key throws
		// JSONException.
		msg.obj = result;
	}

	public class GroupCreateResult extends Request.RequestRef<SendInviteMessageRequest> {
		private String groupPhoneNumber;

		public GroupCreateResult(String groupPhoneNumber) {
			this.groupPhoneNumber = groupPhoneNumber;
		}

		public String getGroupPhoneNumber() {
			return groupPhoneNumber;
		}
	}
}
