package com.galvidex.textfree.call.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.os.Message;
import android.view.View;

import app.core.AppConfig;
import app.core.CommunicationsSyncRequest;
import app.core.ContactDataAccess;
import app.core.ConversationItem;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ConversationActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * P5: a video attached in a conversation's composer and sent is queued, then the video send service encodes it
 * with the app's ffmpeg (a preview and an HD copy), uploads both and sends the text with them; the stored message
 * ends sent. A video ffmpeg cannot read is not sent and stays queued, its row showing it still loading.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoUploadTest {

    @Rule
    public final AppOnServer session = new AppOnServer();

    @Test
    public void queuedVideoIsEncodedUploadedAndSent() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount.create("Ann", "212");
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getExternalFilesDir(null), "clip.mp4");
        try (InputStream in = getClass().getResourceAsStream("/clip.mp4")) {
            Files.copy(in, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ConversationActivity conversation = send(bob, video);

        // the conversation left open the whole time turns the row from loading to the play button
        assertTrue(shows(conversation, R.id.iv_play_video, R.id.progress_layout));

        // stored as sent, under the id the server gave it
        Cursor thread = ContactDataAccess.queryPagedByAddress("+" + bob.number, false, -1, 0, 10);
        try {
            assertEquals(1, thread.getCount());
            assertTrue(thread.moveToFirst());
            assertEquals("Our trip", thread.getString(4));
            assertEquals(2, thread.getInt(11));
            assertNotNull(thread.getString(14));
        } finally {
            thread.close();
        }

        // the recipient's feed holds the text with both uploads, the preview and the HD copy
        bob.signIn();
        Message synced = new CommunicationsSyncRequest().execute();
        assertEquals(String.valueOf(synced.obj), 0, synced.arg1);
        List<ConversationItem> received = ((CommunicationsSyncRequest.SyncBundle) synced.obj).getReceivedMessages();
        assertEquals(1, received.size());
        assertEquals("Our trip", received.get(0).getMessageText());
        String[] media = String.valueOf(received.get(0).getMediaUrl()).split(",");
        assertEquals(2, media.length);
        assertTrue(media[0], media[0].endsWith(".mp4") && media[1].endsWith(".mp4"));
    }

    @Test
    public void unreadableVideoStaysQueued() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount.create("Ann", "212");
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "broken.mp4");
        Files.write(video.toPath(), "not a video".getBytes("UTF-8"));
        ConversationActivity conversation = send(bob, video);

        // the encode failed: nothing went to the server and the message waits, queued, for the next run
        Cursor thread = ContactDataAccess.queryPagedByAddress("+" + bob.number, false, -1, 0, 10);
        try {
            assertTrue(thread.moveToFirst());
            assertEquals(6, thread.getInt(11));
            assertNull(thread.getString(14));
        } finally {
            thread.close();
        }
        // once its row is drawn, it shows the video still loading, not a play button
        assertTrue(shows(conversation, R.id.progress_layout, R.id.iv_play_video));
    }

    /** Whether the video row's play/loading view comes to show the one view and not the other. */
    private static boolean shows(ConversationActivity conversation, int shown, int hidden) throws Exception {
        View row = null;
        for (int i = 0; i < 200 && (row == null
                || !row.findViewById(shown).isShown() || row.findViewById(hidden).isShown()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            row = conversation.findViewById(R.id.play_loading_view);
        }
        return row.findViewById(shown).isShown() && !row.findViewById(hidden).isShown();
    }

    /**
     * Opens the conversation with the video attached, as a new message shared from another app opens it, sends it and
     * runs the video send service the app starts.
     */
    private ConversationActivity send(ServerAccount to, File video) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConversationActivity activity = session.opened(Robolectric.buildActivity(ConversationActivity.class,
                AppConfig.PurchaseLoggerLocator.conversationIntent(app, false, "+" + to.number, null, null, null, -1L,
                        -1L, "Our trip", video.getPath(), false)).setup()).get();
        activity.findViewById(R.id.iv_send).performClick();
        assertTrue(shows(activity, R.id.progress_layout, R.id.iv_play_video));
        ServerAccount.runService(PingerVideoCommunicationService.class,
                ServerAccount.awaitService(PingerVideoCommunicationService.class, "send_video_communications"));
        return activity;
    }
}
