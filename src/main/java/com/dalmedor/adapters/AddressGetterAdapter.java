/*
 * Binds each saved address to an address_getter_row. getView inflates a row and builds its
 * ViewHolder only when no recycled view is given; otherwise it takes the holder back from the
 * view's tag. setPart then fills or hides each of the four text views for the entry's value.
 */
package com.dalmedor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalmedor.data.AddressGetterEntry;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;

/**
 * The saved delivery addresses of AddressGetter_Fragment, one row each: receiver, address, city
 * and mobile. Parts saved as "" (the e-wallet and net-banking forms have no address) are hidden.
 */
public class AddressGetterAdapter extends ArrayAdapter<AddressGetterEntry> implements ConstantVariables {

	private LayoutInflater inflater;

	public AddressGetterAdapter(Context context, int textViewResourceId,
			ArrayList<AddressGetterEntry> aList) {
		super(context, textViewResourceId, aList);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.address_getter_row, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			// A recycled row was inflated by this adapter, so its tag is the ViewHolder set in the
			// holder's constructor.
			holder = (ViewHolder) convertView.getTag();
		}
		AddressGetterEntry entry = getItem(position);

		setPart(holder.receiverName, entry.getReceiverName());
		setPart(holder.address, entry.getAddress());
		setPart(holder.city, entry.getCity());
		setPart(holder.mobile, entry.getMobile());
		return convertView;
	}

	/**
	 * A null or "" part is hidden with GONE rather than INVISIBLE, so the row closes up. For
	 * example, an e-wallet address keeps only the lines that hold text.
	 */
	private void setPart(TextView view, String text) {
		if (text == null || text.equals("")) {
			view.setVisibility(View.GONE);
		} else {
			// This must be set again on each bind because the row may be recycled from one where
			// this part was hidden.
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}

	private class ViewHolder {
		TextView receiverName, address, city, mobile;

		public ViewHolder(View v) {
			receiverName = (TextView) v.findViewById(R.id.address_receiver_name);
			address = (TextView) v.findViewById(R.id.address_text);
			city = (TextView) v.findViewById(R.id.address_city);
			mobile = (TextView) v.findViewById(R.id.address_mobile);
			receiverName.setTypeface(OpenSans_Bold);
			address.setTypeface(OpenSans_Regular);
			city.setTypeface(OpenSans_Regular);
			mobile.setTypeface(OpenSans_Regular);
			// Without the tag, getView could not find the holder when the row is reused.
			v.setTag(this);
		}
	}

}
