/*
 * Exposes URI tagging, touch recording and signal queries through wrapped objects: each method
 * unwraps its arguments with ObjectWrapper and hands them to an AdIdentifierProvider or to a
 * ClickTracker built on that provider. When the service is not cookieless, an AdInfoStore also
 * keeps advertising-id info given to setAdvertisingId. The infoSent flag then makes the next
 * getSignals call merge the store's signals into the provider's output once, after which the flag
 * is cleared.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.internal.zzaw;

@Keep
public final class AdIdentifierService extends AdServiceStub {
    private final AdIdentifierProvider identifierProvider;
    private final AdInfoStore secondaryStore;
    private final ClickTracker clickTracker;
    /**
     * Set only by setAdvertisingId and cleared by getSignals after one merge, so each stored info
     * is merged into at most one signals result.
     */
    private boolean infoSent = false;

    public AdIdentifierService(String type, Context context, boolean isCookieless) {
        identifierProvider = AdIdentifierProvider.create(type, context, isCookieless);
        // Created after the provider because the tracker takes the provider as its source.
        clickTracker = new ClickTracker(identifierProvider);
        // Cookieless instances get no store, which makes setAdvertisingId return false and skips
        // the merge in getSignals.
        secondaryStore = isCookieless ? null : AdInfoStore.create(context);
    }

    /**
     * Unwraps the URI and context, asks the tracker for a click or non-click URI and wraps the
     * result; if the tracker throws zzaw, the caller gets null instead of a wrapper.
     */
    private IObjectWrapper processUri(IObjectWrapper wrapped, IObjectWrapper ctx, boolean isClick) {
        try {
            Uri uri = (Uri) ObjectWrapper.unwrap(wrapped);
            Context context = (Context) ObjectWrapper.unwrap(ctx);
            return ObjectWrapper.wrap(isClick ? clickTracker.getClickUri(uri, context) : clickTracker.getUri(uri, context));
        } catch (zzaw e) {
            return null;
        }
    }

    @Override
    public String getType() {
        return "ms";
    }

    @Override
    public IObjectWrapper nonClickUri(IObjectWrapper wrappedUri, IObjectWrapper appContext) {
        return processUri(wrappedUri, appContext, false);
    }

    @Override
    public boolean isClick(IObjectWrapper wrappedUri) {
        Uri uri = (Uri) ObjectWrapper.unwrap(wrappedUri);
        return clickTracker.isClickUri(uri);
    }

    @Override
    public boolean isTracking(IObjectWrapper wrappedUri) {
        Uri uri = (Uri) ObjectWrapper.unwrap(wrappedUri);
        return clickTracker.isTrackingUri(uri);
    }

    @Override
    public void recordTouch(IObjectWrapper wrappedEvent) {
        MotionEvent motionEvent = (MotionEvent) ObjectWrapper.unwrap(wrappedEvent);
        clickTracker.recordTouch(motionEvent);
    }

    @Override
    public IObjectWrapper clickUri(IObjectWrapper wrappedUri, IObjectWrapper appContext) {
        return processUri(wrappedUri, appContext, true);
    }

    @Override
    public String getQueryInfo(IObjectWrapper wrappedContext) {
        // Same as getSignals with a null config, so it also uses up any pending stored info.
        return this.getSignals(wrappedContext, null);
    }

    @Override
    public String getSignals(IObjectWrapper context, byte[] config) {
        Context concreteContext = (Context) ObjectWrapper.unwrap(context);
        String output = identifierProvider.getSignals(concreteContext, config);
        // Example: after setAdvertisingId(id, true), the first call returns the merged provider
        // and store signals, and a second call returns the provider's output alone.
        if (secondaryStore != null && infoSent) {
            String signals = secondaryStore.getSignals(concreteContext, config);
            output = secondaryStore.merge(output, signals);
            infoSent = false;
        }
        return output;
    }

    @Override
    public void setBaseUrl(String url) {
        clickTracker.setBaseUrl(url);
    }

    @Override
    public void addMapping(String type, String rule) {
        clickTracker.setMapping(type, rule);
    }

    @Override
    public String getQueryInfoWithKey(IObjectWrapper context, String key) {
        Context concreteContext = (Context) ObjectWrapper.unwrap(context);
        return identifierProvider.getIdentifier(concreteContext, key);
    }

    @Override
    public boolean setAdvertisingId(String id, boolean trackedEnabled) {
        // Without a store the id is not kept, and false tells the caller it was ignored.
        if (secondaryStore == null) {
            return false;
        }
        final AdvertisingIdClient.Info info = new AdvertisingIdClient.Info(id, trackedEnabled);
        secondaryStore.store(info);
        infoSent = true;
        return true;
    }
}
