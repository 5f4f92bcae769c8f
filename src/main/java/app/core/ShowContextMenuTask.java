/*
 * Shows the context menu of a view carried in a Message. The message's obj must be a Pair of a
 * View and an Integer; only the view is used, and a null view is skipped.
 */
package app.core;

import android.os.Message;
import android.util.Pair;
import android.view.View;

import com.galvidex.textfree.call.fragments.ConversationFragment;

public class ShowContextMenuTask implements Runnable {
	
	final ConversationFragment fragment;
	final Message message;
	
	public ShowContextMenuTask(ConversationFragment fragment, Message msg) {
		this.fragment = fragment;
		this.message = msg;
	}

	@Override
	public void run() {
		@SuppressWarnings("unchecked")
		Pair<View, Integer> item= (Pair<View, Integer>) message.obj;
		if (item.first != null) {
			item.first.showContextMenu();
		}
	}
}
