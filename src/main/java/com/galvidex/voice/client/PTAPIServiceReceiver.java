/*
 * Turns PTAPI broadcast intents sent inside the app into calls on a softphone or on one of its
 * calls. attach stores the softphone, registers one filter per action and marks the receiver
 * ATTACHED; detach unregisters them and marks it DETACHED. onReceive does not handle a broadcast
 * on the delivering thread but passes it to the service task runner, where handleIntent checks the
 * state, matches the action ignoring case and calls one handler. Handlers read their arguments
 * from the intent extras and report failures as an exception broadcast instead of throwing. Mute
 * and speaker handlers also broadcast the resulting sound state.
 */
package com.galvidex.voice.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.DTMFTone;
import com.galvidex.voice.HoldReason;
import com.galvidex.voice.PTAPICall;
import com.galvidex.voice.PTAPISoftphone;
import com.galvidex.voice.PhoneAddress;
import com.galvidex.voice.exceptions.CallNotFoundException;
import com.galvidex.voice.system.SIPAccountInfo;

import java.lang.reflect.Type;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * A {@link BroadcastReceiver} which receives PTAPI intents and handles
 * the actions associated with them.
 *
 * @see Event
 */
final class PTAPIServiceReceiver extends BroadcastReceiver
{
	/** The Android context to which the receiver is registered. */
	private final Context mContext;

	/** The task runner used by this receiver. */
	private final ServiceTaskRunner mServiceTaskRunner;

	/** Logger used by the receiver. */
	private final PTAPILoggerDecorator mLogger;

	/** The PTAPI Service stack, used for fulfilling reset events. */
	private final PTAPIServiceStack mServiceStack;

	/** Determines whether the receiver is attached or detached. */
	private ReceiverState mReceiverState;

	/** The {@link PTAPISoftphone} instance tied to this service. May be null if the softphone has not yet been created. */
	private PTAPISoftphone mSoftphone;


	/**
	 * Creates a {@link PTAPIServiceReceiver} tied to an Android service.
	 *
	 * @param context         the Android service context
	 * @param taskRunner      the task runner
	 * @param softphoneStack  the service stack
	 */
	public PTAPIServiceReceiver(Context context,
	                            ServiceTaskRunner taskRunner,
	                            PTAPIServiceStack softphoneStack)
	{
		mContext = context;
		mServiceTaskRunner = taskRunner;
		// Wraps the shared service logger with a prefix made of this class's simple name followed
		// by " : ".
		mLogger = new PTAPILoggerDecorator(PTAPIServiceLogger.get(),
		                                   PTAPIServiceReceiver.class.getSimpleName() + " : ");
		mServiceStack = softphoneStack;
		// A new receiver stays DETACHED until attach runs, and handleIntent drops any intent that
		// arrives in this state.
		mReceiverState = ReceiverState.DETACHED;
	}


