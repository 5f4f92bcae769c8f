/*
 * Looks up the contact for an E.164 number typed into the search field and hands the result to the
 * fragment's onUnmatchedContactInserted.
 */
package app.core;

class UnmatchedContactInsertTask extends AddressContactLookupTask {

    final BaseContactListFragment fragment;

    UnmatchedContactInsertTask(BaseContactListFragment fragment, String extraData) {
        super(extraData);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(Object result) {
        onContactLookedUp((ContactAddressInfo) result);
    }

    protected void onContactLookedUp(ContactAddressInfo contactAddress) {
        fragment.onUnmatchedContactInserted(contactAddress);
    }
}
