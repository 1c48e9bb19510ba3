/*
 * Supplies a ViewPager with fragments from a list given at construction: page i is element i of
 * the list, and the page count is the list size.
 */
package com.melralor.mooestroevora.publicinfo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melralor.appcore.core.FragmentMelralor;

import java.util.List;

/**
 * Pages of the welcome ViewPager, one fragment per page in list order.
 */
public class SlidePagerAdapter extends FragmentPagerAdapter {

    private List<FragmentMelralor> fragments;

    public SlidePagerAdapter(FragmentManager fm, List<FragmentMelralor> fragments) {
        super(fm);
        // The list is kept by reference, not copied.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Indexes straight into the list, so a position outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
