/*
 * Screen for gaining voice minutes: it lists purchasable products, a rewarded-video item, an
 * additional-offers item and an optional survey item, and shows the minutes remaining. Each
 * onStart clears the product list and queries the billing inventory. When request 4019 completes,
 * ProductsUpdateRunnable calls updateProducts, which runs ProductLoadRunnable to fill the list;
 * 4026 shows a failure toast, and 2167 refreshes the minutes count, as do messages 2097, 2099 and
 * 2106. Choosing a product returns its SKU to the hosting activity in the selected_sku extra and
 * finishes that activity.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;
import com.galvidex.textfree.call.ui.MinutesItem;
import com.galvidex.textfree.call.voice.managers.VoiceManager;

import java.util.logging.Level;

/**
 * The fragment is registered with EventBus and RewardVideoManager in onAttach and removed from
 * both in onDetach, so events and video-state changes reach it only while it is attached.
 */
public class GetMinutesFragment extends BaseFragment implements View.OnClickListener, DialogHelper.DialogListener,
        MinutesItem.ProductClickListener, RewardVideoManager.StateListener {
    /**
     * Package-visible so ProductLoadRunnable can hide the spinner and append product items.
     */
    ProgressBar progressBar;
    LinearLayout minutesContainer;
    private TextView minutesLeftText;
    private MinutesItem watchVideoItem;
    private MinutesItem additionalOffersItem;
    private MinutesItem takeSurveyItem;
    private TextView eulaText;
    /**
     * Set from the hosting activity in onAttach. It stays null if the activity does not implement
     * MinutesCallback, and both places that use it check for null first.
     */
    private MinutesCallback callback;

    public static interface MinutesCallback {
        public void onDialogButton(final int buttonId, final DialogFragment fragment);

        /**
         * Receives the messages that handleMessage does not consume; its result becomes
         * handleMessage's return value.
         */
        public boolean onMessage(final Message message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Load the user interface
        View v = inflater.inflate(R.layout.get_minutes_fragment_layout, container, false);
        initViews(v);
        return v;
    }

    /**
     * Initializes the views of this layout.
     *
     * @param rootView Assigned rootView for the entire view.
     */
    private void initViews(View rootView) {
        // Enables this fragment's options menu so that onOptionsItemSelected is called.
        setHasOptionsMenu(true);
        takeSurveyItem = (MinutesItem) rootView.findViewById(R.id.take_survey);
        watchVideoItem = (MinutesItem) rootView.findViewById(R.id.watch_video);
        additionalOffersItem = (MinutesItem) rootView.findViewById(R.id.additional_offers);
        minutesContainer = (LinearLayout) rootView.findViewById(R.id.minutes_container);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_minutes);
        eulaText = (TextView) rootView.findViewById(R.id.eula_text);
        takeSurveyItem.setPrimaryText(getString(R.string.take_survey));
        takeSurveyItem.setProductClickListener(this);
        // The survey item is shown only when the preferences store reports ready; otherwise it is
        // GONE and takes no space.
        takeSurveyItem.setVisibility(TFApplication.getTFApplication().getPreferencesStore().isReady() ? View.VISIBLE : View.GONE);

        watchVideoItem.setPrimaryText(getString(R.string.watch_video));
        watchVideoItem.setProductClickListener(this);

        additionalOffersItem.setPrimaryText(getString(R.string.additional_offers));
        additionalOffersItem.setProductClickListener(this);

        minutesLeftText = (TextView) rootView.findViewById(R.id.minutes_left_text);
        updateMinutesLeft();
        final String eulaTxt = getString(R.string.you_can_lose_minutes);
        final String span = getString(R.string.eula_earn_minutes);
        // The clickable span covers the last span.length() characters of the full text, so the
        // link text must end the EULA sentence; e.g. a 50-character text with a 10-character link
        // makes characters 40 to 50 clickable. This fragment is passed as the click listener, and
        // onClick handles eula_text.
        AppConfig.ViewHelpers.setClickableSpan(eulaText, eulaTxt, eulaTxt.length() - span.length(),
                eulaTxt.length(), this, false, R.color.primary_color);

    }

    /**
     * Hook the activity.
     *
     * @param activity The activity to hook.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every subscription sits inside the try after the cast. A host that fails the cast leaves
        // the fragment with a null callback and no event or video-state subscriptions.
        try {
            // The hosting activity must implement our callback
            callback = (MinutesCallback) activity;

            // Register for events
            EventBus.getInstance().subscribe(2106, this, 0);
            EventBus.getInstance().subscribe(2099, this, 0);
            EventBus.getInstance().subscribe(2097, this, 0);
            EventBus.getInstance().subscribeDirect(2167, this);
            EventBus.getInstance().subscribeDirect(4019, this);
            EventBus.getInstance().subscribeDirect(4026, this);

            RewardVideoManager.getInstance().addListener(this);
        } catch (final ClassCastException e) {
            AppLogger.getInstance().logWithSource(activity.toString(), Level.SEVERE, "The Activity must implement the Callback interface");
        }
    }

    private void loadProducts() {
        // Previously added product items are cleared first so that repeated onStart calls do not
        // duplicate them. The spinner stays visible until ProductLoadRunnable hides it.
        progressBar.setVisibility(View.VISIBLE);
        minutesContainer.removeAllViews();

        // Without a Google account no inventory query is made: the dialog is shown and the spinner
        // is hidden right away.
        if (AppConfig.AccountHelper.hasGoogleAccount()) {
            BillingManager.getInstance().queryInventory("GetMinutes update products");
        } else {
            showNoGoogleAccountDialog();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        // Undoes the EventBus subscriptions and the video-state listener that onAttach added.
        EventBus.getInstance().unsubscribe(this);
        RewardVideoManager.getInstance().removeListener(this);
        super.onDetach();
    }

    private void showNoGoogleAccountDialog() {
        // The tag no_google_account_dialog selects how this dialog's buttons are handled in
        // onDialogButtonClick.
        DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.newNeutralButtonDialog(getString(R.string.google_account_needed_to_buy_minutes), getString(R.string.title_account_missing), -1, getString(R.string.button_show_me), getString(R.string.cancel)), "no_google_account_dialog");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the current ad state on each resume instead of waiting for the next
        // onStateChanged, and asks for an ad load when none is ready.
        updateVideoItem(RewardVideoManager.getInstance().getState());
        if (!RewardVideoManager.getInstance().isAdReady()) {
            RewardVideoManager.getInstance().ensureAdLoaded();
        }

        // A launch extra opens additional offers once. It is removed after use so that a later
        // resume of the same activity does not repeat it.
        if (getActivity().getIntent().getBooleanExtra("open_partner_offers", false)) {
            onProductClick(additionalOffersItem.getProduct(), additionalOffersItem.getId());
            getActivity().getIntent().removeExtra("open_partner_offers");
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Products are reloaded on every start, not only when the fragment is first created.
        loadProducts();
    }

    @Override
    public void onClick(View view) {
        // Only the EULA text is handled; it opens the eula_link string with ACTION_VIEW.
        switch (view.getId()) {
            case R.id.eula_text:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getContext().getString(R.string.eula_link)));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDismiss(DialogFragment fragment) {

    }

    @Override
    public void onCancel(DialogFragment fragment) {

    }

    @Override
    public void onDialogButtonClick(int buttonId, DialogFragment fragment) {
        // The host sees every dialog button before the tag-specific handling below.
        if (callback != null) {
            callback.onDialogButton(buttonId, fragment);
        }

        // The positive button opens wireless settings and the negative button closes the screen;
        // both settings intents in this method use request code 1028.
        if ("no_internet_dialog".equals(fragment.getTag())) {
            switch (buttonId) {
                case Dialog.BUTTON_POSITIVE:
                    startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 1028);
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    getActivity().finish();
                    break;
            }
        } else if ("no_google_account_dialog".equals(fragment.getTag())) {
            // Only the positive button acts here; it opens sync settings.
            switch (buttonId) {
                case Dialog.BUTTON_POSITIVE:
                    startActivityForResult(new Intent(Settings.ACTION_SYNC_SETTINGS), 1028);
                    break;
            }
        }


    }

    public boolean handleMessage(Message message) {
        // The three minute-count messages are consumed here. Any other message goes to the host
        // callback, and the result is false when there is no callback.
        switch (message.what) {
            case 2097:
            case 2099:
            case 2106:
                updateMinutesLeft();
                return true;

        }
        return callback != null && callback.onMessage(message);
    }

    private void showNoInternetDialog() {
        DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.newNeutralButtonDialog(getString(R.string.error_get_minutes_no_internet_body), getString(R.string.error_no_internet_title), -1, getString(R.string.menu_item_settings), getString(R.string.cancel)), "no_internet_dialog");
    }

    /**
     * This updates the local minutes information from user account
     */
    final void updateMinutesLeft() {
        // The singular string is used only for exactly 1 minute. Counts of 8 or fewer turn red,
        // e.g. 8 is shown in red and 9 in black; the formatted string is parsed as HTML.
        final int minutes = VoiceManager.getInstance().getMinutesRemaining();
        final String text = getString(minutes == 1 ? R.string.minute_remaining : R.string.minutes_remaining, minutes);
        minutesLeftText.setText(Html.fromHtml(text));
        minutesLeftText.setTextColor(getResources().getColor(minutes <= 8 ? R.color.red : android.R.color.black));
    }

    /**
     * Shows the available products on the UI thread
     */
    final void updateProducts() {
        // Reached from ProductsUpdateRunnable after the 4019 request completes.
        runSafely(new ProductLoadRunnable(this));
    }

    @Override
    public void onRequestCompleted(Request request, Message message) {
        // The completed request's message code picks the follow-up, and each follow-up is passed
        // through runSafely rather than run directly.
        super.onRequestCompleted(request, message);
        switch (message.what) {
            case 4019:
                runSafely(new ProductsUpdateRunnable(this));
                break;
            case 2167:
                runSafely(new MinutesLeftRefreshRunnable(this));
                break;
            case 4026:
                runSafely(new InventoryQueryFailedRunnable(this));
                break;
        }
    }

    @Override
    public void onProductClick(PortingInfo product, int itemId) {
        // Three branches: the survey item; the video and offers items; and anything else, which is
        // treated as a purchase of the given product.
        if (itemId == R.id.take_survey) {
            if (!AppConfig.Connectivity.isConnected()) {
                showNoInternetDialog();
            } else {
                TFApplication
                        .getTFApplication()
                        .getPreferencesStore()
                        .onActivityStopped();

                AnalyticsEvent.createEvent("Action on Get Minutes screen")
                        .withKey(AnalyticsKeys.TFPE)
                        .addParam("Action on Get Minutes screen", "take survey")
                        .send();
            }
        } else if (itemId == R.id.watch_video || itemId == R.id.additional_offers) {
            // The same "watch video" analytics value is sent for both items, and it is sent before
            // the connectivity check.
            AnalyticsEvent.createEvent("Action on Get Minutes screen")
                    .withKey(AnalyticsKeys.TFPE)
                    .addParam("Action on Get Minutes screen", "watch video")
                    .send();
            if (!AppConfig.Connectivity.isConnected()) {
                showNoInternetDialog();
            } else {
                // Nothing is started during a call. The tag no_earning_allowed_dialog has no case
                // in onDialogButtonClick, so that dialog's buttons reach only the host callback.
                if (VoiceManager.getInstance().isOnCall()) {
                    DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.newNeutralButtonDialog(getString(R.string.cannot_earn_minutes_while_on_call), null, -1, getString(R.string.button_buy_minutes), getString(R.string.no_thanks)), "no_earning_allowed_dialog");
                } else if (itemId == R.id.additional_offers) {
                    AdlibManager.getInstance().onActivityStarted(getActivity());
                } else {
                    RewardVideoManager.getInstance().completeAd();
                }
            }
        } else {
            DebugChecksBase.checkArgument(BuildFlags.DEBUG && product != null, "product can not be empty");
            AnalyticsEvent.createEvent("Action on Get Minutes screen")
                    .withKey(AnalyticsKeys.TFPE)
                    .addParam("Action on Get Minutes screen", "buy minutes")
                    .send();
            // The chosen SKU goes back to the calling activity as RESULT_OK in the selected_sku
            // extra, and the screen closes.
            Intent intent = new Intent();
            intent.putExtra("selected_sku", product.getSku());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }


    }

    @Override
    public void onStateChanged(int newState) {
        updateVideoItem(newState);
    }

    private void updateVideoItem(int newState) {
        // State 0 disables the item and drops a pending open_video_reward request without acting
        // on it. State 1 disables the item while a video is checked for, and state 2 enables it;
        // any other value leaves the item unchanged.
        switch (newState) {
            case 0:
                watchVideoItem.setEnabled(false);
                watchVideoItem.setPrimaryText(getString(R.string.no_videos_available));

                if (getActivity().getIntent().getBooleanExtra("open_video_reward", false)) {
                    getActivity().getIntent().removeExtra("open_video_reward");
                }
                break;
            case 1:
                watchVideoItem.setEnabled(false);
                watchVideoItem.setPrimaryText(getString(R.string.checking_for_video));
                break;
            case 2:
                watchVideoItem.setEnabled(true);
                watchVideoItem.setPrimaryText(getString(R.string.watch_video));
                // The extra is removed before the click so that a later state 2 does not start the
                // video again.
                if (getActivity().getIntent().getBooleanExtra("open_video_reward", false)) {
                    getActivity().getIntent().removeExtra("open_video_reward");
                    onProductClick(watchVideoItem.getProduct(), watchVideoItem.getId());
                }

                break;
        }
    }

    /**
     * This is where all common menu options are checked.
     *
     * @param item The selected menu option.
     * @return True if we can handle this menu option, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.help:
                // Help is consumed here after sending analytics only; other menu items go to the
                // superclass.
                AnalyticsEvent.createEvent("Action on Get Minutes screen")
                        .withKey(AnalyticsKeys.TFPE)
                        .addParam("Action on Get Minutes screen", "help")
                        .send();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
