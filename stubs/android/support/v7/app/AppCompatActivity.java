// Stand-in for the Android Support Library's AppCompatActivity: a framework Activity (not
// FragmentActivity, or Glide 3.7.0 takes its support-fragment path) whose support calls map to
// the framework action bar and fragment manager.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public FragmentManager getSupportFragmentManager() {
        // A new wrapper each call, unlike the support library.
        return new FragmentManager(getFragmentManager());
    }
}
