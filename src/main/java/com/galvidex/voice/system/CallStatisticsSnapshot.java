/*
 * Carries the statistics of one call as a plain value. The full constructor fills every field, the
 * getters only read them, and Gson turns the object into JSON and back. No method changes a field
 * after construction; only Gson's deserialization writes fields directly. A snapshot made with the
 * no-argument constructor keeps the field defaults: an empty call id, an unknown network, not
 * terminated, automatic codec, and zero for every count, duration, quality and jitter value.
 */
package com.galvidex.voice.system;

import com.google.gson.Gson;
import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.NetworkType;

import java.io.Serializable;

/**
 * Statistics of one call at one moment: traffic, jitter, quality, duration and, once it ended,
 * why. A new snapshot describes a call that has not started.
 */
public class CallStatisticsSnapshot implements Serializable {

    /**
     * Java serialization compares this value when reading a snapshot back, and a mismatch with the
     * writer's value makes deserialization fail.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These initializers are what a no-argument snapshot keeps, and also what Gson leaves in place
     * for keys the JSON lacks.
     */
    private String callId = "";
    private NetworkType networkType = NetworkType.UNKNOWN;
    private CallDisposition callDisposition = CallDisposition.NOT_TERMINATED;
    private Codec codecUsed = Codec.AUTO_SELECT;
    private long totalPacketsSent;
    private long totalBytesSent;
    private long totalPacketsReceived;
    private long totalBytesReceived;
    /**
     * Stored separately from the running totals above; the class never combines them, so any
     * difference between the two has to be computed by the reader.
     */
    private long totalPreviousPacketsSent;
    private long totalPreviousPacketsReceived;
    private long totalPacketsDiscarded;
    private int callDurationSeconds;
    private double averageCallQuality;
    private double averageJitterMsec;
    private double minJitterMsec;
    private double maxJitterMsec;

    /**
     * Gson calls this constructor when one exists, so the field initializers run before any JSON
     * values are written over them.
     */
    public CallStatisticsSnapshot() {
    }

    /**
     * Stores every argument exactly as given and checks nothing, so a null callId or enum replaces
     * its non-null default.
     */
    public CallStatisticsSnapshot(String callId, NetworkType networkType, CallDisposition callDisposition, Codec codecUsed,
                                  long totalPacketsSent, long totalBytesSent, long totalPacketsReceived, long totalBytesReceived,
                                  long totalPreviousPacketsSent, long totalPreviousPacketsReceived, long totalPacketsDiscarded,
                                  int callDurationSeconds, double averageCallQuality, double averageJitterMsec,
                                  double minJitterMsec, double maxJitterMsec) {
        this.callId = callId;
        this.networkType = networkType;
        this.callDisposition = callDisposition;
        this.codecUsed = codecUsed;
        this.totalPacketsSent = totalPacketsSent;
        this.totalBytesSent = totalBytesSent;
        this.totalPacketsReceived = totalPacketsReceived;
        this.totalBytesReceived = totalBytesReceived;
        this.totalPreviousPacketsSent = totalPreviousPacketsSent;
        this.totalPreviousPacketsReceived = totalPreviousPacketsReceived;
        this.totalPacketsDiscarded = totalPacketsDiscarded;
        this.callDurationSeconds = callDurationSeconds;
        this.averageCallQuality = averageCallQuality;
        this.averageJitterMsec = averageJitterMsec;
        this.minJitterMsec = minJitterMsec;
        this.maxJitterMsec = maxJitterMsec;
    }

    public String getCallId() {
        return callId;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public CallDisposition getCallDisposition() {
        return callDisposition;
    }

    public Codec getCodecUsed() {
        return codecUsed;
    }

    public long getTotalPacketsSent() {
        return totalPacketsSent;
    }

    public long getTotalBytesSent() {
        return totalBytesSent;
    }

    public long getTotalPacketsReceived() {
        return totalPacketsReceived;
    }

    public long getTotalBytesReceived() {
        return totalBytesReceived;
    }

    public long getTotalPreviousPacketsSent() {
        return totalPreviousPacketsSent;
    }

    public long getTotalPreviousPacketsReceived() {
        return totalPreviousPacketsReceived;
    }

    public long getTotalPacketsDiscarded() {
        return totalPacketsDiscarded;
    }

    public int getCallDurationSeconds() {
        return callDurationSeconds;
    }

    public double getAverageCallQuality() {
        return averageCallQuality;
    }

    public double getAverageJitterMsec() {
        return averageJitterMsec;
    }

    public double getMinJitterMsec() {
        return minJitterMsec;
    }

    public double getMaxJitterMsec() {
        return maxJitterMsec;
    }

    /**
     * Serializes each non-static field under its Java name as the key; Gson skips static fields
     * such as serialVersionUID and by default omits fields that are null.
     */
    public String toJSON() {
        return new Gson().toJson(this);
    }

    /**
     * Fields missing from the JSON keep their initializer defaults, malformed text makes Gson
     * throw, and a null or empty string returns null instead of a snapshot.
     */
    public static CallStatisticsSnapshot fromJSON(String json) {
        return new Gson().fromJson(json, CallStatisticsSnapshot.class);
    }
}
