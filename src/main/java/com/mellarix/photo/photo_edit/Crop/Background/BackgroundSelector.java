/*
 * Drives a three-tab background picker: a TabLayout kept in step with a ViewPager whose pages are
 * PagerFragments, one for each BackgroundType. It tracks the chosen type and position and receives
 * taps through onSelect. On each tap it clears the selection on the other pages and notifies a
 * BackgroundListener only when the choice really changes. A second saved pair, the default, lets
 * callers take a snapshot of the current choice or roll back to it, and setCurrentViewSelection
 * pushes whichever pair is current back into the pages. Throughout, tab and page indexes are
 * treated as equal to BackgroundType ordinals.
 */
package com.mellarix.photo.photo_edit.Crop.Background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mellarix.photo.photo_edit.Crop.Background.BackgroundData.BackgroundType;
import com.mellarix.photo.photo_edit.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Registers itself as the SelectionListener of every page its adapter creates, so all taps come
 * back through onSelect.
 */
public class BackgroundSelector implements PagerFragment.SelectionListener {
    private ViewPager pager;
    private TabLayout tab;
    /**
     * The current pair is the live choice; the default pair is the snapshot that
     * makeDefaultAsCurrent and makeCurrentAsDefault copy to and from.
     */
    private BackgroundType currentBackgroundType;
    private int currentBackgroundPosition;
    private BackgroundListener backgroundListener;

    private PagerAdapter pagerAdapter;
    private final Bitmap bitmapForBlurBackgroundIcon;
    private Context context;
    private BackgroundType defaultBackgroundType;
    private int defaultBackgroundPosition;

    public BackgroundSelector(View rootView,
                              Bitmap bitmapForBlurBackgroundIcon,
                              FragmentManager fragmentManager) {
        // Starts with the first BackgroundType, COLOR, at position 0.
        this(BackgroundType.values()[0], 0, rootView, bitmapForBlurBackgroundIcon, fragmentManager);
    }

