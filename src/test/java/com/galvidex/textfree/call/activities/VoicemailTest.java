package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.core.AlertDialogCompat;
import app.core.AppConfig;
import app.core.AuthManager;
import app.core.MessagingDatabase;
import app.core.ManageVoicemailGreetingsFragment;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.messages.ServerAccount;
import com.galvidex.textfree.call.ui.EllipsizedMultilineTextView;
import com.galvidex.textfree.call.ui.conversation.ConversationVoicemailItem;
import com.galvidex.textfree.call.util.VoicemailController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.BackendServer;

/**
 * V5: a voicemail left for the user comes in with the sync; played from its bubble in the conversation, it is fetched
 * from the server and played, and another played meanwhile takes its place; its transcription opens in the transcript
 * screen, whose menu on a number or e-mail address in it calls, texts or writes to it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VoicemailTest {

    /**
     * Eight lines: its bubble shows five and the rest cut to one line's width with an ellipsis (its sixth line alone is
     * longer than the bubble).
     */
    private static final String FAY = "Hi, it is Fay\nabout Sunday\nthe picnic is on\nbring the blanket\nand the cups\n"
            + String.join(",", Collections.nCopies(30, " at noon by the lake")) + "\ncall me at\n718 555 0123 or mail fay@example.org";

    private BackendServer server;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void closeEarlierStore() throws Exception {
        Thread.sleep(500);
        MessagingDatabase.release(null);
    }

    @Before
    public void start() throws Exception {
        server = BackendServer.start();
        ServerAccount.pointAt(server);
        Robolectric.buildActivity(TFSplash.class, new Intent(Intent.ACTION_MAIN)).setup();
        // No real audio here: the players take any recording as twelve seconds long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
    }

    @After
    public void stop() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        VoicemailController.getInstance().reset();
        AuthManager.getInstance().reset();
        AppOnServer.awaitBackgroundWork();
        server.stop();
        Thread.sleep(300);
        MessagingDatabase.release(RuntimeEnvironment.getApplication());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVoicemailIsPlayedFromItsBubbleAndItsTranscriptShown() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        byte[] audio = new byte[4000];
        server.leaveVoicemail(bob.userId, "14155550133", audio, 12, FAY);
        server.leaveVoicemail(bob.userId, "14155550133", audio, 12, FAY.replace('\n', ' '));
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ConversationActivity> screen = Robolectric.buildActivity(ConversationActivity.class,
                ServerAccount.syncedConversation("14155550133")).setup();
        screens.add(screen);
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.rv_conversation);
        // the two voicemails and their transcriptions
        assertEquals(4, list.getAdapter().getItemCount());
        List<ConversationVoicemailItem> items = new ArrayList<ConversationVoicemailItem>();
        findAll(list, ConversationVoicemailItem.class, items);
        assertEquals("voicemail bubbles", 2, items.size());
        ConversationVoicemailItem item = items.get(0);

        // Played: the recording is fetched into the cache and handed to the player.
        item.findViewById(R.id.iv_voicemail_play_pause).performClick();
        VoicemailController controller = VoicemailController.getInstance();
        await("playing", controller::isPlaying);
        assertTrue(controller.getCurrentId(), controller.getCurrentId().startsWith("http://" + server.getAddress() + "/1.0/media/"));

        // The other one played while the first plays: the user agrees to stop the first and it plays in its place (the
        // dialog's answer reaches its bubble on the main thread).
        String first = controller.getCurrentId();
        items.get(1).findViewById(R.id.iv_voicemail_play_pause).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment stop = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("stop_voicemail");
        assertNotNull("no stop dialog", stop);
        ((AlertDialogCompat) stop.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the other playing", () -> controller.isPlaying() && !first.equals(controller.getCurrentId()));
        // Paused, it gives way to the first played again, and its bubble shows it stopped.
        items.get(1).findViewById(R.id.iv_voicemail_play_pause).performClick();
        await("paused", controller::isPaused);
        item.findViewById(R.id.iv_voicemail_play_pause).performClick();
        await("the first playing again", () -> controller.isPlaying() && first.equals(controller.getCurrentId()));
        assertFalse("the paused bubble's seek bar", items.get(1).findViewById(R.id.sb_voicemail).isEnabled());
        // Played to its end through the earpiece, it gives the audio back to its normal mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        await("played to its end", () -> controller.getCurrentId() == null);
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getMode());

        // A long transcription's bubble, with line breaks or as one paragraph, shows six lines, the sixth ending with an
        // ellipsis; a long press on it opens its full text in the transcript screen.
        List<EllipsizedMultilineTextView> bubbles = new ArrayList<EllipsizedMultilineTextView>();
        findAll(list, EllipsizedMultilineTextView.class, bubbles);
        assertEquals(2, bubbles.size());
        for (TextView shown : bubbles) {
            assertEquals(6, AppOnServer.shown(shown).getLineCount());
            assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("\u2026"));
            assertEquals(shown.getText().length(), shown.getLayout().getLineEnd(5));
        }
        TextView bubble = bubbles.stream().filter(view -> view.getText().toString().startsWith("Hi, it is Fay\n")).findFirst().get();
        String cut = bubble.getText().toString();
        assertTrue(cut, cut.startsWith(FAY.substring(0, FAY.indexOf(" at noon"))) && !cut.contains("call me"));
        bubble.performLongClick();
        Intent transcript = MessagingScreensTest.started(VoicemailTranscriptActivity.class);
        ActivityController<VoicemailTranscriptActivity> shown = Robolectric.buildActivity(VoicemailTranscriptActivity.class, transcript).setup();
        screens.add(shown);
        TextView text = (TextView) shown.get().findViewById(R.id.voicemail_transcript_text);
        assertEquals(FAY, text.getText().toString());

        // A long press on the number opens one menu (none from the conversation beneath), headed by the number: Call
        // starts the call screen with it, Text opens its conversation, Forward takes the transcript.
        AlertDialog menu = longPress(text, "718");
        assertNotNull("no menu", menu);
        assertEquals("(718) 555-0123", shadowOf(menu).getTitle().toString());
        choose(menu, "Call");
        assertEquals("+17185550123", MessagingScreensTest.started(CallScreen.class).getStringExtra("contact_address_address"));
        choose(longPress(text, "718"), "Text");
        assertEquals("+17185550123", MessagingScreensTest.started(ConversationActivity.class).getStringExtra("contact_address_address"));
        choose(longPress(text, "718"), "Forward");
        Bundle forward = MessagingScreensTest.started(SearchContacts.class).getExtras();
        assertTrue(forward.keySet().stream().anyMatch(key -> FAY.equals(forward.get(key))));
        // On the e-mail address it offers writing to it; Copy takes the transcript; outside a link no menu opens.
        choose(longPress(text, "fay@"), "Send email");
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("fay@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        choose(longPress(text, "fay@"), "Copy");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(FAY, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(longPress(text, "Hi"));
    }

    /**
     * V6: the greetings screen lists the server's greetings; a greeting recorded and saved in the editor is uploaded and
     * listed, and deleted from the editor again.
     */
    @Test
    public void aGreetingIsRecordedUploadedAndDeleted() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ManageItemsActivity> manage = Robolectric.buildActivity(ManageItemsActivity.class,
                new Intent(app, ManageItemsActivity.class).putExtra("extra_mode", ManageItemsActivity.MODE_VOICEMAIL_GREETING)).setup();
        screens.add(manage);
        ManageVoicemailGreetingsFragment greetings = (ManageVoicemailGreetingsFragment) manage.get().getSupportFragmentManager()
                .findFragmentByTag("manage_items_fragment");
        // the server's default greeting
        await("greetings listed", () -> greetings.adapter.getItemCount() == 1);

        AppOnServer.shown(manage.get().findViewById(R.id.add_new_element)).performClick();
        Intent add = shadowOf(manage.get()).getNextStartedActivity();
        assertEquals(CustomGreetingActivity.class.getName(), add.getComponent().getClassName());
        ActivityController<CustomGreetingActivity> editor = Robolectric.buildActivity(CustomGreetingActivity.class, add).setup();
        screens.add(editor);
        ((EditText) AppOnServer.shown(editor.get().findViewById(R.id.custom_reply_title))).setText("Work");
        AppOnServer.shown(editor.get().findViewById(R.id.record_or_stop)).performClick();
        Thread.sleep(300);
        AppOnServer.shown(editor.get().findViewById(R.id.record_or_stop)).performClick();
        await("recorded", () -> shadowOf(editor.get()).getOptionsMenu() != null);
        assertTrue(shadowOf(editor.get()).clickMenuItem(R.id.save));
        await("saved", () -> editor.get().isFinishing());
        List<Map<String, Object>> stored = server.getBackend().getAccount(bob.userId).getGreetings();
        assertEquals(String.valueOf(stored), 2, stored.size());
        Map<String, Object> work = stored.get(1);
        assertEquals("Work", work.get("label"));
        assertTrue(String.valueOf(work), String.valueOf(work.get("greetingUrl")).contains("/media/"));

        // back in the list, the new greeting is fetched and shown
        shadowOf(manage.get()).receiveResult(add, Activity.RESULT_OK, null);
        await("greeting listed", () -> greetings.adapter.getItemCount() == 2);
        AppOnServer.chooseTheInactiveItem(manage.get());

        // opened again in the editor, it is deleted there
        ActivityController<CustomGreetingActivity> again = Robolectric.buildActivity(CustomGreetingActivity.class,
                new Intent(app, CustomGreetingActivity.class).putExtra("custom_greeting_id", String.valueOf(work.get("greetingId")))).setup();
        screens.add(again);
        AppOnServer.shown(again.get().findViewById(R.id.delete_greeting)).performClick();
        await("deleted", () -> again.get().isFinishing());
        assertEquals(1, server.getBackend().getAccount(bob.userId).getGreetings().size());
    }

    /**
     * V6: a greeting recorded in the editor is saved as a mono 16-bit WAV whose header names its data's size; when its
     * save fails (the server gone) it stays in the editor and still plays there.
     */
    @Test
    public void aRecordedGreetingIsAMonoWavOfItsDataAndPlaysWhenItsSaveFails() throws Exception {
        ServerAccount.create("Bob", "415");
        ActivityController<CustomGreetingActivity> editor = Robolectric.buildActivity(CustomGreetingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomGreetingActivity.class).putExtra("custom_greeting_position", 1)).setup();
        screens.add(editor);
        AppOnServer.shown(editor.get().findViewById(R.id.record_or_stop)).performClick();
        Thread.sleep(300);
        AppOnServer.shown(editor.get().findViewById(R.id.record_or_stop)).performClick();
        await("recorded", () -> shadowOf(editor.get()).getOptionsMenu() != null);
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(AppConfig.recordingFiles.getWavPath()))).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("block align", 2, wav.getShort(32));
        assertEquals("data size", wav.capacity() - 44, wav.getInt(40));

        TextView play = editor.get().findViewById(R.id.play_or_stop);
        await("ready", play::isEnabled);
        server.stop();
        assertTrue(shadowOf(editor.get()).clickMenuItem(R.id.save));
        AppOnServer.awaitBackgroundWork();
        ShadowLooper.idleMainLooper();
        play.performClick();
        await("loaded again", play::isEnabled);
        play.performClick();
        assertEquals(editor.get().getString(R.string.stop), play.getText().toString());
        assertFalse(editor.get().isFinishing());
        server = BackendServer.start();
    }

    /**
     * Long-presses the text at the words given (down, held, up): the one menu it opens, or null; it opens no popup
     * menu and no link. The touch is placed at a line's start or end: the words start a line or end it.
     */
    private static AlertDialog longPress(TextView text, String words) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int before = ShadowDialog.getShownDialogs().size();
        PopupWindow popup = app.getLatestPopupWindow();
        Intent started = app.peekNextStartedActivity();
        Layout layout = text.getLayout();
        int at = text.getText().toString().indexOf(words);
        int line = layout.getLineForOffset(at);
        float x = text.getTotalPaddingLeft() + (at == layout.getLineStart(line) ? 1 : layout.getLineRight(line) - 1);
        float y = text.getTotalPaddingTop() + layout.getLineBaseline(line) - 1;
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertTrue("menus opened: " + (shown.size() - before), shown.size() <= before + 1);
        assertSame("popup menu", popup, app.getLatestPopupWindow());
        assertSame("started", started, app.peekNextStartedActivity());
        return shown.size() > before ? (AlertDialog) shown.get(shown.size() - 1) : null;
    }

    private static void choose(AlertDialog menu, String title) {
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    private static void await(String what, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("not reached: " + what, done.getAsBoolean());
    }

    private static <T extends View> void findAll(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
