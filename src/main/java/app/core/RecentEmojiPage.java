/*
 * Builds an emoji grid page whose adapter is handed the recents store's list; addEmoji pushes the
 * pick into the store, then tells the adapter its data changed so the grid redraws in the new
 * order.
 */
package app.core;

import android.content.Context;
import android.widget.GridView;

import com.galvidex.ppa.R;

/**
 * The keyboard page of recently picked emojis. Its grid shows the RecentEmojiStore's list, which
 * addEmoji updates.
 */
public class RecentEmojiPage extends EmojiGridPanel {

    private final EmojiAdapter recentsAdapter;

    public RecentEmojiPage(Context context, Emoji[] emojis, EmojiInputListener inputListener, EmojiSelectionListener selectionListener) {
        super(context, emojis, inputListener, selectionListener);
        // getEmojis returns the store's own list field, the same list that push reorders, rather
        // than a snapshot built here.
        recentsAdapter = new EmojiAdapter(view.getContext(), RecentEmojiStore.getInstance(context).getEmojis());
        recentsAdapter.setOnItemClickListener(new EmojiItemClickListener(this, selectionListener));
        ((GridView) view.findViewById(R.id.Emoji_GridView)).setAdapter(recentsAdapter);
    }

    public void addEmoji(Context context, Emoji emoji) {
        RecentEmojiStore.getInstance(context).push(emoji);
        recentsAdapter.notifyDataSetChanged();
    }
}
