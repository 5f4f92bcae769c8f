package com.galvidex.common.store;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.net.StoreTag;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;

import app.core.AppLogger;
import app.core.ClientInfo;
import app.core.DialogFactory;
import app.core.StateAssert;

/**
 * Contains methods to access application settings.
 */
@StoreTag( value="roid" )
public abstract class Settings {
	
	protected static final String ACCOUNT_TYPE_GOOGLE = "com.google";
	protected static final String EMULATOR_DEVICE_ID = "000000000000000";
	protected static final int DEVICE_ID_LENGTH = 15;
	/**
	 * When true, the telephony id would always be replaced by the saved or generated one.
	 */
	private static final boolean GENERATE_DEVICE_ID = false;
	
	public static final String KEY_SERVICE_STATE = "key_service_state";
	
	protected static final String KEY_LOGGER_LEVEL = "logger_level";
	protected static final String KEY_API_HOST = "api_host";
	protected static final String KEY_DEVICE_ID = "device_id";
	protected static final String KEY_INSTALLATION_ID = "iid";
	protected static final String KEY_C2DM_REGISTRATION_ID = "c2dm_registration_id";
	protected static final String KEY_C2DM_MISSING_ACCOUNT_WARNING_SHOWED = "c2dm_missing_account_warning_showed";
	protected static final String KEY_C2DM_WRONG_PASSWORD_WARNING_SHOWED = "c2dm_wrong_password_warning_showed";
	/**
	 * Changing this key string makes previously stored values unreachable, so the flag reads false
	 * again for every install.
	 */
	protected static final String KEY_C2DM_ACTIVE = "c2dm_active_1.2.3";  
	protected static final String KEY_REGISTERED_EMAILS = "key_registered_emails";
	
	public static String KEY_LAST_VERSION_CODE = "key_last_version_code";
	
	/**
	 * The number of the Froyo SDK
	 */
	public static final int FROYO = 8;
	
	
	public static final String HOST_PROD = "prodhost.example";
	public static final String HOST_QA = "testhost.example";
	public static final String HOST_DEV = "devhost.example";
	
	public static final Level[] LOG_LEVELS = { Level.ALL, Level.SEVERE, Level.INFO, Level.OFF };
	
	/**
	 * Stays null until setInstance is called, and getInstance returns it as is.
	 */
	protected static Settings instance = null;
	
	/**
	 * Application preferences. This may be cleared without affecting the client
	 */
	protected SharedPreferences preferences;
	
	/**
	 * Store used to put settings that persist between versions and logins
	 */
	protected SharedPreferences persistentPreferences;
	
	// preferences, computed
	protected String deviceId;
	protected String installationId;
	protected String clientId;
	
	/**
	 * 0 means not initialised and 1 initialised. The id and logger accessors pass the state to
	 * StateAssert with 1.
	 */
	protected int state;

	public Settings(){
		setState( 0 );
	}
	
	/**
	 * Returns the platform settings.
	 * 
	 * @return
	 */
	public static Settings getInstance(){
		return instance;
	}
	
	/**
	 * Sets the platform settings instance
	 * 
	 * @param settings
	 */
	public static void setInstance( Settings settings ){
		instance = settings;
	}
	
	/**
	 * Initializes the Settings.
	 */
	public void init( Context ctx, String filename, String persistentFilename ){
		// Initialisation runs only from state 0. A failure resets the state to 0, so init can be
		// called again.
		if( getState() == 0 ){
			try {
				// The state is set to 1 before the work because getInstallationId, called at the
				// end, passes the state to StateAssert with 1.
				setState( 1 );
				
				preferences = ctx.getSharedPreferences( filename, Context.MODE_PRIVATE );
				// clear() wipes only preferences. Ids kept in persistentPreferences survive it.
				persistentPreferences = ctx.getSharedPreferences( persistentFilename, Context.MODE_PRIVATE );
						
				// get the device id
				final TelephonyManager tm = (TelephonyManager) ctx.getSystemService( Context.TELEPHONY_SERVICE );
				this.deviceId = tm.getDeviceId();
				// use the saved device id when running in emulator
				// or device id unavailable
				if( GENERATE_DEVICE_ID || deviceId == null || deviceId.equals( EMULATOR_DEVICE_ID ) ){
					// A null id or the emulator id is replaced by the saved id, or, on first run,
					// by a new DEVICE_ID_LENGTH-character id.
					deviceId = getSavedDeviceId();
					if( deviceId == null ){
						// generate new random one
						deviceId = DialogFactory.generateId( DEVICE_ID_LENGTH );
						// The generated id is persisted so later launches reuse it instead of
						// generating another.
						setSavedDeviceId( this.deviceId );
					}
				}
				
				// Build the clientId
				clientId = ClientInfo.getInstance().getClientPrefix() + "-" + getInstallationId();
			} catch( Exception e ){
				setState( 0 );
				// The failure is logged, not rethrown. deviceId and clientId may be left unset.
				AppLogger.getLogger().logException( Level.SEVERE, e );
			}
		}
	}
		