    public BackgroundSelector(BackgroundType currentBackgroundType,
                              int currentBackgroundPosition,
                              View rootView,
                              Bitmap bitmapForBlurBackgroundIcon,
                              FragmentManager fragmentManager) {
        this.currentBackgroundType = currentBackgroundType;
        this.currentBackgroundPosition = currentBackgroundPosition;

        // The starting choice is also the first default, so calling makeDefaultAsCurrent before
        // any snapshot returns to it.
        defaultBackgroundType = currentBackgroundType;
        defaultBackgroundPosition = currentBackgroundPosition;
        this.bitmapForBlurBackgroundIcon = bitmapForBlurBackgroundIcon;

        context = rootView.getContext();
        tab = rootView.findViewById(R.id.tab);
        pager = rootView.findViewById(R.id.pager);

        // The TabLayout's first child holds the tab views. The drawable is a 2px-wide gray
        // divider.
        View firstTabView = tab.getChildAt(0);
        if (firstTabView instanceof LinearLayout) {
            ((LinearLayout) firstTabView).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(context.getResources().getColor(R.color.gray));
            drawable.setSize(2, 1);
            ((LinearLayout) firstTabView).setDividerPadding(10);
            ((LinearLayout) firstTabView).setDividerDrawable(drawable);
        }

        // Tabs are added in BackgroundType order so that a tab's position equals the enum ordinal
        // that setCurrentViewSelection and onSelect rely on.
        tab.addTab(tab.newTab().setText("Color"));
        tab.addTab(tab.newTab().setText("Gradient"));
        tab.addTab(tab.newTab().setText("Blur"));
        tab.setTabGravity(TabLayout.GRAVITY_CENTER);

        // The adapter is sized from the tab count, which is 3 here.
        pagerAdapter = new PagerAdapter(fragmentManager, tab.getTabCount());
        pager.setAdapter(pagerAdapter);
        // This listener moves the tab when the pager is swiped, and the tab listener below moves
        // the pager when a tab is tapped, so the two stay matched in both directions.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tabi) {
                pager.setCurrentItem(tabi.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tabi) {
                // getItem returns the cached fragment, so this scrolls the page being left back to
                // its selected item, if it has one.
                PagerFragment fragment = (PagerFragment) pagerAdapter.getItem(tabi.getPosition());
                fragment.moveToSelectedPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tabi) {

            }
        });

        setCurrentViewSelection();
    }

    /**
     * Only changes fields; call setCurrentViewSelection afterwards to show the restored choice in
     * the pages.
     */
    public void makeDefaultAsCurrent() {
        currentBackgroundType = defaultBackgroundType;
        currentBackgroundPosition = defaultBackgroundPosition;
    }

    /**
     * Takes a snapshot of the live choice as the new default.
     */
    public void makeCurrentAsDefault() {
        defaultBackgroundType = currentBackgroundType;
        defaultBackgroundPosition = currentBackgroundPosition;
    }

    /**
     * Sets the live choice to COLOR position 0 without touching the default or the pages.
     */
    public void resetToStarting() {
        currentBackgroundType = BackgroundType.values()[0];
        currentBackgroundPosition = 0;
    }

    /**
     * Switches the pager to the page whose ordinal matches the current type, marks the position on
     * that page and scrolls to it, and clears every other page. Pages are fetched through getItem,
     * which creates any that do not exist yet. On a page without a view, setSelectedPosition only
     * stores the value, and that page's onCreateView later shows it.
     */
    public void setCurrentViewSelection() {
        pager.setCurrentItem(currentBackgroundType.ordinal());
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            PagerFragment pagerFragment = (PagerFragment) pagerAdapter.getItem(i);
            if (currentBackgroundType.ordinal() == i) {
                pagerFragment.setSelectedPosition(currentBackgroundPosition);
                pagerFragment.moveToSelectedPosition();
            } else {
                pagerFragment.unSelect();
            }
        }
    }

    public BackgroundData.BackgroundType getCurrentBackgroundType() {
        return currentBackgroundType;
    }

    public int getCurrentBackgroundPosition() {
        return currentBackgroundPosition;
    }

    /**
     * Called by a page after a tap. The other pages are unselected first so that only one page
     * shows a selection. The stored choice and the listener change only when the type or the
     * position differs; for example, going from GRADIENT 2 to COLOR 2 still notifies, because the
     * type differs.
     */
    @Override
    public void onSelect(int currentBackgroundPosition, int previousPosition,
                         BackgroundData.BackgroundType type) {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            PagerFragment pagerFragment = (PagerFragment) pagerAdapter.getItem(i);
            if (type.ordinal() != i) {
                pagerFragment.unSelect();
            }
        }

        // The parameter shadows the field, so this.currentBackgroundPosition is the stored value
        // being compared.
        if (type != currentBackgroundType || currentBackgroundPosition != this.currentBackgroundPosition) {
            currentBackgroundType = type;
            this.currentBackgroundPosition = currentBackgroundPosition;
            if (backgroundListener != null) {
                backgroundListener.onBackgroundChanged(currentBackgroundType, currentBackgroundPosition);
            }
        }
    }

    public void setBackgroundListener(BackgroundListener backgroundListener) {
        this.backgroundListener = backgroundListener;
    }

    public interface BackgroundListener {
        void onBackgroundChanged(BackgroundType backgroundType, int position);
    }

    /**
     * Caches each page it creates in fragments, so that repeated getItem calls from this class
     * reach the same instance that received the listener and the selection.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        private Fragment[] fragments;
        private int totalTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is moved to the
            // resumed state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.totalTabs = NumOfTabs;
            fragments = new Fragment[NumOfTabs];
        }

        @Override
        public Fragment getItem(int position) {
            if (fragments[position] != null) {
                return fragments[position];
            }
            PagerFragment tab1 = null;
            switch (position) {
                case 0:
                    tab1 = new PagerFragment(BackgroundType.COLOR);
                    break;
                case 1:
                    tab1 = new PagerFragment(BackgroundType.GRADIENT);
                    break;
                case 2:
                    tab1 = new PagerFragment(BackgroundType.BLUR);
                    // Only the blur page receives the source bitmap, because only it renders
                    // blurred previews.
                    tab1.setBitmapForBlurBackgroundIcon(bitmapForBlurBackgroundIcon);
                    break;
            }
            tab1.setSelectionListener(BackgroundSelector.this);
            fragments[position] = tab1;
            return fragments[position];
        }

        @Override
        public int getCount() {
            return totalTabs;
        }
    }
}
