package app.core;

import android.os.Message;

import java.util.concurrent.FutureTask;

/**
 * Queue element whose ordering comes from the tasks' comparePriority. The task that compares lowest is
 * taken first.
 */
class PriorityFuture extends FutureTask<Message> implements Comparable {

	private BaseTask request;

	public PriorityFuture(BaseTask request) {
		super(request);
		this.request = request;
	}
	
	public int comparePriority(PriorityFuture future) {
		return request.comparePriority(future.request);
	}
	
	@Override
	public int compareTo(Object another) {
		return comparePriority((PriorityFuture)another);
	}
}
