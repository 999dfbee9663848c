/*
 * Pager adapter backed by a list of fragments supplied in order; getItem returns the stored
 * instance at each position, and the count is the list size.
 */
package com.mellarix.photo.andromoji;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class EmojiFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();

    public EmojiFragmentPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }

    /**
     * Returns the live list, which EmojiViewMaker.refresh indexes to reach a category's fragment.
     */
    public List<Fragment> getmFragmentList() {
        return mFragmentList;
    }

    public void clearAllFragments() {
        mFragmentList.clear();
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
