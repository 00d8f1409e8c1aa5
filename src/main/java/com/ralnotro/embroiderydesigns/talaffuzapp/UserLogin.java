/*
 * Checks the two fields locally, then posts them to the auth URL and acts on the JSON reply in the
 * callback. The helpers inherited from BaseActivity show the toast for empty input and the alert
 * for a rejected login. Only a reply with a success object closes the screen, after the user and
 * the logged-in flag are written to PrefStore.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.ralnotro.embroiderydesigns.talaffuzapp.facades.UserAccount;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.PrefStore;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.AppConfig;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.LoadingPostTask;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Logs in with an e-mail or mobile number and a password. On success the reply's user is stored,
 * the device is marked logged in and the screen closes; an error reply shows its alert.
 */
public class UserLogin extends BaseActivity {

    EditText username;
    EditText password;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.actionBar));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Login");
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
    }

    void login() {
        // The name is trimmed but the password is not, so a password of spaces passes the empty
        // check and is sent as typed.
        String name = username.getText().toString().trim();
        String pass = password.getText().toString();
        if (name.equals("") || pass.equals("")) {
            notificationHelper.showErrorToast("Please enter your e-mail or mobile and password.");
            return;
        }
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // isNull is true both when the success key is missing and when it is JSON
                    // null, so either reply counts as a failure.
                    if (json.isNull(AppConfig.statusSuccess)) {
                        // If the error key is missing too, getString throws and the catch below
                        // prints it, so nothing is shown and the screen stays open.
                        dialogHelper.showCustomAlert(AppConfig.appName, json.getString(AppConfig.statusError));
                    } else {
                        UserAccount user = new UserAccount(json.getJSONObject(AppConfig.statusSuccess).getJSONObject("user"));
                        PrefStore.saveUser(UserLogin.this, user);
                        PrefStore.setLoggedIn(UserLogin.this, true);
                        finish();
                    }
                } catch (Exception e) {
                    // Malformed replies and missing keys end here: the stack trace is printed and
                    // the user sees no message.
                    e.printStackTrace();
                }
            }
        };
        List<NameValuePair> data = new ArrayList<>();
        data.add(new BasicNameValuePair("username", name));
        data.add(new BasicNameValuePair("password", pass));
        // The two pairs and the callback go to a LoadingPostTask started on AppConfig.authUrl; its
        // reply reaches onResult above.
        new LoadingPostTask(callback, data, this).execute(AppConfig.authUrl);
    }
}
