/*
 * Base for tasks that run against an Android Context and two Handlers, the second one passed in as
 * the background handler; subclasses reach all three through protected fields. The three are
 * supplied together by setContextualComponents, and a Callback can be stored to receive the
 * finished task.
 */
package app.core;

import android.content.Context;
import android.os.Handler;

public abstract class ContextualTask {
    protected Context context;
    /**
     * secondHandler holds whatever was passed as backgroundHandler.
     */
    protected Handler handler, secondHandler;

    public static interface Callback {
        void onControlUnitFinished(ContextualTask controlUnit);
    }

    private Callback callback;

    public void setContextualComponents(Context context, Handler handler, Handler backgroundHandler) {
        this.context = context;
        this.handler = handler;
        secondHandler = backgroundHandler;
    }

    /**
     * Throws unless setContextualComponents was called with a non-null context and both handlers.
     * Call it before executing.
     */
    public void checkComponents() {
        if (context == null || handler == null || secondHandler == null) {
            throw new RuntimeException(getClass().getName()
                    + " has no contextual components, call setContextualComponents() before calling execute");
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
