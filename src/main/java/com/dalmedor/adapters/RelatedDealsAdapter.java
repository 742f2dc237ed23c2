package com.dalmedor.adapters;

import android.content.Context;

import com.dalmedor.main.PicasaEntry;
import com.dalmedor.main.StaticListAdapter;

import java.util.ArrayList;

/**
 * The related deals under a deal in CategoryDetail_Fragment. They are plain deal rows, which
 * StaticListAdapter draws; unlike PicasaArrayAdapter it does not touch
 * CategoryDetail_Fragment.finalURL while it binds, so the open deal keeps its id.
 */
public class RelatedDealsAdapter extends StaticListAdapter {

	public RelatedDealsAdapter(Context context, int textViewResourceId,
			ArrayList<PicasaEntry> aList) {
		super(context, textViewResourceId, aList);
	}

}
