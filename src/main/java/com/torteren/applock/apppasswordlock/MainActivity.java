package com.torteren.applock.apppasswordlock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytenia.adapter.MenuOptionAdapter;
import com.cytenia.adapter.SimpleFragmentPagerAdapter;
import com.cytenia.adapter.ThemePagerAdapter;
import com.cytenia.adapter.WallpaperPagerAdapter;
import com.cytenia.object.OptionMenu;
import com.cytenia.utils.Utils;
import com.lorvirio.service.AppService1;
import com.welridor.lock.SaveGesturePatternLock;

import java.util.ArrayList;

/**
 * Main screen: the Apps, Photo Vault and Video Vault pages with their titles as tabs. The toolbar
 * menu button swaps in the theme, wallpaper or setting pages, or opens the PIN and gesture setup.
 */
public class MainActivity extends AppCompatActivity {
    ViewPager viewPager;
    LinearLayout tabs;
    /**
     * menuTitles and menuIcons are parallel arrays, so entry i of each makes menu row i.
     * openOption branches on that same index, so reorder all three together.
     */
    String[] menuTitles = {"Themes", "Wallpapers", "Settings", "Change PIN", "Gesture lock"};
    int[] menuIcons = {R.drawable.appicon, R.drawable.applock_0, R.drawable.ic_menu, R.drawable.ic_lock_black,
            R.drawable.ic_lock_open};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Stores the package name under "app_name" on every start.
        Utils.saveToUserDefaults(this, "app_name", getPackageName());

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (LinearLayout) findViewById(R.id.tabs);
        showHome();

        // Same start as RebootReceiver, so the lock runs without waiting for a reboot.
        if (Utils.getIntegerFromUserDefaults(this, "valid_edapplock") != 1) {
            Intent lockIntent = new Intent(this, AppService1.class);
            Intent reminderIntent = new Intent(this, MyService.class);
            // From API 26 these starts must use startForegroundService, and each service must then
            // call startForeground soon after (MyService does).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(lockIntent);
                startService(reminderIntent);
            } else {
                startForegroundService(lockIntent);
                startForegroundService(reminderIntent);
            }
        }
    }

    public void showHome() {
        showPages(getString(R.string.app_name), new SimpleFragmentPagerAdapter(this, getSupportFragmentManager()));
    }

    /**
     * Shows the adapter's pages with one tab per page title; a tap on a tab opens its page.
     */
    public void showPages(String title, FragmentStatePagerAdapter adapter) {
        // Set first: a page such as SettingFragment may set its own title while it is created.
        getSupportActionBar().setTitle(title);
        viewPager.setAdapter(adapter);
        // Old tabs are dropped so the row always matches the new adapter's page count.
        tabs.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The index is copied to a final local so each tab's listener keeps its own page.
            final int page = i;
            TextView tab = new TextView(this);
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColor(R.color.black));
            // These padding values are raw pixels, not dp.
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows the menu icon set in onCreate, so it opens the option menu instead
        // of navigating up.
        if (item.getItemId() == android.R.id.home) {
            showMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The rows are built fresh from the two arrays each time, and a tap passes the row position to
     * openOption.
     */
    public void showMenu() {
        ArrayList<OptionMenu> options = new ArrayList<OptionMenu>();
        for (int i = 0; i < menuTitles.length; i++) {
            options.add(new OptionMenu(menuTitles[i], menuIcons[i]));
        }
        MenuOptionAdapter adapter = new MenuOptionAdapter(this);
        adapter.addAll(options);
        new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openOption(which);
            }
        }).show();
    }

    /**
     * which is the position in menuTitles.
     */
    public void openOption(int which) {
        if (which == 0) {
            showPages(menuTitles[which], new ThemePagerAdapter(getSupportFragmentManager(),
                    new CharSequence[]{"New", "Online"}, 2));
        } else if (which == 1) {
            showPages(menuTitles[which], new WallpaperPagerAdapter(getSupportFragmentManager(),
                    new CharSequence[]{"New", "Online"}, 2));
        } else if (which == 2) {
            // Settings uses a one-page adapter so it goes through the same tab row as the other
            // pages.
            showPages(menuTitles[which], new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return new SettingFragment(MainActivity.this);
                }

                @Override
                public int getCount() {
                    return 1;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return "Settings";
                }
            });
        } else if (which == 3) {
            // from_main tells the PIN screen it was opened from this menu.
            startActivity(new Intent(this, FirstActivity.class).putExtra("from_main", true));
        } else if (which == 4) {
            startActivity(new Intent(this, SaveGesturePatternLock.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The vault pages start ChoosePhotos (12) and ChooseVideos (13) through this activity:
        // show the vault that was filled; its page lists what was just hidden (isPefresh, onStart).
        if (resultCode == RESULT_OK && (requestCode == 12 || requestCode == 13)) {
            viewPager.setCurrentItem(requestCode == 12 ? 1 : 2);
        }
    }

    @Override
    public void onBackPressed() {
        // From the theme, wallpaper or setting pages Back returns to the vault tabs first.
        if (viewPager.getAdapter() instanceof SimpleFragmentPagerAdapter) {
            super.onBackPressed();
        } else {
            showHome();
        }
    }
}
