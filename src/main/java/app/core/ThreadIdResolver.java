/*
 * Inserts a contact address for an address and type byte and returns the id that the chosen insert
 * reports.
 */
package app.core;

final class ThreadIdResolver implements BaseDatabase.Task<Long> {

    String address;
    byte type;

    ThreadIdResolver(String address, byte type) {
        this.address = address;
        this.type = type;
    }

    @Override
    public Long execute() {
        return insertContact();
    }

    public Long insertContact() {
        final MessagingDatabase db = MessagingDatabase.getInstance();
        final Long threadId;
        // An unknown number is stored as a server contact named "Unknown Number", with an empty
        // second name and flag 1. Every other address goes through insertContactAddress with -1
        // and flag 2.
        if (AppConfig.ContentValuesHelper.isUnknownNumber(address))
            threadId = db.insertServerContactAddress(this.address, this.type, "Unknown Number", "", (byte) 1);
        else {
            threadId = db.insertContactAddress(this.address, this.type, -1, (byte) 2);
        }
        return threadId;
    }
}
