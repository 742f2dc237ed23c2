/*
 * Adapts a list of EventsEntry objects for a PinnedSectionListView, drawing either an event card
 * or a gray section header for each position. getView decides which one from the entry's
 * isGroupHeader flag. Card images are sized from the screen width that EventsListView_Fragment
 * held when the adapter was built. Each card's button copies its entry's fields into static fields
 * of EventDetails_Fragment, then swaps that fragment into the content frame. The list is told
 * which view type to pin through getItemViewType, which returns the entry's mtype, and
 * isItemViewTypePinned.
 */
package com.dalmedor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.hb.views.PinnedSectionListView;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.data.EventsEntry;
import com.dalmedor.main.AppController;
import com.dalmedor.main.ConstantVariables;
import com.dalmedor.main.EventDetails_Fragment;
import com.dalmedor.main.EventsListView_Fragment;
import com.dalmedor.main.MainActivity;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Implementing PinnedSectionListAdapter lets the list ask, per view type, whether rows of that
 * type stick to the top while scrolling.
 */
public class EventsAdapter extends ArrayAdapter<EventsEntry> implements ConstantVariables,PinnedSectionListView.PinnedSectionListAdapter{
	private LayoutInflater mInflater;
	/**
	 * Public and reassigned both on every getView call and inside each click handler, so it always
	 * holds the most recently begun transaction.
	 */
	public  FragmentTransaction ft;
	Button vd;
	public  static String IDPass = "";
	public static ListView ls;
	ListView newList;
	View v;
	private ArrayList<EventsEntry> mData;
	/**
	 * getItemViewType returns each entry's mtype directly, so entries must use 0 for event rows
	 * and 1 for headers; only 1 is pinned.
	 */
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
	public int red;
	public int green;
	public int blue;
	public static int FRAG_CHECK = 0;
	private ImageLoader mImageLoader;
	public static boolean defaultColor = false;
	public int orgHeight=0,orgWidth=0;
	public String CAT_COLOR_RED="ColorCodeRed_",
    		CAT_COLOR_GREEN="ColorCodeGreen_",
    		CAT_COLOR_BLUE="ColorCodeBlue_";
	public LayoutInflater vi;
	Context context;
    
     public EventsAdapter(Context context, int textViewResourceId,
                           ArrayList<EventsEntry> aList) {
                super(context, textViewResourceId, aList);
                this.context=context;          
     			// A fixed colour here; this adapter does not load a category colour from
     			// preferences.
     			red=233;
     			green=0;
     			blue=3;
                // Copied once, so a width change in EventsListView_Fragment after construction
                // does not resize rows already being drawn.
                orgHeight = EventsListView_Fragment.orgHeight;
        		orgWidth = EventsListView_Fragment.orgWidth;
                vi = (LayoutInflater) 
                     getContext().
                       getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		this.mData=aList;
              }
     
 	protected void prepareSections(int sectionsNumber) {
 	}

public static void onSectionAdded(EventsEntry section, int sectionPosition) {
}
     /**
      * Caches the child views of one events_row_new row so they are looked up only once per
      * inflated row.
      */
     private class ViewHolder {
    	 Button view_event;
    	 NetworkImageView image;
		TextView event_name,
    	 event_location,
    	 start_date,
    	 start_time;
		 LinearLayout linearText;
		     public ViewHolder(View v) {
		         
		    	 view_event = (Button) v.findViewById(R.id.event_button);
		    	 image = (NetworkImageView) v.findViewById(R.id.event_image);
		    	 event_name = (TextView) v.findViewById(R.id.event_name);
		    	 event_location =(TextView) v.findViewById(R.id.event_location);
		    	 start_date =(TextView) v.findViewById(R.id.start_date);
		    	 start_time =(TextView) v.findViewById(R.id.start_time);
		    	 linearText =(LinearLayout)v.findViewById(R.id.linear_text);
		 		 
		         // Stores the holder as the view's plain tag; getView also stores it under the
		         // id_eventHolder key, and that keyed tag is the one it reads back.
		         v.setTag(this);
		     }
		 }
     

