/*
 * Opens the context menu of the View held as the first element of a Pair in a Message's obj.
 * onRequestCompleted queues it after storing the Pair's second element as the address.
 */
package app.core;

import android.os.Message;
import android.util.Pair;
import android.view.View;

class ShowContextMenuRunnable implements Runnable {
    final VoicemailTranscriptionFragment fragment;
    final Message message;

    ShowContextMenuRunnable(VoicemailTranscriptionFragment voicemailTranscriptionFragment, Message message) {
        this.fragment = voicemailTranscriptionFragment;
        this.message = message;
    }

    @Override
    public void run() {
        // obj is known to be a Pair here, because onRequestCompleted checks this before queueing
        // the runnable. A null view is skipped.
        View first = (View) ((Pair) this.message.obj).first;
        if (first != null) {
            first.showContextMenu();
        }
    }
}
