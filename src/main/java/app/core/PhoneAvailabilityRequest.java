/*
 * Fetches per-country phone availability with an https GET to /location/country/phoneAvailability
 * at auth level 2 and applies it to entries in the shared CountryRegistry. Each listed country
 * that has both fields is marked selected when Symmetry is not 1 and expanded when it is. The
 * boolean passed to the constructor is not sent; it comes back to the caller as msg.arg1.
 */
package app.core;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.messaging.HandleException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class PhoneAvailabilityRequest extends RestApiRequest {

    /**
     * Held as 1 or 0 so it can be copied directly into msg.arg1.
     */
    private byte availabilityFlag;

    public PhoneAvailabilityRequest(boolean availabilityFlag) {
        super(2115, "/location/country/phoneAvailability");
        setAvailabilityFlag(availabilityFlag);
    }

    private void setAvailabilityFlag(boolean availabilityFlag) {
        this.availabilityFlag = (byte) (availabilityFlag ? 1 : 0);
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthLevel() {
        return 2;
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
    protected void handleResult(JSONObject o, Message msg) throws JSONException, HandleException {
        Assertions.check(BuildFlags.debug && o.has("phoneAvailableCountries"), "result doesn't contain phoneAvailableCountries field");
        // Checked again after the assertion so a response without the array is tolerated: nothing
        // is updated and only arg1 is set.
        if (o.has("phoneAvailableCountries")) {
            JSONArray array = o.getJSONArray("phoneAvailableCountries");
            for (int i = 0; i < array.length(); i++) {
                // The cast throws ClassCastException if an item is not a JSON object.
                JSONObject jo = (JSONObject) array.get(i);
                Assertions.check(BuildFlags.debug && jo.has("Symmetry"), "phoneAvailableCountries item doesn't contain Symmetry field");
                Assertions.check(BuildFlags.debug && jo.has("CountryCode"), "phoneAvailableCountries item doesn't contain CountryCode field");
                if (jo.has("Symmetry") && jo.has("CountryCode")) {
                    String countryCode = jo.getString("CountryCode");
                    // Symmetry 1 marks the country as disabled; any other value, such as 0,
                    // enables it.
                    boolean disabled = jo.getInt("Symmetry") == 1;
                    Assertions.check(BuildFlags.debug && !TextUtils.isEmpty(countryCode), "phoneAvailableCountries" + "countryCode for item " + jo + " is null or empty");
                    SortableEntry e = CountryRegistry.getInstance().findCountry(countryCode);
                    Assertions.check(BuildFlags.debug && e != null, "country for " + countryCode + " is null");
                    // Country codes the registry does not know are skipped.
                    if (e != null) {
                        e.setSelected(!disabled);
                        e.setExpanded(disabled);
                    }
                }
            }
        }

        msg.arg1 = availabilityFlag;
    }
}
