/*
 * Base activity that gives subclasses a Turkish-locale currency formatter, the app-wide analytics
 * tracker and helpers over SharedPreferences. The user record is stored as Gson JSON, and a
 * read-once message and first-run tutorial and what's-new flags sit in the PREFS_NAME file. Cloud
 * messaging registration runs on a worker thread. Its id is stored together with the app version
 * code in a separate preferences file, so an app upgrade makes it stale. The tracker and the
 * application are only available after onCreate.
 */
package com.renvovia.giderimvar.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;

import com.renvovia.giderimvar.RenvoVia;
import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.model.MonthQuery;
import com.renvovia.giderimvar.model.User;
import com.renvovia.giderimvar.system.FinanceApiTask;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.mikepenz.iconics.context.IconicsContextWrapper;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import roboguice.activity.RoboActionBarActivity;

public class BaseActivity extends RoboActionBarActivity {
    public Tracker tracker;
    final OkHttpClient client = new OkHttpClient();
    RenvoVia renvoVia;
    protected MonthQuery selectedMonth;
    public NumberFormat currencyFormatter;
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String  PROPERTY_APP_VERSION = "appVersion";
    Context context;
    String regid;
    GoogleCloudMessaging gcm;
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 3000;
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String PREFS_NAME = "RenvoVia";
    public static final String PREFS_MESSAGE = "FGMessage";
    public static final String PREFS_USER = "FGUser";
    public BaseActivity() {
        // The formatter is created at construction, but its two-digit fraction limit is applied
        // only in onCreate.
        currencyFormatter = NumberFormat.getCurrencyInstance(new Locale("tr", "TR"));
    }
    @TargetApi(21)
    protected void hideShadow(ActionBar actionBar) {
        // Removes the action bar's drop shadow by setting its elevation to zero.
        actionBar.setElevation(0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Iconics wrapper, so layouts this activity inflates go
        // through that library's context.
        super.attachBaseContext(IconicsContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the manifest application class to be RenvoVia.
        renvoVia = (RenvoVia) getApplication();
        currencyFormatter.setMaximumFractionDigits(2);

        tracker = renvoVia.getTracker(RenvoVia.TrackerName.APP_TRACKER);
        // Turns on advertising-id collection for the shared tracker each time a subclass is
        // created.
        tracker.enableAdvertisingIdCollection(true);

    }

    public void showTutorial() {
        Intent intent = new Intent(this, SlidingActivity.class);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    protected boolean checkConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

        // Reports no connection when there is no active network, or when it is not connected or
        // not available.
        if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable()) {
            return false;
        }

        return true;
    }

    protected boolean checkPlayServices() {
        return true;
    }

    protected void registerInBackground() {
        // Registration blocks, so it runs off the main thread. On IOException nothing is stored,
        // so getRegistrationId keeps returning "". The result string is ignored by onPostExecute.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    sendPushTokenToServer(regid);

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            protected void onPostExecute(Object result) {
            }
        }.execute(null, null, null);
    }

    /**
     * Empty in this class; registerInBackground calls it with the new id before storing that id
     * locally.
     */
    protected void sendPushTokenToServer(String regid) {

    }

    protected void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // The current version code is saved next to the id, so getRegistrationId can reject ids
        // from an earlier app version.
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();

            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    protected SharedPreferences getGCMPreferences(Context context) {


        // Uses its own preferences file, named after SplashActivity, rather than PREFS_NAME. The
        // context argument is ignored.
        return getSharedPreferences(SplashActivity.class.getSimpleName(),Context.MODE_PRIVATE);
    }

    protected static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public void logoutUser(Context context) {
        User user = getUser(context);

        if (user != null) {

            // Logout keeps the stored user but blanks its uniqId. saving it also sends the
            // analytics event and starts FinanceApiTask.
            user.uniqId = "";
            saveUser(context, user);
        }

        // Removing the TUTORIAL key makes isShowTutorial return true again on its next call.
        deleteTutorial(context);

    }

    public String getMessage(Context context) {
        String message = null;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (settings.contains(PREFS_MESSAGE)) {

            message = settings.getString(PREFS_MESSAGE, null);

            // Read-once: the key is overwritten with "" rather than removed, so later calls return
            // "". null comes back only if the key was never written.
            saveMessage(context, "");

        }

        return message;
    }

    public void saveMessage(Context context, String msg) {
        // Uses this activity's own preferences, not the context parameter; the file name is
        // app-wide, so it is the same file either way.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREFS_MESSAGE, msg);
        editor.commit();
    }

    public void saveUser(Context context, User user) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();

        String jsonUser = gson.toJson(user);
        editor.putString(PREFS_USER, jsonUser);
        // commit writes synchronously before the event and the API task run.
        editor.commit();

        // Build and send an Event.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("USER")
                .setAction("SAVE")
                .setLabel(user.email)
                .build());

        FinanceApiTask taskApi = new FinanceApiTask(this);
        // Starts FinanceApiTask with an empty parameter array after every user save.
        taskApi.execute(new HashMap[0]);
    }

    public boolean isShowTutorial(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        // Returns true only on the first call, which writes the flag; it returns false after that
        // until deleteTutorial removes the key.
        if (!settings.contains("TUTORIAL")) {
            editor.putString("TUTORIAL", "1");
            editor.commit();
            return true;
        }

        return false;
    }

    public boolean isShowWhatsNew(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        // Same one-shot pattern as isShowTutorial, but nothing in this class resets the WHATSNEW
        // key.
        if (!settings.contains("WHATSNEW")) {
            editor.putString("WHATSNEW", "1");
            editor.commit();
            return true;
        }

        return false;
    }

    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            LayoutInflater inflater = LayoutInflater.from(this);

            // Enables the up arrow, then replaces the title area with the navbar layout.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


            View v = inflater.inflate(R.layout.navbar, null);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    public void deleteTutorial(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        editor.remove("TUTORIAL");

        editor.commit();
    }

    public User getUser(Context context) {
        User user = null;
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Returns null when no user has ever been saved; otherwise the stored JSON is turned back
        // into a User.
        if (settings.contains(PREFS_USER)) {
            String jsonUser = settings.getString(PREFS_USER, null);
            Gson gson = new Gson();

            user = gson.fromJson(jsonUser, User.class);
        }

        return user;
    }

    public String attachUserToUrl(String url) {
        User user = getUser(getApplicationContext());

        // Without a stored user, it opens the login screen and returns null, so callers must
        // handle a null URL.
        if (user == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return null;
        }

        // "?" is always appended, so url must not already have a query. Example: "x" with id 7 and
        // uniqId "ab" gives "x?uid=7&uniqcode=ab".
        return url + "?uid=" + user.id + "&uniqcode=" + user.uniqId;
    }
}
