package app.core;

import android.content.Context;

import app.core.AppLogger.StepTimer;

/**
 *
 * The template method pattern is used to enforce a flow in the sync operations.
 *
 *  In order to execute this stack of operations first call initialize to set the Context and the time logger,
 *  then call execute to start the chain of operations.
 *
 */
public abstract class AbstractSyncOperation<O> {

    protected Context context;
    protected StepTimer timeLogger;

    /**
     * The method responsible for initializing the operation
     * @param context The context used by the operation
     * @param timeLogger Used to log time performance for each operation
     */
    public AbstractSyncOperation initialize(Context context, StepTimer timeLogger) {
        this.context = context;
        this.timeLogger = timeLogger;
        // Returns this so initialize(...).execute() can be chained.
        return this;
    }

    /**
     * Starts execution of the template pattern.
     * The before is triggered first, then during and last the after.
     *
     *
     * @return Object O
     */
    public final O execute() {
        // Both fields must be set by initialize; otherwise the check fails and null is returned
        // without running any step.
        if (this.context == null || this.timeLogger == null) {
            ConditionChecks.checkCondition(false, "AbstractContactSyncOperation execute failed - Call initialize first !");
            ErrorReporter.report(new RuntimeException("AbstractContactSyncOperation execute failed - Call initialize first !"));
            return null;
        }

        // Each step receives the previous step's output.
        return after(during(before()));
    }

    /**
     * Default hooks ignore their input and return null, so a subclass must override every step
     * whose result matters.
     */
    protected O before() { return null; }

    protected O during(O input) {
        return null;
    }

    protected O after(O input) {
        return null;
    }



}
