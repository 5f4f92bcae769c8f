/*
 * Inflates an emoji grid and fills it with the given emojis, or with the default people set when
 * none are given. Item clicks go through an EmojiItemClickListener that receives this panel and
 * the selection listener.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.galvidex.ppa.R;

import java.util.Arrays;

public class EmojiGridPanel {
    EmojiInputListener listener;
    public View view;
    Emoji[] items;

    public EmojiGridPanel(Context context, Emoji[] emojis, EmojiInputListener inputListener, EmojiSelectionListener selectionListener) {
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        View inflated = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.emojicon_grid, null);
        this.view = inflated;
        this.setListener(inputListener);
        GridView gridView = (GridView) this.view.findViewById(R.id.Emoji_GridView);
        // A null array selects the shared people set. Otherwise toArray fills a new array of the
        // same length, so later changes to the caller's array do not reach the adapter.
        if (emojis == null) {
            this.items = EmojiPeople.PEOPLE_EMOJIS;
        } else {
            int length = emojis.length;
            this.items = Arrays.asList((Object[]) emojis).toArray(new Emoji[length]);
        }

        EmojiAdapter adapter = new EmojiAdapter(this.view.getContext(), this.items);
        adapter.setOnItemClickListener(new EmojiItemClickListener(this, selectionListener));
        gridView.setAdapter(adapter);
    }

    private void setListener(EmojiInputListener listener) {
        this.listener = listener;
    }
}