	/**
	 * Returns stored device id from private store
	 * @return saved device id or <code>null</code> if doesn't exists
	 */
	protected String getSavedDeviceId(){
		return persistentPreferences.getString( KEY_DEVICE_ID, null );
	}
	
	/**
	 * Stores {@code deviceId} to persistent shared preferences
	 * @param deviceId the deviceId to store
	 */
	protected void setSavedDeviceId( String deviceId ){
		final SharedPreferences.Editor edit = persistentPreferences.edit();
		edit.putString( KEY_DEVICE_ID, deviceId );
		DialogFactory.commit( edit );
	}
	
	/**
	 * Returns the state of the Settings
	 * 
	 * @return
	 */
	public int getState(){
		return state;
	}
	
	/**
	 * Set the current state. Called internally.
	 * 
	 * @param state
	 */
	protected void setState( int state ){
		this.state = state;
	}
	
	/**
	 * Returns the one unique id per physical device. 
	 * 
	 * @return
	 */
	public String getDeviceId(){
		StateAssert.assertState( state, 1 );
		return deviceId;
	}
	
	/**
	 * Returns the install id
	 * 
	 * @return
	 */
	public String getInstallationId(){
		StateAssert.assertState( getState(), 1 );
		
		// Generated once as deviceId + "-" + current millis and stored persistently, so every
		// later call and launch returns the same value.
		installationId = persistentPreferences.getString( KEY_INSTALLATION_ID, null );
		if( installationId == null ){
			// generate new random one
			installationId = getDeviceId() + "-" + System.currentTimeMillis();
			final SharedPreferences.Editor edit = persistentPreferences.edit();
			edit.putString( KEY_INSTALLATION_ID, installationId );
			DialogFactory.commit( edit );
		}
		
		return installationId;
	}
	
	/**
	 * @return the Client Id
	 */
	public String getClientId(){
		StateAssert.assertState( getState(), 1 );
		return clientId;
	}
	
	// individual settings
	
	
	/**
	 * Get the local device name.
	 * 
	 * @return device name
	 */
	public String getDeviceName(){
		return Build.DEVICE;
	}
	
