/*
 * Base process for VAST video ads that produces a DisplayableAd either from a cached media file or
 * from a freshly parsed VAST body. A cached entry supplies the file path and the stored XML, which
 * become a VastAdTag pointing at that file. Otherwise VastParser parses the body with a media
 * selector sized to the screen and network, and the tag is kept only if its video URL is usable.
 * Both paths end in resolve, which asks the subclass's createAd for the ad, or releases the
 * semaphore at once when there is no tag. isFinished reports ready, which this class never sets
 * itself.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import java.io.File;

public abstract class VastAdChecker extends AdProcess {
    /**
     * Holds the AdRequest, which receives logs, errors, content length and video flags. adRequest
     * below holds the AdResponse whose body is parsed.
     */
    protected AdRequest adResponse;
    protected AdResponse adRequest;
    protected TimeoutSemaphore callback;
    protected boolean ready;

    protected abstract DisplayableAd createAd(VastAdTag vastAdTag);

    public VastAdChecker(AdRequest adResponse, AdResponse adRequest, TimeoutSemaphore callback) {
        this.adResponse = adResponse;
        this.adRequest = adRequest;
        this.callback = callback;

        adResponse.setVideoAd(true);
        adResponse.setCacheable(true);
    }

    @Override
    public DisplayableAd start() {
        AdType adType = adResponse.getAdConfig().getAdType();

        AdlibLogger.getInstance().info(adType, "[AbstractVastAdChecker] Checking " + adResponse.getAdNetwork() + " vast ad");
        if (adResponse.getCachedFileInfo() != null) {
            // Unchecked cast: the cached info must be a Pair of the media File and its VastData,
            // or this throws a ClassCastException.
            Pair<File, VastData> fileInfo = (Pair<File, VastData>) adResponse.getCachedFileInfo();
            String fileName = fileInfo.first.getAbsolutePath();
            String xmlResponse = fileInfo.second.getXmlResponse();
            adResponse.setContentLength(xmlResponse != null ? xmlResponse.getBytes().length : 0L);
            adResponse.setContentLength(AdUtils.getFileSize(fileName));

            VastAdTag vastAdTag = new VastAdTag(XmlDomUtils.toDocument(xmlResponse));
            // The tag is rebuilt from the stored XML, and its picked media file is set to the
            // local cached path.
            vastAdTag.setPickedMediaFileURL(fileName);

            return resolve(vastAdTag);

        } else {
            VastParser parser = new VastParser(createSelector(), adType);
            VastError error = parser.parse(adRequest.getBody());

            VastAdTag tag = parser.getAdTag();
            // A parse with no error is still rejected when the video URL is empty or normalizes to
            // empty. That case fires the tag's error tracking URL and falls through to
            // resolve(null).
            if (error == VastError.ERROR_NONE) {
                String videoUrl = tag.getVideoUrl();

                if (TextUtils.isEmpty(videoUrl) || TextUtils.isEmpty(AdUtils.normalizeUrl(videoUrl))) {
                    adResponse.addLog("VAST invalid video url [url=" + videoUrl + "] [redirects=" + parser.getRedirectDepth() + "]");
                    AdUtils.fireTracking(adType, "error", tag.getErrorUrl());

                } else {
                    adResponse.addLog("[redirects=" + parser.getRedirectDepth() + "]");
                    return resolve(tag);
                }
            } else {
                // Missing ad tags count as UNFILLED; any other parse error uses the request's
                // default error code.
                adResponse.setError(error == VastError.ERROR_MISSING_AD_TAGS ? AdErrorCode.UNFILLED : adResponse.getDefaultError());
                adResponse.addLog("VAST load error [error=" + error + "] [redirects=" + parser.getRedirectDepth() + "]");
                // The parser may have produced no tag on failure, so error tracking fires only
                // when a tag exists.
                if (tag != null) {
                    AdUtils.fireTracking(adType, "error", tag.getErrorUrl());
                }
            }

            return resolve(null);
        }
    }

    /**
     * Returns null whenever there is no tag, after releasing the semaphore. When a tag exists,
     * this method does not release the semaphore.
     */
    private DisplayableAd resolve(VastAdTag vastAdTag) {
        DisplayableAd adCallback = null;
        if (vastAdTag != null) {
            adCallback  = createAd(vastAdTag);

        } else {
            callback.release();
        }

        return adCallback;
    }

    // Full screen size on Wi-Fi or without a network, half of it otherwise
    private MediaFileSelector createSelector() {
        NetworkInfo active = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean isWifi = active == null || active.getType() == ConnectivityManager.TYPE_WIFI;

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        int width = isWifi ? dm.widthPixels : dm.widthPixels / 2;
        int height = isWifi ? dm.heightPixels : dm.heightPixels / 2;

        return new ClosestMediaFileSelector(width, height);
    }

    @Override
    public boolean isFinished() {
        return ready;
    }

    @Override
    public void cancel() {

    }
}
