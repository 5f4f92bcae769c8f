package com.galvidex.ppa.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.ppa.volley.PingerNetworkImageView;

import java.util.Collection;

import app.core.Analytics;
import app.core.Config;
import core.ConversationItem;
import core.ConversationStore;
import core.ConversationThread;
import core.Contact;
import core.EventLogger;
import core.Formatter;
import core.Invariants;
import app.core.Assertions;
import core.Metrics;
import core.Notifier;
import core.Participant;
import core.AppSettings;
import app.core.BaseRequest3;
import core.RequestListener;
import core.RequestManager;
import core.TextLinker;
import core.TimeFormatter;
import core.Utils;

public class InstantReply extends Activity implements Handler.Callback, RequestListener
{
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
    private ConversationItem    conversationItem;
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
        contactPicture.setMaxSize(Utils.toPixels(100), Utils.toPixels(100));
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
        RequestManager.getInstance().addListener(2092, this, Integer.MIN_VALUE);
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
        // A non-empty "notification" extra takes precedence. Only a null or empty one leads to a
        // conversation item lookup.
        notification = intent.getStringExtra("notification");

        if(!TextUtils.isEmpty(notification))
        {
            showNotificationPopup();
        }
        else
        {
            // This runs only on the conversation path, before showConversationPopup calls
            // Formatter.format.
            Formatter.prepare();
            showConversationPopup();
        }
    }
    
    private void showNotificationPopup()
    {
        // set the proper popup title
        titleText.setText(getString(R.string.success));

        // set the current time of the popup
        timeText.setText(TimeFormatter.formatTime(System.currentTimeMillis()));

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
        String itemId = getIntent().getStringExtra("conversation_id");

        // If the item id is missing, or matches no stored item, the activity ends without showing
        // anything.
        if( TextUtils.isEmpty(itemId ) )
        {
            /**
             * Conversation Item ID was not sent
             * Close the popup
             */
            finish();
            return;
        }

        conversationItem = (ConversationItem) ConversationStore.getInstance().findItem(itemId);

        // sanity check
        Assertions.check( Config.DEBUG
                && conversationItem != null, " conversationItem is null ! itemId = " + itemId);

        if( conversationItem == null )
        {
            finish();
            return;
        }

        // set the proper popup title
        titleText.setText(getString(R.string.new_message));

        // set the time of the message
        timeText.setText(conversationItem.getTimeText());

        // show the message layout and hide the notification message
        messageLayout.setVisibility(View.VISIBLE);
        earnedMinutes.setVisibility(View.GONE);

        Invariants.check( Config.DEBUG && conversationItem.getThread() != null, "Conversation item without thread!?" );
        // getThread() is dereferenced without a check here. A null conversation thread selects the
        // address branch below.
        ConversationThread thread = conversationItem.getThread().getConversationThread();

        // System messages always get the logo and the sender name. Other items use the thread's
        // display name and picture when a thread exists, and otherwise the formatted raw address.
        // setImageUrl(null) clears a URL left from an earlier intent.
        if( conversationItem.isSystemMessage() )
        {
            contactName.setText(conversationItem.getSenderName());
            contactPicture.setImageUrl(null);
            contactPicture.setImageResource(R.drawable.pinger_logo_welcome);
        }
        else if( thread != null )
        {
            Contact contact = thread.getContact();
            contactName.setText(thread.getDisplayName());
            contactPicture.setImageUrl(contact != null ? contact.getPictureUrl() : null);
        }
        else
        {
            contactName.setText(Utils.formatAddress( conversationItem.getAddress() ));
            contactPicture.setImageUrl(null);
        }

        String msgText = conversationItem.getText();

        if (TextUtils.isEmpty(msgText))
        {
            messageText.setVisibility(View.GONE);
        }
        else
        {
            messageText.setVisibility(View.VISIBLE);
            // linkify sets the text first, and format then reads messageText.getText(), so it
            // works on the linked text.
            TextLinker.linkify(messageText, msgText);
            messageText.setText( Formatter.format(messageText, messageText.getText()));
        }
        
        // Any non-empty participants collection counts as an attachment. It shows the MMS hint and
        // relabels the positive button "view" instead of "reply".
        boolean attachments = false;
        Collection<Participant> participants = conversationItem.getParticipants();
        // show the mms attached hint
        if( participants != null && !participants.isEmpty() )
        {
            attachments = true;
        }
        mmsAttachedText.setVisibility(attachments ? View.VISIBLE : View.GONE);

        positiveAction.setText( attachments ? getString(R.string.view) : getString(R.string.reply) );
        negativeAction.setText(R.string.later);
        
        // This is paired with endTimedEvent in onDestroy.
        EventLogger.getInstance().startTimedEvent("New Text Popup", true);
    }

    @Override
    protected void onDestroy()
    {
        EventLogger.getInstance().endTimedEvent("New Text Popup", true);
        super.onDestroy();
        Notifier.INSTANCE.release();
    }

    @Override
    public void onRequestCompleted(BaseRequest3 request, Message message)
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
     * Builds the intent for the positive button. On the conversation path it also marks the thread
     * read and sends analytics, so call it only when the user accepts. conversationItem is
     * non-null on that path, or the popup would already have finished.
     */
    private Intent buildLaunchIntent()
    {
        Intent i = null;
        if(notification == null)
        {
            Metrics.track("pop-ups");
            i = new Intent(this, Conversation.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            conversationItem.getThread().markRead();
            Analytics.getInstance().dispatch(2060);
            ConversationThread conversationThread = conversationItem.getThread().getConversationThread();
            if( conversationThread != null )
            {
                i.putExtra("contact_id" , conversationThread.getId() );
            }
            Assertions.check( Config.DEBUG && conversationItem.getAddress() != null ,
                    "contactAddress should be not null when adding as extra");
            i.putExtra("address", conversationItem.getAddress());
            i.putExtra("from_notification", true);
        }
        else
        {
            // SINGLE_TOP together with CLEAR_TOP reuses an existing instance of the main screen
            // through onNewIntent instead of stacking a new one.
            if(AppSettings.getInstance().isRecentsMainScreen())
            {
                i = new Intent(this , Recents.class);
            }
            else
            {
                i = new Intent(this, MainScreen.class);
            }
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
