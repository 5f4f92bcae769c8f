/*
 * Builds an image view to serve as the action view of the call menu item. The view uses the
 * theme's borderless selectable background and medium padding, and is stored on the activity as
 * its shared call button. Clicks on the view go through MenuItemClickListener back to the
 * activity's options-item handling, so tapping it acts like choosing the menu item.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.res.TypedArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.activities.ConversationActivity;

public class CallButtonInstaller implements Runnable {
   final ConversationActivity activity;
   final Menu menu;

   public CallButtonInstaller(ConversationActivity activity, Menu menu) {
      this.activity = activity;
      this.menu = menu;
   }

   @TargetApi(21)
   public void run() {
      ImageView view = new ImageView(this.activity);
      view.setImageResource(R.drawable.call_icon);
      TypedArray attributes = this.activity.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{R.attr.selectableItemBackgroundBorderless});
      int backgroundResId = attributes.getResourceId(0, 0);
      // Only the one resource id is needed from the typed array, so it is recycled right after the
      // read.
      attributes.recycle();
      view.setBackgroundResource(backgroundResId);
      view.setTransitionName("call_button");
      int padding = this.activity.getResources().getDimensionPixelSize(R.dimen.padding_medium);
      view.setPadding(padding, padding, padding, padding);
      // The menu must already hold menu_item_call; otherwise item is null and the next two calls
      // fail.
      MenuItem item = this.menu.findItem(R.id.menu_item_call);
      view.setOnClickListener(new MenuItemClickListener(this, item));
      item.setActionView(view);
      this.activity.sharedCallButtonView = item.getActionView();
   }
}
