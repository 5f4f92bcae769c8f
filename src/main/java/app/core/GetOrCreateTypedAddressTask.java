/*
 * Returns the contact address for an address, or creates one with the caller's type byte.
 */
package app.core;

final class GetOrCreateTypedAddressTask implements Task<ContactAddressInfo> {
    final String address;
    final byte type;

    GetOrCreateTypedAddressTask(String address, byte type) {
        this.address = address;
        this.type = type;
    }

    @Override
    public ContactAddressInfo execute() {
        // Unlike the name-matched variant, this looks up by the formatted address alone.
        ContactAddressInfo existing = ContactDataAccess.getContactByAddress(AppConfig.PhoneNumberFormatter.format(address));
        if (existing != null) {
            return existing;
        }
        long newId = ContactDataAccess.getOrCreateAddressId(address, type);
        if (newId != -1) {
            // The cleaned then formatted address becomes the stored address; if it is blank, the
            // default display name replaces it as the display name.
            String normalizedAddress = AppConfig.PhoneNumberFormatter.format(AppConfig.ContentValuesHelper.clean(address));
            String displayName = AppConfig.ContentValuesHelper.isBlank(normalizedAddress) ? AppConfig.ContentValuesHelper.defaultDisplayName() : normalizedAddress;
            return new ContactAddressInfo(newId, normalizedAddress, displayName, type);
        }
        // A -1 id reaches this point; once Assertions.fail returns, the result is null.
        Assertions.fail(BuildFlags.DEBUG, "Could not insert new ContactAddress with address " + address);
        return null;
    }
}
