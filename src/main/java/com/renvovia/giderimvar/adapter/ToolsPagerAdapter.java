package com.renvovia.giderimvar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Tabs of ToolsActivity. No tool pages exist yet, so the pager has none.
 */
public class ToolsPagerAdapter extends FragmentPagerAdapter {
    public ToolsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }
}
