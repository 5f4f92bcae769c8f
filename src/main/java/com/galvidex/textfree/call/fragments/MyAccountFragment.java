/*
 * Runs the account screen, which shows the profile photo, phone number, first and last name, email
 * and the two password fields, and lets the user save edits, reset the password, change the photo,
 * change the number or log out. The lifecycle order matters: onAttach takes the host activity as
 * ProfilePhotoCallbacks and registers for bus events, onCreateView inflates the binding, and
 * onViewCreated reads views from that binding, wires the listeners, fills the fields and then
 * snapshots the original values. The check methods compare the current field text with those
 * snapshots. Both the text watcher and validateAndSaveChanges use them, so the save button appears
 * only when something differs. Network results come back through onRequestCompleted.
 */
package com.galvidex.textfree.call.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ChangePingerNumberActivity;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.ui.FormImageValidationEditText;
import com.galvidex.textfree.call.ui.FormValidationEditText;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;

import java.io.File;

import app.core.AnalyticsEvent;
import app.core.AnalyticsHelper;
import app.core.AnalyticsProviders;
import app.core.AppLogger;
import app.core.AppConfig.DurationFormatter;
import app.core.AppConfig.NetworkState;
import app.core.AppConfig.PhoneValidator;
import app.core.AppConfig.TaskExecutor;
import app.core.AppConfig.ViewHelpers;
import app.core.BaseFragment;
import app.core.Request;
import app.core.BrandColumns;
import app.core.BuildFlags;
import app.core.ChangePasswordRequest;
import app.core.ComponentAnnotation;
import app.core.DialogHelper;
import app.core.EventBus;
import app.core.ForgotPasswordRequest;
import app.core.FontUtils;
import app.core.LogoutTask;
import app.core.MyAccountFragmentLayoutBinding;
import app.core.MyAccountPhotoListener;
import app.core.PasswordChangeResultTask;
import app.core.DebugChecksBase;
import app.core.ProfileImageUploadRequest;
import app.core.ProfileSettings;
import app.core.RequestCallback;

/**
 * Acts as the listener for clicks, dialog buttons, the show-password checkbox, request results,
 * focus, touch and editor actions, so each handler tells its sources apart by view id or dialog
 * tag.
 */
@ComponentAnnotation
public class MyAccountFragment extends BaseFragment implements View.OnClickListener, DialogHelper.DialogListener, CompoundButton.OnCheckedChangeListener, RequestCallback, View.OnFocusChangeListener, View.OnTouchListener, TextView.OnEditorActionListener {

    /**
     * Tag for the progress dialog that is shown before a forgot-password request or a save is
     * sent.
     */
    protected static final String TAG_SENDING_DIALOG = "sending_dialog";
    /**
     * onDialogButtonClick matches this tag so that only button presses from the logout
     * confirmation lead to logout.
     */
    private static final String TAG_LOGOUT_DIALOG = "logout_dialog";
    private static final String TAG_PASSWORD_SENT = "password_sent";

    protected FormImageValidationEditText fvFirstName;
    protected FormImageValidationEditText fvEmail;
    protected FormValidationEditText fvLastName;
    protected View btnSave;
    /**
     * One shared SaveButtonTextWatcher instance is attached to all five edit texts in
     * onViewCreated.
     */
    protected TextWatcher watcher;
    private TextView tvPhoneNumber;
    private TextView tvForgotPassword;
    private AppCompatCheckBox cbShowPassword;
    public FormImageValidationEditText fvOldPassword;
    private FormValidationEditText fvNewPassword;
    private LinearLayout llContentLayout;
    /**
     * Stays null if the host activity does not implement ProfilePhotoCallbacks, which is why the
     * photo click checks it before use.
     */
    public ProfilePhotoCallbacks myAccountFragmentCallbacks;
    /**
     * Used to derive the picture area's height from the screen width. For example, 1080 px /
     * (16/9) = 607.5, which is stored as 607 px.
     */
    private static final float PICTURE_ASPECT_RATIO = 16f / 9f;
    private static final int MAX_CHARACTERS_NAME = 25;
    private static final int MAX_CHARACTERS_PASSWORD = 18;
    private View btnLogout;
    /**
     * Holds the email field's original key listener while the field is made non-editable.
     * onFocusChange puts it back only while the email field has focus.
     */
    private KeyListener emailKeyListener;
    private LinearLayout myNumberLayoutContainer;
    /**
     * Holds the original values of the edittexts, used to decide the visibility of the save
     * button.
     */
    private String originalFirstName;
    private String originalLastName;
    private String originalEmail;

