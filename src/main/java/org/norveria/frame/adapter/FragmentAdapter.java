/*
 * Supplies ViewPager pages from a fragment list and a title list that are matched by position.
 */
package org.norveria.frame.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的页面: 依次加入的 Fragment 与其标题.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final List<String> titles = new ArrayList<>();

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // A given list is used as is, not copied. null starts an empty list.
        this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
    }

    /**
     * Both lists grow together. Titles line up with fragments only if the constructor list started
     * empty, because constructor fragments get no title and getPageTitle would then read the wrong
     * index or run past the title list.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
