/*
 * Registration screen: checks that name, email, mobile and password are all filled in, then, when
 * a mobile or Wi-Fi connection exists, posts them as one JSON object to the register endpoint on a
 * background task. onClick copies the fields into instance fields before the task starts, because
 * doInBackground reads them on its worker thread. A status of 1 shows the server's message as a
 * toast and opens the login screen, closing this one; other statuses show the message in an error
 * dialog, and a missing or unreadable reply shows a generic failure.
 */
package garvelin.com.garvelin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import garvelin.com.garvelin.R;
import garvelin.com.garvelin.util.Util;
import garvelin.com.garvelin.util.Webservice;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText username_edittext, email_edittext, mobile_edittext, password_edittext;
    private Button custom_signup_button;
    private TextView custom_signin_button;
    private Webservice webservice;
    String name,email,mobile,password;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        webservice = new Webservice();
        bindViews();
    }

    private void bindViews() {
        username_edittext = findViewById(R.id.username_edittext);
        email_edittext = findViewById(R.id.email_edittext);
        mobile_edittext = findViewById(R.id.mobile_edittext);
        password_edittext = findViewById(R.id.password_edittext);

        custom_signup_button = findViewById(R.id.custom_signup_button);
        custom_signup_button.setOnClickListener(this);

        custom_signin_button = findViewById(R.id.custom_signin_button);
        custom_signin_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.custom_signup_button) {
            // Register the user on the server and then redirect them to the login screen on success.
            name = username_edittext.getText().toString();
            email = email_edittext.getText().toString();
            mobile = mobile_edittext.getText().toString();
            password = password_edittext.getText().toString();

            // Checks run in form order and stop at the first empty field, so a missing email and
            // password only marks the email field.
            if (TextUtils.isEmpty(name)) {
                username_edittext.setError("This field is required.");
                return;
            } else if (TextUtils.isEmpty(email)) {
                email_edittext.setError("This field is required.");
                return;
            } else if (TextUtils.isEmpty(mobile)) {
                mobile_edittext.setError("This field is required.");
                return;
            } else if (TextUtils.isEmpty(password)) {
                password_edittext.setError("This field is required.");
                return;
            } else {

                doRegister();
            }
        }else if (v.getId() == R.id.custom_signin_button) {
            // This screen is not finished here, so Back from the login screen returns to the form.
            Intent login = new Intent(this,MainLoginActivity.class);
            startActivity(login);

        }
    }

    private void doRegister() {
        // Only a mobile or Wi-Fi connection counts; without one a dialog replaces the request.
        if (Util.isNetworkAvailable(this, new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})) {
            new OkHttpAsync().execute(this);
        } else {
            Util.showIntDialog(this);
        }
    }

    /**
     * Works like the login task but sends four fields and never writes the session.
     */
    private class OkHttpAsync extends AsyncTask<Object, Void, Object> {
        private String TAG = OkHttpAsync.class.getSimpleName();
        ProgressDialog progress;
        private Context contx;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(RegisterActivity.this);
            progress.setMessage("Loading...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            contx = (Context) params[0];
            // Each value goes through JSONObject.quote, so quotes or backslashes typed in the form
            // keep the body valid JSON.
            String postBody = "{\n"
                    + "\"name\": " + JSONObject.quote(name) + ","
                    + "\"email\": " + JSONObject.quote(email) + ","
                    + "\"mobile\": " + JSONObject.quote(mobile) + ","
                    + "\"password\": " + JSONObject.quote(password)
                    + "}";
            // Stays null when the request throws, which onPostExecute reports as a failed
            // registration.
            String fb = null;
            try {
                fb = webservice.post("https://service.example/API/register.php", postBody);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return fb;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            progress.dismiss();
            Log.e("result", String.valueOf(result));
            try {
                // A null result turns into the text "null", which JSONObject rejects, so it
                // reaches the catch branch.
                JSONObject jObj = new JSONObject(String.valueOf(result));
                int status = jObj.getInt("status");
                String msg = jObj.getString("msg");
                // finish drops the form on success, so Back from the login screen does not reopen
                // it.
                if (status == 1) {
                    Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
                    Intent login = new Intent(RegisterActivity.this, MainLoginActivity.class);
                    startActivity(login);
                    finish();
                } else {
                    Util.showErrDialog(RegisterActivity.this, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Util.showErrDialog(RegisterActivity.this, "Registration failed, please try again");
            }
        }
    }


}
