/*
 * Carries one conversation item: thread and backend ids, preview and message text, media and
 * click-through URLs, a display duration and two timestamps, plus an optional AppboyNativeMessage.
 * The constructors set every field and there are only getters, so an instance does not change
 * after it is built.
 */
package app.core;

public class BsmConversationItem
{
    private String threadId;
    private String backendId;
    private String inboxPreview;
    private String messageText;
    private String mediaUrl;
    private String mediaClickUrl;
    private long timestamp;
    private int displayDuration;
    private long timestampExpiration;
    /**
     * Null unless the ten-argument constructor supplied it, in which case getAppBoyNativeMessage
     * returns that message.
     */
    private AppboyNativeMessage appBoyNativeMessage;

    /**
     * The argument order puts displayDuration before timestamp and timestampExpiration. The two
     * trailing longs share a type, so passing them in reverse compiles without complaint and
     * silently swaps the times.
     */
    public BsmConversationItem(final String threadId, final String backendId, final String inboxPreview, final String messageText, final String mediaUrl, final String mediaClickUrl, final int displayDuration, final long timestamp, final long timestampExpiration) {
        this.threadId = threadId;
        this.backendId = backendId;
        this.inboxPreview = inboxPreview;
        this.messageText = messageText;
        this.mediaUrl = mediaUrl;
        this.mediaClickUrl = mediaClickUrl;
        this.displayDuration = displayDuration;
        this.timestamp = timestamp;
        this.timestampExpiration = timestampExpiration;
    }

    /**
     * Delegates the nine shared fields to the shorter constructor, then adds the native message.
     */
    public BsmConversationItem(final String threadId, final String backendId, final String inboxPreview, final String messageText, final String mediaUrl, final String mediaClickUrl, final int displayDuration, final long timestamp, final long timestampExpiration, final AppboyNativeMessage appBoyNativeMessage) {
        this(threadId, backendId, inboxPreview, messageText, mediaUrl, mediaClickUrl, displayDuration, timestamp, timestampExpiration);
        this.appBoyNativeMessage = appBoyNativeMessage;
    }

    public AppboyNativeMessage getAppBoyNativeMessage() {
        return this.appBoyNativeMessage;
    }

    public String getBackendId() {
        return this.backendId;
    }

    public int getDisplayDuration() {
        return this.displayDuration;
    }

    public String getInboxPreview() {
        return this.inboxPreview;
    }

    public String getMediaClickUrl() {
        return this.mediaClickUrl;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public String getMessageText() {
        return this.messageText;
    }

    public String getThreadId() {
        return this.threadId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public long getTimestampExpiration() {
        return this.timestampExpiration;
    }

    @Override
    public String toString() {
        // Lists every field, including message text and URLs, so logging this string writes out
        // the full item contents.
        return "BSMConversationItem{threadId='" + this.threadId + '\'' + ", backendId='" + this.backendId + '\'' + ", inboxPreview='" + this.inboxPreview + '\'' + ", messageText='" + this.messageText + '\'' + ", mediaURL='" + this.mediaUrl + '\'' + ", mediaClickURL='" + this.mediaClickUrl + '\'' + ", timestamp=" + this.timestamp + ", displayDuration=" + this.displayDuration + ", timestampExpiration=" + this.timestampExpiration + ", appBoyNativeMessage=" + this.appBoyNativeMessage + '}';
    }
}