    /**
     * Recomputes the save button's visibility after every edit, so the button follows the fields
     * as the user types.
     */
    private class SaveButtonTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshSaveButtonVisibility();
        }
    }

    /**
     * Must be implemented by the host activity. The photo click calls openPhotoPicker, and the
     * picked path is expected to come back through onPhotoPicked.
     */
    public interface ProfilePhotoCallbacks {
        void openPhotoPicker();

        void onProfileChanged();
    }

    public PingerNetworkImageView ivProfilePhoto;

    /**
     * Set in onCreateView and read in onViewCreated, so onViewCreated must run after inflation.
     */
    MyAccountFragmentLayoutBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching to the container (false), because the fragment framework adds
        // the returned root view itself.
        binding = BrandColumns.inflate(inflater, R.layout.my_account_fragment_layout, container, false);
        return binding.getRoot();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the cast throws, the four event registrations below are skipped as well, and the
        // callbacks field stays null. Only the log entry records the failure.
        try {
            myAccountFragmentCallbacks = (ProfilePhotoCallbacks) activity;
            // Subscribes this fragment to four event-bus codes. The events are delivered to it as
            // a RequestCallback.
            EventBus.getInstance().register(1041, this);
            EventBus.getInstance().register(1020, this);
            EventBus.getInstance().register(2108, this);
            EventBus.getInstance().register(1017, this);
        } catch (ClassCastException e) {
            AppLogger.getInstance().logWithSource(activity.toString(), java.util.logging.Level.SEVERE, "The Activity must implement " +
                    "the MyAccountFragmentCallbacks interface");
        }
    }

    /**
     * Reads every view from the binding first, because all the later listener and attribute setup
     * depends on these fields being assigned.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout pictureLayout = binding.pictureLayout;
        llContentLayout = binding.contentLayout;
        ivProfilePhoto = binding.profilePhotoView;
        tvPhoneNumber = binding.phoneNumberText;
        fvFirstName = binding.firstNameField;
        fvLastName = binding.lastNameField;
        tvForgotPassword = binding.forgotPasswordText;
        cbShowPassword = binding.showPasswordCheckBox;
        fvOldPassword = binding.oldPasswordField;
        fvNewPassword = binding.newPasswordField;
        btnSave = binding.includedButtons.saveButton;
        btnLogout = binding.includedButtons.logoutButton;
        fvEmail = binding.emailField;
        myNumberLayoutContainer = binding.myNumberLayoutContainer;

        // Load required fonts
        FontUtils.applyFont(getActivity(), tvPhoneNumber, "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(getActivity(), tvForgotPassword, "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(getActivity(), cbShowPassword, "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(getActivity(), fvOldPassword.getEditText(), "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(getActivity(), fvNewPassword.getEditText(), "fonts/Roboto-Regular.ttf");
        tvForgotPassword.setOnClickListener(this);
        myNumberLayoutContainer.setOnClickListener(this);
        // Resize the picture layout according to the aspect ratio.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pictureLayout
                .getLayoutParams();
        // Makes the picture area a 16:9 band as wide as the screen.
        params.height = (int) (ViewHelpers.getScreenWidth() / PICTURE_ASPECT_RATIO);
        pictureLayout.setLayoutParams(params);

        Context context = getActivity();
        // The watcher is added before initWithUserDetails fills the fields. The resulting
        // afterTextChanged calls are harmless because the original values are still null, so every
        // name and email check returns false.
        watcher = new SaveButtonTextWatcher();

        fvFirstName.setHintText(context.getString(R.string.first_name));
        fvLastName.setHintText(context.getString(R.string.last_name));
        fvOldPassword.setHintText(Html.fromHtml(context.getString(R.string.hint_old_password_text)));
        fvNewPassword.setHintText(Html.fromHtml(context.getString(R.string.hint_new_password_text)));

        fvFirstName.setIcon(R.drawable.profile_icon);
        fvOldPassword.setIcon(R.drawable.lock_icon);

        fvEmail.setIcon(R.drawable.mail_icon);

        // change email edit text margin with space between icon and text
        int margin = (int) getResources().getDimension(R.dimen.padding_large);
        fvEmail.setEditTextMargins(margin, 0, 0, 0);

        fvFirstName.getEditText().setOnEditorActionListener(this);
        fvLastName.getEditText().setOnEditorActionListener(this);
        fvOldPassword.getEditText().setOnEditorActionListener(this);
        fvNewPassword.getEditText().setOnEditorActionListener(this);
        fvEmail.getEditText().setOnEditorActionListener(this);
        fvFirstName.getEditText().setOnFocusChangeListener(this);
        fvLastName.getEditText().setOnFocusChangeListener(this);
        fvOldPassword.getEditText().setOnFocusChangeListener(this);
        fvNewPassword.getEditText().setOnFocusChangeListener(this);
        fvEmail.getEditText().setOnFocusChangeListener(this);

        fvFirstName.setOnTouchListener(this);
        fvLastName.setOnTouchListener(this);
        fvOldPassword.setOnTouchListener(this);
        fvNewPassword.setOnTouchListener(this);
        fvEmail.setOnTouchListener(this);
        llContentLayout.setOnTouchListener(this);

        // The password fields also trigger the watcher, because filling both of them counts as a
        // change in checkIfPasswordsAreChanged.
        fvFirstName.getEditText().addTextChangedListener(watcher);
        fvLastName.getEditText().addTextChangedListener(watcher);
        fvOldPassword.getEditText().addTextChangedListener(watcher);
        fvNewPassword.getEditText().addTextChangedListener(watcher);
        fvEmail.getEditText().addTextChangedListener(watcher);

        // First letter of the sentence should be capitalized.
        fvFirstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        fvLastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        fvEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Hide passwords
        refreshPasswordHiddenState(true);

        fvEmail.getEditText().setEllipsize(TextUtils.TruncateAt.END);
        fvEmail.getEditText().setSingleLine();

        // Saves the key listener and then removes it, so the email text cannot be typed into until
        // its field gains focus.
        emailKeyListener = fvEmail.getEditText().getKeyListener();
        fvEmail.getEditText().setKeyListener(null);

        // Names are capped at 25 characters and passwords at 18.
        fvFirstName.setMaxCharacters(MAX_CHARACTERS_NAME);
        fvLastName.setMaxCharacters(MAX_CHARACTERS_NAME);
        fvOldPassword.setMaxCharacters(MAX_CHARACTERS_PASSWORD);
        fvNewPassword.setMaxCharacters(MAX_CHARACTERS_PASSWORD);

        // The save and logout buttons are cast to CardView here. Below Lollipop, corner-overlap
        // padding is turned off for both.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ((CardView) btnLogout).setPreventCornerOverlap(false);
            ((CardView) btnSave).setPreventCornerOverlap(false);
        }

        btnSave.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        cbShowPassword.setOnCheckedChangeListener(this);

        // Move the focus away from the input fields
        pictureLayout.requestFocus();

        // Fills the fields from the service profile. setOriginalValues must come after this step,
        // or the snapshots would hold the empty initial text and any loaded value would count as a
        // change.
        initWithUserDetails(TFService.getTFInstance().getProfile());
        setOriginalValues();
        ivProfilePhoto.setOnClickListener(this);

    }

    /**
     * Sets the original values of the email, first name, and last name.
     * This is used for computing the visibility of the save button.
     */
    public final void setOriginalValues() {
        // Stores the raw getText values. The check methods trim the current text before comparing
        // it with these.
        originalFirstName = fvFirstName.getText();
        originalLastName = fvLastName.getText();
        originalEmail = fvEmail.getText();
    }

    /**
     * Populates the ui fields with the user details of the profile.
     *
     * @param profile the profile of the user
     */
    @SuppressWarnings("SuspiciousNameCombination")
    protected void initWithUserDetails(ProfileSettings profile) {

        // A locally remembered picture URI, which onPhotoPicked stores, takes priority. The
        // profile's URL is used only when none is stored.
        String profilePictureUrl = Preferences.Profile.getPictureUri();

        if (TextUtils.isEmpty(profilePictureUrl)) {
            profilePictureUrl = profile.getProfilePicUrl();
        }

        setProfilePicture(profilePictureUrl);

        // Availability is checked on the service's profile, while the number is read from the
        // profile argument.
        if (TFService.getTFInstance().getProfile().hasPingerNumber()) {
            final String formattedPhoneNumber = DurationFormatter.format(profile
                            .getPingerNumber());
            DebugChecksBase.checkArgument(BuildFlags.DEBUG && !TextUtils.isEmpty(formattedPhoneNumber), " Phone number is empty !");
            tvPhoneNumber.setText(formattedPhoneNumber);
        }

        // Setting the content fires the text watcher, and the line below then forces the save
        // button to invisible.
        fvFirstName.setEditTextContent(profile.getFirstName());
        fvLastName.setEditTextContent(profile.getLastName());
        btnSave.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(profile.getEmail())) {
            fvEmail.setEditTextContent(profile.getEmail());
        }

        // The email hint is set whether or not an email was present.
        fvEmail.setHintText(getString(R.string.register_email_hint));
    }

    /**
     * Sets the users current profile photo. can handle string url paths or url's directly.
     *
     * @param profilePictureUrl the url of the profile photo
     */
    private void setProfilePicture(String profilePictureUrl) {
        // Get the profile picture through the imageloader
        ivProfilePhoto.setMaxSize(ViewHelpers.dpToPx(200), ViewHelpers.dpToPx(200));
        // The large avatar is shown both before loading and when loading fails.
        ivProfilePhoto.setDefaultImageResId(R.drawable.avatar_icon_large);
        ivProfilePhoto.setErrorImageResId(R.drawable.avatar_icon_large);
        ivProfilePhoto.setPreserveOldPictureWhileLoading(true);

        // Set a scale type based on if we've gotten a previous image or not
        if (TextUtils.isEmpty(ivProfilePhoto.getImageUrl()))
            ivProfilePhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
        else {
            // The scale type depends on whether the view already had a URL before this call. The
            // first load uses FIT_CENTER, and later loads, such as after picking a photo, use
            // CENTER_CROP.
            ivProfilePhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ivProfilePhoto.setImageUrl(profilePictureUrl);


        // A new MyAccountPhotoListener is attached on every call, and each one receives this
        // fragment.
        ivProfilePhoto.setOnImageLoadListener(new MyAccountPhotoListener(this));

    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Unknown ids fall through to the default case and do
        // nothing.
        switch (view.getId()) {
            case R.id.tv_forgot_password:
                // When offline, a no-network message is shown with no tag and no request is made.
                if (!NetworkState.isConnected()) {
                    DialogHelper.showDialog(getActivity()
                                    .getSupportFragmentManager(),
                            DialogHelper.newMessageDialog(
                                    getString(R.string.error_no_network), null), null);
                    break;
                }

                // The sending dialog is shown before the request is enqueued. onRequestCompleted
                // later handles the result.
                DialogHelper.showDialog(getActivity()
                                .getSupportFragmentManager(),
                        DialogHelper.newMessageDialogFromResource(getActivity(),
                                R.string.sending), TAG_SENDING_DIALOG);
                // Uses the username of the service's current profile.
                onForgotPasswordClicked();
                break;
            // Reachable only while the button is visible, which refreshSaveButtonVisibility allows
            // only when at least one check method reports a change.
            case R.id.btn_save:
                validateAndSaveChanges();
                break;
            case R.id.btn_logout:
                AnalyticsEvent.create("logout").to(AnalyticsEvent.Provider.FB).log();
                onClickLogout();
                break;
            // The keyboard is hidden first so that it does not stay over the picker the activity
            // opens.
            case R.id.iv_profile_photo:
                hideSoftKeyboard();
                if (myAccountFragmentCallbacks != null) {
                    // let the activity open the photo picker
                    myAccountFragmentCallbacks.openPhotoPicker();
                }
                break;
            // Logs to two providers and then opens ChangePingerNumberActivity. onResume refreshes
            // the number label when this screen comes back.
            case R.id.my_number_layout_container:
                // logging analytics when clicking on change number in my account
                AnalyticsEvent.create("change_number").to(AnalyticsEvent.Provider.FB, AnalyticsProviders.DEFAULT).log();
                Intent changeNumberContainer = new Intent(getActivity(), ChangePingerNumberActivity.class);
                startActivity(changeNumberContainer);
                break;
            default:
                break;
        }
    }

    /**
     * Makes the request for the password to be sent.
     */
    @SuppressWarnings("rawtypes")
    protected void onForgotPasswordClicked() {

        Request request = new ForgotPasswordRequest(
                TFService.getTFInstance().getProfile().getUsername());
        request.enqueue();
    }

    /**
     * Handles three independent parts in order: the password pair, the names and the email. A part
     * that fails validation shows an error or takes focus without stopping the other parts. For
     * example, with an invalid new password and a changed valid last name, the password error is
     * displayed, the last name is saved, and the sync still runs.
     */
    @SuppressWarnings("rawtypes")
    protected void validateAndSaveChanges() {

        int oldPasswordValidationErrorCode, newPasswordValidationErrorCode;
        boolean passwordCorrect;
        boolean passwordRequestPassed = false;
        boolean passwordChanged = false;

        // Runs only when both password fields hold non-blank text. A single filled field is
        // ignored.
        if (checkIfPasswordsAreChanged()) {
            AnalyticsEvent.create("Account Info").to(AnalyticsProviders.DEFAULT).param("Account Info", "Password").log();
            // Validate old password
            oldPasswordValidationErrorCode = PhoneValidator.validatePassword(
                    fvOldPassword.getText(), true);
            // A code of 0 means valid. Any other code is turned into a message by
            // PhoneValidator.getErrorMessage.
            if (oldPasswordValidationErrorCode != 0) {
                fvOldPassword.setErrorText(PhoneValidator.getErrorMessage(
                        getActivity(), oldPasswordValidationErrorCode));
                fvOldPassword.setErrorTextViewVisibility(true);
            } else {
                fvOldPassword.setErrorText("");
                fvOldPassword.setErrorTextViewVisibility(false);
            }
            // validate new password
            newPasswordValidationErrorCode = PhoneValidator
                    .validateNewPassword(fvNewPassword.getText());
            if (newPasswordValidationErrorCode != 0) {
                fvNewPassword.setErrorText(PhoneValidator.getErrorMessage(
                        getActivity(), newPasswordValidationErrorCode));
                fvNewPassword.setErrorTextViewVisibility(true);
            } else {
                fvNewPassword.setErrorText("");
                fvNewPassword.setErrorTextViewVisibility(false);
            }

            // The change-password request is enqueued only when both codes are 0. Otherwise the
            // errors stay visible and no request is sent.
            passwordCorrect = (newPasswordValidationErrorCode == 0)
                    && (oldPasswordValidationErrorCode == 0);

            // If Both the password validation is successful here,
            // make network call
            if (passwordCorrect) {
                passwordRequestPassed = true;
                Request changePasswordRequest = new ChangePasswordRequest(
                        fvOldPassword.getText(), fvNewPassword.getText());
                changePasswordRequest.enqueue();
            } else {
                passwordRequestPassed = false;
            }
        }

        // The name and email edits below are written into this shared profile object, and
        // updateProfileAndSync sends them afterwards.
        ProfileSettings profile = TFService.getTFInstance().getProfile();

        if (checkIfFirstNameIsChanged()) {
            AnalyticsEvent.create("Account Info").to(AnalyticsProviders.DEFAULT).param("Account Info", "First Name").log();
            AnalyticsEvent.create("update user name").to(AnalyticsEvent.Provider.FB).commit();
            // First name is changed
            if (!PhoneValidator.validateField(fvFirstName)) {
                // A failed validation leaves originalFirstName unchanged, so the save button stays
                // visible for a retry.
                setFocus(fvFirstName.getEditText());
            } else {
                // Stores the untrimmed field text, while the change check compares the trimmed
                // text. The snapshot is taken back from the profile so that later checks compare
                // against what was saved.
                profile.setFirstName(fvFirstName.getText());
                originalFirstName = profile.getFirstName();
                AnalyticsHelper.AppboyHelper.setFirstName(profile.getFirstName());
                // Despite its name, this flag records that a profile field (first name, last name
                // or email) was accepted, and it is what triggers the sync below.
                passwordChanged = true;
            }
        }

        // Follows the same rules as the first name: a blank value is never treated as a change,
        // and invalid input only moves focus.
        if (checkIfLastNameIsChanged()) {
            AnalyticsEvent.create("Account Info").to(AnalyticsProviders.DEFAULT).param("Account Info", "Last Name").log();
            AnalyticsEvent.create("update user name").to(AnalyticsEvent.Provider.FB).commit();
            // Last name is changed.
            if (!PhoneValidator.validateField(fvLastName)) {
                setFocus(fvLastName.getEditText());
            } else {
                profile.setLastName(fvLastName.getText());
                AnalyticsHelper.AppboyHelper.setLastName(profile.getLastName());
                originalLastName = profile.getLastName();
                passwordChanged = true;
            }
        }

        // check the validity of the email
        if (checkIfEmailIsChanged()) {
            // Validated like the passwords, with 0 meaning valid and any other code shown as an
            // inline error.
            int email_validation_code = PhoneValidator.validateEmail(fvEmail.getText());
            if (email_validation_code != 0) {
                fvEmail.setErrorText(PhoneValidator.getErrorMessage(getActivity(), email_validation_code));
                fvEmail.setErrorTextViewVisibility(true);
            } else {
                fvEmail.setErrorText("");
                fvEmail.setErrorTextViewVisibility(false);
                // this will be used to update the email address to the user profile
                String email = fvEmail.getText();
                // The snapshot is updated immediately, so the email no longer counts as changed
                // when visibility is recomputed.
                profile.setEmail(email);
                originalEmail = email;
                passwordChanged = true;
                // ask the user to verify the new email
                Toast t = Toast.makeText(getActivity(), getString(R.string.verify_email, email), Toast.LENGTH_LONG);
                t.show();
            }
        }

        // If nothing was accepted or sent, no dialog appears and the save button keeps its state.
        if (passwordRequestPassed || passwordChanged) {
            // Display the sending dialog
            DialogHelper.showDialog(getActivity()
                            .getSupportFragmentManager(),
                    DialogHelper.newMessageDialogFromResource(getActivity(),
                            R.string.sending), TAG_SENDING_DIALOG);
            // Send profile details if changed
            if (passwordChanged)
                TFService.getTFInstance().updateProfileAndSync();

            // Recomputed after the snapshots were updated. The button hides only if no other field
            // still differs, for example if the password fields are now empty.
            refreshSaveButtonVisibility();
        }
    }

    /**
     * Moves focus to the field, puts the cursor after the last character, and asks the keyboard to
     * show.
     */
    private void setFocus(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        InputMethodManager input = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is showing.
        input.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Empties both password fields and their error texts. Emptying them also fires the watcher,
     * which can hide the save button.
     */
    public final void clearPasswordFields() {
        fvOldPassword.setEditTextContent("");
        fvOldPassword.setErrorText("");
        fvNewPassword.setEditTextContent("");
        fvNewPassword.setErrorText("");
    }

    /**
     * The analytics event is logged before the activity check, so it is recorded even when no
     * dialog can be shown.
     */
    protected void onClickLogout() {
        AnalyticsEvent.create("Settings").to(AnalyticsProviders.DEFAULT).param("Settings", "Logout").log();
        if (getActivity() == null || getActivity().isFinishing())
            return;

        // Shows a cancelable confirmation dialog. The answer comes back through
        // onDialogButtonClick, matched by TAG_LOGOUT_DIALOG.
        DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                DialogHelper
                        .newNeutralButtonDialogCancelable(
                                getString(R.string.dialog_message_logout),
                                getString(R.string.dialog_title_logout), -1,
                                getString(R.string.logout), getString(R.string.cancel),
                                true), TAG_LOGOUT_DIALOG);

    }

    @Override
    public void onDismiss(DialogFragment dialog) {
    }

    @Override
    public void onCancel(DialogFragment dialog) {
    }

    /**
     * Dialogs without the logout tag are ignored here. On the logout dialog, the positive button
     * continues logging out and the negative button only logs analytics.
     */
    @Override
    public void onDialogButtonClick(int buttonid, DialogFragment dialog) {
        if (TAG_LOGOUT_DIALOG.equals(dialog.getTag())) {
            if (Dialog.BUTTON_POSITIVE == buttonid) {
                // logout confirmed, lets do it
                //Analytics
                AnalyticsEvent.create("logout confirmation").to(AnalyticsEvent.Provider.FB).param("clicks", "Log Out").log();
                continueLogout();

            } else if (Dialog.BUTTON_NEGATIVE == buttonid) {
                AnalyticsEvent.create("logout confirmation").to(AnalyticsEvent.Provider.FB).param("clicks", "cancel").log();
            }
        }
    }

    /**
     * Runs LogoutTask, built with this fragment, through TaskExecutor with an empty argument
     * array.
     */
    protected void continueLogout() {
        TaskExecutor.execute(new LogoutTask(this), new Void[0]);
    }

    /**
     * A checked box means the passwords are shown, so the hidden flag passed on is the inverse of
     * isChecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_show_password) {
            refreshPasswordHiddenState(!isChecked);
        }
    }

    /**
     * When offline, nothing is uploaded and the displayed picture stays as it was.
     */
    public void onPhotoPicked(String absoluteImagePath) {

        if (!NetworkState.isConnected()) {
            DialogHelper.showDialog(getActivity()
                            .getSupportFragmentManager(),
                    DialogHelper.newMessageDialog(
                            getString(R.string.error_no_network), null), null);
            return;
        }

        // An empty path shows an error toast. A non-empty path is uploaded and displayed at the
        // same time.
        if(!TextUtils.isEmpty(absoluteImagePath)) {
            Request uploadRequest =
                new ProfileImageUploadRequest(absoluteImagePath);
                // The upload is enqueued as a background request. The picture updates locally
                // without waiting for it.
                uploadRequest.setBackground(true);
            uploadRequest.enqueue();

            AnalyticsEvent.create("Account Info").to(AnalyticsProviders.DEFAULT).param("Account Info", "Profile Picture").log();
            AnalyticsEvent.create("profile photo").to(AnalyticsEvent.Provider.FB).commit();
            // Display the picked picture right away
            String imageUri = Uri.fromFile(new File(absoluteImagePath)).toString();
            setProfilePicture(imageUri);
            // Remember the uri of the picked picture
            Preferences.Profile.setPictureUri(imageUri);
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.invalid_image_for_profile), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The true passed from onViewCreated hides both passwords at start. Afterwards only the
     * checkbox calls this method.
     */
    private void refreshPasswordHiddenState(boolean isPasswordHidden) {
        // Keep the cursor positions while switching the password visibility
        int newPasswordSelectionEnd = fvNewPassword.getEditText().getSelectionEnd();
        // The cursor ends are read before visibility is toggled and set again afterwards, so
        // switching does not move the caret. A value of -1, meaning no selection, is not restored.
        int oldPasswordSelectionEnd = fvOldPassword.getEditText().getSelectionEnd();
        ViewHelpers.togglePasswordVisibility(fvNewPassword.getEditText(), !isPasswordHidden);
        ViewHelpers.togglePasswordVisibility(fvOldPassword.getEditText(), !isPasswordHidden);
        if (newPasswordSelectionEnd != -1) {
            fvNewPassword.getEditText().setSelection(newPasswordSelectionEnd);
        }
        if (oldPasswordSelectionEnd != -1) {
            fvOldPassword.getEditText().setSelection(oldPasswordSelectionEnd);
        }
    }

    /**
     * Checks whether both password fields are filled in
     *
     * @return true if the passwords fields are not empty, false otherwise
     */
    private boolean checkIfPasswordsAreChanged() {
        // Text made only of whitespace, such as "   ", counts as empty after trim.
        return !TextUtils.isEmpty(fvOldPassword.getText().trim()) && !TextUtils
                .isEmpty(fvNewPassword.getText().trim());
    }

    /**
     * Checks whether the first name is changed or not
     *
     * @return true if the first is changed, false otherwise.
     */
    private boolean checkIfFirstNameIsChanged() {
        // A null snapshot, as happens before setOriginalValues runs, or a blank field both yield
        // false. For example, an original of "Ann" with typed text "Ann " trims to "Ann" and is
        // not a change.
        String firstName = fvFirstName.getText().trim();
        return originalFirstName != null && !TextUtils.isEmpty(firstName) && !originalFirstName
                .equals(firstName);
    }

    /**
     * Checks whether the last name is changed or not.
     *
     * @return true if changed, false otherwise.
     */
    private boolean checkIfLastNameIsChanged() {
        String lastName = fvLastName.getText().trim();
        return originalLastName != null && !TextUtils.isEmpty(lastName) && !originalLastName
                .equals(lastName);
    }

    /**
     * Checks whether the email is changed or not.
     *
     * @return true if changed, false otherwise.
     */
    private boolean checkIfEmailIsChanged() {
        String email = fvEmail.getText().trim();
        return originalEmail != null && !TextUtils.isEmpty(email) && !originalEmail
                .equals(email);
    }

    /*
     *
     * (non-Javadoc)
     *
     * @see
     * android.widget.TextView.OnEditorActionListener#onEditorAction(android.
     * widget.TextView, int, android.view.KeyEvent)
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event comes from a soft-keyboard action, and ACTION_DOWN comes from a hardware
        // key. Other key phases are not handled.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only fields whose IME action is DONE take this path. onFocusChange gives DONE to the
            // email field.
            if (v.getImeOptions() == EditorInfo.IME_ACTION_DONE) {
                fvEmail.getEditText().clearFocus();
                hideSoftKeyboard();
                refreshSaveButtonVisibility();
                // The visibility is refreshed just above, so saving happens only when some field
                // really differs.
                if (btnSave.getVisibility() == View.VISIBLE) {
                    validateAndSaveChanges();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Applies only when a text view gains focus. Losing focus changes nothing.
        if (v instanceof TextView) {
            if (hasFocus) {
                TextView targetView = (TextView) v;
                // get parent id layout
                View innerLayout = (View) v.getParent();
                // The edit text sits two levels inside its form view, so the grandparent's id
                // identifies which form field gained focus.
                View outerLayout = (View) innerLayout.getParent();
                if (outerLayout.getId() == fvEmail.getId()) {
                    targetView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    // The email field becomes typeable only while it has focus. Focusing any other
                    // field removes its key listener again and gives that field a NEXT action.
                    fvEmail.getEditText().setKeyListener(emailKeyListener);

                } else {
                    targetView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    fvEmail.getEditText().setKeyListener(null);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on anything other than the five form views, such as the content layout, hides
        // the keyboard.
        if (v.getId() != R.id.fv_old_password
                && v.getId() != R.id.fv_new_password
                && v.getId() != R.id.fv_first_name
                && v.getId() != R.id.fv_last_name
                && v.getId() != R.id.fv_email) {
            hideSoftKeyboard();
        }
        // Returns false so the touch is not consumed and normal click and focus handling still
        // runs.
        return false;
    }

    public void hideSoftKeyboard() {

        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The save button's window token is used because it belongs to the fragment's window.
        imm.hideSoftInputFromWindow(btnSave.getWindowToken(), 0);
    }

    /**
     * Refresh visibility of save button. It is shown only when one of the
     * fields has been changed.
     */
    protected void refreshSaveButtonVisibility() {
        // The button is shown when at least one check reports a change and made invisible
        // otherwise.
        btnSave.setVisibility((checkIfPasswordsAreChanged()
                || checkIfFirstNameIsChanged() || checkIfLastNameIsChanged() ||
                checkIfEmailIsChanged())
                ? View.VISIBLE : View.INVISIBLE);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onRequestCompleted(Request request, Message message) {
        // The result message is passed to PasswordChangeResultTask through runSafely, and then to
        // the base class.
        runSafely(new PasswordChangeResultTask(this, message));
        super.onRequestCompleted(request, message);
    }

    /**
     * Shows the password-sent message under its own tag.
     */
    public void showPasswordResetDialog() {
        DialogHelper.showDialog(getActivity()
                        .getSupportFragmentManager(),
                DialogHelper.newMessageDialog(
                        getString(R.string.notification_password_sent), null),
                TAG_PASSWORD_SENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume, so a number changed in ChangePingerNumberActivity shows when
        // the user returns. Unlike initWithUserDetails, it does not check hasPingerNumber first.
        tvPhoneNumber.setText(DurationFormatter.format(TFService.getTFInstance().getProfile().getPingerNumber()));
    }

}
