/*
 * Adapter base that exposes itself as the ad object and takes readiness and expiry from the
 * AdRequest stored by prepare.
 */
package app.core;

public abstract class AbstractVideoAd extends BaseAdAdapter implements AdHolderBase {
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
    public boolean isExpired() {
        return getRequest().isExpired();
    }
}
