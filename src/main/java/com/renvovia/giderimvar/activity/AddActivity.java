/*
 * Two-page wizard for adding or editing an income or outgo item. Subclasses set title, titleAlt,
 * screenName and type, then call onCreate. onCreate builds the Item from intent extras in edit
 * mode. It then wires a ViewPager whose adapter lazily creates the type's first-step fragment and
 * a second-step fragment. Moving forward is gated by the first page's chooseCategory(), and Back
 * steps through the pages before the screen closes.
 */
package com.renvovia.giderimvar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.fragment.FragmentAddIncome;
import com.renvovia.giderimvar.fragment.FragmentAddIncomeOutgo;
import com.renvovia.giderimvar.fragment.FragmentAddOutgo;
import com.renvovia.giderimvar.fragment.FragmentAddSecondStep;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Category;
import com.renvovia.giderimvar.model.Item;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_add)
public class AddActivity extends BackActivity implements View.OnClickListener {
    static final int NUM_PAGES = 2;
    public ViewPager mPager;
    String title = "";
    String titleAlt = "";
    String screenName = "";
    String type = "";
    ArrayList<Fragment> fragments;
    private PagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // title holds whatever the subclass assigned before calling super.onCreate; if nothing
            // was assigned it stays the empty default.
            actionBar.setTitle(title);
            LayoutInflater inflater = LayoutInflater.from(this);

            View v = inflater.inflate(R.layout.navbar_empty, null);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
        }


        Bundle extras = getIntent().getExtras();

        // item is always replaced here, so add mode starts from an empty Item and edit mode
        // overwrites its fields from the extras.
        item = new Item();

        // A non-empty "id" extra means edit mode: the title switches to titleAlt and every item
        // field is read from the extras. Extras without an id only carry a preselected account
        // into selectedAcn.
        if (extras != null && !extras.getString("id", "").equals("")) {
            actionBar.setTitle(titleAlt);
            item.id = extras.getString("id");
            item.cat = new Category();
            item.cat.id = extras.getString("cid");
            item.title = extras.getString("title");
            item.currency = extras.getString("currency");
            item.cycle = extras.getString("cycle");
            item.cycleTitle = extras.getString("cycletitle");
            // Numeric and boolean extras that are missing read as 0 or false, per the Bundle
            // defaults.
            item.amount = extras.getDouble("amount");
            item.acn = extras.getString("acn");
            item.stdate = extras.getString("stdate");
            item.ltdate = extras.getString("ltdate");
            item.icount = extras.getInt("icount");
            item.atype = extras.getInt("atype");
            item.itype = extras.getInt("itype");
            item.fdebt = extras.getBoolean("fdebt");
            item.autoapprove = extras.getBoolean("autoapprove");
        } else if (extras != null) {
                selectedAcn = extras.getString("acn");
        }

        // The list must exist before the adapter is attached, because getItem fills it on first
        // use.
        fragments = new ArrayList<Fragment>();
        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());


        mPager.setAdapter(mPagerAdapter);
        // A limit of NUM_PAGES keeps both pages alive, so the first step's fragment is not
        // destroyed while the second page is shown.
        mPager.setOffscreenPageLimit(NUM_PAGES);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Page 0, as the adapter holds it (also after a restore), is cast to
                // FragmentAddIncomeOutgo. Any page change is undone by stepping back one page unless
                // chooseCategory() on the first page returns true.
                FragmentAddIncomeOutgo fragmentAdd = (FragmentAddIncomeOutgo) mPagerAdapter.instantiateItem(mPager, 0);
                // Example: the user swipes from page 0 to page 1 while chooseCategory() returns
                // false, so setCurrentItem(0, true) brings them back to the first step.
                if (fragmentAdd != null && !fragmentAdd.chooseCategory()) {
                    mPager.setCurrentItem(position - 1, true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Sends one screen-view hit per activity creation, named by the screenName the subclass
        // set.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Sending the home button through onBackPressed makes the up arrow go back one page before
        // it leaves the screen.
        boolean isHome = item.getItemId() == android.R.id.home;
        if (isHome) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // On page 1, Back returns to page 0; the default Back behaviour runs only from page 0.
        if (mPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * The account passed by the caller in add mode; it stays null in edit mode or when there are
     * no extras.
     */
    public String selectedAcn;
    public Item item;

    @Override
    protected void onStop() {
        super.onStop();
        // Both onPause and onStop set this shared static flag, so it is set as soon as the screen
        // leaves the foreground.
        FinanceUtil.active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        FinanceUtil.active = true;
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Any type other than "income", including the empty default, builds the outgo pair.
            if (type.equals("income")) {
                // The list is filled only once per activity instance, so later getItem calls reuse
                // the same two fragments.
                if (fragments.size() == 0) {
                    fragments.add(new FragmentAddIncome());
                    fragments.add(FragmentAddSecondStep.newInstance("income"));
                }
            } else {
                if (fragments.size() == 0) {
                    fragments.add(new FragmentAddOutgo());
                    fragments.add(FragmentAddSecondStep.newInstance("outgo"));
                }
            }

            // Positions past the end of the list fall back to the first fragment. With NUM_PAGES
            // at 2 and two entries, positions 0 and 1 map directly.
            if (fragments.size() < position + 1) {
                return fragments.get(0);
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count is fixed and does not depend on the list size, so the pager never
            // asks for a third page.
            return NUM_PAGES;
        }
    }

}
