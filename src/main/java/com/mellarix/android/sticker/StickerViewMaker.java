/*
 * Builds a tabbed sticker panel inside a caller-supplied empty ViewGroup. Chained setters gather
 * the settings; makeView then inflates the root layout and creates one StickerCategoryFragment per
 * category in a pager adapter. It links the TabLayout to the ViewPager and replaces each tab with
 * a white text view holding the category name. Purchase setters push their state into pages that
 * already exist, refresh redraws them, and destroyView tears the panel down so makeView can run
 * again.
 */
package com.mellarix.android.sticker;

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

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a tabbed sticker panel with one page per sticker category.
 */
public class StickerViewMaker {

    /**
     * Sentinel for unset sizes. Each one is applied only when it differs from this. Colors are
     * unset while null, since every int is a color (Color.WHITE is -1).
     */
    private static final int INVALID_SIZE = -1;
    private static final int INVALID_RES_ID = -1;

    /**
     * Positions are tab positions, which match the category's index in the list.
     */
    public interface CategorySelectionListener {
        void onCategorySelected(int position);

        void onCategoryUnselected(int position);

        void onCategoryReselected(int position);
    }

    /**
     * When onStickerPreSelect returns false, onStickerSelected is not called, for example to hold
     * back locked stickers.
     */
    public interface StickerSelectionListener {
        boolean onStickerPreSelect(Sticker sticker);

        void onStickerSelected(Sticker sticker);
    }

    private Context context;
    private StickerSelectionListener stickerSelectionListener;
    private CategorySelectionListener categorySelectionListener;
    private StickerFragmentPagerAdapter pageAdapter;
    private FragmentManager fragmentManager;
    /**
     * Null means the layout's own color is kept.
     */
    private Integer backgroundColor;
    private Integer tabbedBarBackgroundColor;
    private Integer tabIndicatorColor;

    private int minTabItemWidth = INVALID_SIZE; // This width is in Pixel !!
    /**
     * Passed to pages only when set; otherwise each page falls back to 50dp.
     */
    private int probableGridColumnWidth = INVALID_SIZE;
    /**
     * In pixels. When not positive, 15dp converted to pixels is used for tab text.
     */
    private int tabNameTextSize = INVALID_SIZE;

    private List<StickerCategory> stickerCategoryList = new ArrayList<>();
    /**
     * Defaults to 0, the first page; applied after the adapter is attached.
     */
    private int defaultSelectedPosition;
    private boolean allStickersPurchased;
    private List<Integer> purchasedStickerImageResIds = new ArrayList<>();

    private ViewGroup parentView;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public StickerViewMaker(@NonNull Context context) {
        this.context = context;
    }

    public StickerViewMaker setFragmentManager(@NonNull FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            throw new IllegalArgumentException("FragmentManager can't be null.");
        }

