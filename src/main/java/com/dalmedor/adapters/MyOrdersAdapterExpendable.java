/*
 * Feeds an expandable list of a user's orders: each group is one order id, and its children are
 * one summary row followed by one row per ordered item. Per-order data comes in as parallel
 * two-dimensional String arrays indexed by group position and then item position. getChildView
 * maps child 0 to column 0 of those arrays for the summary and child n (n ≥ 1) to column n-1 for
 * the items. Item rows carry a print button that opens a coupon print page in another app through
 * an ACTION_VIEW intent. The constructor also reads the stored login from
 * AppController.LoginPreferences and derives hash_key, which those print links send.
 */
package com.dalmedor.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmedor.data.MyOrdersEntry;
import com.dalmedor.main.AppController;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Group data comes from _listDataHeader (order ids, shown as the header text) and
 * _listDataHeaderChildCount (item counts as decimal strings at the same positions).
 */
public class MyOrdersAdapterExpendable extends BaseExpandableListAdapter implements ConstantVariables {
	private Context _context;
	private List<String> _listDataHeader;
    private List<String> _listDataHeaderChildCount;
    private HashMap<String, List<String>> _listDataChild;
    public String[] m_my_order_id;
	/**
	 * These 200×200 allocations are replaced by the caller's arrays in the constructor, so actual
	 * sizes and contents are whatever the caller passes; the adapter reads the caller's arrays
	 * directly.
	 */
	public String[][] m_my_order_customerName = new String[200][200];
	public String[][] m_my_order_orderAt = new String[200][200];
	public String[][] m_my_order_totalItems = new String[200][200];
	public String[][] m_my_order_totalCost = new String[200][200];
	public String[][] m_my_order_couponId = new String[200][200];
	public String[][] m_my_order_deliveryStatus = new String[200][200];
	public String[][] m_my_order_paymentMode = new String[200][200];
	public String[][] m_my_order_dealName = new String[200][200];
	public String[][] m_my_order_merchantName = new String[200][200];
	public String[][] m_my_order_cost = new String[200][200];
	public String[][] m_my_order_source = new String[200][200];
	/**
	 * Stored from the constructor argument but not read by any method here.
	 */
	public ArrayList<MyOrdersEntry> childData;	
	/**
	 * Reassigned each time an item row is built, so it refers to the WebView of the most recently
	 * created item row.
	 */
	public WebView print_web;
	public String username = "";
	public String password = "";
	/**
	 * Computed once in the constructor; a later change to the stored username or password is not
	 * reflected until a new adapter is made.
	 */
	public String hash_key = "";
	public String ApiKey = "YOUR_API_KEY";
	 
	/**
	 * Argument order differs from the field order (merchant name and deal name come first), so
	 * callers must match this parameter list exactly.
	 */
	public MyOrdersAdapterExpendable(Context context, List<String> listDataHeader, List<String> listDataHeaderChildCount, 
			ArrayList<MyOrdersEntry> listChildData,
			String[][] m_my_order_merchantName, String[][] m_my_order_dealName, 
			String[][] m_my_order_couponId, String[][] m_my_order_cost, 
			String[][] m_my_order_customerName, String[][] m_my_order_orderAt, 
			String[][] m_my_order_totalCost, String[][] m_my_order_deliveryStatus, 
			String[][] m_my_order_paymentMode, String[][] m_my_order_totalItems,
			String[][] m_my_order_source) {
    	this._context = context;
        this._listDataHeader = listDataHeader;
        this.childData = listChildData;
        this._listDataHeaderChildCount = listDataHeaderChildCount;
        this.m_my_order_merchantName = m_my_order_merchantName;
        this.m_my_order_dealName = m_my_order_dealName;
        this.m_my_order_couponId = m_my_order_couponId;
        this.m_my_order_cost = m_my_order_cost;
        this.m_my_order_customerName = m_my_order_customerName;
        this.m_my_order_orderAt = m_my_order_orderAt;
        this.m_my_order_totalCost = m_my_order_totalCost;
        this.m_my_order_deliveryStatus = m_my_order_deliveryStatus;
        this.m_my_order_paymentMode = m_my_order_paymentMode;
        this.m_my_order_totalItems = m_my_order_totalItems;
        this.m_my_order_source =  m_my_order_source;
        
    	// Passes the concatenation username + password + ApiKey to AppController.md5Java; a
    	// missing preference reads as the empty default.
    	password = AppController.LoginPreferences.getString("password", "");
		username = AppController.LoginPreferences.getString("username", "");
		hash_key = AppController.md5Java(username+password+ApiKey);
    }
    
