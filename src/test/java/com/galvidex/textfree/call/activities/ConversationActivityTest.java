package com.galvidex.textfree.call.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AppConfig;
import app.core.CommunicationsSyncRequest;
import app.core.ContactDataAccess;
import app.core.ConversationItem;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.ReadOnlyProvider;
import com.galvidex.textfree.call.beans.ContactAddressAndName;
import com.galvidex.textfree.call.messages.AppOnServer;
import com.galvidex.textfree.call.messages.PingerCommunicationsService;
import com.galvidex.textfree.call.messages.ServerAccount;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * M1: a conversation opened the way the app opens one, a text typed and sent: it is stored as an outgoing
 * item of the recipient's thread, shown in the conversation, and the send service hands it to the server. M4: a
 * picture picked from the composer's gallery strip is sent the same way, uploaded first.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConversationActivityTest {

    @Rule
    public final AppOnServer session = new AppOnServer();
    private DeviceImages images;

    @Test
    public void sentTextIsStoredShownAndDelivered() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount.create("Ann", "212");
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.PurchaseLoggerLocator.openConversation(app, bob.number);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        ConversationActivity activity = session.opened(Robolectric.buildActivity(ConversationActivity.class, open).setup()).get();

        // nothing attached: no picture area; the emoji and the sticker panels open below the composer, the conversation
        // and the composer in sight above them
        assertFalse(activity.findViewById(R.id.pb_loading).isShown());
        AppOnServer.shown(activity.findViewById(R.id.iv_emoji)).performClick();
        ShadowLooper.idleMainLooper();
        for (int id : new int[]{R.id.emojis_tab_0_recents, R.id.emojis_tab_1_people, R.id.emojis_tab_2_nature, R.id.emojis_tab_3_objects,
                R.id.emojis_tab_4_cars, R.id.emojis_tab_5_punctuation, R.id.emojis_backspace, R.id.rv_conversation, R.id.et_message, R.id.iv_send}) {
            AppOnServer.shown(activity.findViewById(id));
        }
        AppOnServer.shown(activity.findViewById(R.id.emojis_tab_2_nature)).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.emojis_pager)).getCurrentItem());
        AppOnServer.shown(activity.findViewById(R.id.iv_sticker)).performClick();
        ShadowLooper.idleMainLooper();
        for (int id : new int[]{R.id.iv_search_icon, R.id.iv_close_button, R.id.rv_conversation, R.id.et_message, R.id.iv_send}) {
            AppOnServer.shown(activity.findViewById(id));
        }
        EditText stickerSearch = AppOnServer.shown((EditText) activity.findViewById(R.id.et_sticker_search));
        AppOnServer.shown(stickerSearch).performClick();
        stickerSearch.setText("cats");
        AppOnServer.shown(activity.findViewById(R.id.iv_clear_edit_text)).performClick();
        assertEquals("", stickerSearch.getText().toString());
        // "cat" searched: the grid of the three stickers tagged cat...; the field tapped again and Back: the four categories
        stickerSearch.setText("cat");
        stickerSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SignedInBackend.await("the sticker search's back button", () -> activity.findViewById(R.id.iv_back_button).isShown());
        stickerList(activity, 3);
        AppOnServer.shown(stickerSearch).performClick();
        AppOnServer.shown(activity.findViewById(R.id.iv_back_button)).performClick();
        stickerList(activity, 4);
        // the field tapped, an empty and a blanks-only search: no search, the four categories shown again
        for (String blank : new String[]{"", "   "}) {
            AppOnServer.shown(stickerSearch).performClick();
            stickerSearch.setText(blank);
            stickerSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            stickerList(activity, 4);
        }
        AppOnServer.shown(activity.findViewById(R.id.iv_close_button)).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.findViewById(R.id.composer_panel_container).isShown());
        // opened again, "cat" searched: a sticker picked from the grid is attached (sent below) and the panel closed
        AppOnServer.shown(activity.findViewById(R.id.iv_sticker)).performClick();
        ShadowLooper.idleMainLooper();
        stickerSearch = AppOnServer.shown((EditText) activity.findViewById(R.id.et_sticker_search));
        stickerSearch.performClick();
        stickerSearch.setText("cat");
        stickerSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppOnServer.shown(stickerList(activity, 3).getChildAt(0)).performClick();
        SignedInBackend.await("the picked sticker", () -> activity.conversationFragment.getDraftImage() != null);
        assertFalse(activity.findViewById(R.id.composer_panel_container).isShown());

        // the text is pasted into the composer from the clipboard
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "Hi Bob"));
        AppOnServer.shown((EditText) activity.findViewById(R.id.et_message)).onTextContextMenuItem(android.R.id.paste);
        AppOnServer.shown(activity.findViewById(R.id.iv_send)).performClick();
        Intent send = ServerAccount.awaitService(PingerCommunicationsService.class,
                PingerCommunicationsService.ACTION_SEND);
        // shown as soon as it is stored
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_conversation);
        for (int i = 0; i < 600 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        ServerAccount.runService(PingerCommunicationsService.class, send);

        Cursor thread = ContactDataAccess.queryPagedByAddress("+" + bob.number, false, -1, 0, 10);
        try {
            assertEquals(1, thread.getCount());
            assertTrue(thread.moveToFirst());
            assertEquals("Hi Bob", thread.getString(4));
            assertTrue(thread.getString(9), thread.getString(9).endsWith(".png"));
            assertEquals(2, thread.getInt(3));
            // sent: state 2 and the id the server gave it
            assertEquals(2, thread.getInt(11));
            assertNotNull(thread.getString(14));
        } finally {
            thread.close();
        }
    }

    @Test
    public void blankTextIsNotSent() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra("contact_address_address", "+" + bob.number);
        ConversationActivity activity = session.opened(Robolectric.buildActivity(ConversationActivity.class, open).setup()).get();
        // opened at the default density, titled with the number formatted as the inbox shows it
        String n = bob.number;
        assertEquals("(" + n.substring(1, 4) + ") " + n.substring(4, 7) + "-" + n.substring(7),
                String.valueOf(activity.getSupportActionBar().getTitle()));

        int before = countOutgoing();
        ((EditText) activity.findViewById(R.id.et_message)).setText("   ");
        assertFalse(activity.findViewById(R.id.iv_send).isEnabled());
        activity.findViewById(R.id.iv_send).performClick();
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(before, countOutgoing());
    }

    /**
     * A new group of six people with long names: its title, the members who do not fit counted at its end, is shown
     * whole in the toolbar beside the up and call buttons, not cut off within a name.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longGroupTitleIsShownWholeInTheToolbar() throws Exception {
        ServerAccount.create("Ann", "212");
        List<ContactAddressAndName> members = new ArrayList<ContactAddressAndName>();
        String[] names = {"Alexander Hamilton", "Benjamin Franklin", "Christopher Columbus", "Dorothy Vaughan",
                "Eleanor Roosevelt", "Frederick Douglass"};
        for (int i = 0; i < names.length; i++) {
            members.add(new ContactAddressAndName("+1415555010" + i, names[i]));
        }
        Intent open = AppConfig.PurchaseLoggerLocator.createGroupIntent(RuntimeEnvironment.getApplication(), false, null,
                -1L, null, null, TextUtils.join(", ", names), members, -1L, null, null, true);
        ConversationActivity activity = session.opened(Robolectric.buildActivity(ConversationActivity.class, open).setup()).get();
        ShadowLooper.idleMainLooper();

        CharSequence title = activity.getSupportActionBar().getTitle();
        TextView shown = null;
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            View child = activity.toolbar.getChildAt(i);
            if (child instanceof TextView && child.isShown() && TextUtils.equals(title, ((TextView) child).getText())) {
                shown = (TextView) child;
            }
        }
        assertNotNull(title + " in the toolbar", shown);
        assertEquals(title + " cut off", 0, shown.getLayout().getEllipsisCount(0));
        assertTrue(String.valueOf(title), String.valueOf(title).endsWith(", +5"));
    }

    @Test
    public void pictureFromTheGalleryIsUploadedSentAndShown() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        ServerAccount ann = ServerAccount.create("Ann", "212");
        File picture = File.createTempFile("gallery", ".jpg");
        ConversationActivity activity = openWithPictureOnThePhone(picture, bob.number);

        // the attach button opens the strip of the phone's newest pictures (and the "more" tile); one is picked
        RecyclerView gallery = galleryStrip(activity);
        assertEquals(2, gallery.getAdapter().getItemCount());
        gallery.getChildAt(0).performClick();
        // the pick is taken 200 ms after the tap; with it attached the message can go without text
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        View send = activity.findViewById(R.id.iv_send);
        assertTrue(send.isEnabled());
        send.performClick();
        ServerAccount.runService(PingerCommunicationsService.class,
                ServerAccount.awaitService(PingerCommunicationsService.class, PingerCommunicationsService.ACTION_SEND));

        // stored as sent with its picture, and shown with it
        Cursor thread = ContactDataAccess.queryPagedByAddress("+" + bob.number, false, -1, 0, 10);
        try {
            assertTrue(thread.moveToFirst());
            assertEquals(2, thread.getInt(11));
            assertTrue(thread.getString(9), thread.getString(9).endsWith(picture.getName()));
        } finally {
            thread.close();
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_conversation);
        SignedInBackend.await("the sent picture's row", () -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            return list.findViewById(R.id.item_media_container) != null;
        });
        // its bubble covers the picture, which came without text, as the screen lays the list out
        list.requestLayout();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AppOnServer.covers(list.findViewById(R.id.item_mask), list.findViewById(R.id.item_media_container));

        // the picture was uploaded with it: the recipient's feed on the server holds the message with the picture's
        // address (read with the app's sync request; this device's store already has the message as sent)
        bob.signIn();
        Message synced = new CommunicationsSyncRequest().execute();
        assertEquals(String.valueOf(synced.obj), 0, synced.arg1);
        List<ConversationItem> received = ((CommunicationsSyncRequest.SyncBundle) synced.obj).getReceivedMessages();
        assertEquals(1, received.size());
        assertTrue(String.valueOf(received.get(0).getMediaUrl()), String.valueOf(received.get(0).getMediaUrl()).contains("/media/"));
    }

    @Test
    public void pictureFromTheSystemPickerIsAttached() throws Exception {
        ServerAccount bob = ServerAccount.create("Bob", "415");
        File picture = File.createTempFile("picked", ".jpg");
        ConversationActivity activity = openWithPictureOnThePhone(picture, bob.number);
        long id = DatabaseUtils.longForQuery(images.db, "SELECT _id FROM images", null);

        // the strip's last tile ("more") opens the system picker; it answers with the picture's address
        RecyclerView gallery = galleryStrip(activity);
        gallery.scrollToPosition(1);
        gallery.measure(0, 0);
        gallery.layout(0, 0, 480, 200);
        gallery.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        View send = activity.findViewById(R.id.iv_send);
        assertFalse(send.isEnabled());
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowLooper.idleMainLooper();

        // attached as a tapped tile's picture is (its panel opened on it): the message can go without text
        assertTrue(send.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.attach_picture_content).getVisibility());
        assertEquals(picture.getPath(), activity.conversationFragment.getDraftImage());
    }

    /** The phone's picture store holds the picture; the conversation with the number opens as the app opens it. */
    private ConversationActivity openWithPictureOnThePhone(File picture, String number) throws Exception {
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        images = Robolectric.setupContentProvider(DeviceImages.class, "media");
        images.db.execSQL("INSERT INTO images (_data, orientation, date_added, mime_type) VALUES (?, 0, ?, 'image/jpeg')",
                new Object[]{picture.getPath(), System.currentTimeMillis() / 1000});
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.PurchaseLoggerLocator.openConversation(app, number);
        return session.opened(Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(app).getNextStartedActivity()).setup()).get();
    }

    /** Waits for the sticker panel's list (the categories or a search's grid) to hold n items, and checks it in sight. */
    private static RecyclerView stickerList(ConversationActivity activity, int n) throws InterruptedException {
        SignedInBackend.await(n + " stickers", () -> {
            RecyclerView.Adapter<?> items = ((RecyclerView) activity.findViewById(R.id.sticker_categories)).getAdapter();
            return items != null && items.getItemCount() == n;
        });
        return AppOnServer.shown((RecyclerView) activity.findViewById(R.id.sticker_categories));
    }

    /** Taps attach and waits for the gallery strip's picture tile and "more" tile, laid out. */
    private static RecyclerView galleryStrip(ConversationActivity activity) throws InterruptedException {
        activity.findViewById(R.id.iv_attach).performClick();
        RecyclerView gallery = null;
        for (int i = 0; i < 600 && (gallery == null || gallery.getAdapter().getItemCount() < 2); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            gallery = (RecyclerView) activity.findViewById(R.id.gallery_preview_list);
            if (gallery != null) {
                gallery.measure(0, 0);
                gallery.layout(0, 0, 480, 200);
            }
        }
        return gallery;
    }

    /** The phone's picture store (Robolectric has no media provider): its images, no videos. */
    public static class DeviceImages extends ReadOnlyProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, orientation INTEGER,"
                    + " date_added INTEGER, mime_type TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return uri.getPathSegments().contains("images") ? db.query("images", projection, selection, args, null, null, order) : null;
        }
    }

    private static int countOutgoing() {
        Cursor stored = ContactDataAccess.queryByMessageStates((byte) 1, new byte[]{1, 2, 4});
        try {
            return stored.getCount();
        } finally {
            stored.close();
        }
    }
}
