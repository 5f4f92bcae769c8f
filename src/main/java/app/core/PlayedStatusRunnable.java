/*
 * Background task posted when an unplayed voicemail is clicked; it refreshes the stored item whose
 * id the bubble holder recorded in bind.
 */
package app.core;

class PlayedStatusRunnable
    implements Runnable
{

    final VoicemailBubbleHolder holder;

    PlayedStatusRunnable(VoicemailBubbleHolder voicemailbubbleholder)
    {
        holder = voicemailbubbleholder;
    }

    public void run()
    {
        ContactDataAccess.refreshItem(holder.voicemailId);
    }
}