	/**
	 * Get the local OS version.
	 * 
	 * @return OS version
	 */
	public String getOSVersion(){
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Get the local SDK version 
	 * 
	 * @return SDK version
	 */
	public int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Clears all the app settings!
	 */
	public void clear(){
		final SharedPreferences.Editor edit = preferences.edit();
		edit.clear();
		DialogFactory.commit( edit );
		
		// retain the saved device id
		setSavedDeviceId( deviceId );
	}
	
	/**
	 * Cause the logger to write if this level is set.
	 * 
	 * @param level
	 */
	public void setLoggerLevel( Level level ){
		StateAssert.assertState( getState(), 1 );
		
		final SharedPreferences.Editor edit = preferences.edit();
		// Stored by name so Level.parse can read it back in getLoggerLevel.
		edit.putString( KEY_LOGGER_LEVEL, level.getName() );
		DialogFactory.commit( edit );
		
		// indicate
		AppLogger.getLogger().log( Level.INFO, "Setting Logger Level to " + level.getName() );
		AppLogger.getLogger().setLevel( level );
	}
	
	/**
	 * Return the stored logger level. 
	 * If not set, this will be set to Level.ALL
	 * 
	 * @return
	 */
	public Level getLoggerLevel(){
		return getLoggerLevel( Level.ALL );
	}
	
	/**
	 * Gets the current logger level.
	 * 
	 * @param defaultLevel
	 * @return
	 */
	public Level getLoggerLevel( Level defaultLevel ){
		StateAssert.assertState( getState(), 1 );

		if( !preferences.contains( KEY_LOGGER_LEVEL ) ){
			// The first call stores the default, which also applies it to the logger. Level.parse
			// below throws for a missing or unknown name.
			setLoggerLevel( defaultLevel );
		}
		
		AppLogger.getLogger().log( Level.INFO, "Logger Level is " + preferences.getString( KEY_LOGGER_LEVEL, null ) );
		
		return Level.parse( preferences.getString( KEY_LOGGER_LEVEL, null ) );
	}
	
	// Api related methods
	/**
	 * Sets the API host to use.
	 * 
	 * @param apiHost
	 */
	public void setApiHost( String apiHost ){
		final SharedPreferences.Editor edit = preferences.edit();
		edit.putString( KEY_API_HOST, apiHost );
		DialogFactory.commit( edit );
	}

	/**
	 * @return the Default Api host value
	 */
	public abstract String getDefaultApiHost();
	
	/**
	 * Return the API hostname, storing the default one if none is set.
	 * 
	 * @return
	 */
	public String getApiHost(){
		if( !preferences.contains( KEY_API_HOST ) ){
			// The subclass default is stored only once. A later change of the default does not
			// affect installs that already stored a host.
			setApiHost( getDefaultApiHost() );
		}
		
		AppLogger.getLogger().log( Level.INFO, "Api Host is " + preferences.getString( KEY_API_HOST, null ) );
		
		return preferences.getString( KEY_API_HOST, null );
	}
	
	public String getGoogleAccount(){
		
		Account lookupAccounts[] = null;
		
		try
		{
			lookupAccounts = AccountManager.get(PingerApplication.getInstance()).getAccountsByType( ACCOUNT_TYPE_GOOGLE );
	    }catch (Exception e){
	    	AppLogger.getLogger().logException( Level.SEVERE, e );
	    }			
		
	    // Returns the first Google account name, or null when there is none or the lookup threw.
	    final String account = ( lookupAccounts == null || lookupAccounts.length == 0 )? null : lookupAccounts[ 0 ].name;
	    return account;
	}
	
	/**
	 * @return return if the warning should appear or not
	 */
	public boolean showMissingC2DMAccountWarning(){
		
		//if we recorded a certain value
		if( preferences.contains(  KEY_C2DM_MISSING_ACCOUNT_WARNING_SHOWED ) ){
			//return that value
			return preferences.getBoolean( KEY_C2DM_MISSING_ACCOUNT_WARNING_SHOWED, false );
		} else {  
			//otherwise, write a false value and return true
			final SharedPreferences.Editor edit = preferences.edit();
			// The first call records false and returns true. Every later call returns the stored
			// value, so the warning shows once unless true is stored.
			edit.putBoolean(  KEY_C2DM_MISSING_ACCOUNT_WARNING_SHOWED, false );
			DialogFactory.commit( edit );
			return true;
		}
	}
	
	/**
	 * @return return if the warning should appear or not
	 */
	public boolean showWrongPasswordC2DMAccountWarning(){
		return preferences.getBoolean(  KEY_C2DM_WRONG_PASSWORD_WARNING_SHOWED, false );
	}
	
	/**
	 * Stored the value for the warning of wrong password
	 */
	public void setShowWrongPasswordC2DMAccountWarning( boolean showWarning ){
			final SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean(  KEY_C2DM_WRONG_PASSWORD_WARNING_SHOWED, showWarning );
			DialogFactory.commit( edit );
	}
	
	/**
	 * @return the C2DM Registration Id
	 */
	public String getC2DMRegistrationId(){
		// Kept in persistent preferences, so it survives clear().
		return persistentPreferences.getString( KEY_C2DM_REGISTRATION_ID, null );
	}
	
	/**
	 * Saves the C2DM Registration ID
	 * @param id
	 */
	public void setC2DMRegistrationId( String id ){
		final SharedPreferences.Editor persistentEdit = persistentPreferences.edit();
		persistentEdit.putString( KEY_C2DM_REGISTRATION_ID, id );
		DialogFactory.commit( persistentEdit );
	}
	
	/**
	 * @return whether the client has been activated to use C2DM
	 */
	public boolean isC2DMActive(){
		// Kept in the clearable preferences, so clear() resets it to false.
		return preferences.getBoolean( KEY_C2DM_ACTIVE, false );
	}
	
	/**
	 * Set the active value for C2DM.
	 * @param isActive true = c2dm currently works, false = not
	 */
	public void setC2DMActive( boolean isActive ){
		final SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean( KEY_C2DM_ACTIVE , isActive);
		DialogFactory.commit( edit );
	}
	
	/**
	 * Sets the current service state
	 * @param newState
	 */
	public void setServiceState( int newState ){
		final SharedPreferences.Editor edit = preferences.edit();
		edit.putInt( KEY_SERVICE_STATE, newState );
		DialogFactory.commit( edit );
	}
	
	/**
	 * Get the current stored service state from most recent time
	 * @return
	 */
	public int getServiceState(){
		// Returns 0 when never stored or after clear().
		return preferences.getInt( KEY_SERVICE_STATE, 0 );
	}
	
	/**
	 * @return the application's label
	 */
	protected String getAppName() {
		final PingerApplication app = PingerApplication.getInstance();
		return String.valueOf( app.getPackageManager().getApplicationLabel( app.getApplicationInfo() ) );
	}
	
	/**
	 * @return Returns the temporary log file name
	 */
	public String getTemporaryLogFileName() {
		return PingerApplication.getInstance().getCacheDir() + "/" + getAppName() + ".log";
	}
	
	/**
	 * @return Returns the temporary zip log file name
	 */
	public String getTemporaryZipLogFileName() {
		return Environment.getExternalStorageDirectory() + "/" + Environment.getDataDirectory() + "/" + getAppName() + "/" + getAppName() + ".zip";
	}
	
	/**
	 * Adds a new email to the set of registered emails on the current device
	 * 
	 * @param email
	 * @param isBatchSave true to save the result, false to just compute it
	 * @return true if newly added
	 */
	public boolean addRegisteredEmail( String email, boolean isBatchSave ){
		// Registered emails are kept as a JSON array string in persistent preferences.
		final String acctString = persistentPreferences.getString( KEY_REGISTERED_EMAILS, null );
		
		try {
			// in case no emails exists yet
			if( acctString == null ) {
				// With isBatchSave false nothing is written. The return value only says whether
				// the email would be new.
				if( isBatchSave ){
					final SharedPreferences.Editor edit = persistentPreferences.edit();
					final JSONArray array = new JSONArray();
					array.put( email );
					edit.putString( KEY_REGISTERED_EMAILS, array.toString() );
					DialogFactory.commit( edit );
				}
				return true;
			}
			
			// parse the current state
			final JSONArray array = new JSONArray( acctString );
			
			// in case we add one already present
			final Set<String> set = new HashSet<String>( array.length() );
			for ( int i = 0; i < array.length(); i++ ) {
				// Every stored element must be a String. Any other type throws ClassCastException,
				// which the JSONException handler does not catch.
				set.add( (String) array.get( i ) );
			}

			// adds email
			if( set.add( email ) ){
				if( isBatchSave ){
					final SharedPreferences.Editor edit = persistentPreferences.edit();
					array.put( email );
					edit.putString( KEY_REGISTERED_EMAILS, array.toString() );
					DialogFactory.commit( edit );
				}
				return true;
			}
			
		} catch( JSONException e ){
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * @return the last version code stored in the conf prefs.
	 * As a side effect it will store the current version code
	 */
	public int getLastVersionCode(){
		// Returns 0 on first run. The current version code is always written, so a second call
		// returns the current code.
		final int ver = persistentPreferences.getInt( KEY_LAST_VERSION_CODE, 0 );
		final SharedPreferences.Editor edit = persistentPreferences.edit();
		edit.putInt( KEY_LAST_VERSION_CODE, PingerApplication.getInstance().getVersionCode() );
		DialogFactory.commit( edit );
		return ver;
	}

}
