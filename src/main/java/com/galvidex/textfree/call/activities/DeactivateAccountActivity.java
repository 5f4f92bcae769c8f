package com.galvidex.textfree.call.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import app.core.DeactivateAccountRequest;
import app.core.DialogHelper;
import app.core.EventBus;
import app.core.MessageDescriptions;
import app.core.NavigationAction;

/**
 * Deactivates the user's account: after the user confirms, the deactivation request is sent; when
 * the server accepts it, the user is logged out on this device and taken back to Welcome.
 */
public class DeactivateAccountActivity extends TFActivity {

    private static final String TAG_CONFIRMATION = "deactivate_account_confirmation";
    private static final String TAG_PROGRESS = "deactivate_account_progress";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(2169, this);
        // After recreation the confirmation dialog is restored by the fragment manager.
        if (savedInstanceState == null) {
            DialogHelper.showDialog(getSupportFragmentManager(),
                    DialogHelper.newNeutralButtonDialogCancelable(
                            getString(R.string.deactivate_account_message),
                            getString(R.string.deactivate_account_title), -1,
                            getString(R.string.deactivate_account_button), getString(R.string.button_cancel),
                            true),
                    TAG_CONFIRMATION);
        }
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        getSupportActionBar().setTitle(getString(R.string.deactivate_account_title));
    }

    @Override
    public void onDialogButtonClick(int which, DialogFragment dialog) {
        if (TAG_CONFIRMATION.equals(dialog.getTag())) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                DialogHelper.showDialog(getSupportFragmentManager(),
                        DialogHelper.newMessageDialogFromResourceCancelable(this, R.string.sending, false),
                        TAG_PROGRESS);
                new DeactivateAccountRequest().enqueue();
            } else {
                finish();
            }
        } else {
            super.onDialogButtonClick(which, dialog);
        }
    }

    @Override
    public void onCancel(DialogFragment dialog) {
        if (TAG_CONFIRMATION.equals(dialog.getTag())) {
            finish();
        } else {
            super.onCancel(dialog);
        }
    }

    @Override
    public boolean onSuccessMessage(Message msg) {
        if (msg.what == 2169) {
            DialogHelper.dismissDialog(getSupportFragmentManager(), TAG_PROGRESS);
            // The account is gone on the server; the local session ends the way a logout does.
            new LogoutTask(false, "Deactivate Account").execute();
            return true;
        }
        return super.onSuccessMessage(msg);
    }

    @Override
    public boolean onErrorMessage(Message msg) {
        if (msg.what == 2169) {
            DialogHelper.dismissDialog(getSupportFragmentManager(), TAG_PROGRESS);
            // Network errors get the common network alert from the base class.
            if (!MessageDescriptions.isIOError(msg)) {
                DialogHelper.showDialog(getSupportFragmentManager(),
                        DialogHelper.newMessageDialog(getString(R.string.generic_error), null), null);
            }
        }
        return super.onErrorMessage(msg);
    }

    @Override
    protected void doAfterLogout(String number) {
        Intent intent = new Intent(this, Welcome.class);
        NavigationAction.WELCOME.infest(intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
