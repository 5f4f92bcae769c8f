/*
 * Holds one named contact with its address, avatar and thumbnail URLs and a read flag, and orders
 * entries by name through Comparable.
 */
package app.core;

import android.text.TextUtils;

/**
 * Entry for named contacts (with address and kind)
 */
public class NamedContactEntry implements Comparable<Object> {

    private long id;
    private String name;
    private String nickname;
    private String address;
    private String avatarUrl;
    private long timestamp;
    /**
     * Entries start as read; only setRead changes this.
     */
    private boolean read = true;
    private String thumbnailUrl;
	private byte kind;

    public NamedContactEntry(long id, String name, String nickname, String address, String avatarUrl, long timestamp, String thumbnailUrl, byte kind) {
        this.id = id;
        this.name = name;
        this.nickname = nickname;
        this.address = address;
        this.avatarUrl = avatarUrl;
        this.timestamp = timestamp;
        this.thumbnailUrl = thumbnailUrl;
        this.kind = kind;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Falls back to name when nickname is null or empty; for example, nickname "" and name "Ana"
     * yield "Ana".
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(nickname) ? name : nickname;
    }

    public boolean hasNickname() {
        return !TextUtils.isEmpty(nickname);
    }

    public String getAddress() {
        return address;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public int compareTo(Object conversationB) {
        // Casts without checking, so comparing with any object that is not a NamedContactEntry
        // throws ClassCastException.
        return compareByName((NamedContactEntry) conversationB);
    }

    public int compareByName(NamedContactEntry entryB) {
        // Plain String.compareTo is case-sensitive and compares UTF-16 code units, so "Zoe" (Z is
        // 90) sorts before "adam" (a is 97). A null name on either side throws
        // NullPointerException.
        return this.getName().compareTo(entryB.getName());
    }

}
