/*
 * Turns a string array into pager pages: each position builds a DalmedorHomeFragment from its
 * string, which also serves as the tab title, so the array's length is the page count.
 */
package com.dalmedor.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager adapter with one DalmedorHomeFragment page per content string.
 */
public class TestFragmentAdapter extends FragmentPagerAdapter {

	private String[] mContent;

	public TestFragmentAdapter(FragmentManager fm, String[] content) {
		super(fm);
		// The array is kept as given, so later changes to it show in pages built afterwards.
		mContent = content;
	}

	@Override
	public Fragment getItem(int position) {
		return DalmedorHomeFragment.newInstance(mContent[position]);
	}

	@Override
	public int getCount() {
		return mContent.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mContent[position];
	}
}
