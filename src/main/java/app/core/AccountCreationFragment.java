/*
 * Drives the email sign-up screen: it wires the email, age, password and gender inputs, prefills
 * the email from a detected Google account, and on the create-account click validates the form.
 * After validation it either opens FacebookLoginActivity with request code 1 or goes straight to
 * the terms dialog. showProgress then sends a RegisterAccountRequest built from the normalized
 * field values or, once the profile holds a registration token, asks to verify the reserved
 * number. Replies arrive as messages in handleAccountCreated and handleRegistrationError, which
 * show tagged dialogs that onDialogButtonClick and onDismiss act on. finishRegistration marks the
 * account registered, opens AssignNumber or the inbox, and may then open an upsell screen.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputType;
import android.text.TextUtils;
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
import com.galvidex.textfree.call.activities.InboxActivity;
import com.galvidex.textfree.call.activities.TextfreeLogin;
import com.galvidex.textfree.call.activities.UpsellSubscriptionActivity;
import com.galvidex.textfree.call.activities.base.AssignNumber;
import com.galvidex.textfree.call.app.CommonTfService;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.billing.product.SubscriptionProduct;
import com.galvidex.textfree.call.ui.FormValidationEditText;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public class AccountCreationFragment extends CreateAccountFragment {

    private RadioButton femaleRadioButton;
    private RadioButton maleRadioButton;

    private TextView counterLabel;
    private TextView timeCounter;

    private RadioGroup genderGroup;
    private TextView whyText;

    FormValidationEditText ageField;

    private SimpleDateFormat timeFormat;
    /**
     * Stays null until setGender runs, from a radio click or the Facebook result, and is passed as
     * is to profile.setGenderCode in showProgress.
     */
    private Integer genderCode;

    FormValidationEditText emailField;
    boolean upsellPending;

    public AccountCreationFragment() {
        // Formats the reserved number's remaining milliseconds as minutes and seconds; for example
        // 125000 ms becomes "02:05".
        timeFormat = new SimpleDateFormat("mm:ss");
        // the formatted value is a remaining duration, not a local clock time
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The upsell AB test is submitted each time the fragment is created, before
        // finishRegistration can consult the stored upsell type.
        submitUpsellAbTest();
    }

    @Override
    protected void initViews(View fragmentView) {
        super.initViews(fragmentView);
        // fieldTextSize must be set before the setContentSize calls below, which apply it to all
        // three fields.
        fieldTextSize = getResources().getDimension(R.dimen.font_size_large_medium);

        String fontName = "fonts/Roboto-Regular.ttf";


        emailField = (FormValidationEditText) fragmentView.findViewById(R.id.et_email);
        ageField = (FormValidationEditText) fragmentView.findViewById(R.id.et_age);
        showPasswordCheckBox = (AppCompatCheckBox) fragmentView.findViewById(R.id.show_password_checkbox);
        genderGroup = (RadioGroup) fragmentView.findViewById(R.id.gender_radio_group);
        counterLabel = (TextView) fragmentView.findViewById(R.id.time_counter_text);
        timeCounter = (TextView) fragmentView.findViewById(R.id.time_counter);
        whyText = (TextView) fragmentView.findViewById(R.id.tv_why);


        passwordField.setHintText(getString(R.string.email_register_password_hint));

        emailField.setHintText(getString(R.string.register_email_hint));
        ageField.setHintText(getString(R.string.age_hint));

        emailField.setContentSize(fieldTextSize);
        ageField.setContentSize(fieldTextSize);
        passwordField.setContentSize(fieldTextSize);

        emailField.setErrorMessageSize(errorTextSize);
        ageField.setErrorMessageSize(errorTextSize);

        emailField.setContentFont(fontName);
        ageField.setContentFont(fontName);
        passwordField.setContentFont(fontName);

        emailField.setErrorMessageFont(fontName);
        ageField.setErrorMessageFont(fontName);

        maleRadioButton = (RadioButton) fragmentView.findViewById(R.id.rb_gender_male);
        femaleRadioButton = (RadioButton) fragmentView.findViewById(R.id.rb_gender_female);


        ageField.setInputType(InputType.TYPE_CLASS_NUMBER);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // Two number characters limit the age to 0 through 99.
        ageField.setMaxCharacters(2);

        showPasswordCheckBox.setOnCheckedChangeListener(this);
        genderGroup.setOnClickListener(this);
        genderGroup.setOnClickListener(this);
        genderGroup.setOnFocusChangeListener(this);
        maleRadioButton.setOnClickListener(this);
        femaleRadioButton.setOnClickListener(this);
        showPasswordCheckBox.setOnClickListener(this);
        whyText.setOnClickListener(this);

        emailField.getEditText().setOnEditorActionListener(this);
        ageField.getEditText().setOnEditorActionListener(this);

        emailField.getEditText().setOnFocusChangeListener(this);
        ageField.getEditText().setOnFocusChangeListener(this);
        emailField.getEditText().addTextChangedListener(this);
        ageField.getEditText().addTextChangedListener(this);

        emailField.setOnTouchListener(this);
        ageField.setOnTouchListener(this);

        emailField.getEditText().clearFocus();
        passwordField.getEditText().clearFocus();

        // A non-empty detected address prefills the field in grey; either way one "email detected
        // or not" event is sent with the outcome.
        String email = GoogleAccountLookup.findGoogleEmail(getActivity());

        if (!TextUtils.isEmpty(email)) {
            AnalyticsEvent.create("Signup3a: email detected or not")
                    .withUniqueId(UniqueIdHolder.uniqueIdProvider)
                    .addParam("Signup3a: email detected or not", "Email detected")
                    .send();
            emailField.setEditTextContent(email);
            emailField.getEditText().setTextColor(getResources().getColor(R.color.black_54_opacity));
        } else {
            AnalyticsEvent.create("Signup3a: email detected or not")
                    .withUniqueId(UniqueIdHolder.uniqueIdProvider)
                    .addParam("Signup3a: email detected or not", "Email not detected")
                    .send();
        }

        // Passing true puts both fields in the grey hint state with their default help text,
        // before any input has been checked.
        setEmailErrorState(true);
        setPasswordErrorState(true);

        // The color-reset watcher is added after the prefill above, so setting the detected email
        // does not itself reset the grey color.
        emailField.addTextWatcher(new ResetTextColorWatcher(this));

        // These inherited lists gain the email and age fields, and the gender group is also added
        // as touch-exempt.
        formFields.addAll(Arrays.asList(emailField, ageField));
        touchExemptViews.addAll(Arrays.asList(emailField, ageField, genderGroup));

        ageField.addTextWatcher(new AgeTextWatcher(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_user_email_account_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reserved number countdown is resumed each time the screen returns to the foreground.
        CommonTfService.getCommonInstance().getReservedNumberController().resumeCountdown();
    }

    /**
     * true shows the grey "valid email required" hint; false only turns the message red and keeps
     * whatever error text is already set.
     */
    private void setEmailErrorState(boolean enteredValidEmail) {
        emailField.setErrorTextViewVisibility(true);
        emailField.setErrorMessageColor(enteredValidEmail ? R.color.black_54_opacity : R.color.red);

        if (enteredValidEmail) {
            emailField.setErrorText(getString(R.string.valid_email_required_hint));
        }
    }

    /**
     * false keeps the current error text, so the same-as-username message set in
     * validateRegistration stays visible in red.
     */
    private void setPasswordErrorState(boolean enteredValidPassword) {
        passwordField.setErrorTextViewVisibility(true);
        passwordField.setErrorMessageColor(enteredValidPassword ? R.color.black_54_opacity : R.color.red);

        if (enteredValidPassword) {
            passwordField.setErrorText(getString(R.string.password_length_hint));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.rb_gender_female:
                AnalyticsEvent.create("Signup3b: Start entering data into account creation screen")
                        .withUniqueId(UniqueIdHolder.uniqueIdProvider)
                        .send();

                femaleRadioButton.setSelected(true);
                // Code 2 checks the female button in setGender.
                setGender(2);
                imm.hideSoftInputFromWindow(maleRadioButton.getWindowToken(), 0);
                break;
            case R.id.rb_gender_male:
                AnalyticsEvent.create("Signup3b: Start entering data into account creation screen")
                        .withUniqueId(UniqueIdHolder.uniqueIdProvider)
                        .send();

                // enteredDataReported is an inherited flag, so "Entered data" is sent at most once
                // while the flag stays set.
                if (!enteredDataReported) {
                    AnalyticsEvent.create("Registration Revised")
                            .withUniqueId(UniqueIdHolder.uniqueIdProvider)
                            .addParam("Registration Revised", "Entered data")
                            .send();

                    enteredDataReported = true;
                }

                maleRadioButton.setSelected(true);
                // Code 1 checks the male button in setGender.
                setGender(1);
                imm.hideSoftInputFromWindow(maleRadioButton.getWindowToken(), 0);
                break;
            case R.id.tv_why:
                AnalyticsEvent.create("Signup3: Action on Account Creation screen")
                        .withUniqueId(UniqueIdHolder.uniqueIdProvider)
                        .addParam("Signup3: Action on Account Creation screen", "Why?")
                        .send();

                // Shows the "why" explanation in a cancelable message dialog under its own tag.
                DialogHelper.showDialog(getFragmentManager(), DialogHelper.newMessageDialogCancelable(getResources().getString(R.string.question_why), null, false), "why.question.alert");
                break;
            case R.id.tv_create_account:
                AnalyticsEvent.create("signup2 - Sign Up")
                        .withKey(AnalyticsEvent.AnalyticsEventKey.FB)
                        .track();

                AnalyticsEvent.create("Signup3: Action on Account Creation screen")
                        .withUniqueId(UniqueIdHolder.uniqueIdProvider)
                        .addParam("Signup3: Action on Account Creation screen", "Sign up")
                        .send();

                // Because && short-circuits, validateRegistration, which sends its own event and
                // updates the error states, runs only after checkRegistrationInput passes.
                if (checkRegistrationInput() && validateRegistration()) {
                    int age = Integer.parseInt(ageField.getText());

                    // An age of 12 always goes through Facebook login; 13 or more does so only
                    // when the preference requires it, otherwise the terms dialog opens here. The
                    // Facebook result returns in onActivityResult under request code 1.
                    if (Preferences.FacebookLogin.isRequired() || age < 13) {
                        Intent intent = new Intent(getActivity(), FacebookLoginActivity.class);
                        startActivityForResult(intent, 1);
                    } else {
                        showTermsDialog();
                    }

                    // Sent in both branches, tagged "underage" below 13 and "13+" otherwise.
                    AnalyticsEvent.create("REG3b: Confirm Account Success")
                            .withUniqueId(UniqueIdHolder.uniqueIdProvider)
                            .addParam("REG3b: Confirm Account Success", age < 13 ? "underage" : "13+")
                            .send();
                }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The base handler gets the first chance; only actions it does not consume reach the
        // field-to-field moves below.
        boolean defaultHandlerResult = super.onEditorAction(v, actionId, event);
        if (defaultHandlerResult) {
            return true;
        }
        if (EditorInfo.IME_ACTION_NEXT == v.getImeOptions()) {
            // Next on the age field hides the keyboard and moves focus to the gender group; Next
            // on the email field moves focus to age.
            if (v.getId() == ageField.getId()) {
                ageField.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(genderGroup.getWindowToken(), 0);
                genderGroup.requestFocus();
                return true;

            } else if (v.getId() == emailField.getId()) {
                ageField.requestFocus();
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean isPasswordEntered() {
        // True only when password, email and age are all non-empty; gender is not part of this
        // check.
        return !TextUtils.isEmpty(passwordField.getText())
                && !TextUtils.isEmpty(emailField.getText())
                && !TextUtils.isEmpty(ageField.getText());
    }


    /**
     * Codes 1 and 2 check the male or female button; any other code is stored but leaves both
     * buttons as they are.
     */
    public void setGender(int genderCode) {
        this.genderCode = genderCode;
        switch (genderCode) {
            case 1:
                maleRadioButton.setChecked(true);
                break;
            case 2:
                femaleRadioButton.setChecked(true);
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: password validity, then email equal to
     * password, then email validity. For example a password equal to the email yields "Invalid
     * Password" with the same-as-username text, and the email is not checked. Returns true only
     * when no check failed.
     */
    protected boolean validateRegistration() {
        hideErrors();

        AnalyticsEvent.create("REG3a: Presses Confirm Account")
                .withUniqueId(UniqueIdHolder.uniqueIdProvider)
                .send();

        String errorType = null;

        boolean enteredValidPassword = true;
        boolean enteredValidEmail = true;

        if (!AppConfig.PhoneValidator.isValidPassword(passwordField)) {
            errorType = "Invalid Password";
            enteredValidPassword = false;
            clearPassword();
        } else if (AppConfig.ContentValuesHelper.normalize(emailField.getEditText()).equals(AppConfig.ContentValuesHelper.normalize(passwordField.getEditText()))) {
            errorType = "Invalid Password";
            enteredValidPassword = false;
            passwordField.setErrorText(getString(R.string.error_password_same_as_username));
            passwordField.setErrorTextViewVisibility(true);
            clearPassword();
        } else if (!AppConfig.PhoneValidator.isValidEmail(emailField)) {
            errorType = "Invalid Email";
            enteredValidEmail = false;
            // Only an invalid email takes focus and opens the keyboard; password failures clear
            // the password instead.
            focusAndShowKeyboard(emailField.getEditText());
        }

        if (!TextUtils.isEmpty(errorType)) {
            AnalyticsEvent.create("Confirm Account Error")
                    .withUniqueId(UniqueIdHolder.uniqueIdProvider)
                    .addParam("Confirm Account Error", errorType)
                    .send();
        }

        // Both states are refreshed on every call, so a field that passed goes back to its grey
        // hint.
        setEmailErrorState(enteredValidEmail);
        setPasswordErrorState(enteredValidPassword);

        return TextUtils.isEmpty(errorType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the FacebookLoginActivity started in onClick; a missing age or gender
        // extra reads as -1 and is skipped, while 0 and above are applied.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int ageExtra = data.getIntExtra("age", -1);
            int genderExtra = data.getIntExtra("gender", -1);
            if (ageExtra > -1) {
                ageField.setEditTextContent("" + ageExtra);
            }
            if (genderExtra > -1) {
                setGender(genderExtra);
            }

            // The terms dialog follows a successful Facebook login whether or not any extras were
            // applied.
            showTermsDialog();
        }
    }

    @Override
    protected void hideErrors() {
        super.hideErrors();
        emailField.setErrorTextViewVisibility(false);
        ageField.setErrorTextViewVisibility(false);
    }

    /**
     * Shows the counter and returns true only while remaining time is above zero; at zero or below
     * the views are left as they were and false is returned.
     */
    private boolean updateReservedNumberCounter() {
        long reservedNumberRemainingTime = CommonTfService.getCommonInstance().getReservedNumberController().getRemainingMillis();
        if (reservedNumberRemainingTime > 0) {
            timeCounter.setVisibility(View.VISIBLE);
            counterLabel.setVisibility(View.VISIBLE);
            // A Date built from the remaining milliseconds, printed with the UTC mm:ss format from
            // the constructor.
            timeCounter.setText(timeFormat.format(new Date(reservedNumberRemainingTime)));
            counterLabel.setText(getString(R.string.number_counter_text, AppConfig.DurationFormatter.format(CommonTfService.getCommonInstance().getReservedNumberController().getNumber())));
            return true;
        }
        return false;
    }

    @Override
    public boolean handleRegistrationError(Message msg) {
        // Each case only shows a dialog; super.handleRegistrationError runs for every message and
        // its result is returned.
        switch (msg.what) {
            case 1047: {
                if (msg.arg1 == -6) {
                    setProgressVisible(false);
                    if (msg.arg2 == 139) {
                        // This dialog's tag is handled in onDialogButtonClick, which sends the
                        // user to the login screen with the entered email.
                        DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.newButtonDialogCancelable(getString(R.string.error_email_already_taken), null, -1, getString(R.string.ok), false), "tag_error_account_email_unavailable");
                    }
                }
                break;
            }
            case 2095: {
                if (msg.arg1 == -6) {
                    switch (msg.arg2) {
                        case 121: {
                            // Shows the text carried in msg.obj; its OK button is handled in
                            // onDialogButtonClick by refreshing number info and finishing.
                            DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.newButtonDialogCancelable(msg.obj.toString(), null, -1, getString(R.string.ok), false), "tag_number_is_already_set");
                            break;
                        }
                        case 122: {
                            // Dismissing this dialog is caught in onDismiss and ends registration
                            // without a number, leading to AssignNumber.
                            DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.newMessageDialog(getString(R.string.assigned_number_unavailable), null), "tag_number_is_unavailable_error");
                            break;
                        }
                        default:
                            // Any other arg2 under 2095 is left to ShowMessageDialogRunnable, run
                            // through runSafely.
                            runSafely(new ShowMessageDialogRunnable(this, msg));
                    }
                }
                break;
            }
        }
        return super.handleRegistrationError(msg);
    }

    @Override
    public void onDismiss(DialogFragment dialog) {
        // Only the unavailable-number dialog is handled here; every other dismissal goes to the
        // base class.
        if ("tag_number_is_unavailable_error".equals(dialog.getTag())) {
            finishRegistration(false);
        } else {
            super.onDismiss(dialog);
        }
    }

    @Override
    public boolean handleAccountCreated(Message msg)
    {
        switch (msg.what) {
            case 4031:
                // Pressing this dialog's button calls onBackPressed through onDialogButtonClick.
                DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.newButtonDialog(getString(R.string.assign_number_expired), null, -1, getString(R.string.button_ok)), "number_expired_error");
                break;
            case 4032:
                // The boolean returned by the counter update is not used here.
                updateReservedNumberCounter();
                break;
            case 2095:
                // The stored "selected_zip" entry is cleared before finishing with a successful
                // number assignment.
                ContactDataAccess.updateUserInfo("selected_zip", null);
                finishRegistration(true);
                break;
        }
        // The base handler still runs for every message, including the three handled above.
        return super.handleAccountCreated(msg);
    }

    @Override
    public void onDialogButtonClick(int buttonId, DialogFragment dialogFragment) {
        switch (dialogFragment.getTag()) {
            case "number_expired_error":
                getActivity().onBackPressed();
                break;
            case "tag_number_is_already_set":
                // Forces a fresh phone number info fetch before finishing as a successful
                // assignment.
                PhoneNumberInfoRequest phoneNumberInfoRequest = new PhoneNumberInfoRequest();
                phoneNumberInfoRequest.setForceRefresh(true);
                phoneNumberInfoRequest.execute();

                finishRegistration(true);
                break;
            case "tag_error_account_email_unavailable":
                // Clears the in-progress flag, keeps an existing stored email, writes the entered
                // email to the profile and saves it locally, then navigates to TextfreeLogin.
                Preferences.Session.setRegistrationInProgress(false);

                if (TextUtils.isEmpty(Preferences.User.Account.getEmail())) {
                    Preferences.User.Account.setEmail(emailField.getText());
                }
                TFService.getTFInstance().getProfile().setEmail(emailField.getText());
                TFService.getTFInstance().updateProfileLocally();
                AppConfig.PurchaseLoggerLocator.navigateTo(getActivity(), TextfreeLogin.class);
                break;
            default:
                super.onDialogButtonClick(buttonId, dialogFragment);
        }
    }

    @Override
    public void showProgress() {
        super.showProgress();

        ProfileSettings profile = TFService.getTFInstance().getProfile();

        // register only while there is no registration token yet,
        // otherwise go on with the reserved number assignment
        if (profile.getRegistrationToken() == null) {
            String password = AppConfig.ContentValuesHelper.normalize(passwordField.getEditText());
            String email = AppConfig.ContentValuesHelper.normalize(emailField.getEditText());
            String age = AppConfig.ContentValuesHelper.normalize(ageField.getEditText());


            profile.setSignature(email);
            profile.setAge(Integer.parseInt(age));
            profile.setGenderCode(genderCode);

            profile.setCountryCode("US");


            // A new random 10-character client id is generated for each registration request.
            String clientId = AppConfig.ContentValuesHelper.randomString(10);
            String androidId = Settings.Secure.getString(PingerApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            RegisterAccountRequest request = new RegisterAccountRequest(clientId, Preferences.Device.Identity.getInstallId(), Preferences.Device.Identity.getDeviceId(), Preferences.Device.Identity.getDeviceModel(), Preferences.User.Info.getFirstName(), Preferences.User.Info.getLastName(), email, password, "US", androidId, "email");
            request.execute();
        } else {
            requestReservedNumberAssignment();
        }
    }

    private void requestReservedNumberAssignment() {
        // The number is read before the controller cleanup on the next line, so the value sent is
        // the one held before cleanup.
        String reservedNumber = CommonTfService.getCommonInstance().getReservedNumberController().getNumber();
        CommonTfService.getCommonInstance().cleanupReservedNumberController();
        // An empty reserved number skips verification and finishes registration without an
        // assigned number.
        if (!TextUtils.isEmpty(reservedNumber)) {
            // The number is reduced to digits and reformatted before verification, and
            // setSendCode(true) asks for a code to be sent.
            PhoneNumberVerificationRequest phoneNumberVerificationRequest = new PhoneNumberVerificationRequest(AppConfig.PhoneNumberFormatter.format(AppConfig.DurationFormatter.toDigits(reservedNumber), true), true);
            phoneNumberVerificationRequest.setSendCode(true);
            phoneNumberVerificationRequest.execute();
        } else {
            finishRegistration(false);
        }

    }

    public void finishRegistration(boolean successfulNumberAssignment) {
        // These account and session flags are set on both paths, and the entered email is stored
        // before choosing the next screen.
        setProgressVisible(false);
        Preferences.User.Account.setAnonymous(false);
        Preferences.User.Account.setRegistered(true);
        Preferences.User.Account.setNewAccount(true);
        Preferences.Session.setRegistrationInProgress(false);
        AnswersEvents.logSignUp(true);
        Preferences.User.Account.setEmail(emailField.getText());
        // false opens AssignNumber marked as started from registration; true cleans up the
        // reserved number, tracks saved AB tests and opens the inbox.
        if (!successfulNumberAssignment) {
            Intent intent = new Intent(getActivity(), AssignNumber.class);
            NavigationAction.ASSIGN_NUMBER.infest(intent);
            intent.putExtra("started_from_registration", true);
            getActivity().startActivity(intent);
        } else {
            CommonTfService.getCommonInstance().cleanupReservedNumberController();
            AbTestManager.getInstance().trackSavedAbTests();

            Intent intent = new Intent(getActivity(), InboxActivity.class);
            intent.putExtra("started_from_login", false);
            intent.putExtra("started_from_registration", true);
            AppConfig.PurchaseLoggerLocator.navigateWith(getActivity(), intent);

            // The upsell check runs after the inbox navigation, so any upsell screen is started on
            // top of it.
            checkUpsellPurchases();
        }
    }

    /**
     * Open the upsell subscription flow if an upsell type is stored and the
     * matching subscription is not purchased yet.
     */
    private void checkUpsellPurchases() {
        String upsellType = Preferences.Upsell.getUpsellType();

        if (!TextUtils.isEmpty(upsellType)) {
            switch (upsellType) {
                // "reserve number" opens the upsell only when neither reserve-number product,
                // monthly or yearly, is purchased.
                case "reserve number":
                    if (!BillingManager.getInstance().hasPurchase(SubscriptionProduct.RESERVE_NUMBER) &&
                            !BillingManager.getInstance().hasPurchase(SubscriptionProduct.RESERVE_NUMBER_YEARLY)) {

                        openUpsellSubscription(upsellType);
                    }
                    break;

                case "remove ads":
                    if (!BillingManager.getInstance().hasPurchase(SubscriptionProduct.NO_ADS)) {
                        openUpsellSubscription(upsellType);
                    }
                    break;

                // Any other non-empty type only logs the keep-existing-flow event; an empty type
                // does nothing.
                default:
                    AnalyticsEvent.create("AB keep existing flow")
                            .withKeyAndId(AnalyticsEvent.AnalyticsEventKey.FB, UniqueIdHolder.uniqueIdProvider)
                            .send();
                    break;
            }
        }
    }

    /**
     * Open subscription upsell screen.
     *
     * @param upsellType Subscription upsell type.
     */
    private void openUpsellSubscription(String upsellType) {
        Intent upsellActivity = new Intent(getActivity(), UpsellSubscriptionActivity.class);
        upsellActivity.putExtra("purchase_type", upsellType);
        startActivity(upsellActivity);
    }

    /**
     * Submit the upsell subscription AB test.
     */
    private void submitUpsellAbTest() {
        // The experiment name comes from AppConfig.getAbTestName().
        AbTestManager.getInstance().submitAbTests(new ActionDescriptor("Textfree upsell subscription at registration - Android", AppConfig.getAbTestName()));
    }

}
