/*
 * Lists stored ad history entries and lets the user mail one. onCreate sets up a ListView with a
 * cursor adapter and starts loader 9, whose HistoryCursorLoader queries all rows from
 * HistoryDatabase in the background; HistoryLoaderCallbacks swaps the resulting cursor into the
 * adapter and clears it on reset. bindView fills each row from fixed column indexes and loads
 * screenshot thumbnails through ThumbnailTask, passing it the file-name-keyed bitmap map it checks
 * first. Tapping a row builds a SEND_MULTIPLE mail intent with the screenshot attached, the
 * provider, date and type as subject, and the url and response as body.
 */
package com.galvidex.adlib.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import app.core.AdCursorAdapter;
import app.core.AsyncLoader;
import app.core.AdLogger;
import app.core.HistoryDatabase;
import app.core.IoUtils;
import app.core.Preconditions;
import app.core.ResourceIds;
import app.core.ThumbnailTask;

public class AdHistoryActivity extends FragmentActivity
{
    private ListView                       listView;
    private HistoryAdapter                 adapter;
    /**
     * Keyed by screenshot file name; bindView reads it and passes it to each ThumbnailTask it
     * starts.
     */
    private Map<String, Bitmap>            thumbnails;
    private HistoryLoaderCallbacks loaderCallbacks;

