/*
 * Resolves a contact by name through ContactDataAccess.findContactOrNative, passing the stored
 * name, the contact detail projection and the stored id.
 */
package app.core;

final class ContactByNameTask implements BaseDatabase.Task<ContactAddressInfo> {

    String name;
    long id;
    ContactByNameTask(String string, long l)
    {
        this.name = string;
        this.id = l;
    }

    @Override
    public ContactAddressInfo execute() {
        return getContactByName();
    }

    public ContactAddressInfo getContactByName(){
        return ContactDataAccess.findContactOrNative(this.name, Projections.ContactDetailProjection.CONTACT_DETAIL_COLUMNS, this.id);
    }
}
