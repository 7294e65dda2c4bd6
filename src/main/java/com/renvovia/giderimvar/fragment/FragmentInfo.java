/*
 * Inflates the info layout and records a page view in onCreateView. Once the view exists, it sets
 * up the injected WebView and button in onViewCreated, after calling super. The WebView runs
 * JavaScript and keeps every followed link inside itself.
 */
package com.renvovia.giderimvar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.HelpActivity;

import roboguice.inject.InjectView;

/**
 * Drawer help page: the help site that HelpActivity shows, plus a button opening HelpActivity.
 */
public class FragmentInfo extends FragmentBase {

    @InjectView(R.id.webview)
    WebView webview;
    @InjectView(R.id.helpButton)
    Button helpButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trackPage("Info");
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading each URL itself and returning true keeps any tapped link in this WebView instead
        // of passing it to another app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webview.getSettings().setJavaScriptEnabled(true);
        // The page loads on every view creation, for example after returning from the back stack,
        // so any earlier navigation inside it is lost.
        webview.loadUrl("https://help.example/index/gvarhelp/android");

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HelpActivity.class));
            }
        });
    }
}
