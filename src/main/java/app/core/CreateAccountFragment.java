/*
 * Drives the password step of the sign-up flow: it styles and wires the password field, validates
 * input, shows the terms-of-service dialog and a progress dialog, and reacts to registration
 * results. initViews marks the user as in the registration flow and subscribes to event bus
 * messages 1047 and 1053. The host activity, through Callback, owns the dialogs:
 * setProgressVisible asks it to show or hide dialog id 1, and the host builds that dialog through
 * createProgressDialog. Registration messages go to handleRequestMessage, handleAccountCreated and
 * handleRegistrationError. Analytics events are sent at each step, and some are gated by one-shot
 * flags.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.activities.Welcome;
import com.galvidex.textfree.call.ui.FormValidationEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Represents the base {@code Fragment} for all sign up flow related screens.
 */
public abstract class CreateAccountFragment extends BaseFragment implements
		View.OnClickListener, TextView.OnEditorActionListener, View.OnFocusChangeListener,
		DialogInterface.OnClickListener, View.OnTouchListener, TextWatcher,
		CompoundButton.OnCheckedChangeListener, DialogHelper.DialogListener {

	/**
	 * Assigned only in createProgressDialog for id 1; setProgressVisible reads it to decide
	 * whether the host must show or hide that dialog.
	 */
	protected ProgressDialog progressDialog;

	protected FormValidationEditText passwordField;

	protected AppCompatCheckBox showPasswordCheckBox;

	protected Callback callback;

	protected View mainContainer;

	/**
	 * Fields that must all be non-empty before allFieldsFilled returns true; initViews adds the
	 * password field.
	 */
	protected List<FormValidationEditText> formFields = new ArrayList<FormValidationEditText>();

	/**
	 * Touches on these views keep the soft keyboard open; a touch on any other view with this
	 * listener hides it in onTouch.
	 */
	protected List<View> touchExemptViews = new ArrayList<View>();

	protected TextView createAccountLink;

	protected float fieldTextSize;
    
    protected float errorTextSize;
    
    /**
     * Kept so the dialog button handler can tell the terms dialog's positive button apart from
     * other dialogs using the same listener.
     */
    protected AlertDialogCompat tosDialog;

    /**
     * Set when request 1053 completes; while set, the progress dialog is not dismissed through the callback.
     */
    protected boolean registering;
    
    /**
     * {@code true} once the first text change has been reported to analytics.
     */
    protected boolean enteredDataReported;

    /**
     * {@code true} when text started entering into password field.
     */
    protected boolean startedEntryReported;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View view = inflater.inflate(getLayoutId(), container, false);
		initViews(view);
		return view;
	}

	/**
	 * The layout must contain main_container, et_password, show_password_checkbox and
	 * tv_create_account, because initViews uses each of them without a null check.
	 */
	protected abstract int getLayoutId();
	
	/**
	 * If the activity does not implement Callback, the error is only logged and callback stays
	 * null, so callback calls here are guarded by null checks.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			callback = (Callback) activity;
		} catch (ClassCastException e) {
			AppLogger.getLogger().logTagged(activity.toString(), Level.SEVERE,
					"The Activity must implement the Callback interface");
		}
	}

	/**
	 * Has to run before any method that touches passwordField, createAccountLink or the two view
	 * lists, since those are first set here.
	 */
	protected void initViews(final View root) {
		// Read by showTermsDialog to skip the terms dialog and go straight to progress;
		// goToWelcome clears it again.
		Preferences.Registration.setInRegistrationFlow(true);
		EventBus.getInstance().subscribe(1047, this);
		EventBus.getInstance().subscribe(1053, this);

        fieldTextSize = getResources().getDimension(R.dimen.field_text_size);
        errorTextSize = getResources().getDimension(R.dimen.error_text_size);

        mainContainer = root.findViewById(R.id.main_container);

        passwordField = (FormValidationEditText) root.findViewById(R.id.et_password);
        showPasswordCheckBox = (AppCompatCheckBox) root.findViewById(R.id.show_password_checkbox);

        createAccountLink = (TextView) root.findViewById(R.id.tv_create_account);

        passwordField.setHintText(getString(R.string.sign_up_create_password));
        passwordField.setContentSize(fieldTextSize);
        passwordField.setErrorMessageSize(errorTextSize);
        passwordField.setContentFont("fonts/Roboto-Regular.ttf");
        passwordField.setErrorMessageFont("fonts/Roboto-Regular.ttf");
        // The password is capped at 25 characters.
        passwordField.setMaxCharacters(25);

        FontUtils.applyFont(getActivity(), createAccountLink, "fonts/Roboto-Medium.ttf");

        mainContainer.setOnClickListener(this);
        mainContainer.setOnFocusChangeListener(this);
        mainContainer.setOnTouchListener(this);

        showPasswordCheckBox.setOnClickListener(this);
        showPasswordCheckBox.setOnCheckedChangeListener(this);
        
        createAccountLink.setOnClickListener(this);

        passwordField.getEditText().setOnEditorActionListener(this);
        passwordField.getEditText().setOnFocusChangeListener(this);
        passwordField.getEditText().addTextChangedListener(this);

        passwordField.setOnTouchListener(this);

        // Example: with the box unchecked, visible is true, and setPasswordVisible passes false to
        // setPasswordShown, so the password starts hidden.
        setPasswordVisible(!showPasswordCheckBox.isChecked());

        formFields.add(passwordField);

        // The password field is exempt, so tapping it does not close the keyboard it needs.
        touchExemptViews.add(passwordField);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The keyboard stays hidden when the screen starts until the user focuses a field.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	protected void setPasswordVisible(boolean visible) {
		// The caret position is saved because it is set back after the display mode changes; -1
		// means there is no selection, and then nothing is restored.
		int currentCursorPosition = passwordField.getEditText().getSelectionEnd();

		// setPasswordShown receives the negation of visible.
		AppConfig.viewHelpers.setPasswordShown(passwordField.getEditText(), !visible);
		
		if(currentCursorPosition != -1) {
			passwordField.getEditText().setSelection(currentCursorPosition);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the link inside the terms message is handled here; it opens the EULA address with
		// ACTION_VIEW. Clicks on other ids fall through with no action.
		switch (v.getId()) {
			case R.id.registration_dialog_confirmation_link:
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse(getContext().getString(R.string.eula_link)));
				startActivity(myIntent);
				break;
		}
	}

	public boolean checkRegistrationInput() {
		// The password is checked first, so an empty field shows the fill-all-data dialog and
		// returns false without calling onValidationFailed.
		if (!isPasswordEntered()) {
			DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.newTitledDialog(getActivity(), R.string.fill_all_data, -1), null);
			return false;
		}

		if (!AppConfig.fileUtils.isConnected()) {
			showNoNetworkDialog();
			// The hook runs only for the no-network failure.
			onValidationFailed();
			return false;
		}
		
		return true;
	}

	/**
	 * Empty by default, so a subclass can react when validation stops for lack of network.
	 */
	protected void onValidationFailed() { }
	/**
	 * Handles the buttons of the TOS dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed first for every button; a button other than negative or positive
		// only dismisses it.
		dialog.dismiss();
        switch (which) {
            case Dialog.BUTTON_NEGATIVE:
                AnalyticsEvent.create("Signup3c: TOS")
                        .withProvider(UniqueIdHolder.uniqueIdProvider)
                        .addParam("Signup3c: TOS", "Decline")
                        .send();
                break;

            case Dialog.BUTTON_POSITIVE:
                // A positive click on any dialog other than tosDialog is ignored.
                if(dialog == tosDialog) {
                	AnalyticsEvent.create("Registration Revised")
                        .withProvider(UniqueIdHolder.uniqueIdProvider)
                        .addParam("Registration Revised", "Accept TOS").send();
                    AnalyticsEvent.create("Signup3c: TOS")
                    .withProvider(UniqueIdHolder.uniqueIdProvider)
                    .addParam("Signup3c: TOS", "Accept")
                    .send();
            
                    AnalyticsEvent.create("REG5: TOS accepted")
                    .withProvider(UniqueIdHolder.uniqueIdProvider).send();
                    
                    // Acceptance is saved before progress is shown.
                    Preferences.Registration.setTosAccepted(true);
                    showProgress();
                }
                break;
        }
	}

	protected boolean isPasswordEntered() {
		return !TextUtils.isEmpty(passwordField.getText());
	}

    protected void clearPassword() {
        passwordField.setEditTextContent("");
        focusAndShowKeyboard(passwordField.getEditText());
    }

    protected void focusAndShowKeyboard(final EditText view) {
        view.requestFocus();
        // The caret is moved to the end of the existing text.
        view.setSelection(view.getText().length());
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so it opens when it was closed.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Sends once per fragment instance for the first change to any watched text, because the
		// flag is never reset.
		if(!enteredDataReported) {
            AnalyticsEvent.create("REG2: Starts entering data into the Create Account Screen")
                    .withProvider(UniqueIdHolder.uniqueIdProvider).send();
            AnalyticsEvent.create("Registration Revised")
                    .withProvider(UniqueIdHolder.uniqueIdProvider)
                    .addParam("Registration Revised", "Entered data").send();
			enteredDataReported = true;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		 // Compares by identity with the password field's Editable, so only password edits count
		 // here.
		 if(!startedEntryReported && s == passwordField.getEditText().getEditableText()) {
			 AnalyticsEvent.create("Signup3b: Start entering data into account creation screen")
		     .withProvider(UniqueIdHolder.uniqueIdProvider).send();
			 startedEntryReported = true;
		 }
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A hardware key sends a DOWN and then an UP event, so ignoring everything but DOWN makes
		// one press submit once; a null event, as from the soft keyboard's action button, passes
		// through.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)  {
			return false;
		}

		boolean accountCreated = false;
		final int imeOptions = v.getImeOptions();
		// The IME option is set in onFocusChange: it is DONE only if all form fields were filled
		// when the field gained focus. Otherwise, with NEXT, this returns false and the default
		// focus move happens.
		if (imeOptions == EditorInfo.IME_ACTION_DONE) {
			createAccountLink.performClick();
			accountCreated = true;
		}
		
		return accountCreated;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The terms dialog follows only a result for request code RESULT_FIRST_USER that came back
		// with RESULT_OK.
		if (requestCode == Activity.RESULT_FIRST_USER && resultCode == Activity.RESULT_OK) {
			showTermsDialog();
		}
	}

	/**
	 * Implemented by the host activity, which owns the dialogs by numeric id; id 1 is the progress
	 * dialog built in createProgressDialog.
	 */
	public interface Callback {
		void postDelayed(int messageWhat, long delayMillis);
		boolean isDialogShown(int id);
		void onDialogDismissed(int dialogId);
		void hideDialog(int id);
		void dismissDialog(int id);
		void showDialog(int id);
		boolean handleMessage(Message message);

		void onFinished();
	}

	public void goToWelcome() {
		Intent intentWelcome = new Intent(getActivity(), Welcome.class);
		NavigationAction.WELCOME.infest(intentWelcome);
		// CLEAR_TOP with SINGLE_TOP removes the activities above an existing Welcome instance and
		// reuses it instead of creating a new one.
		intentWelcome.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		AppConfig.activityStarter.startActivity(getActivity(), intentWelcome);
        // Both registration flags are cleared only after the start request is made.
        Preferences.Registration.setInRegistrationFlow(false);
        Preferences.Registration.setRegistrationPending(false);
	}

	private static final String DIALOG_NO_NETWORK_TAG = "tag_no_network_connection";

	private void showNoNetworkDialog() {
		// The dialog is given the connectivity state as it is at this moment.
		DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.ConnectionErrorDialog.newInstance(AppConfig.fileUtils.isConnected()), DIALOG_NO_NETWORK_TAG);
	}

	public Dialog createProgressDialog(final int id) {
        switch (id) {
            case 1:
                // The dialog is stored so that setProgressVisible can later ask whether it is
                // showing; any id other than 1 returns null.
                progressDialog = DialogHelper.newProgressDialogWithMessage(getActivity(), getString(R.string.registering), false);
                return progressDialog;
        }
		return null;
	}

	public void handleRequestMessage(Message msg) {
		switch (msg.what) {
		case 1016:
		case 1047:
			// Example: when offline, or with no host, or with the dialog for msg.what already
			// shown, or while registering, the progress is hidden and the method returns. The host
			// hears onDialogDismissed only when it exists and the device is connected.
			if (!AppConfig.fileUtils.isConnected() || callback == null || callback.isDialogShown(msg.what) || registering) {
                setProgressVisible(false);
					if (callback != null && AppConfig.fileUtils.isConnected()) {
						callback.onDialogDismissed(msg.what);
					}
				return;
			}

            // Progress dialog not dismissed yet so we dismiss it.
            callback.dismissDialog(msg.what);
			break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Any focused TextView with this listener gets DONE when every form field is filled and
		// NEXT otherwise; onEditorAction relies on this choice.
		if (view instanceof TextView && hasFocus) {
			((TextView) view).setImeOptions(allFieldsFilled() ? EditorInfo.IME_ACTION_DONE : EditorInfo.IME_ACTION_NEXT);
		}
	}

	protected boolean allFieldsFilled() {
		// With an empty list the loop never runs and the result is true.
		for (FormValidationEditText editTexView : formFields) {
			if (TextUtils.isEmpty(editTexView.getText())) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		boolean isTouchExempt = false;
		for(View v : touchExemptViews) {
			// Views are matched with equals against the exempt list.
			if (view.equals(v)) {
				isTouchExempt = true;
				break;
			}
		}
		
		if (!isTouchExempt) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			View currentFocus = getActivity().getWindow().getCurrentFocus();
			if (currentFocus != null) {
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
			}
		}
		
		// Returning false leaves the touch unconsumed, so normal click and focus handling still
		// run.
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A checked box shows the password and an unchecked box hides it.
		AppConfig.viewHelpers.setPasswordShown(passwordField.getEditText(), showPasswordCheckBox.isChecked());
		
		if (buttonView.getId() == R.id.show_password_checkbox) {
			AppConfig.viewHelpers.setPasswordShown(passwordField.getEditText(), showPasswordCheckBox.isChecked());
		}
	}

	protected void hideErrors() {
		passwordField.setErrorTextViewVisibility(false);
	}

	/**
	 * The host is asked only when the state would change: show when no dialog exists or it is
	 * hidden, hide only when it is showing. Without a callback nothing happens.
	 */
	protected void setProgressVisible(boolean visible) {
		if(visible) {
			if(progressDialog == null || !progressDialog.isShowing()) {
                if (callback != null) {
                    callback.showDialog(1);
                }
			}
		} else {
			if(progressDialog != null && progressDialog.isShowing()) {
                if (callback != null) {
                    callback.hideDialog(1);
                }
			}
		}
	}
	
	public void showProgress() {
		setProgressVisible(true);
	}
	
	protected void showTermsDialog() {
		AnalyticsEvent.create("Registration Revised")
            .withProvider(UniqueIdHolder.uniqueIdProvider)
            .addParam("Registration Revised", "Successful Confirm Account").send();
		// While the registration flag is set (initViews sets it), the terms dialog is skipped and
		// progress is shown directly.
		if(Preferences.Registration.isInRegistrationFlow()) {
			showProgress();
		} else {
			// The message is HTML made of three resource parts joined by blank lines; the app name
			// fills the first two.
			StringBuilder tosMessage = new StringBuilder("");
			tosMessage.append(getString(R.string.registration_dialog_confirmation_part1, getString(R.string.app_name)));
			tosMessage.append("<br><br>");
			tosMessage.append(getString(R.string.registration_dialog_confirmation_part2, getString(R.string.app_name)));
			tosMessage.append("<br><br>");
			tosMessage.append(getString(R.string.registration_dialog_confirmation_part3));
			
			String linkTxt =  getString(R.string.registration_dialog_confirmation_link);
			
			TextView messageLink = new TextView(getActivity());
			messageLink.setPadding(
					(int) getResources().getDimension(R.dimen.padding_xxlarge), AppConfig.viewHelpers.dpToPx(7), 
					(int) getResources().getDimension(R.dimen.padding_xxlarge), AppConfig.viewHelpers.dpToPx(9));

			Spanned htmlTxt;

			// Before Ice Cream Sandwich the text is wrapped in a white font tag.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				htmlTxt = Html.fromHtml("<font color = \"#FFFFFF\"> " + tosMessage + ".</font>");
			} else {
				htmlTxt = Html.fromHtml(tosMessage.toString());
			}
			messageLink.setText(htmlTxt);

			messageLink.setId(R.id.registration_dialog_confirmation_link);
			// The clickable span runs from the first occurrence of the link text to the end of the
			// message; clicks reach onClick(View) under the id set just above.
			AppConfig.viewHelpers.makeLinkClickable(messageLink , messageLink.getText(), messageLink.getText().toString().indexOf(linkTxt), messageLink.length(), this, false);
			// Both buttons report to onClick(DialogInterface, int), which checks against this
			// field.
			tosDialog = new AlertDialogCompat.AlertBuilder(getActivity())
					.setTitle(R.string.registration_dialog_confirmation_title)
					.setPositiveButton(R.string.button_accept, this)
					.setNegativeButton(R.string.button_decline, this).build();

			tosDialog.setView(messageLink);
            tosDialog.show();

			AnalyticsEvent.create("REG4: TOS shown")
					.withProvider(UniqueIdHolder.uniqueIdProvider).send();
		}
		// Message 7001 is posted after 500 ms on both branches, as long as a host exists.
		if (callback != null) {
			callback.postDelayed(7001, 500L);
		}
	}

	@Override
	public void onRequestCompleted(Request request, Message msg) {
		super.onRequestCompleted(request, msg);
        switch (msg.what) {
            case 1053:
                // From here on handleRequestMessage only hides progress instead of dismissing
                // through the host; the SSL error task runs 300 ms later.
                registering = true;
                runSafelyDelayed(new SslErrorDialogTask(this, this), 300L);
                break;
        }
    }

	/**
	 * Returns true only for message 1047; any other message is left unhandled and returns false.
	 */
	public boolean handleAccountCreated(Message msg) {
        boolean messageHandled = false;
        switch (msg.what) {
            case 1047:
                RegisterAccountRequest.RegistrationResult result = (RegisterAccountRequest.RegistrationResult) msg.obj;
                // We may not receive an email.
                if (result.getEmail() != null) {
                    Preferences.User.Account.setEmail(result.getEmail(), true);
                }

                // Log the event to analytics service.
                AnalyticsEvent.create("Registration Revised").withProvider(UniqueIdHolder.uniqueIdProvider).addParam("Registration Revised", "Created Account").send();

                Preferences.User.Session.PendingSignup.set(false);

                // From now on showProgress goes on with the number assignment instead of
                // registering again.
                TFService.getTFInstance().getProfile().setRegistrationToken(result.getClientKey());
                // The registered user id goes to the profile: the account is signed in under it.
                TFService.getTFInstance().getProfile().setUserIds(result.getClientKey(), TFService.getTFInstance().getProfile().getTimeZone());

                AnalyticsHelper.LifecycleEvents.trackSignup();

                // Event 6003 is posted on the bus after the profile is updated.
                EventBus.getInstance().post(6003);

                showProgress();
                messageHandled = true;
                break;
        }
        return messageHandled;
	}

    public boolean handleRegistrationError(Message msg) {
        // Only 1047 gets special handling; every message, apart from the 106 case, is passed on to
        // the host's handleMessage.
        switch (msg.what) {
            case 1047:
                AnswersEvents.logSignUp(false);
                switch (msg.arg1) {
                    // arg1 -6 hides progress and then looks at arg2; arg1 -2 shows the no-network
                    // dialog; any other arg1 only logs the failed signup.
                    case -6:
                        setProgressVisible(false);
                        switch (msg.arg2) {
                            case 101:
                                AppLogger.getLogger().log(Level.SEVERE, "101 code returned by the server!");
                                break;
                            case 106:
                                DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.newMessageDialog(getString(R.string.error_account_cannot_be_created), null), null);
                                // Example: what 1047, arg1 -6, arg2 106 shows the cannot-create
                                // dialog and returns true without reaching the host; arg2 101 is
                                // only logged and then forwarded.
                                return true;
                        }
                        break;
                    case -2:
                        showNoNetworkDialog();
                        break;
                }
                break;

            default:
                break;
        }
        if (callback != null) {
            return callback.handleMessage(msg);
        }
        // Without a host the message counts as unhandled.
        return false;
    }

    @Override
    public void onDialogButtonClick(int which, DialogFragment dialog) {
        String tag = dialog.getTag();
        // Calling equals on the constant allows a null tag; only the positive button of the
        // dialog_ssl dialog does anything.
        if ("dialog_ssl".equals(tag) && which == DialogInterface.BUTTON_POSITIVE) {
            // Launch an activity from which user can set the correct date manually.
            startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
        }
    }

    @Override
    public void onCancel(DialogFragment dialog) {
    }

    @Override
    public void onDismiss(DialogFragment dialog) {
    }
}
