/*
 * Finds a contact that matches both a name and an address through
 * ContactDataAccess.findContactByAddressAndName, using the contact detail projection.
 */
package app.core;

final class ContactLookupTask implements BaseDatabase.Task<ContactAddressInfo> {

final String name;
final String address;
  ContactLookupTask(String name, String address)
    {
        this.name = name;
        this.address = address;
    }

    @Override
    public ContactAddressInfo execute() {
        return queryContact();
    }

    public ContactAddressInfo queryContact(){
        return ContactDataAccess.findContactByAddressAndName(this.name, this.address, Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS);
    }
}
