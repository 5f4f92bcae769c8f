/*
 * Builds the username sign-up form (username, first and last name, email, age and gender) on top
 * of the base create-account fragment. It registers each field with the base class's listeners and
 * lists, and prefills the email from a device account. Tapping create account runs the base check
 * and then validateInput, and routes to a login activity or straight to the terms dialog. When
 * progress is shown, the entered values either fill the service profile for a new account request
 * or go into a username/password request. The gender field stays null until setGender runs and is
 * read by the completeness check, validation and the profile fill.
 */
package app.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.FacebookLoginActivity;
import com.galvidex.textfree.call.activities.base.AssignNumber;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.ui.FormValidationEditText;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Fragment which lets user create an account when on Username activation path
 */
public class CreateUserNameAccountFragment extends CreateAccountFragment {
	/**
	 * Field for username
	 */
	private FormValidationEditText usernameField;
	/**
	 * Field for age
	 */
	private FormValidationEditText ageField;
	/**
	 * Field for first name
	 */
	private FormValidationEditText firstNameField;
	/**
	 * Field for last name
	 */
	private FormValidationEditText lastNameField;
	/**
	 * Field for email
	 */
	private FormValidationEditText emailField;
	/**
	 * Group with radio buttons for gender input
	 */
	private RadioGroup genderRadioGroup;
	/**
	 * RadioButton for choosing male gender option
	 */
	private RadioButton maleRadioButton;
	/**
	 * RadioButton for choosing female gender option
	 */
	private RadioButton femaleRadioButton;

	/**
	 * current state of gender selection
	 */
	private Integer gender;

