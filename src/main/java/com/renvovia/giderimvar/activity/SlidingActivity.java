/*
 * Hosts the tutorial pager by placing a CustomPresentationPagerFragment into the container view.
 * The retry button swaps in a fresh fragment, which restarts the tutorial. Skip opens
 * RegisterActivity with no history entry. Back opens LoginActivity and finishes this screen.
 */
package com.renvovia.giderimvar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.fragment.CustomPresentationPagerFragment;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(value = R.layout.activity_sliding)
public class SlidingActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.gvarSkip) Button skipButton;
    @InjectView(R.id.bRetry)  Button retryButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on a first start, because after recreation the fragment manager restores the
        // fragment already in the container.
        if (savedInstanceState == null) {
            replaceTutorialFragment();
        }

        retryButton.setOnClickListener(this);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SlidingActivity.this, RegisterActivity.class);
                i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bRetry:
                replaceTutorialFragment();
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // super handles the default back behavior before LoginActivity is started.
        super.onBackPressed();
        startActivity(new Intent(SlidingActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * replace removes whatever fragment is in the container before adding a new one, so repeated
     * retries never stack pagers.
     */
    public void replaceTutorialFragment(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        CustomPresentationPagerFragment fr = new CustomPresentationPagerFragment();
        fragmentTransaction.replace(R.id.container, fr);
        fragmentTransaction.commit();
    }
}
