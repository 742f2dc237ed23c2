package com.dalmedor.adapters;

import android.content.Context;

import com.dalmedor.data.ShowFilterEntry;

import java.util.ArrayList;

/**
 * The filter chips of the coupon and event lists; they look like the deal list's.
 */
public class CouponFilterAdapter extends ShowFilterAdapter {

	public CouponFilterAdapter(Context context, int textViewResourceId,
			ArrayList<ShowFilterEntry> aList) {
		super(context, textViewResourceId, aList);
	}

}
