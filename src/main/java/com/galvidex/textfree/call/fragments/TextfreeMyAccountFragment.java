/*
 * Adjusts the account screen: the email field is read-only and prefers the forgot-password email,
 * and logging out without a verified email first asks whether the user remembers the password.
 * That dialog carries a tag, so onDialogButtonClick can tell its buttons from other dialogs: one
 * continues the logout, the other opens the password reset screen with the account details. Every
 * dialog cancel, tagged or not, records a cancel click event after the base handling.
 */
package com.galvidex.textfree.call.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ResetPasswordActivity;
import com.galvidex.textfree.call.app.TFService;

import app.core.AnalyticsEvent;
import app.core.ComponentAnnotation;
import app.core.DialogHelper;
import app.core.ProfileSettings;
import app.core.UniqueIdHolder;

@ComponentAnnotation
public class TextfreeMyAccountFragment extends MyAccountFragment {

    /**
     * Shared by onClickLogout when showing the dialog and onDialogButtonClick when matching
     * clicks; changing one side without the other sends the clicks to the base class.
     */
    private static final String TAG_RESET_PASSWORD_DIALOG = "reset_password_dialog";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fvEmail.setEnabled(false);
    }

    @Override
    protected void initWithUserDetails(ProfileSettings profileSettings) {
        super.initWithUserDetails(profileSettings);
        // Only a non-empty forgot-password email replaces what the base class filled in.
        if (!TextUtils.isEmpty(profileSettings.getForgotPasswordEmail())) {
            fvEmail.setEditTextContent(profileSettings.getForgotPasswordEmail());
        }
    }

    @Override
    public void showPasswordResetDialog() {
        // Shown without a tag, so its button clicks fall through to the base onDialogButtonClick.
        DialogFragment dialogFragment = DialogHelper.newButtonDialog(getString(R.string.reset_pass_check_email), getString(R.string.reset_pass_check_email_title), -1, getString(R.string.reset_pass_check_email_button_okay));
        DialogHelper.showDialog(getActivity().getSupportFragmentManager(), dialogFragment, null);
    }

    @Override
    public void onDialogButtonClick(int buttonId, DialogFragment dialog) {
        if (TAG_RESET_PASSWORD_DIALOG.equals(dialog.getTag())) {
            // Positive continues the logout and negative opens the reset screen; any other button
            // id on this dialog does nothing.
            if (DialogInterface.BUTTON_POSITIVE == buttonId) {
                AnalyticsEvent.create("remember your password")
                        .withKey(AnalyticsEvent.AnalyticsEventKey.FB)
                        .addParam("clicks", "Log Out")
                        .send();
                continueLogout();
            } else if (DialogInterface.BUTTON_NEGATIVE == buttonId) {
                AnalyticsEvent.create("remember your password")
                        .withKey(AnalyticsEvent.AnalyticsEventKey.FB)
                        .addParam("clicks", "Reset Password")
                        .send();
                Intent goToResetPass = new Intent(getContext(), ResetPasswordActivity.class);
                // Prefers the profile's forgot-password email and falls back to the stored
                // credential email when that is empty.
                goToResetPass.putExtra("email_address", !TextUtils.isEmpty(TFService.getTFInstance().getProfile().getForgotPasswordEmail()) ?
                        TFService.getTFInstance().getProfile().getForgotPasswordEmail() : Preferences.Credentials.getEmail());
                // The user id goes in as a Long extra, and isAccountAssociatedToDevice is always
                // true from this screen.
                goToResetPass.putExtra("accountId", Long.valueOf(TFService.getTFInstance().getProfile().getUserId()));
                goToResetPass.putExtra("isAccountAssociatedToDevice", true);
                startActivity(goToResetPass);
            }
        } else {
            super.onDialogButtonClick(buttonId, dialog);
        }
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        super.onCancel(dialog);
        AnalyticsEvent.create("remember your password")
                .withKey(AnalyticsEvent.AnalyticsEventKey.FB)
                .addParam("clicks", "cancel")
                .send();
    }

    @Override
    protected void onClickLogout() {
        // The prompt appears only while the activity is alive and the profile has no verified
        // email; otherwise logout goes straight to the base handling.
        if (getActivity() != null && !getActivity().isFinishing() && TextUtils.isEmpty(TFService.getTFInstance().getProfile().getVerifiedEmail())) {
            AnalyticsEvent.create("Settings")
                    .withKey(UniqueIdHolder.uniqueIdProvider)
                    .addParam("Settings", "Logout")
                    .send();
            DialogFragment dialog = DialogHelper
                    .newNeutralButtonDialogCancelable(
                            getString(R.string.remember_password_text),
                            getString(R.string.remember_password_title),
                            -1,
                            getString(R.string.logout),
                            getString(R.string.reset_password), true);
            DialogHelper.showDialog(getActivity().getSupportFragmentManager(), dialog, TAG_RESET_PASSWORD_DIALOG);
        } else {
            super.onClickLogout();
        }
    }
}
