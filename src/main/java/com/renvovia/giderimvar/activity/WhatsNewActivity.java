/*
 * Shows the what's-new layout and closes it when the start button is tapped.
 */
package com.renvovia.giderimvar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renvovia.giderimvar.R;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_whatsnew)
public class WhatsNewActivity extends BaseActivity {

    @InjectView(R.id.buttonStart)
    Button buttonStart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns the user to whichever activity is below this one in the back
                // stack.
                finish();

            }
        });
    }
}
