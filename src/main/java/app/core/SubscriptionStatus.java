/*
 * Maps subscription status strings to constants; hasText and fromString both match exactly and
 * case-sensitively.
 */
package app.core;

/**
 * Subscription status; unknown texts map to AVAILABLE.
 */
public enum SubscriptionStatus implements EnumLookup.TextMatchable {
    AVAILABLE("available"),
    ACTIVE("active"),
    EXPIRED("expired");

    private final String text;

    SubscriptionStatus(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean hasText(String text) {
        return this.text.equals(text);
    }

    /**
     * Null or unmatched text, such as "Active" with a capital A, falls back to AVAILABLE instead
     * of failing.
     */
    public static SubscriptionStatus fromString(String text) {
        for (SubscriptionStatus status : SubscriptionStatus.values()) {
            if (status.text.equals(text)) {
                return status;
            }
        }
        return AVAILABLE;
    }

}
