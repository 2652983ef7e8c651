/*
 * Serves a fixed list of fragments as pager pages, taking each page's tab title from a parallel
 * list of strings.
 */
package org.norveria.news.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;
	private List<String> titleList;


	public TabPagerAdapter(FragmentManager fm, List<Fragment> fragmentList,
						   List<String> titleList) {
		super(fm);
		this.fragmentList = fragmentList;
		this.titleList = titleList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// titleList needs an entry at every index fragmentList has, because the page count comes
		// from fragmentList alone.
		return titleList.get(position);
	}

}
