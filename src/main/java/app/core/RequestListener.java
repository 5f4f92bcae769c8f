/*
 * Callbacks a task reports to when it starts, ends and is cancelled.
 */
package app.core;

public interface RequestListener {
    void onStart(BaseTask request);

    void onEnd(BaseTask request);

    void onCancel(BaseTask request);
}
