package com.dalmedor.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Tabs of the Home screen: online coupons, local deals and events. Home opens on page 1 (local deals).
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private static final String[] TITLES = { "Online Coupons", "Local Deals", "Events" };

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new OnlineCoupons_Fragment();
		case 1:
			return DalmedorHomeFragment.newInstance(TITLES[position]);
		default:
			return new EventsListView_Fragment();
		}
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
