/*
 * Renders the online-coupon list for a PinnedSectionListView, where each entry in the backing list
 * is either a group header or a merchant row. getView picks the layout from isGroupHeader:
 * merchant rows show a network-loaded logo, the company name parsed as HTML and an offer count,
 * while headers show a grey title. Logo sizes come from the screen width that
 * OnlineCoupons_Fragment exposes when the adapter is built. getItemViewType and
 * isItemViewTypePinned tell the list which rows stay pinned at the top while scrolling.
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
import com.android.volley.toolbox.NetworkImageView;
import com.hb.views.PinnedSectionListView;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.data.OnlineCouponsEntry;
import com.dalmedor.main.AppController;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.main.OnlineCoupons_Fragment;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class OnlineCouponsAdapter extends ArrayAdapter<OnlineCouponsEntry> implements ConstantVariables, PinnedSectionListView.PinnedSectionListAdapter{

	public static final int HDR_POS1 = 0;
	public static final int HDR_POS2 = 5;
	Context context;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	ListView newList;
	View v;
	Button vd;
	public String CAT_COLOR_RED = "ColorCodeRed_";
	public String CAT_COLOR_GREEN = "ColorCodeGreen_";
	public String CAT_COLOR_BLUE = "ColorCodeBlue_";
	public int red, green, blue;
	public int orgHeight = 0;
	public int orgWidth = 0;
	// using LayoutInflater
	public  LayoutInflater vi;
	public  static String IDPass = "";
	public static boolean view_check = true;
	// retrieving arraylist
	private ArrayList<OnlineCouponsEntry> mData;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * Two view types, items (0) and separators (1); every entry's mtype must be 0 or 1, because
	 * the ListView sizes its pools of recycled views from this count.
	 */
	private static final int TYPE_MAX_COUNT = (TYPE_SEPARATOR + 1);
	private TreeSet mSeparatorsSet = new TreeSet();
	private static final Integer LIST_HEADER = 0;
	private static final Integer LIST_ITEM = 1;
	public static ListView ls;
	public FragmentTransaction ft;
	public static int ItemPosition = 0;
	public static int FRAG_CHECK = 0;
	public static boolean defaultColor = false;
	protected void prepareSections(int sectionsNumber) {
		
	}

	public static void onSectionAdded(OnlineCouponsEntry section,
			int sectionPosition) {

	}

	public OnlineCouponsAdapter(Context context, int textViewResourceId,
			ArrayList<OnlineCouponsEntry> aData) {

		super(context, textViewResourceId,aData);
		this.context = context;
		red = 233;
		green = 0;
		blue = 3;
		// Copied once from the fragment's static fields when the adapter is constructed, so a
		// later change there does not reach this adapter.
		orgHeight = OnlineCoupons_Fragment.orgHeight;
		orgWidth = OnlineCoupons_Fragment.orgWidth;
		vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.mData = aData;
		
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		ft = AppController.manager.beginTransaction();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The recycled view is discarded, so each call inflates a fresh row, and the holder
		// lookups below always find an empty tag and build a new holder.
		convertView = null;
		
		final OnlineCouponsEntry entry = (OnlineCouponsEntry) getItem(position);
		final int mtype = entry.mtype;
		
		if(!mData.get(position).isGroupHeader()){
			convertView = inflater.inflate(R.layout.online_coupons_row, parent, false);
			ViewHolder holder = (ViewHolder) convertView.getTag(R.id.id_holder);
			if (holder == null) {

				holder = new ViewHolder(convertView);
				convertView.setTag(R.id.id_holder, holder);

			}
			// The logo is 40% of the stored screen width and a fixed 208 px tall; with orgWidth
			// 1080 the params become 432 x 208.
			double new_Width = orgWidth * 0.40;
			double new_Height = new_Width * .00;
			int appy_height=208;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) new_Width, (int) appy_height);
			// Rows without a logo URL keep the layout's default image size and start no image
			// request.
			if(entry.getLogoUrl()!=null){
				holder.image.setLayoutParams(params);
				holder.image.setImageUrl(entry.getLogoUrl(),
						ImageCacheManager.getInstance().getImageLoader());
			}
			
			holder.online_merchant_name.setText(Html.fromHtml(entry.getCompanyName()));

			// ArrayAdapter returns the position itself as the item id, so ItemPosition ends up
			// holding the last position drawn; being static, it is shared by all instances.
			int pos = (int) getItemId(position);
			ItemPosition = pos;
			
			params.setMargins(0, 20, 0, 0);
			// The offer count is a string: "1" gives "1 Offer", and anything else, such as "3",
			// gives "3 Offers".
			if(entry.getOfferCount().equals("1"))
			{
			holder.dottedText.setText(entry.getOfferCount() +" Offer");
			}
			else
			{
				holder.dottedText.setText(entry.getOfferCount() +" Offers");	
			}
		
		}
		else if(mData.get(position).isGroupHeader())
		{
			convertView = inflater.inflate(R.layout.test_list_item_layout, parent, false);
			ViewHolder_Header holder = (ViewHolder_Header) convertView.getTag(R.id.id_holderHeader);
			if (holder == null) {
				holder = new ViewHolder_Header(convertView);
				convertView.setTag(R.id.id_holderHeader, holder);
			}
			// Header rows get a light grey background and take no focus or clicks of their own.
			holder.text_header.setBackgroundColor(Color.rgb(240, 240, 240));
			holder.text_header.setFocusable(false);
			holder.text_header.setFocusableInTouchMode(false);
			holder.text_header.setClickable(false);
			holder.text_header.setTypeface(OpenSans_Regular);
			holder.text_header.setText(entry.getTitle());
			holder.text_header.setTextColor(Color.BLACK);
			
		}
		

		return convertView;

	}

	private class ViewHolder_Header {

		TextView text_header;
		
		public ViewHolder_Header(View v) {

			text_header = (TextView) v.findViewById(R.id.Pager_header);
			text_header.setTypeface(OpenSans_Regular);

			// The header holder is stored both as the view's plain tag here and under the
			// id_holderHeader key that getView sets.
			v.setTag(this);
		}
	}
	private class ViewHolder {

			
		NetworkImageView image;
		TextView online_merchant_name;
		TextView dottedText;
		
		public ViewHolder(View v) {

			
			image = (NetworkImageView) v.findViewById(R.id.online_logo);
			online_merchant_name = (TextView) v.findViewById(R.id.online_merchant_name);
			dottedText=(TextView)v.findViewById(R.id.dotted_text);
			dottedText.setTypeface(OpenSans_Regular);
			online_merchant_name.setTypeface(OpenSans_Bold);
			dottedText.setTextSize(13);
			online_merchant_name.setTextSize(15);
			v.setTag(this);
			
		}
	}
	
	private class ViewHolder_TopHeader {
        NetworkImageView header_image;
        TextView header_name;
		public ViewHolder_TopHeader(View v) {
		
			header_name = (TextView) v.findViewById(R.id.top_header_name);
		    header_image=(NetworkImageView)v.findViewById(R.id.header_image);
			header_name.setTypeface(OpenSans_Regular);

			v.setTag(this);
			
		}
		
	}
	 @Override
	 public int getViewTypeCount() {
	        return TYPE_MAX_COUNT;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        // The view type comes straight from the entry's mtype, separately from the
	        // isGroupHeader check that getView uses to choose a layout.
	        return ((OnlineCouponsEntry)getItem(position)).mtype;
	    }

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only separator-type rows (mtype 1) stay pinned at the top of the list while the user
			// scrolls past them.
			return viewType == TYPE_SEPARATOR;
		}
}
