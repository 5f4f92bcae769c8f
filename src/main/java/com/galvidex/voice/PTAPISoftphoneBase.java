package com.galvidex.voice;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.galvidex.voice.system.SIPAccountInfo;

/**
 * Base implementation of the PTAPI library.
 */
public abstract class PTAPISoftphoneBase implements IPTAPISoftphone {
    /**
     * User-agent string parameters
     */
    private static final String PTAPI_APP_NAME_PARAM = "a=";
    private static final String PTAPI_VERSION_NUMBER_PARAM = "v=";
    private static final String PTAPI_BUILD_NUMBER_PARAM = "b=";
    private static final String PTAPI_CONSUMER_KEY_PARAM = "c=";
    private static final String PTAPI_APPEND_PARAM_CHAR = "&";

    protected Context mContext;
    final protected TelephonyManager mTelephonyManager;

    /**
     * SIP Account information
     */
    protected SIPAccountInfo mSipAccountInfo;

    /**
     * Last connection quality seen
     */
    protected ConnectionQuality mLastConnectionQuality = ConnectionQuality.NO_SIGNAL;

    /**
     * Last network type seen
     */
    protected NetworkType mLastNetworkType = NetworkType.NOT_CONNECTED;

    /**
     * Creates a new PTAPISoftphone object.
     * @param context The application Context
     * @param sipAccountInfo Information about the SIP account to manage this softphone with
     */
    public PTAPISoftphoneBase(Context context, SIPAccountInfo sipAccountInfo)
    {
        mContext = context;
        mSipAccountInfo = SIPAccountInfo.clone(sipAccountInfo);
        // The context must be non-null, since the telephony service is fetched here.
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Builds the user-agent string from the app name, version number, build number and
     * consumer key.
     */
    public static String getUserAgentString(String appName, String versionNumber, String buildNumber, String consumerKey) {
        // Example: ("app", "1.2", "34", "key") gives "a=app&v=1.2&b=34&c=key". Values are not
        // escaped, so an '&' inside a value shifts the fields. A null argument is written as
        // "null".
        String result = PTAPI_APP_NAME_PARAM + appName + PTAPI_APPEND_PARAM_CHAR;
        result += PTAPI_VERSION_NUMBER_PARAM + versionNumber + PTAPI_APPEND_PARAM_CHAR;
        result += PTAPI_BUILD_NUMBER_PARAM + buildNumber + PTAPI_APPEND_PARAM_CHAR;
        result += PTAPI_CONSUMER_KEY_PARAM + consumerKey;

        return result;
    }

    @Override
    public String getLibraryVersion()
    {
        // Resolved through mContext on every call.
        return mContext.getString(R.string.ptapi_version);
    }

    /**
     * Return the last connection quality that was seen.
     * @return the last connection quality that was seen by service
     */
    @Override
    public ConnectionQuality getLastConnectionQuality() {
        return mLastConnectionQuality;
    }

    /**
     * Return the last network type that was seen.
     * @return the last network type that was seen by service
     */
    @Override
    public NetworkType getLastNetworkType() {
        return mLastNetworkType;
    }

    /**
     * Get SIP account information associated with this softphone instance
     * @return A reference to the SIP account information associated with this instance of softphone
     */
    @Override
    public SIPAccountInfo getSIPAccountInfo() {
        return mSipAccountInfo;
    }

    @Override
    public boolean isPlaybackAllowed()
    {
        return true;
    }

    // Always allow VoIP, except where it is overriden in subclass
    @Override
    public boolean isVoIPAllowed() {
        return true;
    }

    // Assume that calls will behave normally, as long as isVoIPAllowed returns true
    @Override
    public boolean isCarrierBlockingVoIP() { return false; }

    // True when the phone state is not IDLE
    @Override
    public boolean isNativeCallInProgress() {
        // Both ringing and off-hook count as a native call in progress.
        return mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public PTAPICallBase placeCall(PhoneAddress pfrom, PhoneAddress pto) {
        // Not anonymous by default.
        return placeCall(pfrom, pto, false);
    }
    @Override
    public PTAPICallBase placeCall(PhoneAddress pfrom, PhoneAddress pto,  boolean anonymous) {
        // Both shorter overloads end in the four-argument placeCall, which subclasses supply.
        return placeCall(pfrom, pto, anonymous, "");
    }

}
