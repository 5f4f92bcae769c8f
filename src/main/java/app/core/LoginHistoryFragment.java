/*
 * Lists accounts used before on this device, lets the user check one, then opens login prefilled
 * with its email or asks for a password reset link. onAttach registers for results 2196 (past
 * accounts) and 1057 (reset link). onViewCreated binds views, sets listeners and enqueues the
 * accounts request. onRequestCompleted turns each result into a small Runnable task run through
 * runSafely. Those tasks and the dialog callbacks come back into this fragment. Checking one row
 * unchecks the rest and enables both action buttons.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.TextfreeLogin;
import com.galvidex.textfree.call.activities.TfAssignNumber;
import com.galvidex.textfree.call.ui.RecentAccountItemView;

import java.util.ArrayList;
import java.util.List;

public class LoginHistoryFragment extends BaseFragment implements View.OnClickListener, DialogHelper.DialogListener, RecentAccountItemView.RecentAccountListener, ContactUsDialog.ContactUsListener {
    /**
     * Holds one view per entry of accounts, in the same order, and is rebuilt together with the
     * container by updateAccountViews.
     */
    private List<RecentAccountItemView> accountItemViews = new ArrayList<>();
    /**
     * Package-visible; this class only reads it, when building rows and when matching the checked
     * row.
     */
    List<ConversationRecord> accounts = new ArrayList<>();
    private TextView doNotSeeAccountButton;
    private LinearLayout itemContainer;
    private TextView loginButton;
    /**
     * Holds 0 until updateSelectedAccountId finds a record that matches the checked row.
     */
    private long selectedAccountId;
    private TextView sendResetLinkButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both codes match the request results handled in onRequestCompleted; without these
        // registrations those results would not reach this fragment.
        EventBus.getInstance().addListener(2196, this);
        EventBus.getInstance().addListener(1057, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_history_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initListeners reads the button fields that initViews assigns, and the
        // request goes out only once the container exists to receive rows.
        initViews(view);
        initListeners();
        requestPastAccounts();
    }

    final void updateAccountViews() {
        // Both the container and the list are cleared before the loop, so indices stay aligned and
        // no old row survives. Any previous check is lost, but the buttons keep their last enabled
        // state.
        this.itemContainer.removeAllViews();
        this.accountItemViews.clear();
        for (int i = 0; i < this.accounts.size(); i++) {
            ConversationRecord account = this.accounts.get(i);
            RecentAccountItemView recentAccountItemView = new RecentAccountItemView(getActivity());
            DebugChecksBase.check(BuildFlags.ENABLED && account != null, "authAccount cannot be empty");
            // A null account throws here whatever the check above does. The second argument is
            // pictureUrl, which updateSelectedAccountId later compares with the row's getEmail().
            recentAccountItemView.bind(account.getFirstName(), account.getPictureUrl(), account.getLastName(), account.getPictureLocalPath());
            recentAccountItemView.setRecentAccountListener(this);
            this.accountItemViews.add(recentAccountItemView);
            this.itemContainer.addView(recentAccountItemView);
        }
    }

    private void requestPastAccounts() {
        // Event 4008 goes out before the request; onRequestCompleted posts 4009 for every
        // completed request, success or not.
        EventBus.getInstance().post(4008);
        new GetPastAuthAccountsRequest().enqueue();
    }

    @Override
    public void onRequestCompleted(Request request, Message message) {
        EventBus.getInstance().post(4009);
        // An IO error also takes this first branch; for example, a 1057 result that failed with an
        // IO error still shows the reset-link-sent dialog.
        if (!MessageDescriptions.isError(message) || MessageDescriptions.isIOError(message)) {
            switch (message.what) {
                case 1057:
                    runSafely(new ResetLinkSentDialogTask(this));
                    break;
                case 2196:
                    // Only an AccountsResult payload is passed on; any other payload is ignored
                    // and the list stays as it was.
                    if (message.obj != null && message.obj instanceof GetPastAuthAccountsRequest.AccountsResult) {
                        runSafely(new GreetingResultUpdater(this, (GetPastAuthAccountsRequest.AccountsResult) message.obj));
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (message.what) {
                case 1057:
                    // Only error codes 100 and 119 open the contact-us reset link dialog; any
                    // other error on 1057 shows nothing.
                    switch (message.arg2) {
                        case 100:
                        case 119:
                            runSafely(new ResetLinkDialogTask(this));
                            break;
                        default:
                            break;
                    }
                    break;
                case 2196:
                    // A failed accounts request that is not an IO error shows the generic error
                    // dialog, tagged "error_dialog".
                    runSafely(new ShowGenericErrorTask(this));
                    break;
                default:
                    break;
            }
        }
        // The base class is called after this dispatch, for every result code.
        super.onRequestCompleted(request, message);
    }

    private void initViews(View view) {
        this.doNotSeeAccountButton = (TextView) view.findViewById(R.id.tv_do_not_see_account);
        this.loginButton = (TextView) view.findViewById(R.id.tv_login);
        this.sendResetLinkButton = (TextView) view.findViewById(R.id.tv_send_reset_link);
        this.itemContainer = (LinearLayout) view.findViewById(R.id.item_container);
        // The info label and the "don't see account" button use the regular weight, and the two
        // action buttons use the medium weight.
        FontUtils.applyFont(getContext(), (TextView) view.findViewById(R.id.tv_recent_account_info), "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(getContext(), this.doNotSeeAccountButton, "fonts/Roboto-Regular.ttf");
        FontUtils.applyFont(getContext(), this.loginButton, "fonts/Roboto-Medium.ttf");
        FontUtils.applyFont(getContext(), this.sendResetLinkButton, "fonts/Roboto-Medium.ttf");
    }

    private void initListeners() {
        this.doNotSeeAccountButton.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.sendResetLinkButton.setOnClickListener(this);
    }

    private void uncheckAllItems() {
        for (RecentAccountItemView checked : this.accountItemViews) {
            checked.setChecked(false);
        }
    }

    // Returns the checked item and also updates the selected account id
    private RecentAccountItemView getCheckedItem() {
        // The first checked row wins; setItemChecked keeps at most one row checked, so in practice
        // there is only one candidate.
        for (RecentAccountItemView recentAccountItemView : this.accountItemViews) {
            if (recentAccountItemView.isChecked()) {
                updateSelectedAccountId(recentAccountItemView);
                return recentAccountItemView;
            }
        }
        return null;
    }

    private void updateSelectedAccountId(RecentAccountItemView recentAccountItemView) {
        for (ConversationRecord conversationRecord : this.accounts) {
            // Pairs where either string is empty are skipped. If several records match, the last
            // one's thread id is kept, and with no match the previous id remains.
            if (!(TextUtils.isEmpty(recentAccountItemView.getEmail()) || TextUtils.isEmpty(conversationRecord.getPictureUrl()))) {
                if (recentAccountItemView.getEmail().equals(conversationRecord.getPictureUrl())) {
                    this.selectedAccountId = conversationRecord.getThreadId();
                }
            }
        }
    }

    private void setItemChecked(RecentAccountItemView recentAccountItemView, boolean z) {
        // Unchecking everything first makes this a single choice. Toggling a row off leaves none
        // checked and both buttons disabled.
        uncheckAllItems();
        setButtonsEnabled(z);
        recentAccountItemView.setChecked(z);
    }

    private void setButtonsEnabled(boolean z) {
        Resources resources = getResources();
        // Enabled buttons use the primary color and disabled ones use the 26%-opacity variant; the
        // same choice is computed again for the reset button.
        int i = z ? R.color.primary_color : R.color.primary_26_opacity;
        this.loginButton.setTextColor(resources.getColor(i));
        this.loginButton.setEnabled(z);
        resources = getResources();
        i = z ? R.color.primary_color : R.color.primary_26_opacity;
        this.sendResetLinkButton.setTextColor(resources.getColor(i));
        this.sendResetLinkButton.setEnabled(z);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_do_not_see_account:
                // The tag "no_account_info_dialog" routes the button press to onDialogButtonClick.
                DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.newNeutralButtonDialog(getString(R.string.no_account_info), null, -1, getString(R.string.create_account_button_text), getString(R.string.back)), "no_account_info_dialog");
                return;
            case R.id.tv_login:
                openLogin();
                return;
            case R.id.tv_send_reset_link:
                // Nothing happens without a checked row. The checked row is looked up again for
                // the email, and 4008 is posted before the reset request goes out.
                if (getCheckedItem() != null) {
                    EventBus.getInstance().post(4008);
                    AnalyticsEvent.event("Reset PW").provider(UniqueIdHolder.uniqueIdProvider).param("Reset PW", "Send Reset Link").log();
                    AnalyticsEvent.event("Reset PW: Send Reset Link").provider(UniqueIdHolder.uniqueIdProvider).log();
                    new ResetPasswordRequest(getCheckedItem().getEmail(), ResetPasswordRequest.AddressType.EMAIL_ADDRESS, true).enqueue();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void openLogin() {
        // Without a checked row, login opens with no "account_email" extra.
        Intent intent = new Intent(getActivity(), TextfreeLogin.class);
        if (getCheckedItem() != null) {
            intent.putExtra("account_email", getCheckedItem().getEmail());
        }
        AppConfig.PurchaseLoggerLocator.startIntent(getActivity(), intent);
    }

    @Override
    public void onDismiss(DialogFragment dialogFragment) {
        // Dismissing or cancelling the reset-complete dialog leads to login, just as its button
        // press does.
        if ("send_reset_link_complete_dialog".equals(dialogFragment.getTag())) {
            openLogin();
        }
    }

    @Override
    public void onCancel(DialogFragment dialogFragment) {
        if ("send_reset_link_complete_dialog".equals(dialogFragment.getTag())) {
            openLogin();
        }
    }

    @Override
    public void onDialogButtonClick(int i, DialogFragment dialogFragment) {
        switch (dialogFragment.getTag()) {
            case "no_account_info_dialog":
                switch (i) {
                    // Code -2 opens TextfreeLogin and -1 opens TfAssignNumber; any other button
                    // code does nothing.
                    case -2:
                        AppConfig.PurchaseLoggerLocator.startActivity(getActivity(), TextfreeLogin.class);
                        return;
                    case -1:
                        AppConfig.PurchaseLoggerLocator.startActivity(getActivity(), TfAssignNumber.class);
                        return;
                    default:
                        return;
                }
            case "send_reset_link_complete_dialog":
                openLogin();
                return;
            default:
                return;
        }
    }

    @Override
    public void onItemToggled(View view, boolean z) {
        // The listener passes the row view itself, so the cast holds for rows built in
        // updateAccountViews.
        setItemChecked((RecentAccountItemView) view, z);
    }

    @Override
    public void onContentClick(String str) {
        // The text is copied before the contact-us screen opens, so it is already on the clipboard
        // there.
        AppConfig.ViewHelpers.copyToClipboard(getActivity(), str);
        AppConfig.PurchaseLoggerLocator.showContactUs(getActivity());
    }

    @Override
    public void onCopyClick(String str) {
        AppConfig.ViewHelpers.copyToClipboard(getActivity(), str);
    }

    @Override
    public void onCloseClick() {
        // Closing simply hands the press to the activity's back handling.
        getActivity().onBackPressed();
    }
}
