/*
 * A plain mutable holder. RestrictionStore.save copies its four properties into one JSON entry,
 * using keys named like the fields.
 */
package app.core;

/**
 * A request the background restriction turned away.
 */
public class RestrictionRecord {

    /**
     * Properties that are never set keep Java defaults: 0 for the numbers and null for the
     * strings.
     */
    private int identifier;
    /**
     * A null string is left out of the saved entry, since JSONObject.put removes a key whose value
     * is null.
     */
    private String metaData;
    private long timestamp;
    private String restrictionName;

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getRestrictionName() {
        return restrictionName;
    }

    public void setRestrictionName(String restrictionName) {
        this.restrictionName = restrictionName;
    }
}
