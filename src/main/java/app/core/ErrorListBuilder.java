package app.core;

import java.util.List;

/**
 * Collects a native ad's assets by name and lists those that came empty, the ones the ad cannot
 * be shown without.
 */
public class ErrorListBuilder extends RequestParams {

    @Override
    public ErrorListBuilder put(String key, String value) {
        super.put(key, value);
        return this;
    }

    public ErrorListBuilder add(String key, String value) {
        return put(key, value);
    }

    /**
     * The names of the empty assets.
     */
    public List<String> build() {
        return getEmptyKeys();
    }
}
