package com.galvidex.textfree.call.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.volley.PingerNetworkImageView;

import java.util.ArrayList;

import app.core.AnalyticsEvent;
import app.core.AppConfig;
import app.core.Request;
import app.core.ConversationAddress;
import app.core.EmojiRenderer;
import app.core.EventBus;
import app.core.RequestCallback;
import app.core.TimeFormatter;

/**
 * Pop-up shown over the current screen for a new text (or a branded thread message): who sent it,
 * the newest lines and the time, with "reply" opening the conversation.
 */
public class InstantReply extends Activity implements Handler.Callback, RequestCallback
{
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_NAMES = "names";
    private static final String EXTRA_BODIES = "bodies";
    private static final String EXTRA_TIME = "time";
    private static final String EXTRA_CONVERSATION_ADDRESS = "conversation_address";
    private static final String EXTRA_THREAD_ID = "key_thread_id";
    private static final String EXTRA_PICTURE_URL = "picture_url";

    /**
     * The pop-up for the newest texts of a conversation: up to three sender names with their
     * lines (a line is null when its text is not to be shown), the time of the newest one and the
     * conversation to open on reply.
     */
    public static Intent createIntent(String groupOrSingleSender, ArrayList<String> names, ArrayList<String> bodies,
                                      long lastEvent, ConversationAddress conversationAddress)
    {
        Intent intent = newIntent(groupOrSingleSender, bodies, lastEvent);
        intent.putStringArrayListExtra(EXTRA_NAMES, names);
        intent.putExtra(EXTRA_CONVERSATION_ADDRESS, conversationAddress);
        return intent;
    }

    /**
     * The pop-up for a message of a branded thread, opening that thread on reply.
     */
    public static Intent createIntentWithTime(String title, ArrayList<String> messages, long time, String threadId,
                                              String pictureUrl)
    {
        Intent intent = newIntent(title, messages, time);
        intent.putExtra(EXTRA_THREAD_ID, threadId);
        intent.putExtra(EXTRA_PICTURE_URL, pictureUrl);
        return intent;
    }

    private static Intent newIntent(String title, ArrayList<String> bodies, long time)
    {
        Context context = com.galvidex.textfree.call.app.TFApplication.getTFApplication().getApplicationContext();
        Intent intent = new Intent(context, InstantReply.class);
        // Started from the application context, and a newer pop-up replaces the one shown.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putStringArrayListExtra(EXTRA_BODIES, bodies);
        intent.putExtra(EXTRA_TIME, time);
        return intent;
    }

    private TextView    titleText;
    private TextView    timeText;
    private RelativeLayout messageLayout;
    private PingerNetworkImageView contactPicture;
    private TextView    contactName;
    private TextView    messageText;
    private TextView    mmsAttachedText;
    private TextView    earnedMinutes;
    private TextView    negativeAction;
    private TextView    positiveAction;
    private ActionClickListener clickListener;
    private String              notification;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The transparent window background lets this popup show over whatever is already on
        // screen.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.instant_reply_layout);

        initViews();
        setupListeners();
        registerRequest();

