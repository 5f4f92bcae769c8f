/*
 * Receives the result of a contact lookup for the in-call screen. onPostExecute passes it to
 * onContactLoaded, which stores it on the fragment and then calls initCall, but only while the
 * listener is still attached.
 */
package app.core;

class CallContactLookupTask extends TaskBase {

    final CallFragment fragment;
    /**
     * CallFragment passes itself as both fragment and listener.
     */
    final CallFragment listener;

    CallContactLookupTask(CallFragment fragment, String phone, String name, CallFragment listener) {
        super(phone, name);

        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(ContactAddressInfo contact) {
        onContactLoaded(contact);
    }

    protected void onContactLoaded(ContactAddressInfo contact) {
        fragment.contactAddress = contact;

        DebugAssertions.check((BuildFlags.debug && fragment.contactAddress != null), "Contact address should not be null");

        if (AppConfig.ViewHelpers.isAttached(listener)) {
            fragment.initCall();
        }
    }
}
