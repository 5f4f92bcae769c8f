package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.AdvertisementConversationActivity;

/**
 * Opens the app's own branded conversation (the brand named R.string.brand_name, which holds the in-app
 * messages): the brand is read from the BSM store in the background, then its thread is opened. Nothing opens
 * while no such brand is stored.
 */
public class BsmConversationOpenTask extends AsyncTask<Void, Void, BsmThread> {
    final Activity activity;

    public BsmConversationOpenTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected BsmThread doInBackground(Void... params) {
        return BsmDao.getBrandByName(activity.getString(R.string.brand_name));
    }

    @Override
    protected void onPostExecute(BsmThread brand) {
        if (brand == null) {
            AppLogger.getInstance().info("BsmConversationOpenTask: no stored brand conversation to open");
            return;
        }
        Intent intent = new Intent(activity, AdvertisementConversationActivity.class);
        intent.putExtra("key_conversation_type", 0);
        intent.putExtra("key_title", brand.getName());
        intent.putExtra("key_thread_id", brand.getBackendId());
        activity.startActivity(intent);
    }
}
