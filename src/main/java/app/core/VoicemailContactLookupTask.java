package app.core;

import android.os.AsyncTask;

/**
 * Looks up the contact behind the transcribed voicemail's address and puts its name in the
 * header. An unknown address leaves the header as it is.
 */
class VoicemailContactLookupTask extends AsyncTask<Void, Void, ContactAddressInfo> {
    final VoicemailTranscriptionFragment fragment;

    VoicemailContactLookupTask(VoicemailTranscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected ContactAddressInfo doInBackground(Void... params) {
        final String address = fragment.getAddress();
        return address != null ? ContactDataAccess.queryContactByAddress(address, false, true) : null;
    }

    @Override
    protected void onPostExecute(ContactAddressInfo contact) {
        if (contact != null && fragment.getActivity() != null) {
            fragment.showHeader(contact);
        }
    }
}
