package com.cm3.allwrestling.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.j;
import android.support.v4.app.m;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends m {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public MainPagerAdapter(j fm) {
        super(fm);
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    /**
     * Titles stay aligned with fragments by index. Add pages only through this method so the two
     * lists keep the same length.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {

        // Logged each time a title is requested.
        Log.d("MainActivityPagerTitle", String.valueOf(position));
        return titles.get(position);
    }
}
