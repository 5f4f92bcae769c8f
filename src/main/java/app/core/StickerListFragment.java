/*
 * Base for sticker list screens. It inflates a shared layout and binds a RecyclerView, progress
 * bar, message view and top shadow, and subclasses choose the layout manager. A scroll listener
 * shows the top shadow while the list moves or when its first item is not fully in view.
 */
package app.core;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class  StickerListFragment extends BaseFragment
        implements  BaseListAdapter.ContactPickerListener
{
    protected class ShadowScrollListener extends RecyclerView.OnScrollListener
    {
        @Override
        public void onScrollStateChanged(RecyclerView paramRecyclerView, int state)
        {
            // At rest the shadow hides only when item 0 is fully visible, and any other state
            // shows it. The cast requires createLayoutManager to return a LinearLayoutManager or a
            // subclass such as GridLayoutManager.
            if(state == RecyclerView.SCROLL_STATE_IDLE)
                setTopShadowVisible(((LinearLayoutManager) categoryList.getLayoutManager()).findFirstCompletelyVisibleItemPosition() != 0);
            else
                setTopShadowVisible(true);
        }
    }


    protected View topShadow;
    protected RecyclerView.OnScrollListener createScrollListener()
    {
        return new ShadowScrollListener();
    }

    protected TextView messageView;
    protected RecyclerView categoryList;
    protected ProgressBar loadingView;



    protected abstract RecyclerView.LayoutManager createLayoutManager();

    protected void bindViews(View view)
    {
        categoryList = (RecyclerView)view.findViewById(com.galvidex.ppa.R.id.sticker_categories);
        loadingView = (ProgressBar)view.findViewById(com.galvidex.ppa.R.id.loading_sticker);
        // Tints the indeterminate progress drawable with the primary color.
        loadingView.getIndeterminateDrawable().setColorFilter(getResources().getColor(com.galvidex.ppa.R.color.primary_color), PorterDuff.Mode.SRC_IN);
        topShadow = view.findViewById(com.galvidex.ppa.R.id.top_shadow);
        messageView = (TextView)view.findViewById(com.galvidex.ppa.R.id.tv_message);
        // createLayoutManager is called during onCreateView, so a subclass must be able to build
        // it before its own view setup runs.
        categoryList.setLayoutManager(createLayoutManager());
        categoryList.setOnScrollListener(createScrollListener());
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        RelativeLayout view = (RelativeLayout) layoutinflater.inflate(com.galvidex.ppa.R.layout.sticker_list_layout, viewgroup, false);
        bindViews(view);
        return view;
    }

    private void setTopShadowVisible(boolean flag)
    {
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        byte visibility;
        if(flag)
            visibility = 0;
        else
            visibility = 8;
        topShadow.setVisibility(visibility);
    }

}
