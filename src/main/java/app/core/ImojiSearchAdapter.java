/*
 * Holds its own copy of a search's stickers and grows it page by page. Each appended page is
 * announced as a range insert, so only the new rows are bound. Rows are inflated from
 * imoji_item_layout, filled by ImojiViewHolder, and the holder itself handles the row's click.
 */
package app.core;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvidex.ppa.R;
import com.imojiapp.imoji.sdk.Imoji;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers of a search, page after page; a click on one goes to the grid fragment.
 */
public class ImojiSearchAdapter extends BaseListAdapter {

    private final List<Imoji> items = new ArrayList<>();

    /**
     * The given list is copied, so later changes to it do not show here; a null list starts the
     * adapter empty.
     */
    public ImojiSearchAdapter(List<Imoji> items, ContactPickerListener listener) {
        if (items != null) {
            this.items.addAll(items);
        }
        setContactPickerListener(listener);
    }

    /**
     * Appends the next page of results.
     */
    public void updateItems(List<Imoji> page) {
        // The start is taken before appending: with 20 items and a page of 10, positions 20 to 29
        // are reported inserted.
        int start = items.size();
        items.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    public Imoji getItem(int position) {
        // Positions out of range, such as -1, give null rather than throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImojiViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.imoji_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void bindHolder(BaseViewHolder holder, int position) {
        ((ImojiViewHolder) holder).bindImoji(items.get(position), true);
        // The listener is set again on every bind because holders are reused for other rows.
        holder.itemView.setOnClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
