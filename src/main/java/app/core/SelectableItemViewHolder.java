/*
 * List row for a labeled item with a check mark and a more button. bind stores the item's name as
 * the key, shows its label or the default label when the item is hidden, and marks the active
 * item. The more button reports the key, through MoreButtonClickListener, to the listener set with
 * setListener.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvidex.ppa.R;
import com.galvidex.textfree.call.app.TFApplication;

public class SelectableItemViewHolder extends BaseListAdapter.BaseViewHolder {
    /**
     * listener and itemKey are package-private so that MoreButtonClickListener can read them;
     * itemKey stays null until the first bind.
     */
    ItemClickListener listener;
    protected ImageView moreButton;
    String itemKey;
    protected ImageView checkMarkView;
    private TextView labelView;

    public interface ItemClickListener {
        void onItemClick(String str);
    }

    public SelectableItemViewHolder(View view) {
        super(view);
        initViews(view);
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected void initViews(View view) {
        this.checkMarkView = (ImageView) view.findViewById(R.id.check_mark);
        this.labelView = (TextView) view.findViewById(R.id.label);
        this.moreButton = (ImageView) view.findViewById(R.id.more_button);
        FontUtils.applyFont(this.itemView.getContext(), this.labelView, "fonts/Roboto-Regular.ttf");
        this.moreButton.setOnClickListener(new MoreButtonClickListener(this));
    }

    public void bind(LabeledItem labeledItem) {
        this.itemKey = labeledItem.getName();
        this.labelView.setText(labeledItem.getLabel());
        if (labeledItem.isHidden()) {
            // A hidden item's own label is replaced by the default_label string.
            this.labelView.setText(TFApplication.getTFApplication().getApplicationContext().getResources().getString(R.string.default_label));
        }
        // 0 is View.VISIBLE and 4 is View.INVISIBLE, so an inactive row keeps the mark's space.
        this.checkMarkView.setVisibility(labeledItem.isActive() ? 0 : 4);
        boolean z = true;
        // The more button is removed only for a hidden item that is not an AutoReplyMessage.
        if (!(labeledItem instanceof AutoReplyMessage) && labeledItem.isHidden()) {
            z = false;
        }
        this.moreButton.setVisibility(z ? View.VISIBLE : View.GONE);
    }

    public void setListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }
}
