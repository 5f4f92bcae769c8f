/*
 * Adapts the native voice library to the PTAPI softphone interface. The constructor gathers device
 * settings, codec choices and SRV records and creates the library client;
 * registerWithSIPAccountInfo then builds the Softphone that most call, mute, DTMF and log
 * operations go through. Calls placed here or announced through handleIncomingCall are wrapped by
 * PTAPICallFactory and kept in PTAPICallSet, and they hold a WakeLock until handleCallStateChanged
 * sees no call in progress; at that point device settings are fetched again. The library reports
 * registration, call, hold, quality, log, battery, typing and ping events through the observer
 * callbacks, which pass them on to the PTAPISoftphoneDelegate.
 */
package com.galvidex.voice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.configuration.CodecSettings;
import com.galvidex.voice.configuration.SIPProtocolConfiguration;
import com.galvidex.voice.exceptions.CallNotFoundException;
import com.galvidex.voice.exceptions.CreateSoftphoneFailedException;
import com.galvidex.voice.exceptions.DialDTMFException;
import com.galvidex.voice.exceptions.HoldCallException;
import com.galvidex.voice.exceptions.PlaceCallFailedCallInProgressException;
import com.galvidex.voice.exceptions.PlaceCallFailedException;
import com.galvidex.voice.exceptions.RenewRegistrationException;
import com.galvidex.voice.exceptions.SendDTMFException;
import com.galvidex.voice.exceptions.SettingsParseException;
import com.galvidex.voice.exceptions.UnregisterException;
import com.galvidex.voice.library.BatteryMonitor;
import com.galvidex.voice.library.Call;
import com.galvidex.voice.library.ConfigurationSettings;
import com.galvidex.voice.library.CpuFeatures;
import com.galvidex.voice.library.Library;
import com.galvidex.voice.library.NetworkReachability;
import com.galvidex.voice.library.Softphone;
import com.galvidex.voice.system.AudioController;
import com.galvidex.voice.system.BatteryInfo;
import com.galvidex.voice.system.Codec;
import com.galvidex.voice.system.CpuArchitecture;
import com.galvidex.voice.system.DeviceCompatibility;
import com.galvidex.voice.system.DeviceSettings;
import com.galvidex.voice.system.DeviceSettingsProvider;
import com.galvidex.voice.system.IlbcCpuTest;
import com.galvidex.voice.system.PTAPIPreferenceManager;
import com.galvidex.voice.system.RegistrationState;
import com.galvidex.voice.system.SIPAccountInfo;
import com.galvidex.voice.system.SIPLogger;
import com.galvidex.voice.system.SIPProtocolType;
import com.galvidex.voice.system.SRVRecord;
import com.galvidex.voice.system.ScheduledTaskRunner;
import com.galvidex.voice.system.SettingsServerQueryTask;
import com.galvidex.voice.system.VersionInfo;
import com.galvidex.voice.system.WakeLock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.json.JSONException;

/**
 * The one DeviceSettings object built at construction goes to AudioController, WakeLock and
 * DeviceSettingsProvider. Later refreshes are applied to that same object with copyFrom, not by
 * replacing the reference. Mute state is written to PTAPIPreferenceManager after every mute
 * change, and isMuted reads it back from there.
 */
public final class PTAPISoftphone extends PTAPISoftphoneBase implements DTMFPlayer, SoftphoneObserver, IBatteryStateReceiver
{
    private static final String SERVER_SETTINGS_URL_PROTOCOL = "https://";
    private static final String SERVER_SETTINGS_URL_PATH = "/voiceSettingOverrides";
    /**
     * Delay before a scheduled settings query runs. It applies only when a preference update has
     * already been done once; otherwise the query runs at once, on the calling thread.
     */
    private static final int QUERY_START_OFFSET_MS = 5000;

    /**
     * Defaults used by the one-argument sendDTMF overload. Only the interval affects the loop, as
     * a sleep after each tone.
     */
    private static final int DEFAULT_TONE_DURATION_MSECS = 250;
    private static final int DEFAULT_INTERVAL_BETWEEN_TONE_MSECS = 100;

    private static final String PTAPI_PRIVATE_SRV_CACHE_FILE_NAME = "SrvRecordCache";

    /**
     * Null until registerWithSIPAccountInfo succeeds, and null again after destroy. Several
     * methods check for null and fall back to "not registered", "not muted" or a logged warning;
     * others call it directly.
     */
    private Softphone mSoftphoneWrapper;
    private final PTAPILoggerDecorator mLogger;
    private final PTAPISoftphoneDelegate mPTAPISoftphoneDelegate;
    private final VersionInfo mVersionInfo;
    private final ScheduledTaskRunner mScheduledTaskRunner;
    private final SIPLogger mSipLogger;
    private final String mQuerySettingsServer;
    /**
     * Hex form of the low 64 bits of a random UUID, as formatted by %x. A negative long prints as
     * its two's-complement hex, so -1 becomes "ffffffffffffffff". Leading zeros are dropped, so
     * the string can be shorter than 16 characters. It is given to Library.createClient once.
     */
    private final String mRInstance;

    private final CpuArchitecture mCpuArchitecture;

    private final DeviceSettings mDeviceSettings;
    private final ConfigurationSettings mConfigurationSettings;
    private final AudioController mAudioController;

