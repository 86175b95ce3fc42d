/*
 * Shows the activity_main layout and fills its container view with a new ReminderFragment.
 */
package garvelin.com.garvelin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import garvelin.com.garvelin.R;
import garvelin.com.garvelin.fragment.ReminderFragment;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a first start: after a recreation the fragment manager restores the fragment
        // itself, so replacing it again would drop its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ReminderFragment.newInstance())
                    .commit();
        }
    }
}
