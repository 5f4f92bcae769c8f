/*
 * Holds a message with optional call-to-action text and URL, a priority, a duration and start and
 * expiration timestamps, all set once in the constructor and only read afterwards. Its natural
 * ordering puts higher priority first and, at equal priority, the newer timestamp first, so
 * sorting a list brings the most important and most recent entries to the front. Equality looks
 * only at the backend id and the message text.
 */
package app.core;

import android.text.TextUtils;

public class BsmInfo implements Comparable {

    private String backendId;
    private String message;
    private String ctaText;
    private String ctaUrl;
    private int priority;
    private int duration;
    private long timeStamp;
    private long timeStampExpiration;

    private boolean reportOnAppBoy;

    @Override
    public int compareTo(final Object another) {
        // The cast means comparing against anything other than a BsmInfo throws
        // ClassCastException.
        return compareByPriority((BsmInfo) another);
    }

    public BsmInfo(final String backendId, final String message, final String ctaText, final String ctaUrl, final int priority,
            final int duration, final long timeStamp, final long timeStampExpiration) {
        // Same as the full constructor with reportOnAppBoy set to false.
        this(backendId, message, ctaText, ctaUrl, priority, duration, timeStamp, timeStampExpiration, false);
    }

    public BsmInfo(final String backendId, final String message, final String ctaText, final String ctaUrl, final int priority, final int duration,
                   final long timeStamp, final long timeStampExpiration, final boolean reportOnAppBoy) {
        this.backendId = backendId;
        this.message = message;
        this.ctaText = ctaText;
        this.ctaUrl = ctaUrl;
        this.priority = priority;
        this.duration = duration;
        this.timeStamp = timeStamp;
        this.timeStampExpiration = timeStampExpiration;
        this.reportOnAppBoy = reportOnAppBoy;
    }

    public String getBackendId() {
        return backendId;
    }

    public String getMessage() {
        return message;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public int getPriority() {
        return priority;
    }

    public int getDuration() {
        return duration;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getTimeStampExpiration() {
        return timeStampExpiration;
    }

    public boolean isReportOnAppBoy() {
        return reportOnAppBoy;
    }

    @Override
    public boolean equals(final Object o) {
        // Priority, timestamps and call-to-action fields are ignored here, so two entries with the
        // same id and text are equal even if they differ elsewhere; TextUtils.equals counts two
        // nulls as equal.
        if (o instanceof BsmInfo) {
            BsmInfo bsmO = (BsmInfo) o;
            return TextUtils.equals(getBackendId(), bsmO.getBackendId()) &&
                    TextUtils.equals(getMessage(), bsmO.getMessage());
        }
        // For a non-BsmInfo argument this falls back to identity, which is false for any object of
        // another type.
        return super.equals(o);
    }

    public int compareByPriority(final BsmInfo another) {
        // Example: priority 5 against 3 returns -1, so this entry sorts before the other.
        if (getPriority() > another.getPriority()) {
            return -1;
        } else if (getPriority() == another.getPriority()) {
            // The operands are reversed to put newer first: this timestamp 100 against another's
            // 200 gives Long(200).compareTo(100) = 1, so the older entry sorts after.
            return Long.valueOf(another.getTimeStamp()).compareTo(getTimeStamp());
        } else {
            return 1;
        }
    }

    @Override
    public String toString() {
        return "BSMInfo{" +
                "backendId='" + backendId + '\'' +
                ", message='" + message + '\'' +
                ", ctaText='" + ctaText + '\'' +
                ", ctaUrl='" + ctaUrl + '\'' +
                ", priority=" + priority +
                ", duration=" + duration +
                ", timeStamp=" + timeStamp +
                ", timeStampExpiration=" + timeStampExpiration +
                ", reportOnAppBoy=" + reportOnAppBoy +
                '}';
    }
}
