/*
 * Holds a device's audio and call tuning settings as a JSON object of named values, backed by a
 * fixed table of defaults. The constructor fills the default object with every known key and
 * copies it into the current object. It then overlays the caller's JSON text through update, which
 * accepts only keys that already exist and drops any others with a warning. Settings can later be
 * overlaid again from another instance or from a settings-server reply, or set one at a time by
 * name. Typed getters read the current object and turn any JSON error into SettingsParseException,
 * and getAsJsonString emits either the full set or only the entries that differ from the defaults.
 */
package com.galvidex.voice.system;

import android.annotation.SuppressLint;

import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.exceptions.SettingsKeyNotFoundException;
import com.galvidex.voice.exceptions.SettingsParseException;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSettings implements DeviceSettingsObserver {

	private static final String TAG = "DeviceSettings";
	
	/**
	 * Mode and source numbers referred to by the settings below; SPECIAL_MODE_SDG (3) is the
	 * default for both the target mode and the speakerphone mode.
	 */
	public static final int SPECIAL_AUDIO_SOURCE_VOICE_COMMUNICATION = 7;
	public static final int SAMSUNG_CALL_MODE_4 = 4;
	public static final int SPECIAL_MODE_SDG = 3;

	//Note: constant types are different because they will fill a JSONObject
	public static final boolean USE_MODE_API_DEFAULT							= false;
	/**
	 * The constructor writes each *_DEFAULT value into the default JSON object under the matching
	 * *_FIELD_NAME key. A new setting needs both constants and a put there, otherwise update
	 * rejects its key as unknown.
	 */
	public static final boolean GENERATE_FOR_SET_CALL_DEFAULT					= false;
	public static final boolean USE_ROUTING_API_DEFAULT							= false;
	public static final int GET_INITIAL_VOLUME_LEVEL_DEFAULT					= 5;
	public static final boolean USE_GALAXY_FIX_DEFAULT							= false;
	public static final boolean USE_LATE_TOGGLE_MODE_DEFAULT					= false;
	public static final boolean USE_WEBRTC_IMPL_DEFAULT							= false;
	public static final int GET_MICROPHONE_SOURCE_DEFAULT						= 0;
	public static final String GET_AEC_TYPE_DEFAULT								= "AUTO_SELECT";
	public static final int GET_INCALL_STREAM_DEFAULT							= 0;
	public static final int GET_TARGET_MODE_DEFAULT								= SPECIAL_MODE_SDG;
	public static final int GET_SPEAKERPHONE_MODE_DEFAULT						= SPECIAL_MODE_SDG;
	public static final int GET_WAKE_LOCK_FLAGS_DEFAULT							= 9;
	public static final boolean USE_MODE_SPEAKERPHONE_ENABLE_DEFAULT			= false;
	public static final int ILBC_REALTIME_RATIO_THRESHOLD_DEFAULT				= 3;
	public static final double AEC_NS_REALTIME_RATIO_THRESHOLD_DEFAULT			= 1.3;
	public static final boolean USE_LOWEST_COST_CODEC_DEFAULT					= false;
	public static final int GET_MEDIA_CONFIG_CLOCK_RATE_HZ_DEFAULT				= 8000;
	public static final int GET_MIC_CLOCK_RATE_HZ_DEFAULT						= 48000;
	public static final double GET_AUDIO_LEVEL_TOWARD_PHONE_DEFAULT				= 3.0;
	public static final double GET_AUDIO_LEVEL_TOWARD_NETWORK_DEFAULT			= 1.0;
	public static final int GET_AEC_TAIL_MS_DEFAULT								= 200;
	
	//CPU test bookkeeping
	public static final String CPU_TEST_LAST_SEEN_VERSION_DEFAULT				= "";
	/**
	 * Declared as int but stored boxed as a Long, so by default the key holds a long-typed zero
	 * and reads back through getLongSetting.
	 */
	public static final int CPU_TEST_LAST_RUN_DATE_MS_DEFAULT					= 0;
	
	//Jitter Buffer Settings
	public static final int GET_JB_MAX_MS_DEFAULT								= 800;
	public static final int GET_JB_MIN_PRE_MS_DEFAULT							= 80;
	public static final int GET_JB_MAX_PRE_MS_DEFAULT							= 720;
	public static final int GET_JB_INIT_MS_DEFAULT								= 120;
	public static final int GET_DEF_REC_LATENCY_MS_DEFAULT						= 60;
	public static final int GET_DEF_PLAY_LATENCY_MS_DEFAULT						= 100;	
	public static final String GET_RINGBACK_STYLE_DEFAULT						= "RINGBACK_US";
	public static final String GET_RINGBACK_STYLE_DEFAULT_LITERAL				= "RINGBACK_US";

	public static final int GET_AGC_MIN_LEVEL_DEFAULT							= 38;
	public static final int GET_AGC_MAX_LEVEL_DEFAULT							= 142;
	public static final int GET_AGC_TARGET_DB_LEVEL_DEFAULT						= 3;
	public static final int GET_AGC_COMPRESSION_GAIN_DB_LEVEL_DEFAULT			= 9;
	
	//SIP service log level default
	public static final int GET_SIP_LOG_LEVEL_DEFAULT							= 6;
	
	public static final boolean USE_AGC_DEFAULT									= true;
    public static final boolean USE_NS_DEFAULT									= true;
	public static final int GET_NS_POLICY_DEFAULT								= 2;
	public static final boolean USE_LOW_BIT_RATE_CODECS_DEFAULT					= true;
	public static final String GET_CODEC_DEFAULT								= "AUTO_SELECT";
	
	//Settings Server Constants
	public static final String SETTING_SERVER_RESULT = "result";
	/**
	 * Key inside the server reply's "result" object; updateFromSettingsServer reads its value as a
	 * string and parses it as the override JSON.
	 */
	public static final String SETTING_SERVER_DEVICE_SETTINGS_OVERRIDE_KEY = "deviceSettingsOverride";
	public static final String SETTING_SERVER_SUCCESS = "success";
	
	//Setting names, usable with setParameterByName
	public static final String USE_MODE_API_FIELD_NAME 									= "useModeApi";
	/**
	 * These strings are the actual JSON keys, and the text can differ from the constant's name, as
	 * with the microphone source key. Incoming JSON must match the string value, not the constant
	 * name.
	 */
	public static final String GENERATE_FOR_SET_CALL_FIELD_NAME							= "generateForSetCall";
	public static final String USE_ROUTING_API_FIELD_NAME								= "useRoutingApi";
	public static final String GET_INITIAL_VOLUME_LEVEL_FIELD_NAME						= "getInitialVolumeLevel";
	public static final String USE_GALAXY_FIX_FIELD_NAME								= "useGalaxyFix";
	public static final String USE_LATE_TOGGLE_MODE_FIELD_NAME							= "useLateToggleMode";
	public static final String USE_WEBRTC_IMPL_FIELD_NAME								= "useWebRTCImpl";
	public static final String GET_MICROPHONE_SOURCE_FIELD_NAME							= "onGetMicrophoneSource";
	public static final String GET_AEC_TYPE_FIELD_NAME									= "getAecType";
	public static final String GET_INCALL_STREAM_FIELD_NAME								= "getInCallStream";
	public static final String GET_TARGET_MODE_FIELD_NAME								= "getTargetMode";
	public static final String GET_SPEAKERPHONE_MODE_FIELD_NAME							= "getSpeakerphoneMode";
	public static final String GET_WAKE_LOCK_FLAGS_FIELD_NAME							= "getWakeLockFlags";
	public static final String GET_MEDIA_CONFIG_CLOCK_RATE_HZ_FIELD_NAME				= "getMediaConfigClockRateHz";
	public static final String GET_MIC_CLOCK_RATE_HZ_FIELD_NAME							= "getMicClockRateHz";
	public static final String GET_AUDIO_LEVEL_TOWARD_PHONE_FIELD_NAME					= "getAudioLevelTowardPhone";
	public static final String GET_AUDIO_LEVEL_TOWARD_NETWORK_FIELD_NAME				= "getAudioLevelTowardNetwork";
	public static final String GET_AEC_TAIL_MS_FIELD_NAME								= "getAecTailMs";
	
	public static final String GET_AGC_MIN_LEVEL_FIELD_NAME								= "getAgcMinLevel";
	public static final String GET_AGC_MAX_LEVEL_FIELD_NAME								= "getAgcMaxLevel";
	public static final String GET_AGC_TARGET_DB_LEVEL_FIELD_NAME						= "getAgcTargetDbLevel";
	public static final String GET_AGC_COMPRESSION_GAIN_DB_LEVEL_FIELD_NAME				= "getAgcCompressionGainDbLevel";
	
	public static final String GET_SIP_LOG_LEVEL_FIELD_NAME								= "getSipLogLevel";
	
	public static final String GET_RINGBACK_STYLE_FIELD_NAME							= "getRingbackStyle";
	
	public static final String USE_MODE_SPEAKERPHONE_ENABLE_FIELD_NAME					= "useSetModeSpeakerphoneEnable";
	
	public static final String ILBC_REALTIME_RATIO_THRESHOLD_FIELD_NAME					= "ilbcRealtimeRatioThreshold";
	public static final String AEC_NS_REALTIME_RATIO_THRESHOLD_FIELD_NAME				= "aecNsRealtimeRatioThreshold";
	public static final String USE_LOWEST_COST_CODEC_FIELD_NAME							= "useLowestCostCodec";
	
	//Settings for CPU testing
	public static final String CPU_TEST_LAST_SEEN_VERSION_FIELD_NAME					= "cpuTestLastSeenVersion";
	public static final String CPU_TEST_LAST_RUN_DATE_MS_FIELD_NAME						= "cpuTestLastRunDate";
	
	//Jitter Buffer Setting names
	public static final String GET_JB_MAX_MS_FIELD_NAME									= "getMediaConfigJbMaxMs";
	public static final String GET_JB_MIN_PRE_MS_FIELD_NAME								= "getMediaConfigJbMinPreMs";
	public static final String GET_JB_MAX_PRE_MS_FIELD_NAME								= "getMediaConfigJbMaxPreMs";
	public static final String GET_JB_INIT_MS_FIELD_NAME								= "getMediaConfigJbInitMs";
	public static final String GET_DEF_REC_LATENCY_MS_FIELD_NAME						= "getMediaConfigDefRecLatencyMs";
	public static final String GET_DEF_PLAY_LATENCY_MS_FIELD_NAME						= "getMediaConfigDefPlayLatencyMs";

	public static final String USE_AGC_FIELD_NAME										= "useAgc";
    public static final String USE_NS_FIELD_NAME										= "useNs";
	public static final String GET_NS_POLICY_FIELD_NAME									= "getNsPolicy";
	public static final String USE_LOW_BIT_RATE_CODECS_FIELD_NAME						= "useLowBitRateCodecs";
	public static final String GET_CODEC_FIELD_NAME										= "getCodec";
	
	/**
	 * Every log line from this class starts with the simple class name followed by " : ".
	 */
	private PTAPILoggerDecorator mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), DeviceSettings.class.getSimpleName()+" : ");
	
	/**
	 * Filled once in the constructor and not changed afterwards. Its keys are the starting key set
	 * of the current object, and it is the baseline for the delta in getAsJsonString(true).
	 */
	private final JSONObject mDefaultJsonSettings;
	/**
	 * Live values. update replaces this reference with a fully built copy, while
	 * setParameterByName writes into it in place and can add keys the defaults lack.
	 */
	private JSONObject mCurrentJsonSettings;
	
	/**
	 * Suppresses the lint warning for the explicit new Boolean/new Integer boxing below.
	 * Construction fails with SettingsParseException if the initial JSON text cannot be parsed,
	 * and jsonSettings must not be null because update calls equals on it.
	 */
	@SuppressLint("UseValueOf")
	public DeviceSettings(String jsonSettings) throws SettingsParseException{
		try {
			mDefaultJsonSettings = new JSONObject();
			
			mDefaultJsonSettings.put(USE_MODE_API_FIELD_NAME, new Boolean(USE_MODE_API_DEFAULT));
			mDefaultJsonSettings.put(GENERATE_FOR_SET_CALL_FIELD_NAME, new Boolean(GENERATE_FOR_SET_CALL_DEFAULT ));
			mDefaultJsonSettings.put(USE_ROUTING_API_FIELD_NAME, new Boolean(USE_ROUTING_API_DEFAULT));
			mDefaultJsonSettings.put(GET_INITIAL_VOLUME_LEVEL_FIELD_NAME, new Integer(GET_INITIAL_VOLUME_LEVEL_DEFAULT));
			mDefaultJsonSettings.put(USE_GALAXY_FIX_FIELD_NAME, new Boolean(USE_GALAXY_FIX_DEFAULT));
			mDefaultJsonSettings.put(USE_LATE_TOGGLE_MODE_FIELD_NAME, new Boolean(USE_LATE_TOGGLE_MODE_DEFAULT));
			mDefaultJsonSettings.put(USE_WEBRTC_IMPL_FIELD_NAME, new Boolean(USE_WEBRTC_IMPL_DEFAULT));
			mDefaultJsonSettings.put(GET_MICROPHONE_SOURCE_FIELD_NAME, new Integer(GET_MICROPHONE_SOURCE_DEFAULT));
			mDefaultJsonSettings.put(GET_AEC_TYPE_FIELD_NAME, new String(GET_AEC_TYPE_DEFAULT));
			mDefaultJsonSettings.put(GET_AEC_TAIL_MS_FIELD_NAME, new Integer(GET_AEC_TAIL_MS_DEFAULT));
			mDefaultJsonSettings.put(GET_INCALL_STREAM_FIELD_NAME, new Integer(GET_INCALL_STREAM_DEFAULT));
			mDefaultJsonSettings.put(GET_TARGET_MODE_FIELD_NAME, new Integer(GET_TARGET_MODE_DEFAULT));
			mDefaultJsonSettings.put(GET_SPEAKERPHONE_MODE_FIELD_NAME, new Integer(GET_SPEAKERPHONE_MODE_DEFAULT));
			mDefaultJsonSettings.put(GET_WAKE_LOCK_FLAGS_FIELD_NAME, new Integer(GET_WAKE_LOCK_FLAGS_DEFAULT));
			mDefaultJsonSettings.put(USE_MODE_SPEAKERPHONE_ENABLE_FIELD_NAME, new Boolean(USE_MODE_SPEAKERPHONE_ENABLE_DEFAULT));
			mDefaultJsonSettings.put(USE_LOWEST_COST_CODEC_FIELD_NAME, new Boolean(USE_LOWEST_COST_CODEC_DEFAULT));	
			mDefaultJsonSettings.put(ILBC_REALTIME_RATIO_THRESHOLD_FIELD_NAME, new Integer(ILBC_REALTIME_RATIO_THRESHOLD_DEFAULT));
			mDefaultJsonSettings.put(AEC_NS_REALTIME_RATIO_THRESHOLD_FIELD_NAME, new Double(AEC_NS_REALTIME_RATIO_THRESHOLD_DEFAULT));
			mDefaultJsonSettings.put(GET_MEDIA_CONFIG_CLOCK_RATE_HZ_FIELD_NAME, new Integer(GET_MEDIA_CONFIG_CLOCK_RATE_HZ_DEFAULT));	
			mDefaultJsonSettings.put(GET_MIC_CLOCK_RATE_HZ_FIELD_NAME, new Integer(GET_MIC_CLOCK_RATE_HZ_DEFAULT));	
			mDefaultJsonSettings.put(GET_AUDIO_LEVEL_TOWARD_PHONE_FIELD_NAME, new Double(GET_AUDIO_LEVEL_TOWARD_PHONE_DEFAULT));
			mDefaultJsonSettings.put(GET_AUDIO_LEVEL_TOWARD_NETWORK_FIELD_NAME, new Double(GET_AUDIO_LEVEL_TOWARD_NETWORK_DEFAULT));

			mDefaultJsonSettings.put(GET_JB_MAX_MS_FIELD_NAME, new Integer(GET_JB_MAX_MS_DEFAULT));
			mDefaultJsonSettings.put(GET_JB_MIN_PRE_MS_FIELD_NAME, new Integer(GET_JB_MIN_PRE_MS_DEFAULT));
			mDefaultJsonSettings.put(GET_JB_MAX_PRE_MS_FIELD_NAME, new Integer(GET_JB_MAX_PRE_MS_DEFAULT));
			mDefaultJsonSettings.put(GET_JB_INIT_MS_FIELD_NAME, new Integer(GET_JB_INIT_MS_DEFAULT));
			mDefaultJsonSettings.put(GET_DEF_REC_LATENCY_MS_FIELD_NAME, new Integer(GET_DEF_REC_LATENCY_MS_DEFAULT));
			mDefaultJsonSettings.put(GET_DEF_PLAY_LATENCY_MS_FIELD_NAME, new Integer(GET_DEF_PLAY_LATENCY_MS_DEFAULT));
			
			mDefaultJsonSettings.put(GET_RINGBACK_STYLE_FIELD_NAME, new String(GET_RINGBACK_STYLE_DEFAULT));

			mDefaultJsonSettings.put(GET_SIP_LOG_LEVEL_FIELD_NAME, new Integer(GET_SIP_LOG_LEVEL_DEFAULT));
			
			mDefaultJsonSettings.put(USE_AGC_FIELD_NAME, new Boolean(USE_AGC_DEFAULT));
			mDefaultJsonSettings.put(GET_AGC_MIN_LEVEL_FIELD_NAME, new Integer(GET_AGC_MIN_LEVEL_DEFAULT));
			mDefaultJsonSettings.put(GET_AGC_MAX_LEVEL_FIELD_NAME, new Integer(GET_AGC_MAX_LEVEL_DEFAULT));			
			mDefaultJsonSettings.put(GET_AGC_TARGET_DB_LEVEL_FIELD_NAME, new Integer(GET_AGC_TARGET_DB_LEVEL_DEFAULT));	
			mDefaultJsonSettings.put(GET_AGC_COMPRESSION_GAIN_DB_LEVEL_FIELD_NAME, new Integer(GET_AGC_COMPRESSION_GAIN_DB_LEVEL_DEFAULT));
           	
			mDefaultJsonSettings.put(USE_NS_FIELD_NAME, new Boolean(USE_NS_DEFAULT ));
           	mDefaultJsonSettings.put(GET_NS_POLICY_FIELD_NAME, new Integer(GET_NS_POLICY_DEFAULT));
           	
           	mDefaultJsonSettings.put(USE_LOW_BIT_RATE_CODECS_FIELD_NAME, new Boolean(USE_LOW_BIT_RATE_CODECS_DEFAULT ));
           	mDefaultJsonSettings.put(GET_CODEC_FIELD_NAME, new String(GET_CODEC_DEFAULT));
           	
           	mDefaultJsonSettings.put(CPU_TEST_LAST_SEEN_VERSION_FIELD_NAME, new String(CPU_TEST_LAST_SEEN_VERSION_DEFAULT));
           	mDefaultJsonSettings.put(CPU_TEST_LAST_RUN_DATE_MS_FIELD_NAME, new Long(CPU_TEST_LAST_RUN_DATE_MS_DEFAULT));
			
			// Copies the defaults key by key so that later puts on the current object leave
			// mDefaultJsonSettings untouched; the values are immutable boxes and strings, so the
			// two objects can share them.
			mCurrentJsonSettings = new JSONObject(mDefaultJsonSettings, Common.getNames(mDefaultJsonSettings));

			// Runs after the defaults are in place, so the caller's text can only override known
			// keys; an empty string, "{}" or "[]" leaves the defaults as they are.
			update(jsonSettings);

		}catch(JSONException e){
			// Any JSON failure while building the defaults or parsing the input surfaces as
			// SettingsParseException carrying the original message.
			throw new SettingsParseException( e.toString());
		}
	}
	
	/**
	 * Takes the other instance's full current JSON, not the delta, and runs it through update.
	 * Every key both instances share takes the other's value, and keys only the other one has are
	 * logged and dropped.
	 */
	public void copyFrom(DeviceSettings deviceSettings) throws SettingsParseException{
		update(deviceSettings.getAsJsonString(false));
	}
	
	public void update(String jsonSettings) throws SettingsParseException{
		// Treats the empty string, an empty object and an empty array as no change. Any other
		// non-object text, including a non-empty array, fails to parse and raises
		// SettingsParseException.
		if( !jsonSettings.equals("") && !jsonSettings.equals("{}") && !jsonSettings.equals("[]")){
			try {
				// Parses the text into a JSONObject through the monitoring library's instrumented
				// constructor.
				JSONObject jsonSettingsObj = JSONObjectInstrumentation.init(jsonSettings);
				//clone the current settings and apply only the keys that are already known
				JSONObject currentDeviceSettings = new JSONObject(mCurrentJsonSettings,Common.getNames(mCurrentJsonSettings));
				// Changes go into a copy, so a JSONException midway leaves mCurrentJsonSettings
				// exactly as before. For example, with current useAgc true and input
				// {"useAgc":false,"foo":1}, the copy gets useAgc false, "foo" is only logged at
				// WARNING, and the copy is then swapped in.
				for(String key :Common.getNames(jsonSettingsObj)){
					if( !currentDeviceSettings.has(key)){
						mLogger.log(Level.WARNING,"device key not found " + key);
					}else{
						mLogger.log(Level.FINEST,"key: "+key+" value: "+jsonSettingsObj.get(key));
						// The incoming value keeps its JSON type, so a reply can store "5" as a
						// string under an int key; the typed getters below then convert it or fail
						// when it is read.
						currentDeviceSettings.put(key, jsonSettingsObj.get(key));
					}
				}
				// The current object changes in this one assignment, only after every key has been
				// applied.
				mCurrentJsonSettings = currentDeviceSettings;
			} catch (JSONException e) {
				throw new SettingsParseException(e.toString());
			} 
		}
	}

	public void updateFromSettingsServer(JSONObject jsonObj) throws SettingsParseException {
		try {
			// Expects a reply shaped like {"result": {"deviceSettingsOverride": "<json text>"}}. A
			// missing "result" object or override key raises JSONException, reported as
			// SettingsParseException, and the settings stay unchanged.
			JSONObject jsonSettingsObj = jsonObj.getJSONObject(SETTING_SERVER_RESULT);
			update(jsonSettingsObj.getString(SETTING_SERVER_DEVICE_SETTINGS_OVERRIDE_KEY));
		} catch (JSONException e) {
			throw new SettingsParseException(e.toString());
		}
	}
	
	/**
	 * With compare false, returns the whole current object as JSON text. With compare true, builds
	 * a delta holding only the keys whose string form differs from the default's.
	 */
	public String getAsJsonString(boolean compare) throws SettingsParseException {
		try {
			if( compare){
				JSONObject delta = new JSONObject();
				// Values are compared by toString, so an Integer 5 and a Long 5 match. Setting the
				// double key getAudioLevelTowardNetwork to the int 1, however, gives "1" against
				// "1.0" and is reported as changed.
				for(String name :Common.getNames(mCurrentJsonSettings)){
					String value1 = mCurrentJsonSettings.get(name).toString();
					// A key is in the current object but not in the defaults only when
					// setParameterByName added it. The whole call then fails with
					// SettingsParseException instead of returning a partial delta.
					if( ! mDefaultJsonSettings.has(name))
						throw new SettingsKeyNotFoundException(name,mCurrentJsonSettings.toString(),mDefaultJsonSettings.toString());
					String value2 = mDefaultJsonSettings.get(name).toString();
					if( ! value1.equals(value2) ){
						// Delta values are stored as strings, so setting getInitialVolumeLevel to
						// 7 yields {"getInitialVolumeLevel":"7"}. If that text is fed back through
						// update, the values stay strings until a typed getter converts them.
						delta.put(name,mCurrentJsonSettings.get(name).toString());
					}
				}
				return delta.toString();
			}
			return mCurrentJsonSettings.toString();
		} catch (SettingsKeyNotFoundException e) {
			throw new SettingsParseException(e.toString());
		} catch (JSONException e) {
			throw new SettingsParseException(e.toString());
		}		
	}	
		
	/**
	 * Unlike update, the setParameterByName overloads write straight into the current object
	 * without checking that the key is known. An unknown name therefore adds a new key, and
	 * getAsJsonString(true) then fails on it.
	 */
	public void setParameterByName(String name, String value) throws SettingsParseException {
		try {
			mLogger.log(Level.FINEST,"setParameterByName "+name+"=>"+ value );
			// A string value also replaces the stored type, e.g. "true" under a boolean key;
			// getBooleanSetting still reads it, because JSONObject.getBoolean accepts the strings
			// "true" and "false".
			mCurrentJsonSettings.put(name, value);
		} catch (JSONException e) {
			throw new SettingsParseException(e.toString());
		}
	}
	
	/**
	 * The value is unboxed for the log message, so passing null throws NullPointerException before
	 * anything is stored.
	 */
	public void setParameterByName(String name, Boolean value)  throws SettingsParseException{
		try {
			mLogger.log(Level.FINEST,"setParameterByName "+name+"=>"+ Boolean.toString(value) );
			mCurrentJsonSettings.put(name, value);
		} catch (JSONException e) {
			throw new SettingsParseException(e.toString());
		}
	}
	
	/**
	 * Stores a JSON int. Reading it back with getDoubleSetting or getStringSetting converts it, so
	 * 3 read as text gives "3".
	 */
	public void setParameterByName(String name, int value)  throws SettingsParseException{
		try {
			mLogger.log(Level.FINEST,"setParameterByName "+name+"=>"+ Integer.toString(value) );
			mCurrentJsonSettings.put(name, value);
		} catch (JSONException e) {
			throw new SettingsParseException(e.toString());
		}
	}

	/**
	 * Matches the Long type the defaults use for the CPU test run date key, so a delta comparison
	 * of that key sees the same string form.
	 */
	public void setParameterByName(String name, long value)  throws SettingsParseException{
		try {
			mLogger.log(Level.FINEST,"setParameterByName "+name+"=>"+ Long.toString(value) );			
			mCurrentJsonSettings.put(name, value);
		} catch (JSONException e) {
			throw new SettingsParseException(e.toString());
		}
	}
	
	public void setParameterByName(String name, double value)  throws SettingsParseException{
		try {
			mLogger.log(Level.FINEST,"setParameterByName "+name+"=>"+ Double.toString(value) );
			// JSONObject.put rejects NaN and infinite doubles with JSONException, which this
			// overload rethrows as SettingsParseException.
			mCurrentJsonSettings.put(name, value);
		} catch (JSONException e) {
			throw new SettingsParseException(e.toString());
		}
	}

	/**
	 * Each named getter reads one key with the typed reader that matches its return type, so a
	 * value of an incompatible type under that key makes the getter throw SettingsParseException.
	 */
	public boolean useModeApi() throws SettingsParseException {
		return getBooleanSetting(USE_MODE_API_FIELD_NAME);
	}

	public boolean generateForSetCall() throws SettingsParseException{
		return getBooleanSetting(GENERATE_FOR_SET_CALL_FIELD_NAME);
	}
	
	public boolean useRoutingApi() throws SettingsParseException{
		return getBooleanSetting(USE_ROUTING_API_FIELD_NAME);
	}
	
	public int getInitialVolumeLevel() throws SettingsParseException{
		return getIntSetting(GET_INITIAL_VOLUME_LEVEL_FIELD_NAME);
	}
	
	public boolean useGalaxyFix() throws SettingsParseException {
		return getBooleanSetting(USE_GALAXY_FIX_FIELD_NAME);
	}
	
	public boolean useLateToggleMode() throws SettingsParseException {
		return getBooleanSetting(USE_LATE_TOGGLE_MODE_FIELD_NAME);
	}

	public boolean useWebRTCImpl() throws SettingsParseException {
		return getBooleanSetting(USE_WEBRTC_IMPL_FIELD_NAME);
	}

	public int onGetMicrophoneSource() throws SettingsParseException{
		return getIntSetting(GET_MICROPHONE_SOURCE_FIELD_NAME);
	}

	public String getAecType() throws SettingsParseException {
		return getStringSetting(GET_AEC_TYPE_FIELD_NAME);
	}

	/**
	 * Read as text even though the default is the Integer 200; JSONObject.getString converts
	 * non-string values, so this returns "200" unless the value was changed.
	 */
	public String getAecTailMs() throws SettingsParseException {
		return getStringSetting(GET_AEC_TAIL_MS_FIELD_NAME);
	}

	/**
	 * The same text conversion applies here, so the default comes back as "8000".
	 */
	public String getMediaConfigClockRateHz() throws SettingsParseException {
		return getStringSetting(GET_MEDIA_CONFIG_CLOCK_RATE_HZ_FIELD_NAME);
	}
	
	public String getMicClockRateHz() throws SettingsParseException {
		return getStringSetting(GET_MIC_CLOCK_RATE_HZ_FIELD_NAME);
	}
	
	/**
	 * The Double default 3.0 comes back as the text "3.0".
	 */
	public String getAudioLevelTowardPhone() throws SettingsParseException {
		return getStringSetting(GET_AUDIO_LEVEL_TOWARD_PHONE_FIELD_NAME);
	}
	
	public String getAudioLevelTowardNetwork() throws SettingsParseException {
		return getStringSetting(GET_AUDIO_LEVEL_TOWARD_NETWORK_FIELD_NAME);
	}
	
	public int getInCallStream() throws SettingsParseException {
		return getIntSetting(GET_INCALL_STREAM_FIELD_NAME);
	}

	public int getWakeLockFlags() throws SettingsParseException {
		return getIntSetting(GET_WAKE_LOCK_FLAGS_FIELD_NAME);
	}

	/**
	 * @return The speaker phone mode
	 * @throws SettingsParseException
	 */
	public int getSpeakerphoneMode() throws SettingsParseException {
		return getIntSetting(GET_SPEAKERPHONE_MODE_FIELD_NAME);
	}
	
	/**
	 * @return The target mode
	 * @throws SettingsParseException
	 */
	public int getTargetMode() throws SettingsParseException {
		return getIntSetting(GET_TARGET_MODE_FIELD_NAME);
	}
	
	public boolean useSetModeSpeakerphoneEnable() throws SettingsParseException {
		return getBooleanSetting(USE_MODE_SPEAKERPHONE_ENABLE_FIELD_NAME);
	}
	
	public boolean useLowestCostCodec() throws SettingsParseException {
		return getBooleanSetting(USE_LOWEST_COST_CODEC_FIELD_NAME);
	}

	public boolean useAgc() throws SettingsParseException {
		return getBooleanSetting(USE_AGC_FIELD_NAME);
	}

	public int getAgcMinLevel() throws SettingsParseException {
		return getIntSetting(GET_AGC_MIN_LEVEL_FIELD_NAME);
	}
	
	public int getAgcMaxLevel() throws SettingsParseException {	
		return getIntSetting(GET_AGC_MAX_LEVEL_FIELD_NAME);
	}
	
	public int getAgcTargetDbLevel() throws SettingsParseException {
		return getIntSetting(GET_AGC_TARGET_DB_LEVEL_FIELD_NAME);
	}
	
	public int getAgcCompressionGainDbLevel() throws SettingsParseException{
		return getIntSetting(GET_AGC_COMPRESSION_GAIN_DB_LEVEL_FIELD_NAME);
	}
	
    public boolean useNs() throws SettingsParseException {
		return getBooleanSetting(USE_NS_FIELD_NAME);
	}

	public int getNsPolicy() throws SettingsParseException {
		return getIntSetting(GET_NS_POLICY_FIELD_NAME);
	}

	public boolean useLowBitRateCodecs() throws SettingsParseException {
		return getBooleanSetting(USE_LOW_BIT_RATE_CODECS_FIELD_NAME);
	}
	
	public String getCodec() throws SettingsParseException {
		return getStringSetting(GET_CODEC_FIELD_NAME);
	}
	
	/**
	 * Stored with an Integer default of 3. getInt also accepts a double and truncates it, so a
	 * stored 3.9 reads as 3.
	 */
	public int getIlbcRealtimeRatioThreshold() throws SettingsParseException{
		return getIntSetting(ILBC_REALTIME_RATIO_THRESHOLD_FIELD_NAME);
	}

	/**
	 * Default 1.3; an int stored under this key reads back as the equivalent double, e.g. 2 as
	 * 2.0.
	 */
	public double getAecNSRealtimeRatioThreshold() throws SettingsParseException{
		return getDoubleSetting(AEC_NS_REALTIME_RATIO_THRESHOLD_FIELD_NAME);
	}
	
	//Jitter Buffer Settings
	public String getJbMaxMs() throws SettingsParseException {
		// The jitter buffer values are stored as Integers but returned as text, e.g. "800" for the
		// maximum by default.
		return getStringSetting(GET_JB_MAX_MS_FIELD_NAME);
	}
	
	public String getJbMinPreMs() throws SettingsParseException {
		return getStringSetting(GET_JB_MIN_PRE_MS_FIELD_NAME);
	}
	
	public String getJbMaxPreMs() throws SettingsParseException {
		return getStringSetting(GET_JB_MAX_PRE_MS_FIELD_NAME);	
	}
	
	public String getJbInitMs() throws SettingsParseException {
		return getStringSetting(GET_JB_INIT_MS_FIELD_NAME);
	}
	public String getDefRecLatencyMs() throws SettingsParseException {
		return getStringSetting(GET_DEF_REC_LATENCY_MS_FIELD_NAME);
	}
	public String getDefPlayLatencyMs() throws SettingsParseException {
		return getStringSetting(GET_DEF_PLAY_LATENCY_MS_FIELD_NAME);
	}

	/**
	 * getInt throws JSONException when the key is missing or the value cannot be turned into a
	 * number, for example the string "abc"; that is rethrown as SettingsParseException.
	 */
	@Override
	public int getIntSetting( String name) throws SettingsParseException{
		try {
			return mCurrentJsonSettings.getInt(name);
		} catch( JSONException e) {
			throw new SettingsParseException(e.toString());
		}
	}
	
	public long getLongSetting(String name) throws SettingsParseException{
		try {
			return mCurrentJsonSettings.getLong(name);
		}catch( JSONException e) {
			throw new SettingsParseException(e.toString());
		}
	}

	@Override
	public boolean getBooleanSetting( String name) throws SettingsParseException{
		try {
			// Accepts a real boolean or the strings "true" and "false" in any letter case; any
			// other value, such as the int 1, throws.
			return mCurrentJsonSettings.getBoolean(name);
		} catch( JSONException e) {
			throw new SettingsParseException(e.toString());	
		}
	}
	
	@Override
	public String getStringSetting( String name) throws SettingsParseException{
		try {
			// Any stored value can be converted to text, so this fails only when the key is
			// missing.
			return mCurrentJsonSettings.getString(name);
		} catch (JSONException e) {
			throw new SettingsParseException(e.toString());
		}
	}
	
	@Override
	public double getDoubleSetting(String name) throws SettingsParseException {
			try {
				// getDouble converts ints and numeric strings as well as doubles; a stored "1.5"
				// reads back as 1.5.
				return mCurrentJsonSettings.getDouble(name);
			}catch( JSONException e) {
				throw new SettingsParseException(e.toString());
			}
		
	}
}
