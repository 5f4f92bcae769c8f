package app.core;

/**
 * After the background step, dials phoneNumber. The ContactAddressInfo result
 * is ignored.
 */
class VoicemailCallTask extends AddressContactLookupTask {
    final VoicemailTranscriptionFragment fragment;
    final String phoneNumber;

    VoicemailCallTask(VoicemailTranscriptionFragment voicemailTranscriptionFragment, String str, String str2) {
        // str goes to the superclass, and str2 is the number that is dialled.
        super(str);
        this.fragment = voicemailTranscriptionFragment;
        this.phoneNumber = str2;
    }

    @Override
    protected void onPostExecute(Object obj) {
        callNumber((ContactAddressInfo) obj);
    }

    protected void callNumber(ContactAddressInfo contactAddressInfo) {
        AppConfig.PurchaseLoggerLocator.startConversation(this.fragment.getActivity(), this.phoneNumber, null, null, false);
    }
}
