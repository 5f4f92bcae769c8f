/*
 * Handles result messages of MyAccountFragment's account requests, first removing the
 * "sending_dialog". For errors it reacts to only two pairs: 1017 with -6/120 shows a no-email
 * dialog, and 1041 with -6/119 clears the password fields and flags the old password. All other
 * errors are dropped silently. On success it calls setOriginalValues, then acts by code: 1017
 * shows the reset dialog, 1041 confirms the change and sends an event, and 2108 shares invite
 * text.
 */
package app.core;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.fragments.MyAccountFragment;

public class PasswordChangeResultTask implements Runnable {
    final MyAccountFragment fragment;
    final Message message;

    public PasswordChangeResultTask(MyAccountFragment fragment, Message message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        DialogHelper.removeDialog(this.fragment.getActivity().getSupportFragmentManager(), "sending_dialog");
        if (MessageDescriptions.isError(this.message)) {
            switch (this.message.what) {
                case 1017:
                    if (this.message.arg1 == -6 && this.message.arg2 == 120) {
                        DialogHelper.showDialog(this.fragment.getActivity().getSupportFragmentManager(), DialogHelper.newMessageDialog(this.fragment.getString(R.string.error_forgot_password_no_email), null), null);
                        return;
                    }
                    return;
                case 1041:
                    if (this.message.arg1 == -6 && this.message.arg2 == 119) {
                        this.fragment.clearPasswordFields();
                        // The old password field shows the validator's message for code -200, and
                        // its error text is made visible.
                        this.fragment.fvOldPassword.setErrorText(AppConfig.PhoneValidator.getErrorMessage(this.fragment.getActivity(), -200));
                        this.fragment.fvOldPassword.setErrorTextViewVisibility(true);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
        String message;
        switch (this.message.what) {
            case 1017:
                this.fragment.setOriginalValues();
                this.fragment.showPasswordResetDialog();
                return;
            case 1041:
                this.fragment.setOriginalValues();
                this.fragment.clearPasswordFields();
                DialogHelper.showDialog(this.fragment.getActivity().getSupportFragmentManager(), DialogHelper.newMessageDialog(this.fragment.getString(R.string.you_have_changed_your_password), null), null);
                AnalyticsEvent.create("change password").withKey(AnalyticsEvent.AnalyticsEventKey.FB).send();
                return;
            case 2108:
                this.fragment.setOriginalValues();
                // For 2108, message.obj must be an InviteMessageResult.
                message = ((SendInviteMessageRequest.InviteMessageResult) this.message.obj).getMessage();
                Preconditions2.check(BuildFlags.DEBUG && !TextUtils.isEmpty(message), "Invite message cannot be null or empty!");
                // Shares the invite text as plain text through a send chooser with no title.
                Intent i = new Intent("android.intent.action.SEND");
                i.putExtra("android.intent.extra.TEXT", message);
                i.setType("text/plain");
                this.fragment.startActivity(Intent.createChooser(i, null));
                return;
            default:
                return;
        }
    }
}
