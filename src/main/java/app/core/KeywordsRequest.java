/*
 * Fetches keywords over HTTPS with GET at auth level 2, optionally only those since a given time.
 * It puts a Pair of the server's "now" value and a comma-joined keyword list in the Message.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordsRequest extends ApiPathRequest {

	public KeywordsRequest() {
		super(2087, "/keywords");
	}

	@Override
	protected JSONObject buildPayload() throws JSONException {
		return null;
	}

	@Override
	protected void handleSuccess(JSONObject response, Message message) throws JSONException {
		// "keywords" holds a JSON array encoded as a string, so it is parsed a second time; e.g.
		// the string ["a","b"] becomes "a,b". A missing "now" throws, while a missing or malformed
		// keywords value yields an empty string.
		String keywordStr = response.optString("keywords");
		String syncTime = response.getString("now");
		String keywords = "";
		if(!TextUtils.isEmpty(keywordStr)) {
			try {
				JSONArray arr = new JSONArray(keywordStr);
				StringBuilder keywordsB = new StringBuilder(); 
				for(int i = 0; i < arr.length(); i++) {
					keywordsB.append(arr.getString(i));
					if(i != arr.length() - 1) {
						keywordsB.append(",");
					}
				}
				keywords = keywordsB.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		message.obj = new Pair<String, String>(syncTime, keywords);
	}


	public void setSince(String string) {
		addParameter("since", string);
	}

	@Override
	protected String getRestMethod() {
		return "GET";
	}

	@Override
	protected String getScheme() {
		return "https";
	}

	@Override
	protected int getAuthLevel() {
		return 2;
	}

}
