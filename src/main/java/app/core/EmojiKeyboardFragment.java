/*
 * Emoji keyboard shown inside a parent fragment. It has a ViewPager of six pages (recent emojis,
 * then five fixed sets), a matching row of six tabs and a backspace key that repeats while held.
 * The parent fragment must implement EmojiKeyboardListener; it receives selected emojis, backspace
 * clicks and a notice when the view is destroyed. Page changes from a swipe, a tab click or setup
 * all pass through onPageSelected, which keeps one tab marked. Inserted emojis go to the recents
 * page, and the recent-emoji store is saved on each pause.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvidex.ppa.R;

import java.util.Arrays;
import java.util.List;

public class EmojiKeyboardFragment extends BaseFragment
        implements EmojiSelectionListener,
                EmojiInputListener, ViewPager.OnPageChangeListener {
    /**
     * A value of -1 means no tab is selected yet, so the first onPageSelected call has nothing to
     * unselect.
     */
    private int selectedTab = -1;
    private View[] tabs;
    private RecentEmojiStore recents;
    private Context context;
    private EmojiPagerBase pagerAdapter;
    ViewPager pager;
    /**
     * The parent fragment cast to the listener type. A parent that does not implement it makes
     * onAttach throw ClassCastException, and a missing parent leaves this null.
     */
    EmojiKeyboardListener listener;

    public interface EmojiKeyboardListener {

        void onBackspaceClick(View view);

        void onEmojiSelected(Emoji emoji);

        void onDestroyKeyboard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.emoji_keyboard_layout,
                container, false);

        return setupViews(rootView);
    }

    private View setupViews(View rootView) {
        context = getActivity();
        pager = (ViewPager) rootView.findViewById(R.id.emojis_pager);
        pager.setOnPageChangeListener(this);

        // The page order fixes the indices: index 0 is recents. onEmojiSelected also uses the
        // pager position as the emoji type.
        pagerAdapter =
            new EmojiPagerAdapter(
                Arrays.asList(
                    new RecentEmojiPage(context, null, null, this),
                    new EmojiGridPanel(context, EmojiPeople.PEOPLE_EMOJIS, this,
                        this),
                    new EmojiGridPanel(context, NatureEmojis.natureEmojis, this,
                        this),
                    new EmojiGridPanel(context, EmojiObjects.OBJECT_EMOJIS,
                        this, this),
                    new EmojiGridPanel(context, BuildingEmojis.buildingEmojis,
                        this, this),
                    new EmojiGridPanel(context, EmojiTable.emojis, this, this)));

        pager.setAdapter(pagerAdapter);

        // Tab i must match pager page i, because each tab click moves the pager to its own index.
        tabs = new View[6];
        tabs[0] = rootView.findViewById(R.id.emojis_tab_0_recents);
        tabs[1] = rootView.findViewById(R.id.emojis_tab_1_people);
        tabs[2] = rootView.findViewById(R.id.emojis_tab_2_nature);
        tabs[3] = rootView.findViewById(R.id.emojis_tab_3_objects);
        tabs[4] = rootView.findViewById(R.id.emojis_tab_4_cars);
        tabs[5] = rootView.findViewById(R.id.emojis_tab_5_punctuation);

        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setOnClickListener(new EmojiTabClickListener(this, i));
        }

        // The first click fires on press. Holding the key repeats it every 50 ms after a 1000 ms
        // delay.
        rootView.findViewById(R.id.emojis_backspace)
                .setOnTouchListener(new RepeatClickListener(1000, 50, new EmojiBackspaceListener(this)));

        recents = RecentEmojiStore.getInstance(rootView.getContext());
        // Opens on the recents page only when it has entries. With none, it starts on page 1, the
        // first fixed set.
        onPageSelected(recents.size() == 0 ? 1 : 0);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (EmojiKeyboardListener) getParentFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener.onDestroyKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
        recents.saveRecents();
    }

    @Override
    public void insertEmoji(Context context, Emoji emoji) {
        EmojiPagerAdapter adapter = (EmojiPagerAdapter) pager.getAdapter();
        // The recents page is found by type, not by index.
        adapter.getRecentsPage().addEmoji(context, emoji);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (selectedTab == position) {
            return;
        }

        if (selectedTab >= 0 && selectedTab < tabs.length) {
            tabs[selectedTab].setSelected(false);
        }

        // position must be 0 to 5, or the tabs array index throws.
        tabs[position].setSelected(true);
        // selectedTab is updated before setCurrentItem, so if that call reports the same page back
        // here, the guard returns at once.
        selectedTab = position;
        pager.setCurrentItem(position, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onEmojiSelected(Emoji emoji) {
        if (listener != null) {
            emoji.setEmojiType(Emoji.EmojiType.getEmojiType(pager.getCurrentItem()));
            listener.onEmojiSelected(emoji);
        }
    }

    // Fires a click on press, then repeats it while the view stays pressed.
    public static class RepeatClickListener implements View.OnTouchListener {

        /**
         * View under the current press. It is null when there is none, which stops
         * RepeatClickRunnable from rescheduling.
         */
        View lastView;
        Handler handler = new Handler();
        final int repeatInterval;
        final View.OnClickListener clickListener;

        private int initialDelay;
        /**
         * A single runnable is shared, so removeCallbacks on a new press drops any pending repeat
         * before the next one is scheduled.
         */
        private Runnable repeatRunnable = new RepeatClickRunnable(this);

        public RepeatClickListener(int initialDelay, int repeatInterval, View.OnClickListener clickListener) {
            if (clickListener == null) {
                throw new IllegalArgumentException("null runnable");
            }

            if (initialDelay < 0 || repeatInterval < 0) {
                throw new IllegalArgumentException("negative interval");
            }

            this.initialDelay = initialDelay;
            this.repeatInterval = repeatInterval;
            this.clickListener = clickListener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    lastView = v;
                    handler.removeCallbacks(repeatRunnable);
                    // Posted with lastView as the token, so the release branch can remove it by
                    // that token.
                    handler.postAtTime(repeatRunnable, lastView, SystemClock.uptimeMillis() + initialDelay);
                    clickListener.onClick(v);
                    // Returning false leaves the event to the view's own touch handling.
                    return false;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    handler.removeCallbacksAndMessages(lastView);
                    lastView = null;
                    return false;
                }

                default:
                    return false;
            }
        }
    }

    /**
     * Adapter that gives the pager each page's prebuilt view. Views are only added to and removed
     * from the container, never rebuilt.
     */
    private static class EmojiPagerAdapter extends EmojiPagerBase {
        private List<EmojiGridPanel> pages;

        public RecentEmojiPage getRecentsPage() {
            for (EmojiGridPanel panel : pages) {
                if (panel instanceof RecentEmojiPage) {
                    return (RecentEmojiPage) panel;
                }
            }
            return null;
        }

        public EmojiPagerAdapter(List<EmojiGridPanel> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).view;
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }
    }
}
