package app.core;

/**
 * The element names of a VAST document that the parser and the ad tag read.
 */
public enum VastTags {
    vastAdTagURI("VASTAdTagURI"),
    ad("Ad"),
    impression("Impression"),
    mediaFile("MediaFile"),
    error("Error");

    private final String value;

    VastTags(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