	@Override
	protected void initViews(View view) {
		// The base class sets up its shared views first; showPasswordCheckBox is then looked up
		// again from this layout.
		super.initViews(view);
		usernameField = (FormValidationEditText) view.findViewById(R.id.et_username);
		firstNameField = (FormValidationEditText) view.findViewById(R.id.et_first_name);
		lastNameField = (FormValidationEditText) view.findViewById(R.id.et_last_name);
		emailField = (FormValidationEditText) view.findViewById(R.id.et_email);
		ageField = (FormValidationEditText) view.findViewById(R.id.et_age);
		showPasswordCheckBox = (AppCompatCheckBox) view.findViewById(R.id.show_password_checkbox);
		genderRadioGroup = (RadioGroup) view.findViewById(R.id.gender_radio_group);

		//HINT TEXTS
		usernameField.setHintText(getString(R.string.username_hint_ca));
		firstNameField.setHintText(getString(R.string.first_name));
		lastNameField.setHintText(getString(R.string.last_name));
		emailField.setHintText(getString(R.string.register_email_hint));
		ageField.setHintText(getString(R.string.age_hint));

		//TEXT SIZE
		usernameField.setContentSize(fieldTextSize);
		firstNameField.setContentSize(fieldTextSize);
		lastNameField.setContentSize(fieldTextSize);
		emailField.setContentSize(fieldTextSize);
		ageField.setContentSize(fieldTextSize);

		//ERROR MESSAGE SIZE
		usernameField.setErrorMessageSize(errorTextSize);
		firstNameField.setErrorMessageSize(errorTextSize);
		lastNameField.setErrorMessageSize(errorTextSize);
		emailField.setErrorMessageSize(errorTextSize);
		ageField.setErrorMessageSize(errorTextSize);

		//TEXT FONT
		usernameField.setContentFont("fonts/Roboto-Regular.ttf");
		firstNameField.setContentFont("fonts/Roboto-Regular.ttf");
		lastNameField.setContentFont("fonts/Roboto-Regular.ttf");
		emailField.setContentFont("fonts/Roboto-Regular.ttf");
		ageField.setContentFont("fonts/Roboto-Regular.ttf");

		//ERROR MESSAGE FONT
		usernameField.setErrorMessageFont("fonts/Roboto-Regular.ttf");
		firstNameField.setErrorMessageFont("fonts/Roboto-Regular.ttf");
		lastNameField.setErrorMessageFont("fonts/Roboto-Regular.ttf");
		emailField.setErrorMessageFont("fonts/Roboto-Regular.ttf");
		ageField.setErrorMessageFont("fonts/Roboto-Regular.ttf");

		maleRadioButton = (RadioButton) view.findViewById(R.id.rb_gender_male);
		femaleRadioButton = (RadioButton) view.findViewById(R.id.rb_gender_female);

		//INPUT TYPES AND RESTRICTIONS
		firstNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		lastNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// Age accepts digits only and at most two characters, so the later Integer.parseInt sees
		// values from 0 to 99.
		ageField.setInputType(InputType.TYPE_CLASS_NUMBER);
		emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		firstNameField.setMaxCharacters(25);
		lastNameField.setMaxCharacters(25);
		ageField.setMaxCharacters(2);

		//LISTENERS
		showPasswordCheckBox.setOnCheckedChangeListener(this);
		genderRadioGroup.setOnClickListener(this);
		genderRadioGroup.setOnClickListener(this);
		genderRadioGroup.setOnFocusChangeListener(this);
		maleRadioButton.setOnClickListener(this);
		femaleRadioButton.setOnClickListener(this);
		showPasswordCheckBox.setOnClickListener(this);

		usernameField.getEditText().setOnEditorActionListener(this);
		firstNameField.getEditText().setOnEditorActionListener(this);
		lastNameField.getEditText().setOnEditorActionListener(this);
		emailField.getEditText().setOnEditorActionListener(this);
		ageField.getEditText().setOnEditorActionListener(this);

		usernameField.getEditText().setOnFocusChangeListener(this);
		firstNameField.getEditText().setOnFocusChangeListener(this);
		lastNameField.getEditText().setOnFocusChangeListener(this);
		emailField.getEditText().setOnFocusChangeListener(this);
		ageField.getEditText().setOnFocusChangeListener(this);

		usernameField.getEditText().addTextChangedListener(this);
		firstNameField.getEditText().addTextChangedListener(this);
		lastNameField.getEditText().addTextChangedListener(this);
		emailField.getEditText().addTextChangedListener(this);
		ageField.getEditText().addTextChangedListener(this);

		usernameField.setOnTouchListener(this);
		firstNameField.setOnTouchListener(this);
		lastNameField.setOnTouchListener(this);
		emailField.setOnTouchListener(this);
		ageField.setOnTouchListener(this);

		//PREFILL EMAIL FROM DEVICE ACCOUNTS
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		// Google-type accounts are tried first and all accounts only when there are none; the
		// first account name matching the email pattern fills the field, so a name without an
		// address form is skipped.
		final Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
		final Account[] allAccounts;
		// fall back to all accounts when there is no Google account
		if (accounts.length == 0) {
			allAccounts = AccountManager.get(getActivity()).getAccounts();
		} else {
			allAccounts = accounts;
		}
		for (Account account : allAccounts) {
			if (emailPattern.matcher(account.name).matches()) {
				emailField.setEditTextContent(account.name);
				break;
			}
		}

		// Adding the fields to the base class's lists lets its shared form and touch handling
		// cover them.
		formFields.addAll(Arrays.asList(usernameField, firstNameField, lastNameField, emailField, ageField));
		touchExemptViews.addAll(Arrays.asList(usernameField, firstNameField, lastNameField, emailField, ageField, genderRadioGroup));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.create_user_name_account_fragment;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		switch (view.getId()) {
			case R.id.tv_create_account:
				AnalyticsEvent.create("signup2 - Sign Up").into(AnalyticsEvent.AnalyticsEventKey.FB).track();
				// Because of &&, validateInput, which logs analytics and moves focus, runs only
				// after the base check passes.
				if (checkRegistrationInput() && validateInput()) {
					int age = Integer.parseInt(ageField.getText());
					// An age of 12 opens the login activity; an age of 13 shows the terms dialog
					// directly unless the preference requires login.
					if (Preferences.Registration.isFacebookLoginRequired() || age < 13) {
						Intent intent = new Intent(getActivity(), FacebookLoginActivity.class);
						// Request code 1 is the one onActivityResult matches.
						startActivityForResult(intent, 1);
					} else {
						showTermsDialog();
					}
					// Logged for both branches, tagged "underage" when age is below 13.
					AnalyticsEvent.create("REG3b: Confirm Account Success")
							.into(UniqueIdHolder.uniqueIdProvider)
							.param("REG3b: Confirm Account Success", age < 13 ? "underage" : "13+")
							.log();
				}
				break;
			case R.id.rb_gender_male:
				if (!enteredDataReported) {
					AnalyticsEvent.create("Registration Revised")
							.into(UniqueIdHolder.uniqueIdProvider)
							.param("Registration Revised", "Entered data")
							.log();
					enteredDataReported = true;
				}
				maleRadioButton.setSelected(true);
				// 1 means male and 2 female; setGender also checks the matching radio button.
				setGender(1);
				inputMethodManager.hideSoftInputFromWindow(maleRadioButton.getWindowToken(), 0);
				break;
			case R.id.rb_gender_female:
				femaleRadioButton.setSelected(true);
				setGender(2);
				inputMethodManager.hideSoftInputFromWindow(maleRadioButton.getWindowToken(), 0);
				break;
		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// The base handler gets the first chance, and this one stops if it consumed the action.
		if (super.onEditorAction(textView, actionId, event))
			return true;
		// Compares the view's configured IME options, not the actionId passed in.
		if (EditorInfo.IME_ACTION_NEXT == textView.getImeOptions()) {
			// Next on age hides the keyboard and moves focus to the radio group, since gender is
			// not typed; Next on email moves to age.
			if (textView.getId() == ageField.getId()) {
				ageField.clearFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(genderRadioGroup.getWindowToken(), 0);
				genderRadioGroup.requestFocus();
				return true;
			} else if (textView.getId() == emailField.getId()) {
				ageField.requestFocus();
				return true;
			}
		}
		// Returning false leaves the default handling in place.
		return false;
	}

	@Override
	protected boolean isPasswordEntered() {
		// True only when the base check passes, all five text fields are non-empty and a gender is
		// chosen.
		return super.isPasswordEntered() && !(TextUtils.isEmpty(usernameField.getText())
				|| TextUtils.isEmpty(firstNameField.getText())
				|| TextUtils.isEmpty(lastNameField.getText())
				|| TextUtils.isEmpty(emailField.getText())
				|| TextUtils.isEmpty(ageField.getText())
				|| !hasGenderSelected());
	}

	/**
	 * Set gender value.
	 *
	 * @param gender 1 checks the male option, 2 checks the female option
	 */
	public void setGender(final int gender) {
		// Any int is stored; values other than 1 or 2 are kept but check no button.
		this.gender = gender;
		switch (this.gender) {
			case 1:
				maleRadioButton.setChecked(true);
				break;
			case 2:
				femaleRadioButton.setChecked(true);
				break;
		}
	}

	/**
	 * Checks if gender was selected or not.
	 *
	 * @return true if gender was selected, false otherwise
	 */
	private boolean hasGenderSelected() {
		return gender != null;
	}

	protected boolean validateInput() {
		// Checks run in a fixed order and the first failure wins. For example, a valid username
		// with a password equal to it after normalizing shows the password error, clears the
		// password and skips the later fields. Age is not checked here.
		hideErrors();
		AnalyticsEvent.create("REG3a: Presses Confirm Account").into(UniqueIdHolder.uniqueIdProvider).log();
		String error = null;
		String invalidInput = AppConfig.PhoneValidator.getUsernameError(usernameField);
		if (!TextUtils.isEmpty(invalidInput)) {
			error = "Invalid Username";
			focusAndShowKeyboard(usernameField.getEditText());
		} else if (!AppConfig.PhoneValidator.isValidPassword(passwordField)) {
			error = "Invalid Password";
			clearPassword();
		} else if (AppConfig.ContentValuesHelper.normalize(usernameField.getEditText()).equals(AppConfig.ContentValuesHelper.normalize(passwordField.getEditText()))) {
			passwordField.setErrorText(getString(R.string.error_password_same_as_username));
			passwordField.setErrorTextViewVisibility(true);
			error = "Invalid Password";
			clearPassword();
		} else if (!AppConfig.PhoneValidator.validateField(firstNameField)) {
			error = "Invalid First Name";
			focusAndShowKeyboard(firstNameField.getEditText());
		} else if (!AppConfig.PhoneValidator.validateField(lastNameField)) {
			error = "Invalid Last Name";
			focusAndShowKeyboard(lastNameField.getEditText());
		} else if (!AppConfig.PhoneValidator.isValidEmail(emailField)) {
			error = "Invalid Email";
			focusAndShowKeyboard(emailField.getEditText());
		} else if (!hasGenderSelected()) {
			error = "No Gender Selected";
			DialogHelper.showDialog
					(getActivity().getSupportFragmentManager(),
							DialogHelper.newTitledDialog(getActivity(), R.string.error_missing_gender, -1),
							null
					);
			genderRadioGroup.requestFocus();
		}

		if (!TextUtils.isEmpty(error)) { //there was error while validating registration
			AnalyticsEvent.create("Confirm Account Error")
					.into(UniqueIdHolder.uniqueIdProvider)
					.param("Confirm Account Error", error)
					.log();
		}
		// True only when no check set an error.
		return TextUtils.isEmpty(error);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the login activity's OK result is handled; a missing extra gives -1 and is ignored,
		// and the terms dialog is shown either way.
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK) {
			int age = data.getIntExtra("age", -1);
			int gender = data.getIntExtra("gender", -1);
			if (age > -1) {
				ageField.setEditTextContent(age + "");
			}
			if (gender > -1) {
				setGender(gender);
			}
			showTermsDialog();
		}
	}

