/*
 * Chat bubble for a voicemail transcript. bind stores the transcript and metadata from the cursor,
 * hides the caret, clears transcriptReady and registers an EllipsizeLayoutListener. After layout,
 * that listener shows the caret and sets transcriptReady when the text runs past six lines. Only
 * then does TranscriptToggleHandler, called with a false flag, open VoicemailTranscriptActivity
 * with the stored values as extras.
 */
package app.core;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.galvidex.textfree.call.activities.VoicemailTranscriptActivity;

public class VoicemailTranscriptHolder extends BubbleViewHolder
{

    private long duration;
    private long itemId;
    private String address;
    private long timestamp;
    ImageView caretView;
    String transcriptionText;
    boolean transcriptReady;
    private TranscriptToggleHandler clickHandler;

    public VoicemailTranscriptHolder(View v)
    {
        super(v);
        caretView = (ImageView)v.findViewById(com.galvidex.ppa.R.id.iv_large_caret);
        clickHandler = new TranscriptToggleHandler();
    }

    @Override
    public void bind(Cursor cursor, boolean firstMessage, boolean lastMessage)
    {
        super.bind(cursor, firstMessage, lastMessage);
        transcriptionText = getMessageText(cursor);
        address = ConversationColumns.getTitle(cursor);
        timestamp = ConversationColumns.getDate(cursor);
        // The duration extra comes from the timestamp column and the timestamp extra from the date
        // column.
        duration = ConversationColumns.getTimestamp(cursor);
        itemId = ConversationColumns.getId(cursor);
        caretView.setVisibility(View.GONE);
        // Cleared on every bind so readiness from an earlier binding never carries over; the new
        // listener removes itself after one layout pass.
        transcriptReady = false;
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new EllipsizeLayoutListener(this));
    }

    @Override
    protected LinkTapMovementMethod getTextInteractionListener()
    {
        return clickHandler;
    }

    private class TranscriptToggleHandler extends LinkTapMovementMethod
    {

        @Override
        protected void onLinkLongPress(boolean flag)
        {
            // A true flag is ignored, and for transcripts of six lines or fewer transcriptReady
            // stays false, so nothing opens.
            if (flag)
                return;
            if (transcriptReady)
            {
                Intent intent = new Intent(context, VoicemailTranscriptActivity.class);
                intent.putExtra("transcription_text", transcriptionText);
                intent.putExtra("address", address);
                intent.putExtra("timestamp", timestamp);
                intent.putExtra("duration", duration);
                intent.putExtra("conversation_item_id", itemId);
                context.startActivity(intent);
            }
        }
    }
}
