/*
 * Contract for ad adapters: prepare configures the adapter before load is handed the semaphore to
 * signal.
 */
package app.core;

import java.util.List;

public interface AdInterface
{
    void prepare(AdLoadContext context, AdPreferences adPreferences, AdRequest request, AdPlacementBase adRequest);

    void load(AdRequest request, TimeoutSemaphore semaphore);

    void cancel();

    List<?> getAds();

    String getErrorMessage();
}
