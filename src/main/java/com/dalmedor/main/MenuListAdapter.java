/*
 * Feeds the navigation drawer list, choosing one of two title and icon array pairs by the stored
 * loginCheck flag. The flag is read on every call, so count, items and rows follow the current
 * login state. Each row is a title and icon, except one row that shows a +1 button instead.
 */
package com.dalmedor.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.dalmedor.tdnew.R;

public class MenuListAdapter extends BaseAdapter implements ConstantVariables {

	Context context;
	String[] mTitleLogin;
	String[] mTitleLogout;
	int[] mIconLogin;
	int[] mIconLogout;
	LayoutInflater inflater;

	/**
	 * Each icon array must be at least as long as its matching title array, since getView indexes
	 * both by position.
	 */
	public MenuListAdapter(Context context, String[] mTitleLogin,
			String[] mTitleLogout, int[] mIconLogin, int[] mIconLogout) {
		this.context = context;
		this.mTitleLogin = mTitleLogin;
		this.mTitleLogout = mTitleLogout;
		this.mIconLogin = mIconLogin;
		this.mIconLogout = mIconLogout;
	}

	public int getCount() {
		// When the flag is false the mTitleLogin set is used; when it is true the mTitleLogout set
		// is used.
		if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {
			return mTitleLogin.length;
		} else {
			return mTitleLogout.length;
		}
	}

	public Object getItem(int position) {
		if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {
			return mTitleLogin[position];
		} else {
			return mTitleLogout[position];
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is never reused.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.drawer_list_item, parent,
				false);

		TextView txtTitle = (TextView) itemView.findViewById(R.id.title);
		ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
		PlusOneButton plusButton = (PlusOneButton) itemView
				.findViewById(R.id.plus_one_button);
		// Every row gets an initialized +1 button, even rows where it stays hidden.
		plusButton.initialize("https://plus.google.com/+ExampleDeals", 0);

		if (!AppController.LoginPreferences.getBoolean("loginCheck", false)) {

			// When the flag is false, the last row (index length - 1) shows only the +1 button.
			if (position == mTitleLogin.length - 1) {

				plusButton.setVisibility(View.VISIBLE);
				txtTitle.setVisibility(View.GONE);
				icon.setVisibility(View.GONE);

			} else {

				txtTitle.setVisibility(View.VISIBLE);
				icon.setVisibility(View.VISIBLE);
				plusButton.setVisibility(View.GONE);
			}
			txtTitle.setText(mTitleLogin[position]);
			icon.setImageResource(mIconLogin[position]);

		} else {

			// When the flag is true, the +1 row is the one at index mTitleLogin.length. With 5
			// login titles and 6 logout titles, that is row 5, the last one.
			if (position == mTitleLogin.length) {

				txtTitle.setVisibility(View.GONE);
				icon.setVisibility(View.GONE);
				plusButton.setVisibility(View.VISIBLE);

			} else {

				txtTitle.setVisibility(View.VISIBLE);
				icon.setVisibility(View.VISIBLE);
				plusButton.setVisibility(View.GONE);
			}
			// The title and icon are still set on the +1 row, just hidden.
			txtTitle.setText(mTitleLogout[position]);
			icon.setImageResource(mIconLogout[position]);
		}
		return itemView;
	}

}
