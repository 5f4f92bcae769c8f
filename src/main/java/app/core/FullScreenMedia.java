/*
 * Carries the values needed to show one media item full screen, as a mutable Serializable holder
 * with a getter and a setter for each field. There is no constructor, so every field starts at its
 * Java default (null, 0 or false) until its setter runs. Callers decide which of the remote URL
 * and the local path to fill.
 */
package app.core;

import java.io.Serializable;

/**
 * Simple object containing information required to display the full screen media
 */
public class FullScreenMedia implements Serializable {

    /**
     * Every field is a String, long or boolean, so default Java serialization covers the whole
     * object. No serialVersionUID is declared, so one is computed from the class shape.
     */
    private String mediaUrl;
    private String localMediaPath;
    private String serverExternalId;
    private long itemId;
    private boolean canBeSaved;
    private boolean isDownloading;
    private boolean isBSM;

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getLocalMediaPath() {
        return localMediaPath;
    }

    public String getServerExternalId() {
        return serverExternalId;
    }

    public long getItemId() {
        return itemId;
    }

    public boolean canBeSaved() {
        return canBeSaved;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public boolean isBSM() {
        return isBSM;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setLocalMediaPath(String localMediaPath) {
        this.localMediaPath = localMediaPath;
    }

    public void setServerExternalId(String serverExternalId) {
        this.serverExternalId = serverExternalId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setCanBeSaved(boolean canBeSaved) {
        this.canBeSaved = canBeSaved;
    }

    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public void setIsBSM(boolean isBSM) {
        this.isBSM = isBSM;
    }

    @Override
    public String toString() {
        // The printed prefix is FullScreenMediaObject rather than the class name.
        return "FullScreenMediaObject{" +
                "mediaUrl='" + mediaUrl + '\'' +
                ", localMediaPath='" + localMediaPath + '\'' +
                ", serverExternalId='" + serverExternalId + '\'' +
                ", itemId=" + itemId +
                ", canBeSaved=" + canBeSaved +
                ", isDownloading=" + isDownloading +
                ", isBSM=" + isBSM +
                '}';
    }
}