    @Override               
    public View getView(final int position, View convertView, ViewGroup parent) {
         ViewHolder holder = null;             
         ViewHolder_Header holder_header = null;
 		
 		 ft=	AppController.manager.beginTransaction();
 		 LayoutInflater inflater =(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
 		  View rowView = null;
 		  final EventsEntry entry = getItem(position);
 		 
 		  final int mtype = entry.mtype;
              // Uses mData rather than the entry from getItem, which assumes the list passed to
              // the constructor is the one the adapter serves.
              if(!mData.get(position).isGroupHeader())
              {
     		 rowView = inflater.inflate(R.layout.events_row_new, parent, false);
     		holder = (ViewHolder) rowView.getTag(R.id.id_eventHolder);
     		       
     	    	if(holder==null){ 
     	             holder = new ViewHolder(rowView);
     	             rowView.setTag(R.id.id_eventHolder, holder);
     	      }		    	
     		 
     		// The cover is 90% of the screen width and 0.4 of that wide, e.g. orgWidth 1080 gives
     		// 972 x 388 pixels after the int casts.
     		double image_width = orgWidth * 0.90;
	    	  double new_width = image_width;
	    	  double width_multiplier = 1.4041666666666666;
	    	  double new_height = new_width * width_multiplier;
	    	  double cover_height = 0.4;
	    	  double cover_new_height = new_width * cover_height;
     		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)new_width, (int)cover_new_height);
     		
     		// With no image URL the logo is shown and the layout's own size for the image view is
     		// kept.
     		if(entry.getImageLocation()!=null){
 			holder.image.setLayoutParams(params);
 			holder.image.setImageUrl(entry.getImageLocation(), ImageCacheManager
					.getInstance().getImageLoader());
     		}else{
 			holder.image.setImageResource(R.drawable.dalmedor_logo);
     		}
 			LinearLayout.LayoutParams params1= new LinearLayout.LayoutParams(
 					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
     		params1.setMargins(10, 0, 5, 0);  
     		  
     		  // Html.fromHtml renders markup and entities in the name, and concatenating with ""
     		  // turns the result into a plain String, so any styling spans are dropped.
     		  holder.event_name.setText(""+Html.fromHtml(entry.getName()));
     		  holder.event_location.setText(""+Html.fromHtml(entry.getPlace()));
     		  holder.start_date.setText(""+entry.getStartDate());
     		  holder.start_time.setText(""+entry.getStartTime());
     		  // A focusable button inside a ListView row stops the row itself from receiving
     		  // clicks and selection, so focus is turned off on it.
     		  holder.view_event.setFocusable(false);
     		  holder.view_event.setFocusableInTouchMode(false);
     		 holder.view_event.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		    		// A new transaction per click, because a committed transaction cannot be
		    		// reused.
		    		ft = AppController.manager.beginTransaction();	
	    			
					MainActivity.FRAG_CHECK =3;
					MainActivity.savedInst = false;
					EventDetails_Fragment.previous_data_event = true;
					// The chosen entry is handed to the detail screen through static fields, so
					// they must all be set before the new fragment is created and committed.
					EventDetails_Fragment.SCREEN_NAME = entry.getName();
					
					EventDetails_Fragment.eventname = entry.getName();
					EventDetails_Fragment.place = entry.getPlace();
					EventDetails_Fragment.start_eventdate = entry.getStartDate();
					EventDetails_Fragment.start_time = entry.getStartTime();
					EventDetails_Fragment.EventsDetailUri = entry.getEventUrl();
					EventDetails_Fragment.eventId = entry.getId();
					EventDetails_Fragment.EVENT_URL = entry.getEventUrl();
					EventDetails_Fragment.coverImage = entry.getImageLocation();
					// Adding to the back stack lets the back button return to this list.
					ft.replace(R.id.content_frame, new EventDetails_Fragment());
 			       	ft.addToBackStack(null);
 			       	// Commits even if the activity has already saved its state; the replacement
 			       	// may then be lost if that state is restored.
 			       	ft.commitAllowingStateLoss();    				
				}
			});
              
              }
              else 
              if (mData.get(position).isGroupHeader()) {
             	 	 // Header rows get a light gray background, black text, and no focus or click
             	 	 // handling, so they act as labels only.
             	 	 rowView = inflater.inflate(R.layout.test_list_item_layout, parent, false);
             	 	holder_header = (ViewHolder_Header) rowView.getTag(R.id.id_holderHeader);
 		    		       
 		    	    	if(holder_header==null){ 
 		    	    		holder_header = new ViewHolder_Header(rowView);
 		    	    		rowView.setTag(R.id.id_holderHeader, holder_header);
 		    	      }		    	
             		holder_header.text_header.setBackgroundColor(Color.rgb(240, 240, 240));
             		holder_header.text_header.setFocusable(false);
                     holder_header.text_header.setFocusableInTouchMode(false);
                     holder_header.text_header.setClickable(false);
                 	holder_header.text_header.setTypeface(OpenSans_Regular);
                 	holder_header.text_header.setText(entry.getTitle());
 	               	holder_header.text_header.setTextColor(Color.BLACK);
              } 
 		return rowView;
 		
 	}
 /**
  * Must be at least one more than the largest mtype returned by getItemViewType, or the ListView's
  * recycler fails.
  */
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
		return viewType == TYPE_SEPARATOR;

	}
 
 /**
  * Holder for a top header layout; it sets the header font once when it is created.
  */
 private class ViewHolder_TopHeader {
	 
	 TextView header_name;
	 NetworkImageView  header_image;
     public ViewHolder_TopHeader(View v) {
         
    	 header_name = (TextView) v.findViewById(R.id.top_header_name);
    	 header_image = (NetworkImageView) v.findViewById(R.id.header_image);
    	 header_name.setTypeface(OpenSans_Regular);
         v.setTag(this);
     }
 }
 /**
  * Holder for the section header layout, with the regular font applied once when it is built.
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
