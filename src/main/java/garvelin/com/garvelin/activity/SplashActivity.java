/*
 * Splash screen that starts crash reporting, waits five seconds, then opens the login screen only
 * when a mobile or Wi-Fi connection exists and location is enabled. If a check fails it shows a
 * dialog for that check and stays open. The delayed check is cancelled in onStop and run again at
 * once in onRestart, so coming back to this screen repeats the checks without a second wait.
 */
package garvelin.com.garvelin.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;

import garvelin.com.garvelin.R;
import garvelin.com.garvelin.util.Util;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds: 5000 ms is five seconds.
     */
    private static int SPLASH_TIME_OUT = 5000;
    /**
     * Created with the activity on the main thread, so it posts to the main looper and
     * removeCallbacksAndMessages can cancel the pending check.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is set up through Fabric before the layout, so crashes from here on are
        // reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);

        // The runnable finishes the activity only when both checks pass; on failure the splash
        // stays behind the dialog.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (Util.isNetworkAvailable(SplashActivity.this, new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})) {
                    if (Util.isLocationEnabled(SplashActivity.this)) {
                        Intent i = new Intent(SplashActivity.this, MainLoginActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        Util.showLocDialog(SplashActivity.this);
                    }
                } else {
                    Util.showIntDialog(SplashActivity.this);
                }
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onRestart checks again, so the delayed check must not run as well.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs the same two checks as the delayed runnable, with no wait.
        if (Util.isNetworkAvailable(SplashActivity.this, new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})) {
            if (Util.isLocationEnabled(SplashActivity.this)) {
                Intent i = new Intent(SplashActivity.this, MainLoginActivity.class);
                startActivity(i);
                finish();
            } else {
                Util.showLocDialog(SplashActivity.this);
            }
        } else {
            Util.showIntDialog(SplashActivity.this);
        }
    }

}
