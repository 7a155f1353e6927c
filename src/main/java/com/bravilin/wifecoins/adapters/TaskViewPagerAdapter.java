package com.bravilin.wifecoins.adapters;

import android.support.v4.app.FragmentManager;

/**
 * Tabs of the task screen, one FragmentTask per family member. The tab handling is the same as
 * for prizes, so it is inherited unchanged.
 */
public class TaskViewPagerAdapter extends PrizeViewPagerAdapter {

    public TaskViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }
}
