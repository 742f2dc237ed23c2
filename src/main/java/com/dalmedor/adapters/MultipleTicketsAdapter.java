/*
 * Builds one list row per ticket option, with the deal name, a rupee-prefixed price, a quantity
 * spinner offering 1 to 20 and a buy button. Pressing buy writes the deal id and chosen quantity
 * into the static MyCart_Fragment.CART_URL, swaps a new cart fragment into the content frame on
 * the back stack, and dismisses the dialog held by EventDetails_Fragment. The quantity is shared
 * through the static cartItem_quantityEvent, which both the spinner listener and the buy handler
 * write.
 */
package com.dalmedor.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmedor.data.MultipleTicketsEntry;
import com.dalmedor.main.AppController;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.main.EventDetails_Fragment;
import com.dalmedor.main.MyCart_Fragment;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;

public class MultipleTicketsAdapter extends ArrayAdapter<MultipleTicketsEntry> implements ConstantVariables{
	Context context;
	public static String cartItem_quantityEvent="1";
	public String IMAGE_CHECK="ImageCheck";
	public static String method_add ="/add";
	public static ListView ls;
	public FragmentTransaction ft;
	public ArrayAdapter adapter;
	public ArrayList<String> strings;
	GradientDrawable shape;
	public MultipleTicketsAdapter(Context context, int textViewResourceId,ArrayList<MultipleTicketsEntry> entry) {
		super(context, textViewResourceId,entry);
		this.context=context;
		shape = (GradientDrawable) context.getResources().getDrawable(R.drawable.all_categories);	
		/*
		 * For Spinner
		 */
		strings= new ArrayList<String>();
		// Spinner labels are the strings "1" to "20", so spinner position p stands for quantity
		// p+1.
		for(int i=1;i<=20;i++)
		{
			strings.add(""+i);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		LayoutInflater  service = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		final MultipleTicketsEntry entry = (MultipleTicketsEntry) getItem(position);
		// A new row is inflated on every call, so the tag lookup below finds no holder and one is
		// built each time.
		View row=service.inflate(R.layout.event_tickets_row, parent,false);
		ViewHolder holder=(ViewHolder)row.getTag(R.id.id_holder);
		adapter=new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, strings);
		if(holder==null)
		{
			holder=new ViewHolder(row);
			row.setTag(R.id.id_holder,holder);
		}
		holder.DealName.setText(""+entry.getDealName());
		holder.Price.setText("\u20b9"+entry.getInitialCost());
		holder.spinner.setAdapter(adapter);
		(holder.buy).setFocusable(false);
		(holder.buy).setFocusableInTouchMode(false);
		(holder.spinner).setFocusable(false);
		(holder.spinner).setFocusableInTouchMode(false);
		// Held as final so the click handler reads the spinner's selection at the moment of the
		// click, not at bind time.
		final Spinner quantity = holder.spinner;
		holder.buy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ft = AppController.manager.beginTransaction();
						String eventId = (entry.getDealId());
						// Position is turned back into a quantity here, e.g. position 2 gives "3",
						// overwriting whatever the spinner listener stored last.
						cartItem_quantityEvent = "" + (quantity.getSelectedItemPosition() + 1);
						// The path ends with the deal id, the quantity and method_add, e.g. deal
						// id 57 and quantity 3 give ".../my_cart/57/3/add".
						MyCart_Fragment.CART_URL="https://www.shop.example/dealapi/my_cart/"+eventId+"/"+cartItem_quantityEvent+method_add;
						MyCart_Fragment.MY_CART_URL_CHECK=false;
						ft.replace(R.id.content_frame, new MyCart_Fragment());
						ft.addToBackStack(null);
						// Allowing state loss lets the commit go through even after the activity
						// has saved its state, at the cost of the change not surviving a restore.
						ft.commitAllowingStateLoss();
						// The ticket dialog is closed only after the cart transaction has been
						// queued.
						EventDetails_Fragment.myAlertDialog.dismiss();
					}
		});

		holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

        {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) 
			{								
				// Android also fires this for the initial selection once the spinner is laid out,
				// so binding a row resets the shared quantity to "1".
				cartItem_quantityEvent= ""+(position+1);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		}); 
		return row;
	}
	
	
	/**
	 * Looks up the row's views and applies the fonts from ConstantVariables and fixed text sizes
	 * once per row.
	 */
	private class ViewHolder {		
		TextView DealName,Price;
		Button buy;
		Spinner spinner;
		public ViewHolder(View v) {
			super();
			Price=(TextView)v.findViewById(R.id.price);
			DealName = (TextView) v.findViewById(R.id.dealName);
			buy = (Button) v.findViewById(R.id.buy);
			spinner = (Spinner) v.findViewById(R.id.quantity_event);
			Price.setTypeface(OpenSans_Bold);
			DealName.setTypeface(OpenSans_Regular);
			buy.setTypeface(OpenSans_Regular);
			DealName.setTextSize(14);
			Price.setTextSize(16);
			v.setTag(this);
		}
	}
	
	/**
	 * With a single view type, every recycled row is treated as interchangeable.
	 */
	@Override
	public int getViewTypeCount() {	
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}
}
