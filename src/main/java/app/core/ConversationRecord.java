/*
 * Mutable record of one conversation partner: thread id, first and last name, remote and local
 * picture locations, and a message count. Every field is writable after construction.
 */
package app.core;

public class ConversationRecord
{
    private long threadId;
    private String firstName;
    private String lastName;
    private String pictureUrl;
    private String pictureLocalPath;
    private int messageCount;

    /**
     * Delegates with threadId 0, messageCount 0 and every string null, so callers fill it in
     * through the setters.
     */
    public ConversationRecord() {
        this(0L, null, null, null, 0, null);
    }

    /**
     * pictureUrl and pictureLocalPath are both strings and sit on either side of messageCount.
     * Passing them in reverse compiles and stores each location in the other field.
     */
    public ConversationRecord(final long threadId, final String firstName, final String lastName, final String pictureUrl, final int messageCount, final String pictureLocalPath) {
        this.threadId = threadId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.pictureUrl = pictureUrl;
        this.messageCount = messageCount;
        this.pictureLocalPath = pictureLocalPath;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getPictureLocalPath() {
        return this.pictureLocalPath;
    }

    public String getPictureUrl() {
        return this.pictureUrl;
    }

    public long getThreadId() {
        return this.threadId;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public void setMessageCount(final int messageCount) {
        this.messageCount = messageCount;
    }

    public void setPictureLocalPath(final String pictureLocalPath) {
        this.pictureLocalPath = pictureLocalPath;
    }

    public void setPictureUrl(final String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setThreadId(final long threadId) {
        this.threadId = threadId;
    }
}
