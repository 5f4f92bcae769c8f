/*
 * Receives the result of a contact lookup for the incoming-call screen. onPostExecute passes it to
 * onContactLoaded, which stores it on the fragment and then fills in the caller details through
 * populateCallDetails.
 */
package app.core;

class IncomingContactLookupTask extends TaskBase {

    final IncomingCallFragment fragment;

    IncomingContactLookupTask(IncomingCallFragment fragment, String phone, String name) {
        super(phone, name);

        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(ContactAddressInfo contact) {
        onContactLoaded(contact);
    }

    protected void onContactLoaded(ContactAddressInfo contact) {
        fragment.contactAddress = contact;

        DebugAssertions.check((BuildFlags.debug && fragment.contactAddress != null), "Contact address should not be null");

        fragment.populateCallDetails();
    }
}
