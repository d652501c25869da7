/*
 * Serves a list of fragments, passed in by the caller, to a view pager, one page per element in
 * list order. The list is held by reference, so the page count follows its current size.
 */
package com.velvato.query.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 社保账单、权益单各险种页面的适配器
 */
public class SocialSecurityPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public SocialSecurityPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
