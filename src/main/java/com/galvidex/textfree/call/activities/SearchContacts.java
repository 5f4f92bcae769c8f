/*
 * Shows one of two screens, a new-message flow or a contact list, picked by the "mode" intent
 * extra (0 or 1) each time an intent arrives. In new-message mode, a NewMessageFragment fills the
 * main container, and openConversation puts a ConversationFragment in a second container, carrying
 * draft text and image over through Preferences.Draft. In contact-list mode, a contacts fragment
 * is created from a string resource, and its search focus follows the soft-keyboard state reported
 * by KeyboardStateTracker. The mode also decides the soft-input state in onStart, how back presses
 * are routed, and whether the ad container is offered. An AppIndexer subclass is attached in
 * onCreate and is started and stopped with onStart and onStop.
 */
package com.galvidex.textfree.call.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.adlib.activities.AdlibRectAdActivity;
import com.galvidex.textfree.call.fragments.ConversationFragment;
import com.galvidex.textfree.call.fragments.DialpadFragment;
import com.galvidex.textfree.call.fragments.NewMessageFragment;
import com.galvidex.textfree.call.keyboard.ObservableView;

import app.core.AppConfig;
import app.core.MessageSentRunnable;
import app.core.AppIndexer;
import app.core.ConversationItem;
import app.core.MessageComposer;
import app.core.BaseContactListFragment;
import app.core.KeyboardStateTracker;

