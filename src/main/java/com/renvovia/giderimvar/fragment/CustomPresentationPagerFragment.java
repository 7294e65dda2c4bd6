/*
 * Runs a six-page tutorial pager whose first five pages are custom fragments; when the pager asks
 * for the sixth page, it starts registration and returns the first page in its place. The skip
 * button is hidden, infinite scrolling is off and every page is white.
 */
package com.renvovia.giderimvar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.View;

import com.cleveroad.slidingtutorial.PageFragment;
import com.cleveroad.slidingtutorial.SimplePagerFragment;
import com.renvovia.giderimvar.activity.RegisterActivity;

public class CustomPresentationPagerFragment extends SimplePagerFragment {

    @Override
    protected int getPagesCount() {
        return 6;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the library's skip button once the view exists, so no skip control is shown.
        view.findViewById(getButtonSkipResId()).setVisibility(View.GONE);
    }

    @Override
    protected PageFragment getPage(int position) {
        final int size = 6;

        PageFragment fragment;
        // With infinite scroll off and six pages, positions 0 to 5 map to themselves.
        int currentPage = position % size;
        if (currentPage == 0) {
            fragment = new FirstCustomPageFragment();
        } else if (currentPage == 1) {
            fragment = new SecondCustomPageFragment();
        } else if (currentPage == 2) {
            fragment = new ThirdCustomPageFragment();
        } else if (currentPage == 3) {
            fragment = new FouthCustomPageFragment();
        } else if (currentPage == 4) {
            fragment = new FifthCustomPageFragment();
        } else {
            // the last page leaves the tutorial for registration
            Intent intent = new Intent(getActivity(),RegisterActivity.class);
            // NO_HISTORY keeps the registration screen off the back stack once the user leaves it.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            // This launch happens whenever the sixth page is requested, as a side effect of
            // building the page rather than of a click.
            startActivity(intent);

            fragment = new FirstCustomPageFragment();
        }
        return fragment;
    }

    @Override
    protected boolean isInfiniteScrollEnabled() {
        return false;
    }

    @Override
    protected boolean onSkipButtonClicked(View skipButton) {
        return true;
    }

    @Override
    @ColorInt
    protected int getPageColor(int position) {
        return Color.parseColor("#FFFFFF");
    }
}
