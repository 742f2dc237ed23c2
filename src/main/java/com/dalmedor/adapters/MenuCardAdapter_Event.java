package com.dalmedor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalmedor.main.EventDetails_Fragment;
import com.dalmedor.main.MenuImagesFragment_Event;

/**
 * Pages of MenuCardImage_Event: one MenuImagesFragment_Event per menu card image of the open
 * event. The count is EventDetails_Fragment.menuCardImagesCount, the number the pages print.
 */
public class MenuCardAdapter_Event extends FragmentStatePagerAdapter {

	public MenuCardAdapter_Event(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return new MenuImagesFragment_Event(EventDetails_Fragment.menuCards_ImageURL[position], position);
	}

	@Override
	public int getCount() {
		return EventDetails_Fragment.menuCardImagesCount;
	}

}
