/*
 * Holds a SIP account's settings as a value object: field defaults, a full constructor, copy
 * helpers, getters and Gson-based JSON conversion. copy and clone give the receiver its own SRV
 * record vector, so adding or removing records in one object does not affect the other. The
 * SRVRecord objects themselves are shared, and they have only final fields. equals and hashCode
 * both work on the JSON form, so two objects match exactly when every serialized field matches.
 * getDefaultSRVRecords returns the live vector, so changes made through it alter this object, its
 * JSON and its hash.
 */
package com.galvidex.voice.system;

import com.google.gson.Gson;

import java.util.Vector;

/**
 * Everything the softphone needs to register a SIP account: credentials, where to register (SRV
 * names per transport, with fallback records), ICE servers and the registration and call
 * behaviour flags. Travels between app and voice service as JSON.
 */
public class SIPAccountInfo {

    private String username = "";
    private String password = "";
    private String udpRegistrationSRVAddress = "";
    private String tcpRegistrationSRVAddress = "";
    private String networkTesterSRVAddress = "";
    private SIPProtocolType protocolType = SIPProtocolType.AUTO_SELECT;
    /**
     * Order matters: the vector is serialized in order, so the same records in a different order
     * make the JSON, and therefore equals, differ.
     */
    private Vector<SRVRecord> defaultSRVRecords = new Vector<SRVRecord>();
    private String iceConfiguration = "";
    private String xInstallId = "";
    private boolean reRegisterAfterCall;
    private boolean rejectIfCallInProgress;
    private boolean toggleHoldOnIncomingCallConnect;
    private boolean enableKeepAlive;
    private boolean primeRTP;
    private boolean stayRegisteredInBackground;
    private int stayRegisteredMinBatteryLevel;
    private int maxBackgroundRegistrationSeconds;
    private int minCallDurationSeconds;

    public SIPAccountInfo() {
    }

    /**
     * Copies the SRV vector, so later changes to the caller's vector do not reach this object;
     * passing a null vector throws NullPointerException.
     */
    public SIPAccountInfo(String username, String password, String udpRegistrationSRVAddress,
                          String tcpRegistrationSRVAddress, String networkTesterSRVAddress,
                          SIPProtocolType protocolType, Vector<SRVRecord> defaultSRVRecords,
                          String iceConfiguration, String xInstallId, boolean reRegisterAfterCall,
                          boolean rejectIfCallInProgress, boolean toggleHoldOnIncomingCallConnect,
                          boolean enableKeepAlive, boolean primeRTP, boolean stayRegisteredInBackground,
                          int stayRegisteredMinBatteryLevel, int maxBackgroundRegistrationSeconds,
                          int minCallDurationSeconds) {
        this.username = username;
        this.password = password;
        this.udpRegistrationSRVAddress = udpRegistrationSRVAddress;
        this.tcpRegistrationSRVAddress = tcpRegistrationSRVAddress;
        this.networkTesterSRVAddress = networkTesterSRVAddress;
        this.protocolType = protocolType;
        this.defaultSRVRecords = new Vector<SRVRecord>(defaultSRVRecords);
        this.iceConfiguration = iceConfiguration;
        this.xInstallId = xInstallId;
        this.reRegisterAfterCall = reRegisterAfterCall;
        this.rejectIfCallInProgress = rejectIfCallInProgress;
        this.toggleHoldOnIncomingCallConnect = toggleHoldOnIncomingCallConnect;
        this.enableKeepAlive = enableKeepAlive;
        this.primeRTP = primeRTP;
        this.stayRegisteredInBackground = stayRegisteredInBackground;
        this.stayRegisteredMinBatteryLevel = stayRegisteredMinBatteryLevel;
        this.maxBackgroundRegistrationSeconds = maxBackgroundRegistrationSeconds;
        this.minCallDurationSeconds = minCallDurationSeconds;
    }

    /**
     * Builds a default object and overwrites every field from other, giving an equal object with
     * its own SRV vector.
     */
    public static SIPAccountInfo clone(SIPAccountInfo other) {
        SIPAccountInfo info = new SIPAccountInfo();
        info.copy(other);
        return info;
    }

