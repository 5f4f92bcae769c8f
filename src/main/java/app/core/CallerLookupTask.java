/*
 * Shows the ongoing-call notification once a contact lookup finishes. The constructor passes the
 * lookup address and name to TaskBase and keeps the number, notification type and call.
 * onPostExecute then forwards the lookup result to showCallNotification.
 */
package app.core;

import com.galvidex.voice.PTAPICallBase;

final class CallerLookupTask extends TaskBase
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

    protected void onPostExecute(ContactAddressInfo obj)
    {
        showCallNotification(obj);
    }

    /**
     * The looked-up contact is stored as PingerNotificationManager.onScreenContact first, and the
     * notification reads it from there.
     */
    protected void showCallNotification(ContactAddressInfo contactinfo)
    {
        PingerNotificationManager.onScreenContact = contactinfo;
        // The contact must be non-null, since its display name or address is read directly.
        PingerNotificationManager.showOngoingCallNotification(PingerNotificationManager.onScreenContact.getDisplayNameOrAddress(), PingerNotificationManager.onScreenContact, number, notificationType, call.getCallId());
    }
}
