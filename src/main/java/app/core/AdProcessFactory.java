/*
 * Maps the ad network named on a request to the AdProcess that will load and check that network's
 * ad, casting the untyped ad object to the type that network's loader delivers. Dismissable
 * networks get a DismissableAdAdapter, HTML networks an HtmlAdAdapter, and VAST networks a
 * VastAdAdapter. Native-style networks wrap a network-specific view, built on the activity wrapper
 * held by AdlibManager, in a NativeAdProcess. AiMatch bodies are inspected: a JSON body's Type
 * field picks a native or video process, and a body that fails to parse falls back to HTML. Each
 * process built here receives the caller's TimeoutSemaphore.
 */
package app.core;

import com.facebook.ads.NativeAd;
import com.flurry.android.ads.FlurryAdNative;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.adlib.activities.ActivityWrapper;

import java.util.List;

import org.json.JSONObject;

public class AdProcessFactory {
    /**
     * The type parameter T adds no checking: each branch casts ad unchecked, so an ad object of
     * the wrong type for its network fails with a ClassCastException at this point. For example, a
     * Flurry request must come with a FlurryAdNative. The Pinger branch ignores ad entirely and
     * reads the native ad from the request instead.
     */
    public static <T> AdProcess create(AdRequest response, T ad, TimeoutSemaphore semaphore) {
        switch (response.getAdNetwork()) {
            case AdColony:
            case Melsadex:
            case Millennial:
            case MillennialSdkStatic:
            case MillennialPerformance:
            case GoogleAdExchange:
                return new DismissableAdAdapter((Dismissable) ad, response, semaphore);

            case Aerserv:
            case Verve:
            case JiWire:
            case Att:
            case Inneractive:
            case Nexage:
            case NexagePerformance:
            case OpenX:
            case Rubicon:
            case Smaato:
            case SmaatoPremium:
            case XAd:
                return new HtmlAdAdapter(response, (AdResponse) ad, semaphore);

            case VASTAerserv:
            case VASTNexage:
            case VASTInneractive:
            case VASTXad:
            case VASTAiMatch:
            case VASTInMobi:
            case VASTvDopia:
                return new VastAdAdapter(response, (AdResponse) ad, semaphore);

            case AiMatch:
                return createAiMatchAd((AdResponse) ad, response, semaphore);

            case Flurry:
                return new NativeAdProcess(new FlurryNativeAd(getActivityWrapper(), (FlurryAdNative) ad, response), semaphore);

            case Pinger:
                return new NativeAdProcess(new PingerNativeAdView(getActivityWrapper(), response.getNativeAd(), response), semaphore);

            case TapJoyOfferwall:
                return new NativeAdProcess(new TapjoyOfferwallView(getActivityWrapper(), (List) ad, response), semaphore);

            case FacebookSdkVideo:
                // Only banners use the video-capable FacebookVideoNativeAd; every other ad type
                // for this network gets the plain FacebookNativeAd view.
                if (response.getAdType() == AdType.BANNER) {
                    return new NativeAdProcess(new FacebookVideoNativeAd(getActivityWrapper(), (NativeAd) ad, response), semaphore);
                } else {
                    return new NativeAdProcess(new FacebookNativeAd(getActivityWrapper(), (NativeAd) ad, response), semaphore);
                }

            case FlurrySdkVideo:
                return new NativeAdProcess(new FlurryVideoAdView(getActivityWrapper(), (FlurryAdNative) ad, response), semaphore);

            case InneractiveNative:
                return new NativeAdProcess(new InneractiveNativeAdView(getActivityWrapper(), (AdConfig) ad, response), semaphore);

            case FlurryApi:
            case FlurryApi2:
                return new NativeAdProcess(new JsonNativeAdView(getActivityWrapper(), (JSONObject) ad, response), semaphore);

            case InMobiAction:
                return new NativeAdProcess(new PubContentNativeAdView(getActivityWrapper(), (String) ad, response), semaphore);

            case Outbrain:
                return new NativeAdProcess(new NativeAdHolder(getActivityWrapper(), (AdResponse) ad, response), semaphore);

            case TripleLift:
                return new NativeAdProcess(new TripleLiftNativeAdView(getActivityWrapper(), (String) ad, response), semaphore);

            case Facebook:
                return new NativeAdProcess(new FacebookNativeBase(getActivityWrapper(), (NativeAd) ad, response), semaphore);

            case GoogleSdkNative:
                return new NativeAdProcess(new GoogleNativeAdView(getActivityWrapper(), (GoogleNativeAd) ad, response), semaphore);

            case MillennialSdkNative:
                return new NativeAdProcess(new MillennialNativeAdView(getActivityWrapper(), (com.millennialmedia.NativeAd) ad, response), semaphore);

            default:
                // An unlisted network is passed to Preconditions2.check with BuildFlags.DEBUG and
                // the network name, and then produces null, so callers must be ready for a null
                // process.
                Preconditions2.check(BuildFlags.DEBUG, "Unhandled common ad network = " + response.getAdNetwork());
                return null;
        }
    }

    /**
     * Picks the AiMatch process from the body's Type field. Native_Image_To_Video becomes a
     * VideoNativeAd inside a NativeAdProcess, and Native_Autoplay_Video becomes a VideoAdAdapter.
     * Any other or missing Type becomes an AiMatchNativeAd.
     */
    private static AdProcess createAiMatchAd(AdResponse adResponse, AdRequest adRequest, TimeoutSemaphore semaphore) {
        try {
            JSONObject jsonObject = JSONObjectInstrumentation.init(adResponse.getBody());
            String creativeType = jsonObject.optString("Type");
            switch (creativeType) {
                case "Native_Image_To_Video":
                    return new NativeAdProcess(new VideoNativeAd(getActivityWrapper(), adResponse, adRequest), semaphore);
                case "Native_Autoplay_Video":
                    return new VideoAdAdapter(adRequest, adResponse, semaphore);
                default:
                    return new NativeAdProcess(new AiMatchNativeAd(getActivityWrapper(), adResponse, adRequest), semaphore);
            }

        } catch (Exception e) {
            // Any exception inside the try lands here, whether it comes from JSON parsing or from
            // building the native or video process, so the ad falls back to the HTML adapter
            // instead of failing the request.
            AdlibLogger.getInstance().debug(adRequest.getAdType(), "AiMatch response is not JSON. Treating ad as HTML.");
            return new HtmlAdAdapter(adRequest, adResponse, semaphore);
        }
    }

    /**
     * Read from AdlibManager on every call, so each view is built against whichever activity
     * wrapper is current at that moment.
     */
    private static ActivityWrapper getActivityWrapper() {
        return AdlibManager.getInstance().getActivityWrapper();
    }
}
