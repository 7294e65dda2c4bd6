/*
 * Shows the splash screen, registers for Google Cloud Messaging and then moves on to the
 * registration screen. onCreate does the work only when checkPlayServices() passes: it gets a GCM
 * instance and a stored registration id, starts background registration when that id is empty, and
 * then posts a 1.5 second delayed step that opens RegisterActivity if checkConnection() passes, or
 * shows a toast otherwise. onStart sends a "Splash" screen view to the analytics tracker, and
 * onResume repeats the Play Services check. onDestroy cancels the delayed step so it cannot fire
 * after the activity is gone.
 */
package com.renvovia.giderimvar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.renvovia.giderimvar.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import roboguice.inject.ContentView;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {
    /**
     * Holds the delayed navigation step, so onDestroy can cancel it; it stays null when the Play
     * Services check fails.
     */
    Handler handler;

    @Override
    protected void onStart() {
        super.onStart();
        tracker.setScreenName("Splash");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored before getRegistrationId below, which is passed this context.
        context = getApplicationContext();

        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            Log.i("***", "success");
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(context);

            // Only an empty id starts registration; an existing id is reused and the splash goes
            // straight to the delay.
            if (regid.isEmpty()) {
                registerInBackground();
            }
            handler = new Handler(){};
            handler.postDelayed(new Runnable(){
                public void run() {
                    if(checkConnection()){
                        Intent intent = new Intent(SplashActivity.this, RegisterActivity.class);
                        // Adds NO_HISTORY to the existing flags, so RegisterActivity is not kept
                        // in the history stack once the user leaves it.
                        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    }else{
                        Toast.makeText(getApplicationContext(), "Üzgünüz GiderimVar internet bağlantısı olmadan çalışmıyor", Toast.LENGTH_LONG).show();
                    }
                }
            }, 1500);
        } else {
            Log.i("***", "error");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is null when onCreate took the failed Play Services branch; passing null to
        // removeCallbacksAndMessages removes every pending callback and message.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
