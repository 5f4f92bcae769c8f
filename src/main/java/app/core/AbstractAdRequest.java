/*
 * Base for adapters that fetch ads through a BaseAdRequest builder supplied by subclasses. load
 * copies targeting (age, gender, location, zip), the timeout and the tag onto the builder,
 * registers this object as its listener and logs the request URL. The builder reports back through
 * handleMessage, which stores the received ads, updates the AdRequest and releases the semaphore
 * saved by load, so load has to run before any message arrives.
 */
package app.core;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public abstract class AbstractAdRequest extends AdTargetingBase implements MessageListener {

    /**
     * Set by load and read by handleMessage, so a message that arrives before load would find both
     * fields null.
     */
    private AdRequest request;
    private Semaphore semaphore;
    /**
     * Results of the last successful message; null until one arrives, and left unchanged by an
     * error message.
     */
    private List<Object> ads;

    @Override
    public void load(AdRequest request, TimeoutSemaphore semaphore) {
        DebugChecksBase.check(
                BuildFlags.DEBUG && semaphore != null,
                "The provided semaphore is null");

        this.semaphore = semaphore;
        this.request   = request;

        BaseAdRequest builder = getRequestBuilder();
        Info info = getAdContext().getInfo();

        // Each targeting value is added only when the eligibility check in AdTargetingBase allows
        // it for this request's priority.
        if (isAgeEligible(request)) {
            builder.setAge(getAgeMin());
        }

        if (isGenderEligible(request)) {
            builder.setGender(getAgeMax());
        }

        if (isLocationEligible(request)) {
            builder.setLocation(getLocation());
        }

        // Runs only when the device country equals the US constant and Info has a non-empty
        // gender-name string; that string is passed to the builder as the zip. For a YpAdRequest
        // the second argument is true when no location was found.
        if (info != null && !TextUtils.isEmpty(info.getGenderName()) && AdlibManager.getInstance().getDeviceCountry().equals(CountryCodes.countryUs)) {
            if (builder instanceof YpAdRequest) {
                ((YpAdRequest) builder).setLocationOrZip(info.getGenderName(), getLocation() == null);
            } else {
                builder.setZip(info.getGenderName());
            }
        }

        builder.setTimeout(request.getRequestInfo().getTimeout());
        builder.setRequestTag(request.getRequestTag());
        // Registering this object is what routes the builder's results into handleMessage.
        builder.setListener(this);

        AdLogHelper.logAdParts(
                request.getAdType(),
                AdLogHelper.formatAdUdid(String.valueOf(request.getId())),
                AdLogHelper.formatAdNetwork(request.getNetwork().getType()),
                AdLogHelper.formatTag("AdRequest-URL", builder.getFullUrl()),
                builder.getFallbackUrl() != null
                        ? AdLogHelper.formatTag("AdRequest-body" ,builder.getFallbackUrl())
                        : "");
    }

    @Override
    public void handleMessage(BaseTask task, Message msg) {

        // A non-list payload is wrapped, so a single ad object becomes a one-element list; a null
        // payload gives a list holding null, which notifyAds then skips.
        if (!AdMessageNames.isErrorMessage(msg)) {
            if (msg.obj instanceof List) {
                ads = (List) msg.obj;
            } else {
                ads = new ArrayList<>();
                ads.add(msg.obj);
            }

            // Only an AdResponse carries a body; the URL is read back from this adapter's own
            // builder.
            if (msg.obj instanceof AdResponse) {
                request.setBody(((AdResponse) msg.obj).getBody());
                request.setUrl(getRequestBuilder().getFullUrl());
            }

            request.setAccuracy(((BaseAdRequest) task).getAccuracy());
            request.setPlacement(((BaseAdRequest) task).getPlacement());

            notifyAds(ads);
        } else {
            // -5 means no fill
            request.setErrorCode(msg.arg1 == -5 ? AdErrorCode.UNFILLED : AdErrorCode.GENERAL_ERROR);
        }

        // Released on both the success and the error path, so the waiting loader is freed either
        // way.
        semaphore.release();
    }

    /**
     * Calls onAdReceived once per non-null entry; a null or empty list does nothing.
     */
    private void notifyAds(List<?> ads) {
        if (ads != null && !ads.isEmpty()) {
            for (Object ad : ads) {
                if (ad != null) {
                    onAdReceived(ad);
                }
            }
        }
    }

    @Override
    public List<?> getAds() {
        return ads;
    }

    @Override
    public String getErrorMessage() {
        // Falls back to the fixed text when there is no builder or its description is empty.
        if (getRequestBuilder() != null) {
            return !TextUtils.isEmpty(getRequestBuilder().getErrorDescription()) ? getRequestBuilder().getErrorDescription() : "No error available";
        }

        return "No error available";
    }

    protected void onAdReceived(Object target) { }

    @Override
    public void cancel() {
        // Relies on the builder existing, which for subclasses such as DefaultAdRequest means
        // prepare has run.
        getRequestBuilder().cancel();
    }

    public abstract BaseAdRequest getRequestBuilder();

    protected Context getContext() {
        return AdlibManager.getInstance().getConfig().getContext();
    }

    protected AdLoadContext getAdContext() {
        return AdlibManager.getInstance().getConfig();
    }
}
