/*
 * Shows the online help page in a WebView with JavaScript enabled and keeps every link inside that
 * view. A help screen view is recorded each time the activity starts.
 */
package com.renvovia.giderimvar.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvovia.giderimvar.R;
import com.google.android.gms.analytics.HitBuilders;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_help)
public class HelpActivity extends BaseActivity {
    @InjectView(R.id.help)
    WebView help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The help view is injected from the ContentView layout during super.onCreate, so it may
        // be used only after this call.
        super.onCreate(savedInstanceState);


        help.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps navigation inside the
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        help.getSettings().setJavaScriptEnabled(true);
        help.loadUrl("https://help.example/index/gvarhelp/android");

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs in onStart, so returning to the screen records a new view hit each time.
        tracker.setScreenName("HELP");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);

    }
}
