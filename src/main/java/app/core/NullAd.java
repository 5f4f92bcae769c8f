/*
 * Placeholder adapter that does no work: load releases the semaphore at once and getAds returns
 * one plain Object, so a load finishes immediately with one result and no error.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class NullAd implements AdInterface
{
    @Override
    public void load(AdRequest request, TimeoutSemaphore semaphore) {
        semaphore.release();
    }

    @Override
    public List<?> getAds() {
        List<Object> container = new ArrayList<>();
        container.add(new Object());
        return container;
    }

    @Override
    public String getErrorMessage() {
        return "No error available";
    }

    @Override
    public void cancel() {}

    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest request, AdPlacementBase adRequest) {

    }
}
