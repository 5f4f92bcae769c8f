/*
 * Shows one native ad as a conversation. Once the view exists, it reads the ad id from the hosting
 * activity's intent and starts loader 5 through AdConversationLoadTask. It then maps the loaded
 * cursor's columns onto the conversation callbacks. While attached, it is registered with the
 * preferences store under 1004, and each message 1004 reloads the conversation on the UI thread
 * with progress shown. The ad id field is shared with the load task, which copies it into the
 * loader arguments.
 */
package app.core;

import android.support.v4.content.Loader;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galvidex.textfree.call.app.TFApplication;

import java.util.logging.Level;

public class AdConversationFragment extends BaseAdvertisementConversationFragment implements MessageListener, InboundConversationAdapter.ConversationColumns {
    /**
     * Holds -1 when the intent carries no "native_ad_id" extra. AdConversationLoadTask, bindRow
     * and isRead all read it.
     */
    long nativeAdId;

    public static AdConversationFragment newInstance() {
        AdConversationFragment fragment = new AdConversationFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: the id must be set before the load task copies it into the loader
        // arguments.
        readAdIdFromIntent(getActivity().getIntent());
        loadAdConversation(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Pairs with unregisterListener in onDestroy. Between the two calls, message 1004 reaches
        // handleMessage.
        TFApplication.getTFApplication().getPreferencesStore().addListenerWithPriority(1004, this, -1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TFApplication.getTFApplication().getPreferencesStore().unregisterListener(this);
    }

    protected void readAdIdFromIntent(Intent intent) {
        this.nativeAdId = intent.getLongExtra("native_ad_id", -1);
    }

    protected void loadAdConversation(boolean showProgress) {
        // runSafely is given a task rather than a direct loader start. The task reads nativeAdId
        // only when it runs.
        runSafely(new AdConversationLoadTask(this, this, showProgress));
    }

    @Override
    public String getAddress(Cursor c) {
        // Column mapping: index 3 is the address, 2 the sender and 1 the timestamp. Body, type and
        // message id are not read from the cursor.
        return c.getString(3);
    }

    @Override
    public String getBody(Cursor c) {
        // Ad rows use fixed values here: a null body, type -1 and message id -1.
        return null;
    }

    @Override
    public byte getType(Cursor c) {
        return (byte) -1;
    }

    @Override
    public long getMessageId(Cursor c) {
        return -1;
    }

    @Override
    public String getSender(Cursor c) {
        return c.getString(2);
    }

    @Override
    public long getTimestamp(Cursor c) {
        return c.getLong(1);
    }

    @Override
    public void bindRow(Cursor c) {
        // The row and the ad id go to the preferences store, which does the actual binding.
        TFApplication.getTFApplication().getPreferencesStore().updateNativeAd(getActivity(), c, this.nativeAdId);
    }

    @Override
    public boolean isRead(Cursor c) {
        // The read state is the store's answer for this row, the ad id and the intent's "response"
        // extra.
        return TFApplication.getTFApplication().getPreferencesStore().isNativeAdAvailable(getActivity(), c, this.nativeAdId, getActivity().getIntent().getStringExtra("response"));
    }

    @Override
    public Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Only id 5 is handled, which is the id AdConversationLoadTask starts. Any other id fails
        // the check and returns no loader.
        switch (id) {
            case 5:
                // Stays -1 when args is null or has no "native_ad_id" key.
                long adId = -1;
                if (args != null) {
                    adId = args.getLong("native_ad_id", -1);
                }
                Preconditions2.check(BuildFlags.DEBUG && adId != -1, "nativeAdId is invalid!!!");
                AppLogger.getInstance().log(Level.INFO, "AdvertisementConversationFragment: nativeAdId = " + adId);
                return new AdByIdLoader(getActivity(), adId);
            default:
                boolean debug = BuildFlags.DEBUG;
                Preconditions2.check(false, "invalid loader id: " + id);
                return null;
        }
    }

    @Override
    public void handleMessage(BaseTask task, Message message) {
        // Message 1004 posts AdConversationRefresher to the UI thread, which reloads with progress
        // shown. Every other message is ignored.
        switch (message.what) {
            case 1004:
                getActivity().runOnUiThread(new AdConversationRefresher(this));
                return;
            default:
                return;
        }
    }
}
