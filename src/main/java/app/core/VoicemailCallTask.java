package app.core;

/**
 * After the background step, dials phoneNumber. The ContactAddressInfo result
 * is ignored.
 */
class VoicemailCallTask extends AddressContactLookupTask {
    final VoicemailTranscriptionFragment fragment;
    final String phoneNumber;

    VoicemailCallTask(VoicemailTranscriptionFragment voicemailTranscriptionFragment, String address, String phoneNumber) {
        // address goes to the superclass, and phoneNumber is the number that is dialled.
        super(address);
        this.fragment = voicemailTranscriptionFragment;
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected void onPostExecute(Object obj) {
        callNumber((ContactAddressInfo) obj);
    }

    protected void callNumber(ContactAddressInfo contactAddressInfo) {
        AppConfig.PurchaseLoggerLocator.startConversation(this.fragment.getActivity(), this.phoneNumber, null, null, false);
    }
}