    /**
     * Assigns each field from other. Strings and SRVRecord objects are shared; only the vector is
     * new. A field added to the class must also be added here and to the constructor, or copies
     * keep its default. A null other throws NullPointerException.
     */
    public void copy(SIPAccountInfo other) {
        username = other.username;
        password = other.password;
        udpRegistrationSRVAddress = other.udpRegistrationSRVAddress;
        tcpRegistrationSRVAddress = other.tcpRegistrationSRVAddress;
        networkTesterSRVAddress = other.networkTesterSRVAddress;
        protocolType = other.protocolType;
        defaultSRVRecords = new Vector<SRVRecord>(other.defaultSRVRecords);
        iceConfiguration = other.iceConfiguration;
        xInstallId = other.xInstallId;
        reRegisterAfterCall = other.reRegisterAfterCall;
        rejectIfCallInProgress = other.rejectIfCallInProgress;
        toggleHoldOnIncomingCallConnect = other.toggleHoldOnIncomingCallConnect;
        enableKeepAlive = other.enableKeepAlive;
        primeRTP = other.primeRTP;
        stayRegisteredInBackground = other.stayRegisteredInBackground;
        stayRegisteredMinBatteryLevel = other.stayRegisteredMinBatteryLevel;
        maxBackgroundRegistrationSeconds = other.maxBackgroundRegistrationSeconds;
        minCallDurationSeconds = other.minCallDurationSeconds;
    }

    /**
     * Field names become the JSON keys, so renaming a field changes the JSON format and what
     * equals and hashCode compare; the password is included in the output.
     */
    public String toJSON() {
        return new Gson().toJson(this);
    }

    /**
     * Fields missing from the JSON keep their initializer defaults because Gson uses the
     * no-argument constructor; null or empty input returns null.
     */
    public static SIPAccountInfo fromJSON(String json) {
        return new Gson().fromJson(json, SIPAccountInfo.class);
    }

    @Override
    public boolean equals(Object o) {
        // Compares the two JSON strings, so each call creates two Gson instances and serializes
        // both objects; any non-SIPAccountInfo, including null, is unequal.
        return o instanceof SIPAccountInfo && toJSON().equals(((SIPAccountInfo) o).toJSON());
    }

    @Override
    public int hashCode() {
        // Stays consistent with equals because both use the same JSON string.
        return toJSON().hashCode();
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getUdpRegistrationSRVAddress() {
        return udpRegistrationSRVAddress;
    }

    public String getTcpRegistrationSRVAddress() {
        return tcpRegistrationSRVAddress;
    }

    public String getNetworkTesterSRVAddress() {
        return networkTesterSRVAddress;
    }

    public SIPProtocolType getProtocolType() {
        return protocolType;
    }

    /**
     * Returns the internal vector itself, not a copy.
     */
    public Vector<SRVRecord> getDefaultSRVRecords() {
        return defaultSRVRecords;
    }

    public String getICEConfiguration() {
        return iceConfiguration;
    }

    public String getXInstallId() {
        return xInstallId;
    }

    public boolean shouldReRegisterAfterCall() {
        return reRegisterAfterCall;
    }

    public boolean shouldRejectIfCallInProgress() {
        return rejectIfCallInProgress;
    }

    public boolean shouldToggleHoldOnIncomingCallConnect() {
        return toggleHoldOnIncomingCallConnect;
    }

    public boolean shouldEnableKeepAlive() {
        return enableKeepAlive;
    }

    public boolean shouldPrimeRTP() {
        return primeRTP;
    }

    public boolean shouldStayRegisteredInBackground() {
        return stayRegisteredInBackground;
    }

    public int getStayRegisteredMinBatteryLevel() {
        return stayRegisteredMinBatteryLevel;
    }

    public int getMaxBackgroundRegistrationSeconds() {
        return maxBackgroundRegistrationSeconds;
    }

    public int getMinCallDurationSeconds() {
        return minCallDurationSeconds;
    }
}
