/*
 * Queues store writes to run in the background on a shared pool of three threads. Each public
 * method wraps its arguments in an UpdateTask, InsertTask or DeleteTask and submits it. It returns
 * at once with no future, so callers cannot wait for the result. Tasks that find every thread busy
 * wait in a priority queue ordered by creation time, oldest first. Each task forwards to the
 * MapPersistentStore or IdStore it was built with, using the single-item or list call.
 */
package com.galvidex.common.store;

import com.galvidex.common.net.ClassLabel;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import app.core.ErrorReporter;
import app.core.IdStore;
import app.core.KeyedEntity;
import app.core.StoreEntity;

@ClassLabel(value="LcE4dvbGrwR4PT")
public class StoreUpdater<E extends StoreEntity<?,E>,I extends KeyedEntity<I>> {

    private static final int DEFAULT_MAX_POOL_SIZE = 3;
    private PriorityExecutor executor;
    /**
     * getInstance creates it lazily under the class lock, and all callers share its executor.
     */
    public static StoreUpdater instance;

    public static synchronized StoreUpdater getInstance() {
        if (instance==null){
            instance = new StoreUpdater();
        }
        return instance;
    }

    private StoreUpdater() {
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>();
        // Core and maximum size are equal, so the pool keeps three threads and the zero keep-alive
        // does not retire them; up to three tasks run at once, so a later task may finish before
        // an earlier one still running.
        executor = new PriorityExecutor(DEFAULT_MAX_POOL_SIZE, DEFAULT_MAX_POOL_SIZE, 0, TimeUnit.MILLISECONDS, queue);
    }

    public void update(MapPersistentStore<?,E> store,E entity) {
        // Goes through PriorityExecutor.submit(Callable), which wraps the task in a comparable
        // future.
        executor.submit(new UpdateTask(store,entity));
    }
    public void insert(MapPersistentStore<?,E> store,E entity) {
        executor.submit(new InsertTask(store,entity));
    }
    public void delete(MapPersistentStore<?,E> store,E entity) {
        executor.submit(new DeleteTask(store,entity));
    }

    public void delete(MapPersistentStore<?,E> store,List<E> entities) {
        executor.submit(new DeleteTask(store,entities));
    }

    public void update(MapPersistentStore<?,E> store,List <E> entities) {
        executor.submit(new UpdateTask(store,entities));
    }
    public void insert(MapPersistentStore<?,E> store,List<E> entities) {
        executor.submit(new InsertTask(store,entities));
    }

    public void update(IdStore<I> source,I identity) {
        executor.submit(new UpdateTask(source,identity));
    }
    public void insert(IdStore<I> source,I identity) {
        executor.submit(new InsertTask(source,identity));
    }
    public void delete(IdStore<I> source,I identity) {
        executor.submit(new DeleteTask(source,identity));
    }

    public void update(IdStore<I> source,List<I> identities) {
        executor.submit(new UpdateTask(source,identities));
    }
    public void insert(IdStore<I> source,List<I> identities) {
        executor.submit(new InsertTask(source,identities));
    }

    class PriorityExecutor extends ThreadPoolExecutor {
        public PriorityExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit, BlockingQueue<Runnable> workQueue) {
            super(corePoolSize,maximumPoolSize,keepAliveTime,timeUnit,workQueue);
        }