    /**
     * Holds every PTAPICall created here. Its in-progress and active-call answers drive call
     * rejection, placeCall refusal, hold operations and wake lock release.
     */
    private final PTAPICallSet mCallSet;
    private final PTAPICallFactory mCallFactory;
    /**
     * Not final because registerWithSIPAccountInfo releases the old lock and builds a new one from
     * the refreshed device settings.
     */
    private WakeLock mWakeLock;
    private final BatteryMonitor mBatteryMonitor;
    private final NetworkReachability mNetworkReachability;

    /**
     * Assigned as a side effect of obtainDeviceSettings rather than directly in the constructor.
     * The constructor therefore has to call obtainDeviceSettings before anything reads
     * getDeviceType from this field.
     */
    private DeviceCompatibility mDeviceCompatibility;


    /**
     * Builds the library client but no Softphone, so registration-dependent calls stay inert until
     * registerWithSIPAccountInfo runs. Any exception in the body, including a failed settings
     * parse, an unknown codec name or a library error, is wrapped in
     * CreateSoftphoneFailedException.
     */
    @SuppressLint("NewApi")
    public PTAPISoftphone(final Context context,
                          final PTAPISoftphoneDelegate iPTAPISoftphoneDelegate,
                          final ScheduledTaskRunner iScheduledTaskRunner,
                          final SIPAccountInfo iSipAccountInfo,
                          final PTAPILogger iPTAPILogger,
                          final String userAgent,
                          final String serverName,
                          final String querySettingsServer,
                          final boolean hasLocalLogging) throws CreateSoftphoneFailedException
    {
        // The base class receives the context and account info and supplies mContext,
        // mSipAccountInfo and mTelephonyManager, which the rest of the class relies on.
        super(context, iSipAccountInfo);
        try
        {
            // Every message from this logger carries the class's simple name plus " : " as a
            // prefix.
            mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), PTAPISoftphone.class.getSimpleName() + " : ");
            mLogger.log(Level.FINEST, "PTAPIClient initializing...");

            mPTAPISoftphoneDelegate = iPTAPISoftphoneDelegate;

            mVersionInfo = new VersionInfo(context);
            mScheduledTaskRunner = iScheduledTaskRunner;

            mSipLogger = new SIPLogger(new ContextWrapper(context));

            mQuerySettingsServer = querySettingsServer;

            // generate random instance
            mRInstance = String.format("%x", UUID.randomUUID().getLeastSignificantBits());

            // Installs this SIPLogger as the process-wide instance before the native client is
            // created, so library logging has a target from the start.
            SIPLogger.setInstance(mSipLogger);
            mLogger.log(Level.FINEST, "CPU Family: 0x" + Integer.toHexString(CpuFeatures.getCpuFamily()) + " features 0x" + Integer.toHexString(CpuFeatures.getCpuFeatures()));

            // NEON support picks the ARM variant passed to createClient. Without NEON, ARM_DEFAULT
            // is used.
            mCpuArchitecture = CpuFeatures.hasNeon() ? CpuArchitecture.ARM_WITH_NEON : CpuArchitecture.ARM_DEFAULT;

            mLogger.log(Level.FINEST, "PTAPIClient has NEON CPU support = " + Boolean.toString(CpuFeatures.hasNeon()));
            mLogger.log(Level.FINEST, "Version: " + mVersionInfo.getVersionName() + " APK build date: " + mVersionInfo.getApkBuildDate());

            mSipLogger.writeLogAsync("CPU Family: 0x" + Integer.toHexString(CpuFeatures.getCpuFamily()) + " features 0x" + Integer.toHexString(CpuFeatures.getCpuFeatures()) + "\n");
            mSipLogger.writeLogAsync("Version: " + mVersionInfo.getVersionName() + " APK build date: " + mVersionInfo.getApkBuildDate() + "\n");

            PTAPIPreferenceManager.getInstance(context).hasPreferenceUpdateBeenDoneOnce(mContext);

            // Fills mDeviceCompatibility, may run the iLBC CPU test, and may query the settings
            // server synchronously, so construction can block on network I/O the first time.
            mDeviceSettings = obtainDeviceSettings(mQuerySettingsServer);
            // Publishes the same object held in mDeviceSettings, so holders reached through the
            // provider see later copyFrom updates.
            DeviceSettingsProvider.set(mDeviceSettings);
            // Each new instance starts with the stored mute flag cleared, before any softphone
            // exists to report a real state.
            PTAPIPreferenceManager.getInstance(mContext).updateMuteStatus(mContext, false);

            mConfigurationSettings = new ConfigurationSettings(context);

            mAudioController = new AudioController(mContext, mDeviceSettings);

            mSipLogger.writeLogAsync("Settings overrides: " + mDeviceSettings.getAsJsonString(true) + "\n");

            mCallSet = new PTAPICallSet();
            mCallFactory = new PTAPICallFactory(this, mScheduledTaskRunner, mPTAPISoftphoneDelegate);

            mWakeLock = new WakeLock(mDeviceSettings, context);

            // Inverts the device flag. If useLowestCostCodec is true, high-complexity codecs are
            // not allowed, and the reverse.
            final boolean useHighestCostCodec = mDeviceSettings.useLowestCostCodec() ? false : true;
            final boolean preferLowBitRateCodecs = mDeviceSettings.useLowBitRateCodecs();

            mLogger.log(Level.FINEST, "Allow High Complexity Codec: " + useHighestCostCodec);
            mLogger.log(Level.FINEST, "Prefer Low Bit Rate Codecs: " + preferLowBitRateCodecs);
            mLogger.log(Level.FINEST, "Codec: " + mDeviceSettings.getCodec());

