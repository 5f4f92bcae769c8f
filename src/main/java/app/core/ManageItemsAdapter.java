package app.core;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvidex.ppa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a manage screen (auto replies, voicemail greetings): a click on a row goes to the
 * contact picker listener with its position, a click on its "more" button to the item click
 * listener with the item's name. getItem gives the name of the item at a position.
 */
public class ManageItemsAdapter extends BaseListAdapter {

    /**
     * Builds the row holder of one kind of managed item.
     */
    public interface Callback {
        SelectableItemViewHolder createViewHolder(ViewGroup parent);
    }

    public enum ManageType implements Callback {
        /** Auto replies show their message under the label. */
        AUTO_REPLY {
            @Override
            public SelectableItemViewHolder createViewHolder(ViewGroup parent) {
                return new ProfileStatusViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.manage_auto_reply_item, parent, false));
            }
        },
        VOICEMAIL_GREETING {
            @Override
            public SelectableItemViewHolder createViewHolder(ViewGroup parent) {
                return new SelectableItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.manage_item, parent, false));
            }
        }
    }

    private final List<LabeledItem> items = new ArrayList<>();
    private final Callback callback;
    private SelectableItemViewHolder.ItemClickListener itemClickListener;
    private ContactPickerListener rowClickListener;

    public ManageItemsAdapter(List<LabeledItem> items, Callback callback) {
        this.items.addAll(items);
        this.callback = callback;
    }

    @Override
    public void setContactPickerListener(ContactPickerListener listener) {
        super.setContactPickerListener(listener);
        rowClickListener = listener;
    }

    public void setItemClickListener(SelectableItemViewHolder.ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Replaces the rows with the given items.
     */
    public void setItems(List<LabeledItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * The name of the item at the position.
     */
    public String getItem(int position) {
        return items.get(position).getName();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return callback.createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void bindHolder(final BaseViewHolder holder, int position) {
        SelectableItemViewHolder itemHolder = (SelectableItemViewHolder) holder;
        itemHolder.bind(items.get(position));
        itemHolder.setListener(itemClickListener);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowClickListener != null) {
                    rowClickListener.onItemClicked(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
