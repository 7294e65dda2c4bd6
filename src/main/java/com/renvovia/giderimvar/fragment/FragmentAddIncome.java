/*
 * The shared add form, with fragmentType set to "income" before any lifecycle call.
 */
package com.renvovia.giderimvar.fragment;

public class FragmentAddIncome extends FragmentAddIncomeOutgo {
    public FragmentAddIncome() {
        fragmentType = "income";
    }
}
