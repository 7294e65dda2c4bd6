/*
 * Asks the server to send a forgotten password. remember URL-encodes the typed email or username
 * into a GET request, and sends it asynchronously through client. The JSON reply then picks the
 * toast: an "error" key shows its text centered, and any other reply shows a fixed confirmation.
 * Failures while parsing show a generic message. The back button opens LoginActivity without
 * keeping it in history.
 */
package com.renvovia.giderimvar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.util.LogFinans;
import com.google.android.gms.analytics.HitBuilders;
import com.mikepenz.iconics.view.IconicsImageView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(value=R.layout.activity_remember)
public class RememberPasswordActivity extends BaseActivity implements View.OnClickListener{
    @InjectView(R.id.textEmail)
    EditText textEmail;
    @InjectView(R.id.buttonBack)
    IconicsImageView buttonBack;
    @InjectView(R.id.buttonRemember)
    ImageButton buttonRemember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buttonBack.setOnClickListener(this);

        // Reassigns the injected field with the view of the same id.
        textEmail=(EditText)findViewById(R.id.textEmail);
        textEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        buttonRemember.setOnClickListener(this);

        tracker.setScreenName("RememberPass");
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buttonBack:
                Intent i=new Intent(RememberPasswordActivity.this, LoginActivity.class);
                i.setFlags(i.getFlags()| Intent.FLAG_ACTIVITY_NO_HISTORY);

                startActivity(i);
                break;
            case R.id.buttonRemember:
                remember(textEmail.getText().toString());
                break;
        }
    }

    public void remember(String email){
        String url="http://api.giderapp.example/json/api/user/remember?app=gv&usernameoremail=" + Uri.encode(email);

        LogFinans.i("url is " + url);
        Request request = new Request.Builder().url(url).build();
        // enqueue delivers its callbacks on an OkHttp background thread, which is why every toast
        // below is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }
            @Override
            public void onResponse(Response response) throws IOException {
                // Thrown before the try block, so a non-success status does not reach the generic
                // error toast below.
                if (!response.isSuccessful())
                    throw new IOException("Unexpected code " + response);

                try {
                    JSONObject jsonUser = new JSONObject(response.body().string());
                    // The presence of an "error" key alone decides between showing the server's
                    // text and the fixed success message.
                    if(jsonUser.has("error")) {
                        try {
                            final String error = jsonUser.getString("error");
                            if (error != null) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast totast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG);
                                        totast.setGravity(Gravity.CENTER, 0, 0);
                                        totast.show();
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            System.out.println(ex.getMessage());
                        }
                    }else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast toast = Toast.makeText(getApplicationContext(), "Şifreniz eposta adresinize gönderilmiştir", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Bir hata oluştu lütfen daha sonra tekrar deneyiniz", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }
}