        this.fragmentManager = fragmentManager;
        return this;
    }

    public StickerViewMaker setParentView(@NonNull ViewGroup parentView) {
        if (parentView == null) {
            throw new IllegalArgumentException("ParentView can't be null.");
        }

        this.parentView = parentView;
        return this;
    }

    public StickerViewMaker setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public StickerViewMaker setTabbedBarBackgroundColor(int color) {
        this.tabbedBarBackgroundColor = color;
        return this;
    }

    public StickerViewMaker setTabIndicatorColor(int color) {
        this.tabIndicatorColor = color;
        return this;
    }

    public StickerViewMaker setProbableGridColumnWidth(int width) {
        this.probableGridColumnWidth= width;
        return this;
    }

    public StickerViewMaker setMinTabItemWidth(int width) {
        this.minTabItemWidth = width;
        return this;
    }

    public StickerViewMaker setStickerCategoryList(List<StickerCategory> stickerCategoryList) {
        this.stickerCategoryList = stickerCategoryList;
        return this;
    }

    public StickerViewMaker setCategorySelectionListener(CategorySelectionListener categorySelectionListener) {
        this.categorySelectionListener = categorySelectionListener;
        return this;
    }

    public StickerViewMaker setStickerSelectionListener(StickerSelectionListener stickerSelectionListener) {
        this.stickerSelectionListener = stickerSelectionListener;
        return this;
    }

    public StickerViewMaker setDefaultSelectedPosition(int defaultSelectedPosition) {
        this.defaultSelectedPosition = defaultSelectedPosition;
        return this;
    }

    /**
     * Stores the flag for pages made later and pushes it to existing pages. Nothing is redrawn
     * until refresh() is called.
     */
    public StickerViewMaker setAllStickersPurchased(boolean allStickersPurchased){
        this.allStickersPurchased = allStickersPurchased;
        if(pageAdapter != null){
            for (int i = 0; i < pageAdapter.getmFragmentList().size(); i++) {
                pageAdapter.getmFragmentList().get(i).setAllStickersPurchased(allStickersPurchased);
            }
        }
        return this;
    }

    /**
     * The same list object is handed to every page, so they all share it. As with the flag, call
     * refresh() to redraw.
     */
    public StickerViewMaker setPurchasedStickerImageResIds(List<Integer> purchasedStickerImageResIds){
        this.purchasedStickerImageResIds = purchasedStickerImageResIds;
        if(pageAdapter != null){
            for (int i = 0; i < pageAdapter.getmFragmentList().size(); i++) {
                pageAdapter.getmFragmentList().get(i).setPurchasedStickerImageResIds(purchasedStickerImageResIds);
            }
        }
        return this;
    }

    /**
     * @return the extra view of the tabbed bar.
     */
    public FrameLayout getTabbedBarExtraView() {
        // Throws IllegalStateException through getTabbedBar when the panel has not been made.
        return getTabbedBar().findViewById(R.id.tabbed_bar_extra_view);
    }

    public View getTabbedBar() {
        // The panel counts as made when the tabbed bar is found under the parent view.
        if (parentView == null || parentView.findViewById(R.id.tabbed_bar) == null) {
            throw new IllegalStateException("Sticker view hasn't been made.");
        }
        return parentView.findViewById(R.id.tabbed_bar);
    }

    /**
     * Applies the same rule as the page's check, for callers such as an onStickerPreSelect
     * implementation.
     */
    public boolean isStickerLocked(Sticker sticker) {
        if (!sticker.isPremium()) return false;
        boolean isStickerLocked = sticker.isPremium();
        if (allStickersPurchased) isStickerLocked =  false;
        else {
            if(!purchasedStickerImageResIds.contains(sticker.getImageResId()))
                isStickerLocked = sticker.isPremium();
            else isStickerLocked =  false;
        }
        return isStickerLocked;
    }

    /**
     * The position indexes the page list. An out-of-range value throws IndexOutOfBoundsException
     * from ArrayList.get.
     */
    public void refresh(int position) {
        if (pageAdapter != null) {
            StickerCategoryFragment stickerCategoryFragment = pageAdapter.getmFragmentList().get(position);
            stickerCategoryFragment.refresh();
        }
    }

    /**
     * Pages that have no view yet skip their refresh.
     */
    public void refresh() {
        if (pageAdapter != null) {
            for (int i = 0; i < pageAdapter.getmFragmentList().size(); i++) {
                StickerCategoryFragment stickerCategoryFragment = pageAdapter.getmFragmentList().get(i);
                stickerCategoryFragment.refresh();
            }
        }
    }

    /**
     * The parent must be empty, so calling makeView twice without destroyView throws, because make
     * adds a child.
     */
    public StickerViewMaker makeView() {

        if (fragmentManager == null) {
            throw new IllegalStateException("FragmentManager hasn't been set.");
        }

        if (parentView == null) {
            throw new IllegalStateException("ParentView hasn't been set.");
        }

        if (parentView.getChildCount() > 0) {
            throw new IllegalStateException("ParentView can't have children.");
        }

        make();
        return this;
    }

    /**
     * Clears the page list, then detaches the adapter and empties the parent. With these fields
     * null, refresh and the purchase setters no longer reach any page. The parent view and all
     * settings are kept, so makeView can be called again.
     */
    public StickerViewMaker destroyView() {

        if (pageAdapter != null) {
            pageAdapter.clearAllFragments();
            pageAdapter = null;
        }

        if (viewPager != null) {
            viewPager.setAdapter(null);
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
     * Builds the sticker view with its sticker categories inside the parent view.
     */
    private void make() {

        parentView.removeAllViews();

        //Inflate the parent view and get view pager and tab layout from it
        final View view = LayoutInflater.from(context).inflate(R.layout.sticker_root_view, parentView, false);

        // Inflated without attaching so the parent's layout params apply, then added here as its
        // only child.
        parentView.addView(view);

        RelativeLayout tabbedBar = view.findViewById(R.id.tabbed_bar);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = tabbedBar.findViewById(R.id.tab);

        // Only forwards tab positions; with no listener set, tab events are dropped.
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

        // Initialize background and indicator colors.
        if (backgroundColor != null) view.setBackgroundColor(backgroundColor);
        // Applied to both the bar and the tab layout so the tab layout's own background does not
        // differ from the bar.
        if (tabbedBarBackgroundColor != null) {
            tabbedBar.setBackgroundColor(tabbedBarBackgroundColor);
            tabLayout.setBackgroundColor(tabbedBarBackgroundColor);
        }

        if (tabIndicatorColor != null) tabLayout.setSelectedTabIndicatorColor(tabIndicatorColor);

        //Create page adapter for view pager

        pageAdapter = new StickerFragmentPagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // Pages are added in list order, so category i, page i and tab i line up.
        for (int i = 0; i < stickerCategoryList.size(); i++) {

            StickerCategoryFragment stickerCategoryFragment = new StickerCategoryFragment();
            stickerCategoryFragment.setStickerSelectionListener(stickerSelectionListener);
            // Left unset otherwise, so the page's 50dp fallback applies.
            if (probableGridColumnWidth != INVALID_SIZE) stickerCategoryFragment.setGridColumnWidth(probableGridColumnWidth);
            // This also writes the category into the page's arguments.
            stickerCategoryFragment.setStickerCategory(stickerCategoryList.get(i));
            stickerCategoryFragment.setAllStickersPurchased(allStickersPurchased);
            stickerCategoryFragment.setPurchasedStickerImageResIds(purchasedStickerImageResIds);

            pageAdapter.addFragment(stickerCategoryFragment);
        }

        viewPager.setAdapter(pageAdapter);
        // Creates one tab per adapter page, which is what the custom-view loop below counts on.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(defaultSelectedPosition);

        // The size is in pixels; for example, 15dp on a 320 dpi screen is 30 px.
        int textSize = tabNameTextSize > 0 ? tabNameTextSize : Helper.convertDpToPixel(15, context);

        //Iterate over all tabs and set the custom view
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            // Each tab gets a centered white label with the name of category i; this relies on the
            // tab count matching the category count.
            TextView tab = new TextView(tabLayout.getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setText(stickerCategoryList.get(i).getName());
            tab.setTextColor(Color.WHITE);
            tabLayout.getTabAt(i).setCustomView(tab);

        }

        // Runs last, after the custom tab views are in place.
        setTabScrollableOrNot(tabLayout);
    }

    /**
     * Switches the tab layout to scrollable mode once laid out if any tab is narrower than the minimum width.
     */
    private void setTabScrollableOrNot(final TabLayout tabLayout) {
        // Deferred with post so the tab widths are read after layout, when they are no longer
        // zero.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {

                boolean isTabScrollable = false;

                for (int i = 0; i < tabLayout.getTabCount(); i++) {

                    TabLayout.Tab tab = tabLayout.getTabAt(i);

                    View child = tab.view;

                    // With no minimum set, 50dp is used; at 320 dpi that is 100 px, so one 90 px
                    // tab makes the bar scrollable.
                    int minWidth = minTabItemWidth > 0 ? minTabItemWidth : Helper.convertDpToPixel(50, context);

                    if (child.getWidth() < minWidth) {
                        isTabScrollable = true;
                        break;
                    }
                }

                // The mode is only ever switched to scrollable, never back to fixed.
                if (isTabScrollable) {
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }
            }
        });
    }
}
