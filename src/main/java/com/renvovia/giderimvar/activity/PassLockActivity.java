/*
 * Runs a four-digit passcode screen in one of two modes, chosen by the boolean "settings" extra.
 * In settings mode the user types a code and then types it again. If the two entries match, the
 * code is sent through UserHome.save. On success it is stored locally as its MD5 hash and
 * HomeActivity opens. In unlock mode the MD5 of the typed digits is compared with the stored
 * user.passkey, and a match marks FinanceUtil.active and opens HomeActivity. The digit and delete
 * listeners share pass, pass2 and step, and show progress by filling the views named input1 to
 * input4.
 */
package com.renvovia.giderimvar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.User;
import com.renvovia.giderimvar.model.UserHome;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_passcode)
public class PassLockActivity extends BaseActivity {
    /**
     * Loaded once in onCreate from getUser; in unlock mode its passkey is the stored hash that
     * typed digits are checked against.
     */
    User user;
    @InjectView(R.id.btnDelete)
    ImageButton btnDelete;
    @InjectView(R.id.btn0)
    Button btn0;
    @InjectView(R.id.btn1)
    Button btn1;
    @InjectView(R.id.btn2)
    Button btn2;
    @InjectView(R.id.btn3)
    Button btn3;
    @InjectView(R.id.btn4)
    Button btn4;
    @InjectView(R.id.btn5)
    Button btn5;
    @InjectView(R.id.btn6)
    Button btn6;
    @InjectView(R.id.btn7)
    Button btn7;
    @InjectView(R.id.btn8)
    Button btn8;
    @InjectView(R.id.btn9)
    Button btn9;
    @InjectView(R.id.forget)
    TextView forget;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.error)
    TextView error;

    /**
     * Stays false when the "settings" extra is absent, which selects unlock mode.
     */
    boolean fromSettings = false;

    /**
     * pass holds the digits typed so far (zero to four characters); in settings mode it is the
     * first entry, and pass2 is the confirmation entry used only while step is 2.
     */
    String pass = "";
    String pass2 = "";
    /**
     * 1 while the first code is typed, 2 while it is confirmed; a mismatch sets it back to 1.
     */
    int step = 1;

    /**
     * Does not call super, so the back key does nothing while this screen is shown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent carries no extras; fromSettings then keeps its
        // false default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromSettings = bundle.getBoolean("settings");
        }

        user = getUser(getApplicationContext());
        // Only in unlock mode with a stored user; the refresh runs asynchronously and may open
        // HomeActivity on its own when the server reports no passcode.
        if(!fromSettings && user != null)
            fetchUser();

        // Attached in both modes, but the link is hidden in settings mode once a stored user is
        // found.
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PassLockActivity.this, RememberPasswordActivity.class));
            }
        });

        if (fromSettings) {
            if (user == null) {
                startActivity(new Intent(PassLockActivity.this, LoginActivity.class));
            } else {
                forget.setVisibility(View.GONE);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes from whichever buffer the current step is filling. Example: at
                        // step 2 with pass2 "57", size is 2, input2 is cleared and pass2 becomes
                        // "5".
                        String checkPass = pass;
                        if (step == 2) {
                            checkPass = pass2;
                        }
                        int size = checkPass.length();
                        if (size == 0) {
                            return;
                        }

                        // The box id is built from the buffer length, so inputN is always the box
                        // for the Nth digit; an empty buffer returns first because there is no
                        // "input0".
                        int identifier = getResources().getIdentifier("input" + size, "id", getPackageName());
                        EditText inputText = (EditText) findViewById(identifier);
                        inputText.setText("");

                        checkPass = checkPass.substring(0, checkPass.length() - 1);

                        if (step == 2) {
                            pass2 = checkPass;
                        } else {
                            pass = checkPass;
                        }
                        error.setVisibility(View.GONE);
                    }
                });

                // Digit buttons are looked up by the names btn0 to btn9 rather than through the
                // injected fields; digit is copied into a final local so each listener keeps its
                // own value.
                for (int i = 0; i < 10; i++) {
                    int id = getResources().getIdentifier("btn" + i, "id", getPackageName());
                    final int digit = i;
                    findViewById(id).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String checkPass = pass;
                            if (step == 2) {
                                checkPass = pass2;
                            }

                            // size is the position the new digit will take; a fifth press gives 5
                            // and is ignored, so a buffer never exceeds four digits.
                            int size = checkPass.length() + 1;
                            if (size > 4) {
                                return;
                            }
                            error.setVisibility(View.GONE);
                            int identifier = getResources().getIdentifier("input" + size, "id", getPackageName());
                            EditText inputText = (EditText) findViewById(identifier);
                            inputText.setText("*");

                            checkPass = checkPass + Integer.toString(digit);

                            if (step == 2) {
                                pass2 = checkPass;
                            } else {
                                pass = checkPass;
                            }

                            // Acts only on the fourth digit. At step 1 it moves to confirmation,
                            // clearing the four boxes while pass keeps the first entry; at step 2
                            // it compares the two entries.
                            if (size == 4) {
                                if (step == 1) {
                                    step++;
                                    title.setText(getString(R.string.enter_passcode2));
                                    for (int i = 1; i < 5; i++) {
                                        identifier = getResources().getIdentifier("input" + i, "id", getPackageName());
                                        inputText = (EditText) findViewById(identifier);
                                        inputText.setText("");
                                    }
                                } else {
                                    // compare
                                    if (!pass.equals(pass2)) {
                                        // On mismatch both buffers and the step are reset, so the
                                        // user starts again from the first entry with the error
                                        // visible until the next key press.
                                        error.setText(getString(R.string.error_passcode_match));
                                        title.setText(getString(R.string.enter_passcode));
                                        error.setVisibility(View.VISIBLE);
                                        step = 1;
                                        pass = "";
                                        pass2 = "";
                                        for (int i = 1; i < 5; i++) {
                                            identifier = getResources().getIdentifier("input" + i, "id", getPackageName());
                                            inputText = (EditText) findViewById(identifier);
                                            inputText.setText("");
                                        }
                                    } else {
                                        FinanceUtil.showToast(getApplicationContext(), getString(R.string.success_passcode));
                                        // On a match the app is marked active and the stored user
                                        // gets passcode set and passkey holding the plain four
                                        // digits for the save call.
                                        FinanceUtil.active = true;
                                        final User settings = getUser(getApplicationContext());
                                        settings.passcode = true;
                                        settings.passkey = pass;
                                        UserHome userHome = new UserHome();
                                        userHome.save(settings, getApplicationContext(), new FinanceAPI.Listener() {
                                            @Override
                                            public void requestSuccess(Response response) throws IOException, Exception {
                                                // The result is posted with runOnUiThread because it
                                                // shows a dialog and starts an activity.
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        FinanceUtil.showMessage(PassLockActivity.this, getString(R.string.success_message), null);
                                                        // passkey is replaced by its MD5 only after the save
                                                        // succeeds, and only this hashed form is written
                                                        // locally, which is the form unlock mode compares
                                                        // against.
                                                        settings.passkey = FinanceUtil.md5(settings.passkey);
                                                        saveUser(getApplicationContext(), settings);

                                                        startActivity(new Intent(PassLockActivity.this, HomeActivity.class));
                                                        finish();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void requestFailure(Request request, Exception e) {
                                                FinanceUtil.showToast(getApplicationContext(), getString(com.renvovia.giderimvar.R.string.error_system));
                                            }

                                            @Override
                                            public void requestError(Exception e) {
                                                FinanceUtil.showToast(getApplicationContext(), getString(com.renvovia.giderimvar.R.string.error_system));
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
        else {
            // Unlock mode needs a stored hash; without one it opens LoginActivity and returns
            // before any key listener is attached.
            if (user == null || user.passkey == null) {
                startActivity(new Intent(PassLockActivity.this, LoginActivity.class));
                return;
            }

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same removal as in settings mode, but only pass is ever edited here.
                    int size = pass.length();
                    if (size == 0) {
                        return;
                    }

                    int identifier = getResources().getIdentifier("input" + size, "id", getPackageName());
                    EditText inputText = (EditText) findViewById(identifier);
                    inputText.setText("");

                    pass = pass.substring(0, pass.length() - 1);
                    error.setVisibility(View.GONE);
                }
            });

            for (int i = 0; i < 10; i++) {
                int id = getResources().getIdentifier("btn" + i, "id", getPackageName());
                final int digit = i;
                findViewById(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same four-digit cap as in settings mode: the fifth and later presses
                        // return here.
                        int size = pass.length() + 1;
                        if (size > 4) {
                            return;
                        }
                        error.setVisibility(View.GONE);
                        int identifier = getResources().getIdentifier("input" + size, "id", getPackageName());
                        EditText inputText = (EditText) findViewById(identifier);
                        inputText.setText("*");

                        pass = pass + Integer.toString(digit);
                        if (size == 4) {
                            // The MD5 of the typed digits (for example of "1234") must equal the
                            // stored passkey exactly. On failure the buffer and all four boxes are
                            // cleared and the error is shown, to be hidden by the next digit or
                            // delete press.
                            if (FinanceUtil.md5(pass).equals(user.passkey)) {
                                FinanceUtil.active = true;
                                startActivity(new Intent(PassLockActivity.this, HomeActivity.class));
                            } else {
                                pass = "";
                                for (int i = 1; i < 5; i++) {
                                    identifier = getResources().getIdentifier("input" + i, "id", getPackageName());
                                    inputText = (EditText) findViewById(identifier);
                                    inputText.setText("");
                                }
                                error.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the current user from the server and replaces the locally stored user with the
     * parsed "response" object. If that record has passcode off, it marks the app active and opens
     * HomeActivity, skipping code entry.
     */
    protected void fetchUser() {
        String url = FinanceURLS.URL_USER;
        url = attachUserToUrl(url);
        // Reads the stored user again, so it relies on the caller having checked that one exists.
        url += "&id=" + getUser(getApplicationContext()).id;

        FinanceAPI financeAPI = new FinanceAPI(new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(Response response) throws Exception {
                // The body is read as a string and must contain a "response" object; otherwise the
                // JSON calls throw out of requestSuccess.
                JSONObject jsonUser = new JSONObject(response.body().string());
                jsonUser = jsonUser.getJSONObject("response");
                // This local shadows the field, so the user used by the unlock comparison is not
                // updated by this refresh.
                final User user = new User(jsonUser);

                saveUser(getApplicationContext(), user);

                if (!user.passcode) {
                    FinanceUtil.active = true;
                    startActivity(new Intent(PassLockActivity.this, HomeActivity.class));
                }
            }

            @Override
            public void requestFailure(Request request, Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        FinanceUtil.showToast(getApplicationContext(), getString(com.renvovia.giderimvar.R.string.error_system));
                    }
                });
            }

            @Override
            public void requestError(Exception e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        FinanceUtil.showToast(getApplicationContext(), getString(com.renvovia.giderimvar.R.string.error_system));
                    }
                });
            }
        },getApplicationContext());
        financeAPI.get(url);
    }
}
