// Stand-in for the Android Support Library's FragmentActivity. Only Glide 3.7.0 names it;
// AppCompatActivity does not extend it, so Glide keeps to its framework-fragment path.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    /**
     * A new wrapper on each call; the library returns one manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
