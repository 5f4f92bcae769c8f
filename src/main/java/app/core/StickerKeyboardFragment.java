/*
 * Hosts the sticker keyboard, a search field above a container. Child fragments swap in that
 * container, a category list or a sticker grid, and are found again by their tags. Picking a
 * category or submitting a search puts the grid in place and starts a search on it, and the back
 * button returns to the categories. Events go up to the parent fragment through
 * StickerKeyboardListener, and a term given to newInstance is searched as soon as the view exists.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvidex.ppa.R;

import java.util.logging.Level;

public class StickerKeyboardFragment extends BaseFragment implements
        StickerCategoryFragment.OnStickerCategoryListener,
        StickerGridFragment.SearchStateListener,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        TextWatcher
{
    /**
     * True while the category fragment fills the container. isCategoryShown reads it to decide
     * whether to switch back.
     */
    private boolean categoryShown;
    private FrameLayout listContainer;
    private ImageView closeButton;
    private ImageView searchIcon;
    private ImageView backButton;
    private ImageView clearButton;
    /**
     * The parent fragment, set in onAttach. Every call through it is null-checked, so a missing or
     * unsuitable parent only silences events.
     */
    private StickerKeyboardListener listener;
    private EditText searchInput;
    private StickerGridFragment gridFragment;
    private StickerCategoryFragment categoryFragment;




    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
        return layoutinflater.inflate(R.layout.sticker_keyboard_layout, paramViewGroup, false);
    }

    /**
     * Only a non-empty term is stored, so initViews reads null and starts no search when none is
     * given.
     */
    public static StickerKeyboardFragment newInstance(String searchTerm)
    {
        StickerKeyboardFragment keyboard = new StickerKeyboardFragment();
        Bundle arguments = new Bundle();
        if (!TextUtils.isEmpty(searchTerm)) {
            arguments.putString("key_extra_sticker_search_term", searchTerm);
        }
        keyboard.setArguments(arguments);
        return keyboard;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view)
    {
        // Categories come first, without animation. This runs before the views are looked up
        // because it only uses the child fragment manager.
        showCategories(false);
        listContainer = ((FrameLayout)view.findViewById(R.id.list_container));
        searchInput = ((EditText)view.findViewById(R.id.et_sticker_search));
        closeButton = ((ImageView)view.findViewById(R.id.iv_close_button));
        searchIcon = ((ImageView)view.findViewById(R.id.iv_search_icon));
        backButton = ((ImageView)view.findViewById(R.id.iv_back_button));
        clearButton = ((ImageView)view.findViewById(R.id.iv_clear_edit_text));
        searchInput.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);
        // 3 is EditorInfo.IME_ACTION_SEARCH, the action onEditorAction checks for.
        searchInput.setImeOptions(3);
        searchInput.addTextChangedListener(this);
        Bundle arguments = getArguments();
        // Arguments are expected to exist, as newInstance always sets them. A stored term fills
        // the field and is searched at once with position -1, the same path as a typed search.
        String exported = arguments.getString("key_extra_sticker_search_term", null);
        if (!TextUtils.isEmpty(exported)) {
            searchInput.setText(exported);
            onCategorySelected(new ImojiCategoryItem("Sticker Search", exported), -1);
        }
    }

    @Override
    public void onAttach(Activity paramActivity)
    {
        super.onAttach(paramActivity);
        try
        {
            // Without a parent fragment the cast of null succeeds and listener stays null. Only a
            // parent of the wrong type throws ClassCastException.
            listener = (StickerKeyboardListener)getParentFragment();
            return;
        }
        catch (ClassCastException localClassCastException)
        {
            // The failure is logged, not rethrown, so the fragment goes on with a null listener.
            AppLogger.getInstance().logWithSource(paramActivity.toString(), Level.SEVERE, "The Parent Fragment must implement the OnStickerKeyboardListener interface");
        }
    }

    @Override
    public void onDestroy()
    {
        // The child fragments are looked up by tag and their onDestroy is called before the parent
        // is told the keyboard is gone and before super.onDestroy.
        gridFragment = ((StickerGridFragment)getChildFragmentManager().findFragmentByTag("sticker_grid_fragment"));
        if (gridFragment != null) {
            gridFragment.onDestroy();
        }
        categoryFragment = ((StickerCategoryFragment)getChildFragmentManager().findFragmentByTag("sticker_category_fragment"));
        if (categoryFragment != null) {
            categoryFragment.onDestroy();
        }
        if (listener != null) {
            listener.onKeyboardDismissed();
        }
        super.onDestroy();
    }

    public void setListVisible(boolean visible)
    {
        listContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCategorySelected(ImojiCategoryItem category, int position)
    {
        // The grid replaces whatever is in the container. Unlike showCategories, this transaction
        // adds no back stack entry.
        gridFragment = obtainGridFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(
                R.anim.slide_in_from_right,
                R.anim.slide_out_to_left);
        transaction.replace(R.id.list_container, gridFragment, "sticker_grid_fragment");
        transaction.commit();
        // A null category only swaps the grid in. Position -1 marks a typed search and passes
        // false as search's second argument.
        if (category != null)
        {
            gridFragment.setCategory(category.getTitle(), position);
            gridFragment.search(category.getSearchText(), position != -1, false);
        }
        // Cleared so the next isCategoryShown call switches back to the categories.
        categoryShown = false;
    }

    public void showCategories(boolean animate)
    {
        categoryFragment = obtainCategoryFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(
                    R.anim.slide_in_from_left,
                    R.anim.slide_out_to_right);
        }
        transaction.replace(R.id.list_container, categoryFragment, "sticker_category_fragment");
        // Every call pushes another back stack entry under the category tag, including the first
        // call from initViews.
        transaction.addToBackStack("sticker_category_fragment");
        transaction.commit();
        categoryShown = true;
    }

    private StickerGridFragment obtainGridFragment()
    {
        // Reuses a grid fragment still registered under its tag, and makes a new one only when
        // none is found.
        gridFragment = (StickerGridFragment) getChildFragmentManager().findFragmentByTag("sticker_grid_fragment");
        if (gridFragment == null) {
            gridFragment = new StickerGridFragment();
        }
        return gridFragment;
    }

    private StickerCategoryFragment obtainCategoryFragment()
    {
        categoryFragment = (StickerCategoryFragment) getChildFragmentManager().findFragmentByTag("sticker_category_fragment");
        if (categoryFragment == null) {
            categoryFragment = new StickerCategoryFragment();
        }
        return categoryFragment;
    }

    /**
     * Returns true when categories are already showing. Otherwise it switches to them with
     * animation and returns false, so false means this call changed the view.
     */
    public boolean isCategoryShown()
    {
        if (!categoryShown)
        {
            showCategories(true);
            return false;
        }
        return true;
    }

    /**
     * This overload comes from the category fragment's listener. It only forwards the term to the
     * parent and leaves the grid alone.
     */
    @Override
    public void onCategorySelected(String searchTerm)
    {
        if (listener != null) {
            listener.onSearchSubmitted(searchTerm);
        }
    }

    @Override
    public void onSearchStateChanged(String searchTerm, boolean loading, boolean timeout)
    {
        // The field is filled only when loading and timeout are both false and the term is
        // non-empty. The back button replaces the search icon in every case.
        if ((!loading) && (!TextUtils.isEmpty(searchTerm)) && (!timeout)) {
            searchInput.setText(searchTerm);
        }
        searchIcon.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            default:
                break;
            case R.id.iv_clear_edit_text:
                searchInput.setText("");
                break;
            case R.id.iv_close_button:
                if (listener != null) {
                    listener.onCloseRequested();
                }
                break;
            // Back restores the category list and empties the field. The keyboard is hidden and
            // focus cleared so the field stops taking input, and the search icon swaps back in.
            case R.id.iv_back_button:
                showCategories(true);
                setListVisible(true);
                searchInput.setText("");
                AppConfig.ViewHelpers.hideKeyboard(getActivity(), searchInput);
                searchInput.clearFocus();
                searchIcon.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                break;
            // Tapping the field hides the list container until a search is submitted or back is
            // pressed.
            case R.id.et_sticker_search:
                setListVisible(false);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyevent)
    {
        if (EditorInfo.IME_ACTION_SEARCH == actionId)
        {
            // The term is trimmed. A blank term starts no search, but the list still comes back, the
            // input is still cleared, the analytics event still sent and the action consumed.
            String searchTerm = searchInput.getText().toString().trim();
            if (!TextUtils.isEmpty(searchTerm))
            {
                // Position -1 marks a typed search, the same as the initial term in initViews.
                onCategorySelected(new ImojiCategoryItem("Sticker Search", searchTerm), -1);
                AppConfig.ViewHelpers.hideKeyboard(getActivity(), searchInput);
            }
            setListVisible(true);
            // Clearing the text fires afterTextChanged, which hides the clear button.
            searchInput.setText("");
            AnalyticsEvent.create("Sticker Search").withId(UniqueIdHolder.uniqueIdProvider).send();
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {}

    @Override
    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {}

    @Override
    public void afterTextChanged(Editable editable)
    {
        // INVISIBLE rather than GONE keeps the button's space in the layout while the field is
        // empty.
        clearButton.setVisibility(TextUtils.isEmpty(searchInput.getText()) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Implemented by the parent fragment, which onAttach casts to this type.
     */
    public static abstract interface  StickerKeyboardListener
    {
        public abstract void onSearchSubmitted(String s);

        public abstract void onCloseRequested();

        public abstract void onKeyboardDismissed();
    }

}
