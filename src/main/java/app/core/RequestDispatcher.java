/*
 * Routes tasks to one of three fixed-size priority pools and delivers their result messages to
 * listeners. submitTo sets the task's callback, which is this dispatcher when submit is used, and
 * picks the pool from getOrder. When a task calls back into handleMessage, the listeners for its
 * what code and the global listeners are gathered under the lock, then called after the lock is
 * released. onStart and onEnd keep the set of running tasks that onCancel and cancelAll act on.
 * Plain messages are sent by wrapping them in MessageRequest tasks.
 */
package app.core;

import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestDispatcher implements MessageListener,RequestListener {
	private static RequestDispatcher instance;
	private final Object lock = new Object();
	private final SparseArray<List<ListenerEntry>> listeners;
	private final Set<MessageListener> globalListeners;
	
	private ThreadPoolExecutor dualExecutor;
	private ThreadPoolExecutor quadExecutor;
	private ThreadPoolExecutor singleExecutor;

	
	private Set<BaseTask> runningRequests;
	
	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static RequestDispatcher getInstance(){
		if (instance == null){
			instance = new RequestDispatcher();
		}
		return instance;
	}
	
	public RequestDispatcher(){
		listeners = new SparseArray<List<ListenerEntry>>();
		globalListeners = new HashSet<MessageListener>();
		runningRequests = new HashSet<BaseTask>();
		// Core and maximum sizes are equal, so each pool keeps a fixed thread count. The queue is
		// unbounded, so extra tasks wait in comparePriority order instead of being rejected.
		dualExecutor = new PriorityExecutor(2, 2, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
		quadExecutor = new PriorityExecutor(4, 4, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
		singleExecutor = new PriorityExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>());
	}
	
	
	public Future<?> submit(BaseTask request) {
		return submitTo(request, this);
	}
	
	
	public Future<?> submitTo(BaseTask request, MessageListener to) {
		// The callback set here receives the task's finished message; with submit it is this
		// dispatcher, whose handleMessage passes it on to listeners.
		request.setCallback(to);
		AdlibLogger.getInstance().debug(request.getLogArea(), "AdlibRequestService submitted " + request.toString());
		switch (request.getOrder()) {
			case 1: return dualExecutor.submit(request);
			case 2: return quadExecutor.submit(request);
			case 3: return singleExecutor.submit(request);
		}
		// Any order other than 1, 2 or 3 reaches this point, and the method returns null without
		// running the task.
		Preconditions2.check(BuildFlags.DEBUG, "Request with unknown executor: " + request.getOrder());
		return null;
	}
	
	
	public void sendWhat(int what) {
		sendWhatFlagged(what, true);
	}
	
	/**
	 * Sends an otherwise empty message carrying only the what code, always with verbose logging.
	 */
	public void sendWhatFlagged(int what, boolean sticky) {
		Message msg = new Message();
		msg.what = what;
		sendMessageFlagged(msg, sticky, true);
	}
	
	public void sendMessage(Message message) {
		this.sendMessageFlagged(message, true, true);
	}
	
	public void sendMessageFlagged(Message message, boolean sticky, boolean verbose) {
		// The message is not delivered synchronously: it is queued on the single-thread pool and
		// reaches listeners when that task runs.
		submit(new MessageRequest(message, sticky, verbose));
	}
	
	/* Listener logic */

	protected List<MessageListener> collectListeners(BaseTask request) {
		// Listeners registered under the task's what code come first, in ascending priority;
		// global listeners follow, skipping any already in the list. Example: entries [A, B] and
		// globals {B, C} give [A, B, C].
		List<ListenerEntry> entries = this.listeners.get(request.getWhat());
		List<MessageListener> rv;
		if (entries != null) {
			rv = new ArrayList<MessageListener>(entries.size() + globalListeners.size());
			for (ListenerEntry listener: entries) {
				rv.add(listener.listener);
			}
		} else {
			rv = new ArrayList<MessageListener>(globalListeners.size());
		}
		for (MessageListener listener: globalListeners) {
			if (!rv.contains(listener)) {
				rv.add(listener);
			}
		}
		return rv;
	}

	protected void dispatchToListeners(List<MessageListener> list, BaseTask request, Message msg) {
		if (list != null) {
			for (MessageListener listener: list) {
				// Each listener gets its own try, so a listener that throws is logged and the rest
				// still receive the message.
				try {
					
					if(request.shouldLog()) {
						AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "Dispatching " + msg.what + " to " + listener);
					}
					
					listener.handleMessage(request, msg);
				} catch (Exception ex) {
					AdlibLogger.getInstance().logThrowable(AdlibLogger.LogArea.BASIC, ex);
				}
			}
		}
	}

	@Override
	public void handleMessage(BaseTask request, Message msg) {
		List<MessageListener> list = null;
		synchronized (lock) {
			// canceled requests that have not finished are not dispatched
			if (request.getState() != -100 || request.isFinished()) {
				list = collectListeners(request);
			} else {
				if(request.shouldLog()) {
					AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "Request Ignored !");
				}
				
			}
		}
		// Runs on the copied list outside the lock, so listeners that register or remove others
		// don't change this iteration, and other threads aren't blocked while listeners run.
		dispatchToListeners(list, request, msg);
	}	
	
	public void addListenerEntry(int message, ListenerEntry entry) {
		synchronized (lock) {
			List<ListenerEntry> entries = listeners.get(message);
			if (entries == null) {
				entries = new ArrayList<ListenerEntry>();
				listeners.put(message, entries);
			}
			// Duplicates are found through ListenerEntry.equals, which compares only the listener.
			// Re-adding a listener with another priority therefore keeps the old entry. The sort
			// keeps lower priority values first.
			if (!entries.contains(entry)) {
				entries.add(entry);
				Collections.sort(entries);
			}
		}
	}
	
	public void addListener(int message, final MessageListener listener) {
		addListenerEntry(message, new ListenerEntry(listener));
	}
	
	public void addListenerWithPriority(int message, final MessageListener listener, int priority) {
		addListenerEntry(message, new ListenerEntry(listener, priority));
	}	
	
	public void removeListener(int message, final MessageListener listener) {
		// Matching ignores priority, so the 0 priority given to this probe entry has no effect.
		ListenerEntry entry = new ListenerEntry(listener);
		synchronized (lock) {
			List<ListenerEntry> entries = listeners.get(message);
			if (entries != null) {
				entries.remove(entry);
			}
		}
	}

	public void unregisterListener(final MessageListener listener) {
		unregisterListenerEverywhere(listener, true);
	}
	
	public void unregisterListenerEverywhere(final MessageListener listener, boolean alsoGlobal) {
		ListenerEntry entry = new ListenerEntry(listener);
		synchronized (lock) {
			// Per-code entries are removed only when alsoGlobal is true, while the global set is
			// cleared of the listener in both cases.
			if (alsoGlobal) {
				for (int i = 0; i < listeners.size(); i++) {
					int key = listeners.keyAt(i);
					// get the object by the key.
					List<ListenerEntry> entries = listeners.get(key);
					entries.remove(entry);
				}
			}
			globalListeners.remove(listener);
		}
	}
		
	
	/**
	 * Orders entries by priority but treats two entries as equal by listener alone.
	 */
	static class ListenerEntry implements Comparable, MessageListener {
		
		private MessageListener listener;
		private Integer priority;
		
		@Override
		public void handleMessage(BaseTask task, Message message) {
			this.listener.handleMessage(task, message);
		}
		
		@Override
		public int compareTo(Object another) {
			return comparePriority((ListenerEntry)another);
		}
		
		
		ListenerEntry(MessageListener listener, int priority) {
			this.listener = listener;
			this.priority = priority;
		}
		
		ListenerEntry(MessageListener listener) {
			this(listener, 0);
		}
		
		public int comparePriority(ListenerEntry entry) {
			// Ascending Integer order: priorities 5 and -1 put the -1 entry first.
			return this.priority.compareTo(entry.priority);
		}
		
		@Override
		public boolean equals(Object o) {
			if (o instanceof ListenerEntry) {
				ListenerEntry entry = (ListenerEntry)o;
				return listener.equals(entry.listener);
			}
			// For objects that are not entries, equality falls back to Object identity.
			return super.equals(o);
		}
		
		@Override
		public String toString() {
			return listener.toString();
		}
	}

	@Override
	public void onStart(BaseTask task) {
		synchronized (lock) {
			// A task is in this set only between onStart and onEnd, so onCancel and cancelAll
			// never reach tasks still waiting in a queue.
			runningRequests.add(task);
			AdlibLogger.getInstance().debug(task.getLogArea(), "AdlibRequestService started " + task.toString());
		}
	}

	@Override
	public void onEnd(BaseTask task) {
		synchronized (lock) {
			runningRequests.remove(task);
			AdlibLogger.getInstance().debug(task.getLogArea(), "AdlibRequestService finished " + task.toString());
		}
		
	}
	

	@Override
	public void onCancel(BaseTask task) {
		AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "RequestService cancel: " + task);
		synchronized (lock) {
			// A task that isn't currently running is left alone.
			if (runningRequests.contains(task)) {
				task.cancel();
			}
		}
	}
	
	public void cancelAll() {
		AdlibLogger.getInstance().debug(AdlibLogger.LogArea.BASIC, "RequestService cancel all !");
		synchronized (lock) {
			for (BaseTask task: runningRequests) {
				task.cancel();
			}
		}		
	}

	

}
