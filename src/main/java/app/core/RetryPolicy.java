package app.core;

import com.google.android.gms.internal.zzr;

/**
 * How a request is retried: its timeout for the next attempt, the attempts made so far, and a
 * retry step that throws the error once no attempt is left.
 */
public interface RetryPolicy {
    int getCurrentTimeout();

    int getCurrentRetryCount();

    void retry(zzr error) throws zzr;
}
