/*
 * Lists stored recent search keywords, newest first, and opens search results for a tapped
 * keyword. onCreateView clears the static mEntries, reads every stored search from DatabaseHandler
 * and puts each one at the front, and shows the empty message when the stored count is zero. A tap
 * re-saves the lowercased keyword and hands it to Search_ListView_Fragment through its static
 * fields before replacing the content frame. JSONSearchParser sends a cached Volley GET for a
 * keyword; its success listener opens Search_ListView_Fragment with the raw response, or shows a
 * toast when the count is zero, and both listeners hide the progress bar.
 */
package com.dalmedor.main;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalmedor.adapters.RecentSearchAdapter;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.RecentSearchesEntry;
import com.dalmedor.database.DatabaseHandler;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentSearchesFragment extends SherlockFragment implements ConstantVariables{
	
	View rootView;
 
	FragmentTransaction ft;
	
	ListView mListView;
	/**
	 * Static, so the list is shared by every instance of this fragment and must be cleared before
	 * each refill.
	 */
	public static ArrayList<RecentSearchesEntry> mEntries = new ArrayList<RecentSearchesEntry>();
	public static RecentSearchAdapter mAdapter;
	Context context;
	public static String Query = "";
	
	int totalSearchCount=0;
	TextView no_item;
	String keyword = "";
	
	public static DatabaseHandler db;
	
	public static ProgressBar progress;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SearchFinal.remove = true;
		
		rootView = inflater.inflate(R.layout.recent_search_listview, container, false);
		
		progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new_Big);
		progress.setVisibility(View.GONE);
		progress.setIndeterminate(true);  
		progress.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.loader));
		
		mListView = (ListView) rootView.findViewById(R.id.recent_search_list);
		
		no_item = (TextView) rootView.findViewById(R.id.no_items);
		
		mAdapter = new RecentSearchAdapter(getActivity(),0, mEntries);
		
		db = new DatabaseHandler(getActivity());
		
		// Cleared before loading, or each view creation would append the stored searches again.
		mEntries.clear();
		totalSearchCount = db.getSearchesCount();
		if(totalSearchCount==0){
			no_item.setVisibility(View.VISIBLE);
		}else{
			no_item.setVisibility(View.GONE);
		}
		mListView.getSelectedItemPosition();
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> view, View item,
					int position, long id) {
				
				
				String sr = mAdapter.getItem(position).getKeyword();
				
				// Move the chosen search to the top of the stored history
				db.deleteSearch(sr.toLowerCase());
				// Both the delete and the add use the lowercased keyword, so one stored row stands
				// for a keyword in any letter case; the original spelling is still passed on as
				// the screen name.
				db.addSearch(new RecentSearchesEntry(sr.toLowerCase()));
				keyword = sr;
				
	    			ft = AppController.manager.beginTransaction();
	    			// The keyword and header flags are placed in static fields of the search,
	    			// browse and network fragments before the new Search_ListView_Fragment is
	    			// committed.
	    			Search_ListView_Fragment.method_check = false;
	    			Search_ListView_Fragment.keyword = keyword;
	    			Search_ListView_Fragment.SCREEN_NAME = keyword;
	    			BrowseBy_ListView_Fragment.header_check = false;
	    			Search_ListView_Fragment.header_check = true;
	    			Act_NetworkListView_Fragment.header_check = false;
	    			
	    			ft.replace(R.id.content_frame, new Search_ListView_Fragment());
	    			ft.addToBackStack(null);
	    			ft.commitAllowingStateLoss();
	    			
				
			}
		});
		
		// Reading all searches
		
		List<RecentSearchesEntry> searches = db.getAllSearches();
		// Inserting at index 0 reverses the stored order, for example a, b, c is shown as c, b, a.
		for (RecentSearchesEntry cn : searches) {
			
			String log = "Id: " + cn.getKeyword();
			
			mEntries.add(0, new RecentSearchesEntry(cn.getKeyword()));
			
		}
		
		mListView.setAdapter(mAdapter);
		// The adapter was created over mEntries before it was filled, so it is told that the data
		// changed.
		mAdapter.notifyDataSetChanged();
		return rootView;
	}

	 public void JSONSearchParser(String keyword) {
		 
		 // Shown here and hidden in both the success and the error listener.
		 progress.setVisibility(View.VISIBLE);
		 this.keyword = keyword;
		 String indexURL = "https://www.shop.example/offers/getSearchOffer/"
					+ Uri.encode(keyword) + "/1/10";
			StringRequest strReq = new StringRequest(Request.Method.GET, indexURL, StringReqSuccessListener()
					, myStringReqErrorListener());
			strReq.setShouldCache(true);
			// The first attempt gets a 40000 ms timeout; retry count and backoff use Volley's
			// defaults.
			strReq.setRetryPolicy(new DefaultRetryPolicy(
					40000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Add the request to the RequestQueue.
			RequestManager.getRequestQueue().add(strReq);
	 }
	 private Response.Listener<String> StringReqSuccessListener() {
	        return new Response.Listener<String>() {
	            @Override
	            public void onResponse(String response) {
	            	try {
				  		   
				  		   JSONObject js = new JSONObject(response);
				  		   String next = js.getString("cnt");
				  			// An empty string or the text "null" is replaced with "0" before
				  			// parseInt, so those cases count as zero results.
				  			if(next.equals("") || next.equals("null") || next==null){  
				  				next = "0";
				  			   	}
				  			
				  			// Only when the count is not zero are the results scanned; if no
				  			// result qualifies, nothing opens and only the progress bar is hidden.
				  			if(Integer.parseInt(next) != 0){
				  				JSONArray categoryList = js.getJSONArray("result");
					  		        for (int i = 0; i < categoryList.length(); i++) {
					  		         JSONObject jsonObj = categoryList.getJSONObject(i);
					  		         
					  		         // The first result whose offerDestination is not "3" commits a
					  		         // screen change carrying the full response.
					  		         if(!jsonObj.getString("offerDestination").equals("3")){
					  		
					  		        		ft = AppController.manager.beginTransaction();
					  		        	Search_ListView_Fragment.method_check = false;
						 				Search_ListView_Fragment.keyword = keyword;
						 				Search_ListView_Fragment.SCREEN_NAME = keyword;
						 				BrowseBy_ListView_Fragment.header_check = false;
						 				Search_ListView_Fragment.header_check = true;
						 				Act_NetworkListView_Fragment.header_check = false;
						 				Search_ListView_Fragment.response = response + "";
					  		        	ft.replace(R.id.content_frame, new Search_ListView_Fragment());
					  		        	ft.addToBackStack(null);
					  		        	ft.commitAllowingStateLoss();
					  		        	break;
					  		         
					  		        }
					  		        }


				  			}else{
				  				Toast.makeText(context,"No Deals Found", Toast.LENGTH_SHORT).show();
				  			}
				  			
				  		    
				  		} catch (JSONException e) {
				  		   // A parse failure is only logged; the progress bar is still hidden
				  		   // afterwards because the next statement lies outside the try.
				  		   e.printStackTrace();
				  		}
				  		progress.setVisibility(View.GONE);
	            }
	        };
	    }
	 private Response.ErrorListener myStringReqErrorListener() {
	        return new Response.ErrorListener() {

	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	
	                // A network or server failure is only logged, and the progress bar is hidden.
	                error.printStackTrace();
	                progress.setVisibility(View.GONE);
	            }
	        };
	    }

}
