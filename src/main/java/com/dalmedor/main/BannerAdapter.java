/*
 * Feeds a ViewPager from a list of ready-made banner views that the caller supplies, so page N is
 * simply the list's view at index N.
 */
package com.dalmedor.main;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over a list of banner views.
 */
public class BannerAdapter extends PagerAdapter {

	private List<View> mBanners;

	public BannerAdapter(List<View> banners) {
		mBanners = banners;
	}

	@Override
	public int getCount() {
		return mBanners.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the banner view itself as the page key, so an identity check is
		// enough here.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View banner = mBanners.get(position);
		container.addView(banner);
		return banner;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
