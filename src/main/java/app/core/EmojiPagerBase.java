package app.core;

import android.support.v4.view.PagerAdapter;

/**
 * Pager adapter of the emoji keyboard pages.
 */
public abstract class EmojiPagerBase extends PagerAdapter {
}
