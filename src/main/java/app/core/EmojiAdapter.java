/*
 * Backs a keyboard page grid: each emoji becomes a centered 28sp EmojiconTextView, and a click on
 * a cell is forwarded as an item click with the cell's position, so the listener can read the
 * emoji back from the adapter.
 */
package app.core;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.galvidex.textfree.call.emojicons.EmojiconTextView;

import java.util.List;

/**
 * Grid cells of a keyboard page, one EmojiconTextView per emoji; a click reports the cell's
 * emoji to the item click listener.
 */
public class EmojiAdapter extends ArrayAdapter<Emoji> {

    private static final int EMOJI_SIZE_SP = 28;

    private AdapterView.OnItemClickListener onItemClickListener;

    public EmojiAdapter(Context context, Emoji[] emojis) {
        // Resource id 0 is never inflated because getView builds each cell itself.
        super(context, 0, emojis);
    }

    public EmojiAdapter(Context context, List<Emoji> emojis) {
        super(context, 0, emojis);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        EmojiconTextView view = (EmojiconTextView) convertView;
        // Recycled cells keep their styling; only new ones are set up.
        if (view == null) {
            view = new EmojiconTextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, EMOJI_SIZE_SP);
            // Emoji pictures match the text size in pixels.
            view.setEmojiconSize((int) view.getTextSize());
        }
        view.setText(getItem(position).getEmoji());
        // Set on every bind, because a recycled view's old listener holds its previous position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((AdapterView<?>) parent, v, position, getItemId(position));
                }
            }
        });
        return view;
    }
}
