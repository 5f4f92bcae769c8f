package app.core;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;

import com.galvidex.textfree.call.swipe.SwipeLayout;

/**
 * Base of the app's list adapters. A click on a row is reported to the adapter's
 * ContactPickerListener with the row's position.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives clicks on the rows of the list.
     */
    public interface ContactPickerListener {
        void onItemClicked(View view, int position);
    }

    /**
     * Builds the context menu of a row.
     */
    public interface ActionListener {
        void onCreateItemContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, int position);
    }

    private ContactPickerListener contactPickerListener;

    private ActionListener actionListener;

    public void setContactPickerListener(ContactPickerListener listener) {
        contactPickerListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public abstract void bindHolder(BaseViewHolder holder, int position);

    /**
     * A row gets the adapter's listeners when it is shown, so listeners set later reach the rows
     * already created.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).clickListener = contactPickerListener;
            ((BaseViewHolder) holder).actionListener = actionListener;
        }
    }

    /**
     * A row holder. Views the holder registers itself on report clicks to the adapter's
     * ContactPickerListener and build their context menu through its ActionListener, with the
     * row's position.
     */
    public static abstract class BaseViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

        ContactPickerListener clickListener;

        ActionListener actionListener;

        public BaseViewHolder(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClicked(v, getAdapterPosition());
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            if (actionListener != null) {
                actionListener.onCreateItemContextMenu(menu, v, menuInfo, getAdapterPosition());
            }
        }
    }

    /**
     * A clickable row. A row whose root view is a SwipeLayout can be swiped; subclasses decide
     * whether swipe is on.
     */
    public static class ListItemHolder extends BaseViewHolder {

        protected SwipeLayout swipeLayout;

        public ListItemHolder(View view) {
            super(view);
            swipeLayout = view instanceof SwipeLayout ? (SwipeLayout) view : null;
            view.setOnClickListener(this);
        }

        /**
         * Called when the row is bound again to refresh its state.
         */
        public void refreshOnRebind() {
        }

        public boolean isSwipeEnabled() {
            return false;
        }
    }
}
