/*
 * Pager adapter that serves fragments from the given list by position, so page order and page
 * count follow the list.
 */
package com.fenmefen.jrmobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器, 页面顺序即列表顺序
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held as passed, not copied. Changes to the caller's list change the pages, but the pager
     * only picks them up after notifyDataSetChanged.
     */
    private List<Fragment> mFragmentList;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
