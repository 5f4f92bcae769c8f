/*
 * Sends an HTTPS POST to /my, marked as background, whose body is the given UserProfile written by
 * toJson; handleResult does not touch the message.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateRequest extends RestApiRequest {
   private UserProfile consumer;

   public ProfileUpdateRequest(UserProfile consumer) {
      super(1020, "/my");
      this.consumer = consumer;
      this.setBackground(true);
   }

   protected String getScheme() {
      return "https";
   }

   protected int getAuthLevel() {
      return 4;
   }

   protected String getRestMethod() {
      return "POST";
   }

   /**
    * The profile is serialized only when the payload is asked for, so edits made to it before then
    * are sent.
    */
   protected JSONObject getPayload() throws JSONException {
      JSONObject params = new JSONObject();
      this.consumer.toJson(params);
      return params;
   }

   protected void handleResult(JSONObject response, Message message) throws JSONException, HandleException {
   }
}
