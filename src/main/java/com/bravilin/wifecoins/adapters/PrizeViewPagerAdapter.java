package com.bravilin.wifecoins.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs of a list screen: one fragment per family member, each with the title shown on its tab.
 * Tabs can be added and removed while the adapter is attached; every change notifies the pager
 * and the TabLayout set up with it.
 */
public class PrizeViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public PrizeViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    /**
     * Every page is rebuilt after a change, so each position gets the fragment the list now holds
     * there rather than the one the pager remembers for it.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void addFrag(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
        notifyDataSetChanged();
    }

    /**
     * Removes the first tab with exactly this title. Nothing happens if no tab has it.
     */
    public void removeFrag(String title) {
        int index = mFragmentTitleList.indexOf(title);
        if (index >= 0) {
            mFragmentList.remove(index);
            mFragmentTitleList.remove(index);
            notifyDataSetChanged();
        }
    }
}
