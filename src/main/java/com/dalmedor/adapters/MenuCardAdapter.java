package com.dalmedor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalmedor.main.CategoryDetail_Fragment;
import com.dalmedor.main.MenuImagesFragment;

/**
 * Pages of MenuCardImage: one MenuImagesFragment per menu, rate or tariff card image of the open
 * deal (CategoryDetail_Fragment.menuCards_ImageURL).
 */
public class MenuCardAdapter extends FragmentStatePagerAdapter {

	public MenuCardAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return new MenuImagesFragment(CategoryDetail_Fragment.menuCards_ImageURL[position], position);
	}

	@Override
	public int getCount() {
		return CategoryDetail_Fragment.menuCards_ImageURL == null ? 0
				: CategoryDetail_Fragment.menuCards_ImageURL.length;
	}

}
