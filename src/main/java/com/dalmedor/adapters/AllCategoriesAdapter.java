package com.dalmedor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.data.AllCategoriesEntry;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;

/**
 * Rows of the All Categories screen: the category icon, its name in the category colour and the
 * deal count on a badge of that colour, as on the home screen's tiles.
 */
public class AllCategoriesAdapter extends ArrayAdapter<AllCategoriesEntry> implements ConstantVariables {

	private LayoutInflater inflater;
	private Context context;

	public AllCategoriesAdapter(Context context, int textViewResourceId,
			ArrayList<AllCategoriesEntry> aList) {
		super(context, textViewResourceId, aList);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.all_categories_row, parent, false);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AllCategoriesEntry entry = getItem(position);
		int color = Color.rgb(entry.getRed(), entry.getGreen(), entry.getBlue());

		// The icon is the same path the category list shows in its header.
		holder.icon.setImageUrl("https://cdn.shopfront.example/mobile/" + entry.getThumbnail(),
				ImageCacheManager.getInstance().getImageLoader());
		holder.name.setText(entry.getCategoryName());
		holder.name.setTextColor(color);
		holder.count.setText(entry.getCount());
		holder.badge.setColor(color);
		return convertView;
	}

	private class ViewHolder {
		NetworkImageView icon;
		TextView name, count;
		GradientDrawable badge;

		public ViewHolder(View v) {
			icon = (NetworkImageView) v.findViewById(R.id.all_categories_icon);
			name = (TextView) v.findViewById(R.id.all_categories_name);
			count = (TextView) v.findViewById(R.id.all_categories_count);
			icon.setDefaultImageResId(R.drawable.all_category);
			icon.setErrorImageResId(R.drawable.all_category);
			// all_categories is a shape; each row gets its own copy to colour.
			badge = (GradientDrawable) context.getResources()
					.getDrawable(R.drawable.all_categories).mutate();
			count.setBackgroundDrawable(badge);
			name.setTypeface(OpenSans_Regular);
			count.setTypeface(OpenSans_Bold);
			v.setTag(this);
		}
	}

}
