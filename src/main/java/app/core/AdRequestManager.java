package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides whether an ad may be asked for on the current screen. The ad server's limits name
 * screens, the networks they count and how many of their ads may be shown in a period (seconds);
 * the answer goes back to the asker as a "Check screen limit" message whose obj is the pair
 * (beyond the limit, the asker's own value).
 * Checks asked for before start() wait until then.
 */
public class AdRequestManager {

    private static AdRequestManager instance;

    private boolean started;
    private final List<Pair<ScreenLimitCheck, MessageListener>> pending =
            new ArrayList<Pair<ScreenLimitCheck, MessageListener>>();

    public static synchronized AdRequestManager getInstance() {
        if (instance == null) {
            instance = new AdRequestManager();
        }
        return instance;
    }

    public void start() {
        List<Pair<ScreenLimitCheck, MessageListener>> waiting;
        synchronized (this) {
            started = true;
            waiting = new ArrayList<Pair<ScreenLimitCheck, MessageListener>>(pending);
            pending.clear();
        }
        for (Pair<ScreenLimitCheck, MessageListener> check : waiting) {
            check.first.submit(check.second);
        }
    }

    /**
     * @param action handed back as the second value of the answer
     */
    public void requestAd(MessageListener listener, String adType, Integer action) {
        check(listener, new ScreenLimitCheck(adType, action));
    }

    /**
     * @param preFetch handed back as the second value of the answer
     */
    public void request(MessageListener listener, String adType, boolean preFetch) {
        check(listener, new ScreenLimitCheck(adType, preFetch));
    }

    private void check(MessageListener listener, ScreenLimitCheck check) {
        synchronized (this) {
            if (!started) {
                pending.add(new Pair<ScreenLimitCheck, MessageListener>(check, listener));
                return;
            }
        }
        check.submit(listener);
    }

    static class ScreenLimitCheck extends BaseTask {
        private final String adType;
        private final Object value;

        ScreenLimitCheck(String adType, Object value) {
            super(2080);
            this.adType = adType;
            this.value = value;
        }

        @Override
        public AdlibLogger.LogArea getLogArea() {
            return AdlibLogger.toLogArea(AdType.parseAdType(adType));
        }

        @Override
        protected void run(Message message) {
            message.obj = new Pair<Boolean, Object>(isBeyondLimit(), value);
        }

        private boolean isBeyondLimit() {
            AdServerConfig config = AdlibManager.getInstance().getAdServerResponse();
            Activity activity = AdlibManager.getInstance().getConfig().getCurrentActivity();
            if (config == null || activity == null) {
                return false;
            }
            String screen = activity.getClass().getSimpleName();
            Context context = AdlibManager.getInstance().getConfig().getContext();
            long now = System.currentTimeMillis();
            for (RequestConfig limit : config.getLimits()) {
                // A limit entry holds screenNames, adn, tier, max and period, in that order.
                if (limit.getHosts().contains(screen)) {
                    long since = now - limit.getTimeoutMillis() * 1000L;
                    if (AdStorage.countShownSince(context, limit.getPaths(), since) >= limit.getStartedAt()) {
                        AdlibLogger.getInstance().info(getLogArea(), "[AdRequestManager] " + screen
                                + " is beyond its limit of " + limit.getStartedAt() + " ads from " + limit.getPaths());
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
