/*
 * Builds a TapjoyRequestInfo from the currency id and secret key in AdlibManager's ad policy
 * params. It adds session, advertising id, OS API level, tracking limit, language, country, screen
 * size and network operator, plus optional ad values from the load context's Info.
 * getRequestBuilder returns whatever prepare last built.
 */
package app.core;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Locale;

public class TapjoyAdRequest extends AbstractAdRequest {
    private TapjoyRequestInfo requestInfo;

    @Override
    public void prepare(AdLoadContext loadContext, AdPreferences preferences, AdRequest request, AdPlacementBase placement) {
        String currencyId = AdlibManager.getInstance().getAdPolicyParams().getTapjoy().getCurrencyId();
        String secret = AdlibManager.getInstance().getAdPolicyParams().getTapjoy().getSecretKey();
        // Only the currency id is logged; the secret key goes into the request info but not into
        // the log.
        AdlibLogger.getInstance().debug(AdlibLogger.LogArea.SDK, "Attempting to set Tapjoy ad. currencyId=" + currencyId);

        requestInfo = new TapjoyRequestInfo(currencyId, secret, preferences.getGoogleAdvertisingId(), request.getPlacementId());
        requestInfo.setSessionId(AdlibManager.getInstance().getAdServerSessionId());
        // Two advertising ids are supplied: the constructor receives the one from preferences, and
        // this call sets the one AdUtils reads from the context.
        requestInfo.setAdvertisingId(AdUtils.getAdvertisingId(loadContext.getContext()));
        // Sends the numeric API level as a string, for example "28", not the release name.
        requestInfo.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
        requestInfo.setLimitAdTracking(AdPreferences.getInstance().isLimitAdTrackingEnabled());
        requestInfo.setCurrencyId(currencyId);

        Info info = loadContext.getInfo();
        // Ad values are sent only when the load context carries an Info; otherwise they are left
        // unset.
        if (info != null) {
            requestInfo.setAdValues(info.getValue(), loadContext.getSessionId(), loadContext.getCount());
        }

        // The language code is upper-cased, so en becomes EN.
        requestInfo.setLanguage(Locale.getDefault().getLanguage().toUpperCase());
        requestInfo.setCountry(AdlibManager.getInstance().getDeviceCountry());

        Pair<Integer, Integer> size = AdUtils.getScreenSize(loadContext.getContext());

        // Width and height are set only when a screen size is known, and both are sent as decimal
        // strings.
        if (size != null) {
            int width = 0;
            int height = 0;

            if (size != null) {
                width = size.first;
                height = size.second;
            }

            requestInfo.setWidth(String.valueOf(width));
            requestInfo.setHeight(String.valueOf(height));
        }

        String carrier = AdUtils.getNetworkOperator(loadContext.getContext());
        // A null or empty operator is sent as an empty string, never as null.
        requestInfo.setCarrier(TextUtils.isEmpty(carrier) ? "" : carrier);
    }

    @Override
    public BaseAdRequest getRequestBuilder() {
        return requestInfo;
    }
}
