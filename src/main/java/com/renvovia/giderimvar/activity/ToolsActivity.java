/*
 * Shows the tools pages from ToolsPagerAdapter in a ViewPager, with a PagerSlidingTabStrip tab bar
 * bound to it. onCreate wires the adapter, pager and tabs, styles the strip in white on the
 * circle_4 colour, and sets the action bar title with an empty custom navbar view.
 */
package com.renvovia.giderimvar.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.adapter.ToolsPagerAdapter;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_tools)

public class ToolsActivity extends BaseActivity {
    @InjectView(R.id.tabs)
    PagerSlidingTabStrip tabs;
    @InjectView(R.id.pager)

    public ViewPager pager;
    ToolsPagerAdapter toolsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolsAdapter = new ToolsPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(toolsAdapter);
        // Sets the offscreen limit to the page count, so every page stays alive and is not rebuilt
        // while swiping.
        pager.setOffscreenPageLimit(toolsAdapter.getCount());
        tabs.setViewPager(pager);

        // scaledDensity converts 14 sp into pixels for setTextSize. Example: scale 3.0 gives 42,
        // and scale 1.5 gives 21 because the cast truncates.
        final float scale = getResources().getDisplayMetrics().scaledDensity;

        tabs.setBackgroundColor(getResources().getColor(R.color.circle_4));

        tabs.setDividerColor(getResources().getColor(R.color.circle_4));

        tabs.setUnderlineColor(Color.WHITE);
        // The underline height here and the indicator height below are passed as raw pixel counts
        // and are not scaled by density.
        tabs.setUnderlineHeight(1);

        tabs.setTextColor(getResources().getColor(R.color.appwhite));

        tabs.setIndicatorHeight(6);

        final int textSize = (int) (14 * scale);

        tabs.setTextSize(textSize);
        tabs.setIndicatorColor(Color.WHITE);

        final ActionBar actionBar = getSupportActionBar();
        // The action bar can be null depending on the theme, so the title and custom view are set
        // only when it exists.
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.menu_tools));
            final LayoutInflater mInflater = LayoutInflater.from(this);
            View mCustomView = mInflater.inflate(R.layout.navbar_empty, null);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }
}