	/** Attaches a softphone to the receiver and registers for PTAPI intents.
	 *
	 *  @post   receiver == { ATTACHED }
	 *
	 * @param softphone  a softphone to attach
	 */
	public synchronized void attach(PTAPISoftphone softphone)
	{
		// Stored before any filter is registered, because handlers scheduled from the first
		// delivered broadcast read this field.
		mSoftphone = softphone;
		// One filter is registered per action. Each action listed here has a matching branch in
		// handleIntent; an action added here without a branch there is only logged as unknown.
		registerForAction(Event.INTENT_ACTION_CALL_SET_MUTE);
		registerForAction(Event.INTENT_ACTION_CALL_ANSWER);
		registerForAction(Event.INTENT_ACTION_CALL_REJECT);
		registerForAction(Event.INTENT_ACTION_CALL_END);
		registerForAction(Event.INTENT_ACTION_CALL_TOGGLE_HOLD);
		registerForAction(Event.INTENT_ACTION_CALL_PUT_ON_HOLD);
		registerForAction(Event.INTENT_ACTION_CALL_HANDLE_CREDIT_ADDED);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_PLACE_CALL);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_END_CALLS);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_HOLD);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_UNHOLD);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_UNMUTE);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_TOGGLE_MUTE);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_TOGGLE_SPEAKER_ON);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_REGISTER);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_UNREGISTER);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_REG_INFO);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_DUMP_LOG);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_CLEAR_LOG);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_SEND_DTMF);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_DIAL_DTMF);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_TOGGLE_HOLD);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_SET_MUTE);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_HANDLE_BACKGROUND);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_HANDLE_FOREGROUND);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_RESET);
		registerForAction(Event.INTENT_ACTION_SOFTPHONE_CLEAR_SRV_CACHE);
		registerForAction(Event.INTENT_ACTION_QUERY_LOG_EVENTS);

		// attach holds the receiver's lock, and handleIntent checks the state under the same lock.
		// So an intent delivered while filters are still being registered is checked only after
		// this state becomes ATTACHED.
		mReceiverState = ReceiverState.ATTACHED;
	}


	/** Registers this receiver for a single action, limited to broadcasts from this application. */
	private void registerForAction(String action)
	{
		IntentFilter filter = new IntentFilter(action);
		// From Android 13 (API 33), the RECEIVER_NOT_EXPORTED flag stops other apps from
		// delivering to this receiver. Earlier versions lack that flag, so the receiver instead
		// requires senders to hold a permission named after this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			mContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			// The null scheduler argument means onReceive is called on the process's main thread.
			mContext.registerReceiver(this, filter, mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}


	/** Detaches the receiver from PTAPI events.
	 *
	 *  @post   receiver == { DETACHED }
	 */
	public synchronized void detach()
	{
		// One unregister call removes every filter that attach registered, since all of them were
		// registered for this same receiver object. Android throws IllegalArgumentException if the
		// receiver is not currently registered, so this call must follow attach.
		mContext.unregisterReceiver(this);
		// Tasks already scheduled by onReceive still run, but handleIntent sees this state and
		// drops them.
		mReceiverState = ReceiverState.DETACHED;
	}


	/** Schedules a softphone operation to be executed on the service task runner.
	 *
	 *  @param context         the context in which the receiver is running
	 *  @param receivedIntent  the received intent
	 *
	 * @pre  receivedIntent != null
	 */
	@Override
	public void onReceive(Context context, final Intent receivedIntent)
	{
		// The work moves off the thread that delivered the broadcast onto the service task runner
		// with zero delay, so onReceive returns at once. Catching Throwable covers errors that
		// escape the handlers' own Exception catches, such as one raised during dispatch in
		// handleIntent. These are reported through the same exception broadcast.
		mServiceTaskRunner.schedule(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					handleIntent(receivedIntent);
				}
				catch (Throwable e)
				{
					handleException(e);
				}
			}
		}, 0, TimeUnit.MILLISECONDS);
	}


	/**
	 * Handles android PTAPI broadcast intents
	 *
	 * @param intent  the received intent
	 *
	 * @pre  intent != null
	 */
	private void handleIntent(Intent intent)
	{
		// Only the state check holds the receiver's lock. Dispatch below runs outside it, so
		// attach and detach are not blocked while a softphone operation runs.
		synchronized (this)
		{
			if (mReceiverState == ReceiverState.DETACHED)
			{
				mLogger.log(Level.WARNING, "PTAPIServiceReceiver handleIntent: Ignoring '" +
				                           intent.getAction() + "' intent since the PTAPIServiceReceiver has been DETACHED.");
				return;
			}
		}

		mLogger.log(Level.FINEST, "PTAPIServiceReceiver handleIntent: Processing " + intent.toString());

		Bundle extras = intent.getExtras();

		// The softphone-level and call-level set-mute actions both mute the softphone as a whole,
		// and neither reads a call id.
		if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_SET_MUTE) ||
		    intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_SET_MUTE))
		{
			handleSoftphoneMute();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_UNMUTE))
		{
			handleSoftphoneUnMute();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_TOGGLE_MUTE))
		{
			handleSoftphoneToggleMute();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_ANSWER))
		{
			// Call-level actions resolve their target from the call_id extra through getCallById.
			// The softphone-level actions further down call the attached softphone directly.
			handleCallAnswer(extras);
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_REJECT))
		{
			handleCallReject(extras);
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_END))
		{
			handleCallEnd(extras);
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_TOGGLE_HOLD))
		{
			handleCallToggleHold(extras);
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_PUT_ON_HOLD))
		{
			handleCallPutOnHold(extras);
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_CALL_HANDLE_CREDIT_ADDED))
		{
			handleCallCreditAdded(extras);
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_PLACE_CALL))
		{
			handleSoftphonePlaceCall(extras);
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_END_CALLS))
		{
			handleSoftphoneEndCalls();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_HOLD))
		{
			handleSoftphoneHold();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_UNHOLD))
		{
			handleSoftphoneUnHold();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_TOGGLE_SPEAKER_ON))
		{
			handleSoftphoneToggleSpeaker();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_REGISTER))
		{
			handleSoftphoneRegister(extras);
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_UNREGISTER))
		{
			handleSoftphoneUnregister();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_REG_INFO))
		{
			handleSoftphoneGetRegistrationInfo();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_DUMP_LOG))
		{
			handleSoftphoneDumpSipLog();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_CLEAR_LOG))
		{
			handleSoftphoneClearSipLog();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_SEND_DTMF))
		{
			handleSoftphoneSendDTMF(extras);
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_DIAL_DTMF))
		{
			handleSoftphoneDialDTMF(extras);
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_TOGGLE_HOLD))
		{
			handleSoftphoneToggleHold();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_HANDLE_BACKGROUND))
		{
			handleSoftphoneHandleBackground();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_HANDLE_FOREGROUND))
		{
			handleSoftphoneHandleForeground();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_RESET))
		{
			// Reset is the one action handed to the service stack rather than to the attached
			// softphone.
			handleSoftphoneReset(extras);
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_SOFTPHONE_CLEAR_SRV_CACHE))
		{
			handleSoftphoneClearSRV();
		}
		else if (intent.getAction().equalsIgnoreCase(Event.INTENT_ACTION_QUERY_LOG_EVENTS))
		{
			handleLogEventsQuery();
		}
		else
		{
			// Only an action not matched above reaches this branch. It produces a warning log but
			// no exception broadcast.
			mLogger.log(Level.WARNING, "PTAPIServiceReceiver handleIntent: Unknown action = '" + intent.getAction() + "'");
		}
	}


	/**
	 * Every handler follows this pattern. Failures, including CallNotFoundException from
	 * getCallById, become an exception broadcast instead of reaching the task scheduled in
	 * onReceive.
	 */
	private void handleCallAnswer(Bundle intentExtras)
	{
		try
		{
			getCallById(intentExtras).answer();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleCallReject(Bundle intentExtras)
	{
		try
		{
			getCallById(intentExtras).reject();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleCallEnd(Bundle intentExtras)
	{
		try
		{
			PTAPICall call = getCallById(intentExtras);

			// valueOf is case-sensitive, so the disposition string must match a CallDisposition
			// constant name exactly. An unknown name throws IllegalArgumentException before
			// endCallWithDisposition runs, so the call is not ended and the error is reported
			// below.
			if (intentExtras.containsKey("call_disposition"))
			{
				CallDisposition reason = CallDisposition.valueOf(intentExtras.getString("call_disposition"));
				call.endCallWithDisposition(reason);
			}
			else
			{
				call.endCall();
			}
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleCallToggleHold(Bundle intentExtras)
	{
		try
		{
			getCallById(intentExtras).toggleHold();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleCallPutOnHold(Bundle intentExtras)
	{
		try
		{
			PTAPICall call = getCallById(intentExtras);

			// getBoolean returns false when should_hold is absent, so an intent without it passes
			// false to putOnHold.
			boolean shouldHold = intentExtras.getBoolean("should_hold");

			// As with dispositions, hold_reason must be an exact HoldReason constant name. Without
			// the key, the one-argument putOnHold is used.
			if (intentExtras.containsKey("hold_reason"))
			{
				HoldReason holdReason = HoldReason.valueOf(intentExtras.getString("hold_reason"));
				call.putOnHold(shouldHold, holdReason);
			}
			else
			{
				call.putOnHold(shouldHold);
			}
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleCallCreditAdded(Bundle intentExtras)
	{
		try
		{
			getCallById(intentExtras).handleCreditAdded();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphonePlaceCall(Bundle intentExtras)
	{
		try
		{
			// Both addresses are built straight from string extras. use_pstn defaults to false
			// when it is absent.
			PhoneAddress toAddress = new PhoneAddress(intentExtras.getString("phone_address"));
			PhoneAddress callerId = new PhoneAddress(intentExtras.getString("caller_id"));
			boolean usePstn = intentExtras.getBoolean("use_pstn");
			String geoLocationHeader = intentExtras.getString("geo_location_header");

			// The returned call is kept only to start its stats task. If placeCall throws, no
			// stats task is scheduled.
			PTAPICall call = mSoftphone.placeCall(toAddress, callerId, usePstn, geoLocationHeader);

			// schedule the update stats task for the
			// newly created call
			UpdateStatsTask task = new UpdateStatsTask(mContext, mServiceTaskRunner, call);

			// execute the task one second from now
			mServiceTaskRunner.schedule(task, 1, TimeUnit.SECONDS);
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneEndCalls()
	{
		try
		{
			mSoftphone.endCalls();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneHold()
	{
		try
		{
			mSoftphone.hold();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneUnHold()
	{
		try
		{
			mSoftphone.unHold();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneToggleHold()
	{
		try
		{
			mSoftphone.toggleHold();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneMute()
	{
		try
		{
			// handleSoundChanged runs only after the softphone call returns normally, so listeners
			// receive the state after the change. A failed mute skips the sound broadcast. The
			// unmute, toggle and speaker handlers below work the same way.
			mSoftphone.mute();
			handleSoundChanged();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneUnMute()
	{
		try
		{
			mSoftphone.unMute();
			handleSoundChanged();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneToggleMute()
	{
		try
		{
			mSoftphone.toggleMute();
			handleSoundChanged();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneToggleSpeaker()
	{
		try
		{
			mSoftphone.toggleSpeakerOn();
			handleSoundChanged();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneRegister(Bundle intentExtras)
	{
		try
		{
			String json = intentExtras.getString("sip_account_info");
			Gson gson = new Gson();
			// The extra holds JSON, which Gson maps onto SIPAccountInfo through New Relic's
			// GsonInstrumentation wrapper. handleSoftphoneReset parses the same extra with
			// SIPAccountInfo.fromJSON instead.
			SIPAccountInfo sipAccountInfo = GsonInstrumentation.fromJson(gson, json, SIPAccountInfo.class);

			mSoftphone.registerWithSIPAccountInfo(sipAccountInfo);
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneUnregister()
	{
		try
		{
			mSoftphone.unregister();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneGetRegistrationInfo()
	{
		try
		{
			mSoftphone.getRegistrationInfo();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneDumpSipLog()
	{
		try
		{
			mSoftphone.dumpLog();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneClearSipLog()
	{
		try
		{
			mSoftphone.clearLog();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneHandleBackground()
	{
		try
		{
			mSoftphone.handleBackground();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneHandleForeground()
	{
		try
		{
			mSoftphone.handleForeground();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneSendDTMF(Bundle intentExtras)
	{
		try
		{
			String json = intentExtras.getString("dtmf_string");
			// The anonymous TypeToken subclass captures the generic type Vector<DTMFTone>, which a
			// class literal cannot express. This lets Gson build a Vector of DTMFTone elements
			// from a JSON array.
			Type collectionType = new TypeToken<Vector<DTMFTone>>(){}.getType();
			Gson gson = new Gson();

			Vector<DTMFTone> dtmfString = GsonInstrumentation.fromJson(gson, json, collectionType);
			// getInt returns 0 for a missing key, so an absent tone_duration or tone_interval_secs
			// is passed to sendDTMF as 0.
			int duration = intentExtras.getInt("tone_duration");
			int interval = intentExtras.getInt("tone_interval_secs");

			mSoftphone.sendDTMF(dtmfString, duration, interval);
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneDialDTMF(Bundle intentExtras)
	{
		try
		{
			// dtmf_tone must be an exact DTMFTone constant name. Otherwise valueOf throws and no
			// tone is dialed.
			DTMFTone dtmfTone = DTMFTone.valueOf(intentExtras.getString("dtmf_tone"));
			mSoftphone.dialDTMF(dtmfTone);
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleException(Throwable e)
	{
		Intent exceptionIntent = new Intent(Event.INTENT_ACTION_EXCEPTION);

		// Throwable implements Serializable, so this resolves to putExtra(String, Serializable)
		// and the exception object itself travels in the broadcast.
		exceptionIntent.putExtra("exception", e);

		mContext.sendBroadcast(exceptionIntent);
	}


	private void handleSoundChanged()
	{
		try
		{
			// Callers invoke this only after their softphone change has returned, so both flags
			// report the new state.
			boolean isMuted = mSoftphone.isMuted();
			boolean isSpeakerOn = mSoftphone.isSpeakerOn();

			Intent intent = new Intent(Event.INTENT_ACTION_SOUND_CHANGED);

			PTAPICall call = mSoftphone.getActiveCall();
			// call_id is added only when a call is active, so listeners must allow for the extra
			// being absent.
			if (call != null)
			{
				intent.putExtra("call_id", call.getCallId());
			}

			intent.putExtra("is_mute", isMuted);
			intent.putExtra("is_speaker_on", isSpeakerOn);

			mContext.sendBroadcast(intent);
		}
		catch (Exception e)
		{
			// A failure while building or sending this report is itself reported as an exception
			// broadcast.
			handleException(e);
		}
	}


	private void handleSoftphoneReset(Bundle intentExtras)
	{
		try
		{
			// Missing string extras arrive as null, and srv_reset defaults to false when absent.
			// All five values go to the service stack in a single reset call.
			SIPAccountInfo sipAccountInfo = SIPAccountInfo.fromJSON(intentExtras.getString("sip_account_info"));
			String userAgent = intentExtras.getString("user_agent");
			String nameServer = intentExtras.getString("name_server");
			String querySettingsServer = intentExtras.getString("query_settings_server");
			boolean clearSRVEntries = intentExtras.getBoolean("srv_reset");
			mServiceStack.reset(sipAccountInfo, userAgent, nameServer, querySettingsServer, clearSRVEntries);
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleSoftphoneClearSRV()
	{
		try
		{
			mSoftphone.clearSRVCache();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private void handleLogEventsQuery()
	{
		try
		{
			mSoftphone.queryLogEvents();
		}
		catch (Exception e)
		{
			handleException(e);
		}
	}


	private PTAPICall getCallById(Bundle intentExtras) throws CallNotFoundException
	{
		assert (mSoftphone != null);

		// An empty id selects the softphone's active call; any other id is looked up by the
		// softphone. Example: call_id "" with a call in progress returns that call. With no active
		// call, CallNotFoundException is thrown carrying the empty id.
		String callId = intentExtras.getString("call_id");

		// if the call id is empty, assume that we have to perform 
		// the operation on the current call
		if (callId.length() == 0)
		{
			PTAPICall activeCall = mSoftphone.getActiveCall();

			if (activeCall == null)
			{
				throw new CallNotFoundException(callId);
			}

			mLogger.log(Level.FINEST, "PTAPIServiceReceiver : Call operation requested for an outgoing call " +
			                          "with empty call id. Using the currently active call.");
			return activeCall;
		}

		return mSoftphone.getCall(callId);
	}

	/** Defines the states of the receiver. */
	enum ReceiverState
	{
		/**
		 * ATTACHED is set only at the end of attach. DETACHED is set at construction and in
		 * detach, and handleIntent reads the state under the receiver's lock.
		 */
		ATTACHED,
		DETACHED
	}
}
