/*
 * Returns the contact address matching an address and name, or creates one with type byte 1 and
 * builds its info locally.
 */
package app.core;

final class GetOrCreateAddressTask implements Task<ContactAddressInfo> {
    final String address;
    final String name;

    GetOrCreateAddressTask(String address, String name) {
        this.address = address;
        this.name = name;
    }

    @Override
    public ContactAddressInfo execute() {
        // The lookup uses the formatted address, while creation below is given the raw address.
        ContactAddressInfo existing = ContactDataAccess.getContactByAddressAndName(AppConfig.PhoneNumberFormatter.format(address), name);
        if (existing != null) {
            return existing;
        }
        long newId = ContactDataAccess.getOrCreateAddressId(address, (byte) 1);
        if (newId != -1) {
            // The address is cleaned and then formatted; if the result is blank, the default
            // display name is used instead.
            String normalizedAddress = AppConfig.PhoneNumberFormatter.format(AppConfig.ContentValuesHelper.clean(address));
            String displayName = AppConfig.ContentValuesHelper.isBlank(normalizedAddress) ? AppConfig.ContentValuesHelper.defaultDisplayName() : normalizedAddress;
            return new ContactAddressInfo(newId, normalizedAddress, displayName, (byte) 1);
        }
        // An id of -1 means creation failed; this is reported through Assertions.fail, and null is
        // returned if that call returns.
        Assertions.fail(BuildFlags.DEBUG, "Could not insert new ContactAddress with address " + address);
        return null;
    }
}
