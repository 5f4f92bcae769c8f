/*
 * Holds one ad request's identifier value, descriptor type, extra text and a caller-supplied
 * timestamp, built either from an AdRequest or from the raw values, with no setters afterwards.
 */
package app.core;

public class AdEntry implements Validatable<AdEntry> {

    private String value;
    private String type;
    private String extra;
    private long timestamp;

    public AdEntry(AdRequest request, long timestamp) {
        this(request.getIdentifier().getValue(), request.getDescriptor().getType(),
             request.getAdExtra(), timestamp);
    }

    public AdEntry(String value, String type, String extra, long timestamp) {
        this.value = value;
        this.type = type;
        // A null extra is stored as an empty string, so getExtra never returns null.
        this.extra = extra != null ? extra : "";
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getExtra() {
        return extra;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
