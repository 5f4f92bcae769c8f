/*
 * Builds a list of full-screen media items, finds the one whose URL matches the intent's
 * "media_url", and pages through the list with a ViewPager whose adapter reads that list by
 * position. The list is read from the thread's messages only when the branded flag is set and a
 * non-empty thread id is given. If the URL is not in the list, a single item for that URL is
 * appended and shown. Save, from either the context menu or the options menu, acts on the page the
 * pager currently shows and passes a file path to MediaOpenTask. The list is built once in
 * onCreate, and every later method reads it, so they rely on onCreate having run.
 */
package com.galvidex.textfree.call.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.base.TFActivity;

import java.util.ArrayList;
import java.util.List;

import app.core.AppConfig;
import app.core.BsmDatabase;
import app.core.DialogHelper;
import app.core.FullScreenMedia;
import app.core.MediaOpenTask;
import app.core.MediaViewerFragment;
import app.core.SqliteUtils;
import app.core.VolleyImageManager;

/**
 * Shows the pictures and videos of a conversation full screen, one page each, starting at the
 * "media_url" of the intent. For a branded thread ("is_bsm_conversation", "thread_id") the pages
 * are the media of the thread's messages; otherwise the one media of the intent.
 */
public class MediaViewer extends TFActivity {

    /**
     * Pages map one-to-one to positions in this list, so changing it after the adapter is set
     * would need the adapter to be notified.
     */
    private List<FullScreenMedia> mediaObjects;
    private ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_viewer);

        String mediaUrl = getIntent().getStringExtra("media_url");
        boolean isBsm = getIntent().getBooleanExtra("is_bsm_conversation", false);
        String threadId = getIntent().getStringExtra("thread_id");

        // Both conditions are needed for a database read; otherwise an empty mutable list is used
        // so that the fallback below can add to it.
        mediaObjects = isBsm && !TextUtils.isEmpty(threadId) ? loadThreadMedia(threadId) : new ArrayList<FullScreenMedia>();
        // Example: thread pages A, B, C and an intent URL of B give current 1; an intent URL of D
        // gives -1, so D is appended as the fourth page and opened at index 3.
        int current = indexOf(mediaUrl);
        if (current < 0) {
            // The fallback item carries only the URL, the branded flag and the save permission: no
            // item id, server id or local path.
            FullScreenMedia single = new FullScreenMedia();
            single.setMediaUrl(mediaUrl);
            single.setIsBSM(isBsm);
            single.setCanBeSaved(true);
            mediaObjects.add(single);
            current = mediaObjects.size() - 1;
        }

        TextView tvName = (TextView) findViewById(R.id.tv_conversation_address);
        String title = getIntent().getStringExtra("key_title");
        tvName.setText(title);
        // The title row is removed from layout when the "key_title" extra is missing or empty.
        tvName.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        pager = (ViewPager) findViewById(R.id.vp_media);
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A fresh fragment is created whenever the pager asks for a position;
                // FragmentStatePagerAdapter can destroy off-screen pages and recreate them later
                // from this list.
                return MediaViewerFragment.newInstance(mediaObjects.get(position));
            }

            @Override
            public int getCount() {
                return mediaObjects.size();
            }
        });
        // Passing false jumps straight to the matched page without scrolling past the earlier
        // pages.
        pager.setCurrentItem(current, false);
    }

    /**
     * The media of the thread's messages, oldest first.
     */
    private List<FullScreenMedia> loadThreadMedia(String threadId) {
        List<FullScreenMedia> media = new ArrayList<>();
        BsmDatabase db = BsmDatabase.getInstance();
        Cursor cursor = null;
        try {
            // The finally block runs even if open or the query throws, in which case cursor is
            // still null when it is closed.
            db.open();
            cursor = db.getMessagesForThread(threadId);
            // Columns as in BsmDatabase.MessageColumns: 0 _id, 1 backend_id, 5 media_url, 6 media_path.
            while (cursor != null && cursor.moveToNext()) {
                // Rows with a null or empty media URL produce no page, so page positions need not
                // match cursor positions.
                if (TextUtils.isEmpty(cursor.getString(5))) {
                    continue;
                }
                FullScreenMedia item = new FullScreenMedia();
                item.setItemId(cursor.getLong(0));
                item.setServerExternalId(cursor.getString(1));
                item.setMediaUrl(cursor.getString(5));
                item.setLocalMediaPath(cursor.getString(6));
                item.setIsBSM(true);
                item.setCanBeSaved(true);
                media.add(item);
            }
        } finally {
            SqliteUtils.closeQuietly(cursor);
            SqliteUtils.releaseQuietly(db);
        }
        return media;
    }

    private int indexOf(String mediaUrl) {
        for (int i = 0; i < mediaObjects.size(); i++) {
            // TextUtils.equals treats two nulls as equal, and the first match wins when URLs
            // repeat.
            if (TextUtils.equals(mediaObjects.get(i).getMediaUrl(), mediaUrl)) {
                return i;
            }
        }
        return -1;
    }

    private FullScreenMedia currentMedia() {
        // Valid for any page position, because the adapter's count is the size of this same list.
        return mediaObjects.get(pager.getCurrentItem());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int itemId = v.getId();
        if (itemId == R.id.iv_media) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.media_viewer, menu);
            // Videos are not saved from here.
            if (!canSave()) {
                menu.removeItem(R.id.save);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                saveMedia();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private boolean canSave() {
        FullScreenMedia media = currentMedia();
        // Every item built in this class sets canBeSaved to true, so here the video check on the
        // URL decides.
        return media.canBeSaved() && !AppConfig.FileUtils.isVideo(media.getMediaUrl());
    }

    private void saveMedia() {
        // The picture is saved from the image cache, where the viewer loaded it.
        String url = currentMedia().getMediaUrl();
        String path = url != null && url.startsWith("file://") ? url.substring("file://".length())
                : VolleyImageManager.getInstance().getDiskCache().getFilePathForKey(url);
        if (TextUtils.isEmpty(path)) {
            // No file to copy: the message that no SD card was found.
            DialogHelper.showDialog(getSupportFragmentManager(),
                    DialogHelper.newMessageDialogFromResource(this, R.string.no_sdcard_found), null);
            return;
        }
        new MediaOpenTask(path, this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.media_viewer, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Save is enabled for pictures only.
        if (canSave()) {
            // This follows the page shown when the menu is prepared, so swiping to a video
            // disables Save.
            menu.findItem(R.id.save).setEnabled(true);
        } else {
            menu.findItem(R.id.save).setEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.save:
                // This is the same save path the context menu uses, so both menus act on the
                // current page.
                saveMedia();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
