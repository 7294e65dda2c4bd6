// Stand-in for slidingtutorial's SimplePagerFragment: a pager over getPage(position) for
// getPagesCount() pages, coloured by getPageColor, with a skip button. Neighbouring pages are
// built ahead as usual, but the last page is asked for only once it is selected, so a getPage
// that leaves the tutorial there runs when the user swipes to the end.
package com.cleveroad.slidingtutorial;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public abstract class SimplePagerFragment extends Fragment {

    private static final String KEY_PAGER_ID = "slidingtutorial:pager_id";
    private static final String KEY_SKIP_ID = "slidingtutorial:skip_id";
    private static final String KEY_LAST_ASKED = "slidingtutorial:last_asked";

    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private int pagerId;
    private int skipButtonId;
    private boolean lastPageAsked;
    private ViewPager viewPager;

    protected abstract int getPagesCount();

    protected abstract PageFragment getPage(int position);

    protected int getButtonSkipResId() {
        if (skipButtonId == 0) {
            skipButtonId = View.generateViewId();
        }
        return skipButtonId;
    }

    protected boolean isInfiniteScrollEnabled() {
        return false;
    }

    /** Returns true when the click is handled; otherwise the pager moves to the last page. */
    protected boolean onSkipButtonClicked(View skipButton) {
        return false;
    }

    @ColorInt
    protected int getPageColor(int position) {
        return Color.WHITE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pagerId = savedInstanceState.getInt(KEY_PAGER_ID);
            skipButtonId = savedInstanceState.getInt(KEY_SKIP_ID);
            lastPageAsked = savedInstanceState.getBoolean(KEY_LAST_ASKED);
        }
        if (pagerId == 0) {
            pagerId = View.generateViewId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        viewPager = new ViewPager(inflater.getContext());
        viewPager.setId(pagerId);
        root.addView(viewPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Button skip = new Button(inflater.getContext());
        skip.setId(getButtonSkipResId());
        skip.setText("Geç");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onSkipButtonClicked(v) && !isInfiniteScrollEnabled()) {
                    viewPager.setCurrentItem(getPagesCount() - 1);
                }
            }
        });
        root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View root = view;
        final FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (!lastPageAsked && !isInfiniteScrollEnabled() && position == getPagesCount() - 1
                        && position != viewPager.getCurrentItem()) {
                    return new Fragment();
                }
                return getPage(position);
            }

            @Override
            public int getCount() {
                return isInfiniteScrollEnabled() ? Integer.MAX_VALUE : getPagesCount();
            }

            @Override
            public int getItemPosition(Object object) {
                return lastPageAsked && object.getClass() == Fragment.class
                        ? PagerAdapter.POSITION_NONE : PagerAdapter.POSITION_UNCHANGED;
            }
        };
        viewPager.setAdapter(adapter);
        root.setBackgroundColor(getPageColor(viewPager.getCurrentItem()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int color = getPageColor(position);
                if (positionOffset > 0 && position + 1 < adapter.getCount()) {
                    color = (Integer) argbEvaluator.evaluate(positionOffset, color, getPageColor(position + 1));
                }
                root.setBackgroundColor(color);
            }

            @Override
            public void onPageSelected(int position) {
                if (!lastPageAsked && !isInfiniteScrollEnabled() && position == getPagesCount() - 1) {
                    lastPageAsked = true;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PAGER_ID, pagerId);
        outState.putInt(KEY_SKIP_ID, skipButtonId);
        outState.putBoolean(KEY_LAST_ASKED, lastPageAsked);
    }
}
