package com.galvidex.textfree.call.fragments.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.ppa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import app.core.AppLogger;
import app.core.BaseFragment;
import app.core.BaseListAdapter;
import app.core.LabeledItem;
import app.core.ManageItemsAdapter;
import app.core.RequestCallback;
import app.core.SelectableItemViewHolder;
import app.core.ToastFactory;

/**
 * A base fragment used to manage a {@link ManageItemsAdapter}. It also
 * manages the header switch and the add button.
 *
 */
public abstract class AbstractManageItemsFragment extends BaseFragment
    implements View.OnClickListener, BaseListAdapter.ContactPickerListener, RequestCallback, SelectableItemViewHolder.ItemClickListener {

    /**
     * The layout manger used to manage the recycler view presenting the list.
     */
    private LinearLayoutManager layoutManager;

    /**
     * The {@link ManageItemsAdapter} which stores all the items to be managed.
     */
    public ManageItemsAdapter adapter;

    /*
     * Views used by derived classes.
     */
    protected TextView addButton;

    /**
     * The callback used for adding and toggling items.
     */
    public ManageItemsCallback callback;

    /**
     * Various views.
     */
    private View header;
    private SwitchCompat headerSwitch;
    private RecyclerView recyclerView;
    private TextView titleText;


    /**
     * Inflates the layout for this fragment.
     *
     * @param inflater           LayoutInflater used to inflate this fragment.
     * @param container          The container in which this fragment is contained in.
     * @param savedInstanceState Null on fresh start or Bundle that stores the state of the fragment.
     * @return The inflated layout for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.manage_items_fragment_layout, container, false);
    }

    /**
     * Initializes the views belonging to this fragment and it's items.
     *
     * @param view               The view associated with this fragment.
     * @param savedInstanceState The bundle containing the state of this fragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Returns the header item of this fragment.
     *
     * @return The view associated with the header item of this fragment.
     */
    public View getHeader() {
        return header;
    }

    /**
     * Returns the switch inside the header item.
     *
     * @return The switch inside the header view.
     */
    public SwitchCompat getHeaderSwitch() {
        return headerSwitch;
    }


    /**
     * Retains a reference to the activity used for callbacks.
     *
     * @param activity The activity that this fragment sits on.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ManageItemsCallback. The exception is logged and
            // rethrown, so a wrong host fails at attach time instead of later.
            callback = (ManageItemsCallback) activity;
            // The title goes to the activity on attach, before any view exists. The default
            // getTitle() passes null.
            callback.setTitle(getTitle());
        } catch (ClassCastException e) {
            AppLogger.getInstance().logWithSource(activity.toString(), Level.SEVERE, "The Activity must implement the ManageItemsCallback interface");
            throw e;
        }
    }

    /**
     * Callback when the user clicks on an item.
     *
     * @param view     The view corresponding to the item clicked.
     * @param position The position of the clicked item.
     */
    @Override
    public void onItemClicked(View view, int position) {
        // A click on a row removes that row's item. The subclass decides how the list and the
        // adapter are updated.
        removeItem(adapter.getItem(position));
    }

    /**
     * Initializes the views of the creating fragment layout.
     *
     * @param root The root view created by the fragment layout.
     */
    public void initViews(View root) {

        // The layout must contain all of these ids. This runs from onViewCreated, so the fields
        // stay null until the view exists.
        header = root.findViewById(R.id.header);
        headerSwitch = (SwitchCompat) root.findViewById(R.id.header_switch);
        titleText = (TextView) root.findViewById(R.id.list_text);
        recyclerView = (RecyclerView) root.findViewById(R.id.items_recycler_view);
        addButton = (TextView) root.findViewById(R.id.add_new_element);
        addButton.setOnClickListener(this);

        // A null or empty title keeps whatever text the layout already defines.
        String title = getListTitle();
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        String buttonTitle = getAddButtonText();
        if (!TextUtils.isEmpty(buttonTitle)) {
            addButton.setText(buttonTitle);
        }

        // Vertical scrolling is turned off, so the list shows only what fits in its height.
        // updateRecyclerHeight must size it to hold every item.
        this.layoutManager = new NotScrollableLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);

        // The adapter starts from the items returned by getItems. Removing is done through the
        // item-click listener, and adding through the contact-picker listener.
        this.adapter = new ManageItemsAdapter(getItems(), getAdapterCallback());
        this.adapter.setContactPickerListener(this);
        this.adapter.setItemClickListener(this);
        this.recyclerView.setAdapter(this.adapter);

        int itemCount = this.adapter.getItemCount();
        // The item cap of 4 also appears in onClick; change both together. The button is hidden
        // once the list holds 4 or more items.
        this.addButton.setVisibility((itemCount < 4) ? View.VISIBLE : View.GONE);
    }

    /**
     * Computes a basic value for the height of the recycler view in order
     * to make sure all the items will be displayed on the screen.
     */
    public void updateRecyclerHeight() {
        int itemCount = this.adapter.getItemCount();
        // getDimension returns pixels as a float, and the cast drops the fraction. getContext() is
        // null once the fragment is detached.
        int averageHeight = (int) this.getContext().getResources().getDimension(R.dimen.average_size);
        ViewGroup.LayoutParams params = this.recyclerView.getLayoutParams();
        // The height is estimated from an average row size, not measured. For example, 3 items at
        // 72 px give 216 px. An empty list gives a height of 0. Rows taller than the average can
        // be cut off, because the list cannot scroll.
        params.height = (itemCount * averageHeight);
        this.recyclerView.setLayoutParams(params);
    }

    /**
     * Triggered when adding a new item.
     *
     * @param item The item to be added.
     */
    @Override
    public void onItemClick(String item) {
        addItem(item);
    }

    /**
     * Performs proper actions based on the clicked item.
     *
     * @param v The clicked view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_element:
                if (adapter.getItemCount() < 4) {
                    // Passing the current count adds at the end. For example, with 2 items the new
                    // one goes to index 2.
                    addItemAt(adapter.getItemCount());
                } else {
                    // At the cap the click only shows a toast, and nothing is added.
                    ToastFactory.makeToast(getContext(), getTooManyItemsMessage(), Toast.LENGTH_LONG, R.id.too_many_items_id).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns the subtitle of this fragment.
     *
     * @return The subtitle of this fragment.
     */
    public String getListTitle() {
        // Subclasses override this to set the subtitle. Null keeps the layout's text.
        return null;
    }

    /**
     * Returns the title used in the action bar.
     *
     * @return The title that will be displayed in the action bar.
     */
    public String getTitle() {
        return null;
    }

    /**
     * Returns the title of the button that allows adding new elements.
     *
     * @return The title used on the button.
     */
    public String getAddButtonText() {
        // Null keeps the button text from the layout.
        return null;
    }

    /**
     * User implemented method triggered when adding a new item.
     *
     * @param item The item beeing added.
     */
    public abstract void addItem(String item);

    /**
     * User implemented method used to return all the items to be managed
     * by the fragment.
     * @return A list of items that will be contained in the recycler view.
     */
    public abstract List<LabeledItem> getItems();

    /**
     * Method that returns the text to be toasted when the user attempts to add
     * more items then the UI allows.
     *
     * @return The text to be toasted when the maximum number of items is reached.
     */
    public abstract String getTooManyItemsMessage();

    /**
     * User implemented method used to remove an item.
     *
     * @param item The item to be removed.
     */
    public abstract void removeItem(String item);

    /**
     * User implemented method used to return the callback used by the
     * internal adapter.
     *
     * @return The callback used by the {@link ManageItemsAdapter}
     */
    public abstract ManageItemsAdapter.Callback getAdapterCallback();

    /**
     * User implemented method called when adding at a specific position
     * using the add button.
     *
     * @param position The index where the new item is added.
     */
    public abstract void addItemAt(int position);

    /**
     * Callback used to propagate to the activity the title to be used in the action bar.
     */
    public interface ManageItemsCallback {

        /**
         * Returns whether the switch from the header is enabled.
         *
         * @return True if the switch is enabled, false otherwise.
         */
        boolean isChecked();

        /**
         * Sets whether the switch from the header is enabled or not.
         *
         * @param checked True if the switch will be enabled, false otherwise.
         */
        void setChecked(boolean checked);

        /**
         * Sets the title of the fragment.
         *
         * @param title The title that will be displayed in the action bar.
         */
        void setTitle(String title);

        /**
         * Whether the screen shows that it is waiting for the server.
         */
        boolean isLoading();

        /**
         * Shows or hides the waiting state while the server is asked.
         */
        void setLoading(boolean loading);
    }

    /**
     * Custom layout manager class, used to avoid vertical scrolling.
     *
     */
    public class NotScrollableLayoutManager extends LinearLayoutManager {

        public NotScrollableLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }
}
