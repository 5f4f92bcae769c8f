package app.core;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands the clicked emoji of a page first to the page's input listener, then to the selection
 * listener.
 */
class EmojiItemClickListener implements AdapterView.OnItemClickListener {
    final EmojiGridPanel panel;
    final EmojiSelectionListener selectionListener;

    EmojiItemClickListener(EmojiGridPanel panel, EmojiSelectionListener selectionListener) {
        this.panel = panel;
        this.selectionListener = selectionListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Emoji emoji = (Emoji) parent.getAdapter().getItem(position);
        if (panel.listener != null) {
            panel.listener.insertEmoji(view.getContext(), emoji);
        }
        if (selectionListener != null) {
            selectionListener.onEmojiSelected(emoji);
        }
    }
}
