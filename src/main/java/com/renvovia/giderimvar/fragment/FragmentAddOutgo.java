/*
 * The shared add form, with fragmentType set to "outgo" before any lifecycle call.
 */
package com.renvovia.giderimvar.fragment;

public class FragmentAddOutgo extends FragmentAddIncomeOutgo {
    public FragmentAddOutgo() {
        fragmentType = "outgo";
    }
}
