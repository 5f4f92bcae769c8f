/*
 * Concrete AbstractAdRequest whose prepare builds a fresh YpAdRequest from the placement,
 * preferences and session id; the builder stays null until prepare runs, and load needs it.
 */
package app.core;

public class DefaultAdRequest extends AbstractAdRequest
{
    private YpAdRequest builder;

    @Override
    public void prepare(AdLoadContext context, AdPreferences preferences, AdRequest request, AdPlacementBase adRequest) {
        builder = new YpAdRequest();

        builder.setApiKey(adRequest.getPlacement());
        builder.setUserAgent(preferences.getUserAgent());
        builder.setIp(AdlibManager.getInstance().getAdServerSessionId());
        builder.setVisitorId(preferences.getGoogleAdvertisingId());
        builder.setTest(preferences.isAdTestMode());
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return builder;
    }
}
