package app.core;

import com.google.android.gms.internal.zzr;

public class DefaultRetryPolicy implements RetryPolicy
{
    /** The current timeout in milliseconds. */
    private int currentTimeoutMs;

    /** The current retry count. */
    private int attemptCount;

    /** The maximum number of attempts. */
    private final int maxRetries;

    /** The backoff multiplier for the policy. */
    private final float backoffMultiplier;

    /**
     * Constructs a new retry policy.
     * @param initialTimeoutMs The initial timeout for the policy.
     * @param maxRetries The maximum number of retries.
     * @param backoffMultiplier Backoff multiplier for the policy.
     */
    public DefaultRetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    /**
     * Creates a retry policy with default values
     */
    public DefaultRetryPolicy() {
        // Defaults are a 2500 ms timeout, one retry and multiplier 1, so each retry doubles the
        // timeout.
        this(2500, 1, 1f);
    }

    /**
     * Returns the current timeout.
     */
    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /**
     * Returns the count attempted thus far.
     */
    @Override
    public int getCurrentRetryCount() {
        return attemptCount;
    }

    /**
     * Prepares for the next retry by updating the backoff.
     * @param error The error for the retry.
     * @throws zzr If there are no more attempts remaining in this request's policy.
     */
    @Override
    public void retry(zzr error) throws zzr {
        attemptCount++;
        // The timeout grows by itself times the multiplier and is truncated back to int. For
        // example, 2500 with multiplier 1 becomes 5000.
        currentTimeoutMs += (currentTimeoutMs * backoffMultiplier);
        // The count is raised before this check. With maxRetries 1, the first retry passes (1 <=
        // 1) and the second throws the given error.
        if (!hasAttemptRemaining()) {
            throw error;
        }
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptRemaining() {
        return attemptCount <= maxRetries;
    }
}
