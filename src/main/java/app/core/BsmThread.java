/*
 * Describes a message thread by backend id, display name and picture, with a timestamp that can
 * still be changed after construction.
 */
package app.core;

public class BsmThread
{
    private int threadId;
    private String backendId;
    private String name;
    private String pictureUrl;
    private String picturePath;
    private long timeStamp;
    private int flags;

    public BsmThread(final int threadId, final String backendId, final String name, final String pictureUrl, final String picturePath, final long timeStamp, final int flags) {
        this.threadId = threadId;
        this.backendId = backendId;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.picturePath = picturePath;
        this.timeStamp = timeStamp;
        this.flags = flags;
    }

    /**
     * Short form for threads known only by backend id, name and picture URL. threadId, flags and
     * timeStamp stay 0 and picturePath stays null; only timeStamp can be set afterwards.
     */
    public BsmThread(final String backendId, final String name, final String pictureUrl) {
        this.backendId = backendId;
        this.name = name;
        this.pictureUrl = pictureUrl;
    }

    public String getBackendId() {
        return this.backendId;
    }

    public String getName() {
        return this.name;
    }

    public String getPictureUrl() {
        return this.pictureUrl;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public void setTimeStamp(final long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        // Reports threadId and picturePath, which have no getters, but leaves out flags.
        return "BSMThread [id=" + this.threadId + ", backendId=" + this.backendId + ", name=" + this.name + ", pictureUrl=" + this.pictureUrl + ", picturePath=" + this.picturePath + ", timeStamp=" + this.timeStamp + "]";
    }
}
