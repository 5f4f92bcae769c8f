package tv.melsadex.utils;

/**
 * Why an ad could not be loaded or shown. Some errors carry an additional detail, such as a VAST
 * error code, set by the code that reports them.
 */
public enum MelsadexError {
    ConnectionError("No network connection"),
    NoSlotAvailable("No slot available"),
    InternalError("Internal error"),
    Timeout("The ad server did not answer in time"),
    VastParseTimeout("The VAST was not parsed in time"),
    AdServerError("The ad server answered with an error"),
    AdServerBadResponse("The ad server answered with a bad response"),
    NotFilled("No ad filled"),
    XmlError("The VAST could not be read"),
    WrongSettings("Wrong ad settings");

    private final String description;
    private String additionalError;

    MelsadexError(String description) {
        this.description = description;
    }

    public String getName() {
        return name();
    }

    public String getAdditionalError() {
        return additionalError;
    }

    public void setAdditionalError(String additionalError) {
        this.additionalError = additionalError;
    }

    @Override
    public String toString() {
        return additionalError != null ? description + " (" + additionalError + ")" : description;
    }
}
