package com.galvidex.ppa.voice.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.ppa.activities.CallStatisticsActivity;
import com.galvidex.ppa.activities.Conversation;
import com.galvidex.ppa.activities.GetMinutes;
import com.galvidex.ppa.activities.Points;
import com.galvidex.ppa.activities.base.TFVoiceActivity;
import com.galvidex.ppa.app.TFApplication;
import com.galvidex.ppa.store.TFSettings;
import com.galvidex.ppa.ui.PKeypad;
import com.galvidex.ppa.voice.managers.VoiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import app.core.Analytics;
import app.core.AppLogger;
import app.core.Assert;
import unnamed.BackKeyListener;
import unnamed.CallCompletionTask;
import unnamed.CallDirection;
import unnamed.CallException;
import unnamed.CallFeedbackManager;
import unnamed.CallInitiationException;
import unnamed.CallState;
import unnamed.Call;
import unnamed.ConnectionEvent;
import unnamed.Contact;
import unnamed.ContactLookup;
import unnamed.ContactRepository;
import unnamed.ContactSearch;
import app.core.DebugFlags;
import unnamed.DeferredCallTask;
import unnamed.DialKey;
import unnamed.DialogFactory;
import app.core.DialogUtils;
import unnamed.DtmfTonePlayer;
import unnamed.DurationFormatter;
import app.core.ErrorReporter;
import app.core.EventBus;
import unnamed.Expect;
import app.core.FontManager;
import app.core.IncomingCallController;
import unnamed.LaunchRunnable;
import app.core.MessageListener;
import unnamed.NumberManager;
import unnamed.NumberManager.NumberType;
import unnamed.PointsBalance;
import app.core.ProgressController;
import unnamed.Require;
import unnamed.ScreenTracker;
import unnamed.ServiceEvent;
import unnamed.ToneManager;
import unnamed.UserProfile;
import unnamed.UserProfileStore;

/**
 * Acts as its own listener for view clicks, long clicks, keypad keys and touches, and bus
 * messages, so each of these routes back into the methods below by view id or message code.
 */
public class PPCall extends TFVoiceActivity implements View.OnClickListener, View.OnLongClickListener, PKeypad.KeyListener, PKeypad.KeypadTouchListener, MessageListener {
	
	/**
	 * Holds the call arguments while the one-time off-net dialog is up, so its Call button dials
	 * with the same values the dialog was opened for; one instance serves as the click, cancel and
	 * dismiss listener.
	 */
	class OffnetDialogListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {		
		
	//-- members -------------------------------------------------------------
		
		String number;
		String callerId;
		boolean usePtsn;
		
	//-- construction --------------------------------------------------------
		
		OffnetDialogListener(String number, String callerId, boolean usePtsn) {
			this.number = number;
			this.callerId = callerId;
			this.usePtsn = usePtsn;
		}
		
	//--- OnClickListener ----------------------------------------------------
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// BUTTON3 opens a conversation prefilled to send an invite to number;
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing Conversation in the task forward and
			// removes activities above it, and this screen then closes.
			switch (which) {
			case DialogInterface.BUTTON3:
				Intent intentInvite =  new Intent(PPCall.this, Conversation.class);
                intentInvite.putExtra("sending_invite_text", true);
                intentInvite.putExtra("address", number);
                intentInvite.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentInvite);
                finish();
                break;			
			// Goes back through placeCall; whoever showed this dialog has already cleared the
			// first-off-net flag, so placeCall skips its dialog branch and dials instead of
			// reopening the dialog.
			case DialogInterface.BUTTON2:
				placeCall(number, callerId, usePtsn);
				break;
				
