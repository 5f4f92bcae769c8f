/*
 * Native adapter base that exposes itself as the ad object and always reports not ready.
 */
package app.core;

public abstract class AbstractNativeAd extends BaseAdAdapter implements AiMatchNativeAd {

    @Override
    public AdRequest getRequest() {
        return request;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    protected Object getAdObject()
    {
        return this;
    }
}
