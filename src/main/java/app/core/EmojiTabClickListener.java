package app.core;

import android.view.View;

/**
 * Scrolls the pager with animation. The tab highlight follows through onPageSelected.
 */
class EmojiTabClickListener implements View.OnClickListener {
    final EmojiKeyboardFragment owner;
    final int tabIndex;

    EmojiTabClickListener(EmojiKeyboardFragment owner1, int tabIndex1) {
        owner = owner1;
        tabIndex = tabIndex1;
    }

    @Override
    public void onClick(View view) {
        owner.pager.setCurrentItem(tabIndex);
    }
}
