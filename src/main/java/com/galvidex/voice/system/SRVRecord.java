/*
 * An immutable SRV entry that compares by all four fields, so equal records match in equals-based
 * lookups such as contains, sets and map keys.
 */
package com.galvidex.voice.system;

/**
 * One DNS SRV record: a host and port with its priority and weight.
 */
public class SRVRecord {
    private final int mPriority;
    private final int mWeight;
    private final String mHost;
    private final int mPort;

    public SRVRecord(int priority, int weight, String host, int port) {
        mPriority = priority;
        mWeight = weight;
        mHost = host;
        mPort = port;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getWeight() {
        return mWeight;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SRVRecord)) {
            return false;
        }
        SRVRecord other = (SRVRecord) o;
        // Hosts are compared with null handling, so two records with null hosts and equal numbers
        // are equal.
        return mPriority == other.mPriority && mWeight == other.mWeight && mPort == other.mPort
                && (mHost == null ? other.mHost == null : mHost.equals(other.mHost));
    }

    @Override
    public int hashCode() {
        // Example: a null host, port 5060, priority 10 and weight 20 give (0*31+5060)*31 + 70 + 20
        // = 156950.
        return ((mHost == null ? 0 : mHost.hashCode()) * 31 + mPort) * 31 + mPriority * 7 + mWeight;
    }

    @Override
    public String toString() {
        // Example: a null host, port 5060, priority 10 and weight 20 print "null:5060 (10/20)".
        return mHost + ":" + mPort + " (" + mPriority + "/" + mWeight + ")";
    }
}
