/*
 * Copies the category list once at construction and binds each entry into a row inflated from the
 * category item layout. On every bind, the row's holder is set as the click listener.
 */
package app.core;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galvidex.ppa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker categories; a click on one goes to the category fragment.
 */
public class StickerAdapter extends BaseListAdapter {

    /**
     * This is a private copy, so later changes to the caller's list do not reach the adapter. A
     * null list gives an empty adapter.
     */
    private final List<ImojiCategoryItem> items = new ArrayList<>();

    public StickerAdapter(List<ImojiCategoryItem> items, ContactPickerListener listener) {
        if (items != null) {
            this.items.addAll(items);
        }
        setContactPickerListener(listener);
    }

    public ImojiCategoryItem getItem(int position) {
        // A position outside 0 to getItemCount()-1 throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot uses the parent only for layout params, because
        // RecyclerView adds the row itself.
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_category_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from onCreateViewHolder. bindHolder then
        // narrows it further to CategoryViewHolder.
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void bindHolder(BaseViewHolder holder, int position) {
        ((CategoryViewHolder) holder).bindCategory(items.get(position));
        // The holder is also the row's OnClickListener. Setting it on each bind covers holders
        // that RecyclerView reuses for other positions.
        holder.itemView.setOnClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