        @Override
        public <T> Future<T> submit(Callable<T> task) {
            // The priority queue orders its entries as PrioritizedFuture, so every task must come
            // through this method and be a StoreTask; the cast fails for any other Callable.
            PrioritizedFuture future = new PrioritizedFuture((StoreTask) task) ;
            // While fewer than three threads exist, execute starts a new thread with this future;
            // otherwise the future waits in the queue.
            this.execute(future);
            return (Future<T>) future;
        }

    }

    class PrioritizedFuture extends FutureTask<Void> implements Comparable<PrioritizedFuture> {
        /**
         * Set when the future is built during submit, and used as the only sort key.
         */
        private long createdAt = System.currentTimeMillis();

        @Override
        public int compareTo(PrioritizedFuture future) {
            // Ascending by creation time: with futures made at 1000 ms and 1005 ms both waiting,
            // the 1000 ms one runs first; equal times compare as 0 and leave their order to the
            // queue.
            return compareCreation(future);
        }

        public PrioritizedFuture(Callable<Void> task) {
            super(task);
        }

        // The callers keep no future, so a failed write is reported as the store reports its own.
        @Override
        protected void setException(Throwable t) {
            super.setException(t);
            ErrorReporter.getInstance().log(Level.SEVERE, t);
        }

        public int compareCreation(StoreUpdater.PrioritizedFuture future) {
            return Long.valueOf(createdAt).compareTo(Long.valueOf(future.getCreatedAt()));
        }

        public long getCreatedAt() {
            return createdAt;
        }
    }

    abstract class StoreTask implements Callable<Void>{

        /**
         * A task holds either a MapPersistentStore or an IdStore, with a single item or a list;
         * the fields of the other kinds stay null.
         */
        protected MapPersistentStore<?,E> store;
        protected List<E> entities;
        protected E entity;

        protected IdStore<I> source;
        protected I identity;
        protected List<I> identities;

        protected StoreTask(MapPersistentStore<?,E> store) {
            this.store=store;
        }

        public StoreTask(MapPersistentStore<?,E> store,E entity) {
            this(store);
            this.entity=entity;
        }

        public StoreTask(MapPersistentStore<?,E> store,List<E> entities) {
            this(store);
            this.entities=entities;
        }

        protected StoreTask(IdStore<I> source) {
            this.source=source;
        }

        public StoreTask(IdStore<I> source,I identity) {
            this(source);
            this.identity=identity;
        }

        public StoreTask(IdStore<I> source,List<I> identities) {
            this(source);
            this.identities=identities;
        }
    }

    class UpdateTask extends StoreTask {
        public UpdateTask(MapPersistentStore<?,E> store,E entity) {
            super(store,entity);
        }

        public UpdateTask(MapPersistentStore<?,E> store,List<E> entities) {
            super(store,entities);
        }

        public UpdateTask(IdStore<I> source,I identities) {
            super(source,identities);
        }

        public UpdateTask(IdStore<I> source,List<I> identities) {
            super(source,identities);
        }

        public Void call() {
            return runUpdate();
        }

        public Void runUpdate() {
            // Branches on whether store is set, then on whether the single item is non-null; a
            // task built with a list leaves that field null and takes the list call.
            if (store!=null) {
                if (entity != null){
                    store.update(entity);
                } else {
                    store.update(entities);
                }
            } else {
                if (identity!=null) {
                    source.update(identity);
                } else {
                    source.update(identities);
                }
            }
            return null;
        }

    }

    class InsertTask extends StoreTask {
        public InsertTask(MapPersistentStore<?,E> store,E entity) {
            super(store,entity);
        }

        public InsertTask(MapPersistentStore<?,E> store,List<E> entities) {
            super(store,entities);
        }

        public InsertTask(IdStore<I> source,I identities) {
            super(source,identities);
        }

        public InsertTask(IdStore<I> source,List<I> identities) {
            super(source,identities);
        }

        public Void call() {
            return runInsert();
        }

        public Void runInsert() {
            // Same dispatch as runUpdate, calling insert instead.
            if (store!=null) {
                if (entity != null){
                    store.insert(entity);
                } else {
                    store.insert(entities);
                }
            } else {
                if (identity != null){
                    source.insert(identity);
                } else {
                    source.insert(identities);
                }
            }
            return null;
        }

    }

    class DeleteTask extends StoreTask {
        public DeleteTask(MapPersistentStore<?,E> store,E entity) {
            super(store,entity);
        }

        public DeleteTask(MapPersistentStore<?,E> store,List<E> entities) {
            super(store,entities);
        }

        public DeleteTask(IdStore<I> source,I identity) {
            super(source,identity);
        }

        public Void call() {
            return runDelete();
        }

        public Void runDelete() {
            if (store!=null) {
                if (entity != null){
                    store.delete(entity);
                } else {
                    store.delete(entities);
                }
            } else {
                // An IdStore delete carries only a single identity, as DeleteTask has no IdStore
                // list constructor.
                source.delete(identity);
            }
            return null;
        }

    }

}
