/*
 * Builds a tabbed emoji picker inside a caller's empty ViewGroup: a tab bar with one emoji icon
 * per category, over a ViewPager of grid fragments. Callers chain the setters, then call makeView,
 * which checks the fragment manager and parent and then inflates everything in make. Options left
 * unset keep their markers (null colors, -1 sizes) and fall back to layout or fragment defaults.
 * Tab and emoji taps go to the two listener interfaces. destroyView tears the view down so
 * makeView can run again, and refresh redraws one category's grid.
 */
package com.mellarix.photo.andromoji;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class EmojiViewMaker {

    /**
     * -1 marks "unset" for sizes. Colors are unset while null, since every int is a color
     * (Color.WHITE is -1).
     */
    private static final int INVALID_SIZE = -1;
    private static final int INVALID_RES_ID = -1;

    private Context context;
    private FragmentManager fragmentManager;
    /**
     * These stay null until set, so make overrides only the layout colors that were given.
     */
    private Integer backgroundColor;
    private Integer tabbedBarBackgroundColor;
    private Integer tabIndicatorColor;
    private int minTabItemWidth = INVALID_SIZE;
    private int tabEmojiIconTextSize = INVALID_SIZE;
    private int emojiGridProbableColumnWidth = INVALID_SIZE;
    private int emojiGridTextSize = INVALID_SIZE;
    /**
     * Pager page shown after make; 0 unless set.
     */
    private int defaultSelectedPosition;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * make creates one tab and one grid fragment per entry, in list order.
     */
    private List<EmojiCategory> emojiCategoryList = new ArrayList<>();
    private ViewGroup parentView;
    private EmojiSelectionListener emojiSelectionListener;
    private CategorySelectionListener categorySelectionListener;

    public EmojiViewMaker(Context context) {
        this.context = context;
    }

    public EmojiViewMaker setFragmentManager(FragmentManager fragmentManager) {

        // A null is rejected here with IllegalArgumentException; makeView separately throws
        // IllegalStateException if this was never set.
        if (fragmentManager == null)
            throw new IllegalArgumentException("FragmentManager can't be null.");

        this.fragmentManager = fragmentManager;
        return this;
    }

    public EmojiViewMaker setParentView(ViewGroup parentView) {

        if (parentView == null)
            throw new IllegalArgumentException("ParentView can't be null.");

        this.parentView = parentView;
        return this;
    }

    public EmojiViewMaker setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public EmojiViewMaker setTabbedBarBackgroundColor(int tabbedBarBackgroundColor) {
        this.tabbedBarBackgroundColor = tabbedBarBackgroundColor;
        return this;
    }

    public EmojiViewMaker setTabIndicatorColor(int tabIndicatorColor) {
        this.tabIndicatorColor = tabIndicatorColor;
        return this;
    }

    public EmojiViewMaker setEmojiGridProbableColumnWidth(int emojiGridProbableColumnWidth) {
        this.emojiGridProbableColumnWidth = emojiGridProbableColumnWidth;
        return this;
    }

    public EmojiViewMaker setMinTabItemWidth(int minTabItemWidth) {
        this.minTabItemWidth = minTabItemWidth;
        return this;
    }

    public EmojiViewMaker setEmojiGridTextSize(int emojiGridTextSize) {
        this.emojiGridTextSize = emojiGridTextSize;
        return this;
    }

    public EmojiViewMaker setEmojiCategoryList(List<EmojiCategory> emojiCategoryList) {
        this.emojiCategoryList = emojiCategoryList;
        return this;
    }

    public EmojiViewMaker setCategorySelectionListener(CategorySelectionListener categorySelectionListener) {
        this.categorySelectionListener = categorySelectionListener;
        return this;
    }

    public EmojiViewMaker setEmojiSelectionListener(EmojiSelectionListener emojiSelectionListener) {
        this.emojiSelectionListener = emojiSelectionListener;
        return this;
    }

    public EmojiViewMaker setDefaultSelectedPosition(int defaultSelectedPosition) {
        this.defaultSelectedPosition = defaultSelectedPosition;
        return this;
    }

    /**
     * Throws through getTabbedBar until makeView has inflated the bar.
     */
    public FrameLayout getTabbedBarExtraView() {
        return getTabbedBar().findViewById(R.id.tabbed_bar_extra_view);
    }

    public View getTabbedBar() {
        if (parentView == null || parentView.findViewById(R.id.tabbed_bar) == null)
            throw new IllegalStateException("Emoji view hasn't been made.");

        return parentView.findViewById(R.id.tabbed_bar);
    }

    public EmojiViewMaker makeView() {

        if (fragmentManager == null)
            throw new IllegalStateException("FragmentManager hasn't been set.");

        if (parentView == null)
            throw new IllegalStateException("ParentView hasn't been set.");

        // The parent must be empty, so calling makeView twice without destroyView fails here.
        if (parentView.getChildCount() > 0)
            throw new IllegalStateException("ParentView can't have children.");

        make();

        return this;
    }

    /**
     * Order matters: the adapter's fragment list is cleared before the adapter is detached, and
     * then the tab and parent views are removed. The references are set to null, so refresh does
     * nothing until the next makeView.
     */
    public EmojiViewMaker destroyView() {

        if (viewPager != null) {

            // clear all fragments in the adapter first
            if (viewPager.getAdapter() != null) {
                if (viewPager.getAdapter() instanceof EmojiFragmentPagerAdapter) {
                    ((EmojiFragmentPagerAdapter) viewPager.getAdapter()).clearAllFragments();
                }
            }

            // then remove adapter
            viewPager.setAdapter(null);

            // finally drop the reference
            viewPager = null;
        }

        if (tabLayout != null) {
            tabLayout.removeAllTabs();
            tabLayout.removeAllViews();
            tabLayout = null;
        }

        if (parentView != null) {
            parentView.removeAllViews();
        }

        return this;
    }

    /**
     * Works only after makeView; the position must be a valid category index, or get throws
     * IndexOutOfBoundsException.
     */
    public void refresh(int emojiCategoryPosition) {

        if (viewPager != null
                && viewPager.getAdapter() != null
                && viewPager.getAdapter() instanceof EmojiFragmentPagerAdapter) {
            EmojiCategoryFragment emojiCategoryFragment = (EmojiCategoryFragment) ((EmojiFragmentPagerAdapter) viewPager.getAdapter()).getmFragmentList().get(emojiCategoryPosition);
            emojiCategoryFragment.refresh();
        }
    }

    private void make() {

        parentView.removeAllViews();
        // Inflating against the parent with attachToRoot false keeps the root's layout params from
        // the XML; addView then attaches it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.emoji_root_view, parentView, false);
        parentView.addView(rootView);

        RelativeLayout tabbedBar = rootView.findViewById(R.id.tabbed_bar);
        viewPager = rootView.findViewById(R.id.view_pager);
        tabLayout = tabbedBar.findViewById(R.id.tab);
        // Tab events are forwarded by position, which equals the category index because the tabs
        // come from the pager in list order.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (categorySelectionListener != null) {
                    categorySelectionListener.onCategorySelected(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (categorySelectionListener != null) {
                    categorySelectionListener.onCategoryUnselected(tab.getPosition());
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (categorySelectionListener != null) {
                    categorySelectionListener.onCategoryReselected(tab.getPosition());
                }
            }
        });

        if (backgroundColor != null)
            rootView.setBackgroundColor(backgroundColor);

        // The same color goes to both the bar and the tab layout inside it, so the tabs don't show
        // a different background.
        if (tabbedBarBackgroundColor != null) {
            tabbedBar.setBackgroundColor(tabbedBarBackgroundColor);
            tabLayout.setBackgroundColor(tabbedBarBackgroundColor);
        }

        if (tabIndicatorColor != null)
            tabLayout.setSelectedTabIndicatorColor(tabIndicatorColor);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
        // resumed state.
        EmojiFragmentPagerAdapter adapter = new EmojiFragmentPagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        for (int i = 0; i < emojiCategoryList.size(); i++) {
            EmojiCategoryFragment fragment = new EmojiCategoryFragment();
            fragment.setEmojiSelectionListener(emojiSelectionListener);

            // Only sizes that were set are passed on; a set value of 0 or less still falls back to
            // the fragment's own default.
            if (emojiGridProbableColumnWidth != INVALID_SIZE)
                fragment.setGridColumnWidth(emojiGridProbableColumnWidth);

            if (emojiGridTextSize != INVALID_SIZE)
                fragment.setEmojiTextSize(emojiGridTextSize);

            fragment.setEmojiCategory(emojiCategoryList.get(i));

            adapter.addFragment(fragment);
        }
        viewPager.setAdapter(adapter);

        // setupWithViewPager creates one tab per adapter page, so it must come after setAdapter
        // and before the custom views below are attached.
        tabLayout.setupWithViewPager(viewPager);
        // If the position is past the last page, ViewPager clamps it.
        viewPager.setCurrentItem(defaultSelectedPosition);

        // Tab icon size in pixels: the field if positive, otherwise 20 dp (60 px at 480 dpi).
        int tabIconTextSize;
        if (tabEmojiIconTextSize > 0)
            tabIconTextSize = tabEmojiIconTextSize;
        else
            tabIconTextSize = Helper.convertDpToPixel(20, context);

        // Each tab shows its category's icon emoji as a centered white TextView in place of a
        // title. The index lines up with emojiCategoryList because the tabs come from that list.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TextView tabContentTextView = new TextView(tabLayout.getContext());
            tabContentTextView.setGravity(Gravity.CENTER);
            tabContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabIconTextSize);
            tabContentTextView.setText(emojiCategoryList.get(i).getCategoryIconEmoji());
            tabContentTextView.setTextColor(Color.WHITE);
            tabLayout.getTabAt(i).setCustomView(tabContentTextView);
        }

        // Make tabs scrollable when any tab item is narrower than the minimum width
        setTabScrollableOrNot(tabLayout);
    }

    /**
     * Widths are checked in a posted runnable, so the check runs after the tab layout has been
     * laid out and the tab widths are measured. If any tab is narrower than minTabItemWidth (or 50
     * dp when unset), the layout switches to scrollable mode; nothing here switches it back to
     * fixed.
     */
    private void setTabScrollableOrNot(final TabLayout tabLayout) {

        tabLayout.post(new Runnable() {

            @Override
            public void run() {
                boolean fitTabs = true;

                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    View tab = tabLayout.getTabAt(i).view;
                    int currentMinTabWidth;
                    if (minTabItemWidth > 0) {
                        currentMinTabWidth = minTabItemWidth;
                    } else {
                        currentMinTabWidth = Helper.convertDpToPixel(50, context);
                    }

                    // Example: at 480 dpi the default minimum is 150 px, so a 1080 px bar holding
                    // 8 fixed tabs of 135 px each turns scrollable.
                    if (tab.getWidth() < currentMinTabWidth) {
                        fitTabs = false;
                        break;
                    }
                }

                if (!fitTabs) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        });
    }

    /**
     * Positions are tab indexes, which match indexes in the category list.
     */
    public interface CategorySelectionListener {

        void onCategorySelected(int position);

        void onCategoryReselected(int position);

        void onCategoryUnselected(int position);
    }

    public interface EmojiSelectionListener {

        /**
         * position is the emoji's index in the category's list, and emoji is the text shown in the
         * tapped cell.
         */
        void onEmojiSelected(EmojiCategory emojiCategory, int position, CharSequence emoji);
    }
}
