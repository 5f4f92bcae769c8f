package app.core;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The targeting keywords the app's server hands out, kept in the ad preferences and refreshed
 * with a /keywords request that asks only for what changed since the last sync.
 */
public class KeywordStore implements MessageListener {

    private static KeywordStore instance;

    private KeywordsRequest pendingRequest;
    private String adManagerId;
    private final Set<String> messageKeywords = new LinkedHashSet<String>();

    private KeywordStore() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new KeywordStore();
        }
    }

    public static synchronized KeywordStore getInstance() {
        if (instance == null) {
            instance = new KeywordStore();
        }
        return instance;
    }

    /**
     * The keywords, never null.
     */
    public List<String> getKeywordList() {
        List<String> keywords = AdPreferences.getInstance().getKeywordList();
        return keywords == null ? new ArrayList<String>() : keywords;
    }

    public List<String> getKeywords() {
        return getKeywordList();
    }

    /**
     * The keywords joined by commas, empty when there are none.
     */
    public String getKeywordString() {
        return TextUtils.join(",", getKeywordList());
    }

    /**
     * Replaces the stored keywords.
     */
    public void setKeywords(List<String> keywords) {
        AdPreferences.getInstance().setKeywordList(TextUtils.join(",", keywords));
        AdPreferences.getInstance().setKeywordUpdateTime(System.currentTimeMillis());
    }

    /**
     * Keeps the targeting keywords that a message of the user's contains.
     */
    public synchronized void registerText(String text) {
        String lowerText = text.toLowerCase();
        for (String keyword : getKeywordList()) {
            if (!keyword.isEmpty() && lowerText.contains(keyword.toLowerCase())) {
                messageKeywords.add(keyword);
            }
        }
    }

    public void setAdManagerId(String adManagerId) {
        this.adManagerId = adManagerId;
    }

    /**
     * Asks the server for the keywords changed since the last sync, unless a request is out.
     */
    public synchronized void refresh() {
        if (pendingRequest != null) {
            return;
        }
        pendingRequest = new KeywordsRequest();
        String since = AdPreferences.getInstance().getKeywordSinceTime();
        if (!TextUtils.isEmpty(since)) {
            pendingRequest.setSince(since);
        }
        pendingRequest.submit(this);
    }

    @Override
    public void handleMessage(BaseTask task, Message message) {
        synchronized (this) {
            pendingRequest = null;
        }
        if (message.what == 2087 && message.obj instanceof Pair) {
            @SuppressWarnings("unchecked")
            Pair<String, String> result = (Pair<String, String>) message.obj;
            AdPreferences.getInstance().setKeywordSinceTime(result.first);
            AdPreferences.getInstance().setKeywordList(result.second);
            AdPreferences.getInstance().setKeywordUpdateTime(System.currentTimeMillis());
        }
    }
}
