/*
 * Full-screen adapter base whose readiness and dismissal state come from the AdRequest stored by
 * prepare; cancelling the ad dismisses it.
 */
package app.core;

public abstract class AbstractFullScreenAd extends BaseAdAdapter implements Dismissable
{
    @Override
    public AdRequest getRequest() {
        return request;
    }

    @Override
    protected Object getAdObject() {
        return this;
    }

    @Override
    public boolean isReady() {
        return AdUtils.isRequestValid(getRequest());
    }

    @Override
    public boolean isDismissed() {
        return getRequest().isDismissed();
    }

    @Override
    public void cancel() {
        dismiss();
    }
}
