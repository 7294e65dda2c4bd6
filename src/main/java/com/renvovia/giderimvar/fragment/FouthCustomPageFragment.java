/*
 * The fourth sliding-tutorial page, which gives PageFragment the fragment_tutorial_page4 layout
 * through getLayoutResId.
 */
package com.renvovia.giderimvar.fragment;

import com.cleveroad.slidingtutorial.PageFragment;
import com.renvovia.giderimvar.R;

public class FouthCustomPageFragment extends PageFragment {
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial_page4;
    }
}
