package app.core;

/**
 * The ad placements the library serves. Each carries the value the ad server and the stored
 * preferences know it by.
 */
public enum AdType {
    BANNER("banner"),
    RECT("lrec"),
    FULL_SCREEN("fullscreen"),
    NATIVE_AD("native"),
    VIDEO_REWARD("videoreward"),
    SURVEY_REWARD("surveyreward");

    private final String value;

    AdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the type whose value matches, ignoring case, or null when none does.
     */
    public static AdType parseAdType(String value) {
        for (AdType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
