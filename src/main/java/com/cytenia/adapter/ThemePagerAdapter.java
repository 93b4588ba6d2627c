package com.cytenia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cytenia.fragment.NewThemeFragment;
import com.cytenia.fragment.OnlineThemeFragment;

/**
 * Pager with a fixed two-page mapping; the tab count and titles come from the caller.
 */
public class ThemePagerAdapter extends FragmentStatePagerAdapter {

    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int NumbOfTabs; // Stores the number of tabs passes to the adapter

    /**
     * The titles array must hold at least the given number of tabs, or getPageTitle runs past its
     * end.
     */
    public ThemePagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
        super(fm);
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragObj=null;
        // Any position other than 0 or 1 returns null, so a tab count above two yields an empty
        // fragment.
        if(position==0){
            fragObj= new NewThemeFragment();
        }
        else if(position==1){
            fragObj= new OnlineThemeFragment();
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
