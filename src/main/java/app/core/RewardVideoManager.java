/*
 * Keeps at most one reward video ad and a three-value load state, and tells registered
 * StateListeners whenever that state changes. Loaded ads arrive as dispatcher messages with code
 * 2086 and are reposted onto the manager's own Handler, where they become the current ad.
 * completeAd consumes a ready ad, reports its impression and asks AdLoader for the next one
 * through ensureAdLoaded. destroy undoes the loader entry and the registration, then clears the
 * singleton.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class RewardVideoManager implements MessageListener, Handler.Callback {

    /**
     * Created lazily on first use and set back to null by destroy, so the next getInstance builds
     * a fresh, newly registered manager.
     */
    private static RewardVideoManager instance;
    /**
     * Stays 0 until the first completed ad, which makes isRecentlyShown false until then.
     */
    private long lastShownTime;

    public static RewardVideoManager getInstance() {
        if (instance == null) {
            instance = new RewardVideoManager();
        }
        return instance;
    }

    // 0: no ad, 1: loading, 2: ad ready
    private int state;
    private AiMatchNativeAd currentAd;
    /**
     * A Handler built without a Looper uses the Looper of the creating thread, so the first
     * getInstance call must run on a thread that has one, and ads are taken in on that thread.
     */
    private Handler handler = new Handler(this);
    private List<StateListener> listeners = new ArrayList<>();


    public interface StateListener {
        void onStateChanged(int state);
    }

    private RewardVideoManager() {
        // State is already 0 here, so no listeners are notified.
        setState(0);
        registerHandler();
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    private void registerHandler() {
        RequestDispatcher.getInstance().addListener(2086, this);
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    public int getState() {
        return state;
    }

    public boolean isAdReady() {
        // All three conditions must hold; an ad that has expired counts as not ready even though
        // the state can still read 2.
        return currentAd != null && currentAd.getAdRequest().isLoaded() && !currentAd.isExpired();
    }

    /**
     * Consumes the ready ad, records its impression and requests a new one.
     */
    public void completeAd() {
        if (isAdReady()) {
            currentAd.destroy();
            recordImpression(currentAd.getAdRequest());
            lastShownTime = System.currentTimeMillis();
            setState(0);
            currentAd = null;
        }
        // Runs whether or not an ad was consumed, so calling completeAd with no ready ad still
        // starts a load.
        ensureAdLoaded();
    }

    public void ensureAdLoaded() {
        // Only one VIDEO_REWARD load is queued at a time; when one is already queued, the call
        // leaves the state unchanged.
        if (!AdLoader.contains(PreferenceKey.VIDEO_REWARD)) {
            AdLoader.add(PreferenceKey.VIDEO_REWARD);
            setState(1);
        }
    }

    public boolean isRecentlyShown() {
        // The window is 120000 ms: an ad shown 90 s ago counts as recent, one shown 121 s ago does
        // not.
        return (System.currentTimeMillis() - lastShownTime) < 120 * 1000L;
    }

    public void resetLastShownTime() {
        lastShownTime = 0L;
    }

    @Override
    public void handleMessage(BaseTask task, Message msg) {
        // Posts a copy so the sender keeps its own Message and the work runs on the manager's
        // Handler thread.
        Message m = Message.obtain(msg);
        handler.sendMessage(m);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2086:
                currentAd = (AiMatchNativeAd) msg.obj;
                // A message with a null obj returns the state to 0 instead of 2.
                setState(currentAd != null ? 2 : 0);
                break;
            default:
                // Returning false lets the Handler fall through to its own handling for other
                // codes.
                return false;
        }
        return true;
    }

    public void reset() {
        setState(0);
        currentAd = null;
    }

    public void destroy() {
        AdLoader.remove(PreferenceKey.VIDEO_REWARD);
        RequestDispatcher.getInstance().unregisterListener(this);
        reset();
        instance = null;
    }

    private void setState(int state) {
        // Only 0, 1 and 2 are valid states.
        AdAssert.check((state >= 0) && (state <= 2), "Invalid state");

        // Setting the current value again is ignored, so listeners are notified only on a real
        // change.
        if (getState() != state) {
            this.state = state;
            notifyListeners();
        }
    }

    private void recordImpression(AdRequest adRequest) {
        adRequest.setShownTime(System.currentTimeMillis());

        // Stamps the shown time, collects layout stats, starts tracking, then reports an
        // impression built from the response's counts, latencies and events, and finally posts and
        // stores the request.
        AdLayout layout = ImpressionReportManager.collectStats(AdType.VIDEO_REWARD);
        ImpressionReportManager.startTracking(AdType.VIDEO_REWARD, adRequest.getGuid(), adRequest.getAdFormat().getType(), true);
        ImpressionReportManager.report(AdType.VIDEO_REWARD,
                ImpressionReportManager.buildImpressionReport(AdType.VIDEO_REWARD, adRequest.getAdFormat().getType(), adRequest.getGuid(),
                        adRequest.getAdResponse().getFailedCount(), adRequest.getAdResponse().getLatency(), 0L, 0, adRequest.getDoublePrefetchMode(), layout,
                        adRequest.getAdResponse().getUnfilledAdNetworks(), adRequest.getAdResponse().getEvents(), adRequest.getAdResponse().getLatencies(), 0, null, adRequest.getStartTime(),
                        adRequest.getEndTime(), adRequest.getCpImpression(), adRequest.getAdBuyer()));

        AdEventDispatcher.getInstance().post(new AdEntry(adRequest, System.currentTimeMillis()));
        AdStorage.store(AdlibManager.getInstance().getConfig().getContext(), adRequest);
    }

    private void notifyListeners() {
        // Listeners must not add or remove listeners from inside onStateChanged, because the list
        // is being iterated at that moment.
        for (StateListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }
}
