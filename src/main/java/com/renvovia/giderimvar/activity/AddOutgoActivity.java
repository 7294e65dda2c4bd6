/*
 * Configures the shared add/edit wizard for outgo. It sets the outgo titles, the analytics screen
 * name and type "outgo" before the base onCreate reads them.
 */
package com.renvovia.giderimvar.activity;

import android.os.Bundle;
import android.view.View;

import com.renvovia.giderimvar.R;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_add)
public class AddOutgoActivity extends AddActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getString(R.string.title_add_outgo);
        titleAlt = getString(R.string.title_edit_outgo);
        screenName = "AddOutgoActivity";
        type = "outgo";

        // Must come after the assignments, because the base onCreate reads those fields.
        super.onCreate(savedInstanceState);
    }

}
