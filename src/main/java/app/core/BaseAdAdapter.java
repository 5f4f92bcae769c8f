/*
 * Base for SDK-backed adapters: prepare stores the request, links it back to this adapter and
 * hands setup to onLoad; load stores the semaphore and then calls loadAd. Subclasses release the
 * semaphore from their SDK callbacks, so it is stored before loadAd runs.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.galvidex.adlib.activities.ActivityWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdAdapter extends AdTargetingBase implements AdInterface {

    protected AdRequest request;
    protected TimeoutSemaphore semaphore;
    /**
     * Empty means no error; getErrorMessage then returns the fixed text.
     */
    protected String errorMessage = "";

    @Override
    public void prepare(AdLoadContext adContext, AdPreferences adPrefs, AdRequest request, AdPlacementBase adRequest) {
        this.request = request;
        this.request.setAdapter(this);
        // The flag is read before onLoad runs, so it cannot depend on anything onLoad sets.
        this.request.setPrefetchOnly(isPrefetchOnly());
        onLoad(adContext, adPrefs, adRequest);
    }

    @Override
    public void load(AdRequest request, TimeoutSemaphore semaphore) {
        this.semaphore = semaphore;

        loadAd();
    }

    @Override
    public void cancel() {
    }

    protected abstract void loadAd();

    protected abstract void onLoad(AdLoadContext context, AdPreferences preferences, AdPlacementBase adRequest);

    /**
     * False before load, since no semaphore is stored yet.
     */
    protected boolean isSemaphoreTimedOut() {
        return semaphore != null && semaphore.isTimedOut();
    }

    protected abstract Object getAdObject();

    protected boolean isPrefetchOnly() {
        return false;
    }

    @Override
    public List<?> getAds() {
        List<Object> ads = new ArrayList<>();
        ads.add(getAdObject());
        return ads;
    }

    @Override
    public String getErrorMessage() {
        return TextUtils.isEmpty(errorMessage) ? "No error available" : errorMessage;
    }

    protected ActivityWrapper getActivity() {
        return AdlibManager.getInstance().getActivityWrapper();
    }

    protected AdLoadContext getAdContext() {
        return AdlibManager.getInstance().getConfig();
    }

    protected Context getContext() {
        return getAdContext().getContext();
    }
}
