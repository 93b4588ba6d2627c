// Stand-in for the Android Support Library's ViewPager: no swiping, it shows the current page's
// fragment inside itself.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private FragmentStatePagerAdapter mAdapter;
    private int mCurItem;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentStatePagerAdapter adapter) {
        mAdapter = adapter;
        mCurItem = 0;
        showCurrentItem();
    }

    public FragmentStatePagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setCurrentItem(int item) {
        mCurItem = item;
        showCurrentItem();
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    private void showCurrentItem() {
        if (mAdapter == null) {
            return;
        }
        // The fragment transaction finds its container by id.
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
        mAdapter.instantiateItem(this, mCurItem);
    }
}
