package com.galvidex.voice.system;

import android.media.AudioManager;

import com.galvidex.voice.client.PTAPILoggerDecorator;
import com.galvidex.voice.client.PTAPIServiceLogger;
import com.galvidex.voice.exceptions.SettingsParseException;

import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCompatibility {
	private final static String DEVICE_COMPATIBILITY_MODEL = "mo";
	private final static String DEVICE_COMPATIBILITY_PRODUCT = "pr";
	private final static String DEVICE_COMPATIBILITY_DEVICE = "de";
	private final static String DEVICE_COMPATIBILITY_BRAND = "br";
	private final static String DEVICE_COMPATIBILITY_SDK_INT = "si";
	private final static String DEVICE_COMPATIBILITY_PTAPI_VERSION = "pt";
	private final static int TABLE_ENTRY_REGEX_INDEX = 0;
	private final static int TABLE_ENTRY_OVERRIDE_OBJECT_INDEX = 1;
	private static final int TABLE_ENTRY_FORCE_DEVICE_LOW_CPU = 99;
	private static final int TABLE_ENTRY_CLOCK_RATE_8K = 8000;
	private static final int TABLE_ENTRY_CLOCK_RATE_16K = 16000;
	private static final double TABLE_ENTRY_DESIRE_LEVEL = 2.0;
	private static final double TABLE_ENTRY_GALAXY_ACE_LEVEL = 3.5;
	private static final double TABLE_ENTRY_HTC_EVO_4G_LEVEL = 0.25;
	private static final double TABLE_ENTRY_SAMSUNG_PREVAIL_LEVEL_TO_NETWORK = 2.9;
	private static final double TABLE_ENTRY_4G_SLIDE_LEVEL_TO_PHONE = 6.0;
	private static final double TABLE_ENTRY_4G_SLIDE_LEVEL_TO_NETWORK = 0.25;
	
	public final static String AEC_TYPE_SPEEX = "speex";
	public final static String AEC_TYPE_WEBRTC = "webrtc";
	public final static String AEC_TYPE_SIMPLE = "simple";
	
	// PRIVATE MEMBERS //
	private final JSONArray mDeviceSettingsTable;
	private final JSONArray mThisDeviceDescriptor;
	private static PTAPILoggerDecorator mLogger; // logger instance, recreated by each constructor call

	// CONSTRUCTORS //
	/**
	 * Default constructor
	 *
	 * @param ptapiVersion PTAPI Version
	 * @param sdkInt SDK Int
	 * @param model Device's model
	 * @param product Device's product
	 * @param device Device's value
	 * @param brand  Device's brand
	 * @throws JSONException
	 */
	public DeviceCompatibility( String brand, String product, String device, String model, int sdkInt, String ptapiVersion ) throws JSONException {
		mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(), DeviceCompatibility.class.getSimpleName() + " : ");
		mThisDeviceDescriptor = new JSONArray( );
		mDeviceSettingsTable = new JSONArray( );

		// The entries are appended in a fixed order (br, pr, de, mo, si, pt), and every table
		// regex depends on it. For example, ".*br:archos.*de:g7a.*" only matches if brand comes
		// before device. Reordering these puts silently stops matches. A null argument becomes the
		// text "null", as in "br:null".
		getThisDeviceDescriptor( ).put( DEVICE_COMPATIBILITY_BRAND + ":" + brand );
		getThisDeviceDescriptor( ).put( DEVICE_COMPATIBILITY_PRODUCT + ":" + product );
		getThisDeviceDescriptor( ).put( DEVICE_COMPATIBILITY_DEVICE + ":" + device );
		getThisDeviceDescriptor( ).put( DEVICE_COMPATIBILITY_MODEL + ":" + model );
		// With brand "b", product "p", device "d", model "m", sdkInt 10 and version "1.0", the
		// descriptor prints as ["br:b","pr:p","de:d","mo:m","si:10","pt:1.0"].
		getThisDeviceDescriptor( ).put( DEVICE_COMPATIBILITY_SDK_INT + ":" + Integer.toString(sdkInt) );
		getThisDeviceDescriptor( ).put( DEVICE_COMPATIBILITY_PTAPI_VERSION + ":" + ptapiVersion );

		// The table must be built after the descriptor is filled and the logger is assigned,
		// because matching logs through the logger.
		buildDeviceSettingsTable( );
	}

	// PUBLIC METHODS //
	/**
	 * Get device descriptor for this device
	 *
	 * @return device descriptor
	 */
	public JSONArray getThisDeviceDescriptor( ) {
		// This returns the live array, not a copy, so anything put into it changes what later
		// lookups match.
		return mThisDeviceDescriptor;
	}

	/**
	 * Get device identifier based on various parameters.
	 *
	 * @return Device identifier.
	 */
	public String getDeviceType( ) {
		// This is the same text that getAudioSetting matches against the table.
		return getThisDeviceDescriptor( ).toString( );
	}

	/**
	 * Get table that pairs device string regex to settings object.
	 *
	 * @return Device settings table
	 */
	public JSONArray getDeviceSettingsTable( ) {
		return mDeviceSettingsTable;
	}

	/**
	 * Get settings override for this device.
	 * be careful as this list of settings may override previously used settings
	 * from different devices.
	 *
	 * @return Settings override for this device.
	 * @throws SettingsParseException
	 */
	public DeviceSettings getAudioSetting( ) throws SettingsParseException {
		try {
			// A new DeviceSettings is built on every call from the merged JSON text. Any
			// JSONException is rethrown as SettingsParseException.
			return new DeviceSettings( findDeviceSettingOverrideString( getThisDeviceDescriptor().toString() ) );
		} catch (JSONException e) {
			throw new SettingsParseException(e.toString());
		}
	}

	/**
	 * Find the device string that matches the regular expressions! If needed,
	 * we will append many matching settings objects into one large object. Any
	 * field written over will be based on the ordering of the settings table.
	 *
	 * @param deviceString Device description string.
	 * @return Object that contains all settings for the device.
	 * @throws JSONException
	 */
	public String findDeviceSettingOverrideString( String deviceString ) throws JSONException {
		mLogger.log( Level.FINEST, "=> Device string to match for settings override: " + deviceString );
		
		JSONObject finalSettings = new JSONObject( ); // result object
		// Rows are scanned in insertion order. When several matching rows set the same key, the
		// last one wins.
		for ( int row = 0; row < getDeviceSettingsTable( ).length( ); row++ ) {
			JSONArray rowData = getDeviceSettingsTable( ).getJSONArray( row );

			String regex = rowData.getString( TABLE_ENTRY_REGEX_INDEX ); // get the regex
			// String.matches requires the whole string to match, which is why every pattern starts
			// and ends with ".*". An invalid pattern throws PatternSyntaxException, which is not
			// caught here or in getAudioSetting.
			if ( deviceString.matches( regex ) ) { // if regex matches the device string
				JSONObject settingsPortion = rowData.getJSONObject( TABLE_ENTRY_OVERRIDE_OBJECT_INDEX ); // get all the settings for the device
				mLogger.log( Level.FINEST, "match: " + regex + " => " + settingsPortion.toString( ) );
				// copy all settings
				for ( String name : Common.getNames( settingsPortion ) ) {
					// This overwrites any value set by an earlier matching row.
					finalSettings.put( name, settingsPortion.get( name ) );
				}
			}
		}

		// if no settings found, the returned object is empty
		return finalSettings.toString( );
	}

	// PRIVATE METHODS //
	/**
	 * Build device settings table used for to extract settings needed to
	 * override and what not. This table consists of rows of the following
	 * format: { "<regular expression to be used for matching>",
	 * <settings object with override information> } When a regular expression
	 * matches with physical device, the settings object is returned to be used
	 * later.
	 *
	 * @throws JSONException
	 */
	private void buildDeviceSettingsTable( ) throws JSONException {
		// built in table
		generateForSetCallDevice( getDeviceSettingsTable( ) );
		// The call order below sets row order, and so sets precedence whenever two methods write
		// the same key.
		useLateToggleModeDevice( getDeviceSettingsTable( ) );
		getDefaultMicroSourceDevice( getDeviceSettingsTable( ) );
		bestIncallModeDevice( getDeviceSettingsTable( ) );
		useScreenDimLockDevice( getDeviceSettingsTable( ) );
		useRoutingApiDevice( getDeviceSettingsTable( ) );
		useModeApiDevice( getDeviceSettingsTable( ) );
		useWebRtcStyleDevice( getDeviceSettingsTable( ) );
		useAECTypeDevice( getDeviceSettingsTable( ) );
		archosDevice( getDeviceSettingsTable( ) );
		
		useSetClockRateHzDevice( getDeviceSettingsTable( ) );
		useSetMicClockRateHz( getDeviceSettingsTable( ) );
		useAudioLevelTowardPhoneDevice( getDeviceSettingsTable( ) );
		useGalaxySFixDevice( getDeviceSettingsTable( ) );
		setRealtimeRatioThresholdDevice( getDeviceSettingsTable( ) );
		setAudioLevelTowardNetworkDevice( getDeviceSettingsTable( ) );
	}
	
	private void archosDevice(JSONArray out ) throws JSONException {
		// in-call audio on the music stream for Archos G7A
		JSONObject param = new JSONObject( );
		param.put( "getInCallStream", new Integer( AudioManager.STREAM_MUSIC) );
		addToSettingsTable( out, "(?i).*br:archos.*de:g7a.*", param );
	}

	private void generateForSetCallDevice( JSONArray out ) throws JSONException {
		// for Samsung windy series and galaxy S
		JSONObject param = new JSONObject( );
		param.put( "generateForSetCall", new Boolean( true ) );
		addToSettingsTable( out, "(?i).*pr:(gt-i5800|gt-i5801|gt-i9003).*", param );
	}

	private void useLateToggleModeDevice( JSONArray out ) throws JSONException {
		// for gingerbread's that fail if you call setMode right after toggling speaker
		JSONObject param = new JSONObject( );
		param.put( "useLateToggleMode", new Boolean( true ) );
		addToSettingsTable( out, "(?i).*de:X500.*si:10.*", param );
		addToSettingsTable( out, "(?i).*de:GT-I9100.*si:10.*", param );
	}
	
	private void useScreenDimLockDevice( JSONArray out ) throws JSONException {
		// wake lock flags for devices that need a specific lock
		JSONObject param = new JSONObject( );
		// These generic HTC rows must stay ahead of the model-specific HTC row below so that its
		// value of 5 overrides 9.
		param.put( "getWakeLockFlags", new Integer( 9 ) );
		addToSettingsTable( out, "(?i).*br:dell.*de:streak.*", param );
		addToSettingsTable( out, "(?i).*de:vivo.*si:10.*", param );
		addToSettingsTable( out, "(?i).*(pr:htc|br:htc|pr:inc).*", param );
		JSONObject param2 = new JSONObject( );
		param2.put( "getWakeLockFlags", new Integer( 5 ) );
		addToSettingsTable( out, "(?i).*(pr:htc|br:htc|pr:inc).*de:(hero|magic|tatoo|dream|legend).*", param2 );
	}

	private void getDefaultMicroSourceDevice( JSONArray out ) throws JSONException {
		// VOICE_COMMUNICATION microphone source for SDK 10 devices
		JSONObject param = new JSONObject( );
		param.put( "onGetMicrophoneSource", new Integer( 7 ) );
		// This row must come before the GT-I9100 row so that the GT-I9100 value of 1 replaces 7
		// for that device.
		addToSettingsTable( out, "(?i).*si:10.*", param );
		// plain MIC source for GT-I9100
		JSONObject param2 = new JSONObject( );
		param2.put( "onGetMicrophoneSource", new Integer( 1 ) );
		addToSettingsTable( out, "(?i).*de:GT-I9100.*si:10.*", param2 );
	}

	private void bestIncallModeDevice( JSONArray out ) throws JSONException {
		// default target mode for all devices
		JSONObject param = new JSONObject( );
		param.put( "getTargetMode", new Integer( AudioManager.MODE_IN_COMMUNICATION ) );
		// This catch-all row matches every descriptor. As a result, the merged settings always
		// contain getTargetMode and are never empty. It must remain the first getTargetMode row,
		// or it would undo the device overrides that follow.
		addToSettingsTable( out, ".*", param );
		//
		// for Samsung Galaxy S "I9100" force iphone style, better speaker drivers !
		JSONObject param_samsung = new JSONObject( );
		param_samsung.put( "getTargetMode", new Integer( AudioManager.MODE_NORMAL ) );
		// This row is added after the catch-all row, so MODE_NORMAL replaces MODE_IN_COMMUNICATION
		// on matching devices.
		addToSettingsTable( out, "(?i).*de:GT-I9100.*si:10.*", param_samsung );
		//
		// override for sdg brand devices on SDK 10
		JSONObject param_zte = new JSONObject( );
		param_zte.put( "getTargetMode", new Integer( AudioManager.MODE_IN_COMMUNICATION ) );
		addToSettingsTable( out, "(?i).*br:sdg.*si:10.*", param_zte );
		//
		// override for ZTE Blade
		JSONObject param_zteBlade = new JSONObject( );
		param_zteBlade.put( "getTargetMode", new Integer( AudioManager.MODE_IN_CALL ) );
		// This pattern has no "si:" part, so it applies at every SDK level.
		addToSettingsTable( out, "(?i).*de:blade.*", param_zteBlade );
		//
		// override for X500 on SDK 10
		JSONObject param_x500 = new JSONObject( );
		param_x500.put( "getTargetMode", new Integer( AudioManager.MODE_IN_CALL ) );
		addToSettingsTable( out, "(?i).*de:X500.*si:10.*", param_x500 );
	}

	private void useRoutingApiDevice( JSONArray out ) throws JSONException {
		// builds the routing override but adds it to no device
		JSONObject param = new JSONObject( );
		param.put( "useRoutingApi", new Boolean( true ) );
	}
	
	private void useModeApiDevice( JSONArray out ) throws JSONException {
		// Samsung GT-S devices
		JSONObject param_samsung = new JSONObject( );
		param_samsung.put( "useModeApi", new Boolean( true ) );
		addToSettingsTable( out, "(?i).*de:GT-S.*si:10.*", param_samsung );	
		//
		// LG LS840
		JSONObject param_lg_l3 = new JSONObject( );
		param_lg_l3.put( "useModeApi", new Boolean( true ) );
		addToSettingsTable( out, "(?i).*de:cayman.*mo:LG-LS840.*", param_lg_l3 );
		
		// Alcatel One Touch 993D
		JSONObject param_alcatel_onetouch_soul = new JSONObject( );
		param_alcatel_onetouch_soul.put( "useModeApi", new Boolean( true ) );
		addToSettingsTable( out, "(?i).*de:ONE_TOUCH_993D.*", param_alcatel_onetouch_soul );
	}

	private void useWebRtcStyleDevice( JSONArray out ) throws JSONException {
		JSONObject param = new JSONObject( );
		param.put( "useWebRTCImpl", new Boolean( true ) );
		// The trailing "mo:.*" means the match needs a model entry after the device entry. Given
		// the descriptor layout, that condition is always met.
		addToSettingsTable( out, "(?i).*de:.*droid2.*mo:.*", param );
		addToSettingsTable( out, "(?i).*mo:.*droid bionic.*si:.*", param );
		addToSettingsTable( out, "(?i).*de:sunfire.*mo:.*", param );
	}
	
	private void useAECTypeDevice( JSONArray out ) throws JSONException {
		JSONObject param = new JSONObject( );
		param.put( "getAecType", new String(AEC_TYPE_SIMPLE));
		// The same product and model pattern also receives getAudioLevelTowardNetwork in
		// setAudioLevelTowardNetworkDevice. Those keys differ, so both values end up in the merge.
		addToSettingsTable( out, "(?i).*pr:SPH-M820.*mo:SPH-M820.*si:10.*", param );
	}
	
	private void useSetClockRateHzDevice( JSONArray out ) throws JSONException {
		JSONObject param = new JSONObject( );
		param.put( "getMediaConfigClockRateHz", new Integer( TABLE_ENTRY_CLOCK_RATE_16K ));
		addToSettingsTable( out, "(?i).*pr:htc_ace.*mo:.*Desire.*si:10.*", param );
	}
	
	private void useSetMicClockRateHz( JSONArray out ) throws JSONException {
		// force an 8 kHz microphone clock rate
		JSONObject param = new JSONObject( );
		param.put( "getMicClockRateHz", new Integer( TABLE_ENTRY_CLOCK_RATE_8K ));
		
		addToSettingsTable( out, "(?i).*br:samsung.*pr:.*GT-S5360L.*si:10.*", param );
		
		addToSettingsTable( out, "(?i).*de:.*SCH-I500.*", param );
		addToSettingsTable( out, "(?i).*de:.*SGH-i879.*", param );
		addToSettingsTable( out, "(?i).*de:.*SGH-T959.*", param );
		addToSettingsTable( out, "(?i).*de:.*SHW-M100S.*", param );
		addToSettingsTable( out, "(?i).*de:.*SCH-I909.*", param );
		addToSettingsTable( out, "(?i).*de:.*GT-I9000.*", param );
		addToSettingsTable( out, "(?i).*de:.*GT-I9008.*", param );
		addToSettingsTable( out, "(?i).*de:.*GT-I9088.*", param );
	}
	
	private void useAudioLevelTowardPhoneDevice( JSONArray out ) throws JSONException {
		// Low gain devices
		
		JSONObject param = new JSONObject( );
		param.put( "getAudioLevelTowardPhone", new Double (TABLE_ENTRY_GALAXY_ACE_LEVEL));
		
		addToSettingsTable( out, "(?i).*br:samsung.*pr:.*S5830.*si:10.*", param );
		
		JSONObject param_htc_4g = new JSONObject( );
		param_htc_4g.put( "getAudioLevelTowardPhone", new Double (TABLE_ENTRY_4G_SLIDE_LEVEL_TO_PHONE) );
		// The same pattern is also matched in setAudioLevelTowardNetworkDevice. Since that method
		// sets a different key, a matching device gets both values.
		addToSettingsTable( out, "(?i).*pr:htc.*mo:.*myTouch_4G.*si:10.*", param_htc_4g );
	}
	
	private void useGalaxySFixDevice( JSONArray out ) throws JSONException {
		// constrains AEC with beta fix
		JSONObject param = new JSONObject( );
		param.put( "useGalaxyFix", new Boolean (true));
		addToSettingsTable( out, "(?i).*de:GT-I9100.*si:10.*", param );
	}
	
	private void setRealtimeRatioThresholdDevice( JSONArray out ) throws JSONException {
		// forces ilbc to do fully realtime
		JSONObject param = new JSONObject( );
		// TABLE_ENTRY_FORCE_DEVICE_LOW_CPU is 99.
		param.put( "ilbcRealtimeRatioThreshold", new Integer (TABLE_ENTRY_FORCE_DEVICE_LOW_CPU));
		addToSettingsTable( out, "(?i).*pr:htc_bravo.*mo:.*Desire.*si:10.*", param );
		addToSettingsTable( out, "(?i).*pr:htc_glacier.*mo:.*Glacier.*si:10.*", param );
	}	
	
	private void setAudioLevelTowardNetworkDevice( JSONArray out ) throws JSONException {
		JSONObject param = new JSONObject( );
		param.put( "getAudioLevelTowardNetwork", new Double (TABLE_ENTRY_HTC_EVO_4G_LEVEL));
		addToSettingsTable( out, "(?i).*pr:htc.*de:supersonic.*si:10.*", param );
		
		JSONObject param_htc_4g = new JSONObject( );
		param_htc_4g.put( "getAudioLevelTowardNetwork", new Double (TABLE_ENTRY_4G_SLIDE_LEVEL_TO_NETWORK) );
		addToSettingsTable( out, "(?i).*pr:htc.*mo:.*myTouch_4G.*si:10.*", param_htc_4g );
	
		JSONObject param_samsung = new JSONObject( );
		param_samsung.put( "getAudioLevelTowardNetwork", new Double (TABLE_ENTRY_SAMSUNG_PREVAIL_LEVEL_TO_NETWORK) );
		addToSettingsTable( out, "(?i).*pr:SPH-M820.*mo:SPH-M820.*si:10.*", param_samsung );
	}
	
	private void addToSettingsTable( JSONArray out, String deviceRegex, JSONObject settings ) {
		// A row is a two-element array: the regex at TABLE_ENTRY_REGEX_INDEX (0) and the settings
		// object at TABLE_ENTRY_OVERRIDE_OBJECT_INDEX (1). The settings object is stored by
		// reference, so a row reuses the caller's object as it is.
		JSONArray singleSettingRow = new JSONArray( );
		singleSettingRow.put( deviceRegex );
		singleSettingRow.put( settings );
		out.put( singleSettingRow );
	}
}
