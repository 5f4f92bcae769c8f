package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.AppConfig;
import app.core.CommunicationsSyncRequest;
import app.core.ContactDataAccess;
import app.core.ConversationItem;
import app.core.ConversationAddress;
import app.core.FileUploadRequest;
import app.core.GetGroupsRequest;
import app.core.MmsImageUploadRequest;
import app.core.SendTextMessageRequest;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.contacts.DeviceContacts;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;
import com.galvidex.textfree.call.messages.PingerVideoCommunicationService;
import com.galvidex.textfree.call.messages.ServerAccount;
import com.galvidex.textfree.call.util.DownloadVideoService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * M2 new message to a typed number and to two (their group), S3 a picture and a video shared from another app, M6 quick reply from the pop-up, M9 invite through the share chooser, M5 the
 * media viewer of a picture message, P6 the download of a video message and its progress on the row: each started
 * the way the app starts it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MessagingScreensTest {

    @Rule
    public final AppOnServer session = new AppOnServer();

    private static void waitFor(View view) throws Exception {
        for (int i = 0; i < 600 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** The next activity the app started of the class; those of other classes started meanwhile are passed over. */
    static Intent started(Class<?> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            Thread.sleep(50);
        }
        // a wait that failed once on a loaded machine: what each thread was doing then is kept with the failure
        StringBuilder threads = new StringBuilder();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            threads.append('\n').append(thread.getKey().getName()).append(' ').append(Arrays.toString(thread.getValue()));
        }
        throw new AssertionError(screen.getSimpleName() + " was not started" + threads);
    }

    /** Types a number on the new-message screen and picks it; the recipient is added once its contact is stored. */
    static void pickTyped(android.app.Activity screen, String number) throws Exception {
        ViewGroup recipients = (ViewGroup) screen.findViewById(R.id.ll_recipients);
        int before = recipients.getChildCount();
        AppOnServer.shown((EditText) screen.findViewById(R.id.et_search_contacts)).setText(number);
        View unmatched = screen.findViewById(R.id.unmatched_number_container);
        waitFor(unmatched);
        AppOnServer.shown(unmatched).performClick();
        for (int i = 0; i < 100 && recipients.getChildCount() == before; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Types the text in the conversation's composer, sends it and runs the send the app starts. */
    static void sendFrom(android.app.Activity screen, String text) throws Exception {
        EditText composer = null;
        for (int i = 0; i < 600 && composer == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            composer = (EditText) screen.findViewById(R.id.et_message);
        }
        assertNotNull(composer);
        AppOnServer.shown(composer).setText(text);
        AppOnServer.shown(screen.findViewById(R.id.iv_send)).performClick();
        ServerAccount.runService(PingerCommunicationsService.class,
                ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_SEND));
    }

    private static void assertSent(String address, String text) {
        Cursor thread = ContactDataAccess.queryPagedByAddress(address, false, -1, 0, 10);
        try {
            assertEquals(1, thread.getCount());
            assertTrue(thread.moveToFirst());
            assertEquals(text, thread.getString(4));
            assertEquals(2, thread.getInt(3));
            assertEquals(2, thread.getInt(11));
        } finally {
            thread.close();
        }
    }

    @Test
    public void newMessageToTypedNumberIsStoredAndSent() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount.create("Ann", "212");
        // as the inbox's "new message" action starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchContacts.class).putExtra("mode", 0);
        SearchContacts screen = session.opened(Robolectric.buildActivity(SearchContacts.class, intent).setup()).get();
        ShadowLooper.idleMainLooper();

        // the text typed before the number is picked goes on in the number's conversation
        ((EditText) screen.findViewById(R.id.et_message)).setText("Hi from new");
        pickTyped(screen, bob.number);
        SignedInBackend.await("the number's conversation", () -> {
            android.support.v4.app.Fragment shown = screen.getSupportFragmentManager().findFragmentByTag("tag_fragment_conversation");
            return shown != null && shown.getArguments().getString("contact_address_address") != null && shown.getView() != null
                    && shown.getView().findViewById(R.id.et_message) != null;
        });
        assertEquals("Hi from new", ((EditText) screen.getSupportFragmentManager().findFragmentByTag("tag_fragment_conversation")
                .getView().findViewById(R.id.et_message)).getText().toString());

        sendFrom(screen, "Hi from new");
        assertSent("+" + bob.number, "Hi from new");
    }

    /**
     * S3: a picture shared from another app's store (a content: uri) and a video shared as a file (a file: uri) each
     * open a new message holding it; sent to a typed number, both reach the recipient. One its app doesn't have is not
     * attached: the user is told the picture is not found, once.
     */
    @Test
    public void pictureAndVideoSharedFromAnotherAppReachTheRecipient() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount.create("Ann", "212");
        Robolectric.setupContentProvider(SharedFiles.class, "files.app.example");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File picture = file("", jpeg.toByteArray());
        File video = File.createTempFile("shared", ".mp4");
        try (java.io.InputStream in = getClass().getResourceAsStream("/clip.mp4")) {
            java.nio.file.Files.copy(in, video.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        Uri shared = Uri.parse("content://files.app.example/shared/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(shared, new java.io.FileInputStream(picture));
        share(bob, "image/jpeg", shared, PingerCommunicationsService.class, PingerCommunicationsService.ACTION_SEND);
        share(bob, "video/mp4", Uri.fromFile(video), PingerVideoCommunicationService.class, "send_video_communications");
        // a picture its app doesn't have is not attached, and the user is told
        SearchContacts unread = shareTo(bob, "image/jpeg", Uri.parse("content://files.app.example/shared/8"));
        SignedInBackend.await("the picture not found", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals(unread.getString(R.string.picture_not_found),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // once: the conversation of the number picked doesn't try it again
        SignedInBackend.await("the number's conversation", () -> SearchContacts.getConversationFragment(unread).getView() != null
                && SearchContacts.getConversationFragment(unread).getView().findViewById(R.id.et_message) != null
                && SearchContacts.getConversationFragment(unread).getArguments().getString("contact_address_address") != null);
        ShadowLooper.idleMainLooper();
        AppOnServer.awaitBackgroundWork();
        ShadowLooper.idleMainLooper();
        int told = 0;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            told += shown.findViewById(android.R.id.message) != null && unread.getString(R.string.picture_not_found)
                    .equals(((TextView) shown.findViewById(android.R.id.message)).getText().toString()) ? 1 : 0;
        }
        assertEquals(1, told);

        // the recipient's feed holds the picture and the video (its preview and HD copy)
        bob.signIn();
        Message synced = new CommunicationsSyncRequest().execute();
        assertEquals(String.valueOf(synced.obj), 0, synced.arg1);
        List<ConversationItem> received = ((CommunicationsSyncRequest.SyncBundle) synced.obj).getReceivedMessages();
        assertEquals(2, received.size());
        List<String> media = new ArrayList<>();
        for (ConversationItem item : received) {
            media.add(String.valueOf(item.getMediaUrl()));
        }
        Collections.sort(media);
        assertTrue(media.toString(), media.get(0).contains("/media/") && !media.get(0).contains(","));
        assertTrue(media.toString(), media.get(1).endsWith(".mp4") && media.get(1).split(",").length == 2);
    }

    /** Shares the stream as another app does, picks the number on the new message it opens, sends and runs the send. */
    private void share(ServerAccount to, String type, Uri stream, Class<? extends android.app.Service> sender, String action)
            throws Exception {
        SearchContacts screen = shareTo(to, type, stream);
        SignedInBackend.await("the shared media attached", () -> {
            android.support.v4.app.Fragment shown = screen.getSupportFragmentManager().findFragmentByTag("tag_fragment_conversation");
            return shown != null && shown.getView() != null && shown.getView().findViewById(R.id.iv_send) != null
                    && shown.getView().findViewById(R.id.iv_send).isEnabled();
        });
        screen.getSupportFragmentManager().findFragmentByTag("tag_fragment_conversation").getView().findViewById(R.id.iv_send)
                .performClick();
        ServerAccount.runService(sender, ServerAccount.awaitService(sender, action));
    }

    /** Shares the stream as another app does and picks the number on the new message it opens. */
    private SearchContacts shareTo(ServerAccount to, String type, Uri stream) throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, stream);
        session.opened(Robolectric.buildActivity(TFSplash.class, share).setup());
        SearchContacts screen = session.opened(Robolectric.buildActivity(SearchContacts.class, started(SearchContacts.class))
                .setup()).get();
        pickTyped(screen, to.number);
        return screen;
    }

    /** Another app's pictures, handed out by content: uri with their type (their bytes: the content resolver's stream). */
    public static class SharedFiles extends com.galvidex.textfree.call.ReadOnlyProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /** The user's own number typed on the new-message screen is refused: no recipient, the dialog says why. */
    @Test
    public void newMessageToTheUsersOwnNumberIsRefused() throws Exception {
        ServerAccount ann = ServerAccount.create("Ann", "212");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchContacts.class).putExtra("mode", 0);
        SearchContacts screen = session.opened(Robolectric.buildActivity(SearchContacts.class, intent).setup()).get();
        ShadowLooper.idleMainLooper();

        pickTyped(screen, ann.number);

        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.ll_recipients)).getChildCount());
        TextView said = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.cannot_text_yourself, screen.getString(R.string.app_name)), said.getText().toString());
    }

    @Test
    public void newMessageToTwoTypedNumbersGoesToTheirGroup() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount cat = ServerAccount.create("Cat", "646");
        ServerAccount.create("Ann", "212");
        DeviceContacts book = DeviceContacts.install();
        book.addPerson("Bob", "Stone", "+" + bob.number);
        book.addPerson("Cat", "Park", "+" + cat.number);
        DeviceContacts.runStartedSyncs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchContacts.class).putExtra("mode", 0);
        SearchContacts screen = session.opened(Robolectric.buildActivity(SearchContacts.class, intent).setup()).get();
        ShadowLooper.idleMainLooper();

        // each typed number finds its address-book contact, whose row, picked, becomes a recipient of its own
        ViewGroup recipients = (ViewGroup) screen.findViewById(R.id.ll_recipients);
        for (String number : Arrays.asList(bob.number, cat.number)) {
            int before = recipients.getChildCount();
            ((EditText) screen.findViewById(R.id.et_search_contacts)).setText(number);
            RecyclerView listed = (RecyclerView) screen.findViewById(R.id.rv_contacts);
            SignedInBackend.await("the contact of " + number + " listed alone", () -> listed.getChildCount() == 1);
            AppOnServer.shown(listed.getChildAt(0)).performClick();
            SignedInBackend.await("the recipient added", () -> recipients.getChildCount() > before);
        }
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.ll_recipients)).getChildCount());
        // the text is typed once the group's conversation has taken the place of the first number's
        SignedInBackend.await("the group's conversation", () -> {
            android.support.v4.app.Fragment shown = screen.getSupportFragmentManager().findFragmentByTag("tag_fragment_conversation");
            return shown != null && shown.getArguments().containsKey("group_member_list");
        });

        // the first text creates their group, which the group's conversation screen then shows
        sendFrom(screen, "Hello both");
        Intent group = started(ConversationActivity.class);
        assertTrue(group.getLongExtra("contact_address_id", -1) > 0);
        assertEquals(2, group.getParcelableArrayListExtra("group_member_list").size());
        Message listed = new GetGroupsRequest().execute();
        assertEquals(Collections.singletonList(group.getStringExtra("contact_address_address")),
                ((GetGroupsRequest.GroupListResult) listed.obj).getGroups());

        // the group's conversation is titled with the members' names, and so is its inbox row (the user left out)
        ConversationActivity conversation = session.opened(Robolectric.buildActivity(ConversationActivity.class, group).setup()).get();
        assertEquals("Bob Stone, Cat Park", String.valueOf(conversation.getSupportActionBar().getTitle()));
        InboxActivity inbox = session.opened(Robolectric.buildActivity(InboxActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class).putExtra("finish_all", true)).setup()).get();
        TextView row = (TextView) shownIn((RecyclerView) inbox.findViewById(R.id.inbox_recycler_view), R.id.profile_name);
        ShadowLooper.idleMainLooper();
        assertEquals("Bob Stone, Cat Park", row.getText().toString());

        // the next new message lists the group (members without pictures) among the contacts
        SearchContacts next = session.opened(Robolectric.buildActivity(SearchContacts.class, intent).setup()).get();
        RecyclerView contacts = (RecyclerView) next.findViewById(R.id.rv_contacts);
        shownIn(contacts, R.id.group_section);
        // titled as its inbox row reads
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < contacts.getChildCount(); i++) {
            names.add(((TextView) contacts.getChildAt(i).findViewById(R.id.tv_contact_name)).getText().toString());
        }
        assertTrue(names.toString(), names.contains(row.getText().toString()));
    }

    /** The first view of the id in the list's rows, once they are bound and laid out. */
    private static View shownIn(RecyclerView list, int id) throws Exception {
        View shown = null;
        for (int i = 0; i < 600 && shown == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            shown = list.findViewById(id);
        }
        assertNotNull(shown);
        return shown;
    }

    @Test
    public void quickReplyOpensTheConversationAndSends() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount.create("Ann", "212");
        Intent popup = InstantReply.createIntent("Bob", new ArrayList<String>(Arrays.asList("Bob")),
                new ArrayList<String>(Arrays.asList("Are you there?")), System.currentTimeMillis(),
                new ConversationAddress(-1L, 1, "+" + bob.number, -1L, null, "Bob", false));
        InstantReply reply = session.opened(Robolectric.buildActivity(InstantReply.class, popup).setup()).get();
        reply.findViewById(R.id.tv_positive_action).performClick();
        assertTrue(reply.isFinishing());

        // a pop-up still open closes once a screen of the app starts
        InstantReply left = session.opened(Robolectric.buildActivity(InstantReply.class, popup).setup()).get();
        Intent open = started(ConversationActivity.class);
        ConversationActivity conversation = session.opened(Robolectric.buildActivity(ConversationActivity.class, open).setup()).get();
        ShadowLooper.idleMainLooper();
        assertTrue(left.isFinishing());
        sendFrom(conversation, "Yes");
        assertSent("+" + bob.number, "Yes");
    }

    @Test
    public void inviteLinkSharesTheServersInviteText() throws Exception {
        ServerAccount ann = ServerAccount.create("Ann", "212");
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(app, InboxActivity.class)
                .setData(Uri.parse("textfree-android://www.app.example/?action=massinvite"));
        session.opened(Robolectric.buildActivity(InboxActivity.class, link).setup());

        Intent chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) {
                chooser = started;
            }
        }
        assertNotNull(chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(ann.number));
    }

    /**
     * Ann uploads the file and sends it, without text, to Bob; signed in as Bob, the sync the app starts brings it and
     * his conversation with Ann is opened. Returns the media view shown for it.
     */
    private View receivedMedia(File file) throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount ann = ServerAccount.create("Ann", "212");
        Message uploaded = new MmsImageUploadRequest(file.getPath(), null).execute();
        assertEquals(String.valueOf(uploaded.obj), 0, uploaded.arg1);
        media = (FileUploadRequest.UploadResult) uploaded.obj;
        Message sent = new SendTextMessageRequest("", "+" + bob.number, 1, ann.userId, 1, ann.name,
                Collections.singletonList(media.getPicId()), false, null).execute();
        assertEquals(String.valueOf(sent.obj), 0, sent.arg1);

        bob.signIn();
        Application app = RuntimeEnvironment.getApplication();
        PingerCommunicationsService.startGetCommunications(app, false);
        ServerAccount.runService(PingerCommunicationsService.class,
                ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_GET));
        AppConfig.PurchaseLoggerLocator.openConversation(app, ann.number);
        ConversationActivity conversation = session.opened(Robolectric.buildActivity(ConversationActivity.class,
                started(ConversationActivity.class)).setup()).get();
        list = (RecyclerView) conversation.findViewById(R.id.rv_conversation);
        return shownMedia();
    }

    /** The first media view the conversation shows, once it is bound. */
    private View shownMedia() throws Exception {
        View shown = null;
        for (int i = 0; i < 600 && shown == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            shown = list.findViewById(R.id.item_media_container);
        }
        assertNotNull(shown);
        return ((ViewGroup) shown).getChildAt(0);
    }

    private FileUploadRequest.UploadResult media;
    private RecyclerView list;

    private static File file(String suffix, byte[] bytes) throws Exception {
        File file = File.createTempFile("media", suffix);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    @Test
    public void pictureOfAReceivedMessageOpensInTheMediaViewer() throws Exception {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        View picture = receivedMedia(file(".jpg", jpeg.toByteArray()));
        // its bubble covers it
        AppOnServer.covers(list.findViewById(R.id.item_mask), picture);
        // the sign-in's and the sync's work is over first, so the tap's message to open the viewer, which goes through
        // the bus thread, waits behind none of it (on a loaded machine the viewer was once not started within the wait)
        AppOnServer.awaitBackgroundWork();
        picture.performClick();

        Intent open = started(MediaViewer.class);
        assertEquals(media.getPicUrl(), open.getStringExtra("media_url"));
        MediaViewer viewer = session.opened(Robolectric.buildActivity(MediaViewer.class, open).setup()).get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_media);
        assertEquals(1, pager.getAdapter().getCount());
        assertNotNull(viewer.findViewById(R.id.iv_media));
    }

    @Test
    public void videoOfAReceivedMessageIsDownloadedWhenTappedAndThenOpensFromTheFile() throws Exception {
        byte[] clip = new byte[1 << 19];
        Arrays.fill(clip, (byte) 7);
        View video = receivedMedia(file(".mp4", clip));
        video.performClick();
        ServerAccount.runService(DownloadVideoService.class,
                ServerAccount.awaitService(DownloadVideoService.class, "video_download"));
        // the row's bar followed the download
        ProgressBar bar = (ProgressBar) video.findViewById(R.id.video_progress_bar);
        for (int i = 0; i < 600 && bar.getProgress() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(bar.getProgress() > 0);

        // tapped again, it opens from the downloaded file, which holds what was sent
        shownMedia().performClick();
        String path = started(MediaViewer.class).getStringExtra("media_url");
        assertTrue(path, new File(path).isFile());
        assertArrayEquals(clip, java.nio.file.Files.readAllBytes(new File(path).toPath()));
    }
}
