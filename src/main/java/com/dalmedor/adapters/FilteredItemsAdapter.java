/*
 * Adapts a list of FilteredItemsEntry objects for a PinnedSectionListView with three kinds of row:
 * deal rows, a top header and section headers. Each kind is chosen in getView from isGroupHeader
 * and getTopHeader. Section header colours come from the static red, green and blue fields. The
 * constructor loads these from SharedPreferences, keyed by DalmedorHomeFragment.colorIndexPass.
 * Binding a deal row also writes that deal's id to the static IDPass, passes it to
 * CategoryDetail_Fragment.finalURL, and stores its position in ItemPosition. Those statics
 * therefore always reflect the last row drawn.
 */
package com.dalmedor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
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
import com.dalmedor.data.FilteredItemsEntry;
import com.dalmedor.main.AppController;
import com.dalmedor.main.CategoryDetail_Fragment;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.main.MainActivity;
import com.dalmedor.main.DalmedorHomeFragment;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class FilteredItemsAdapter extends ArrayAdapter<FilteredItemsEntry> implements ConstantVariables,PinnedSectionListView.PinnedSectionListAdapter{
	private LayoutInflater mInflater;
	public  FragmentTransaction ft;
	Button vd;
	public  static String IDPass = "";
	public static ListView ls;
	ListView newList;
	View v;
	private ArrayList<FilteredItemsEntry> mData;
	private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;
    public final static int HDR_POS1 = 0;
    public final static int HDR_POS2 = 5;
    public static boolean view_check = true;
    private static final Integer LIST_HEADER=0;
    private static final Integer LIST_ITEM=1;
	private TreeSet mSeparatorsSet = new TreeSet();
	public static int ItemPosition=0;
	/**
	 * Static, so every instance shares one colour, and building any new FilteredItemsAdapter
	 * recolours headers drawn afterwards by all of them.
	 */
	public static int red;
	public static int green;
	public static int blue;
	public static int FRAG_CHECK = 0;
	private ImageLoader mImageLoader;
	public String CAT_COLOR_RED="ColorCodeRed_",
    		CAT_COLOR_GREEN="ColorCodeGreen_",
    		CAT_COLOR_BLUE="ColorCodeBlue_";
	public int orgHeight=0,orgWidth=0;
	
	public LayoutInflater vi;
	Context context;
    
     public FilteredItemsAdapter(Context context, int textViewResourceId,
                           ArrayList<FilteredItemsEntry> aList) {
                super(context, textViewResourceId, aList);
                this.context=context;          
     			// Keys are the prefix plus the colour index, e.g. index 3 reads "ColorCodeRed_3";
     			// a missing key gives 0, so an unset colour comes out black.
     			red= AppController.SharedPref.getInt(CAT_COLOR_RED+DalmedorHomeFragment.colorIndexPass,0);
     			green=AppController.SharedPref.getInt(CAT_COLOR_GREEN+DalmedorHomeFragment.colorIndexPass,0);
     			blue=AppController.SharedPref.getInt(CAT_COLOR_BLUE+DalmedorHomeFragment.colorIndexPass,0);
                
                vi = (LayoutInflater) 
                     getContext().
                       getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		this.mData=aList;
        		 // Screen size is copied once at construction, so later changes to MainActivity's
        		 // values do not affect this adapter.
        		 orgHeight = MainActivity.orgHeight;
         		 orgWidth = MainActivity.orgWidth;
              }
     
 	protected void prepareSections(int sectionsNumber) {
 	}

public static void onSectionAdded(FilteredItemsEntry section, int sectionPosition) {
}
     /**
      * Caches the child views of one deal_row and applies the fonts once, so binding only sets
      * text and images.
      */
     private class ViewHolder {
    	 NetworkImageView image;
    	 TextView deal_name;
    	 TextView cost;
    	 TextView location;
    	 TextView merchant_name;
    	 ListView listView;
    	 ProgressBar progress;
		     public ViewHolder(View v) {
		         
		     
		    	  image= (NetworkImageView) v.findViewById(R.id.iv_thumb);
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
		 }

    @Override               
    public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder holder = null;             
         ViewHolder_TopHeader holder_top = null;
         ViewHolder_Header holder_header = null;
 		
 		 ft=	AppController.manager.beginTransaction();
 		 LayoutInflater inflater =(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
 		  View rowView = null;
 		  FilteredItemsEntry entry = getItem(position);
 		 
 		  final int mtype = entry.mtype;
              if(!mData.get(position).isGroupHeader())
              {
     		 rowView = inflater.inflate(R.layout.deal_row, parent, false);
     		holder = (ViewHolder) rowView.getTag(R.id.id_filteredHolder);
     		       
     	    	if(holder==null){ 
     	             holder = new ViewHolder(rowView);
     	             rowView.setTag(R.id.id_filteredHolder, holder);
     	      }		    	
     		
	    	  // The thumbnail is 93.5% of the screen width with height 0.7407 of that, e.g.
	    	  // orgWidth 1000 gives 935 x 692 after the casts, with 5-pixel side margins and
	    	  // 10-pixel top and bottom margins.
	    	  double image_width = orgWidth * 0.935;
	    	  double new_width = image_width;
	    	  double width_multiplier = 0.7407407407407407;
	    	  double new_height = new_width * width_multiplier;
	    	  
     		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)new_width, (int)new_height);
     		params.setMargins(5, 10, 5, 10);  
     		
     		// The computed size is applied only when there is a URL; the fallback logo keeps the
     		// layout's own size.
     		if(entry.getThumbnailUrl()!=null){
 			holder.image.setLayoutParams(params);
 			holder.image.setImageUrl(entry.getThumbnailUrl(), ImageCacheManager
					.getInstance().getImageLoader());
     		}else{
 			holder.image.setImageResource(R.drawable.dalmedor_logo);
     		}
				
     		  holder.cost.setText(entry.getCost());
     		  holder.deal_name.setText(entry.getDeal_name());
     		  holder.location.setText(entry.getLocation());
     		  holder.merchant_name.setText(entry.getMerchant_name());
     		  // Runs whenever a row is drawn, not when one is tapped, so IDPass and finalURL
     		  // reflect the most recently bound deal, which depends on scrolling.
     		  IDPass = entry.getDeal_id();
     		  CategoryDetail_Fragment.finalURL(IDPass);
   	       	  // ArrayAdapter's getItemId returns the position itself, so ItemPosition ends up as
   	       	  // the last bound row's index.
   	       	  int x = (int) getItemId(position);
            	 ItemPosition=x;
     		 
              } else if(mData.get(position).isGroupHeader()){
            	  // A header flagged as top header uses the header_name layout; every other header
            	  // uses the coloured section layout.
            	  if(mData.get(position).getTopHeader()){
	             	 	 rowView = inflater.inflate(R.layout.header_name, parent, false);
	             	 	holder_top = (ViewHolder_TopHeader) rowView.getTag(R.id.id_filteredTopHeader);
	 		    		       
	 		    	    	if(holder_top==null){ 
	 		    	    		holder_top = new ViewHolder_TopHeader(rowView);
	 		    	    		// replaces the holder tag with the plain resource id
	 		    	    		rowView.setTag(R.id.id_filteredTopHeader);
	 		    	      }		     	
	 		  
	                	// The font was already set in the holder's constructor, so only the title
	                	// is bound here.
	                	holder_top.header_name.setText(entry.getTitle());
            	  }
            	  else if(!mData.get(position).getTopHeader()) {
             	 	 rowView = inflater.inflate(R.layout.test_list_item_layout, parent, false);
             	 	holder_header = (ViewHolder_Header) rowView.getTag(R.id.id_filteredHolderHeader);
 		    		       
 		    	    	if(holder_header==null){ 
 		    	    		holder_header = new ViewHolder_Header(rowView);
 		    	    		rowView.setTag(R.id.id_filteredHolderHeader, holder_header);
 		    	      }		    	
            		
            		holder_header.text_header.setClickable(false);
                	holder_header.text_header.setTypeface(OpenSans_Regular);
                	holder_header.text_header.setText(entry.getTitle());
                	holder_header.text_header.setTextColor(Color.WHITE);
                	// Error type 0 uses the category colour and 1 uses gray; any other value keeps
                	// the layout's own background.
                	if(entry.getErrorType() == 0)
                		holder_header.text_header.setBackgroundColor(Color.rgb(red, green, blue));
                	else if(entry.getErrorType() == 1)
                	holder_header.text_header.setBackgroundColor(Color.GRAY);
 	                   
            	  }
            	   
              }
 		return rowView;
 		
 	}
 @Override
 public int getViewTypeCount() {
     return 2;
 }
 
 @Override
 public int getItemViewType(int position) {
     return getItem(position).mtype;
 }
 @Override
	public boolean isItemViewTypePinned(int viewType) {
		// Type 1 rows stay pinned at the top of the list while scrolling.
		return viewType == TYPE_SEPARATOR;

	}
 
 private class ViewHolder_TopHeader {
	 
	 TextView header_name;
	
     public ViewHolder_TopHeader(View v) {
         
    	 header_name = (TextView) v.findViewById(R.id.top_header_name);
    	 header_name.setTypeface(OpenSans_Regular);
         v.setTag(this);
     }
 }
 /**
  * Sets the regular font once when the section header view is first wrapped.
  */
 private class ViewHolder_Header {
	 TextView text_header;
     public ViewHolder_Header(View v) {
         
    	 text_header = (TextView) v.findViewById(R.id.Pager_header);
 		 text_header.setTypeface(OpenSans_Regular);
  		 
         v.setTag(this);
     }
 }
	
}
