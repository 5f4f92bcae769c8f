/*
 * Runs saves and deletes against a SqliteTable on three background threads. enqueueSave and
 * enqueueDelete wrap the object in a task, and the executor wraps each task in a future stamped
 * with its creation time. Futures waiting in the priority queue leave oldest first. One shared
 * instance is created on the first getInstance call.
 */
package app.core;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncWriter<I extends Validatable<I>> {
  public static AsyncWriter instance;
  
  public static AsyncWriter getInstance() {
    if(instance == null)  instance = new AsyncWriter();
    return instance;
  }
  
  private WriteExecutor executor;
  
  private AsyncWriter() {
    BlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>();
    // Core and maximum size are both 3 and the queue is unbounded, so the pool never grows past
    // three threads and extra writes wait. Up to three writes run at once, so queue order sets
    // start order, not finish order.
    executor = new WriteExecutor(3, 3, 0, TimeUnit.MILLISECONDS, queue);
  }

  public void enqueueSave(SqliteTable<I> store, I object) {
    // The future is dropped, so the caller neither waits for the write nor sees its result.
    executor.submit(new SaveTask(store, object));
  }

  public void enqueueDelete(SqliteTable<I> store, I object) {
    executor.submit(new DeleteTask(store, object));
  }
  
  private abstract class Task implements Callable<Void> {
    protected SqliteTable<I> store;
    protected List<I> items;
    protected I item;

    protected Task(SqliteTable<I> store) {
      this.store = store;
    }
    
    public Task(SqliteTable<I> store, I item) {
      this(store);
      this.item = item;
    }
  }
  
  private class SaveTask extends Task {
    public SaveTask(SqliteTable<I> store, I item) {
      super(store, item);
    }
    
    @Override
    public Void call() throws Exception {
      // A set item takes precedence; the list path runs only when item is null.
      if(this.item != null)  store.save(this.item);
      else  store.saveAll(this.items);
      
      return null;
    }
  }

  private class DeleteTask extends Task {
    public DeleteTask(SqliteTable<I> store, I item) {
      super(store, item);
    }
    
    @Override
    public Void call() throws Exception {
      store.delete(this.item);
      return null;
    }
  }
  
  // Orders queued writes by creation time
  private class PrioritizedFuture extends FutureTask<Void> implements Comparable {
    private long timestamp;
    
    public PrioritizedFuture(Callable<Void> callable) {
      super(callable); timestamp = System.currentTimeMillis();
    }

    public int compareByTime(PrioritizedFuture future) {
      // Earlier stamps compare lower and leave the queue first: a future stamped 1000 ms starts
      // before one stamped 1005 ms. Futures made in the same millisecond compare equal and leave
      // in no fixed order.
      return new Long(timestamp).compareTo(future.getTimestamp());
    }

    @Override
    public int compareTo(Object another) {
      return this.compareByTime((PrioritizedFuture)another);
    }

    public long getTimestamp() { return timestamp; }
  }
  
  class WriteExecutor extends ThreadPoolExecutor {
    public WriteExecutor(int corePoolSize,
                          int maximumPoolSize,
                          long keepAliveTime,
                          TimeUnit unit,
                          BlockingQueue<Runnable> workQueue) {
      super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }
    
    @Override
    public <T> Future<T> submit(Callable<T> task) {
      // Building a PrioritizedFuture instead of the default wrapper keeps every queued element
      // Comparable, which the PriorityBlockingQueue needs to order them; the cast requires the
      // callable to be a Task.
      PrioritizedFuture future = new PrioritizedFuture((Task)task);
      execute(future);
      return (Future<T>) future;
    }
  }

}
