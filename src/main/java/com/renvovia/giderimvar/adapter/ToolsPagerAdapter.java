package com.renvovia.giderimvar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Tabs of ToolsActivity. No tool pages exist yet, so the pager starts empty.
 */
public class ToolsPagerAdapter extends FragmentPagerAdapter {
    ArrayList<Fragment> pages = new ArrayList<Fragment>();
    ArrayList<String> titles = new ArrayList<String>();

    public ToolsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
