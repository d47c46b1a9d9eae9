/*
 * Base activity that shows the main layout, keeps a public flag telling whether it is in the
 * foreground, and makes the user press back twice to leave. The flag is set to true in onCreate
 * and onResume and to false in onPause. Back presses first pop the fragment back stack while it
 * holds more than one entry.
 */
package de.galdebex.android.toolbox.core.activities;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import de.galdebex.android.toolbox.R;

import java.util.Timer;
import java.util.TimerTask;

public class GaldebexBaseActivity extends AppCompatActivity {

    private GaldebexBaseActivity currentActivity;
    public boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        resumed = true;
        this.currentActivity = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    private int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    private int backPressCount = 0;

    @Override
    public void onBackPressed() {
        // With more than one entry, only the top entry is popped, so the last fragment never goes
        // through this branch.
        if (getFragmentManager().getBackStackEntryCount() > 1) {
            getFragmentManager().popBackStack();
        } else {
            // On the first press the counter goes from 0 to 1 and a hint is shown; a second press
            // while it is still 1 finishes the activity.
            if (backPressCount == 0) {
                Toast.makeText(this, getString(R.string.double_click_to_leave), Toast.LENGTH_SHORT).show();

                backPressCount++;

                // After 2000 ms the Timer thread resets the counter to 0, so a second press after
                // two seconds only shows the hint again.
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, 2000);
            } else {
                finish();
            }
        }
    }

}
