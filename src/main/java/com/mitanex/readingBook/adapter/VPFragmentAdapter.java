/*
 * Backs a ViewPager with a list of fragments supplied by the caller. Each position indexes
 * straight into the list, and the page count is the list's size.
 */
package com.mitanex.readingBook.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 页面适配器（页面可见时调用 setUserVisibleHint）
 */
public class VPFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public VPFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept by reference, not copied. After changing it, notifyDataSetChanged must
        // be called on the adapter.
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
