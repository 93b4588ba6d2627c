package com.cytenia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cytenia.fragment.NewWallpaperFragment;
import com.cytenia.fragment.OnlineWallpaperFragment;

/**
 * Pager with the same two-page mapping as the theme pager, for wallpapers.
 */
public class WallpaperPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int NumbOfTabs; // Stores the number of tabs passes to the adapter
    public WallpaperPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }
    @Override
    public Fragment getItem(int position) {
        Fragment fragObj=null;
        // Only positions 0 and 1 map to a fragment; a larger tab count gets null for the rest.
        if(position==0){
            fragObj= new NewWallpaperFragment();
        }
        else if(position==1){
            fragObj= new OnlineWallpaperFragment();
        }
        return fragObj;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }
    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
