package app.core;

import android.os.AsyncTask;

/**
 * Loads the contact of the call being summarised and then shows the call's details.
 */
class LoadCallDetailsTask extends AsyncTask<Void, Void, ContactAddressInfo>
{
    final CallSummaryFragment fragment;
    final long contactId;
    final long callTime;
    final long callDuration;

    LoadCallDetailsTask(CallSummaryFragment fragment, long contactId, long callTime, long callDuration)
    {
        this.fragment = fragment;
        this.contactId = contactId;
        this.callTime = callTime;
        this.callDuration = callDuration;
    }

    @Override
    protected ContactAddressInfo doInBackground(Void... params)
    {
        return ContactDataAccess.getContactByAddressId(contactId);
    }

    /**
     * Nothing is shown when the contact is gone or the screen was closed meanwhile.
     */
    @Override
    protected void onPostExecute(ContactAddressInfo contact)
    {
        if (contact == null || fragment.getActivity() == null || fragment.binding == null)
        {
            return;
        }
        fragment.contact = contact;
        fragment.bindContactInfo(callTime, callDuration, contact.getAddressE164());
    }
}