			// Opens the minutes or points screen; this screen stays open only for dialer sessions,
			// where the user can come back to the dial pad.
			case DialogInterface.BUTTON1:
				openBalanceScreen();
				if(!fromDialer){
					finish();
				}
				break;
			}
		}
		
	//--- OnDismissListener --------------------------------------------------
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Both dismiss and cancel clear the inherited inviteDialog field, so it never points
			// at a dialog that is gone.
			inviteDialog = null;
		}
		
	//--- OnCancelListener ---------------------------------------------------
		
		@Override
		public void onCancel(DialogInterface dialog) {
			inviteDialog = null;
		}
	}
	
	/**
	 * Records which layout is currently bound; each show method returns early when its screen is
	 * already up, so repeated state events do not rebind views. screenState starts null, so the
	 * first show call always builds its layout.
	 */
	enum CallScreen {
		ACTIVE_CALL,
		DIAL_PAD,
		INCOMING_CALL
	}
	
	/**
	 * Attached only to the dial pad's number field; it adjusts the field's look on each change and
	 * forwards text that did not come from the matcher to the matcher thread.
	 */
	class DialpadTextWatcher implements TextWatcher{
		
		@Override
		public void afterTextChanged(Editable s) {
			// Counts only dialable characters (digits, plus, comma, star, hash), so formatting
			// spaces and brackets do not affect sizing; for "+1 (555) 123-4567" the count is 12.
			String rawValue = ""; 
			for (int i = 0; i < s.toString().length(); i++) {
				if (Character.isDigit(s.toString().charAt(i)) || s.toString().charAt(i) == '+' || s.toString().charAt(i) == ',' || s.toString().charAt(i) == '*' || s.toString().charAt(i) == '#') {
					rawValue += s.toString().charAt(i);
				}
			}
			// Past 20 dialable characters the start is ellipsized so the latest digits stay
			// visible; nothing here resets it for shorter text, but updateNumberDisplay sets the
			// ellipsize on each redraw.
			if (rawValue.length() > 20) {
				phoneNumberText.setEllipsize(TruncateAt.START);
			}
			
			contactTypeText.setVisibility(View.GONE);
			// Example: 12 dialable characters exceeds 11, so the text drops to 22sp; 11 or fewer
			// use 24sp.
			if (rawValue.length() > 11) {
				phoneNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
			} else {
				phoneNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
			}
			// Text the activity wrote into the field itself, either the matcher's formatted number
			// or the matched contact's name, is not fed back; otherwise every redraw from a 7003
			// message would queue another matcher pass on the matcher's own output.
			String editTextValue = s.toString();
			if (!editTextValue.equals(numberMatcher.getMatchedNumber()) 
					&& (matchedContact == null || !editTextValue.equals(matchedContact.getPerson().getName()))) {
				numberMatcher.setInput(s.toString());
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
	
	/**
	 * Worker that takes keys queued by keypad touch-downs and handles each in arrival order off
	 * the UI thread; the queue is only touched while holding queueLock.
	 */
	class HapticThread extends Thread {
		private final Object queueLock = new Object();
		private List<DialKey> queue;
		
		public HapticThread() {
			super("haptic feedback");
			queue = new ArrayList<DialKey>();
		}
		
		/**
		 * A null key adds nothing but still notifies, which finish() uses only to wake the worker
		 * so it can check isFinishing().
		 */
		private void enqueueKey(DialKey key) {
			synchronized (queueLock) {
				if (key != null) {
					queue.add(key);
				}
				queueLock.notify();
			}
		}
		
		@Override
		public void run() {
			// Ends only once the activity is finishing and the wait below has been woken; any keys
			// still queued at that point are dropped.
			while (!isFinishing()) {
				final DialKey key;
				synchronized (queueLock) {
					// Looping around wait() means a wake-up with nothing queued, such as a
					// null-key call while the activity is still alive, simply waits again.
					while (queue.size() == 0 && !isFinishing()) {
						try {
							queueLock.wait();
						} catch (InterruptedException e) {
							AppLogger.getInstance().log(Level.SEVERE, e);
						}
					}
					
					// An empty queue here means the wake-up came from finish(), so no key is
					// handled on this pass.
					if (queue.size() != 0) {
						key = queue.remove(0);
					} else {
						key = null;
					}
				}
				
				// The key is handled outside the lock, so keypad touches can keep queueing while
				// vibration or tone output runs.
				if (key != null) {
					AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);									
					boolean silentMode = am.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
					
					// hapticEnabled and dtmfToneEnabled are copied from system settings in
					// onResume.
					if (hapticEnabled) {
						Vibrator feedbackVibrator = (Vibrator) TFApplication.getTFApplication().getSystemService(Context.VIBRATOR_SERVICE);
						long vibrationPattern = 80L;
						feedbackVibrator.vibrate(vibrationPattern);
					}
					
					// Tones go out when the system dial-tone setting is on and the ringer is not
					// silent, or whenever the current call is established regardless of those
					// settings; a silent ringer during an established call still sends DTMF.
					Call currentCall = VoiceManager.getInstance().getCurrentCall();
					if ((dtmfToneEnabled && !silentMode) 
							  || (currentCall != null 
							  && currentCall.getState() == CallState.ESTABLISHED)) {
						VoiceManager.getInstance().sendDtmf(key);
					}	
				}				
			}
		}
	}
	
	/**
	 * updateInput stores the newest text and sets pending under lock; run() takes it, looks for a
	 * contact with the same number, builds the display form in matchedNumber, and posts a 7003
	 * message. Inputs that arrive during a pass collapse into the latest one.
	 */
	class NumberMatcherThread extends Thread {
		private final Object lock = new Object();
		/**
		 * pending marks input not yet taken by a pass; updateInput sets it and run() clears it
		 * when reading input.
		 */
		private boolean pending;
		/**
		 * Travels with the input into the message's arg1 and decides whether the display may
		 * prefer a contact name.
		 */
		private boolean fromUser;
		private String input = "";
		/**
		 * Written by the matcher thread and read on the UI thread through getMatchedNumber().
		 */
		private String matchedNumber = "";
		
		public String getMatchedNumber() {
			return matchedNumber;
		}
		
		public String getInput() {
			return input;
		}
		
		/**
		 * Used for typed, pasted, deleted and restored text; marks the input as coming from the
		 * user, so the display shows digits rather than a contact name.
		 */
		private void setInput(String input) {
			updateInput(input, true);
		}
		
		private void updateInput(String input, boolean fromUser) {
			// Text and Call stay enabled while there is input or a last-contacted number exists,
			// because tapping them with empty input recalls that number; both fields are null
			// until a phone_dialer layout is bound.
			if (textButton != null) {
				textButton.setEnabled(!(TextUtils.isEmpty(input) && 
						TextUtils.isEmpty(TFSettings.getSettings().getDialpadLastContacted())));
			}
			if (callButton != null) {
				callButton.setEnabled(!(TextUtils.isEmpty(input) && 
						TextUtils.isEmpty(TFSettings.getSettings().getDialpadLastContacted())));
			}
			
			// Setting input, fromUser and pending together under the lock means a pass always
			// reads a matching set; notify wakes run() if it is waiting.
			synchronized (lock) {
				this.input = input;
				this.fromUser = fromUser;
				this.pending = true;
				lock.notify();
			}
		}
		
		/**
		 * Returns the part before the first comma, star or hash found after index 0. Example:
		 * "5551234,99" gives "5551234"; "*67555" comes back whole, since a star at index 0 is not
		 * a split point.
		 */
		private String trimPostDial(String number){
			int sLoc = number.length();
		    if (number.indexOf(",") > 0 && sLoc > number.indexOf(","))
		    	 sLoc = number.indexOf(",");
		    if (number.indexOf("*") > 0 && sLoc > number.indexOf("*"))
		    	sLoc = number.indexOf("*");
		    if (number.indexOf("#") > 0 && sLoc > number.indexOf("#"))  
		    	sLoc = number.indexOf("#"); 
		    return (number.substring(0, sLoc));
		}
		
		public NumberMatcherThread() {
			super("dialpad contact matcher");
		}
		
		@Override
		public void run() {	
			while (!isFinishing()) {
				final String rawInput;
				
				synchronized (lock) {
					// Waits only when nothing is pending, so input set while the previous pass ran
					// is processed at once on the next loop.
					if (!pending && !isFinishing()) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							AppLogger.getInstance().log(Level.SEVERE, e);
						}
					}
					
					// Cleared before the search, so an updateInput that arrives during the search
					// sets it again and both the search loop and the next pass see it.
					pending = false;
					rawInput = DialogUtils.normalizePhone(input);
				}
				
				// The match is found here on the matcher thread and handed to the UI thread in
				// the 7003 message that is dispatched at the end of this pass, which sets
				// matchedContact.
				Contact found = null;
				if (!TextUtils.isEmpty(rawInput)) {
					List<Contact> contacts = ContactLookup.getInstance().lookupAll(1);
					int i = 0;
					// The search stops early when pending turns true; found then stays null for
					// this pass and the next pass searches again with the newer input.
					while (found == null && i < contacts.size() && !pending) {
						if (DialogUtils.isSameNumber(rawInput, contacts.get(i).getNumber())) {
							found = contacts.get(i);
						} else {
							i++;
						}
					}
					
					// Splits the normalized input into number and post-dial tail; for "5551234,99"
					// these are "5551234" and ",99".
					String rawInputSplit = trimPostDial(rawInput); 
					String rawInputPostDialSection = rawInput.substring(rawInputSplit.length(), rawInput.length());
					
					String tempNumber;

					// Input with a post-dial character keeps its number part unformatted.
					// Otherwise the DTMF player is reset and fed each digit, and only the string
					// returned for the last digit is kept, so the result comes from the player's
					// state built since reset().
					if(rawInput.contains("*") || rawInput.contains("#") || rawInput.contains(",")){
					    tempNumber = rawInputSplit;
					} else {
						dtmfPlayer.reset();
						tempNumber = "";
						for (int i1 = 0; i1 < rawInputSplit.length(); i1++) {
							char key = rawInputSplit.charAt(i1);
							tempNumber = dtmfPlayer.formatDigit(key);
						}	
					}
					
					// Example: "5551234,99" contains a comma, so tempNumber is "5551234" and
					// matchedNumber becomes "5551234,99" with the tail appended unchanged; empty
					// input gives "".
					matchedNumber = tempNumber + rawInputPostDialSection;
				} else {
					matchedNumber = "";
				}
				
				Message message = Message.obtain();
				message.what = 7003;
				// arg1 says whether the input came from the user; obj is the matched contact or
				// null.
				message.arg1 = fromUser ? 1 : 0;
				message.obj = found;
				
				// fromUser goes back to true after each pass, so a non-user updateInput only marks
				// the pass that consumes it.
				synchronized (lock) {
					fromUser = true;
				}
				
				// Hands the result to handleMessage, where the 7003 case stores the contact and
				// redraws.
				dispatchMessage(message);
			}			
		}
	}
	
	/**
	 * Interval between 7001 duration refreshes while a call is established.
	 */
	public static int durationUpdateDelayMs = 500;
	/**
	 * Delay after a call terminates before the 7002 message hands off to onErrorDismissed.
	 */
	public static int hideDelayMs = 500;
	
	private CallScreen screenState;
	private Call currentCall;
	private NumberMatcherThread numberMatcher;
	private HapticThread hapticThread;
	private boolean hapticEnabled;
	private boolean dtmfToneEnabled;
	/**
	 * Guards the one-time setup for ESTABLISHED; TERMINATED resets it so the next call sets up
	 * again.
	 */
	private boolean callEstablished;
	private RelativeLayout recipientHolder;
	private TextView contactNameText;
	private TextView contactTypeText;
	private TextView phoneNumberText;
	private ImageView contactPictureView;
	private PKeypad dialpad;
	private ImageView freeCallIcon;
	private Button balanceButton;
	private Button callButton;
	private Button textButton;
	private Button muteButton;
	private Button speakerButton;
	private Button endCallButton;
	private Button addContactButton;
	private ImageButton deleteButton;
	private LinearLayout muteSpeakerLayout;
	private TextView callStatusText;
	private DtmfTonePlayer dtmfPlayer;
	/**
	 * True once a phone_dialer layout's views are bound and never reset; handlers check it before
	 * touching those views, which the incoming layout does not bind.
	 */
	private boolean dialpadReady;
	/**
	 * Set for source 4; it keeps failures and call ends on the dial pad instead of closing the
	 * screen, and turns on draft save and restore in onStop and onStart.
	 */
	private boolean fromDialer;
	/**
	 * When true, the next key press replaces the shown number instead of appending to it.
	 */
	private boolean clearOnNextKey;
	private ProgressDialog progressDialog;
	/**
	 * True while a source-5 launch waits for voice registration; a successful 2039 connection
	 * event clears it.
	 */
	private boolean waitingForVoice;
	/**
	 * Sampled when a call connects; when true the completion task is skipped on termination, base
	 * call-state handling is turned off, and finish() passes feedback extras.
	 */
	private boolean showFeedback;
	private String sipCallId;
	private boolean openedFromNotification;
	
	/**
	 * Written on the UI thread by the 7003 handler, showIncomingCallView and updateContactDisplay;
	 * read by the dial paths to prefer the contact's stored number.
	 */
	protected Contact matchedContact;

	/**
	 * When relaunched from recent-task history the screen only posts a LaunchRunnable, with no
	 * intent handling and no bus subscriptions; onResume and finish() also return early for this
	 * case.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);		
		
		openedFromNotification = hasNotificationFlag(getIntent());		
		if(openedFromNotification){
			handler.post(new LaunchRunnable(this));
			return;
		} else {
			handleIntent(getIntent());
		}
		
		// Subscribes to the codes consumed in handleMessage: 2038 brings a Call whose state
		// changed and 2124 brings a Contact to dial.
		EventBus.getDefault().subscribe(2038, this, Integer.MIN_VALUE);
		EventBus.getDefault().subscribe(2106, this, 0);
		EventBus.getDefault().subscribe(2124, this, Integer.MIN_VALUE);
		EventBus.getDefault().subscribe(2121, this);
	}
	
	/**
	 * True when the starting intent carries FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY; a null intent
	 * counts as not from history.
	 */
	private boolean hasNotificationFlag(Intent intent) {
		if (intent == null) {
            return false;
        }
        
		return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0;
	}
	
	/**
	 * Dials the number carried by the intent, preferring a matched contact's stored number over
	 * the normalized extra; caller id and usePtsn also come from extras, with usePtsn false when
	 * absent.
	 */
	private void dialFromIntent() {
		final String number;
		if (matchedContact != null 
				&& !TextUtils.isEmpty(matchedContact.getPhoneNumber())) {
			number = matchedContact.getPhoneNumber();
		} else {
			number = DialogUtils.normalizeNumber(getIntent().getStringExtra("ppcall_key_number"));
		}
		final String callerId = getIntent().getStringExtra("ppcall_key_caller_id");
		boolean usePtsn = getIntent().getBooleanExtra("key_use_ptsn", false);
		
		// Emergency detection and dialing use the raw extra, not the normalized number.
		if(DialogUtils.isEmergencyNumber(getIntent().getStringExtra("ppcall_key_number"))){
			dialEmergencyNumber(getIntent().getStringExtra("ppcall_key_number"));
		} else {
			placeCall(number, callerId, usePtsn);
		}			
	}
	
	/**
	 * Uses window type 2004 only while an incoming call rings and the normal application type in
	 * every other state; a setType failure is logged and the window keeps its current type.
	 */
	private void updateWindowType(CallState callState) {
		if (callState == CallState.INCOMING_RINGING) {
			try {
				getWindow().setType(2004);
			} catch (Exception e) {
				AppLogger.getInstance().log(Level.WARNING, e);
			}
		} else {
			try {
				getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
			} catch (Exception e) {
				AppLogger.getInstance().log(Level.WARNING, e);
			}
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// With no call the window is set as if the call had terminated, which is the application
		// type.
		if (currentCall != null) {
			updateWindowType(currentCall.getStatus());
		} else {
			updateWindowType(CallState.TERMINATED);
		}
	}
	
	/**
	 * While an incoming call rings, Home, Back and Search are consumed so those keys cannot leave
	 * the ringing screen; other keys and states go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean incomingOrRinging = currentCall != null && currentCall.getStatus() == CallState.INCOMING_RINGING;
		if ((keyCode == KeyEvent.KEYCODE_HOME
				|| keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_SEARCH) && incomingOrRinging) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Picks the screen to show from the intent's source.
	 * 
     * @param intent the intent that started or refreshed this screen
	 */	
	private void handleIntent(Intent intent) {
		// Fetched on every intent from the currently selected cc setting, so a changed selection
		// applies from the next intent on.
		dtmfPlayer = ToneManager.getInstance().getDtmfPlayer(TFSettings.getSettings().getSelectedCc());
		
		//start the threads
		if (numberMatcher == null) {
			// Both workers are created once per activity instance and reused across onNewIntent
			// calls; they end when finish() wakes them.
			numberMatcher = new NumberMatcherThread();
			numberMatcher.start();
		}
		
		if (hapticThread == null) {
			hapticThread = new HapticThread();
			hapticThread.start();
		}

		String incomingCallId;
		
		// A missing extra gives -1, and the default branch does nothing, leaving any screen
		// already up.
		final int source = intent.getIntExtra("key_source", -1);		
		switch (source) {

		// Source 0 shows an existing call when one is active; otherwise it opens the call view and
		// dials the number from the intent.
		case 0:			
			currentCall = VoiceManager.getInstance().getCurrentCall();
			if (currentCall != null) {
				showActiveCallView();
				onCallStateChanged(currentCall);
			} else {
				Analytics.getInstance().trackEvent("Make Call (attempt or connected)", "location", "conversation");
				showActiveCallView();
				dialFromIntent();
			}
			
			break;
		// Source 1 binds to the incoming call with the given id; if the lookup throws, the screen
		// closes.
		case 1:
			incomingCallId = intent.getStringExtra("key_incoming_call_id");
			try {
				currentCall = VoiceManager.getInstance().getIncomingCallController().findCall(incomingCallId);
				showIncomingCallView();
			} catch (Exception e) {
				finish();
			}
			break;			
		// Sources 2 and 3 return to the current call, using the incoming view while it still
		// rings; with no call there is nothing to show and the screen closes.
		case 2:
		case 3:			
			currentCall = VoiceManager.getInstance().getCurrentCall();
			
			if (currentCall != null) {				
				if (currentCall.getState() == CallState.INCOMING_RINGING) {
					showIncomingCallView();
				} else {
					showActiveCallView();
					setMuteSpeakerVisible(currentCall.isHeld());
					
					onCallStateChanged(currentCall);
				}				
			} else {
				finish();
			}			
			break;
		// Source 4 opens the dial pad and marks the session as coming from the dialer.
		case 4:
			fromDialer = true;
			showDialPadView();
			break;
		// Source 5 only prefills the dial pad for emergency numbers. Otherwise it dials at once
		// when voice is registered and no call exists; if voice is not registered it shows a
		// non-cancelable progress dialog and waits for a 2039 event or the 7004 timeout after 10
		// seconds.
		case 5:			
			
			if(DialogUtils.isEmergencyNumber(getIntent().getStringExtra("ppcall_key_number"))){
				showDialPadView();
				return;
			} else {
				showActiveCallView();
			}
			
			// Every caller passes getIntent(), so this extra stays on the activity's current
			// intent.
			intent.putExtra("from_native", true);			
			if (VoiceManager.getInstance().isRegistered()) {
				currentCall = VoiceManager.getInstance().getCurrentCall();
				if (currentCall == null) {
					dialFromIntent();
				}
				showActiveCallView();
			} else {		
				// Created once and reused if source 5 is handled again.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setCancelable(false);
				}
				
				progressDialog.show();
				waitingForVoice = true;
				sendMessageDelayed(7004, 10000L);
			}
			
			break;
		default:		
			break;
		}
		
	}
	
	/**
	 * setIntent comes first because handleIntent and the methods it calls read extras through
	 * getIntent() as well as through the argument.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}
	
	/**
	 * A dialer session saves the current raw input, normalized, as a draft that onStart puts back.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (fromDialer) {
			final String currentText = numberMatcher.getInput();
			TFSettings.getSettings().setDialpadDraft(currentText == null ? "" : DialogUtils.normalizePhone(currentText));			
		}
	}
	
	/**
	 * prepareVoiceState runs before super.onStart; the saved draft is restored into the matcher as
	 * user input.
	 */
	@Override
	protected void onStart() {
		prepareVoiceState();
		super.onStart();
		if (fromDialer) {
			numberMatcher.setInput(TFSettings.getSettings().getDialpadDraft());			
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// For a history launch no settings are read and no call is bound.
		if (openedFromNotification == true) {
			return;
		}
		// Read again on every resume, so changes made in system settings while away take effect.
		hapticEnabled = Settings.System.getInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;		
		dtmfToneEnabled = Settings.System.getInt(getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 0) != 0;
						
		DialogUtils.bindCall(VoiceManager.getInstance().getCallSource(), this);		
		
		// Resyncs the screen with a call whose state may have changed while paused; mute and
		// speaker controls are shown only for an established call.
		if (currentCall != null) {
			onCallStateChanged(currentCall);			
			if (currentCall.getState() == CallState.ESTABLISHED) {
				setMuteSpeakerVisible(true);				
			}			
		}
	}
	
	/**
	 * Binds the shared phone_dialer layout in its in-call form. When the intent has neither
	 * phone_number nor ppcall_key_number, currentCall must be set, because the shown number then
	 * comes from the call party.
	 */
	private void showActiveCallView() {
		if (screenState == CallScreen.ACTIVE_CALL) {
			return;
		}
		
		setContentView(R.layout.phone_dialer);
		screenState = CallScreen.ACTIVE_CALL;
		
		endCallButton = (Button) findViewById(R.id.button_end_call);
		muteButton = (Button) findViewById(R.id.button_mute);
		speakerButton = (Button) findViewById(R.id.button_speaker);
		muteButton.setBackgroundResource(R.drawable.btn_mute);
		speakerButton.setBackgroundResource(R.drawable.btn_speaker);
		callStatusText = ((TextView) findViewById(R.id.tv_call_status));
		contactTypeText = ((TextView) findViewById(R.id.tv_contact_phone_type));
		muteSpeakerLayout = (LinearLayout) findViewById(R.id.ll_mute_speaker);
		recipientHolder = (RelativeLayout) findViewById(R.id.rl_recipient_call_holder);
		phoneNumberText = (TextView) findViewById(R.id.tv_phone_number);
		contactNameText = (TextView) findViewById(R.id.tv_contact_name);
		
		balanceButton = ((Button) findViewById(R.id.button_minutes_or_points_left));
		endCallButton = (Button) findViewById(R.id.button_end_call);
		callButton = (Button) findViewById(R.id.button_call);
		textButton = (Button) findViewById(R.id.button_text);
		deleteButton = (ImageButton) findViewById(R.id.button_delete);
		addContactButton = (Button) findViewById(R.id.button_add_to_contacts);
		dialpad = (PKeypad) findViewById(R.id.dialpad);
		freeCallIcon = (ImageView) findViewById(R.id.iv_free_call);
		contactPictureView = (ImageView) findViewById(R.id.iv_contact_picture_dialer);
		
		// From here the phone_dialer views exist, which other handlers check through dialpadReady.
		dialpadReady = true;
		freeCallIcon.setVisibility(View.GONE);
		dialpad.setActiveCall(true);
		
		if (DialogUtils.getDensity() >= 2.0f) {
			muteButton.setPadding(DialogUtils.dp(72), 0, 0, 0);
			speakerButton.setPadding(DialogUtils.dp(63), 0, 0, 0);			
		}
		muteButton.setTypeface(FontManager.getInstance().getTypeface());
		speakerButton.setTypeface(FontManager.getInstance().getTypeface());
			
		endCallButton.setOnClickListener(this);
		dialpad.setOnKeyListener(this);
		dialpad.setOnKeyTouchListener(this);
		endCallButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);
		speakerButton.setOnClickListener(this);
		deleteButton.setOnLongClickListener(this);
		
		endCallButton.setVisibility(View.VISIBLE);
		callButton.setVisibility(View.GONE);
		textButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		balanceButton.setVisibility(View.GONE);
		addContactButton.setVisibility(View.GONE);
		registerForContextMenu(addContactButton);		
		contactPictureView.setVisibility(View.VISIBLE);
		
		muteSpeakerLayout.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recipientHolder.getLayoutParams();
		layoutParams.height = DialogUtils.dp(49);
		recipientHolder.setLayoutParams(layoutParams);
		
		registerForContextMenu(dialpad);

		
		// The matcher is seeded with fromUser false so the display can show a matched contact's
		// name; an incoming party number gets a leading plus.
		if(getIntent().getStringExtra("phone_number") != null) {
			numberMatcher.updateInput(getIntent().getStringExtra("phone_number"), false);
		} else if (getIntent().getStringExtra("ppcall_key_number") != null){
			numberMatcher.updateInput(getIntent().getStringExtra("ppcall_key_number"), false);
		} else { 
			if (currentCall.getDirection() == CallDirection.INCOMING) {
				numberMatcher.updateInput("+" + currentCall.getParty().getNumber(), false);
			} else {
				numberMatcher.updateInput(currentCall.getParty().getNumber(), false);
			}
		}
		// The first keypad press during the call replaces this number with the pressed character
		// instead of appending to it.
		clearOnNextKey = true;	
		
		phoneNumberText.clearFocus();
		
		updateBalanceText();		
		updateContactDisplay();
	}
	
	/**
	 * Binds the same phone_dialer layout in its dialing form, with Call, Text, Delete and balance
	 * buttons and an editable number field.
	 */
	private void showDialPadView() {
		if (screenState == CallScreen.DIAL_PAD) {
			return;
		}
		
		setContentView(R.layout.phone_dialer);
		screenState = CallScreen.DIAL_PAD;			
		muteButton = (Button) findViewById(R.id.button_mute);
		speakerButton = (Button) findViewById(R.id.button_speaker);
		callStatusText = ((TextView) findViewById(R.id.tv_call_status));
		contactTypeText = ((TextView) findViewById(R.id.tv_contact_phone_type));
		muteSpeakerLayout = (LinearLayout) findViewById(R.id.ll_mute_speaker);
		recipientHolder = (RelativeLayout) findViewById(R.id.rl_recipient_call_holder);
		phoneNumberText = (TextView) findViewById(R.id.tv_phone_number);
		contactNameText = (TextView) findViewById(R.id.tv_contact_name);
		
		balanceButton = ((Button) findViewById(R.id.button_minutes_or_points_left));
		endCallButton = (Button) findViewById(R.id.button_end_call);
		callButton = (Button) findViewById(R.id.button_call);
		textButton = (Button) findViewById(R.id.button_text);
		deleteButton = (ImageButton) findViewById(R.id.button_delete);
		addContactButton = (Button) findViewById(R.id.button_add_to_contacts);
		dialpad = (PKeypad) findViewById(R.id.dialpad);
		freeCallIcon = (ImageView) findViewById(R.id.iv_free_call);
		contactPictureView = (ImageView) findViewById(R.id.iv_contact_picture_dialer);
		
		dialpadReady = true;
		dialpad.setActiveCall(false);
		// Disabled until a matcher updateInput sets it from the input and the last-contacted
		// number.
		textButton.setEnabled(false);
		
		dialpad.setOnKeyListener(this);
		dialpad.setOnKeyTouchListener(this);
		addContactButton.setOnClickListener(this);
		registerForContextMenu(addContactButton);
		balanceButton.setOnClickListener(this);	
		callButton.setOnClickListener(this);
		textButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		phoneNumberText.setOnClickListener(this);
		deleteButton.setOnLongClickListener(this);
		phoneNumberText.setOnLongClickListener(this);
		
		freeCallIcon.setVisibility(View.GONE);
		endCallButton.setVisibility(View.GONE);
		callButton.setVisibility(View.VISIBLE);
		textButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		balanceButton.setVisibility(View.VISIBLE);
	
		contactPictureView.setVisibility(View.GONE);
		muteSpeakerLayout.setVisibility(View.GONE);
		
		callStatusText.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recipientHolder.getLayoutParams();
		layoutParams.height = DialogUtils.dp(77);
		recipientHolder.setLayoutParams(layoutParams);
		
		registerForContextMenu(dialpad);		
		registerForContextMenu(phoneNumberText);		
		// setContentView created new views, so this watcher attaches to the fresh number field.
		phoneNumberText.addTextChangedListener(new DialpadTextWatcher());
				
		if (getIntent().getStringExtra("phone_number") != null) {
			numberMatcher.setInput(getIntent().getStringExtra("phone_number"));
		} else if (getIntent().getStringExtra("ppcall_key_number") != null){
			numberMatcher.setInput(getIntent().getStringExtra("ppcall_key_number"));
		}
		clearOnNextKey = false;
		phoneNumberText.clearFocus();
		
		// Resubmits the current input so button states and the display are recomputed for the
		// newly bound views, even when the intent gave no number.
		numberMatcher.setInput(numberMatcher.getInput());
		updateBalanceText();
		
		// SYM and NON_SYM get different labels; any other type keeps the layout's text.
		switch (NumberManager.getInstance().getNumberType()) {
		case NON_SYM:			
			textButton.setText(R.string.text_button_text);
			break;
		case SYM:
			textButton.setText(R.string.text_button_text_SYM);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the remaining balance on the balance button; only NON_SYM and SYM set a balance and
	 * text resource. Example: 125 seconds left gives 125 / 60 = 2, formatted into
	 * minutes_left_dialpad with the "2" enlarged.
	 */
	private void updateBalanceText() {
		int balance = -1;
		String balanceText;
		int resource = -1;
		
		Assert.check(DebugFlags.enabled && NumberManager.getInstance().getNumberType() != NumberType.ROW, "ROW SKU not supported yet!");
		
		switch (NumberManager.getInstance().getNumberType()) {
			case NON_SYM:
				balance = VoiceManager.getInstance().getSecondsLeft() / 60;
				resource = R.string.minutes_left_dialpad;
				break;
			case SYM:
				balance = (int) PointsBalance.getInstance().getBalance();
				resource = R.string.points_left_dialpad_SYM;
				break;
			default:
				break;
		}
		
		Require.check(DebugFlags.enabled && balance != -1, "balance value and text resource id was not set!");
		
		balanceButton.setTextColor(Color.WHITE);
		
		balanceText = String.format(getString(resource), balance);
		
		// The balance digits, as text, are the part that gets enlarged.
		balanceButton.setText(shrinkSubstring(balanceText, balance + ""));
	}
	
	/**
	 * Returns text with the first occurrence of substring set to 18 dip, or text unchanged if
	 * substring does not occur. Example: ("2 minutes left", "2") spans indexes 0 to 1.
	 */
	public static CharSequence shrinkSubstring(CharSequence text, String substring) {
	    int i = text.toString().indexOf(substring);
	    int j = i + substring.length();
	    if (i > -1 && j > -1) {
	        CharSequence pre = text;

	        SpannableStringBuilder ssb = new SpannableStringBuilder(pre);
	        ssb.setSpan(new AbsoluteSizeSpan(18, true), i, j, 0);

	        return ssb;
	    } else {
	        return text;
	    }
	}
	
	/**
	 * Binds the incoming layout with Answer and Ignore and the caller's name or number and
	 * picture, and registers this activity with IncomingCallController; currentCall must be set. A
	 * plus is put before the party number for the contact search.
	 */
	private void showIncomingCallView() {
		if (screenState == CallScreen.INCOMING_CALL) {
			return;
		}
		
		setContentView(R.layout.incoming_call);
		IncomingCallController.setActivity(this);

		screenState = CallScreen.INCOMING_CALL;	
		Button answerButton = (Button) findViewById(R.id.button_answer);
		Button ignoreButton = (Button) findViewById(R.id.button_ignore);
		
		answerButton.setOnClickListener(this);
		ignoreButton.setOnClickListener(this);
		
		matchedContact = findContact(DialogUtils.withPlus("+" + currentCall.getParty().getNumber(), true));		
 		contactNameText = ((TextView) findViewById(R.id.tv_contact_name));
 		contactNameText.setText(matchedContact != null ? matchedContact.getPerson().getName() : DialogUtils.getCallNumber(currentCall));
 		contactPictureView = (ImageView) findViewById(R.id.iv_contact_picture);
 			
		if (matchedContact != null && matchedContact.getPerson().getPicture() != null) {
			contactPictureView.setImageBitmap(matchedContact.getPerson().getPicture());			
		} else {
			contactPictureView.setImageResource(R.drawable.default_picture_big);
		}
		// Left false here; answering calls showActiveCallView, which sets it to true.
		clearOnNextKey = false;
	}
	
	/**
	 * Checks the contact repository first and falls back to ContactLookup; null from both means no
	 * contact.
	 */
	private Contact findContact(String phoneNumber) {
		ContactSearch.ContactMatch contactMatch = ContactRepository
				.getInstance().findMatch(phoneNumber);
		
		if (contactMatch != null) {
			return contactMatch.getContact();
		}
		
		return ContactLookup.getInstance().lookup(phoneNumber, 1);
	}
	
	/**
	 * Redraws as non-user input, so a matched contact's name may be shown.
	 */
	private void refreshDisplay() {
		updateNumberDisplay(false);		
	}
	
	/**
	 * With a named contact and non-user input the name is shown, ellipsized at the end; a
	 * number-only contact whose name looks like a number shows the formatted number instead, or
	 * the raw input if that is empty. Otherwise the formatted number is shown, ellipsized at the
	 * start.
	 */
	private void updateNumberDisplay(boolean fromUser) {
		if (matchedContact != null 
				&& !TextUtils.isEmpty(matchedContact.getPerson().getName())
				 && !fromUser) {
			String name;		
			if (matchedContact.getPerson().isNumberOnly() 
					&& DialogUtils.isNumberLike(matchedContact.getPerson().getName())) {
							
				if (TextUtils.isEmpty(numberMatcher.getMatchedNumber())) {
					Expect.check(DebugFlags.enabled && !TextUtils.isEmpty(numberMatcher.getInput()), "raw number should not be empty");
					if (TextUtils.isEmpty(numberMatcher.getInput())) {
						name = matchedContact.getPerson().getName();
					} else {
						name = numberMatcher.getInput();
					}
				} else {
					name = numberMatcher.getMatchedNumber();						
				}
			} else {
				name = matchedContact.getPerson().getName();
			}
	
			Require.check(DebugFlags.enabled && !TextUtils.isEmpty(name), "dialed number can't be empty");
			phoneNumberText.setText(name);
			phoneNumberText.setEllipsize(TruncateAt.END);
		} else {
			phoneNumberText.setText(numberMatcher.getMatchedNumber());
			phoneNumberText.setEllipsize(TruncateAt.START);	
		}
		
		// Non-placeholder contacts show "name (type) " below the number and hide Add contact;
		// otherwise Add contact appears only on the dial pad when there is a number to add.
		if (matchedContact != null && !matchedContact.isPlaceholder()) {
			addContactButton.setVisibility(View.GONE);
			contactTypeText.setVisibility(View.VISIBLE);
			
			String contactTypeString = matchedContact.getPerson().getName() + " (" + DurationFormatter.format(matchedContact.getTypeCode(), matchedContact.getTypeLabel(), true) + ") ";			
			contactTypeText.setText(contactTypeString);				
		} else {
			if (screenState == CallScreen.DIAL_PAD && !TextUtils.isEmpty(numberMatcher.getMatchedNumber())) {
				addContactButton.setVisibility(View.VISIBLE);
			} else {
				addContactButton.setVisibility(View.GONE);
			}
			
			contactTypeText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Looks up a contact for the call's number, or for the intent number when there is no call,
	 * unless one is already matched, then redraws the number and the picture.
	 */
	private void updateContactDisplay() {
		String number = currentCall != null
				? DialogUtils.getCallNumber(currentCall) : getIntent().getStringExtra("ppcall_key_number");
		
		if (matchedContact == null) {
			matchedContact = findContact(number);
		}
		
		refreshDisplay();
		
		if (matchedContact != null && matchedContact.getPerson().getPicture() != null) {
			contactPictureView.setImageBitmap(matchedContact.getPerson().getPicture());			
		} else {
			contactPictureView.setImageResource(R.drawable.default_picture_small);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.button_call:
			// The code "*#9999#" typed on the dial pad opens call statistics instead of dialing;
			// the check uses the displayed text.
			String numberToContact = phoneNumberText.getText().toString();
			if(numberToContact.equals("*#9999#")){
				DialogUtils.openActivity(this, CallStatisticsActivity.class);
			} else if(DialogUtils.isEmergencyNumber(numberToContact)){
				dialEmergencyNumber(numberToContact);
			} else {
				placeCallFromDialer();
			}
			break;
		// If answering fails, the error is logged and reported, a hangup is tried with its own
		// errors ignored, and the screen closes.
		case R.id.button_answer:			
			try {
				currentCall.answer();
				
				showActiveCallView();
			} catch (Exception e) {
				AppLogger.getInstance().log(Level.SEVERE, "onClick button_answer " + e);
				ErrorReporter.getInstance().report(e, "", "", "");
				try {
					currentCall.hangup();
				} catch (Exception e1) {
				}
				finish();
			}
			
			break;
		// Declining always closes the screen, whether or not decline succeeded.
		case R.id.button_ignore:
			try {
				currentCall.decline();
			} catch (Exception e) {
				AppLogger.getInstance().log(Level.SEVERE, "onClick button_answer " + e);
				ErrorReporter.getInstance().report(e, "", "", "");
				try {
					currentCall.hangup();
				} catch (Exception e1) {
				}
			}
			finish();
			break;
		// Opens the add_contact_menu registered on this button, offering a new or an existing
		// contact.
		case R.id.button_add_to_contacts:
			addContactButton.showContextMenu();
			DialogUtils.logEvent("Add Contact", "location", "dialpad");
			break;
		case R.id.button_mute:
			toggleMute();				
			break;
		case R.id.button_speaker:
			toggleSpeaker();
			break;
		// Opens the minutes or the points screen according to number type; other types do nothing.
		case R.id.button_minutes_or_points_left:
			switch (NumberManager.getInstance().getNumberType()) {
			case NON_SYM:
				ScreenTracker.track("dialpad");
				DialogUtils.openActivity(this, GetMinutes.class);
				break;
			case SYM:
				ScreenTracker.track("dialpad");
				DialogUtils.openActivity(this, Points.class);
				break;
			default:
				break;
			}
			
			break;
		case R.id.button_text:
			openTextConversation();
			break;
		case R.id.button_delete:
			deleteLastDigit();
			break;
		case R.id.button_end_call:
			endCall();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A long press on the number field opens its copy and paste menu, and a long press on Delete
	 * clears the whole input; other views report the event as not handled.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch(v.getId()) {
		case R.id.tv_phone_number:
			v.showContextMenu();
			return true;
		case R.id.button_delete:
			numberMatcher.setInput("");
			return true;
		}
		return false;
	}
	
	/**
	 * Only successful results act; request 1012 clears the dial pad input.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {		
		case 1012:
			numberMatcher.setInput("");							
			break;
		}
	}

	/**
	 * Dials what the dial pad shows, preferring a matched contact's stored number over the field
	 * text. With nothing to dial, the first tap only recalls the last contacted number into the
	 * field, so a second tap dials it.
	 */
	private void placeCallFromDialer() {
		final String number;
		if (matchedContact != null && !TextUtils.isEmpty(matchedContact.getPhoneNumber())) {
			number = matchedContact.getPhoneNumber();
		} else {
			number = DialogUtils.normalizeNumber(DialogUtils.normalizePhone(phoneNumberText.getText().toString()));
		}
		String rawNumber = numberMatcher.getInput();
		
		if (TextUtils.isEmpty(number)) { 
			if (!TextUtils.isEmpty(TFSettings.getSettings().getDialpadLastContacted())) {
				String numberForCallLog = TFSettings.getSettings().getDialpadLastContacted();
				numberMatcher.setInput(numberForCallLog);	
			}			
			return;
		} 
		
		// Saved before the branches below, so emergency numbers and VoIP contacts are also
		// recalled next time.
		TFSettings.getSettings().setDialpadLastContacted(number);
		
		// Emergency numbers are dialed with the raw matcher input, not the normalized number.
		if (DialogUtils.isEmergencyNumber(number)) {
			dialEmergencyNumber(rawNumber);
			return;
		}
		
		// VoIP contacts are opened through DialogUtils instead of placing a call here.
		if (matchedContact != null && matchedContact.getPerson().isVoipContact()) {
			DialogUtils.openVoipContact(number, this);
			return;
		}		
		
		String accountNumber = DialogUtils.normalizePhone(ProgressController.getInstance().getAccount().getPhoneNumber());		
		// usePtsn is true only for matched contacts of type 2 or 8; a number typed without a
		// matching contact never sets it. The account's own number is used as caller id.
		boolean usePtsn = matchedContact != null 
							&& (matchedContact.getType() == 2
							|| matchedContact.getType() == 8);
		
		placeCallOrConfirm(number, accountNumber, usePtsn);	
		
		// Logged after the attempt whether or not a call was started.
		Analytics.getInstance().trackEvent("Make Call (attempt or connected)", "location", "dialpad");
	}
	
	private void endCall() {
		// The status views exist only once a phone_dialer layout has been bound; currentCall must
		// be set for the hangup below.
		if (dialpadReady) {
			freeCallIcon.setVisibility(View.GONE);
			callStatusText.setVisibility(View.VISIBLE);
			callStatusText.setTextColor(Color.RED);
			callStatusText.setText(R.string.call_ending);
		}
		
		// When hangup() fails, the error is logged and endAllCalls still runs.
		try {
			currentCall.hangup();
		} catch (CallException ex) {
			AppLogger.getInstance().log(Level.SEVERE, "endCall hangup " + ex);
		}
		VoiceManager.getInstance().endAllCalls();
	}
	
	/**
	 * Works like the Call button: an empty field is filled from the last contacted number;
	 * otherwise the conversation opens for the displayed text, that text is saved normalized as
	 * last contacted, and this screen closes.
	 */
	private void openTextConversation() {
		final String number = DialogUtils.textOf(phoneNumberText);
		if (TextUtils.isEmpty(number)) {
			String numberForCallLog = TFSettings.getSettings().getDialpadLastContacted();
			numberMatcher.setInput(numberForCallLog);
			return;
		}

		if (!TextUtils.isEmpty(number)) {
			Intent intent = new Intent(PPCall.this, Conversation.class);
			intent.putExtra("address", number);						
			startActivity(intent);
			TFSettings.getSettings().setDialpadLastContacted(DialogUtils.normalizePhone(number));
			finish();
		}		
	}
	
	/**
	 * Removes one character from the raw input, not from the formatted display: "55512" becomes
	 * "5551"; empty input is left as it is.
	 */
	private void deleteLastDigit() {
		if (!TextUtils.isEmpty(numberMatcher.getInput())) {
			numberMatcher.setInput(numberMatcher.getInput().substring(0, numberMatcher.getInput().length() - 1));				
		}
	}

	/**
	 * Handles bus messages and this class's own 7001 to 7004 messages; every case then falls
	 * through to super.handleMessage, whose result is returned.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2037:			
				DialogUtils.handleServiceEvent((ServiceEvent) msg.obj, this);
				break;
		// Balance changes refresh the balance button only once a phone_dialer layout exists.
		case 2100:
		case 2121:
			if (dialpadReady) {				
				updateBalanceText();
			}
			break;		
		// Ignores state changes of any call other than the one this screen shows, compared by
		// reference.
		case 2038:
				Call call = (Call) msg.obj;
				
				if (currentCall == call) {
					onCallStateChanged(currentCall);
				}
				break;						
		// A successful connection while the source-5 progress dialog is up ends the wait and
		// reruns handleIntent, which now finds voice registered and dials.
		case 2039:			
			ConnectionEvent event = (ConnectionEvent) msg.obj;			
			if (progressDialog != null && progressDialog.isShowing() && event.isSuccessful()) {
				progressDialog.dismiss();				
				waitingForVoice = false;
				
				handleIntent(getIntent());
			}
			break;
		// Updates the in-call status: NON_SYM shows whole minutes left, so 95 seconds shows 1, and
		// SYM shows points as an int; skipped before any status view exists.
		case 2106:
			if (callStatusText == null) {
				break;
			}
			switch (NumberManager.getInstance().getNumberType()) {
			case NON_SYM:
				long balanceSeconds = VoiceManager.getInstance().getSecondsLeft();
				
				long minutesLeft = balanceSeconds / 60;
				callStatusText.setText(String.format(getString(R.string.minutes),  minutesLeft));
				
				break;
			case SYM:
				callStatusText.setText(String.format(getString(R.string.points_left), (int) PointsBalance.getInstance().getBalance()));				
				break;
			case ROW:
				Assert.check(false, "no support for row sku yet!");			
				break;
			default:
				break;
			}
			break;	
		// If the contact's user check returns false, the off-net dialog opens with usePtsn true
		// and the first-off-net flag is cleared; otherwise the number goes to emergency dialing or
		// to placeCall with usePtsn false.
		case 2124:
			String phoneNumber = DialogUtils.normalizePhone(ProgressController.getInstance().getAccount().getPhoneNumber());
			Contact pingerContact = (Contact) msg.obj;
			if(!pingerContact.isPingerUser()){
				showOffnetCallDialog(pingerContact.getNumber(), phoneNumber, !pingerContact.isPingerUser());
				TFSettings.getSettings().setFirstOffNetCall(false);
				
			} else {		
				if(DialogUtils.isEmergencyNumber(pingerContact.getNumber())){
					dialEmergencyNumber(pingerContact.getNumber());
				} else {
					placeCall(pingerContact.getNumber(), phoneNumber, !pingerContact.isPingerUser());
				}				
			}
			break;
		// While the call is established, writes the end-call label plus the duration, at 16 dip in
		// normal style, onto the end button and reposts itself every durationUpdateDelayMs; the
		// first pass in any other state ends the chain.
		case 7001:			
			if (currentCall != null 
				&& currentCall.getState() == CallState.ESTABLISHED) {				
				String bodyText = DialogUtils.formatDuration(this, (long) currentCall.getSession().getCallDurationSeconds(), R.string.duration_format);
				Spannable sb = new SpannableString(bodyText);
				sb.setSpan(new AbsoluteSizeSpan(16, true), 0, sb.length(), 0);
				sb.setSpan(new StyleSpan(Typeface.NORMAL), 0, sb.length(), 0);
				
				endCallButton.setText(TextUtils.concat(getString(R.string.end_call_button_text) + "\n", sb), TextView.BufferType.SPANNABLE);
				sendMessageDelayed(7001, durationUpdateDelayMs);
			}
			break;
		// Fires hideDelayMs after a call terminates; if a dialog is showing at that moment, this
		// message does nothing.
		case 7002:
			if (!isDialogShowing()) {
				onErrorDismissed();				
			}			
			break;

		// Applies a matcher result on the UI thread: the contact, possibly null, replaces
		// matchedContact, and arg1 says whether the input came from the user.
		case 7003:
			matchedContact = (Contact) msg.obj;
			if (dialpadReady) {
				updateNumberDisplay(msg.arg1 != 0);
			}
			break;
		// The source-5 timeout. If the 2039 path already ran, waitingForVoice is false and only
		// the dismiss happens; otherwise handleIntent retries when registered, and dialFromIntent
		// runs when not, so placeCall shows the matching error.
		case 7004:
			progressDialog.dismiss(); 
			if(waitingForVoice){
				if(VoiceManager.getInstance().isRegistered()){
					handleIntent(getIntent());					
				} else {
					dialFromIntent();
				}
			}
			break;
		}
		return super.handleMessage(msg);
	}
	
	/**
	 * Updates the window type first, then the screen for the state: connecting states show a
	 * connecting message, ESTABLISHED sets up once per call, and TERMINATED wraps up the call and
	 * schedules the 7002 hand-off.
	 */
	private void onCallStateChanged(Call call) {
		AppLogger.getInstance().log(Level.INFO, "onCallStateChanged: callState=" + call.getState().toString());
		
		updateWindowType(call.getStatus());
		switch (call.getState()) {
		// RINGING and TRYING show the in-call view with a connecting message and allow display
		// over the lock screen; feedback stays off until the call connects.
		case RINGING:
		case TRYING:
			showActiveCallView();
			callStatusText.setTextColor(Color.BLACK);
			callStatusText.setText(R.string.call_connecting);			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			showFeedback = false;
			break;
		case ESTABLISHED:
			// callEstablished stops repeated ESTABLISHED events from restarting the duration tick
			// or sampling feedback again.
			if (!callEstablished) {
				showActiveCallView();
				// Free calls and all incoming calls show the free label; other calls show the
				// minutes or points left.
				if (call.isFree() || call.getDirection() == CallDirection.INCOMING) {
					callStatusText.setVisibility(View.VISIBLE);
					callStatusText.setTextColor(Color.BLACK);
					callStatusText.setText(getString(R.string.free));
					freeCallIcon.setVisibility(View.VISIBLE);
				} else {
					callStatusText.setVisibility(View.VISIBLE);
					callStatusText.setTextColor(Color.BLACK);
					freeCallIcon.setVisibility(View.GONE);
					
					switch (NumberManager.getInstance().getNumberType()) {
					case NON_SYM:
						int minutesLeft = VoiceManager.getInstance().getSecondsLeft() / 60;
						callStatusText.setText(String.format(getString(R.string.minutes), minutesLeft));
						break;
					case SYM:
						callStatusText.setText(String.format(getString(R.string.points_left), (int) PointsBalance.getInstance().getBalance()));						
						break;
					case ROW:
						Assert.check(false, "ROW not supported yet!");
						break;
					default:
						break;
					}					
				}				
				
				// Starts the 7001 duration chain.
				sendMessage(7001);
				callEstablished = true;
				// Feedback is sampled once per connected call, and the SIP call id is kept only
				// when feedback will be asked for.
				showFeedback = shouldShowFeedback();
				if (showFeedback) {
					sipCallId = call.getSipCallId();
				}	
				
				DialogUtils.setCallActive(this, true);
			}			
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			break;			
		case INCOMING_RINGING:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			showFeedback = false;
			break;
		case TERMINATED:
			// When feedback was chosen the completion task is not run here; finish() hands the
			// session to CallFeedbackManager instead.
			if (!showFeedback) {
				new CallCompletionTask(call.getSession()).execute();
			}
			// Errors are shown only for outgoing calls, using the session's disposition.
			if (call.getDirection() == CallDirection.OUTGOING) {
				showCallError(call.getParty().getNumber(), call.getSession().getCallDisposition());
			}
			
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			callEstablished = false;
			if (dialpadReady) {
				freeCallIcon.setVisibility(View.GONE);
				callStatusText.setVisibility(View.VISIBLE);
				callStatusText.setTextColor(Color.RED);
				callStatusText.setText(R.string.call_ended);
			}							
			
			DialogUtils.setCallActive(this, false);
			// Keeps the ended text on screen for hideDelayMs before onErrorDismissed returns to
			// the dial pad or closes.
			sendMessageDelayed(7002, hideDelayMs);			
			break;
		}
	}
	
	private void toggleMute() {
		// Toggles only when the call allows it; the icon then follows VoiceManager's resulting
		// mute state.
		if (currentCall.canToggleMute()) {
			VoiceManager.getInstance().toggleMuteOutput();
			updateMuteIcon();			
		}
	}
	
	private void toggleSpeaker() {
		VoiceManager.getInstance().toggleSpeakerOutput();
		updateSpeakerIcon();
	}
	
	/**
	 * Returns true with the configured probability. Example: 0.25 gives 25, and nextInt(100) + 1
	 * yields 1 to 100, of which 25 values are at most 25; a probability of 0 never asks and 1.0
	 * always does.
	 */
	private boolean shouldShowFeedback() {
		int percentage = (int) (TFSettings.getSettings().getVoiceFeedbackProbability() * 100);
		int index = new Random().nextInt(100) + 1;
		
		return index <= percentage;  
	}
	
	/**
	 * While feedback is pending for this call, the base class's call-state handling is turned off.
	 */
	@Override
	protected boolean shouldHandleCallState(Call call) {
		return super.shouldHandleCallState(call) && !showFeedback;
	}
	
	private void updateMuteIcon() {		
		muteButton.setBackgroundResource(VoiceManager.getInstance().isMuted() ? R.drawable.btn_mute_active :R.drawable.btn_mute);
	}
	
	private void updateSpeakerIcon() {		
		speakerButton.setBackgroundResource(VoiceManager.getInstance().isSpeakerOn() ? R.drawable.btn_speaker_active : R.drawable.btn_speaker);
		
	}
	
	@Override
	public void onVoiceConnected(Message msg) {
		checkVoiceReady();
	}
	
	@Override
	public void onVoiceDisconnected(Message msg) {
		checkVoiceReady();
	}
	
	/**
	 * Shared by voice connect, disconnect, registration and invite-dismiss events: once voice is
	 * not ready, the screen falls back through onErrorDismissed.
	 */
	private void checkVoiceReady() {
		if (!VoiceManager.getInstance().isReady()) {
			onErrorDismissed();
		}
	}	
	
	/**
	 * On the first off-net call without usePtsn, dialing is handed to a DeferredCallTask for the
	 * number; every other call goes straight to placeCall.
	 */
	private void placeCallOrConfirm(String number, String callerId, boolean usePtsn) {		
		if (TFSettings.getSettings().isFirstOffNetCall() && !usePtsn) {
			new DeferredCallTask(number).execute();
		} else {
			placeCall(number, callerId, usePtsn);
		}
	}
	
	// directly dial, just perform checks and show dialogs
	private void placeCall(String number, String callerId, boolean usePtsn) { 
		// On the first off-net call with usePtsn the dialog is shown and the flag cleared, so the
		// dialog's Call button comes back here and dials.
		if (TFSettings.getSettings().isFirstOffNetCall() && usePtsn) {
			showOffnetCallDialog(number, callerId, usePtsn);
			TFSettings.getSettings().setFirstOffNetCall(false);
			return;
		}			

		String accountNumber = DialogUtils.normalizePhone(ProgressController.getInstance().getAccount().getPhoneNumber());
		
		// Tags in analytics which of the account's numbers is the caller id; any other caller id
		// logs nothing.
		if(DialogUtils.isSameNumber(callerId, accountNumber)){
			Analytics.getInstance().trackEvent("Make Call (attempt or connected)", "from number", "Pinger Number");
		} else if(DialogUtils.isSameNumber(callerId, DialogUtils.normalizePhone(ProgressController.getInstance().getAccount().getRegisteredNumber()))) {
			Analytics.getInstance().trackEvent("Make Call (attempt or connected)", "from number", "Registered Number");
		}		
		
		// Checks run in order: internet connection, ability to dial, registration, VoIP blocking
		// and then the number's form; each failure shows a dialog whose dismissal this activity
		// handles.
		if (!ProgressController.getInstance().isConnected()) {			
			errorDialog = DialogUtils.showMessageDialog(this, R.string.low_internet_connection_for_good_call);
            errorDialog.setOnDismissListener(this);
            Analytics.getInstance().trackEvent("Make Call (attempt or connected)", "error or connected", "NO INTERNET", true);
		} else if (VoiceManager.getInstance().isCallInProgress() || VoiceManager.getInstance().isReadyToDial()) {
			// Dials only with no call in progress and voice registered; a call in progress ends in
			// the voice-not-ready dialog below.
			if (!VoiceManager.getInstance().isCallInProgress()
					&& VoiceManager.getInstance().isRegistered()) {
				if (VoiceManager.getInstance().getIncomingCallController().isVoipBlocked()) {
					errorDialog = DialogUtils.showMessageDialog(this, String.format(getString(R.string.error_voip_blocked), DialogUtils.getAppName()));
		            errorDialog.setOnDismissListener(this);
		            DialogUtils.logEvent("VOIP Blocked", DialogUtils.voipLabel(true), 1);
				} else {
					// A number starting with a comma has nothing before its post-dial part and is
					// rejected.
					if (number != null && number.startsWith(",")) {
						errorDialog = DialogUtils.showMessageDialog(this, R.string.invalid_number);
			            errorDialog.setOnDismissListener(this);
					} else {
						try {
							// A null result leaves currentCall unchanged; otherwise the new call
							// becomes current and its state is shown at once.
							Call nextCall = VoiceManager.getInstance().dial(number, callerId, usePtsn);
							
							if (nextCall != null) {
								currentCall = nextCall;
								onCallStateChanged(currentCall);
								
								if (!DialogUtils.isFirstUse()) {
									DialogUtils.logEvent("First Use", "Make Call", 1);
									UserProfile profile = UserProfileStore.getProfile();
									profile.set("first_call_initiated", true);
									UserProfileStore.getInstance().update(profile);																	
								}
								AppLogger.getInstance().log(Level.INFO, "call initiated to number: " + number);
							}
						} catch (CallInitiationException e) {
							AppLogger.getInstance().log(Level.SEVERE, "call failed to initiate: " + number, e);
						} catch (CallException e) {
							AppLogger.getInstance().log(Level.SEVERE, "exception when rejecting incoming call: " + number, e);
						}
						
						// No call was started: outside the dialer the screen closes, and in the
						// dialer an error dialog keeps the user on the dial pad.
						if (currentCall == null) {
							if(!fromDialer){
								finish();
							} else {							
								errorDialog = DialogUtils.showMessageDialog(this, R.string.low_internet_connection_for_good_call);
					            errorDialog.setOnDismissListener(this);
					            Analytics.getInstance().trackEvent("Make Call (attempt or connected)", "error or connected", "NO INTERNET", true);
							} 
						}					
					}
				}
			} else {  // not registered or there is a call in progress ...								
				errorDialog = DialogUtils.showMessageDialog(this, getString(R.string.message_voice_not_ready), getString(R.string.message_voice_not_ready_title), DialogUtils.getDialogTheme());
	            errorDialog.setOnDismissListener(this);
			} 
		} else {		
			showVoiceError(null);
        }		
	}
	
	/**
	 * Shows or hides the mute and speaker row; the mute icon is refreshed only for an established
	 * call, the speaker icon whenever the row is shown, so currentCall must be set when visible is
	 * true.
	 */
	private void setMuteSpeakerVisible(boolean visible) {
		if (muteSpeakerLayout != null) {
			muteSpeakerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}				
						
		if (visible) {			
			if (currentCall.getState() == CallState.ESTABLISHED) {
				updateMuteIcon();
			}
			updateSpeakerIcon();
		}
	}
	
	/**
	 * Builds the number field's menu and the Add contact menu; copy, delete and cut are removed
	 * for an empty field, and paste when the clipboard has no text.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {		
		switch (v.getId()) {
		case R.id.tv_phone_number:
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			
			menu.clearHeader();
			menu.clear();
			getMenuInflater().inflate(R.menu.context_phone_number, menu);

			if (TextUtils.isEmpty(phoneNumberText.getText())) {
				menu.removeItem(R.id.menu_item_number_copy);
				menu.removeItem(R.id.menu_item_number_delete);
				menu.removeItem(R.id.menu_item_number_cut);
			}
			
			if (!clipboardManager.hasText()) {
				menu.removeItem(R.id.menu_item_number_paste);
			}
			break;
		case R.id.button_add_to_contacts:	
			getMenuInflater().inflate(R.menu.add_contact_menu, menu);
			break;
		default:
			super.onCreateContextMenu(menu, v, menuInfo);
			break;
		}
	}
	
	/**
	 * Edits go through the matcher, so the display and button states follow; pasted text goes in
	 * as user input and is formatted by the matcher pass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {		
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		
		switch (item.getItemId()) {
		case R.id.menu_item_add_new_contact:
			DialogUtils.addToNewContact(DialogUtils.toContactNumber(phoneNumberText.getText().toString()), this);
			break;
		case R.id.menu_item_add_to_existing:
			DialogUtils.addToExistingContact(DialogUtils.toContactNumber(phoneNumberText.getText().toString()), this);
			break;
		case R.id.menu_item_number_copy:
			clipboardManager.setText(DialogUtils.textOf(phoneNumberText));
			break;
		case R.id.menu_item_number_paste:
			numberMatcher.setInput(clipboardManager.getText().toString());
			break;			
		// Cut copies the displayed text, which may be the formatted number, and then clears the
		// input.
		case R.id.menu_item_number_cut:
			clipboardManager.setText(DialogUtils.textOf(phoneNumberText));
			numberMatcher.setInput("");
			break;
		case R.id.menu_item_number_delete:
			numberMatcher.setInput("");
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Appends the pressed character to the raw input, except while the current call is in RINGING
	 * state, when keys are ignored. With clearOnNextKey set, a call showing "5551234" followed by
	 * a press of 1 shows "1".
	 */
	@Override
	public void onDialKey(DialKey key, char c) {
		if (currentCall == null || currentCall.getState() != CallState.RINGING) {
			if (clearOnNextKey) {
				numberMatcher.setInput(c + "");
				clearOnNextKey = false;
			} else {
				String currentInput = numberMatcher.getInput();
				numberMatcher.setInput(currentInput + c);
			}	
		}
	}
	
	
	/**
	 * Touch-down queues the key for vibration and DTMF; the text edit arrives separately through
	 * onDialKey.
	 */
	@Override
	public void onKeyTouchDown(DialKey key, char c) {
		queueHapticKey(key);
	}
	
	@Override
	public void onKeyTouchUp(DialKey key, char c) {		
	}
	
	private void queueHapticKey(DialKey key) {
		hapticThread.enqueueKey(key);		
	}
	
	@Override
	public void finish() {
		// When the screen was opened from history, this only calls super.finish() and returns, so
		// for that launch finish() never queues the haptic wake-up and never opens the
		// conversation screen.
		if(openedFromNotification == true) {
			super.finish();
			return;
		}
		
		hapticThread.enqueueKey(null);
		
		// After a connected call, opens the conversation for that number with from_call set,
		// adding the feedback flag and SIP call id when feedback was sampled; CallFeedbackManager
		// gets the session or null to match.
		if (hasCompletedCall()) {			
			Intent intent = new Intent(PPCall.this, Conversation.class);
			intent.putExtra("address", DialogUtils.getCallNumber(currentCall));
			intent.putExtra("from_call", true);
			
			if (showFeedback) {
				intent.putExtra("key_show_feedback", true);
				intent.putExtra("key_sip_call_id", sipCallId);
				CallFeedbackManager.getInstance().prepare(currentCall.getSession());
			} else {				
				CallFeedbackManager.getInstance().prepare(null);
			}

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			startActivity(intent);			
		}
		
		super.finish();
		// After super.finish() isFinishing() is true, so this wake-up and the notify on the
		// matcher's lock let both loops see it and end.
		hapticThread.enqueueKey(null);
		synchronized (numberMatcher.lock) {
			numberMatcher.lock.notify();
		}
	}

	/**
	 * A call counts as completed only when it is terminated with a nonzero duration; a call that
	 * ended before connecting has 0 seconds and does not.
	 */
	private boolean hasCompletedCall() {
		return currentCall != null 
				&& currentCall.getState() == CallState.TERMINATED
				&& currentCall.getSession().getCallDurationSeconds() != 0;
	}
	
	@Override
	protected boolean isCallButtonShown() {
		return callButton != null && callButton.isShown();
	}
	
	@Override
	protected boolean isBackAllowed() {
		return false;
	}
	
	/**
	 * Back is ignored while the current call is held; otherwise the base class handles it.
	 */
	@Override
	protected void handleBack() {
		if (currentCall != null && currentCall.isHeld()) {
			return;
		}
		super.handleBack();
	}
	
	@Override
	protected void onVoiceRegistrationChanged() {
		checkVoiceReady();
	}
	
	@Override
	protected void onInviteDismissed() {
		checkVoiceReady();
	}
	
	/**
	 * Dialer sessions without a completed call return to the dial pad, release the call and clear
	 * currentCall so the next dial starts fresh; every other case closes the screen.
	 */
	@Override
	protected void onErrorDismissed() {
		if (fromDialer && !hasCompletedCall()) {
			showDialPadView();
			releaseCall(currentCall);
			currentCall = null;
		} else {			
			finish();
		}
	}
	
	@Override
	public boolean isDialpadShown() {
		return screenState == CallScreen.DIAL_PAD;
	}
	
	/**
	 * Builds the three-button first off-net dialog: get points or minutes by number type, Call,
	 * and Invite, all handled by one OffnetDialogListener holding the call arguments.
	 */
	public void showOffnetCallDialog(String number, String callerId, boolean usePtsn) {
		String inviteText = "";
		String balanceButtonText = "";
		if (NumberManager.getInstance().getNumberType() == NumberType.SYM) {
			inviteText = getString(R.string.sym_first_time_offnet_call);
			balanceButtonText = getString(R.string.menu_item_get_points);
		} else {
			inviteText = getString(R.string.non_sym_first_time_offnet_call);
			balanceButtonText = getString(R.string.menu_item_get_minutes);
		}
		OffnetDialogListener listener = new OffnetDialogListener(number, callerId, usePtsn);
		inviteDialog = DialogFactory.create(this, inviteText, null, listener, listener);
		inviteDialog.setButton(DialogInterface.BUTTON1, balanceButtonText, listener);
		inviteDialog.setButton(DialogInterface.BUTTON2, getString(R.string.call_button_text), listener);
		inviteDialog.setButton(DialogInterface.BUTTON3, getString(R.string.button_invite), listener);		

		inviteDialog.setOnCancelListener(listener);
		
		// Outside dialer sessions the dialog also gets a BackKeyListener tied to this activity.
		if (!fromDialer) {
			inviteDialog.setOnKeyListener(new BackKeyListener(this));
		}
		inviteDialog.show();
		
        // Minimum line counts are set after show(), once the dialog's buttons exist.
        inviteDialog.getButton(DialogInterface.BUTTON1).setMinLines(2);
		inviteDialog.getButton(DialogInterface.BUTTON3).setMinLines(2);
		inviteDialog.getButton(DialogInterface.BUTTON2).setMinLines(2);
	}
}
