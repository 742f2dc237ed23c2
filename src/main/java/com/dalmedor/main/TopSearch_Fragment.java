/*
 * Lists popular search keywords and opens search results for the keyword the user taps. The
 * keywords come from SharedPreferences when a "popularSearchAvail" flag is set; otherwise they are
 * fetched from a JSON file over Volley and cached under indexed keys. The view, list entries,
 * adapter and progress bar live in fields that outlive a single call, most of them static. That
 * lets the static request and listener methods update the list without an instance, but
 * onCreateView must run first. A tap records the keyword as a recent search, sets static fields on
 * the search results fragment, and swaps that fragment into content_frame with a back-stack entry.
 */
package com.dalmedor.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopSearch_Fragment extends SherlockFragment implements ConstantVariables
{
	/**
	 * These static fields are shared by all instances and by the static request methods, which run
	 * without a fragment instance.
	 */
	static FragmentManager manager;
	static FragmentTransaction ft;
	public View rootView;
	public RecentSearchesEntry ent;
	/**
	 * JSONTopSearchParser and both listeners use progress, so they depend on onCreateView having
	 * assigned it.
	 */
	public static ProgressBar progress;
	public static String[] topSearch;
	static Context context;
	public ListView mListView;
	/**
	 * This static list backs the adapter and outlives fragment instances, so the first view
	 * creation clears it.
	 */
	public static ArrayList<RecentSearchesEntry> mEntries = new ArrayList<RecentSearchesEntry>();
	public static RecentSearchAdapter mAdapter;
	public static String suc = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		getActivity().getActionBar().setTitle("Login");
		SearchFinal.remove = false;
		// The view is inflated once per fragment instance and then kept. Later calls detach it
		// from its old parent so it can be returned and attached again.
		if (rootView == null)
		{
			// Clears entries left by an earlier instance; without this, keywords would be listed
			// twice.
			mEntries.clear();
			rootView = inflater.inflate(R.layout.recent_search_listview,container, false);
			DatabaseHandler.AddressGetter = false;
			manager = getFragmentManager();
			ft = getFragmentManager().beginTransaction();
			context = this.getActivity().getApplicationContext();
			mListView = (ListView) rootView.findViewById(R.id.recent_search_list);
			mAdapter = new RecentSearchAdapter(getActivity(), 0, mEntries);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					RecentSearchesEntry entry = mAdapter.getItem(position);
					String sr = entry.getKeyword();
			
					// Deleting and then re-adding the lowercased keyword replaces its
					// recent-search record. The results screen still receives the keyword's
					// original casing.
					RecentSearchesFragment.db.deleteSearch(sr.toLowerCase());
					RecentSearchesFragment.db.addSearch(new RecentSearchesEntry(sr.toLowerCase()));
			
					ft = AppController.manager.beginTransaction();
			
					// The results screen is configured only through these static fields, so they
					// are set before the transaction that creates it.
					Search_ListView_Fragment.method_check = false;
					Search_ListView_Fragment.keyword = sr;
					Search_ListView_Fragment.SCREEN_NAME = sr;
					BrowseBy_ListView_Fragment.header_check = false;
					Search_ListView_Fragment.header_check = true;
					Act_NetworkListView_Fragment.header_check = false;
					ft.replace(R.id.content_frame, new Search_ListView_Fragment());
					ft.addToBackStack(null);
					// commitAllowingStateLoss lets the transaction go through even after the
					// activity's state has been saved, accepting that it may be lost on restore.
					ft.commitAllowingStateLoss();
				}
			});

			Drawable draw = getResources().getDrawable(R.drawable.loader);
			progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new_Big);
			progress.setProgressDrawable(draw);
			progress.setBackgroundColor(Color.WHITE);
			progress.setIndeterminate(true);
			progress.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.loader));

			// On a cache hit, keywords are read by index. For example, a popularSearchLength of 3
			// reads popularSearchKeyword_0 to popularSearchKeyword_2 and adds them before the list
			// is first drawn.
			if (!AppController.PopularSearchesPrefs.getBoolean("popularSearchAvail", false))
			{
				JSONTopSearchParser();
			}
			else
			{
				int n = AppController.PopularSearchesPrefs.getInt("popularSearchLength", 0);
				for (int i = 0; i < n; i++)
				{
					String key = AppController.PopularSearchesPrefs.getString("popularSearchKeyword_" + i, "");
					mEntries.add(new RecentSearchesEntry(key));
				}
			}
		}
		else
		{
			DatabaseHandler.AddressGetter = false;
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView; // returning the layout file after inflating
	}

	public static void JSONTopSearchParser()
	{
		progress.setVisibility(View.VISIBLE);
		StringRequest strReq = new StringRequest(Request.Method.GET,
				"https://www.coupondeals.example//static_data/top_search.json", StringReqSuccessListener(),myStringReqErrorListener()) 
		{
		};
		strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 1, 1.0f));

		RequestManager.getRequestQueue().add(strReq);
	}

	private static Response.Listener<String> StringReqSuccessListener() 
	{
		return new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				try
				{
					JSONObject suc = new JSONObject(response);
					JSONArray top_arr = suc.getJSONArray("topSearch");
					// Example: {"topSearch":[{"keyword":"x"},{"keyword":"y"}]} stores a length of
					// 2 and keys popularSearchKeyword_0 and popularSearchKeyword_1, and appends
					// two list entries.
					topSearch = new String[top_arr.length()];
					AppController.PopularSearchesEditor.putInt("popularSearchLength", top_arr.length());
					for (int i = 0; i < top_arr.length(); i++)
					{
						JSONObject data = top_arr.getJSONObject(i);
						topSearch[i] = data.getString("keyword");
						AppController.PopularSearchesEditor.putString("popularSearchKeyword_" + i, topSearch[i]);
						mEntries.add(new RecentSearchesEntry(topSearch[i]));
					}
					// The keywords are committed first, and the availability flag is set and
					// committed only after them.
					AppController.PopularSearchesEditor.commit();
					AppController.PopularSearchesEditor.putBoolean("popularSearchAvail", true);
					AppController.PopularSearchesEditor.commit();
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
					// A parse error marks the cache unavailable. This commit also writes any
					// length and keyword values put before the error, and entries already appended
					// stay in the list.
					AppController.PopularSearchesEditor.putBoolean("popularSearchAvail", false);
					AppController.PopularSearchesEditor.commit();
				}
				// Runs after both success and parse failure, so the list shows whatever was added
				// and the spinner always stops.
				mAdapter.notifyDataSetChanged();
				progress.setVisibility(View.GONE);

			}
		};

	}

	private static Response.ErrorListener myStringReqErrorListener() 
	{
		return new Response.ErrorListener() 
		{

			@Override
			public void onErrorResponse(VolleyError error) 
			{
				// A network failure only hides the spinner. The cache flag stays false, so a later
				// fresh creation fetches again.
				progress.setVisibility(View.GONE);
			}
		};
	}


	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		// super is intentionally not called
	}
}
