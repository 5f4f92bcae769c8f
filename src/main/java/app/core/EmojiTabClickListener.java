/*
 * Click listener for one emoji tab that moves the keyboard's pager to the tab's index. The pager's
 * page-change callback then updates the tab highlight.
 */
package app.core;

import android.view.View;

class EmojiTabClickListener implements View.OnClickListener {
    final EmojiKeyboardFragment owner;
    final int tabIndex;

    EmojiTabClickListener(EmojiKeyboardFragment owner, int tabIndex) {
        this.owner = owner;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onClick(View view) {
        owner.pager.setCurrentItem(tabIndex);
    }
}
