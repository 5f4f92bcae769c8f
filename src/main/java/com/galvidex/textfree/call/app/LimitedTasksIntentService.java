package com.galvidex.textfree.call.app;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core.ArgumentChecks;
import app.core.BuildFlags;
import app.core.DebugChecksBase;

/**
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 * See also {@link android.app.IntentService}.
 */
public class LimitedTasksIntentService extends IntentService {

    /**
     * Stores count of currently executing tasks for each action intent.
     */
    private Map<String, Integer> taskCounts = new ConcurrentHashMap<>();

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public LimitedTasksIntentService(String name) {
        // Allows at most "task_limit" pending intents per action; the count rises in onStart and
        // falls in onHandleIntent.
        super(name);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // You can only use LimitedTasksIntentService for unique actions.
        ArgumentChecks.checkArgument(!BuildFlags.debugBuild || !TextUtils.isEmpty(intent.getAction()),
                "Action is not allowed to be empty or null");

        // A refused intent is swapped for one with an empty action, so the start id still reaches
        // IntentService and its start bookkeeping stays intact.
        if (!hasReachedTaskLimit(intent)) {
            incrementTaskCount(intent);
            super.onStart(intent, startId);
        } else {
            // decrementTaskCount skips empty actions, so this placeholder leaves every count
            // unchanged.
            super.onStart(new Intent(""), startId);
        }
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               android.content.Context#startService(android.content.Intent)}.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        // Subclasses that override this must still call it, or their action's count never falls
        // and later intents stay refused.
        decrementTaskCount(intent);
    }

    private boolean hasReachedTaskLimit(Intent intent) {
        // No "task_limit" extra means no limit at all.
        if ((intent != null) && intent.hasExtra("task_limit")) {
            int taskLimit = intent.getIntExtra("task_limit", 0);
            Integer taskCount = taskCounts.get(intent.getAction());

            // An action with no recorded count is always admitted, even with a limit of 0. With
            // limit 2 and count 2, the intent is refused.
            if ((taskCount != null) && taskCount >= taskLimit) {
                return true;
            }
        }

        return false;
    }

    private synchronized void incrementTaskCount(Intent intent) {
        if (intent == null) {
            return;
        }

        String actionName = intent.getAction();
        Integer taskCount = taskCounts.get(actionName);

        if (taskCount == null) {
            taskCount = 0;
        }

        taskCount++;
        // Counts are kept per action string, so intents that share an action share one limit.
        taskCounts.put(actionName, taskCount);
    }

    private synchronized void decrementTaskCount(Intent intent) {
        if (intent == null) {
            return;
        }

        String actionName = intent.getAction();

        if (TextUtils.isEmpty(actionName)) {
            return;
        }

        Integer taskCount = taskCounts.get(actionName);
        DebugChecksBase.checkState(!BuildFlags.debugBuild || ((taskCount != null) && (taskCount > 0)), "Count is invalid for: " + actionName);
        taskCount--;
        taskCounts.put(actionName, taskCount);
    }
}
