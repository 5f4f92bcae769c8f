/*
 * Sends an HTTPS POST with no payload to /poller/connect at auth level 4. The JSON reply becomes a
 * ConnectInfo holding the poller url and retry count, placed in the message.
 */
package app.core;

import android.os.Message;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

public class PollerConnectRequest extends RestApiRequest {
   public PollerConnectRequest() {
      super(1027, "/poller/connect");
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

   protected JSONObject getPayload() throws JSONException {
      return null;
   }

   protected void handleResult(JSONObject response, Message message) throws JSONException, HandleException {
      PollerConnectRequest.ConnectInfo info = new PollerConnectRequest.ConnectInfo();
      // getString and getInt throw JSONException when url or retries is missing, so a partial
      // reply yields no ConnectInfo.
      info.setUrl(response.getString("url"));
      info.setRetries(response.getInt("retries"));
      message.obj = info;
   }

   /**
    * Inner class, so each instance keeps a reference to its request.
    */
   public class ConnectInfo {
      private String url;
      private int retries;

      public ConnectInfo() {
      }

      public String getUrl() {
         return this.url;
      }

      void setUrl(String url) {
         this.url = url;
      }

      void setRetries(int retries) {
         this.retries = retries;
      }
   }
}
