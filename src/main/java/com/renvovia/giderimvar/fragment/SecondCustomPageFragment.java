/*
 * The second sliding-tutorial page, which gives PageFragment the fragment_tutorial_page2 layout
 * through getLayoutResId.
 */
package com.renvovia.giderimvar.fragment;

import com.cleveroad.slidingtutorial.PageFragment;
import com.renvovia.giderimvar.R;

public class SecondCustomPageFragment extends PageFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial_page2;
    }
}
