/*
 * Event version of the menu card screen: it shows the event name and a pager of menu card images,
 * with the rating bar and buy button hidden. Event data is read from static fields of
 * EventDetails_Fragment, which must be set before this view is created. The view is inflated once
 * and cached. The action bar is hidden while this shows and restored on leaving, and analytics
 * send a screen view on start and an event on each resume.
 */
package com.dalmedor.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.adapters.MenuCardAdapter_Event;
import com.dalmedor.tdnew.R;
import com.viewpagerindicator.PageIndicator;

import java.lang.reflect.Field;

public class MenuCardImage_Event extends SherlockFragment implements ConstantVariables {
	public RatingBar ratingBar;
	public static int THEME = R.style.Theme_Sherlock;

	public Button buyNow;

	public View rootView;
	boolean loading;
	public TextView merchantName;

	public TextView header, pagination, close;

					/**Variables for Tracking**/
					public Tracker tracker;
	public static String SCREEN_NAME = "";
	public static Context context;
	public FragmentTransaction ft;
	int[] icon;

	String[] title;
	String[] subtitle;
	MenuCardAdapter_Event mAdapter;
	PageIndicator mIndicator;

	ProgressBar progress;
	TextView tabText;
	TextView tabCenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = EasyTracker.getInstance(getActivity());
	}

	@Override
	public void onStart() {

		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// This uses the same screen label as the deal version, so both screens report together.
		easyTracker.set("&cd", "Menu Card / Rate Card / Tariff Card");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.send(MapBuilder.createEvent(
				"Menu Card / Rate Card / Tariff Card", // category
				// (required)
				"Menu Card / Rate Card / Tariff Card", // action
				// (required)
				"Menu Card / Rate Card / Tariff Card", // label
				null) // value
				.build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Hidden on every view creation, cached or not; the buy branches and onDetach show it
		// again.
		getActivity().getActionBar().hide();
		// Only the first call inflates and wires views, and later calls return the cached tree.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.menu_image_holder, container,
					false);

			buyNow = (Button) rootView.findViewById(R.id.buy_now);

			merchantName = (TextView) rootView
					.findViewById(R.id.merchantNameMenu);
			ratingBar = (RatingBar) rootView.findViewById(R.id.rating);

			// Both are GONE, so the click listener below stays attached but the button cannot be
			// tapped while hidden.
			ratingBar.setVisibility(View.GONE);
			buyNow.setVisibility(View.GONE);
			buyNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The cart URL is the event id, a slash, a fixed quantity of 1, then the
					// add-method suffix; for event id 7 the path ends "7/1" followed by the
					// suffix. Both branches store it, and the login flag picks the next screen.
					ft = AppController.manager.beginTransaction();

					if (AppController.LoginPreferences.getBoolean("loginCheck",
							false)) {
						MyCart_Fragment.CART_URL = "https://www.shop.example/dealapi/my_cart/"
								+ EventDetails_Fragment.eventId
								+ "/"
								+ 1

								+ EventDetails_Fragment.method_add;
						MyCart_Fragment.MY_CART_URL_CHECK = false;

						// This keeps this screen on the back stack, and commitAllowingStateLoss
						// allows the commit after state has been saved.
						ft.replace(R.id.content_frame, new MyCart_Fragment());
						ft.addToBackStack(null);
						ft.commitAllowingStateLoss();
						getActivity().getActionBar().show();
					} else {
						MyCart_Fragment.CART_URL = "https://www.shop.example/dealapi/my_cart/"
								+ EventDetails_Fragment.eventId
								+ "/"
								+ 1

								+ EventDetails_Fragment.method_add;
						MyCart_Fragment.MY_CART_URL_CHECK = false;
						Toast.makeText(getActivity(),
								"Login to buy the item", Toast.LENGTH_LONG)
								.show();
						Login_Fragment.buynow_check = true;
						ft.replace(R.id.content_frame, new Login_Fragment());
						ft.addToBackStack(null);
						ft.commitAllowingStateLoss();
						getActivity().getActionBar().show();
					}
				}
			});

			merchantName.setTypeface(OpenSans_Regular);
			// The event name takes the merchant-name slot of the shared layout.
			merchantName.setText(EventDetails_Fragment.eventname);
			mAdapter = new MenuCardAdapter_Event(getActivity()
					.getSupportFragmentManager());
			ViewPager mViewPager = (ViewPager) rootView
					.findViewById(R.id.menu_pager);
			// The pager uses the child fragment manager, so its pages live inside this fragment.
			mViewPager.setAdapter(new MenuCardAdapter_Event(
					getChildFragmentManager()));

		} else {
			// The cached view may still be attached to its old parent;
			// detach it before returning it again.
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getActivity().getActionBar().show();
		try {
			// Reflection clears the support Fragment's private child manager field so a later
			// attach starts without the old one. A lookup or access failure is rethrown as a
			// RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
