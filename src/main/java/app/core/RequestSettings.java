/*
 * Mutable holder for a request's timeout, retry count, name, priority and cacheable flag; timeout
 * and retries have setters but no getters here. All values start at Java defaults: zero, false and
 * null.
 */
package app.core;

public class RequestSettings {
    private int timeout;
    private int retries;
    private String name;
    private int priority;
    private boolean cacheable;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }
}
