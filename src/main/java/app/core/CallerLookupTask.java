package app.core;

import com.galvidex.voice.PTAPICallBase;

/**
 * A contact lookup that shows the ongoing-call notification for this number and call once it
 * finishes.
 */
final class CallerLookupTask extends ContactLookupTask
{
    final String number;

    final int notificationType;

    final PTAPICallBase call;

    CallerLookupTask(String lookupAddress, String lookupName, String number, int notificationType, PTAPICallBase call)
    {
        super(lookupAddress, lookupName);
        this.number = number;
        this.notificationType = notificationType;
        this.call = call;
    }

    protected void onPostExecute(Object obj)
    {
        showCallNotification((ContactAddressInfo)obj);
    }

    /**
     * The looked-up contact is stored as NotificationHelper.onScreenContact first, and the
     * notification reads it from there.
     */
    protected void showCallNotification(ContactAddressInfo contactinfo)
    {
        NotificationHelper.onScreenContact = contactinfo;
        NotificationHelper.showOngoingCallNotification(NotificationHelper.onScreenContact.getDisplayNameOrAddress(), NotificationHelper.onScreenContact, number, notificationType, call.getCallId());
    }
}
