/*
 * A labeled greeting entry that reads its id, type, URL and update date from server JSON. It
 * writes the id, URL and date back on top of the label fields produced by LabeledItem.
 */
package app.core;

import android.text.TextUtils;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class GreetingItem extends LabeledItem
{
    private String greetingUrl;
    private String dateUpdated;

    /**
     * Sets explicit nulls; the superclass default gives position 1, inactive and not hidden.
     */
    public GreetingItem() {
        this.greetingUrl = null;
        this.dateUpdated = null;
    }

    /**
     * The superclass reads label and isActive first. Each getString here throws when its key is
     * missing, so a missing greetingUrl leaves greetingUrl and dateUpdated null while name and
     * hidden are already set.
     */
    public GreetingItem(final JSONObject jsonObject, final int n) {
        super(jsonObject, n);
        try {
            this.setName(jsonObject.getString("greetingId"));
            // Type "D" marks the greeting hidden; any other type leaves it visible.
            this.setHidden(jsonObject.getString("greetingType").equals("D"));
            this.greetingUrl = jsonObject.getString("greetingUrl");
            this.dateUpdated = jsonObject.getString("dateUpdated");
        }
        catch (JSONException ex) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, ex);
        }
    }

    public String getGreetingUrl() {
        return this.greetingUrl;
    }

    public void setDateUpdated(final String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public void setGreetingUrl(final String greetingUrl) {
        this.greetingUrl = greetingUrl;
    }

    @Override
    public JSONObject toJson() {
        // For hidden greetings the base object holds only isActive; the id, URL and date are still
        // added below when non-empty.
        final JSONObject json = super.toJson();
        if (json == null) {
            return null;
        }
        try {
            if (!TextUtils.isEmpty((CharSequence)this.getName())) {
                json.put("greetingId", (Object)this.getName());
            }
            if (!TextUtils.isEmpty((CharSequence)this.greetingUrl)) {
                json.put("greetingUrl", (Object)this.greetingUrl);
            }
            if (!TextUtils.isEmpty((CharSequence)this.dateUpdated)) {
                json.put("dateUpdated", (Object)this.dateUpdated);
            }
            return json;
        }
        catch (JSONException ex) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, ex);
            return null;
        }
    }
}
