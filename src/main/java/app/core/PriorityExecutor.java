/*
 * A thread pool whose submit wraps each task in a PriorityFuture, so a PriorityBlockingQueue work
 * queue can order waiting tasks by their comparePriority.
 */
package app.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PriorityExecutor extends ThreadPoolExecutor {

	@Override
	public <T> Future<T> submit(Callable<T> request) {
		// Every Callable passed in must be a BaseTask; anything else throws ClassCastException.
		PriorityFuture future = new PriorityFuture((BaseTask)request);
		execute(future);
		return (Future<T>) future;
	}
	
	public PriorityExecutor(int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

}
