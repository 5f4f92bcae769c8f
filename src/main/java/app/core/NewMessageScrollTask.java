/*
 * Runnable that scrolls NewMessageFragment's search scroll view fully by calling fullScroll with
 * direction code 66.
 */
package app.core;

import com.galvidex.textfree.call.fragments.NewMessageFragment;

public class NewMessageScrollTask implements Runnable {
    final NewMessageFragment fragment;

    public NewMessageScrollTask(NewMessageFragment newMessageFragment) {
        this.fragment = newMessageFragment;
    }

    @Override
    public void run() {
        this.fragment.searchScrollView.fullScroll(66);
    }
}
