/*
 * Database task that resolves one contact address through ContactDataAccess.queryContact, passing
 * the stored address, the verified and doCreate flags, and the contact detail column projection.
 */
package app.core;

final class ContactByAddressTask implements BaseDatabase.Task<ContactAddressInfo> {

    String address;
    boolean verified;
    boolean doCreate;
    ContactByAddressTask(String address, boolean verified, boolean doCreate)
    {
        this.address = address;
        this.verified = verified;
        this.doCreate = doCreate;
    }

    @Override
    public ContactAddressInfo execute() {
       return getAddressContactInfo();
    }

    public ContactAddressInfo getAddressContactInfo(){
        // The second argument to queryContact is always null here; only the address and the two
        // flags change from one task to the next.
        return ContactDataAccess.queryContact(this.address, null, Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS, this.verified, this.doCreate);
    }
}
