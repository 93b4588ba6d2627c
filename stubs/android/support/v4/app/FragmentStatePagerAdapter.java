// Stand-in for the Android Support Library's FragmentStatePagerAdapter: ViewPager asks it to put
// the page's fragment into the pager, and to take it out again.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter {
    private final FragmentManager mFragmentManager;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** A page the system restored after the activity was made again is taken back, as the real one does. */
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "page:" + container.getId() + ":" + position;
        Fragment fragment = (Fragment) mFragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            // Runs at once; the library waits for finishUpdate and keeps removed pages' state.
            mFragmentManager.beginTransaction().add(container.getId(), fragment, tag).commit();
            mFragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragmentManager.beginTransaction().remove((Fragment) object).commit();
        mFragmentManager.executePendingTransactions();
    }
}
