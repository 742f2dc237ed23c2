/*
 * Renders online-offer entries, each row showing the company name and description parsed as HTML,
 * a fixed "Check Now" label and a badge reading "Deal" or "Coupon". The badge text and background
 * colour depend only on whether the entry has a coupon code. The class implements the
 * pinned-section adapter interface but reports no view type as pinned, so no row sticks to the
 * top. Every getView call inflates a new row instead of reusing the recycled one.
 */
package com.dalmedor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hb.views.PinnedSectionListView;
import com.dalmedor.data.OnlineOffersEntry;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.main.OnlineCoupons_Fragment;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class OnlineOffersAdapter extends ArrayAdapter<OnlineOffersEntry> implements ConstantVariables, PinnedSectionListView.PinnedSectionListAdapter{

	public static final int HDR_POS1 = 0;
	public static final int HDR_POS2 = 5;
	Context context;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	View v;
	Button vd;
	public String CAT_COLOR_RED = "ColorCodeRed_";
	public String CAT_COLOR_GREEN = "ColorCodeGreen_";
	public String CAT_COLOR_BLUE = "ColorCodeBlue_";
	/**
	 * Static, so these colour components are shared across all instances and are set to 233, 0, 3
	 * again by each constructor call.
	 */
	public static int red, green, blue;
	public int orgWidth = 0;
	// using LayoutInflater
	public  LayoutInflater vi;
	public  static String IDPass = "";
	public static boolean view_check = true;
	// retrieving arraylist
	private ArrayList<OnlineOffersEntry> mData;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
    private TreeSet mSeparatorsSet = new TreeSet();
    private static final Integer LIST_HEADER = 0;
    private static final Integer LIST_ITEM = 1;
    public static ListView ls;
    public static int FRAG_CHECK = 0;
    public FragmentTransaction ft;
   
    public OnlineOffersAdapter(Context context, int textViewResourceId,
			ArrayList<OnlineOffersEntry> aData) {

		super(context, textViewResourceId, aData);
		this.context = context;
		red = 233;
		green = 0;
		blue = 3;
		vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.mData = aData;
		// The screen width is copied once from the fragment's static field when the adapter is
		// built.
		orgWidth = OnlineCoupons_Fragment.orgWidth;
		
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = null;
		
		final OnlineOffersEntry entry = (OnlineOffersEntry) getItem(position);
		
		convertView = inflater.inflate(R.layout.online_offers_row, parent, false);
		// A freshly inflated row never carries this keyed tag, so a new holder is built on every
		// call.
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.id_holder);
		if (holder == null) {

			holder = new ViewHolder(convertView);
			convertView.setTag(R.id.id_holder, holder);

		}
		
		double new_Width = orgWidth * 0.40;
		double new_Height = new_Width * .00;
		int appy_height=208;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) new_Width, (int) appy_height);
		
		holder.company.setText(Html.fromHtml(entry.getCompanyName()));
		holder.description.setText(Html.fromHtml(entry.getDescription()));
		holder.check_now.setText("Check Now");
		// A null or empty coupon code marks the entry as a deal with one background colour; any
		// other code, for example "SAVE10", marks it as a coupon with another.
		if(entry.getCouponCode()==null||entry.getCouponCode().equals(""))
		{
			holder.deal_type.setText("Deal");
			holder.deal_type.setBackgroundColor(Color.rgb(230, 126, 34));
		}
		else
		{
			holder.deal_type.setText("Coupon");
			holder.deal_type.setBackgroundColor(Color.rgb(26, 188, 156));
		}

		return convertView;

	}

	private class ViewHolder {

		TextView description;
		TextView deal_type;
		TextView company;
		TextView check_now;
		
		
		public ViewHolder(View v) {

			description = (TextView) v.findViewById(R.id.description);
			deal_type = (TextView) v.findViewById(R.id.deal_type);
			company = (TextView) v.findViewById(R.id.company_name);
			check_now = (TextView) v.findViewById(R.id.check_now);
			description.setTypeface(OpenSans_Regular);
			deal_type.setTypeface(OpenSans_Regular);
			company.setTypeface(OpenSans_Bold);
			check_now.setTypeface(OpenSans_Regular);
			company.setTextSize(16);
			
			// The holder is also stored as the view's plain tag, alongside the id_holder key that
			// getView sets.
			v.setTag(this);
			
		}
	}

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // mtype must be 0 or 1 to stay within the two types declared by getViewTypeCount.
        return ((OnlineOffersEntry)getItem(position)).mtype;
    }

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return false;
	}
}
