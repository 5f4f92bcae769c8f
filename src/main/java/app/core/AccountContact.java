/*
 * Holds one account contact's profile fields for Gson mapping, with identity defined solely by
 * accountId, so equals and hashCode treat two records with the same account id as the same contact
 * whatever their other fields hold.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

public class AccountContact {

    @SerializedName(value = "firstName")
    private String firstName;

    @SerializedName(value = "lastName")
    private String lastName;

    @SerializedName(value = "profilePic")
    private String profilePic;

    @SerializedName(value = "assignedPhone")
    private String assignedPhone;

    @SerializedName(value = "jobTitle")
    private String jobTitle;

    @SerializedName(value = "emailAddress")
    private String emailAddress;

    private String token;

    @SerializedName(value = "accountId")
    private String accountId;

    public AccountContact(String firstName, String lastName, String profilePic, String assignedPhone, String jobTitle, String emailAddress,
                          String token, String accountId) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.profilePic = profilePic;
        this.assignedPhone = assignedPhone;
        this.jobTitle = jobTitle;
        this.emailAddress = emailAddress;
        this.token = token;
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    /**
     * Compares only accountId; names, phone, picture, email and token are ignored, so records that
     * differ in those still compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccountContact that = (AccountContact) o;

        return accountId.equals(that.accountId);

    }

    @Override
    public int hashCode() {
        // Must agree with equals, which compares accountId
        return accountId != null ? accountId.hashCode() : 0;
    }
}
