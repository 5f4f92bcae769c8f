/*
 * Base for named list entries with a label, position, active flag and hidden flag. An entry can be
 * built from fields or from server JSON and turned back into JSON, and the hidden flag decides how
 * much is written.
 */
package app.core;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LabeledItem
{
    private int position;
    private String label;
    private boolean active;
    private boolean hidden;
    private String name;

    /**
     * Defaults to no name or label, inactive, visible, position 1.
     */
    public LabeledItem()
    {
        this(null, null, false, false, 1);
    }

    public LabeledItem(final String name, final String label, final boolean active, final boolean hidden, final int position) {
        this.name = name;
        this.label = label;
        this.active = active;
        this.hidden = hidden;
        this.position = position;
    }

    /**
     * Reads only label, isActive and position; name and hidden stay at their defaults for
     * subclasses to set. Position is assigned last, so if label or isActive is missing the
     * JSONException skips it and position stays 0, not the value passed in.
     */
    public LabeledItem(final JSONObject jsonObject, final int position) {
        try {
            this.label = jsonObject.getString("label");
            // Only the integer 1 counts as active; 0, 2 or -1 all give false.
            this.active = (jsonObject.getInt("isActive") == 1);
            this.position = position;
        }
        catch (JSONException ex) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, ex);
        }
    }

    public String getLabel() {
        return this.label;
    }

    public String getName() {
        return this.name;
    }

    public int getPosition() {
        return this.position;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public JSONObject toJson() {
        try {
            final JSONObject jsonObject = new JSONObject();
            int n;
            if (this.active) {
                n = 1;
            }
            else {
                n = 0;
            }
            jsonObject.put("isActive", n);
            // Hidden items only carry their active flag
            if (!this.hidden) {
                // A null label leaves the key out of the object.
                jsonObject.put("label", this.label);
                jsonObject.put("position", this.position);
            }
            return jsonObject;
        }
        catch (JSONException ex) {
            AppLogger.getInstance().logStackTrace(Level.SEVERE, ex);
            return null;
        }
    }
}