	@Override
	protected void hideErrors() {
		// Clears the base class's errors, then the inline errors of the five fields.
		super.hideErrors();
		usernameField.setErrorTextViewVisibility(false);
		firstNameField.setErrorTextViewVisibility(false);
		lastNameField.setErrorTextViewVisibility(false);
		emailField.setErrorTextViewVisibility(false);
		ageField.setErrorTextViewVisibility(false);
	}

	@Override
	public boolean handleAccountCreated(Message message) {
		switch (message.what) {
			// Success marks registration and profile as done, turns off username activation, ends
			// onboarding and opens number assignment flagged as started from registration.
			case 1016:
				setProgressVisible(false);
				Preferences.UserAccount.Flags.setUsernameActivationEnabled(false);
				Preferences.UserAccount.Flags.setRegistrationCompleted(true);
				Preferences.UserAccount.Flags.setProfileCreated(true);
				Preferences.Onboarding.setInProgress(false);
				AnswersEvents.logSignUp(true);
				Intent intent = new Intent(getActivity(), AssignNumber.class);
				NavigationAction.ASSIGN_NUMBER.infest(intent);
				intent.putExtra("started_from_registration", true);
				startActivity(intent);
				return true;
			default:
				return super.handleAccountCreated(message);
		}
	}

	@Override
	public boolean handleRegistrationError(final Message msg) {
		switch (msg.what) {
			// Only what 1016 with arg1 -6 is handled here; everything else goes to the base class.
			case 1016:
				switch (msg.arg1) {
					case -6: {
						setProgressVisible(false);
						String errorMessage = null;
						switch (msg.arg2) {
							// 115 and 116 mark the username as taken and reset the auth manager's
							// state.
							case 115:
							case 116:
								errorMessage = getString(R.string.error_username_already_taken);
								usernameField.setErrorText(errorMessage);
								usernameField.setErrorTextViewVisibility(true);
								focusAndShowKeyboard(usernameField.getEditText());
								AuthManager.getInstance().reset();
								break;
							case 118:
								errorMessage = getString(R.string.error_email_format_incorrect);
								emailField.setErrorText(errorMessage);
								emailField.setErrorTextViewVisibility(true);
								focusAndShowKeyboard(emailField.getEditText());
								break;
							default:
								// Other codes show the server text from msg.obj through a task
								// when it is non-empty.
								errorMessage = (String) msg.obj;
								if (!TextUtils.isEmpty(errorMessage)) {
									runSafely(new ShowMessageErrorTask(this, msg));
								}
						}
						// A non-null message returns true, even an empty obj string that shows
						// nothing; null falls through to the base class.
						if (errorMessage != null)
							return true;
					}
				}
		}
		return super.handleRegistrationError(msg);
	}

