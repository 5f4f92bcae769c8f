package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateRequest extends ApiRequest2 {
   private UserProfile consumer;

   public ProfileUpdateRequest(UserProfile consumer) {
      super(1020, "/my");
      this.consumer = consumer;
      this.setBackground(true);
   }

   protected String getScheme() {
      return "https";
   }

   protected int getMaxRetries() {
      return 4;
   }

   protected String getHttpMethod() {
      return "POST";
   }

   protected JSONObject buildParams() throws JSONException {
      JSONObject params = new JSONObject();
      // toJson writes the profile's fields into the request parameters.
      this.consumer.toJson(params);
      return params;
   }

   /**
    * The response body is not read, so message.obj stays unset.
    */
   protected void parseResponse(JSONObject response, Message message) throws JSONException, HandleException {
   }
}
