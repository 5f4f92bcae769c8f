/*
 * Holds one conversation partner's address, contact link, image and display name as a Serializable
 * value. The identity fields are set only by the constructor and are only read afterwards. The
 * group state and member text are changed later through their two setters, and they stay false and
 * null until those setters are called.
 */
package app.core;

import java.io.Serializable;

public class ConversationAddress implements Serializable {

    private long addressId;
    private int addressType;
    private String address;
    private long nativeContactId;
    private String imageUri;
    private String displayNameOrAddress;
    private boolean isGroupConversation = false;
    /**
     * The constructor never sets this field, so it stays false until setIsGroupActive is called,
     * even for a group conversation.
     */
    private boolean isGroupActive = false;
    /**
     * Null until setMembersString is called.
     */
    private String membersString;

    public void setIsGroupActive(boolean isGroupActive) {
        this.isGroupActive = isGroupActive;
    }

    public void setMembersString(String members) {
        membersString = members;
    }

    /**
     * isGroupActive and membersString are not set here; callers must set them after construction.
     */
    public ConversationAddress(long addressId, int addressType, String address, long nativeContactId,
                               String imageUri, String displayNameOrAddress, boolean isGroupConversation) {
        this.addressId = addressId;
        this.addressType = addressType;
        this.address = address;
        this.nativeContactId = nativeContactId;
        this.imageUri = imageUri;
        this.displayNameOrAddress = displayNameOrAddress;
        this.isGroupConversation = isGroupConversation;

    }

    public long getAddressId() {
        return addressId;
    }

    public int getAddressType() {
        return addressType;
    }

    public String getDisplayNameOrAddress() {
        return displayNameOrAddress;
    }

    public String getImageUri() {
        return imageUri;
    }

    public long getNativeContactId() {
        return nativeContactId;
    }

    public String getAddress() {
        return address;
    }

    public boolean isGroupConversation() {
        return isGroupConversation;
    }

    public boolean isGroupActive() {
        return isGroupActive;
    }

    public String getMembersString() {
        return membersString;
    }
}