	@Override
	public void showProgress() {
		super.showProgress();
		final ProfileSettings registeringProfile = TFService.getTFInstance().getProfile();
		String username = AppConfig.ContentValuesHelper.normalize(usernameField.getEditText());
		String password = AppConfig.ContentValuesHelper.normalize(passwordField.getEditText());
		String firstName = AppConfig.ContentValuesHelper.normalize(firstNameField.getEditText());
		String lastName = AppConfig.ContentValuesHelper.normalize(lastNameField.getEditText());
		String email = AppConfig.ContentValuesHelper.normalize(emailField.getEditText());
		String ageText = AppConfig.ContentValuesHelper.normalize(ageField.getEditText());
		// The country code is fixed to "US" for both the profile and the request.
		String countryCode = "US";

		//Fill the profile if it isn't alredy fulfilled
		if (registeringProfile.getUserId() == null) {
			registeringProfile.setFirstName(firstName);
			registeringProfile.setLastName(lastName);
			registeringProfile.setEmail(email);
			registeringProfile.setAge(Integer.parseInt(ageText));
			registeringProfile.setGenderCode(gender);
			registeringProfile.setCountryCode("US");

			// A random 10-character string is passed as the request's first argument.
			String hashedPass = AppConfig.ContentValuesHelper.randomString(10);
			String androidId = Settings.Secure.getString(PingerApplication.getInstance().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// Login username, password and phone number come from stored preferences, not from the
			// form fields.
			new RegisterAccountRequest(hashedPass,
					Preferences.UserAccount.Login.getUsername(),
					Preferences.UserAccount.Login.getPassword(),
					Preferences.UserAccount.Login.getPhoneNumber(),
					firstName, lastName, countryCode, androidId).send();
		} else {
			String e = null;
			// The email is sent only when the preferences say it should be; otherwise null is
			// passed.
			if (Preferences.UserAccount.Flags.shouldSendEmail(email, false)) {
				e = email;
			}

			new UsernamePasswordRequest(username, password, e).send();
		}
	}
}
