/*
 * Login screen whose views RoboGuice injects from activity_login. On creation it either shows the
 * tutorial or wires up the fields, the listeners and a prefilled email. Clicks lead to the
 * forgotten-password screen, to login, or to registration. login posts a form to URL_LOGIN through
 * FinanceAPI. Its callbacks restore the button and progress bar, show errors as toasts, or save
 * the returned user and open HomeActivity.
 */
package com.renvovia.giderimvar.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.User;
import com.renvovia.giderimvar.util.LogFinans;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.textEmail)
    EditText textEmail;

    @InjectView(R.id.textPassword)
    EditText textPassword;

    @InjectView(R.id.buttonLogin)
    ImageButton buttonLogin;

    @InjectView(R.id.buttonRegister)
    Button buttonRegister;

    @InjectView(R.id.textNotMember)
    TextView textNotMember;

    @InjectView(R.id.progbarLoading)
    ProgressBar loadingBar;

    @InjectView(R.id.textForgetPassword)
    TextView textForgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In the tutorial branch none of the setup below runs, so the buttons get no click
        // listeners here.
        if (isShowTutorial(getApplicationContext())) {
            showTutorial();
        } else {
            textEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            textPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Setting a password input type switches an EditText to a monospace font, so the
            // default typeface is put back to match the email field.
            textPassword.setTypeface(Typeface.DEFAULT);

            // Set click listeners for the buttons
            buttonRegister.setOnClickListener(this);
            buttonLogin.setOnClickListener(this);
            textForgetPassword.setOnClickListener(this);

            User user = getUser(getApplicationContext());

            // Prefills the email of the last stored user so only the password has to be typed.
            if (user != null) {
                textEmail.setText(user.email);
            }

            // Records a screen view named "Login" for analytics.
            tracker.setScreenName("Login");
            tracker.send(new HitBuilders.AppViewBuilder().build());

        }
    }

    @Override
    public void onClick(final View v) {

        // Routes by the id of the clicked view; all three ids get this activity as listener in
        // onCreate.
        switch (v.getId()) {
            case R.id.textForgetPassword:
                Intent rememberIntent = new Intent(LoginActivity.this, RememberPasswordActivity.class);
                // With FLAG_ACTIVITY_NO_HISTORY the reminder screen is not returned to once the
                // user leaves it.
                rememberIntent.setFlags(rememberIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(rememberIntent);
                break;

            case R.id.buttonLogin:
                // Get email and password
                String username = textEmail.getText().toString();
                String password = textPassword.getText().toString();

                // Login user
                login(username, password);
                break;

                case R.id.buttonRegister:
                    Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // Sends the "force" extra as true to RegisterActivity.
                    intent.putExtra("force", true);
                    startActivity(intent);
                    break;
            default:
                break;
        }
    }

    /**
     * Method to login a user
     *
     * @param username
     * @param password
     *
     */
    public void login(String username, String password) {
        // Sends three form fields: password, usernameoremail (the email box's text) and token
        // (from getRegistrationId). The progress bar stays visible and the login button
        // unclickable until one of the three callbacks restores them.
        FormEncodingBuilder form_data = new FormEncodingBuilder();

        loadingBar.setVisibility(View.VISIBLE);
        buttonLogin.setClickable(false);

        String url = FinanceURLS.URL_LOGIN;

        form_data.add("password", password);
        form_data.add("usernameoremail", username);
        form_data.add("token", getRegistrationId(getApplicationContext()));

        LogFinans.i("url is " + url);

        RequestBody body = form_data.build();
        FinanceAPI api = new FinanceAPI(new FinanceAPI.Listener() {

            @Override
            public void requestSuccess(Response response) throws IOException, Exception {
                // The callbacks may run off the UI thread, so view changes go through
                // runOnUiThread. The restore is queued first on every outcome.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.GONE);
                        buttonLogin.setClickable(true);
                    }

                });

                // A non-2xx status is raised as an IOException before the body is parsed.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                JSONObject jsonObject = new JSONObject(response.body().string());

                // A non-null "error" string is shown as a toast and ends the method, so no user is
                // saved. An exception while reading it is only printed, and execution then goes on
                // to read "response".
                if (jsonObject.has("error")) {
                    try {
                        final String error = jsonObject.getString("error");

                        if (error != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FinanceUtil.showToast(getApplicationContext(), error);
                                }
                            });

                            return;
                        }

                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                // Expects a "response" object; getJSONObject throws if it is absent, and
                // requestSuccess declares that it may throw. The parsed User is saved before
                // HomeActivity starts, because HomeActivity reads it in onCreate.
                jsonObject = jsonObject.getJSONObject("response");
                User user = new User(jsonObject);

                saveUser(LoginActivity.this.getApplicationContext(), user);

                // LoginActivity is not finished, so it stays below HomeActivity.
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            }

            @Override
            public void requestFailure(Request request, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.GONE);
                        buttonLogin.setClickable(true);
                    }

                });

                FinanceUtil.showToast(getApplicationContext(), getString(R.string.error_system));

            }

            @Override
            public void requestError(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.GONE);
                        buttonLogin.setClickable(true);
                    }

                });

                FinanceUtil.showToast(getApplicationContext(), getString(R.string.error_system));
            }

        }, getApplicationContext());

        // Sends the request; the outcome arrives only through the listener above.
        api.post(url, body);
    }
}
