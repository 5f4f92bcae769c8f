/*
 * Holds one media file entry of a VAST ad as a mutable bean. Only value, type, width and height
 * have getters. The other fields are only set, and they are shown by toString.
 */
package app.core;

import java.math.BigInteger;

public class MediaFile {
    /**
     * Holds the media URL. VastValidator copies it as the picked media file URL, and
     * ClosestMediaFileSelector drops files where it is empty.
     */
    private String value;
    private String id;
    private String delivery;
    /**
     * ClosestMediaFileSelector drops files with an empty type and skips types that match its video
     * flv or swf pattern.
     */
    private String type;
    private BigInteger bitrate;
    /**
     * Width and height are read through intValue, so sizes beyond int range are not kept intact.
     * Null or non-positive results get the file dropped by the selector.
     */
    private BigInteger width;
    private BigInteger height;
    private Boolean scalable;
    private Boolean maintainAspectRatio;
    private String apiFramework;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setDelivery(String value) {
        this.delivery = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setBitrate(BigInteger value) {
        this.bitrate = value;
    }

    public BigInteger getWidth() {
        return width;
    }

    public void setWidth(BigInteger value) {
        this.width = value;
    }

    public BigInteger getHeight() {
        return height;
    }

    public void setHeight(BigInteger value) {
        this.height = value;
    }

    public void setScalable(Boolean value) {
        this.scalable = value;
    }

    public void setMaintainAspectRatio(Boolean value) {
        this.maintainAspectRatio = value;
    }

    public void setApiFramework(String value) {
        this.apiFramework = value;
    }

    @Override
    public String toString() {
        return "MediaFile [value=" + value + ", id=" + id + ", delivery=" + delivery + ", type=" + type + ", bitrate=" + bitrate + ", width=" + width + ", height=" + height + ", scalable=" + scalable + ", maintainAspectRatio=" + maintainAspectRatio + ", apiFramework=" + apiFramework + "]";
    }
}
