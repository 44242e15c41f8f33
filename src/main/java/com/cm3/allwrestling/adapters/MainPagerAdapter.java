/*
 * Holds fragments and their tab titles in two parallel lists filled by addFragment, and hands them
 * to a ViewPager by position; getPageTitle also logs each position it is asked for.
 */
package com.cm3.allwrestling.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i of fragments and titles belong together; addFragment is the only writer, so both
     * lists always have the same size.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        Log.d("MainActivityPagerTitle", String.valueOf(position));
        return titles.get(position);
    }
}
