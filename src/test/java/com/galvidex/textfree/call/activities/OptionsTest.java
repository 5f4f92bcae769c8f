/*
 * Robolectric tests that drive the Options settings screen against a signed-in backend, which is
 * started before each test and stopped after it. Each test builds the activity, changes a control,
 * and then polls with SignedInBackend.await until the server account or the view reflects the
 * change. It then reads the result back from the stored profile preferences, the backend account,
 * a fresh activity instance, or the intents the screen started. The settings helper reaches the
 * fragment that holds most of the controls.
 */
package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AppConfig;
import app.core.ContactDataAccess;
import app.core.GetRedirectStateRequest;
import app.core.ProfileSettings;
import app.core.PstnRedirectStateManager;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFService;
import com.galvidex.textfree.call.fragments.SettingsFragment;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;
import com.galvidex.textfree.call.messages.ServerAccount;
import com.galvidex.textfree.call.ui.SettingsItemView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings (D1), call forwarding (V7) and the number shared from settings (M9): what the settings screen changes is stored, read back when it opens again
 * and sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OptionsTest {

  /**
   * A fresh backend for each test; tests inspect what the app sent through backend.account().
   */
  private SignedInBackend backend;

  @Before
  public void signIn() throws Exception {
    // Runs before any activity is built, so the settings screen always starts against an account
    // that is already signed in.
    backend = SignedInBackend.start();
  }

  @After
  public void stop() {
    backend.stop();
  }

  /**
   * Looks the fragment up by its layout id in the support fragment manager; the cast assumes that
   * id holds a SettingsFragment.
   */
  private static SettingsFragment settings(Options options) {
    return (SettingsFragment) options.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
  }

  @Test
  public void instantReplySignatureAndToneAreStoredAndShownAgain() throws Exception {
    // setup() takes the activity through create, start and resume, so its views exist before the
    // test touches them.
    ActivityController<Options> first = Robolectric.buildActivity(Options.class).setup();
    SettingsFragment fragment = settings(first.get());
    ((SettingsItemView) first.get().findViewById(R.id.settings_popup)).getSwitchButton().setChecked(false);
    fragment.signature.getSignatureEditText().setText("-- Ann");
    // The picker answers without a uri when silence is picked.
    fragment.onActivityResult(RingtoneManager.TYPE_RINGTONE, Activity.RESULT_OK, new Intent());
    // The tone reaches the server asynchronously, so the test waits for the "ringTone" key before
    // tearing the screen down.
    SignedInBackend.await("the ringtone on the server", () -> backend.account().getTones().containsKey("ringTone"));
    // Ending the first instance before the checks means the second instance can only show what was
    // persisted.
    first.pause().stop().destroy();

    // The server keeps each tone as a map; its "path" is checked here and its "name" is compared
    // later with the ringtone row's text.
    Map<?, ?> tone = (Map<?, ?>) backend.account().getTones().get("ringTone");
    assertEquals("silent_tone", tone.get("path"));
    ProfileSettings stored = new ProfileSettings();
    // A new ProfileSettings loaded from the service's preferences file checks what was written to
    // storage, not any in-memory copy.
    stored.loadFrom(RuntimeEnvironment.getApplication().getSharedPreferences(TFService.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE));
    assertFalse(stored.isPopupEnabled());
    assertEquals("silent_tone", stored.getRingTonePath());

    Options again = Robolectric.buildActivity(Options.class).setup().get();
    SettingsFragment shown = settings(again);
    // The signature fills in asynchronously on the new screen, so the test waits for a non-empty
    // field before comparing.
    SignedInBackend.await("the signature", () -> shown.signature.getSignatureEditText().length() > 0);
    assertEquals("-- Ann", shown.signature.getSignatureEditText().getText().toString());
    assertFalse(((SettingsItemView) again.findViewById(R.id.settings_popup)).getSwitchButton().isChecked());
    // The ringtone row shows the tone's name as the server stored it.
    assertEquals(tone.get("name"), ((SettingsItemView) again.findViewById(R.id.settings_ringtone)).getSecondaryText().getText().toString());
  }

  @Test
  public void theSignatureOpensANewTextAndLeftAloneIsNoDraft() throws Exception {
    ActivityController<Options> options = Robolectric.buildActivity(Options.class).setup();
    settings(options.get()).signature.getSignatureEditText().setText("-- Ann");
    // The signature is set and the screen destroyed, so the conversation can only get it from what
    // settings stored.
    options.pause().stop().destroy();
    Application app = RuntimeEnvironment.getApplication();
    AppConfig.PurchaseLoggerLocator.openConversation(app, "14155550123");
    // openConversation only starts the screen; the started intent is taken from the application
    // shadow and built into a real activity.
    ConversationActivity first = Robolectric.buildActivity(ConversationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    EditText composer = (EditText) first.findViewById(R.id.et_message);
    SignedInBackend.await("the signature in the composer", () -> composer.length() > 0);
    // The composer holds a newline followed by the signature, so text inserted at position 0 lands
    // above it.
    assertEquals("\n-- Ann", composer.getText().toString());
    composer.getText().insert(0, "Hi");
    first.findViewById(R.id.iv_send).performClick();
    // The send is queued for PingerCommunicationsService; the test waits for that intent and runs
    // the service itself, so the thread exists before the inbox loads.
    ServerAccount.runService(PingerCommunicationsService.class,
        ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_SEND));

    // opened again from its inbox row, the thread left with only the signature keeps no draft
    InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, new Intent(app, InboxActivity.class)).setup().get();
    RecyclerView rows = (RecyclerView) inbox.findViewById(R.id.inbox_recycler_view);
    // Exactly one row is expected: the thread created by the send above.
    SignedInBackend.await("the thread's row", () -> rows.getChildCount() == 1);
    AppOnServer.tap(rows, rows.getChildAt(0));
    ActivityController<ConversationActivity> again = Robolectric.buildActivity(ConversationActivity.class,
        MessagingScreensTest.started(ConversationActivity.class)).setup();
    EditText shown = (EditText) again.get().findViewById(R.id.et_message);
    SignedInBackend.await("the signature in the composer", () -> shown.length() > 0);
    assertEquals("\n-- Ann", shown.getText().toString());
    // Pausing the reopened conversation queues ACTION_UPDATE_DRAFT, which is run before the thread
    // table is queried.
    again.pause();
    ServerAccount.runService(PingerCommunicationsService.class,
        ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_UPDATE_DRAFT));
    Cursor threads = ContactDataAccess.queryAll();
    try {
      assertTrue(threads.moveToFirst());
      // A composer holding only the signature is stored as an empty draft string.
      assertEquals("", threads.getString(threads.getColumnIndex("draft_message")));
    } finally {
      // Closing in finally releases the cursor even when an assertion fails.
      threads.close();
    }
  }

  @Test
  public void forwardingCallsToVoicemailSetsTheServerRedirect() throws Exception {
    Options options = Robolectric.buildActivity(Options.class).setup().get();
    SettingsItemView forward = (SettingsItemView) options.findViewById(R.id.settings_forward_calls);
    // Checking the switch is what sends the redirect request to the server.
    forward.getSwitchButton().setChecked(true);
    // The server stores the enum's integer form, so the comparison uses getServerState().
    int forwardToVoicemail = PstnRedirectStateManager.PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL.getServerState();
    SignedInBackend.await("the redirect on the server", () -> backend.account().getRedirectState() == forwardToVoicemail);
    assertTrue(forward.getSwitchButton().isChecked());
    // The local state manager records the same state as the server.
    assertTrue(PstnRedirectStateManager.getInstance().isStateEnabled(PstnRedirectStateManager.PstnRedirectState.FORWARD_CALLS_TO_VOICEMAIL));

    // The state comes back from the server as the app asks for it after a login.
    Message fetched = ServerAccount.send(new GetRedirectStateRequest(), 2173);
    // arg1 must be 0; otherwise the text of obj is shown as the failure message.
    assertEquals(String.valueOf(fetched.obj), 0, fetched.arg1);
    assertEquals(forwardToVoicemail, ((GetRedirectStateRequest.RedirectState) fetched.obj).getState());
  }

  @Test
  public void theUsersNumberIsShownAndSharedFromSettings() {
    Options options = Robolectric.buildActivity(Options.class).setup().get();
    String number = AppConfig.PhoneNumber.format(TFService.getTFInstance().getProfile().getPingerNumber());
    // Guards the endsWith check below, which would pass for any text if the number were empty.
    assertFalse(number.isEmpty());
    assertTrue(((TextView) options.findViewById(R.id.app_number_text_view)).getText().toString().endsWith(number));
    options.findViewById(R.id.app_number_share).performClick();
    Intent chooser = shadowOf(options).getNextStartedActivity();
    // Sharing may start other intents first; they are skipped until the chooser appears.
    while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
      chooser = shadowOf(options).getNextStartedActivity();
    }
    // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(number));
  }

  @Test
  public void ringtonePickerLinkOpensThePickerOnTheStoredTone() {
    Options options = Robolectric.buildActivity(Options.class,
        new Intent().putExtra("start_ringtone_picker", true)).setup().get();
    Intent picker = null;
    // Drains every started intent and keeps the last picker intent; other intents are ignored.
    for (Intent i = shadowOf(options).getNextStartedActivity(); i != null; i = shadowOf(options).getNextStartedActivity()) {
      if (RingtoneManager.ACTION_RINGTONE_PICKER.equals(i.getAction())) {
        picker = i;
      }
    }
    assertNotNull(picker);
    assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
    // A default of -1 makes a missing type extra fail instead of matching.
    assertEquals(RingtoneManager.TYPE_RINGTONE, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
  }

  /** B2: the Remove ads row opens the remove-ads purchase screen, which offers the subscription; the store sells nothing. */
  @Test
  public void theRemoveAdsRowOpensItsPurchaseScreen() throws Exception {
    Options options = Robolectric.buildActivity(Options.class).setup().get();
    options.findViewById(R.id.settings_purchases).performClick();
    Intent purchase = MessagingScreensTest.started(UpsellSubscriptionActivity.class);
    Activity screen = Robolectric.buildActivity(UpsellSubscriptionActivity.class, purchase).setup().get();
    // Runs the work posted while the purchase screen set up, so its texts are filled before they
    // are read.
    ShadowLooper.idleMainLooper();
    assertEquals("Remove ads", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
    // The price is digits and dots followed by " per month", for example "4.99 per month".
    assertTrue(((TextView) screen.findViewById(R.id.price_text)).getText().toString().matches("[0-9.]+ per month"));
    assertEquals("Subscribe", ((TextView) screen.findViewById(R.id.subscribe_button_text)).getText().toString());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.subscription_button).getVisibility());
  }
}
