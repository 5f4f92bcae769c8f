package app.core;

public class AccountContact {

    @JsonField(value = "firstName")
    private String firstName;

    @JsonField(value = "lastName")
    private String lastName;

    @JsonField(value = "profilePic")
    private String profilePic;

    @JsonField(value = "assignedPhone")
    private String assignedPhone;

    @JsonField(value = "jobTitle")
    private String jobTitle;

    @JsonField(value = "emailAddress")
    private String emailAddress;

    private String token;

    @JsonField(value = "accountId")
    private String accountId;

    /**
     * Fields are stored as given; no argument is checked.
     */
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
     * Equality rests on accountId alone, so names, phone and token are ignored. accountId must be
     * non-null on the receiver, since it is dereferenced directly.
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
