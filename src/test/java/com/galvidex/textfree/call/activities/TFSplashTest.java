package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.core.BillingManager;
import app.core.BillingManagerTest;
import app.core.CommunicationsSyncRequest;
import app.core.ConversationItem;
import app.core.ImojiSearchAdapter;
import app.core.ProfileSettings;
import app.core.StickerAdapter;

import com.galvidex.common.store.Preferences;
import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.contacts.DeviceContacts;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.messages.ServerAccount;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * What the launcher does with the intent it is started with: routing by account state, numbers handed over by
 * other apps (S2), shares (S3) and deep links (S4). Each route is followed into the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TFSplashTest {

  /**
   * The service outlives a test's application; each test starts from a signed-out profile. A billing manager an
   * earlier test set up is dropped too: its answer may have been posted to that test's main looper, never to run.
   */
  @Before
  @After
  public void signedOut() throws Exception {
    AppOnServer.awaitBackgroundWork();
    TFService.getTFInstance().clear();
    BillingManagerTest.dropManager();
  }

  /** Starts the splash with the intent and returns the intent of the screen it moves on to. */
  private static Intent route(Intent intent) throws Exception {
    ActivityController<TFSplash> controller = Robolectric.buildActivity(TFSplash.class, intent).setup();
    Activity splash = controller.get();
    for (int i = 0; i < 400; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
      Intent next = shadowOf(splash).getNextStartedActivity();
      if (next != null) {
        // the splash finishes a second after it launched the next screen: a later answer to it routes no more
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        if (splash.isFinishing()) {
          controller.pause().stop().destroy();
        }
        return next;
      }
    }
    throw new AssertionError("the splash screen started no screen");
  }

  private static <T extends Activity> T open(Intent next) throws Exception {
    @SuppressWarnings("unchecked")
    Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
    T activity = Robolectric.buildActivity(type, next).setup().get();
    ShadowLooper.idleMainLooper();
    return activity;
  }

  private static void signIn() {
    ProfileSettings profile = TFService.getTFInstance().getProfile();
    profile.setUserIds("4100001", null);
    profile.setUsername("ann");
    profile.setPingerNumber("14155550100");
  }

  private static boolean shows(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return true;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        if (shows(((ViewGroup) view).getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  private static String className(Intent intent) {
    return intent.getComponent().getClassName();
  }

  /** The sticker keyboard's list once it shows (laid out) rows of the adapter's type: categories or stickers. */
  private static RecyclerView stickerRows(Activity screen, Class<?> adapter) throws Exception {
    RecyclerView[] list = new RecyclerView[1];
    SignedInBackend.await("the sticker keyboard's " + adapter.getSimpleName(), () -> {
      list[0] = (RecyclerView) screen.findViewById(R.id.sticker_categories);
      if (list[0] == null || !adapter.isInstance(list[0].getAdapter())) {
        return false;
      }
      list[0].measure(0, 0);
      list[0].layout(0, 0, 480, 2000);
      return list[0].getChildCount() > 1;
    });
    return list[0];
  }

  /** Signed out, an unfinished sign-up or number pick is taken up again; a user id (this flavour's sign-in) opens the inbox. */
  @Test
  public void routesByAccountState() throws Exception {
    Preferences.Account.setAccountCreationPending(true);
    assertEquals(TextfreeCreateAccount.class.getName(), className(route(new Intent(Intent.ACTION_MAIN))));

    Preferences.Account.setAccountCreationPending(false);
    Preferences.NumberSelection.setInProgress(true);
    assertEquals(TfAssignNumber.class.getName(), className(route(new Intent(Intent.ACTION_MAIN))));

    TFService.getTFInstance().getProfile().setUserIds("4100001", null);
    Intent inbox = route(new Intent(Intent.ACTION_MAIN));
    assertEquals(InboxActivity.class.getName(), className(inbox));
    assertTrue(inbox.getBooleanExtra("finish_all", false));
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, inbox.getFlags());

    Intent tapped = new Intent(Intent.ACTION_MAIN);
    tapped.putExtra("from_notification", true);
    tapped.putExtra("landing_screen", 1);
    Intent landing = route(tapped);
    assertEquals(InboxActivity.class.getName(), className(landing));
    assertTrue(landing.getBooleanExtra("from_notification", false));
  }

  @Test
  public void numberHandedOverOpensTheDialpadWithIt() throws Exception {
    signIn();
    Intent dial = route(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:4155550123")));
    assertEquals(DialpadActivity.class.getName(), className(dial));
    DialpadActivity dialpad = open(dial);
    assertTrue(shows(dialpad.getWindow().getDecorView(), dial.getStringExtra("dial_intent_address")));
    assertTrue(dial.getStringExtra("dial_intent_address").endsWith("4155550123"));

    Intent call = route(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4155550124")));
    assertEquals(DialpadActivity.class.getName(), className(call));
    assertTrue(call.getStringExtra("dial_intent_address").endsWith("4155550124"));

    // no number in it (or none a number is made of): the inbox opens, as for a text to no number
    assertEquals(InboxActivity.class.getName(), className(route(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:abc")))));
  }

  /** A row the app wrote to the Contacts app (C4) for the address book's number: the data row of the mimetype. */
  private static Uri contactRow(String mimetype) {
    Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
        new String[] {"_id"}, "mimetype = ?", new String[] {mimetype}, null);
    assertTrue("no row of " + mimetype, rows.moveToFirst());
    Uri row = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, rows.getLong(0));
    rows.close();
    return row;
  }

  @Test
  public void contactRowCallsOrTextsItsNumber() throws Exception {
    signIn();
    // the start's syncs write the app's call and text rows for the number to the Contacts app
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_ACCOUNTS,
        Manifest.permission.AUTHENTICATE_ACCOUNTS, Manifest.permission.READ_SYNC_SETTINGS,
        Manifest.permission.WRITE_SYNC_SETTINGS);
    DeviceContacts.install().addPerson("Dan", "Reed", "(415) 555-0127");
    DeviceContacts.runStartedSyncs();
    String call = RuntimeEnvironment.getApplication().getString(R.string.contact_sync_call_mime_type);
    Intent dial = route(new Intent(Intent.ACTION_VIEW).setDataAndType(contactRow(call), call));
    assertEquals(DialpadActivity.class.getName(), className(dial));
    assertTrue(dial.getStringExtra("dial_intent_address"), dial.getStringExtra("dial_intent_address").endsWith("4155550127"));

    String text = RuntimeEnvironment.getApplication().getString(R.string.contact_sync_text_mime_type);
    Intent conversation = route(new Intent(Intent.ACTION_VIEW).setDataAndType(contactRow(text), text));
    assertEquals(ConversationActivity.class.getName(), className(conversation));
    assertTrue(conversation.getStringExtra("contact_address_address").endsWith("4155550127"));
  }

  @Test
  public void textToANumberOpensItsConversationWithTheBody() throws Exception {
    signIn();
    Intent sendTo = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:4155550125"));
    sendTo.putExtra("sms_body", "see you at six");
    Intent conversation = route(sendTo);
    assertEquals(ConversationActivity.class.getName(), className(conversation));
    assertTrue(conversation.getBooleanExtra("finish_all", false));
    assertTrue(conversation.getStringExtra("contact_address_address").endsWith("4155550125"));
    ConversationActivity screen = open(conversation);
    assertEquals("see you at six", ((EditText) screen.findViewById(R.id.et_message)).getText().toString());

    Intent noNumber = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
    assertEquals(InboxActivity.class.getName(), className(route(noNumber)));
  }

  @Test
  public void sharedTextStartsANewMessageHoldingIt() throws Exception {
    signIn();
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_TEXT, "look at this");
    Intent next = route(share);
    assertEquals(SearchContacts.class.getName(), className(next));
    assertEquals(0, next.getIntExtra("mode", -1));
    SearchContacts screen = open(next);
    assertTrue(shows(screen.getWindow().getDecorView(), "look at this"));

    Intent picture = new Intent(Intent.ACTION_SEND);
    picture.setType("image/png");
    picture.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
    Intent withPicture = route(picture);
    assertEquals("content://media/external/images/media/7", withPicture.getStringExtra("attachment_path"));
    assertTrue(withPicture.getBooleanExtra("finish_all", false));
  }

  @Test
  public void deepLinkIsRoutedThroughTheInbox() throws Exception {
    Intent registration = route(new Intent(Intent.ACTION_VIEW,
        Uri.parse("textfree-android://www.app.example/?action=registration")));
    assertEquals(TextfreeCreateAccount.class.getName(), className(registration));

    signIn();
    Intent link = route(new Intent(Intent.ACTION_VIEW, Uri.parse("textfree-android://www.app.example/?action=dialpad")));
    assertEquals(InboxActivity.class.getName(), className(link));
    InboxActivity inbox = open(link);
    Intent dialpad = shadowOf(inbox).getNextStartedActivity();
    assertNotNull("the inbox did not follow the link", dialpad);
    assertEquals(DialpadActivity.class.getName(), className(dialpad));
    // the watch-video and partner-offers links open the minutes screen on the video or on the offers
    String[][] minutesLinks = {{"watchvideo", "open_video_reward"}, {"partneroffers", "open_partner_offers"}};
    for (String[] minutesLink : minutesLinks) {
      // while billing sets up, a link only shows the "in progress" toast, as the user would see
      SignedInBackend.await("billing set up", () -> !BillingManager.getInstance().isInitializing());
      open(route(new Intent(Intent.ACTION_VIEW,
          Uri.parse("textfree-android://www.app.example/?action=" + minutesLink[0]))));
      Intent minutes = MessagingScreensTest.started(GetMinutes.class);
      assertTrue(minutesLink[0], minutes.getBooleanExtra(minutesLink[1], false));
    }

    // the stickers link opens a new message with the sticker keyboard searching the link's category; a sticker the
    // sticker service finds for it, picked, is attached and, to the recipient picked then, sent
    BackendServer server = BackendServer.start();
    ServerAccount.pointAt(server);
    ServerAccount bob = ServerAccount.create("Bob", "415");
    ServerAccount.create("Ann", "212");
    Intent stickers = route(new Intent(Intent.ACTION_VIEW,
        Uri.parse("textfree-android://www.app.example/?action=stickers&categoryName=cats")));
    SearchContacts newMessage = open(shadowOf((Activity) open(stickers)).getNextStartedActivity());
    EditText stickerSearch = (EditText) newMessage.findViewById(R.id.et_sticker_search);
    assertNotNull("no sticker keyboard", stickerSearch);
    assertEquals("cats", stickerSearch.getText().toString());
    RecyclerView found = stickerRows(newMessage, ImojiSearchAdapter.class);
    found.getChildAt(0).performClick();
    SignedInBackend.await("the sticker attached", () -> SearchContacts.getConversationFragment(newMessage).getDraftImage() != null);
    MessagingScreensTest.pickTyped(newMessage, bob.number);
    SignedInBackend.await("the number's conversation", () -> SearchContacts.getConversationFragment(newMessage)
        .getArguments().getString("contact_address_address") != null);
    MessagingScreensTest.sendFrom(newMessage, "");

    // in the conversation opened then, the sticker keyboard shows the categories; a category's sticker is sent too
    ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class,
        MessagingScreensTest.started(ConversationActivity.class)).setup().get();
    conversation.findViewById(R.id.iv_sticker).performClick();
    RecyclerView categories = stickerRows(conversation, StickerAdapter.class);
    TextView category = (TextView) categories.getChildAt(1).findViewById(R.id.category_name);
    assertEquals(((StickerAdapter) categories.getAdapter()).getItem(1).getTitle(), category.getText().toString());
    categories.getChildAt(1).performClick();
    found = stickerRows(conversation, ImojiSearchAdapter.class);
    found.getChildAt(0).performClick();
    SignedInBackend.await("the sticker attached", () -> conversation.conversationFragment.getDraftImage() != null);
    MessagingScreensTest.sendFrom(conversation, "");
    // the recipient's feed on the server holds both, each with its picture
    bob.signIn();
    Message synced = new CommunicationsSyncRequest().execute();
    List<ConversationItem> received = ((CommunicationsSyncRequest.SyncBundle) synced.obj).getReceivedMessages();
    assertEquals(2, received.size());
    for (ConversationItem item : received) {
      assertTrue(String.valueOf(item.getMediaUrl()), String.valueOf(item.getMediaUrl()).contains("/media/"));
    }

    // a search that finds nothing says so; the message's "Show all stickers" link keeps the sticker keyboard open
    conversation.findViewById(R.id.iv_sticker).performClick();
    ShadowLooper.idleMainLooper();
    stickerSearch = (EditText) conversation.findViewById(R.id.et_sticker_search);
    stickerSearch.setText("zebra");
    stickerSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    ClickableSpan showAll = null;
    for (int i = 0; i < 200 && showAll == null; i++) {
      Thread.sleep(25);
      ShadowLooper.idleMainLooper();
      CharSequence shown = ((TextView) conversation.findViewById(R.id.tv_message)).getText();
      ClickableSpan[] links = shown instanceof Spanned ? ((Spanned) shown).getSpans(0, shown.length(), ClickableSpan.class) : null;
      showAll = links != null && links.length > 0 ? links[0] : null;
    }
    assertNotNull("no link in the empty search's message", showAll);
    assertEquals(conversation.getString(R.string.no_search_result),
        ((TextView) conversation.findViewById(R.id.tv_message)).getText().toString());
    showAll.onClick(conversation.findViewById(R.id.tv_message));
    ShadowLooper.idleMainLooper();
    assertTrue("the sticker keyboard closed", stickerSearch.isShown());
    server.stop();

    Intent unknown = route(new Intent(Intent.ACTION_VIEW, Uri.parse("textfree-android://www.app.example/?action=nosuch")));
    assertEquals(InboxActivity.class.getName(), className(unknown));
  }
}
