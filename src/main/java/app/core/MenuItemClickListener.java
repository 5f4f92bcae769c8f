/*
 * Forwards a view click to the conversation activity's options-item handler as a selection of the
 * given menu item.
 */
package app.core;

import android.view.MenuItem;
import android.view.View;

class MenuItemClickListener implements View.OnClickListener {
   final CallButtonInstaller outer;
   final MenuItem item;

   MenuItemClickListener(CallButtonInstaller outer, MenuItem item) {
      this.outer = outer;
      this.item = item;
   }

   public void onClick(View view) {
      this.outer.activity.onOptionsItemSelected(this.item);
   }
}