        // initViews and setupListeners must run first, because handleIntent fills and shows the
        // views they look up.
        handleIntent(getIntent());

    }

    private void initViews()
    {
        titleText = (TextView)findViewById(R.id.tv_popup_title);
        timeText = (TextView)findViewById(R.id.tv_popup_time);
        messageLayout = (RelativeLayout)findViewById(R.id.rl_message);
        contactPicture = (PingerNetworkImageView)findViewById(R.id.iv_contact_picture);
        contactPicture.setDefaultImageResId(R.drawable.pic_default);
        contactPicture.setErrorImageResId(R.drawable.pic_default);
        contactPicture.setMaxSize(AppConfig.ViewHelpers.toPixels(100), AppConfig.ViewHelpers.toPixels(100));
        contactName = (TextView)findViewById(R.id.tv_contact_name);
        messageText = (TextView)findViewById(R.id.tv_message_text);
        mmsAttachedText = (TextView)findViewById(R.id.tv_mms_attached);
        earnedMinutes = (TextView)findViewById(R.id.tv_earned_minutes);
        negativeAction = (TextView)findViewById(R.id.tv_negative_action);
        positiveAction = (TextView)findViewById(R.id.tv_positive_action);
    }

    @SuppressLint("NewApi")
    private void setupListeners()
    {
        clickListener = new ActionClickListener();
        negativeAction.setOnClickListener(clickListener);
        positiveAction.setOnClickListener(clickListener);

        // setFinishOnTouchOutside exists only from Honeycomb on, so older releases skip the call.
        // Passing false keeps the popup open on outside touches, so only the two action buttons
        // close it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setFinishOnTouchOutside(false);
    }

    private void registerRequest()
    {
        // Messages whose what is 2092 reach onRequestCompleted, which finishes this popup.
        EventBus.getInstance().register(2092, this, Integer.MIN_VALUE);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // showConversationPopup reads getIntent(), so the new intent is stored first. Otherwise a
        // reused popup would show the extras it was created with.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent)
    {
        // A non-empty "notification" extra takes precedence. Only a null or empty one shows the
        // message lines.
        notification = intent.getStringExtra("notification");

        if(!TextUtils.isEmpty(notification))
        {
            showNotificationPopup();
        }
        else
        {
            showConversationPopup();
        }
    }
    
    private void showNotificationPopup()
    {
        // set the proper popup title
        titleText.setText(getString(R.string.success));

        // set the current time of the popup
        timeText.setText(TimeFormatter.formatTimeOfDay(System.currentTimeMillis()));

        // hide the message layout
        messageLayout.setVisibility(View.GONE);

        // show and set the notification message
        earnedMinutes.setVisibility(View.VISIBLE);
        earnedMinutes.setText(notification);
        
        negativeAction.setText(getString(R.string.close));
        positiveAction.setText(getString(R.string.button_ok));
    }

    private void showConversationPopup()
    {
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        ArrayList<String> names = intent.getStringArrayListExtra(EXTRA_NAMES);
        ArrayList<String> bodies = intent.getStringArrayListExtra(EXTRA_BODIES);

        // If nothing names the sender, the activity ends without showing anything.
        if( TextUtils.isEmpty(title) )
        {
            finish();
            return;
        }

        // set the proper popup title
        titleText.setText(getString(R.string.new_message));

        // set the time of the message
        timeText.setText(TimeFormatter.formatTimeOfDay(intent.getLongExtra(EXTRA_TIME, System.currentTimeMillis())));

        // show the message layout and hide the notification message
        messageLayout.setVisibility(View.VISIBLE);
        earnedMinutes.setVisibility(View.GONE);

        ConversationAddress address = (ConversationAddress) intent.getSerializableExtra(EXTRA_CONVERSATION_ADDRESS);
        String pictureUrl = address != null ? address.getImageUri() : intent.getStringExtra(EXTRA_PICTURE_URL);
        contactName.setText(title);
        // setImageUrl(null) clears a URL left from an earlier intent.
        contactPicture.setImageUrl(pictureUrl);

        // One line per message; with more than one sender each line starts with its sender's name.
        // Lines whose text is not to be shown (null) are left out.
        StringBuilder lines = new StringBuilder();
        boolean severalSenders = names != null && names.size() > 1;
        for (int i = 0; bodies != null && i < bodies.size(); i++)
        {
            String body = bodies.get(i);
            if (TextUtils.isEmpty(body))
            {
                continue;
            }
            if (lines.length() > 0)
            {
                lines.append('\n');
            }
            if (severalSenders && i < names.size())
            {
                lines.append(names.get(i)).append(": ");
            }
            lines.append(body);
        }
        String msgText = lines.toString();

        if (TextUtils.isEmpty(msgText))
        {
            messageText.setVisibility(View.GONE);
        }
        else
        {
            messageText.setVisibility(View.VISIBLE);
            SpannableStringBuilder text = new SpannableStringBuilder(msgText);
            EmojiRenderer.applyEmojicons(this, text, (int) messageText.getTextSize());
            messageText.setText(text);
            Linkify.addLinks(messageText, Linkify.ALL);
        }

        mmsAttachedText.setVisibility(View.GONE);

        positiveAction.setText(getString(R.string.reply));
        negativeAction.setText(R.string.later);
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestCompleted(Request request, Message message)
    {
        switch (message.what)
        {
            case 2092:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message message)
    {
        // Returning false leaves the message to the Handler's own handleMessage.
        return false;
    }

    /**
     * Builds the intent for the positive button: the conversation of the pop-up, or the branded
     * thread, or for a plain notification the inbox.
     */
    private Intent buildLaunchIntent()
    {
        Intent i;
        ConversationAddress address = (ConversationAddress) getIntent().getSerializableExtra(EXTRA_CONVERSATION_ADDRESS);
        String threadId = getIntent().getStringExtra(EXTRA_THREAD_ID);
        if(notification == null && address != null)
        {
            AnalyticsEvent.create("Opens Conversation").addParam("Opens Conversation", "pop-ups").send();
            i = AppConfig.PurchaseLoggerLocator.createConversationIntent(this, false, address.getAddress(),
                    address.getAddressType(), address.getDisplayNameOrAddress(), address.getImageUri(),
                    address.getNativeContactId(), -1, null, null, true);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else if(notification == null && !TextUtils.isEmpty(threadId))
        {
            i = new Intent(this, AdvertisementConversationActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("key_conversation_type", 0);
            i.putExtra("key_title", getIntent().getStringExtra(EXTRA_TITLE));
            i.putExtra(EXTRA_THREAD_ID, threadId);
            i.putExtra("from_notification", true);
        }
        else
        {
            // SINGLE_TOP together with CLEAR_TOP reuses an existing instance of the main screen
            // through onNewIntent instead of stacking a new one.
            i = new Intent(this, InboxActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return i;
    }

    class ActionClickListener implements View.OnClickListener
    {
        /**
         * Positive starts the built intent and then closes the popup. Negative only closes it.
         */
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.tv_positive_action:
                    startActivity(buildLaunchIntent());
                    finish();
                    break;

                case R.id.tv_negative_action:
                    finish();
                    break;
            }

        }
    }
}
