// Stand-in for the Android Support Library's ViewPager: no swiping, it shows the current page's
// fragment inside itself. As the real one, it keeps the pages it has made alive while its adapter is
// set, a new adapter takes them down, and the current page survives the activity being made again.
package android.support.v4.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private FragmentStatePagerAdapter mAdapter;
    private int mCurItem;
    private final SparseArray<Object> mItems = new SparseArray<>();

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentStatePagerAdapter adapter) {
        for (int i = 0; i < mItems.size(); i++) {
            mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
        }
        mItems.clear();
        mAdapter = adapter;
        mCurItem = 0;
        showCurrentItem();
    }

    public FragmentStatePagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setCurrentItem(int item) {
        // No clamping to the adapter's count, unlike the library.
        mCurItem = item;
        showCurrentItem();
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("superState", super.onSaveInstanceState());
        state.putInt("item", mCurItem);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(((Bundle) state).getParcelable("superState"));
        setCurrentItem(((Bundle) state).getInt("item"));
    }

    /** A page's view added later (a restored page's, or one made while the activity is created) shows only if current. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        Object current = mItems.get(mCurItem);
        child.setVisibility(current != null && ((Fragment) current).getView() == child ? VISIBLE : GONE);
    }

    private void showCurrentItem() {
        if (mAdapter == null) {
            return;
        }
        // The fragment transaction finds its container by id.
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
        // Only the pages shown are made. The library also makes neighbours within its offscreen
        // limit, which is one by default.
        if (mItems.get(mCurItem) == null) {
            mItems.put(mCurItem, mAdapter.instantiateItem(this, mCurItem));
        }
        // Only the current page shows; a page made while the activity is created has no view yet.
        View current = ((Fragment) mItems.get(mCurItem)).getView();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getChildAt(i) == current ? VISIBLE : GONE);
        }
    }
}
