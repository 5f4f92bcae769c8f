package app.core;

/**
 * Looks up the contact of the summarised call's number and opens its conversation.
 */
class SummaryConversationTask extends AddressContactLookupTask<ContactAddressInfo, Void>
{
    final CallSummaryFragment fragment;

    SummaryConversationTask(CallSummaryFragment fragment, String number)
    {
        super(number);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(ContactAddressInfo contactInfo)
    {
        fragment.openConversation(contactInfo);
    }
}
