/*
 * Configures the shared add/edit wizard for income. It sets the income titles, the analytics
 * screen name and type "income" before the base onCreate reads them.
 */
package com.renvovia.giderimvar.activity;

import android.os.Bundle;
import android.view.View;

import com.renvovia.giderimvar.R;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_add)
public class AddIncomeActivity extends AddActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getString(R.string.title_add_income);
        titleAlt = getString(R.string.title_edit_income);
        screenName = "AddIncomeActivity";
        type = "income";
        // Must come after the assignments, because the base onCreate reads those fields.
        super.onCreate(savedInstanceState);
    }
}
