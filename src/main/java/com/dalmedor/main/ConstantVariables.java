package com.dalmedor.main;

import java.util.ArrayList;

import android.graphics.Typeface;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * App wide constants shared by the classes that implement this interface.
 * The fields are initialised on first use, which comes after AppController.onCreate() has set AppController.rs.
 */
public interface ConstantVariables {

	//##################### Fonts from the assets ######################
	Typeface OpenSans_Regular = Typeface.createFromAsset(AppController.rs.getAssets(), "fonts/OpenSans-Regular.ttf");
	Typeface OpenSans_Bold = Typeface.createFromAsset(AppController.rs.getAssets(), "fonts/OpenSans-Bold.ttf");

	//##################### Click animation for the buttons ######################
	Animation buttonClick = new AlphaAnimation(1F, 0.8F);

	//##################### Deal filters (AllFilters, MerchantsFilters, PlanetsActivity -> FilteredItems_ListView) ######################
	ArrayList<String> filter_list = new ArrayList<String>();
	ArrayList<String> filter_listName = new ArrayList<String>();
	ArrayList<String> all_filter_list = new ArrayList<String>();
	ArrayList<String> other_filter_list = new ArrayList<String>();
	ArrayList<String> merchant_filter_list = new ArrayList<String>();
	ArrayList<String> merchant_filter_listName = new ArrayList<String>();

	//##################### Online coupon filters (-> OnlineCouponsFiltered_ListView) ######################
	ArrayList<String> coupon_filter_list = new ArrayList<String>();
	ArrayList<String> coupon_filter_listName = new ArrayList<String>();
	ArrayList<String> coupon_filter_postParam = new ArrayList<String>();
	ArrayList<String> coupon_all_filter_list = new ArrayList<String>();
	ArrayList<String> coupon_all_filter_postParam = new ArrayList<String>();

	//##################### Event filters (EventsFilters_Fragment -> EventsFiltered_Fragment) ######################
	ArrayList<String> event_filter_list = new ArrayList<String>();
	ArrayList<String> event_filter_listName = new ArrayList<String>();
	ArrayList<String> event_filter_postParam = new ArrayList<String>();
	ArrayList<String> event_all_filter_list = new ArrayList<String>();
	ArrayList<String> event_all_filter_postParam = new ArrayList<String>();
}
