/*
 * Fetches the account's subscriptions and turns each into a NamedTimeWindow holding the product
 * name, start and expiry times, and an auto-renew flag. handleResult walks the subscriptions array
 * and collects the windows into a SubscriptionResponse placed in message.obj.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionRequest extends RestApiRequest
{
    public SubscriptionRequest() {
        super(2181, "/account/subscription");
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
    protected void handleResult(final JSONObject jsonObject, final Message message) throws JSONException, HandleException {
        final List<NamedTimeWindow> list = new ArrayList<NamedTimeWindow>();
        final JSONArray jsonArray = jsonObject.getJSONArray("subscriptions");
        for (int i = 0; i < jsonArray.length(); ++i) {
            final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
            final String string = jsonObject2.getString("startDate");
            final String string2 = jsonObject2.getString("expiryDate");
            // An empty date string leaves its time at 0 instead of being parsed.
            long n = 0L;
            long n2 = 0L;
            // A date that fails to parse drops only that entry, with a warning, and the loop goes
            // on. A missing key throws JSONException, which is not caught here, so it aborts the
            // whole result.
            try {
                if (!TextUtils.isEmpty((CharSequence)string)) {
                    n = TimeFormatter.parseDateTime(string);
                }
                if (!TextUtils.isEmpty((CharSequence)string2)) {
                    n2 = TimeFormatter.parseDateTime(string2);
                }
                // Any non-zero autoRenew counts as true, so 2 gives true.
                list.add(new NamedTimeWindow(jsonObject2.getString("product"), n, n2, jsonObject2.getInt("autoRenew") != 0));
            }
            catch (ParseException ex) {
                AppLogger.getInstance().warning("Failed to parse subscription date for " + jsonObject2.toString());
            }
        }
        message.obj = new SubscriptionResponse(list);
    }
    
    /**
     * Holds the windows in answer order, without any entries skipped for bad dates.
     */
    public class SubscriptionResponse extends Request.RequestRef
    {
        private List<NamedTimeWindow> subscriptions;
        
        public SubscriptionResponse(final List<NamedTimeWindow> subscriptions) {
            this.subscriptions = subscriptions;
        }
        
        public List<NamedTimeWindow> getSubscriptions() {
            return this.subscriptions;
        }
    }
}
