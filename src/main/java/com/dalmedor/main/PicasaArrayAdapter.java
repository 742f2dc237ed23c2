/*
 * Binds a list of PicasaEntry records to rows of a pinned-section ListView, using one of three
 * layouts: deal rows with a network thumbnail and text fields, a top header with a title and an
 * optional icon, and colored section headers. The constructor fixes the section-header color once,
 * either from static state in other screens or from shared preferences, and reads the screen width
 * that sizes the thumbnails. getView picks the layout for each position from the entry's header
 * flags. getItemViewType and isItemViewTypePinned use the entry's type field, so
 * PinnedSectionListView can keep SECTION rows stuck at the top. Binding a deal row also writes its
 * id and position into static fields and passes the id to CategoryDetail_Fragment.
 */
package com.dalmedor.main;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hb.views.PinnedSectionListView;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class PicasaArrayAdapter extends ArrayAdapter<PicasaEntry> implements
		ConstantVariables, PinnedSectionListView.PinnedSectionListAdapter {

	public static final int HDR_POS1 = 0;
	public static final int HDR_POS2 = 5;

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	/**
	 * Two view types exist, ITEM (0) and SECTION (1), and every value that getItemViewType returns
	 * has to be below this count.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	private TreeSet mSeparatorsSet = new TreeSet();
	public LayoutInflater vi;
	Context context;
	private ArrayList<PicasaEntry> mData;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	ListView newList;
	View v;
	Button vd;
	public static ListView ls;
	/**
	 * Overwritten with the deal id each time a deal row is bound, so it holds the id of the most
	 * recently drawn deal row.
	 */
	public static String IDPass = "";
	public static boolean view_check = true;
	private static final Integer LIST_HEADER = 0;
	private static final Integer LIST_ITEM = 1;
	/**
	 * Overwritten on each deal-row bind with getItemId(position), and ArrayAdapter returns the
	 * position itself as the id.
	 */
	public static int ItemPosition = 0;
	public static int FRAG_CHECK = 0;

    /**
     * When this is true and no category-wide color is active, the constructor uses the fixed color
     * red 233, green 0, blue 3 for section headers.
     */
    public static boolean defaultColor=false;
    public FragmentTransaction ft;
	protected void prepareSections(int sectionsNumber) {

	}

	public static void onSectionAdded(PicasaEntry section, int sectionPosition) {

	}

	/**
	 * These are prefixes of shared-preference keys, and the color index from DalmedorHomeFragment
	 * is appended to them, so index 2 reads the key ColorCodeRed_2.
	 */
	public String CAT_COLOR_RED = "ColorCodeRed_";
	public String CAT_COLOR_GREEN = "ColorCodeGreen_";
	public String CAT_COLOR_BLUE = "ColorCodeBlue_";
	public int red, green, blue;
	public int orgHeight = 0;
	public int orgWidth = 0;

	/**
	 * The list passed in is kept as mData, and getView indexes it by position alongside getItem,
	 * so both have to describe the same rows.
	 */
	public PicasaArrayAdapter(Context context, int textViewResourceId,
			ArrayList<PicasaEntry> aList) {
		super(context, textViewResourceId, aList);
		this.context = context;

		// The color source is chosen in priority order: first the category-list screen's own
		// color, then the fixed default, then the colors saved for the current index in
		// preferences.
		if(Act_NetworkListView_Fragment.allCategories_check){
			red = Act_NetworkListView_Fragment.red;
			green = Act_NetworkListView_Fragment.green;
			blue = Act_NetworkListView_Fragment.blue;
		}
		else if (defaultColor) {
			red = 233;
			green = 0;
			blue = 3;
		} else {
			// When a key is missing, each channel falls back to 0xe9, 0x00 and 0x03, which are the
			// same 233, 0, 3 as the default branch.
			red = AppController.SharedPref.getInt(CAT_COLOR_RED + DalmedorHomeFragment.colorIndexPass, 0xe9);
			green = AppController.SharedPref.getInt(CAT_COLOR_GREEN + DalmedorHomeFragment.colorIndexPass, 0x00);
			blue = AppController.SharedPref.getInt(CAT_COLOR_BLUE + DalmedorHomeFragment.colorIndexPass, 0x03);
		}
		orgHeight = MainActivity.orgHeight;
		orgWidth = MainActivity.orgWidth;
		vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mData = aList;

	}

	/**
	 * The row is built in two passes. The first pass runs only when there is no recycled view, and
	 * the second runs on every call and produces the view that is returned.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ft = AppController.manager.beginTransaction();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = null;
		PicasaEntry entry = getItem(position);

		// With no recycled view, this inflates the layout that matches the entry kind and tags it
		// with a holder made from the views it finds.
		if (convertView == null) {

			if (!mData.get(position).isGroupHeader()) {
				rowView = inflater.inflate(R.layout.deal_row, parent, false);
				NetworkImageView image = (NetworkImageView) rowView
						.findViewById(R.id.iv_thumb);
				TextView deal_name = (TextView) rowView
						.findViewById(R.id.deal_name);
				TextView cost = (TextView) rowView.findViewById(R.id.cost);
				TextView location = (TextView) rowView
						.findViewById(R.id.location);
				TextView merchant_name = (TextView) rowView
						.findViewById(R.id.merchant_name);
				rowView.setTag(new ViewHolder(image, deal_name, cost, location,
						merchant_name));
				// Thumbnail fills most of the screen width with a 4:5.4 aspect ratio
				double n = orgWidth* 0.935;
				double new_width = n;
				// 4 / 5.4 is floating-point division because 5.4 is a double, giving about 0.741.
				// With orgWidth 1080 the width is 1009.8 and the height 748, truncated to 1009 by
				// 748 pixels.
				double new_height = new_width * (4 / 5.4);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) new_width, (int) new_height);
				params.setMargins(5, 10, 5, 10);
				// The placeholder is set first and stays in place when the URL is null. When there
				// is a URL, NetworkImageView loads it through the shared Volley ImageLoader.
				image.setImageResource(R.drawable.default_new);

				if (entry.getThumbnailUrl() != null) {
					image.setLayoutParams(params);
					image.setImageUrl(entry.getThumbnailUrl(),
							ImageCacheManager.getInstance()
									.getImageLoader());
				} else {
					image.setImageResource(R.drawable.default_new);
				}

				deal_name.setText(Html.fromHtml(entry.getDeal_name()));
				location.setText(Html.fromHtml(entry.getLocation()));
				merchant_name.setText(Html.fromHtml(entry.getMerchant_name()));
				// A cost that is null, empty or the literal string "null" shows as blank rather
				// than as the text null.
				if (entry.getCost() == null || entry.getCost().equals("")
						|| entry.getCost().equals("null")
						|| entry.getCost().equals(null)) {
					cost.setText("");
				} else {
					cost.setText("" + entry.getCost());
				}
				// Each bound deal row overwrites the static id and passes it to
				// CategoryDetail_Fragment.finalURL.
				IDPass = entry.getDeal_id();
				CategoryDetail_Fragment.finalURL(IDPass);
				int x = (int) getItemId(position);

				ItemPosition = x;

			} else if (mData.get(position).isGroupHeader()) {
				if (mData.get(position).getTopHeader()) {
					rowView = inflater.inflate(R.layout.header_name, parent,
							false);

					TextView header_name = (TextView) rowView
							.findViewById(R.id.top_header_name);
					NetworkImageView header_image = (NetworkImageView) rowView
							.findViewById(R.id.header_image);
					rowView.setTag(new ViewHolder_TopHeader(header_image,
							header_name));

					// The screen flags are checked one after another, so when several are set the
					// later ones win. The last two flags both hide the icon.
					if (Search_ListView_Fragment.header_check) {
						header_image.setVisibility(View.VISIBLE);
						header_image.setBackgroundDrawable(context
								.getResources().getDrawable(
										R.drawable.search_big_icon));
					}

					if (BrowseBy_ListView_Fragment.header_check) {
						header_image.setVisibility(View.VISIBLE);
						header_image.setBackgroundDrawable(context
								.getResources().getDrawable(
										R.drawable.browse_by_icon));

					}
					if (DealsNearMe.header_check) {
						header_image.setVisibility(View.GONE);
					}
					if (Act_NetworkListView_Fragment.header_check) {
						header_image.setVisibility(View.GONE);
						header_image.setImageUrl("https://www.dealsite.example/images/mobile/"
								+ Act_NetworkListView_Fragment.FinalThumbnailURL,
								ImageCacheManager.getInstance()
										.getImageLoader());
					}

					header_name.setText(entry.getTitle());

				} else if (!mData.get(position).getTopHeader()) {
					rowView = inflater.inflate(R.layout.test_list_item_layout,
							parent, false);

					TextView text_header = (TextView) rowView
							.findViewById(R.id.Pager_header);
					rowView.setTag(new ViewHolder_Header(text_header));
					text_header.setClickable(false);
					text_header.setTypeface(OpenSans_Regular);

					text_header.setText(entry.getTitle());

					text_header.setTextColor(Color.WHITE);
					// An error type of 0 gives the category color and 1 gives gray. Any other
					// value keeps the layout's own background.
					if (entry.getErrorType() == 0) {
						text_header.setBackgroundColor(Color.rgb(red, green,
								blue));
					} else if (entry.getErrorType() == 1) {
						text_header.setBackgroundColor(Color.GRAY);

					}
				}

			}

		} else if (!mData.get(position).isGroupHeader()) {

			ViewHolder holder = convertView.getTag() instanceof ViewHolder ? (ViewHolder) convertView.getTag() : null;

		}

		// This pass inflates a new row on every call, and the view returned is always the one
		// built here, whether or not a row was inflated above or convertView was supplied.
		if (!mData.get(position).isGroupHeader()) {
			rowView = inflater.inflate(R.layout.deal_row, parent, false);
			// A freshly inflated row carries no keyed tag, so a holder is always built here. It is
			// stored both as the plain tag, inside the constructor, and under R.id.id_holder.
			ViewHolder holder = (ViewHolder) rowView.getTag(R.id.id_holder);

			if (holder == null) {
				holder = new ViewHolder(rowView);
				rowView.setTag(R.id.id_holder, holder);
			}
			// This uses the same sizing as the first pass: 93.5% of the screen width, with the
			// height at 4/5.4 of that width.
			double n = orgWidth * 0.935;
			double new_width = n;
			double new_height = new_width * (4 / 5.4);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) new_width, (int) new_height);
			params.setMargins(5, 10, 5, 10);
			holder.image.setImageResource(R.drawable.default_new);

			if (entry.getThumbnailUrl() != null) {
				holder.image.setLayoutParams(params);
				holder.image.setImageUrl(entry.getThumbnailUrl(),
						ImageCacheManager.getInstance().getImageLoader());
			} else {
				holder.image.setImageResource(R.drawable.default_new);
			}

			holder.deal_name.setText(Html.fromHtml(entry.getDeal_name()));
			holder.location.setText(Html.fromHtml(entry.getLocation()));
			holder.merchant_name.setText(Html.fromHtml(entry.getMerchant_name()));
			if (entry.getCost() == null || entry.getCost().equals("")
					|| entry.getCost().equals("null")
					|| entry.getCost().equals(null)) {
				holder.cost.setText("");
			} else {
				holder.cost.setText("" + entry.getCost());
			}
			IDPass = entry.getDeal_id();
			CategoryDetail_Fragment.finalURL(IDPass);
			int x = (int) getItemId(position);

			ItemPosition = x;

		} else if (mData.get(position).isGroupHeader()) {
			if (mData.get(position).getTopHeader()) {
				rowView = inflater.inflate(R.layout.header_name, parent, false);

				// The holder's View constructor also applies the regular font to the title and
				// sets itself as the row's plain tag.
				ViewHolder_TopHeader holder = (ViewHolder_TopHeader) rowView
						.getTag(R.id.id_topHeader);
				if (holder == null) {
					holder = new ViewHolder_TopHeader(rowView);
					rowView.setTag(R.id.id_topHeader, holder);

				}
				if (Search_ListView_Fragment.header_check) {
					holder.header_image.setVisibility(View.VISIBLE);
					holder.header_image.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.search_big_icon));
				}

				if (BrowseBy_ListView_Fragment.header_check) {
					holder.header_image.setVisibility(View.VISIBLE);
					holder.header_image.setBackgroundDrawable(context
							.getResources().getDrawable(
									R.drawable.browse_by_icon));

				}
				if (DealsNearMe.header_check) {
					holder.header_image.setVisibility(View.GONE);
				}
				// This sets the header image URL from the category screen's thumbnail name while
				// the view stays hidden.
				if (Act_NetworkListView_Fragment.header_check) {
					holder.header_image.setVisibility(View.GONE);
					holder.header_image.setImageUrl("https://www.dealsite.example/images/mobile/"
							+ Act_NetworkListView_Fragment.FinalThumbnailURL,
							ImageCacheManager.getInstance().getImageLoader());
				}
				entry.getTitle();
				holder.header_name.setText(entry.getTitle());

			} else if (!mData.get(position).getTopHeader()) {

				rowView = inflater
						.inflate(R.layout.test_list_item_layout, parent, false);

				// The holder's View constructor applies the regular font as well, so the font ends
				// up being set twice on this TextView.
				ViewHolder_Header holder = (ViewHolder_Header) rowView
						.getTag(R.id.id_holderHeader);
				if (holder == null) {
					holder = new ViewHolder_Header(rowView);
					rowView.setTag(R.id.id_holderHeader, holder);
				}

				holder.text_header.setClickable(false);
				holder.text_header.setTypeface(OpenSans_Regular);

				holder.text_header.setText(entry.getTitle());

				holder.text_header.setTextColor(Color.WHITE);
				if (entry.getErrorType() == 0) {
					holder.text_header.setBackgroundColor(Color.rgb(red, green,
							blue));
				} else if (entry.getErrorType() == 1) {
					holder.text_header.setBackgroundColor(Color.GRAY);

				}
			}
		}
		// rowView is never null at this point, because the header checks come in true/false pairs
		// that cover every entry.
		return rowView;

	}

	/**
	 * Holds the single TextView of a section-header row. The View constructor also applies the
	 * regular font and tags the row with the holder itself.
	 */
	private class ViewHolder_Header {

		TextView text_header;

		public ViewHolder_Header(View v) {

			text_header = (TextView) v.findViewById(R.id.Pager_header);

			text_header.setTypeface(OpenSans_Regular);

			v.setTag(this);

		}

		public ViewHolder_Header(TextView text_header) {
			this.text_header = text_header;
		}

		public TextView getTextHeaderTextView() {
			return text_header;
		}

	}

	/**
	 * Holds the title and icon views of the top-header row. The View constructor sets the title
	 * font and tags the row with the holder.
	 */
	private class ViewHolder_TopHeader {

		TextView header_name;
		NetworkImageView header_image;

		public ViewHolder_TopHeader(View v) {

			header_name = (TextView) v.findViewById(R.id.top_header_name);
			header_image = (NetworkImageView) v.findViewById(R.id.header_image);

			header_name.setTypeface(OpenSans_Regular);

			v.setTag(this);

		}

		public ViewHolder_TopHeader(NetworkImageView header_image,
				TextView header_name) {

			this.header_image = header_image;
			this.header_name = header_name;

		}

		public NetworkImageView getImage() {
			return header_image;
		}

		public TextView getHeaderNameTextView() {
			return header_name;
		}

	}

	/**
	 * ListView keeps one recycling pool per view type, so this count has to cover every mtype
	 * value in the data, which here is 0 and 1.
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// This uses the entry's mtype rather than its header flag, so headers built with the
		// one-argument PicasaEntry constructor keep type 0 and share the ITEM pool.
		return ((PicasaEntry) getItem(position)).mtype;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only entries whose type is SECTION stay pinned at the top while the list scrolls.
		return viewType == PicasaEntry.SECTION;
	}

	/**
	 * Caches the views of a deal row. The View constructor also looks up a list and a progress
	 * bar, sets fonts (bold for the merchant name) and tags the row with the holder. The
	 * five-argument constructor only stores views that have already been found.
	 */
	private class ViewHolder {

		NetworkImageView image;
		TextView deal_name;
		TextView cost;
		TextView location;
		TextView merchant_name;
		ProgressBar progress;
		ListView listView;

		public ViewHolder(View v) {

			image = (NetworkImageView) v.findViewById(R.id.iv_thumb);
			deal_name = (TextView) v.findViewById(R.id.deal_name);
			cost = (TextView) v.findViewById(R.id.cost);
			location = (TextView) v.findViewById(R.id.location);
			merchant_name = (TextView) v.findViewById(R.id.merchant_name);

			listView = (ListView) v.findViewById(R.id.lv_picasa);
			progress = (ProgressBar) v.findViewById(R.id.progressBar);

			deal_name.setTypeface(OpenSans_Regular);
			cost.setTypeface(OpenSans_Regular);
			location.setTypeface(OpenSans_Regular);
			merchant_name.setTypeface(OpenSans_Bold);

			v.setTag(this);

		}

		public ViewHolder(NetworkImageView image, TextView deal_name,
				TextView cost, TextView location, TextView merchant_name) {

			this.image = image;
			this.deal_name = deal_name;
			this.cost = cost;
			this.location = location;
			this.merchant_name = merchant_name;

		}

		public NetworkImageView getImage() {
			return image;
		}

		public TextView getMerchantNameTextView() {
			return merchant_name;
		}

		public TextView getDealNameView() {
			return deal_name;
		}

		public TextView getCostView() {
			return cost;
		}

		public TextView getLocationView() {
			return location;
		}

	}
}
