package com.dalmedor.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView.ScaleType;

import com.android.volley.toolbox.NetworkImageView;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.main.DalmedorHomeFragment;
import com.dalmedor.tdnew.R;

/**
 * Pages of the home screen's inner banner pager, one per banner of
 * DalmedorHomeFragment.DealOfTheDay_Banners. The banners are copied when the adapter is made: a
 * ViewPager must not see its count change without notifyDataSetChanged, and the home screen
 * replaces those arrays on every answer.
 */
public class Banner_ViewPager extends FragmentStatePagerAdapter {

	private String[] banners, headings, links, types;

	public Banner_ViewPager(FragmentManager fm) {
		super(fm);
		if (DalmedorHomeFragment.DealOfTheDay_Banners != null) {
			banners = DalmedorHomeFragment.DealOfTheDay_Banners.clone();
			headings = DalmedorHomeFragment.DealOfTheDay_BannersHeading.clone();
			links = DalmedorHomeFragment.DealOfTheDay_BannersLink.clone();
			types = DalmedorHomeFragment.DealOfTheDay_BannersType.clone();
		} else {
			banners = headings = links = types = new String[0];
		}
	}

	@Override
	public Fragment getItem(int position) {
		return BannerPage.newInstance(banners[position], headings[position],
				links[position], types[position]);
	}

	@Override
	public int getCount() {
		return banners.length;
	}

	/**
	 * One banner image. A tap opens what the banner points to, through the home screen's
	 * BannerMethodParser, as a tap on the top flipper does.
	 */
	public static class BannerPage extends Fragment {

		private static final String IMAGE = "image", HEADING = "heading", LINK = "link",
				TYPE = "type";

		public static BannerPage newInstance(String image, String heading, String link, String type) {
			BannerPage page = new BannerPage();
			Bundle args = new Bundle();
			args.putString(IMAGE, image);
			args.putString(HEADING, heading);
			args.putString(LINK, link);
			// "-1" is the flipper's default too: BannerMethodParser opens nothing for it.
			args.putString(TYPE, type == null ? "-1" : type);
			page.setArguments(args);
			return page;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			final Bundle args = getArguments();
			NetworkImageView banner = new NetworkImageView(getActivity());
			banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			banner.setScaleType(ScaleType.FIT_XY);
			banner.setDefaultImageResId(R.drawable.default_new);
			banner.setImageUrl("https://cdn.dealshop.example/" + args.getString(IMAGE),
					ImageCacheManager.getInstance().getImageLoader());
			banner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getParentFragment() instanceof DalmedorHomeFragment) {
						((DalmedorHomeFragment) getParentFragment()).BannerMethodParser(
								args.getString(TYPE), args.getString(LINK), args.getString(HEADING));
					}
				}
			});
			return banner;
		}
	}

}
