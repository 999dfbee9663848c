package com.mellarix.android.sticker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are the fragments in mFragmentList, in insertion order, and the page count is its size.
 */
public class StickerFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final List<StickerCategoryFragment> mFragmentList = new ArrayList<>();

    /**
     * Constructor of our sticker fragment pager adapter
     *
     * @param fragmentManager instance of fragment Manager
     * @param behavior        lifecycle behavior of the pages
     */
    public StickerFragmentPagerAdapter(FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);

    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    public void addFragment(StickerCategoryFragment stickerCategoryFragment) {
        mFragmentList.add(stickerCategoryFragment);

    }

    /**
     * Returns the live list, not a copy.
     */
    public List<StickerCategoryFragment> getmFragmentList() {
        return mFragmentList;
    }

    public void clearAllFragments() {
        // Does not notify the pager; destroyView detaches the adapter afterwards.
        mFragmentList.clear();
    }

    /**
     * @return the number of pages to display
     */
    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
