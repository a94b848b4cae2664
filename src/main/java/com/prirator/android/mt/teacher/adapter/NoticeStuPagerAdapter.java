/*
 * Serves a fixed array of fragments to a ViewPager by position, with the page count taken from the
 * array length. The FragmentPagerAdapter base calls getItem only when its FragmentManager does not
 * already hold that page's fragment.
 */
package com.prirator.android.mt.teacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 已读/未读（已回复/未回复）两页的Fragment适配器
 */
public class NoticeStuPagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;

    public NoticeStuPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
