/*
 * Handles sign-up. onCreate first routes elsewhere when it can: the tutorial is shown if
 * isShowTutorial says so. Unless the "force" extra is true, a stored user with a long enough
 * uniqId goes to HomeActivity and any other stored user goes to LoginActivity. Only then is the
 * form wired. Pressing register validates the fields in order and calls signup, which posts email,
 * password and registration token to FinanceURLS.URL_USER. A reply with a "response" object is
 * stored as the user and opens HomeActivity, while a reply with "error" shows that text as a
 * toast.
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

@ContentView(value = R.layout.activity_signup)
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

    @InjectView(R.id.progbarLoading)
    ProgressBar loadingBar;
    @InjectView(R.id.textEmail)
    EditText textEmail;
    @InjectView(R.id.textPassword)
    EditText textPassword;
    @InjectView(R.id.textPassword2)
    EditText textPassword2;
    @InjectView(R.id.buttonRegister)
    ImageButton buttonRegister;
    @InjectView(R.id.buttonLogin)
    Button buttonLogin;
    @InjectView(R.id.textNotMember)
    TextView textNotMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before anything else and returns without wiring the form.
        if(isShowTutorial(getApplicationContext())){
            showTutorial();
            return;
        }

        User user=getUser(getApplicationContext());

        // A true "force" extra skips both redirects, so the form appears even when a user is
        // stored.
        if(!getIntent().getBooleanExtra("force", false)) {
            // Example: a uniqId of "abc123" (6 characters) passes the length check and opens
            // HomeActivity; "abc" falls to the next branch and opens LoginActivity.
            if (user != null && user.uniqId != null && user.uniqId.length()>5) {
                startActivity(new Intent(RegisterActivity.this, HomeActivity.class));
                return;
            }else if(user!=null){
                Intent i=new Intent(RegisterActivity.this, LoginActivity.class);
                // With FLAG_ACTIVITY_NO_HISTORY, LoginActivity is not kept on the back stack once
                // the user leaves it.
                i.setFlags(i.getFlags()| Intent.FLAG_ACTIVITY_NO_HISTORY);

                startActivity(i);
                return;
            }
        }

        // Reassigns the injected field with the view of the same id.
        textEmail=(EditText)findViewById(R.id.textEmail);
        textEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        textPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        textPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Password input types switch an EditText to a monospace font; resetting to
        // Typeface.DEFAULT keeps these fields in the same font as the email field.
        textPassword.setTypeface(Typeface.DEFAULT);
        textPassword2.setTypeface(Typeface.DEFAULT);

        textEmail.setOnClickListener(this);

        textPassword.setOnClickListener(this);
        textPassword2.setOnClickListener(this);

        buttonLogin.setOnClickListener(this);

        buttonRegister.setOnClickListener(this);

        // Reports a screen view named "Register" to Google Analytics through tracker.
        tracker.setScreenName("Register");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonLogin:
                Intent i=new Intent(RegisterActivity.this, LoginActivity.class);
                i.setFlags(i.getFlags()| Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(i);
                break;
            case R.id.buttonRegister:
                String email=textEmail.getText().toString();
                String password=textPassword.getText().toString();
                String password2=textPassword2.getText().toString();

                if(email.length()<5){
                    textEmail.setError("Lütfen geçerli bir eposta adresi yazınız");
                    break;
                }else if(password.length()<4){
                    textPassword.setError("Şifreniz en az 4 haneli olmalıdır");
                    break;
                }else if(password2.length()<4 || !password.equals(password2)){
                    textPassword2.setError("Şifreler uyuşmuyor");
                    break;
                }
                signup(email,password);
                break;
            default:
                break;
        }
    }

    public void signup(String email, String password){
        // The progress bar is shown and the button disabled until a callback restores them, so a
        // second post cannot start while one is pending.
        loadingBar.setVisibility(View.VISIBLE);
        buttonRegister.setClickable(false);

        String url= FinanceURLS.URL_USER;
        FormEncodingBuilder formBuilder=new FormEncodingBuilder();
        formBuilder.add("password", password);
        formBuilder.add("email", email);
        // The value from getRegistrationId is sent as "token" alongside the credentials.
        formBuilder.add("token", getRegistrationId(getApplicationContext()));

        LogFinans.i("url is " + url);
        RequestBody formBody = formBuilder.build();
        FinanceAPI financeAPI = new FinanceAPI(new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(Response response) throws IOException, Exception {
                // Restores the button before the body is inspected, so every outcome of a received
                // response leaves the form usable again.
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingBar.setVisibility(View.GONE);
                        buttonRegister.setClickable(true);
                    }
                });

                // A non-2xx status is thrown as an IOException from requestSuccess, and nothing is
                // saved.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                JSONObject jsonUser = new JSONObject(response.body().string());
                // If the reply has an "error" key, its text is toasted and the method returns
                // before saving. If reading that key throws, the message is printed and parsing
                // falls through to "response".
                if(jsonUser.has("error")) {
                    try {
                        final String error = jsonUser.getString("error");
                        if (error != null) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    FinanceUtil.showToast(getApplicationContext(), error);
                                }
                            });
                            return;
                        }
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }
                }

                // On success the "response" object becomes the stored User, which is what later
                // screens load through getUser.
                jsonUser = jsonUser.getJSONObject("response");
                User userObject = new User(jsonUser);
                saveUser(getApplicationContext(), userObject);

                startActivity(new Intent(RegisterActivity.this, HomeActivity.class));
            }

            @Override
            public void requestFailure(Request request, Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingBar.setVisibility(View.GONE);
                        buttonRegister.setClickable(true);
                    }
                });
                FinanceUtil.showToast(getApplicationContext(), getString(R.string.error_system));
            }

            @Override
            public void requestError(Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingBar.setVisibility(View.GONE);
                        buttonRegister.setClickable(true);
                    }
                });
                FinanceUtil.showToast(getApplicationContext(), getString(R.string.error_system));
            }
        },getApplicationContext());
        financeAPI.post(url,formBody);
    }
}
