/*
 * Enables the action bar's up arrow right after BaseActivity.onCreate; when getSupportActionBar
 * returns null, as with a theme or layout that has no bar, the step is skipped.
 */
package com.renvovia.giderimvar.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

/**
 * Shows the up arrow; subclasses handle android.R.id.home themselves.
 */
public class BackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
