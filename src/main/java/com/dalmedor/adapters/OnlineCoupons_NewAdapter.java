/*
 * Binds online-coupon entries to rows of a plain list, reusing recycled row views through a
 * ViewHolder kept in the view's tag. Each bind writes the offer count and company name, sizes and
 * tags the logo view, and asks the shared Volley ImageLoader from ImageCacheManager for the logo
 * bitmap. The image view's tag holds the entry it currently shows, so a callback that arrives
 * after the row was reused for another entry is ignored. Every bound row also plays an entry
 * animation whose direction follows the scroll direction, tracked through lastPosition.
 */
package com.dalmedor.adapters;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.data.OnlineCouponsEntry;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.main.OnlineCoupons_Fragment;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class OnlineCoupons_NewAdapter extends ArrayAdapter<OnlineCouponsEntry> implements ConstantVariables {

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
	public LayoutInflater vi;
	public static String IDPass = "";
	public static boolean view_check = true;
	// retrieving arraylist
	private ArrayList<OnlineCouponsEntry> mData;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = (TYPE_SEPARATOR + 1);
	private TreeSet mSeparatorsSet = new TreeSet();
	private static final Integer LIST_HEADER = 0;
	private static final Integer LIST_ITEM = 1;
	public static ListView ls;
	public FragmentTransaction ft;
	public static int ItemPosition = 0;
	public static int FRAG_CHECK = 0;
	public static boolean defaultColor = false;

	public OnlineCoupons_NewAdapter(Context context, int textViewResourceId, ArrayList<OnlineCouponsEntry> aData) {

		super(context, textViewResourceId, aData);
		this.context = context;
		vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = aData;
		orgHeight = OnlineCoupons_Fragment.orgHeight;
		orgWidth = OnlineCoupons_Fragment.orgWidth;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final OnlineCouponsEntry entry = (OnlineCouponsEntry) getItem(position);

		// A null convertView means no recycled row is available, so the row is inflated and its
		// holder created; otherwise the else branch rebinds the existing holder's views.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.online_coupon_new_row, parent, false);

			 final ImageView image = (ImageView) convertView.findViewById(R.id.online_logo);
			 final TextView online_merchant_name = (TextView) convertView.findViewById(R.id.online_merchant_name);
			 TextView dottedText = (TextView) convertView.findViewById(R.id.dotted_text);
			
			 ViewHolder viewHolder = new ViewHolder(image, online_merchant_name, dottedText);

			convertView.setTag(viewHolder);
			
			 if (entry != null) {
				if (entry.getOfferCount().equals("1")) {
					dottedText.setText(entry.getOfferCount() + " Offer");
				} else {
					dottedText.setText(entry.getOfferCount() + " Offers");
				}
				online_merchant_name.setText(entry.getCompanyName());

			}
			 // The logo keeps a fixed height-to-width ratio of about 0.49 at 40% of the screen
			 // width; with orgWidth 1000 it becomes 400 x 196 after the int casts.
			 double new_Width = orgWidth * 0.40;
			 double new_Height = new_Width * 0.49142857142857144;
			 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) new_Width, (int) new_Height);
			params.setMargins(5, 10, 5, 10);
			 image.setLayoutParams(params);
			 image.setTag(entry);

			ImageCacheManager.getInstance().getImageLoader().get(entry.getLogoUrl(), new ImageLoader.ImageListener() {

				// Failures are ignored, leaving whatever image the view already showed.
				@Override
				public void onErrorResponse(VolleyError arg0) {

				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					// Volley can call onResponse first with a null bitmap while the request is
					// still loading, so only a non-null bitmap is used, and only if the tag is
					// still this exact entry (compared by identity).
					if (response.getBitmap() != null && image.getTag() == entry) {
					image.setImageBitmap(response.getBitmap());
					}

				}
			});
			 
		}
		else
		{
			// The holder was set as the plain tag when the row was first inflated in the branch
			// above, and this cast depends on that.
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			final ImageView image = viewHolder.getImage();
			final TextView online_merchant_name = viewHolder.getMerchantNameTextView();
			TextView dottedText = viewHolder.getCountTextView();
		
			if (entry.getOfferCount().equals("1")) {
				dottedText.setText(entry.getOfferCount() + " Offer");
			} else {
				dottedText.setText(entry.getOfferCount() + " Offers");
			}
			
			online_merchant_name.setText(entry.getCompanyName());
			// On a recycled row the image view keeps the previous entry's bitmap until this
			// entry's response arrives.
			image.setTag(entry);
			ImageCacheManager.getInstance().getImageLoader().get(entry.getLogoUrl(), new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {

				}
 
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					if(response.getBitmap()!=null && image.getTag() == entry)
					{
					image.setImageBitmap(response.getBitmap());
					}

				}
			});
		}
		
		// scroll direction picks the entry animation
		Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom
                : R.anim.down_from_top);
        // The animation restarts on every bind, including rebinds of the same position; because
        // lastPosition starts at -1, the first row shown (position 0) slides up from the bottom.
        convertView.startAnimation(animation);
        lastPosition = position;
		
		return convertView;

	}
	/**
	 * Last position bound, starting at -1 so that any first position counts as moving forward; a
	 * position equal to it picks the downward animation.
	 */
	private int lastPosition = -1;
	private class ViewHolder {

		 ImageView image;
		 TextView online_merchant_name;
		 TextView dottedText;

		public ViewHolder(ImageView image, TextView online_merchant_name, TextView dottedText) {

			this.image = image;
			this.online_merchant_name = online_merchant_name;
			this.dottedText = dottedText;

		}
		
		public ImageView getImage() {
			return image;
		}

		public TextView getMerchantNameTextView() {
			return online_merchant_name;
		}

		public TextView getCountTextView() {
			return dottedText;
		}

	}
}