            // Codec.valueOf needs the settings string to match an enum constant exactly. An
            // unknown name throws IllegalArgumentException, which the outer catch turns into
            // CreateSoftphoneFailedException.
            CodecSettings codecSettings = new CodecSettings(Codec.valueOf(mDeviceSettings.getCodec()), useHighestCostCodec, preferLowBitRateCodecs);

            mBatteryMonitor = new BatteryMonitor(context, this);
            mNetworkReachability = new NetworkReachability(context);

            Vector<SRVRecord> defaultSRVRecords = mSipAccountInfo.getDefaultSRVRecords();

            // The UDP and TCP configurations get separate arrays, but both hold the same default
            // SRV records in the same order.
            final SRVRecord[] udpSRVRecords = new SRVRecord[defaultSRVRecords.size()];
            for(int i = 0; i < defaultSRVRecords.size(); i++) {
                udpSRVRecords[i] = defaultSRVRecords.get(i);
            }

            final SRVRecord[] tcpSRVRecords = new SRVRecord[defaultSRVRecords.size()];
            for(int i = 0; i < defaultSRVRecords.size(); i++){
                tcpSRVRecords[i] = defaultSRVRecords.get(i);
            }

            SIPProtocolConfiguration tcpProtocolConfiguration = new SIPProtocolConfiguration(mSipAccountInfo.getTcpRegistrationSRVAddress(), SIPProtocolType.TCP, tcpSRVRecords);
            SIPProtocolConfiguration udpProtocolConfiguration = new SIPProtocolConfiguration(mSipAccountInfo.getUdpRegistrationSRVAddress(), SIPProtocolType.UDP, udpSRVRecords);
            // Picks the host of the first UDP record, or of the first TCP record if the UDP array
            // is empty. With no records at all it returns the empty string.
            final String defaultQualityMonitorServerAddress = getDefaultQualityMonitorServerAddress(udpSRVRecords, tcpSRVRecords);
            // The cache path is built from the account's protocol type and SRV address.
            // registerWithSIPAccountInfo recomputes it with the same rule, so a client and a
            // softphone for the same account share one cache file.
            final String cacheFileName = getSRVCacheFilename(mSipAccountInfo);
            Library.createClient(context,
                                 codecSettings,
                                 mBatteryMonitor,
                                 mNetworkReachability,
                                 this,
                                 mAudioController,
                                 tcpProtocolConfiguration,
                                 udpProtocolConfiguration,
                                 mSipAccountInfo.getProtocolType(),
                                 mCpuArchitecture,
                                 mSipAccountInfo.getICEConfiguration(),
                                 mDeviceSettings,
                                 mSipLogger,
                                 userAgent,
                                 mRInstance,
                                 mDeviceCompatibility.getDeviceType(),
                                 mVersionInfo.getVersionName(),
                                 mSipAccountInfo.getXInstallId(),
                                 true,
                                 mSipAccountInfo.shouldReRegisterAfterCall(),
                                 mSipAccountInfo.shouldRejectIfCallInProgress(),
                                 mSipAccountInfo.shouldToggleHoldOnIncomingCallConnect(),
                                 mSipAccountInfo.shouldEnableKeepAlive(),
                                 mSipAccountInfo.shouldPrimeRTP(),
                                 mSipAccountInfo.shouldStayRegisteredInBackground(),
                                 mSipAccountInfo.getStayRegisteredMinBatteryLevel(),
                                 mSipAccountInfo.getMaxBackgroundRegistrationSeconds(),
                                 mSipAccountInfo.getMinCallDurationSeconds(),
                                 serverName,
                                 defaultQualityMonitorServerAddress,
                                 mSipAccountInfo.getNetworkTesterSRVAddress(),
                                 context.getFileStreamPath(cacheFileName).getAbsolutePath(),
                                 hasLocalLogging);

