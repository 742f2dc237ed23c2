/*
 * Renders a list of MyOrdersEntry items as two kinds of rows for a PinnedSectionListView. getView
 * checks each entry's mHead flag. Header entries get the full order layout, with a button that
 * shows or hides its detail block, and other entries get a compact merchant, deal and cost row.
 * The list's view-type calls read each entry's mtype field instead, and type 1 is the type
 * reported as pinned.
 */
package com.dalmedor.adapters;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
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
import com.dalmedor.data.MyOrdersEntry;
import com.dalmedor.main.AppController;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Backed by the same ArrayList passed to the constructor, so getItem and getCount read that list
 * directly.
 */
public class MyOrdersAdapter extends ArrayAdapter<MyOrdersEntry> implements ConstantVariables, PinnedSectionListView.PinnedSectionListAdapter {
	public LayoutInflater vi;
	public static ListView ls ;
	View v ;
	public static String IDPass = ""; 
	public static boolean view_check = true;
	
	public static final int HDR_POS1 = 0;
	public static final int HDR_POS2 = 5;
	
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	private static final Integer LIST_HEADER = 0;
	private static final Integer LIST_ITEM = 1;
	/**
	 * Holds the caller's list reference; entries added to or removed from that list show up in the
	 * adapter.
	 */
	private ArrayList<MyOrdersEntry> mData;
	private TreeSet mSeparatorsSet = new TreeSet<MyOrdersEntry>();

	public static int ItemPosition = 0;
	public static boolean order_open = false;
	public static int FRAG_CHECK = 0;
	
	Button vd;
	public String CAT_COLOR_RED = "ColorCodeRed_";
	public String CAT_COLOR_GREEN = "ColorCodeGreen_";
	public String CAT_COLOR_BLUE = "ColorCodeBlue_";
	
	public static int red = 0;
	public static int green = 0;
	public static int blue = 0;
	
	public FragmentTransaction ft;
	Context context;
	ListView newList;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	
	/**
	 * Keeps the context because getView asks it for a LayoutInflater on each call; vi is fetched
	 * here but getView does not use it.
	 */
	public MyOrdersAdapter(Context context, int textViewResourceId,ArrayList<MyOrdersEntry> aList) {
		super(context, textViewResourceId, aList);
		this.context = context;
		vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = aList;
	}
	
	protected void prepareSections(int sectionsNumber) {
	}

	public static void onSectionAdded(MyOrdersEntry section, int sectionPosition) {
	}
	
	/**
	 * Builds a new row on each call rather than reusing convertView, so the expanded or collapsed
	 * state of a header row lives only in the view created here.
	 */
	public View getView(final int position, View convertView,ViewGroup parent) {
		ViewHolder holder ;
		ViewHolder_data holder_data ;
		// Opens a new transaction from the shared AppController.manager on every call and keeps it
		// in ft; nothing in this method commits it.
		ft = AppController.manager.beginTransaction();
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final MyOrdersEntry item = getItem(position);

		// Layout choice depends on mHead, while getItemViewType reports mtype, so the two fields
		// are separate inputs for the same entry.
		if (item.mHead) {
			final View rowView = inflater.inflate(R.layout.my_orders_row, parent, false);
			holder = new ViewHolder(rowView);
			
			// append adds after any text the inflated layout already holds, so label text defined
			// in my_orders_row comes before each value; for example a cost of 250 shows as that
			// text followed by ₹250.
			holder.cost.append("₹"+item.getCost());
			holder.customer_name.append(item.getCustomerName());
			holder.order_at.append(item.getOrderAt());
			holder.total_items.append(item.getTotalItems());
			holder.total_cost.append("₹"+item.getTotalCost());
			holder.payment_mode.append(item.getPaymentMode());
			holder.delivery_status.append(item.getDeliveryStatus());
			holder.deal_name.append(item.getDealName());
			holder.merchant_name.append(item.getMerchant_name());
			holder.view_order.setText("Order #"+item.getOrderId());
			// Each click flips orderLayout between GONE and VISIBLE, starting from whatever
			// visibility the layout declares.
			holder.view_order.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
	
					if(holder.orderLayout.getVisibility() == View.GONE){
						holder.orderLayout.setVisibility(View.VISIBLE);//expand order row
					}else{
						holder.orderLayout.setVisibility(View.GONE);//collapse order row
					}
					
				}
			});
			
			return rowView;
		} else {
			// Non-header entries use only merchant name, deal name and cost.
			final View rowView = inflater.inflate(R.layout.my_orders_data, parent, false);
			holder_data = new ViewHolder_data(rowView);
			
			holder_data.merchantName.append(item.getMerchant_name());
			holder_data.dealName.append(item.getDealName());
			holder_data.dealCost.append("₹"+item.getCost());		

			return rowView;
		}
	}
	
	/**
	 * Looks up every widget of a my_orders_row view once and applies the shared OpenSans typefaces
	 * from ConstantVariables.
	 */
	private class ViewHolder {

		TextView cost;
		TextView customer_name;
		TextView merchant_name;
		TextView total_cost;
		TextView order_at;
		TextView total_items;
		TextView payment_mode;
		TextView delivery_status;
		TextView deal_name;
		TextView order_id;
		LinearLayout orderLayout;
		Button view_order;

		public ViewHolder(View v){
			orderLayout = (LinearLayout)v.findViewById(R.id.order_layout);
			deal_name = (TextView) v.findViewById(R.id.my_order_dealName);
			cost = (TextView) v.findViewById(R.id.my_order_cost);
			customer_name = (TextView) v.findViewById(R.id.receiverName);
			merchant_name = (TextView) v.findViewById(R.id.my_order_merchantName);
			order_at = (TextView) v.findViewById(R.id.orderAt);
			total_cost = (TextView) v.findViewById(R.id.totalCost);
			total_items = (TextView) v.findViewById(R.id.totalItems);
			payment_mode = (TextView) v.findViewById(R.id.paymentMode);
			delivery_status = (TextView) v.findViewById(R.id.deliveryStatus);
			view_order = (Button) v.findViewById(R.id.view_order);
			
			deal_name.setTypeface(OpenSans_Regular);
			merchant_name.setTextSize(15);
			cost.setTypeface(OpenSans_Regular);
			customer_name.setTypeface(OpenSans_Regular);
			merchant_name.setTypeface(OpenSans_Bold);
			order_at.setTypeface(OpenSans_Regular);
			total_cost.setTypeface(OpenSans_Regular);
			total_items.setTypeface(OpenSans_Regular);
			payment_mode.setTypeface(OpenSans_Regular);
			delivery_status.setTypeface(OpenSans_Regular);
			
			// Stores the holder as the row's tag so it can be read back from the view later.
			v.setTag(this);
		}
	}
	/**
	 * Same lookup for the compact my_orders_data row; unlike ViewHolder it sets no typefaces.
	 */
	public class ViewHolder_data {
		TextView dealCost;
		TextView merchantName;
		TextView dealName;		

		public ViewHolder_data(View v){		
			dealCost = (TextView) v.findViewById(R.id.my_order_cost);
			merchantName = (TextView) v.findViewById(R.id.my_order_merchantName);
			dealName = (TextView) v.findViewById(R.id.my_order_dealName);
	
			v.setTag(this);
		}
	}
	/**
	 * Two row types: TYPE_ITEM (0) and TYPE_SEPARATOR (1).
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}
	
	/**
	 * Returns the entry's mtype as-is; it must be 0 or 1 to fall inside the count given by
	 * getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		return getItem(position).mtype;
	}

	/**
	 * Type 1, the same value as TYPE_SEPARATOR, is the only pinned type.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}
}
