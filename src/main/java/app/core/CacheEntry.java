/*
 * A cache record pairing a key and a value, stamped with its creation time in epoch milliseconds
 * when it is constructed. Key, value and timestamp have no setters and stay fixed after
 * construction. Tags and label are optional and remain null until they are set.
 */
package app.core;

import java.util.List;

/***
 * A single item in the ad cache.
 */
public class CacheEntry {

    private String key;
    private String value;
    private List<String> tags;

    /// when the item was cached
    private long createdAt;

    private String label;

    public CacheEntry(String key, String value) {

        this.key = key;
        this.value = value;
        // The timestamp is taken once here, so it records construction time, not the time of any
        // later update to tags or label.
        this.createdAt = System.currentTimeMillis();
    }

    public String getKey() { return key; }

    public String getValue() {  return value; }

    public List<String> getTags() {  return tags; }

    public void setTags(List<String> tags) { this.tags = tags; }

    public long getCreatedAt() {  return createdAt; }

    public String getLabel() {  return label; }

    public void setLabel(String label) {  this.label = label; }
}
