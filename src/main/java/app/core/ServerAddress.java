/*
 * Server-side record of a phone address with its E.164 form, a status byte and a profile name and
 * picture. Instances sort by their address string.
 */
package app.core;

public class ServerAddress implements Comparable
{
    private String address;
    private String addressE164;
    private byte status;
    private String firstName;
    private String lastName;
    private String pictureUrl;

    /**
     * Only another ServerAddress may be passed; any other type throws ClassCastException.
     */
    @Override
    public int compareTo(final Object other) {
        return this.compareByAddress((ServerAddress)other);
    }

    public ServerAddress(final String address, final String addressE164, final byte status, final String firstName, final String lastName, final String pictureUrl) {
        this.address = address;
        this.addressE164 = addressE164;
        this.status = status;
        this.firstName = firstName;
        this.lastName = lastName;
        this.pictureUrl = pictureUrl;
    }

    /**
     * Status-only instance: the address and every other field stay null, so it cannot take part in
     * compareByAddress.
     */
    public ServerAddress(final byte status) {
        this(null, null, status, null, null, null);
    }

    /**
     * Maps "O" to 2, "P" to 4 and "R" to 8, each a separate bit. Any other letter throws
     * IllegalArgumentException, and null throws NullPointerException.
     */
    public static byte parseStatus(final String s) {
        byte b;
        if (s.equals("O")) {
            b = 2;
        }
        else if (s.equals("P")) {
            b = 4;
        }
        else {
            if (!s.equals("R")) {
                throw new IllegalArgumentException("Unknown phone number status: " + s);
            }
            b = 8;
        }
        return b;
    }

    public int compareByAddress(final ServerAddress serverAddress) {
        // Plain case-sensitive String ordering; both addresses must be non-null.
        return this.address.compareTo(serverAddress.getAddress());
    }

    @Override
    public String toString() {
        return "PingerServerAddress{address='" + this.address + '\'' + ", addressE164='" + this.addressE164 + '\'' + ", status=" + this.status + ", firstName='" + this.firstName + '\'' + ", lastName='" + this.lastName + '\'' + ", pictureUrl='" + this.pictureUrl + '\'' + '}';
    }

    public String getAddress() {
        return this.address;
    }

    public String getAddressE164() {
        return this.addressE164;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getPictureUrl() {
        return this.pictureUrl;
    }

    public byte getStatus() {
        return this.status;
    }
}
