/*
 * Turns PicasaEntry items into deal rows for a list, each with a thumbnail, cost, deal name,
 * location and merchant name. The constructor reads a category colour from shared preferences,
 * keyed by DalmedorHomeFragment.colorIndexPass, into static fields, and copies MainActivity's
 * stored width and height. getView inflates a new row each call, sizes the thumbnail from that
 * width and loads it through the shared ImageCacheManager loader. View types come from each
 * entry's mtype.
 */
package com.dalmedor.main;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class StaticListAdapter extends ArrayAdapter<PicasaEntry>
        implements ConstantVariables

{
    public static String IDPass = "";
    public static boolean view_check = true;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * Two view types, so getItemViewType must return 0 or 1.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
    private TreeSet mSeparatorsSet = new TreeSet();
    private static final Integer LIST_HEADER = 0;
    private static final Integer LIST_ITEM = 1;
    public static final int HDR_POS1 = 0, HDR_POS2 = 5;
    public static int FRAG_CHECK = 0;
    public FragmentTransaction ft;
    View v;
    private ImageLoader mImageLoader;
    private LayoutInflater mInflater;
    /**
     * Static, so every new adapter overwrites the colour seen by all instances.
     */
    public static int red, green, blue;
    public String CAT_COLOR_RED = "ColorCodeRed_",
            CAT_COLOR_GREEN = "ColorCodeGreen_",
            CAT_COLOR_BLUE = "ColorCodeBlue_";
    public static ListView ls;
    private ArrayList<PicasaEntry> mData;
    public LayoutInflater vi;
    public int orgHeight = 0, orgWidth = 0;
    Button vd;
    Context context;
    public StaticListAdapter(Context context, int textViewResourceId,
            ArrayList<PicasaEntry> aList) {
        super(context, textViewResourceId, aList);
        this.context = context;
        // Keys join the prefix with the index, e.g. "ColorCodeRed_" plus the index; defaults are
        // 233, 0 and 3 when nothing is stored.
        red = AppController.SharedPref.getInt(CAT_COLOR_RED
                + DalmedorHomeFragment.colorIndexPass, 233);
        green = AppController.SharedPref.getInt(CAT_COLOR_GREEN
                + DalmedorHomeFragment.colorIndexPass, 0);
        blue = AppController.SharedPref
                .getInt(CAT_COLOR_BLUE + DalmedorHomeFragment.colorIndexPass, 3);
        vi = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mData = aList;
        Log.e("constr", "Picasa Adapter constructor");
        // Copied once here; later changes to MainActivity's values do not reach this adapter.
        orgHeight = MainActivity.orgHeight;
        orgWidth = MainActivity.orgWidth;
    }

    /**
     * Looks up the row's views once and applies the OpenSans fonts.
     */
    private class ViewHolder
    {
        NetworkImageView image;
        TextView deal_name, location, merchant_name, cost;

        public ViewHolder(View v) {
            image = (NetworkImageView) v.findViewById(R.id.iv_thumb);
            deal_name = (TextView) v.findViewById(R.id.deal_name);
            cost = (TextView) v.findViewById(R.id.cost);

            location = (TextView) v.findViewById(R.id.location);

            merchant_name = (TextView) v.findViewById(R.id.merchant_name);

            deal_name.setTypeface(OpenSans_Regular);
            cost.setTypeface(OpenSans_Regular);
            location.setTypeface(OpenSans_Regular);
            merchant_name.setTypeface(OpenSans_Bold);
            // Plain tag; getView stores the holder again under the R.id.id_holder key and reads
            // that key.
            v.setTag(this);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final PicasaEntry entry = getItem(position);

        Log.e("Group", "Inside Group");
        // convertView is not reused, so the keyed tag is normally unset and a holder is built for
        // each row.
        View rowView = inflater.inflate(R.layout.deal_row, parent, false);
        ViewHolder holder = (ViewHolder) rowView.getTag(R.id.id_holder);
        if (holder == null) {
            holder = new ViewHolder(rowView);
            rowView.setTag(R.id.id_holder, holder);
        }

        // Thumbnail is 93.5% of the stored width with a 135:100 ratio; orgWidth 1080 gives 1009.8
        // by 748.0, cast to 1009 by 748 pixels.
        double n = orgWidth*0.935;
        
        double new_width = n,
                new_height = (new_width * 100 / 135);
        
        Log.e("Org Width", "OrgWidth - " + orgWidth);
        Log.e("new Height", "H - " + new_height);
        Log.e("new Width", "W - " + new_width);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                (int) new_width, (int) new_height);
        // Margins are raw pixels, not density-scaled.
        params.setMargins(5, 10, 5, 10);
        // Placeholder shown until the network image arrives.
        holder.image.setImageResource(R.drawable.default_new);
        if (entry.getThumbnailUrl() != null){    
        	// Sizing applies only when a URL exists; otherwise the image keeps the layout's size.
        	holder.image.setLayoutParams(params);
        	holder.image.setImageUrl(entry.getThumbnailUrl(), ImageCacheManager.getInstance().getImageLoader());
        }
        else
        {
            holder.image.setImageResource(R.drawable.default_new);
        }

        holder.cost.setText(entry.getCost());
        holder.deal_name.setText(entry.getDeal_name());

        holder.location.setText(entry.getLocation());
        holder.merchant_name.setText(entry.getMerchant_name());


        return rowView;
        }

  
     @Override
     public int getViewTypeCount() {
             return TYPE_MAX_COUNT;
     }

     @Override
     public int getItemViewType(int position) {
            PicasaEntry item = getItem(position);
             // mtype must be 0 or 1 to fit getViewTypeCount, or the list's view recycling fails.
             return item.mtype;
     }


}
