package com.dalmedor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalmedor.main.RecentSearchesFragment;
import com.dalmedor.main.TopSearch_Fragment;

/**
 * The two pages of the search pager, titled for its TitlePageIndicator: the recent searches and
 * the popular searches, the same pair SearchFinal switches between.
 */
public class SearchAdapter extends FragmentPagerAdapter {

	private static final String[] TITLES = { "Recent Searches", "Popular Searches" };

	public SearchAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new RecentSearchesFragment();
		}
		return new TopSearch_Fragment();
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

}
