/*
 * One-shot global layout listener that checks, once the transcript text has been laid out, whether
 * it runs past six lines. If so, it shows the caret, marks the transcript ready to open in full,
 * and ellipsizes the HTML-parsed text to displayMode minus the padding_xxxxlarge dimension. It
 * unregisters after its first callback even when the layout was still null, so no later pass
 * retries.
 */
package app.core;

import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;

import com.galvidex.textfree.call.ui.EllipsizedMultilineTextView;

class EllipsizeLayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener
{

    final VoicemailTranscriptHolder holder;

    EllipsizeLayoutListener(VoicemailTranscriptHolder voicemailtranscriptholder)
    {
        holder = voicemailtranscriptholder;
    }

    public void onGlobalLayout()
    {
        Layout layout = holder.textView.getLayout();
        if (layout != null && layout.getLineCount() > 6)
        {
            holder.caretView.setVisibility(View.VISIBLE);
            holder.transcriptReady = true;
            ((EllipsizedMultilineTextView)holder.textView).ellipsizeText(HtmlSpanUtils.fromHtml(holder.transcriptionText), layout, holder.displayMode - (int)holder.context.getResources().getDimension(com.galvidex.ppa.R.dimen.padding_xxxxlarge));
        }
        holder.textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