    /**
     * Returns null for every position; getChildView reads its data from the arrays instead.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return null;
    }

    /**
     * Child ids are plain positions, unique only within a group, which fits hasStableIds returning
     * false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Builds a new view on each call without reusing convertView, and chooses the layout by
     * position: 0 gives the order summary, and any other position gives one item row that reads
     * column childPosition-1.
     */
    @Override
    public View getChildView(final  int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        
    	final String childText = (String) getChild(groupPosition, childPosition);
    	View view ;
    	
    	// Summary row: reads column 0 of each array, so for group 2 it shows
    	// m_my_order_customerName[2][0] and so on.
    	if(childPosition == 0){
    		LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		view = infalInflater.inflate(R.layout.my_orders_row, null);
    		TextView deal_name = (TextView) view.findViewById(R.id.my_order_dealName);
    		TextView cost = (TextView) view.findViewById(R.id.my_order_cost);
    		TextView customer_name = (TextView) view.findViewById(R.id.receiverName);
    		TextView merchant_name = (TextView) view.findViewById(R.id.my_order_merchantName);
    		TextView order_at = (TextView) view.findViewById(R.id.orderAt);
    		TextView total_cost = (TextView) view.findViewById(R.id.totalCost);
    		TextView total_items = (TextView) view.findViewById(R.id.totalItems);
    		TextView payment_mode = (TextView) view.findViewById(R.id.paymentMode);
    		TextView delivery_status = (TextView) view.findViewById(R.id.deliveryStatus);
    		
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
    		
    		// A null source is treated like an empty or "null" source: cash on delivery, with the
    		// delivery status shown.
    		if(m_my_order_source[groupPosition][childPosition]==null){
    			delivery_status.setVisibility(View.VISIBLE);
    			payment_mode.setText("Payment Mode: Cash On Delivery");
    			// A status of "0" means undelivered; any other non-null value, such as "1", shows
    			// Delivered, and null shows "--".
    			if(m_my_order_deliveryStatus[groupPosition][childPosition]!= null){
	    			if(m_my_order_deliveryStatus[groupPosition][childPosition].equals("0")){
	    				delivery_status.setText("Delivery Status: Undelivered");
	    			}else{
	    				delivery_status.setText("Delivery Status: Delivered");
	    			}
    			}else{
    				delivery_status.setText("Delivery Status: --");
    			}
    		} else if(!m_my_order_source[groupPosition][childPosition].equals("") && !m_my_order_source[groupPosition][childPosition].equals("null")) {
    			delivery_status.setVisibility(View.GONE);
    			payment_mode.setText("Payment Mode: "+m_my_order_paymentMode[groupPosition][childPosition]);	
    		} else {	
	    		delivery_status.setVisibility(View.VISIBLE);
	    		payment_mode.setText("Payment Mode: Cash On Delivery");
	    		if(m_my_order_deliveryStatus[groupPosition][childPosition] == null){
	    			delivery_status.setText("Delivery Status: --");
	    		}else if(m_my_order_deliveryStatus[groupPosition][childPosition].equals("0")){
	        		delivery_status.setText("Delivery Status: Undelivered");
	        	}else{
	        		delivery_status.setText("Delivery Status: Delivered");
	        	}
    		} 

        	// String concatenation turns a null array cell into the text "null" here rather than
        	// throwing.
        	customer_name.setText("Receiver Name: "+m_my_order_customerName[groupPosition][childPosition]);
        	order_at.setText("Ordered At: "+m_my_order_orderAt[groupPosition][childPosition]);
        	total_items.setText("Total Items: "+m_my_order_totalItems[groupPosition][childPosition]);
        	total_cost.setText("Total Cost: ₹"+m_my_order_totalCost[groupPosition][childPosition]);
        	                      	
        	return view;
            
        }	
    	else if(childPosition == 1 ){
    		LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		view = infalInflater.inflate(R.layout.my_orders_data, null);
    		print_web = (WebView)view.findViewById(R.id.print_webview);
    		print_web.getSettings().setJavaScriptEnabled(true);
    		print_web.getSettings().setLoadsImagesAutomatically(true);
    		print_web.getSettings().setDomStorageEnabled(true);
    		print_web.setScrollBarStyle(0);
    		ImageView print = (ImageView)view.findViewById(R.id.print);
    		// The print button is hidden only when the source is exactly ""; null and any other
    		// value keep it visible.
    		if(m_my_order_source[groupPosition][childPosition-1]!=null){
    			if(m_my_order_source[groupPosition][childPosition-1].equals("")){
	    			print.setVisibility(View.GONE);
	    		}else{
	    			print.setVisibility(View.VISIBLE);
	    		}
    		} else{
    			print.setVisibility(View.VISIBLE);
    		}
    		// The index is captured now, but the coupon id and the stored username and session id
    		// are read when the button is clicked.
    		print.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					
					// Builds a print_coupon URL with couponId, usr, TDuid (the stored session_id)
					// and hash_key as query parameters and hands it to any app that handles
					// ACTION_VIEW for it.
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://www.shop.example/dealengine/print_coupon?couponId="+m_my_order_couponId[groupPosition][childPosition-1]+"&&usr="+AppController.LoginPreferences.getString("username", "")+"&TDuid="+AppController.LoginPreferences.getString("session_id", "")+"&hash_key="+hash_key));
						_context.startActivity(i);

				}
        		
        	});
    		TextView deal_name = (TextView) view.findViewById(R.id.my_order_dealName);
    		TextView cost = (TextView) view.findViewById(R.id.my_order_cost);
    		TextView merchant_name = (TextView) view.findViewById(R.id.my_order_merchantName);
    		merchant_name.setTypeface(OpenSans_Bold);
    		deal_name.setTypeface(OpenSans_Regular);
    		cost.setTypeface(OpenSans_Regular);
    		merchant_name.setText(m_my_order_merchantName[groupPosition][childPosition-1]);
    		deal_name.setText(m_my_order_dealName[groupPosition][childPosition-1]);
    		cost.setText("₹"+m_my_order_cost[groupPosition][childPosition-1]);

        	return view;
    	} 	    		
    	else {
    		LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		view = infalInflater.inflate(R.layout.my_orders_data, null);
    		ImageView print = (ImageView)view.findViewById(R.id.print);
    		// Calling equals on the literal keeps a null source from throwing, and null leaves the
    		// button visible, matching the position-1 branch.
    		if("".equals(m_my_order_source[groupPosition][childPosition-1])){
    			print.setVisibility(View.GONE);
    		}else{
    			print.setVisibility(View.VISIBLE);
    		}
    		print_web = (WebView)view.findViewById(R.id.print_webview);
    		print_web.getSettings().setJavaScriptEnabled(true);
    		print_web.getSettings().setLoadsImagesAutomatically(true);
    		print_web.getSettings().setDomStorageEnabled(true);
    		print_web.setScrollBarStyle(0);
    		print.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://www.shop.example/dealengine/print_coupon?couponId="+m_my_order_couponId[groupPosition][childPosition-1]+"&&usr="+AppController.LoginPreferences.getString("username", "")+"&TDuid="+AppController.LoginPreferences.getString("session_id", "")+"&hash_key="+hash_key));
						_context.startActivity(i);

				}
        		
        	});
    		TextView deal_name = (TextView) view.findViewById(R.id.my_order_dealName);
    		TextView cost = (TextView) view.findViewById(R.id.my_order_cost);
    		TextView merchant_name = (TextView) view.findViewById(R.id.my_order_merchantName);
    		merchant_name.setTypeface(OpenSans_Bold);
    		deal_name.setTypeface(OpenSans_Regular);
    		cost.setTypeface(OpenSans_Regular);
    		merchant_name.setText(m_my_order_merchantName[groupPosition][childPosition-1]);
    		deal_name.setText(m_my_order_dealName[groupPosition][childPosition-1]);
    		cost.setText("₹"+m_my_order_cost[groupPosition][childPosition-1]);
        return view;
    	}
    }

    /**
     * Integer.parseInt throws NumberFormatException if the stored count is not a plain integer,
     * and that count must not exceed the number of array columns filled for the group.
     */
    @Override
    public int getChildrenCount(int groupPosition){
    	// one summary row plus one row per ordered item
    	int size = Integer.parseInt(this._listDataHeaderChildCount.get(groupPosition))+1;
        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Reuses convertView when given; the header text and the arrow image are set again on every
     * call, so a reused view never keeps another group's values.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        
    	String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }
 
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        ImageView indicator = (ImageView) convertView.findViewById(R.id.group_indicator);
        // down_arrow_white_1 marks an expanded group and down_arrow_white a collapsed one.
        if(isExpanded){
        	indicator.setImageResource(R.drawable.down_arrow_white_1);
        }else{
        	indicator.setImageResource(R.drawable.down_arrow_white);
        }
        lblListHeader.setTypeface(null, Typeface.BOLD);
        // The order id from _listDataHeader, prefixed as "Order #".
        lblListHeader.setText("Order #"+headerTitle);
 
        return convertView;
    }

    /**
     * Ids are positions, so they change when groups are reordered or removed.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Every child row, summary or item, accepts selection.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
