/*
 * Fragment-bound task whose onRun starts request 8 on the item. The item's thread id goes in a
 * bundle under key_thread_id, and showDialog passes through to startRequestSafe.
 */
package app.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

class SendThreadMessageTask extends FragmentBoundTask
{
    final ContactAwareItem fragment;

    final boolean showDialog;

    SendThreadMessageTask(ContactAwareItem n, Fragment lock, boolean a)
    {
        // The lock fragment goes to FragmentBoundTask; the item supplies the thread id.
        super(lock);
        fragment = n;
        showDialog = a;
    }

    @Override
    protected void onRun()
    {
        Bundle bundle = new Bundle();
        bundle.putString("key_thread_id", fragment.threadId);
        fragment.startRequestSafe(8, bundle, showDialog);
    }
}
