/*
 * Adapts a Runnable to a Callable: call runs the runnable and always returns null, so its result
 * carries no value.
 */
package app.core;

import java.util.concurrent.Callable;

final class RunnableCallable
        implements Callable {


    final Runnable runnable;


    RunnableCallable(Runnable runnable) {
        this.runnable = runnable;
    }


    @Override
    public Object call() throws Exception {
        return runAsVoid();
    }


    public Void runAsVoid() {
        runnable.run();
        return null;
    }
}
