/*
 * Fetches the caller's group list with a bodiless GET. The response's "groups" array becomes a
 * list of phone numbers, each given a leading "+", and the list is placed on msg.obj inside a
 * GroupListResult.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the list of groups as their phone numbers.
 */
public class GetGroupsRequest extends RestApiRequest {

	public GetGroupsRequest() {
		super(2159, "/flagshipGroup/groups");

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
		return "GET";
	}

	@Override
	protected JSONObject getPayload() throws JSONException {
		return null;
	}

	@Override
	protected void handleResult(JSONObject data, Message msg)
			throws JSONException, HandleException {
		// A response without a "groups" key makes getJSONArray throw JSONException, so no result
		// is placed on msg.obj.
		final GroupListResult result = new GroupListResult(
				parseGroupPhoneNumbers(data.getJSONArray("groups")));

		msg.obj = result;
	}

	private List<String> parseGroupPhoneNumbers(JSONArray groups)
			throws JSONException {
		List<String> result = new ArrayList<String>();

		if (groups != null) {
			// An empty array yields an empty list. Each element must be an object with a
			// "groupPhoneNumber" string, so "15550100" becomes "+15550100".
			for (int i = 0; i < groups.length(); i++) {
				// returned number doesn't start with the + prefix, so it is
				// added here explicitly
				result.add("+"
						+ groups.getJSONObject(i).getString(
								"groupPhoneNumber"));
			}
		}

		return result;
	}

	public class GroupListResult {
		private List<String> groups;

		public GroupListResult(List<String> groups) {
			this.groups = groups;
		}

		public List<String> getGroups() {
			return groups;
		}
	}
}
