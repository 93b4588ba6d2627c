// Stand-in for the Android Support Library's FragmentManager: a thin wrapper over the framework's.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class FragmentManager {
    private final android.app.FragmentManager mManager;

    public FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return mManager.beginTransaction();
    }

    public android.app.Fragment findFragmentByTag(String tag) {
        return mManager.findFragmentByTag(tag);
    }

    public boolean executePendingTransactions() {
        return mManager.executePendingTransactions();
    }
}
