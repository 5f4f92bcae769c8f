package app.core;

class OpenConversationTask extends AddressContactLookupTask<ContactAddressInfo, Object>
{
    final ContactAwareItem fragment;

    final String address;

    /**
     * s goes to the AddressContactLookupTask constructor, and s1 is the address that is dialled afterwards.
     */
    OpenConversationTask(ContactAwareItem n, String s, String s1)
    {
        super(s);
        fragment = n;
        address = s1;
    }

    @Override
    protected void onPostExecute(ContactAddressInfo result)
    {
        openConversation(result);
    }

    protected void openConversation(ContactAddressInfo result)
    {
        // Dials the address given at construction with the fragment's activity, whatever result
        // was delivered.
        AppConfig.PurchaseLoggerLocator.dial(fragment.getActivity(), address, null, null, false);
    }
}