    /**
     * The callbacks are created at construction so they exist before onCreate calls loadHistory.
     */
    public AdHistoryActivity() {
        this.loaderCallbacks = new HistoryLoaderCallbacks();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceIds.LayoutIds.ad_history_view);
        this.setupList();
        this.loadHistory(false);
        this.thumbnails = new HashMap<String, Bitmap>();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the adapter's cursor once the activity is destroyed.
        this.adapter.changeCursor(null);
    }

    private void setupList() {
        this.adapter = new HistoryAdapter(this, null);
        this.listView = (ListView)this.findViewById(android.R.id.list);
        this.listView.setOnItemClickListener(new ItemClickListener());
        this.listView.setAdapter(this.adapter);
    }

    /**
     * initLoader reuses an existing loader 9 and redelivers its last result, as after a
     * configuration change; passing true discards it and queries again. Both use the only id
     * onCreateLoader accepts.
     */
    private void loadHistory(final boolean restart) {
        if (!restart) {
            this.getSupportLoaderManager().initLoader(9, null, this.loaderCallbacks);
        } else {
            this.getSupportLoaderManager().restartLoader(9, null, this.loaderCallbacks);
        }
    }


    class HistoryLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Set in onCreateLoader and read in deliverCursor to log how long the query took.
         */
        private long loadStartTime;

        private HistoryLoaderCallbacks() {}

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
            this.deliverCursor(loader, data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            switch (id) {
                case 9 :
                    AdLogger.getLogger().log(Level.INFO, "AdHistoryActivity: started loading...");
                    this.loadStartTime = System.currentTimeMillis();
                    return new HistoryCursorLoader(AdHistoryActivity.this);
                default:
                    // Any id other than 9 fails the precondition and yields no loader.
                    Preconditions.check(false, "invalid loader id: " + id);
                    return null;
            }
        }

        /**
         * Logs elapsed time and row count, then swaps the cursor in: a load started at 5,000 ms
         * and finished at 5,120 ms logs 120 ms. The count is read for the log, so data must not be
         * null.
         */
        public void deliverCursor(final Loader<Cursor> loader, final Cursor data) {
            AdLogger.getLogger().log(Level.INFO, "AdHistoryActivity: finished loading after: " + (System.currentTimeMillis() - this.loadStartTime) + " ms. ItemCount: " + data.getCount());
            AdHistoryActivity.this.adapter.changeCursor(data);
            AdHistoryActivity.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            AdLogger.getLogger().log(Level.INFO, "AdHistoryActivity: loader reset, changing cursor to null");
            AdHistoryActivity.this.adapter.changeCursor(null);
            // Invalidated rather than changed, since no rows remain to show.
            AdHistoryActivity.this.adapter.notifyDataSetInvalidated();
        }
    }
    
    class HistoryAdapter extends AdCursorAdapter
    {
        public HistoryAdapter(final Context context, final Cursor c) {
            super(context, c);
        }
        
        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View convertView = inflater.inflate(ResourceIds.LayoutIds.ad_history_item, parent, false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.thumbnail = (ImageView)convertView.findViewById(ResourceIds.ViewIds.ad_capture);
            viewHolder.providerView = (TextView)convertView.findViewById(ResourceIds.ViewIds.ad_provider);
            viewHolder.typeView = (TextView)convertView.findViewById(ResourceIds.ViewIds.ad_type);
            viewHolder.dateView = (TextView)convertView.findViewById(ResourceIds.ViewIds.ad_date);
            convertView.setTag(viewHolder);
            return convertView;
        }
        
        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            final ViewHolder holder = (ViewHolder)view.getTag();
            holder.providerView.setText(cursor.getString(1));
            // Column 3 holds epoch milliseconds; the pattern's hh is a 12-hour hour with no AM/PM
            // marker.
            holder.dateView.setText(String.valueOf(DateFormat.format("MM/dd/yyyy hh:mm:ss", new Date(cursor.getLong(3)))));
            holder.typeView.setText(cursor.getString(2));
            final String screenShotFile = cursor.getString(4);
            // A cached bitmap is shown at once; otherwise the image is cleared so a recycled row
            // does not keep the previous entry's picture while loading, and rows with no
            // screenshot name start no task.
            if (AdHistoryActivity.this.thumbnails.keySet().contains(screenShotFile)) {
                holder.thumbnail.setImageBitmap(AdHistoryActivity.this.thumbnails.get(screenShotFile));
            } else {
                holder.thumbnail.setImageBitmap(null);
                if (screenShotFile != null) {
                    new ThumbnailTask(screenShotFile, holder.thumbnail, AdHistoryActivity.this, AdHistoryActivity.this.thumbnails).execute(new Void[0]);
                }
            }
        }
        
        class ViewHolder
        {
            ImageView thumbnail;
            TextView providerView;
            TextView dateView;
            TextView typeView;
        }
    }
    
    class ItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
            // The item at the tapped position is a Cursor, and every column read below comes from
            // that row.
            final Cursor cursor = (Cursor)adapterView.getItemAtPosition(position);
            final Intent emailIntent = new Intent("android.intent.action.SEND_MULTIPLE");
            emailIntent.setType("message/rfc822");
            final ArrayList<Uri> attachmentList = new ArrayList<Uri>();
            // The screenshot is attached from the external cache directory only when column 4 is
            // non-empty; otherwise an empty list is still put in the intent.
            if (!TextUtils.isEmpty(cursor.getString(4))) {
                attachmentList.add(Uri.fromFile(new File(AdHistoryActivity.this.getExternalCacheDir(), cursor.getString(4))));
            }
            emailIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", attachmentList);
            emailIntent.putExtra("android.intent.extra.SUBJECT", cursor.getString(1) + " " + DateFormat.format("MM/dd/yyyy hh:mm:ss", new Date(cursor.getLong(3))) + " " + cursor.getString(2));
            // Column 5 supplies the url and column 6 the response, each under its own label,
            // separated by a blank line.
            emailIntent.putExtra("android.intent.extra.TEXT", "Url: \n" + cursor.getString(5) + "\n\n" + "Response: \n" + cursor.getString(6));
            AdHistoryActivity.this.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
    }
    
    public static class HistoryCursorLoader extends AsyncLoader
    {
        public HistoryCursorLoader(final Context ctx) {
            super(ctx);
        }

        @Override
        public Object load() {
            return this.loadInBackground();
        }
        
        @Override
        public Cursor loadInBackground() {
            // The database is opened for each load and closed in finally whether queryAll returns
            // or throws.
            final HistoryDatabase db = HistoryDatabase.getInstance(this.getContext());
            try {
                db.open();
                return db.queryAll();
            }
            finally {
                IoUtils.closeQuietly(db);
            }
        }
    }
}
