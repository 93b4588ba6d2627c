package com.cytenia.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torteren.applock.apppasswordlock.ListAppFragment;
import com.torteren.applock.apppasswordlock.PhotoLockDirFragment;
import com.torteren.applock.apppasswordlock.VideoLockfragment;

/**
 * <h1>Fragment Pager Adapter Class</h1>
 * <p/>
 * <p>
 * This adapter is used to create fragments for view pager fragments.
 * </p>
 */

public class SimpleFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private Activity mContext;

    public SimpleFragmentPagerAdapter(Activity context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    /**
     * This method will give fragment according to position.
     * 0 for Applist
     * 1 for Photolist
     * 2 for Videolist
     */
    @Override
    public Fragment getItem(int position) {

        // Positions map to tabs in order: apps, photo vault, video vault; getCount and
        // getPageTitle must use the same order.
        if (position == 0) {
            return new ListAppFragment();
        } else if (position == 1) {
            return new PhotoLockDirFragment(mContext);
        } else if (position == 2) {
            return new VideoLockfragment(mContext);
        }
        // Unreachable while getCount returns 3.
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Apps";
            case 1:
                return "Photo Vault";
            case 2:
                return "Video Vault";
            default:
                return null;
        }
    }
}
