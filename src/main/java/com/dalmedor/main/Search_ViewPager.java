/*
 * Tabbed search fragment: a ViewPager fed by SearchAdapter through this fragment's child fragment
 * manager, with a TitlePageIndicator for the tab titles. The root view is inflated once per
 * instance and reused. On later onCreateView calls it is unhooked from its old parent. onDetach
 * shows the action bar again and resets the private child fragment manager by reflection.
 */
package com.dalmedor.main;

import android.content.Context;
import android.graphics.Color;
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

import com.actionbarsherlock.app.SherlockFragment;
import com.dalmedor.adapters.MenuCardAdapter;
import com.dalmedor.adapters.SearchAdapter;
import com.dalmedor.tdnew.R;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.lang.reflect.Field;

public class Search_ViewPager extends SherlockFragment implements ConstantVariables{

	public static Context context;

	public View rootView;
	public ViewPager search_ViewPager;
	TextView  tabText, tabCenter ;

	PageIndicator mIndicator;


	public Button buyNow;
	public TextView merchantName, close, header, pagination;
	public FragmentTransaction ft;

	public RatingBar ratingBar;

	ProgressBar progress;

	boolean loading;

	int[] icon ;
	MenuCardAdapter mAdapter;
	String[] title , subtitle;

	public static int THEME = R.style.Theme_Sherlock;





	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Reuses the cached view; a view may have only one parent, so it is removed from the old
		// container before being returned, otherwise adding it again throws IllegalStateException.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.search_viewpager,container, false);

			ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.pager);

			// The child manager nests the page fragments inside this fragment, so they follow its
			// lifecycle.
			mViewPager.setAdapter(new SearchAdapter(getChildFragmentManager()));

			TitlePageIndicator indicator = (TitlePageIndicator) rootView.findViewById(R.id.tab_indicator);
			indicator.setViewPager(mViewPager);
			indicator.setTextColor(Color.BLACK);
			indicator.setBackgroundColor(Color.WHITE);
            // OpenSans_Bold comes through the ConstantVariables interface this class implements.
            indicator.setTypeface(OpenSans_Bold);

			mIndicator = indicator;

        }
		else {

			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		return rootView;
	}


	@Override
	public void onDetach() {
		super.onDetach();

		// Shows the framework action bar again when this fragment leaves.
		getActivity().getActionBar().show();

		// Clears the support Fragment's private child manager so the next attach builds a new one.
		// This depends on that field keeping this exact name; if not, getDeclaredField throws and
		// onDetach fails with a RuntimeException.
		try {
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
