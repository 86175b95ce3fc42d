/*
 * Login screen: when SessionManager already records a login it goes straight to MainActivity,
 * otherwise it checks both fields and posts the credentials as JSON to the login endpoint on a
 * background task. onClick stores the field text in the username and password fields, which the
 * task then reads on its worker thread, so they are set before execute runs. On a status of 1 the
 * reply's data object fills the session and the user moves on; any other status shows the server's
 * message, and a missing or unreadable reply shows a generic error.
 */
package garvelin.com.garvelin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import garvelin.com.garvelin.R;
import garvelin.com.garvelin.Session.SessionManager;
import garvelin.com.garvelin.util.Util;
import garvelin.com.garvelin.util.Webservice;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MainLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Button customSigninButton;
    private TextView customSignupButton;
    private EditText emailEditText, passwordEditText;
    private String username, password;
    private Webservice webservice;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        sessionManager = new SessionManager(this);
        // finish removes this screen, so Back from MainActivity does not return to the login form.
        if (sessionManager.isLoggedIn()) {
            Intent main = new Intent(MainLoginActivity.this, MainActivity.class);
            startActivity(main);
            finish();
        } else {
            // The web client and views are set up only when the user stays on this screen.
            webservice = new Webservice();
            bindViews();
        }
    }


    private void bindViews() {

        customSigninButton = findViewById(R.id.custom_signin_button);
        customSigninButton.setOnClickListener(this);

        customSignupButton = findViewById(R.id.custom_signup_button);
        customSignupButton.setOnClickListener(this);

        emailEditText = findViewById(R.id.email_edittext);
        passwordEditText = findViewById(R.id.password_edittext);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_signin_button:
                // Login the user on the server and then redirect them to the next activity on success.
                username = emailEditText.getText().toString();
                password = passwordEditText.getText().toString();

                // Only the first empty field gets an error and nothing is sent; with both empty,
                // just the email field is marked.
                if (TextUtils.isEmpty(username)) {
                    emailEditText.setError("This field is required.");
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    passwordEditText.setError("This field is required.");
                    return;
                }
                doLogin();
                break;
            case R.id.custom_signup_button:
                // Open the registration screen.
                Intent register = new Intent(MainLoginActivity.this, RegisterActivity.class);
                startActivity(register);
                break;


        }
    }

    private void doLogin() {
        // Only a mobile or Wi-Fi connection counts; without one a dialog is shown instead of the
        // request.
        if (Util.isNetworkAvailable(this, new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})) {
            new OkHttpAsync().execute(this);
        } else {
            Util.showIntDialog(this);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground, which runs on a
     * worker thread, so the network call never blocks the UI.
     */
    private class OkHttpAsync extends AsyncTask<Object, Void, Object> {
        private String TAG = OkHttpAsync.class.getSimpleName();
        ProgressDialog progress;
        private Context contx;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(MainLoginActivity.this);
            progress.setMessage("Loading...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            contx = (Context) params[0];
            // JSONObject.quote escapes quotes and backslashes and adds the surrounding quotes, so
            // input such as a"b still gives valid JSON.
            String postBody = "{\n"
                    + "\"name\": " + JSONObject.quote(username) + ","
                    + "\"pwd\": " + JSONObject.quote(password)
                    + "}";
            // Stays null when the request throws; onPostExecute then treats that as an unreadable
            // reply.
            String fb = null;
            try {
                fb = webservice.post("https://service.example/API/login.php", postBody);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return fb;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The spinner is closed first so it never stays up over a dialog.
            progress.dismiss();
            Log.e("result", String.valueOf(result));
            try {
                // A null result becomes the text "null", which JSONObject rejects, so a failed
                // request ends in the catch branch.
                JSONObject jObj = new JSONObject(String.valueOf(result));
                int status = jObj.getInt("status");
                String msg = jObj.getString("msg");
                // Only status 1 writes the session; any missing key in the reply throws
                // JSONException and shows the generic error.
                if (status == 1) {
                    sessionManager.setLogin(true);
                    // The name the user typed is stored, not a value taken from the reply.
                    sessionManager.setUserNm(username);
                    JSONObject data = jObj.getJSONObject("data");
                    sessionManager.setId(data.getString("sr_id"));
                    sessionManager.setMobNo(data.getString("sr_mobile_no"));
                    sessionManager.setName(data.getString("name"));
                    Intent main = new Intent(MainLoginActivity.this, MainActivity.class);
                    startActivity(main);
                    finish();
                } else {
                    Util.showErrDialog(MainLoginActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showErrDialog(MainLoginActivity.this, "Login failed, please try again");
            }
        }
    }
}