            // The audio controller is initialised only after the native client exists, and after
            // mDeviceSettings has been final-assigned.
            mAudioController.init();
            mLogger.log(Level.FINEST, "PTAPIClient initialization complete," + Build.BRAND + "/" + android.os.Build.PRODUCT + "/" + Build.DEVICE + "/" + Build.MODEL + "/" + Build.VERSION.SDK_INT);

        }
        catch(final Exception e)
        {
            throw new CreateSoftphoneFailedException(e);
        }
    }

    /**
     * Tear-down order is configuration settings, then the Softphone, then the library as a whole.
     * After this, null checks on mSoftphoneWrapper make the guarded methods report not registered.
     */
    @Override
    public void destroy()
    {
        mLogger.log(Level.FINEST, "Destroying PTAPISoftphone...");

        mConfigurationSettings.destroy();

        mSoftphoneWrapper.destroy();
        mSoftphoneWrapper = null;

        Library.destroy();
    }

    /**
     * Registers or re-registers. If a Softphone already exists and the new info equals the current
     * info, nothing happens; otherwise a new Softphone replaces the reference. Failures are
     * logged, not thrown, so the caller gets no signal, and the previous wrapper, if any, stays in
     * place.
     */
    @Override
    public void registerWithSIPAccountInfo(final SIPAccountInfo iSipAccountInfo)
    {
        try
        {
            if(mSoftphoneWrapper != null)
            {
                if(mSipAccountInfo.equals(iSipAccountInfo))
                {
                    mLogger.log(Level.INFO, "registerWithSIPAccountInfo() : Skipping re-registration since SIPAccountInfo has not changed");
                    return;
                }
                else
                {
                    mLogger.log(Level.INFO, "registerWithSIPAccountInfo() : Re-registering since SIPAccountInfo has changed ...");

                }
            }
            else
            {
                mLogger.log(Level.INFO, "registerWithSIPAccountInfo() : Registering...");
            }

            // Copies into the existing account object instead of replacing it. The copy happens
            // before the Softphone is built, so if creation fails, mSipAccountInfo already holds
            // the new values.
            mSipAccountInfo.copy(iSipAccountInfo);

            final boolean isOverrideEnabled = PTAPIPreferenceManager.getInstance(mContext).shouldOverrideServerSettings(mContext);
            // Re-applies user preferences to the shared device settings before the new wake lock
            // reads them.
            PTAPIPreferenceManager.getInstance(mContext).updateSettingsFromPreferences(mContext, mDeviceSettings, isOverrideEnabled);
            // The old lock is released before it is replaced, so a lock held for an active call is
            // dropped here.
            mWakeLock.release();
            mWakeLock = new WakeLock(mDeviceSettings, mContext);

            final String cacheFileName = getSRVCacheFilename(mSipAccountInfo);

            mSoftphoneWrapper = Library.createSoftphone(mSipAccountInfo, mContext.getFileStreamPath(cacheFileName).getAbsolutePath());
        }
        catch(final Exception e)
        {
            mLogger.log(Level.SEVERE, "Failed to initialize registration", e);
        }
    }

    /**
     * Builds device settings from the compatibility table, then layers stored preferences on top.
     * When no override is set and a server name is given, it also fetches overrides from the
     * settings server. It runs at construction and again each time handleCallStateChanged sees no
     * call in progress.
     */
    @SuppressLint("NewApi")
    private DeviceSettings obtainDeviceSettings(final String iServerName) throws SettingsParseException
    {
        try
        {
            // The compatibility lookup uses brand, product, device, model, SDK level and library
            // version. A JSON error here becomes a SettingsParseException.
            mDeviceCompatibility = new DeviceCompatibility(Build.BRAND, Build.PRODUCT, Build.DEVICE, Build.MODEL, Build.VERSION.SDK_INT, getLibraryVersion());
        }
        catch (final JSONException e)
        {
            throw new SettingsParseException(e.toString());
        }

        final DeviceSettings deviceSettings = mDeviceCompatibility.getAudioSetting();

        final boolean isOverrideEnabled = PTAPIPreferenceManager.getInstance(mContext).shouldOverrideServerSettings(mContext);
        // Whether the override preference is on also decides, below, whether the settings server
        // is asked at all.
        PTAPIPreferenceManager.getInstance(mContext).updateSettingsFromPreferences(mContext, deviceSettings, isOverrideEnabled);

        // The iLBC CPU test may change deviceSettings. It runs only when shouldRunTest says so,
        // and it runs synchronously.
        final IlbcCpuTest ilbcTestTask = new IlbcCpuTest(mContext, deviceSettings);

        if(ilbcTestTask.shouldRunTest())
        {
            ilbcTestTask.runTest();
        }

        // A null or empty server name skips the remote query entirely, as does an enabled
        // override.
        if(!isOverrideEnabled && (iServerName != null && iServerName.length() != 0))
        {
            final boolean prefUpdateDoneOnce = PTAPIPreferenceManager.getInstance(mContext).hasPreferenceUpdateBeenDoneOnce(mContext);
            final SettingsServerQueryTask settingsTask = new SettingsServerQueryTask(mSipLogger, SERVER_SETTINGS_URL_PROTOCOL + iServerName + SERVER_SETTINGS_URL_PATH, mDeviceCompatibility.getDeviceType(), deviceSettings.getAsJsonString(true), deviceSettings, mContext, prefUpdateDoneOnce, mSipAccountInfo.getXInstallId());

            // After the first preference update, the server query is scheduled 5000 ms later and
            // preferences are re-applied now. Before the first one, the query runs on the current
            // thread, so its results are present in the returned settings.
            if(prefUpdateDoneOnce)
            {
                mScheduledTaskRunner.schedule(settingsTask, QUERY_START_OFFSET_MS, TimeUnit.MILLISECONDS);
                PTAPIPreferenceManager.getInstance(mContext).updateSettingsFromPreferences(mContext, deviceSettings, isOverrideEnabled);
            }
            else
            {
                settingsTask.run();
            }
        }

        return deviceSettings;
    }

    @Override
    public NetworkType getNetworkType()
    {
        return mNetworkReachability.getNetworkType();
    }

    public String getRegistrationUri()
    {
        // Null both before registration and after destroy, as is getRegistrationProtocol below.
        return mSoftphoneWrapper != null ? mSoftphoneWrapper.getRegistrationUri() : null;
    }

    public String getRegistrationProtocol()
    {
        return mSoftphoneWrapper != null ? mSoftphoneWrapper.getRegistrationProtocol() : null;
    }

    /*
     * ************************
     * PTAPISoftphoneBase implementation
     * ************************
     */

    @Override
    public PTAPICall getActiveCall()
    {
        return mCallSet.getActiveCall();
    }

    @Override
    public ArrayList<PTAPICallBase> getActiveCallList()
    {
        // Returns a new ArrayList, so callers can change the list without touching the call set's
        // own collection.
        return new ArrayList<PTAPICallBase>(mCallSet.getActiveCallList());
    }

    @Override
    public boolean anyCallsInProgress()
    {
        return mCallSet.anyCallsInProgress();
    }

    @Override
    public boolean isNetworkConnected()
    {
        // Counts as connected only when the type is known and is something other than
        // NOT_CONNECTED.
        return mNetworkReachability.getNetworkType() != NetworkType.NOT_CONNECTED && mNetworkReachability.getNetworkType() != NetworkType.UNKNOWN;
    }

    @Override
    public boolean isRegistered()
    {
        return null != mSoftphoneWrapper ? mSoftphoneWrapper.isRegistered() : false;
    }

    @Override
    public void unregister()
    {
        try
        {
            if(mSoftphoneWrapper != null)
                mSoftphoneWrapper.unregister();
        }
        catch (final UnregisterException e)
        {
            mLogger.log(Level.SEVERE, "Failed to unregister", e);
        }
    }

    @Override
    public boolean isMuted()
    {
        updateMutedState();
        return PTAPIPreferenceManager.getInstance(mContext).getMuteStatus(mContext);
    }

    @Override
    public boolean isSpeakerOn()
    {
        return mAudioController.isSpeakerphoneOn();
    }

    @Override
    public boolean isCarrierBlockingVoIP()
    {
        // True only on a mobile network when a Softphone exists, is not registered, and the
        // library reports no more SRV records left to try. In that case every candidate server was
        // tried on mobile and none registered.
        return mNetworkReachability.getNetworkType() == NetworkType.MOBILE && mSoftphoneWrapper != null && !mSoftphoneWrapper.isRegistered() && Softphone.hasMoreSrvRecordsToPerformRegistration() == false;
    }

    @Override
    public boolean isNativeCallInProgress()
    {
        // Any non-idle telephony state, ringing or off-hook, counts as a native call in progress.
        return mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Refuses a second call when any call is in progress. Every failure, including that refusal
     * and a missing Softphone, reaches the caller as PlaceCallFailedException wrapping the
     * original exception and the dialled number.
     */
    @Override
    public PTAPICall placeCall(final PhoneAddress toPhoneAddress, final PhoneAddress callerIDPhoneAddress, final boolean requestVideo, final String userToken) throws PlaceCallFailedException
    {
        try
        {
            mLogger.log(Level.FINEST, "Does Carrier Allow VOIP:"+( !isCarrierBlockingVoIP() ));
            if(anyCallsInProgress())
                throw new PlaceCallFailedCallInProgressException();

            final Call call = mSoftphoneWrapper.placeCall(toPhoneAddress.getNumber(), callerIDPhoneAddress.getNumber(), requestVideo);
            final PTAPICall ptapiCall = mCallFactory.createOutboundCall(call, toPhoneAddress, requestVideo);

            // The call joins the set before the wake lock is taken. The lock is released in
            // handleCallStateChanged once the set reports no call in progress.
            mCallSet.addCall(ptapiCall);
            mWakeLock.acquire();

            return ptapiCall;
        }
        catch (final Exception e)
        {
            mLogger.log(Level.FINEST, "Failed to place a call with an error:"+e.getMessage());
            throw new PlaceCallFailedException(toPhoneAddress.getNumber(), e);
        }
    }

    @Override
    public void endCalls()
    {
        mCallSet.endCallsWithDisposition(CallDisposition.TERMINATED_BY_CLIENT);
    }

    @Override
    public void mute()
    {
        try
        {
            if(mSoftphoneWrapper != null)
                mSoftphoneWrapper.setMute(true);
        }
        catch (final Exception e)
        {
            mLogger.log(Level.WARNING, "Enable mute failed", e);
        }

        // The stored mute flag is refreshed from the Softphone even when setMute failed, so it
        // reflects the real state. The same holds in unMute and toggleMute.
        updateMutedState();
    }

    @Override
    public void unMute()
    {
        try
        {
            // isMuted refreshes and reads the stored flag, so setMute(false) is sent only when the
            // Softphone currently reports muted.
            if(mSoftphoneWrapper != null && true == isMuted())
                mSoftphoneWrapper.setMute(false);
        }
        catch (final Exception e)
        {
            mLogger.log(Level.WARNING, "Disable mute failed", e);
        }

        updateMutedState();
    }

    @Override
    public void toggleMute()
    {
        try
        {
            if(mSoftphoneWrapper != null)
                mSoftphoneWrapper.toggleMute();
        }
        catch (Exception e)
        {
            mLogger.log(Level.WARNING, "Toggle mute failed", e);
        }

        updateMutedState();
    }

    @Override
    public void hold()
    {
        try
        {
            // Hold operations act only on the active call from the set. With no active call they
            // do nothing, and a HoldCallException is only logged.
            final PTAPICall activeCall = mCallSet.getActiveCall();
            if(activeCall != null)
                activeCall.putOnHold(true);
        }
        catch (HoldCallException e)
        {
            mLogger.log(Level.FINEST, "hold : Failed to put active call on hold", e);
        }

    }

    @Override
    public void unHold()
    {
        try
        {
            final PTAPICall activeCall = mCallSet.getActiveCall();
            if(activeCall != null)
                activeCall.putOnHold(false);

        }
        catch (HoldCallException e)
        {
            mLogger.log(Level.FINEST, "unHold : Failed to take active call off hold", e);
        }
    }

    @Override
    public void toggleHold()
    {
        try
        {
            final PTAPICall activeCall = mCallSet.getActiveCall();

            if(activeCall != null)
                activeCall.putOnHold( !activeCall.isOnHold() );
        }
        catch (HoldCallException e)
        {
            mLogger.log(Level.FINEST, "toggleHold : Failed to change hold state of active call", e);
        }
    }

    @Override
    public void toggleSpeakerOn()
    {
        // Reads the current speaker state and writes the opposite.
        mAudioController.setSpeakerphoneOn( !mAudioController.isSpeakerphoneOn() );
    }

    public void playWAV(final String wavFileName, final boolean shouldLoop)
    {
        mAudioController.playWAV(wavFileName, shouldLoop);
    }

    public void recordWAV(final String wavFileName)
    {
        mAudioController.recordWAV(wavFileName);
    }

    @Override
    public void dumpLog()
    {
        try
        {
            mSoftphoneWrapper.dumpLog();
        }
        catch (Exception e)
        {
            mLogger.log(Level.WARNING, "Failed to dump log", e);
        }
    }

    @Override
    public void clearLog()
    {
        try {
            mSoftphoneWrapper.clearLog();
        } catch (Exception e) {
            mLogger.log(Level.WARNING, "Failed to clear log", e);
        }
    }

    @Override
    public String getLog()
    {
        return mSoftphoneWrapper.getLog();
    }

    @Override
    public void handleBackground()
    {
        Library.handleBackground();
    }

    @Override
    public void handleForeground()
    {
        Library.handleForeground();
    }

    /**
     * Pushes the current registration state to the delegate instead of returning it.
     * RegistrationInfo with URI and protocol is built only in the REGISTERED state, and every
     * other state passes null. Without a Softphone, NOT_REGISTERED is reported. Without a
     * delegate, nothing happens.
     */
    @Override
    public void getRegistrationInfo()
    {
        if(mPTAPISoftphoneDelegate != null && mSoftphoneWrapper != null) {
            RegistrationState registrationState = mSoftphoneWrapper.getRegistrationState();

            RegistrationInfo registrationInfo = null;

            if (registrationState == RegistrationState.REGISTERED) {
                registrationInfo = new RegistrationInfo(
                        mSoftphoneWrapper.getRegistrationUri(),
                        mSoftphoneWrapper.getRegistrationProtocol());
            }
            mLogger.log(Level.FINEST, "Delegating Registration State Change, RegistrationState:" + registrationState.toString());
            mPTAPISoftphoneDelegate.onRegistrationStateChanged(registrationState, registrationInfo);
        }else if(mPTAPISoftphoneDelegate != null){
            mLogger.log(Level.FINEST, "Softphone not available, Delegating Registration State, RegistrationState:" + RegistrationState.NOT_REGISTERED.toString());
            mPTAPISoftphoneDelegate.onRegistrationStateChanged(RegistrationState.NOT_REGISTERED, null);
        }
    }


    /*
     *  *************************************
     *  SoftphoneObserver interface methods
     *  *************************************
     */

    @Override
    public void handleRegistrationStateChanged(final int iSIPStatusCode)
    {
        mLogger.log(Level.FINEST, "Handling Registration Status Change, sipStatusCode:" + iSIPStatusCode);
        // The SIP status code is only logged; the state sent to the delegate is read fresh from
        // the Softphone.
        getRegistrationInfo();
    }

    @Override
    public void handleIncomingCall(final String callIDString, final Call iCall)
    {
        try {
            mLogger.log(Level.FINEST, "Incoming call with Softphone callId = " + callIDString);
            final String callerID = iCall.getContact().getUsername();

            mLogger.log(Level.FINEST, "Caller ID:"+callerID);

            // The PTAPICall is created before the rejection check, so even a rejected call is
            // rejected through its wrapper.
            final PTAPICall call = mCallFactory.createInboundCall(iCall, new PhoneAddress(callerID));

            // A call is rejected only when the account enables rejection and another call is in
            // progress. A rejected call is never added to the set, never takes the wake lock and
            // is never announced to the delegate.
            if(mSipAccountInfo.shouldRejectIfCallInProgress() && mCallSet.anyCallsInProgress())
            {
                mLogger.log(Level.FINEST, "REJECTING incoming call since we already have a call in progress");
                call.reject();
            }
            else
            {
                mCallSet.addCall(call);
                mWakeLock.acquire();

                if(mPTAPISoftphoneDelegate != null)
                    mPTAPISoftphoneDelegate.onIncomingCall(call);

                // Synthesises an INC_RINGING state change for the new call. That runs the normal
                // state path, including the delegate's onCallStateChanged.
                handleCallStateChanged(call.getCallId(), CallState.INC_RINGING, false);
            }
        } catch (final Exception e) {
            mLogger.log(Level.FINEST, "An error occurred while handling incoming call with id = " + callIDString, e);
        }
    }

    /**
     * Checked exceptions from call lookup, settings refresh and re-registration are logged, not
     * thrown. An unknown call id stops processing before mCallSet is updated or the delegate is
     * told.
     */
    @Override
    public void handleCallStateChanged(final String callIDString, final CallState iCallState, final boolean isConferenceCall)
    {
        try {
            mLogger.log(Level.FINEST, "Call state changed to " + iCallState.toString() + " for with call id = " + callIDString);

            // This check runs before mCallSet is told about the event. When nothing is in
            // progress, the wake lock is released and device settings are rebuilt, which may block
            // on a synchronous server query.
            if(!mCallSet.anyCallsInProgress())
            {
                mWakeLock.release();
                // mDeviceSettings is final, so fresh values are applied through copyFrom on the
                // object that AudioController, WakeLock and the provider already hold.
                mDeviceSettings.copyFrom( obtainDeviceSettings(mQuerySettingsServer) );
                DeviceSettingsProvider.set(mDeviceSettings);
            }
            else if(iCallState == CallState.ESTABLISHED)
            {
                mAudioController.delayedInitializeAudio();
            }

            final PTAPICall call = mCallSet.getCall(callIDString);

            // When this call is no longer in progress, re-registration is requested if the account
            // asks for it after calls, and the speakerphone is turned off for the next call.
            if(!call.isInProgress())
            {
                if(mSipAccountInfo.shouldReRegisterAfterCall())
                    mSoftphoneWrapper.renewRegistration();

                // Reset speaker mode to phone
                mLogger.log(Level.FINEST, "Reset speaker state.");
                mAudioController.setSpeakerphoneOn(false);
            }

            // Read before mCallSet processes the new state. A repeated ESTABLISHED for an already
            // established call can then be kept from the delegate below.
            final boolean isCallEstablished = call.isEstablished();

            mCallSet.handleCallStateChanged(callIDString, iCallState, isConferenceCall, call.getCallStatistics());
            if(mPTAPISoftphoneDelegate != null) {
                if(isCallEstablished && iCallState == CallState.ESTABLISHED )
                    mLogger.log(Level.FINEST, "Suppressing the delegate callback for handleCallStateChanged. Since the call is already established and the New CallState : "+iCallState);
                else
                    mPTAPISoftphoneDelegate.onCallStateChanged(callIDString, iCallState, isConferenceCall, call.getCallStatistics());
            }
        } catch (CallNotFoundException e) {
            mLogger.log(Level.FINEST, "An error occurred while handling a state change for call with id = " + callIDString, e);
        } catch (SettingsParseException e) {
            mLogger.log(Level.FINEST, "An error occurred while handling a state change for call with id = " + callIDString, e);
        } catch (RenewRegistrationException e) {
            mLogger.log(Level.FINEST, "An error occurred while handling a state change for call with id = " + callIDString, e);
        }

    }


    @Override
    public void handleCallMediaState(final String callIDString)
    {
        try {
            // The call is told first, then the delegate gets only the id. An unknown id is logged,
            // and the delegate is not called.
            mCallSet.getCall(callIDString).onHoldStateChanged();

            if(mPTAPISoftphoneDelegate != null)
                mPTAPISoftphoneDelegate.onHoldStateChanged(callIDString);
        } catch (CallNotFoundException e) {
            mLogger.log(Level.FINEST, "An error occurred while handling a hold state change for call with id = " + callIDString, e);
        }

    }

    @Override
    public void handleConnectionQualityChanged(final ConnectionQuality iConnectionQuality, final NetworkType iNetworkType)
    {
        // The latest quality and network type are kept in the base-class fields before the
        // delegate is notified.
        mLastConnectionQuality = iConnectionQuality;
        mLastNetworkType = iNetworkType;

        if(mPTAPISoftphoneDelegate != null)
            mPTAPISoftphoneDelegate.onConnectionQualityChanged(iConnectionQuality, iNetworkType);
    }

    @Override
    public void handleLogEvents(final LogEvent[] events)
    {
        // Arrays.asList gives a fixed-size list backed by the events array, so the delegate cannot
        // add to or remove from it.
        List<LogEvent> eventsList = Arrays.asList(events);
        mPTAPISoftphoneDelegate.onLogEventsFetched(eventsList);
    }

    @Override
    public void handleBatteryStateChanged(final BatteryInfo iBatteryInfo)
    {
        // Battery, typing and ping events are passed straight to the delegate with their arguments
        // unchanged.
        mPTAPISoftphoneDelegate.onBatteryStateChanged(iBatteryInfo);
    }

    @Override
    public void handleTypingEvent(final String remoteAccountId, boolean is_typing, String appData )
    {
        mPTAPISoftphoneDelegate.onTyping(remoteAccountId,is_typing,appData);
    }

    @Override
    public void handleMessagePing(final String xmpHeaderValue, String appData)
    {
        mPTAPISoftphoneDelegate.onMessagePing(xmpHeaderValue,appData);
    }

    /**
     * Tries to find an active call based on the given call id.
     * @param iCallIDString id of the {@link PTAPICall} required.
     * @return {@link PTAPICall} for the call id.
     * @throws CallNotFoundException exception thrown when {@link PTAPICall} can not be found.
     */
    @Override
    public PTAPICall getCall(final String iCallIDString) throws CallNotFoundException
    {
        // Logs the lookup failure at FINEST, then rethrows the same exception to the caller.
        try {
            return mCallSet.getCall(iCallIDString);
        } catch (final CallNotFoundException e) {
            mLogger.log(Level.FINEST, " getCall()", e);
            throw e;
        }
    }

    /**
     * Returns the in-call audio stream from the device settings.
     * @return the in-call stream value.
     */
    @Override
    public int getInCallStream()
    {
        try
        {
            return mDeviceSettings.getInCallStream();
        }
        catch(final SettingsParseException e)
        {
            mLogger.log(Level.FINEST, " getInCallStream()", e);
            throw e;
        }
    }
    /**
     * Sends the given DTMF tones one after another on the current softphone, waiting between consecutive tones.
     * @param iDTMFToneList {@link Vector} of {@link DTMFTone}'s to send.
     * @param iToneDelayMsec length of the tone in remote side
     * @param iToneIntervalMsec time interval between consecutive tones in msecs.
     * @throws SendDTMFException exception occurred during send of DTMF Tones.
     */
    @Override
    public void sendDTMF(final Vector<DTMFTone> iDTMFToneList, final int iToneDelayMsec, final int iToneIntervalMsec) throws SendDTMFException
    {
        try
        {
            // Each tone is dialled, then the thread sleeps for the interval, including after the
            // last tone. Three tones at the default 100 ms block for at least 300 ms. Without a
            // Softphone each tone is only logged, but the sleeps still happen. An interrupt or
            // dial failure becomes SendDTMFException carrying the whole list.
            for(final DTMFTone tone : iDTMFToneList)
            {
                if(null != mSoftphoneWrapper)
                    mSoftphoneWrapper.dialDTMF(tone.getAsciiCode(), true);
                else
                    mLogger.log(Level.WARNING, " sendDTMF: no Softphone - nothing to do");
                Thread.sleep(iToneIntervalMsec);
            }
        }
        catch (Exception e)
        {
            throw new SendDTMFException(iDTMFToneList, e);
        }
    }

    /*
     * DTMFPlayer interface implementation
     */

    @Override
    public void dialDTMF(final DTMFTone iDTMFTone)
    {
        // Dials a single tone with no sleep. A dial error or a missing Softphone is logged instead
        // of thrown.
        if(null != mSoftphoneWrapper)
        {
            try
            {
                mSoftphoneWrapper.dialDTMF(iDTMFTone.getAsciiCode(), true);
            }
            catch (DialDTMFException e)
            {
                mLogger.log(Level.SEVERE, "Failed to dial DTMF on call", e);
            }
        }
        else
        {
            mLogger.log(Level.WARNING, " dialDTMF: no Softphone - nothing to do");
        }
    }

    @Override
    public void sendDTMF(final Vector<DTMFTone> iDTMFToneList) throws SendDTMFException
    {
        // Uses 250 ms as tone duration and 100 ms as the gap between tones.
        sendDTMF(iDTMFToneList, DEFAULT_TONE_DURATION_MSECS, DEFAULT_INTERVAL_BETWEEN_TONE_MSECS);
    }

    private String getDefaultQualityMonitorServerAddress(SRVRecord[] udpSRVRecords, SRVRecord[] tcpSRVRecords)
    {
        String defaultQualityMonitorServerAddress = "";

        if(udpSRVRecords.length != 0){
            defaultQualityMonitorServerAddress = udpSRVRecords[0].getHost();
        }else if(tcpSRVRecords.length != 0){
            defaultQualityMonitorServerAddress = tcpSRVRecords[0].getHost();
        }

        return defaultQualityMonitorServerAddress;
    }

    public void clearSRVCache(){
        mSoftphoneWrapper.clearSRVCache();
    }

    @Override
    public void queryLogEvents() {
        mSoftphoneWrapper.queryLogEvents();
    }

    /**
     * With no Softphone the stored flag becomes false. Otherwise it mirrors the Softphone's own
     * mute state, which isMuted then reads back.
     */
    public void updateMutedState() {
        boolean muted= false;
        if(mSoftphoneWrapper!= null){
            muted = mSoftphoneWrapper.isMuted();
        }
        mLogger.log(Level.FINEST, "updateMutedState "+muted);
        PTAPIPreferenceManager.getInstance(mContext).updateMuteStatus(mContext, muted);
    }

    /**
     * Builds the SRV cache file name from the protocol type. With UDP or TCP it is "cache_" plus
     * that protocol's address. If no case matches, the name stays "cache_".
     */
    private String getSRVCacheFilename(SIPAccountInfo iSipAccountInfo){
        String fileName = "cache_";

        switch (iSipAccountInfo.getProtocolType()){
            case UDP:
                fileName = "cache_" + iSipAccountInfo.getUdpRegistrationSRVAddress();
                break;
            case TCP:
                fileName = "cache_" + iSipAccountInfo.getTcpRegistrationSRVAddress();
                break;
            // Auto-select derives from the UDP address, and String.replace changes every
            // occurrence. "_sip._udp.host" becomes "cache__sip._autoselect.host", and all-upper
            // "UDP" becomes "AUTOSELECT". Lowercase is checked first. An address with neither
            // form, such as "Udp", gets "cache_autoselect_" prefixed to the unchanged address.
            case AUTO_SELECT:
                if(iSipAccountInfo.getUdpRegistrationSRVAddress().contains("udp")){
                    fileName = "cache_" + iSipAccountInfo.getUdpRegistrationSRVAddress().replace("udp", "autoselect");
                }else if(iSipAccountInfo.getUdpRegistrationSRVAddress().contains("UDP")){
                    fileName = "cache_" + iSipAccountInfo.getUdpRegistrationSRVAddress().replace("UDP", "AUTOSELECT");
                }else{
                    fileName = "cache_autoselect_" + iSipAccountInfo.getUdpRegistrationSRVAddress();
                }

                break;
        }
        return fileName;
    }
}
