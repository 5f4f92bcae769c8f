/*
 * Runnable that inserts one conversation item, wrapped as a single-element list, through the batch
 * insert-with-notify call, passing flags true and false.
 */
package app.core;

import com.galvidex.textfree.call.app.TFService;

import java.util.Collections;

public class SingleAutoreplyTask
	implements Runnable
{
	final TFService service;
	final ConversationItem item;

	public SingleAutoreplyTask(TFService svc, ConversationItem ci)
	{
		this.service = svc;
		this.item = ci;
	}

	@Override
	public void run()
	{
		ContactDataAccess.insertConversationItemsWithNotify(Collections.singletonList(item), true,
			false);
	}
}
