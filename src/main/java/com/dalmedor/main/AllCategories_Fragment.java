/*
 * Shows a list of deal categories, filled either from entries cached in SharedPreferences or from
 * a Volley JSON request for the stored area id. Constructing EndlessScrollListener starts the
 * load, so it happens only when onCreateView first inflates the root view; later calls detach and
 * reuse that same view and its entries. A tapped row copies its category into static fields of
 * Act_NetworkListView_Fragment and then swaps that fragment into content_frame. Parse and network
 * errors hide the loader and show an empty-state layout whose button pops the back stack.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.dalmedor.adapters.AllCategoriesAdapter;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.data.AllCategoriesEntry;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCategories_Fragment extends SherlockFragment implements
		ConstantVariables {

	/**
	 * Kept across onCreateView calls so the inflated views and the loaded rows survive when the
	 * user comes back to this fragment.
	 */
	public View rootView;
	public FragmentTransaction ft;
	/**
	 * Parallel arrays filled by the success listener: index j of each one describes the same
	 * category.
	 */
	public String[] CategoryName, CategoryCount, CategoryID, CategoryImageURL,
			CategoryColorCode;
	public ConnectionDetector cd;
	public Context context;
	ProgressBar progress;
	public AlertDialog.Builder b;

	private ListView mLvPicasa;
	private AllCategoriesAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; both load paths append to this same instance, and it is
	 * never cleared here.
	 */
	private ArrayList<AllCategoriesEntry> mEntries = new ArrayList<AllCategoriesEntry>();
	/**
	 * Static, so the id of the last tapped category stays readable after this fragment is gone.
	 */
	public static String IDPass;
	// For Shape object
	public static ShapeDrawable shape;
	// Alert Dialog Manager
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * SharedPreferences key of the boolean that selects the cached load over the network load.
	 */
	public String IMAGE_CHECK = "ImageCheck";
	TextView no_deals;
	Button go_home;
	LinearLayout no_deals_layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Connection detector
		cd = new ConnectionDetector(getActivity());
		context = getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set(Fields.SCREEN_NAME, "All Categories");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// State is intentionally not saved
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Runs on every call, not just the first inflation, so the title is reapplied when the
		// retained view is reused.
		getActivity().getActionBar()
				.setTitle(DalmedorHomeFragment.categoryNamePass);

		ft = AppController.manager.beginTransaction();

		getActivity().getActionBar().show();

		if (rootView == null) {
			// Inflate the layout for this fragment
			rootView = inflater.inflate(R.layout.all_categories_listview,
					container, false);

			mLvPicasa = (ListView) rootView.findViewById(R.id.category_list);
			no_deals = (TextView) rootView.findViewById(R.id.no_deals);
			// The empty-state widgets start hidden; only the two response listeners make them
			// visible.
			no_deals.setVisibility(View.GONE);
			no_deals.setText("");

			go_home = (Button) rootView.findViewById(R.id.go_home);
			go_home.setText("Connection Error");
			go_home.setVisibility(View.GONE);

			no_deals_layout = (LinearLayout) rootView
					.findViewById(R.id.no_deals_layout);
			no_deals_layout.setVisibility(View.GONE);

			go_home.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppController.manager.popBackStack();
				}
			});

			// Built once here and shown later by showErrorDialog, which therefore needs
			// onCreateView to have run first.
			b = new AlertDialog.Builder(getActivity());

			// Progressbar
			Drawable draw = getResources().getDrawable(R.drawable.loader);
			// progress and mAdapter must be assigned before the scroll listener is created,
			// because both load paths touch them.
			progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new);
			progress.setProgressDrawable(draw);
			progress.setVisibility(View.GONE);
			progress.setBackgroundColor(Color.WHITE);
			progress.setIndeterminate(true);
			progress.setIndeterminateDrawable(getActivity().getResources()
					.getDrawable(R.drawable.loader));

			mAdapter = new AllCategoriesAdapter(getActivity(), 0, mEntries);
			mLvPicasa.setAdapter(mAdapter);

			// Creating the listener also loads the category data
			mLvPicasa.setOnScrollListener(new EndlessScrollListener());

			mLvPicasa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v, int pos,
						long id) {

					// The adapter maps the row position to the entry at that index in mEntries.
					AllCategoriesEntry e = (AllCategoriesEntry) mAdapter
							.getItem(pos);
					ft = AppController.manager.beginTransaction();

					// Act_NetworkListView_Fragment is created without arguments, so these static
					// fields must be set before the transaction below commits.
					Act_NetworkListView_Fragment.RealCategoryID = e.getId();
					Act_NetworkListView_Fragment.LIST_TITLE = e.getCategoryName();
					Act_NetworkListView_Fragment.FinalThumbnailURL = e
							.getThumbnail();
					Act_NetworkListView_Fragment.SCREEN_NAME = e
							.getCategoryName();
					Act_NetworkListView_Fragment.header_check = true;
					Act_NetworkListView_Fragment.header_icon = true;
					Act_NetworkListView_Fragment.method_check = false;
					MainActivity.FRAG_CHECK = 1;

					// Set false here and set back to true in onDestroyView.
					MainActivity.savedInst = false;
					IDPass = e.getId();
					Act_NetworkListView_Fragment.method_check = false;
					Act_NetworkListView_Fragment.allCategories_check = true;

					// Color
					Act_NetworkListView_Fragment.red = e.getRed();
					Act_NetworkListView_Fragment.green = e.getGreen();
					Act_NetworkListView_Fragment.blue = e.getBlue();

					ft.replace(R.id.content_frame,
							new Act_NetworkListView_Fragment());
					ft.addToBackStack(null);
					// Commits even after the activity has saved its state, in which case the
					// change can be lost if the activity is restored.
					ft.commitAllowingStateLoss();

				}
			});
		} else {

			((ViewGroup) rootView.getParent()).removeView(rootView);

		}

		return rootView;
	}

	/**
	 * The no-argument constructor does the initial load; onScroll counts growth of the list as
	 * pages, e.g. with loading true and previousTotal 0, a total of 20 rows sets loading false,
	 * previousTotal 20 and currentPage 1.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		private int visibleThreshold = 5;
		private int currentPage = 0;
		private int previousTotal = 0;
		private boolean loading = true;

		public EndlessScrollListener() {
			// With the flag set, cached data is read with no connectivity check; otherwise an
			// offline device is sent to NoConnection_Fragment and nothing is loaded.
			if (AppController.SharedPref.getBoolean(IMAGE_CHECK, false) == true) {
				cacheLoadPage();

			} else {
				if (!cd.isConnectingToInternet()) {
					ft = AppController.manager.beginTransaction();
					ft.replace(R.id.content_frame,
							new NoConnection_Fragment());
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();

				} else {
					loadPage();
				}
			}

		}

		/**
		 * Only sets the threshold; this constructor starts no load.
		 */
		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
			}
			// Near-end test, e.g. total 20, visible 8, first 8, threshold 5: 20 - 8 = 12 <= 13, so
			// the condition holds.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				int pos = firstVisibleItem + visibleItemCount;
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int arg1) {
		}

		/**
		 * Number of times the total item count has grown past previousTotal.
		 */
		public int getCurrentPage() {
			return currentPage;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MainActivity.savedInst = true;
	}

	/**
	 * Reads five strings per index from keys built as "All_<field>_<index>", a missing key giving
	 * "". A stored length of 0 adds nothing; a length of 3 reads indices 0 to 2.
	 */
	private void cacheLoadPage() {

		// Getting length for getting all data stored in sharedpreferences
		int length_ = AppController.SharedPref.getInt("All_" + "Length_", 0);

		for (int cnt = 0; cnt < length_; cnt++) {

			// Argument order is name, count, icon, id, colour code, the same order the network
			// path uses.
			AllCategoriesEntry tmp_entry = new AllCategoriesEntry(
					AppController.SharedPref.getString("All_"
							+ "CategoryName_" + cnt, ""), AppController.SharedPref
							.getString("All_" + "Count_" + cnt, ""),
					AppController.SharedPref.getString("All_" + "Icon_" + cnt,
							""), AppController.SharedPref.getString("All_"
							+ "Id_" + cnt, ""),
					AppController.SharedPref.getString("All_" + "ColorCode_"
							+ cnt, ""));

			mEntries.add(tmp_entry);
		}

		progress.setVisibility(View.GONE);

	}

	private void loadPage() {

		progress.setVisibility(View.VISIBLE);

		String url = "";

		// The area id defaults to "1" when none is stored and becomes the last path segment of the
		// request.
		String cityId = AppController.LoginPreferences.getString("td_area_id", "1");
		url = "https://www.shop.example/dealapi/getCategories/API_KEY_PLACEHOLDER/"
				+ "/" + cityId;
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				createMyReqSuccessListener(), createMyReqErrorListener());
		// 40000 ms per attempt, with Volley's default retry count and backoff multiplier.
		int socketTimeout = 40000;// 40 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		request.setRetryPolicy(policy);
		// The request runs asynchronously; Volley delivers its result to one of the two listeners
		// on the main thread.
		RequestManager.getRequestQueue().add(
				request);
	}

	private Response.Listener<JSONObject> createMyReqSuccessListener() {

		return new Response.Listener<JSONObject>() {

			// Any missing key throws JSONException. Entries parsed before that item stay in
			// mEntries, and the list is refreshed with the empty-state layout shown.
			@Override
			public void onResponse(JSONObject response) {

				try {

					// Postion of the Arrays will start From 0

					JSONArray Jarray = response.getJSONArray("CategoryList");
					// The arrays are reallocated on each response, so they hold only the latest
					// list.
					CategoryCount = new String[Jarray.length()];
					CategoryID = new String[Jarray.length()];
					CategoryImageURL = new String[Jarray.length()];
					CategoryName = new String[Jarray.length()];

					CategoryColorCode = new String[Jarray.length()];

					for (int j = 0; j < Jarray.length(); j++) {

						JSONObject object = Jarray.getJSONObject(j);

						CategoryName[j] = object.getString("categoryName");
						CategoryCount[j] = object.getString("cnt");
						CategoryID[j] = object.getString("businessCategoryId");
						CategoryImageURL[j] = object.getString("icon");
						CategoryColorCode[j] = object.getString("colorCode");

						AllCategoriesEntry tmp_entry = new AllCategoriesEntry(
								CategoryName[j], CategoryCount[j],
								CategoryImageURL[j], CategoryID[j],
								CategoryColorCode[j]);

						mEntries.add(tmp_entry);

					}

					progress.setVisibility(View.GONE);
					// Tells the list to redraw from mEntries after all items were appended.
					mAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
					progress.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					no_deals_layout.setVisibility(View.VISIBLE);
					no_deals.setVisibility(View.VISIBLE);
					go_home.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// finish list with error message
				progress.setVisibility(View.GONE);
				no_deals_layout.setVisibility(View.VISIBLE);
				no_deals.setVisibility(View.VISIBLE);
				go_home.setVisibility(View.VISIBLE);

			}
		};
	}

	/**
	 * Hides the loader and shows a "Connection Timeout" dialog whose OK button pops the back
	 * stack.
	 */
	private void showErrorDialog() {

		progress.setVisibility(View.GONE);
		b.setMessage("Connection Timeout");
		b.setPositiveButton("OK", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppController.manager.popBackStack();
			}

		});
		b.show();

	}

}