public class SearchContacts extends AdlibRectAdActivity implements KeyboardStateTracker.KeyboardStateListener, DialpadFragment.Listener, NewMessageFragment.Listener,
    ConversationFragment.Listener, ConversationFragment.HideAdListener
{
    private static final String PICK_CONTACT = "pick_contact";
    /**
     * Put as true into the extras of each ConversationFragment that openConversation creates.
     */
    private static final String IS_FROM_ADDRESSING = "is_from_addressing";
    private static final String EXTRA_FROM_CONTACTS = "extra_from_contacts";

    private ObservableView observableView;
    private KeyboardStateTracker keyboardListener;
    private boolean keyboardUp;
    private BaseContactListFragment currentFragment;
    /**
     * Set from the intent by handleIntent; a value other than 0 or 1 matches neither branch, so no
     * fragment is placed and currentFragment keeps its earlier value.
     */
    private int mode;
    /**
     * Set by openConversation or the static setter; it stays null until one of them runs.
     */
    private ConversationFragment conversationFragment;
    private static final int MODE_NEW_MESSAGE = 0;
    private static final int MODE_CONTACT_LIST = 1;

    private AppIndexer appIndexing = new AppIndexing();

    /**
     * Gives the AppIndexer base a title and host from string resources, no web URL, and the
     * schema.org SearchAction type.
     */
    private class AppIndexing extends AppIndexer{

        @Override
        protected String getTitle() {

            return SearchContacts.this.getString( R.string.indexing_title_text );
        }

        @Override
        protected String getWebUrl() {

            return null;
        }

        @Override
        protected String getHost() {

            return SearchContacts.this.getString( R.string.indexing_host_text );
        }

        @Override
        protected String getActionType() {

            return "http://schema.org/SearchAction";
        }
    }

    public static ConversationFragment getConversationFragment( SearchContacts contacts )
    {
        return contacts.conversationFragment;
    }

    /**
     * Returns the fragment it stored, so a caller can assign and use it in one expression.
     */
    public static ConversationFragment setConversationFragment( SearchContacts contacts, ConversationFragment fragment )
    {
        contacts.conversationFragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.search_contacts );
        // initViews must run before initKeyboardListener, because the tracker is built on
        // observableView.
        initViews();
        handleIntent( getIntent() );
        initKeyboardListener();
        appIndexing.attach(this);
    }

    private void handleIntent(Intent intent){

        // Used only in contact-list mode, where it is passed to the fragment as the "pick_mode"
        // argument.
        final boolean pickContact = intent.getBooleanExtra( PICK_CONTACT, false );
        mode = intent.getIntExtra( "mode", 0 );

        switch( mode )
        {
            case MODE_NEW_MESSAGE:
            {
                final FragmentManager childFragmentManager = getSupportFragmentManager();
                final FragmentTransaction ft = childFragmentManager.beginTransaction();

                final Bundle extras = intent.getExtras();
                final Bundle fromContactsBundle = extras.getBundle( EXTRA_FROM_CONTACTS );

                final Bundle sound = fromContactsBundle;
                // The extra key for this string comes from decodeString rather than a literal; the
                // value becomes NewMessageFragment's second argument.
                final String string = intent.getStringExtra( decodeString( 0, (short) 0, 0 ).intern() );
                final String attachmentPath = intent.getStringExtra( "attachment_path" );
                final boolean fromAdBool = intent.getBooleanExtra( "from_advertisement_conversation",
                                                                    false );
                currentFragment = NewMessageFragment.newInstance( sound, string, attachmentPath, fromAdBool,
                                                                  intent.getBooleanExtra( "open_sticker_category_list", false ),
                                                                  intent.getStringExtra( "sticker_search_term" ) );

                // replace rather than add, so a later intent through onNewIntent swaps out the
                // fragment already in this container.
                ft.replace( R.id.new_message_fragment, currentFragment );
                ft.commit();
                // Starting a new message drops a saved draft text but keeps a saved draft image.
                Preferences.Draft.clearMessage();
                break;
            }
            case MODE_CONTACT_LIST:
            {
                // The created fragment must be a BaseContactListFragment, or this cast throws
                // ClassCastException.
                currentFragment = (BaseContactListFragment) AppConfig.PurchaseLoggerLocator.createFragment( R.string.fragment_class_contacts_fragment );
                final Bundle arguments = new Bundle();
                arguments.putBoolean( "pick_mode", pickContact );
                currentFragment.setArguments( arguments );

                final FragmentManager childFragmentManager = getSupportFragmentManager();
                final FragmentTransaction ft = childFragmentManager.beginTransaction();
                ft.replace( R.id.new_message_fragment, currentFragment );
                ft.commit();
                getSupportActionBar().setTitle( getString( R.string.contacts ) );
                break;
            }
        }
    }

    // Decodes a string from the encoded byte table
    public static String decodeString( final int start, final short sizeFactor, final int valueOffset )
    {
        // The output length, the table index to start reading from and the first output byte all
        // come from the three arguments; each later byte is the previous byte plus the next table
        // byte plus 2.
        int length = 4 - sizeFactor * 4;
        byte[] data = encodedBytes;
        int position = 3 - start * 2;
        int outIndex = 0;
        int value = valueOffset * 3 + 116;
        byte[] result = new byte[length];
        int last = length - 1;
        if( data == null )
        {
            int counter = decodeOffset + 41;
            decodeIndex = counter % 128;
            if( counter % 2 == 0 )
            {
            }
            value = position + last + 2;
        }
        while( true )
        {
            position++;
            result[outIndex] = (byte) value;
            if( outIndex == last )
            {
                // The String(byte[], int hibyte) constructor turns each byte into the char with
                // that low byte and a zero high byte, without charset decoding.
                return new String( result, 0 );
            }
            outIndex++;
            byte next = data[position];
            int counter = decodeOffset + 111;
            decodeIndex = counter % 128;
            if( counter % 2 == 0 )
            {
            }
            value = value + next + 2;
        }
    }

    @Override
    protected void homeButtonPressed(){

        // Calls the superclass back handling directly, so this class's onBackPressed, with its
        // transition and content-creation handling, is skipped for the home button.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        // Leaving the screen discards both the draft text and the draft image.
        Preferences.Draft.clearMessage();
        Preferences.Draft.clearImage();
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // New-message mode shows the keyboard unless the sticker category list was requested;
        // contact-list mode always starts with it hidden.
        getWindow().setSoftInputMode( mode == MODE_NEW_MESSAGE ?
                                      ( getIntent().getBooleanExtra( "open_sticker_category_list", false ) ?
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN :
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE ) :
                                      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
        if( currentFragment != null && mode == MODE_CONTACT_LIST )
        {
            // Search starts unfocused, matching the hidden keyboard chosen just above.
            currentFragment.setSearchFocused( false );
        }
        appIndexing.start();
    }

    @Override
    protected void onStop(){
        appIndexing.stop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.lock_screen_behind_enter, R.anim.slide_out_down);
        if( mode == MODE_NEW_MESSAGE )
        {
            // The content-creation panel, if present, is a child of the conversation fragment, not
            // of this activity.
            final Fragment contentCreationFragment =
                conversationFragment.getChildFragmentManager()
                    .findFragmentByTag( "content_creation" );

            // let a visible content creation panel handle the back press first
            if( contentCreationFragment != null && contentCreationFragment instanceof MessageComposer && ( (MessageComposer) contentCreationFragment ).handleBackPressed() )
            {
                // The composer consumed the press, so the activity stays open.
                return;
            }

            // pop the content creation back stack before leaving
            if( contentCreationFragment == null || !contentCreationFragment.getChildFragmentManager()
                .popBackStackImmediate() )
            {
                // Reached when there is no panel or its back stack was empty; popping an entry
                // counts as the whole back press.
                super.onBackPressed();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    private void initKeyboardListener(){

        // The tracker watches observableView, so initViews must have run first.
        keyboardListener = new KeyboardStateTracker( this, observableView );
        keyboardListener.setKeyboardStateListener( this );
    }

    private void initViews(){

        observableView = (ObservableView) findViewById( R.id.observable_view );
    }

    @Override
    protected void onSaveInstanceState( final Bundle pOutState )
    {
        super.onSaveInstanceState( pOutState );
        // Keeps the tracker's state across activity recreation; onRestoreInstanceState hands it
        // back.
        keyboardListener.saveState( pOutState );


    }

    @Override
    protected void onRestoreInstanceState( final Bundle pSavedInstanceState )
    {
        super.onRestoreInstanceState( pSavedInstanceState );
        keyboardListener.restoreState( pSavedInstanceState );
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
        keyboardListener.onConfigurationChanged( newConfig );
    }

    @Override
    public void onKeyboardStateChanged(final KeyboardStateTracker.KeyboardState pKeyboardState, final boolean pIsTransient) {

        // Only these two states change anything; any other value leaves both keyboardUp and the
        // search focus as they were.
        switch (pKeyboardState) {
            case KEYBOARD_DOWN:
                keyboardUp = false;
                if (mode == MODE_CONTACT_LIST) {
                    currentFragment.setSearchFocused(false);
                }
                break;
            case SOFT_KEYBOARD_UP:
                keyboardUp = true;
                if (mode == MODE_CONTACT_LIST) {
                    currentFragment.setSearchFocused(true);
                }
                break;
        }
    }

    @Override
    public void onEnableHideAd() {

    }

    @Override
    public void onDisableHideAd() {

    }

    @Override
    public void onGetMinutesRequested() {

        startGetMinutesOrPoints();
    }

    @Override
    public void onMessageSent( final ConversationItem pNewConversationItem ) {

        // Both drafts are cleared before MessageSentRunnable runs, so a sent message is not
        // offered again as a draft.
        Preferences.Draft.clearMessage();
        Preferences.Draft.clearImage();

        runSafely( new MessageSentRunnable( this, pNewConversationItem ) );
    }

    @Override
    public RelativeLayout getAdContainer() {

        // Ads are offered only in contact-list mode; in new-message mode null is returned.
        return mode == MODE_CONTACT_LIST ? super.getAdContainer() : null;
    }


    @Override
    protected void onActivityResult( final int pRequestCode, final int pResultCode, final Intent pData ) {

        // Forwards the result to the conversation fragment, when there is one, before the base
        // handling.
        if( conversationFragment != null )
        {
            conversationFragment.onActivityResult( pRequestCode, pResultCode, pData );
        }

        super.onActivityResult( pRequestCode, pResultCode, pData );
    }

    @Override
    public void openConversation( Bundle pExtras )
    {
        // In contact-list mode, opening a conversation does nothing.
        if( mode == MODE_NEW_MESSAGE )
        {
            // draft message or image state should be saved for latter use
            if (conversationFragment != null) {
                final String draftMessage = conversationFragment.getDraftMessage();
                final String draftImage = conversationFragment.getDraftImage();

                // An empty or null draft clears the stored one instead of saving empty text, so
                // Preferences.Draft always matches the fragment being replaced.
                if (!TextUtils.isEmpty(draftMessage)) {
                    Preferences.Draft.saveMessage(conversationFragment.getDraftMessage());
                } else {
                    Preferences.Draft.clearMessage();
                }

                if (!TextUtils.isEmpty(draftImage)) {
                    Preferences.Draft.saveImage(conversationFragment.getDraftImage());
                } else {
                    Preferences.Draft.clearImage();
                }
            }


            final FragmentManager childFragmentManager = getSupportFragmentManager();
            final FragmentTransaction ft = childFragmentManager.beginTransaction();
            // Changes the caller's bundle, which then becomes the new fragment's arguments.
            pExtras.putBoolean( IS_FROM_ADDRESSING, true );
            // A fresh fragment each time replaces the previous one under the tag
            // "tag_fragment_conversation".
            conversationFragment = new ConversationFragment();
            conversationFragment.setArguments( pExtras );

            ft.replace( R.id.conversation_container, conversationFragment, "tag_fragment_conversation" );
            ft.commit();
        }
    }

    // a new intent replaces the fragment shown for the previous one
    @Override
    protected void onNewIntent( final Intent intent ) {

        super.onNewIntent( intent );
        handleIntent(intent);
    }

    /**
     * Read only by decodeString, starting from the index its start argument gives.
     */
    private static final byte encodedBytes[] = {
            10, 25, 11, 97, -17, 17, -6
    };

    private static int decodeIndex = 1;

    private static int decodeOffset = 0;

    private static int seed = 27;
}
