/*
 * Event detail screen whose input arrives through static fields that the calling screen sets
 * before creating it. onCreate moves the picture URL out of those fields. onCreateView builds the
 * view once and either shows the list's data at once or hides the scroll view, then ParseJSON
 * fetches the details with Volley under the "view_event" tag. The response fills the texts, the
 * static menu card array that the menu card screen reads, and ticketEntries, which showTickets
 * shows in a dialog for a logged-in user. The built rootView is reused when the page comes back
 * from the back stack, and a details request that never finished is sent again then.
 */
package com.dalmedor.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.dalmedor.adapters.MultipleTicketsAdapter;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.data.MultipleTicketsEntry;
import com.dalmedor.tdnew.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Event detail screen, the event twin of CategoryDetail_Fragment. Callers hand the event over through
 * the static fields below. When previous_data_event is true the list row's name, place, date, time and
 * picture are shown at once; otherwise only EventsDetailUri is known. The details (description, price,
 * menu card images and ticket types) are always loaded from the server.
 */
public class EventDetails_Fragment extends SherlockFragment implements ConstantVariables {

	/**
	 * Appended to the analytics screen name in onStart and to the category, action and label of
	 * the event hit in onResume.
	 */
	public static String SCREEN_NAME = "";
	/**
	 * Decides whether onCreateView shows the hand-over fields at once and whether eventId may be
	 * used to build the request URL.
	 */
	public static boolean previous_data_event = true;
	/**
	 * EventsDetailUri is appended to eventDetailsURL whenever the eventId path is not taken.
	 */
	public static String EventsDetailUri = "", EVENT_URL = "";
	public static String eventname = "", place = "", start_eventdate = "", start_time = "";
	public static String masterPic = "", coverImage = "";
	public static String eventId = "";
	public static String method_add = "/add";
	public static String eventDetailsURL = "https://www.shop.example/events/geteventdetails/";

	/** Menu card images of the event (paths under https://www.shop.example/images/), read by MenuCardAdapter_Event. */
	public static String[] menuCards_ImageURL = new String[0];
	/**
	 * Always equals menuCards_ImageURL.length: both are reset together in onCreateView and set
	 * together in the response.
	 */
	public static int menuCardImagesCount = 0;

	/** The open ticket dialog; MultipleTicketsAdapter dismisses it after Buy. */
	public static AlertDialog myAlertDialog = null;

	public View rootView;
	public FragmentTransaction ft;
	public ConnectionDetector cd;
	public Tracker tracker;
	public ScrollView mainLayout;
	public NetworkImageView eventImage;
	public TextView eventName, eventPlace, eventDate, eventPrice, eventDescription;
	public Button menuCardButton, buyButton;
	public ProgressBar progress;
	/**
	 * Cleared and refilled by each successful response; showTickets hands this same list to the
	 * adapter.
	 */
	public ArrayList<MultipleTicketsEntry> ticketEntries = new ArrayList<MultipleTicketsEntry>();
	/**
	 * Picture captured in onCreate; it is also the fallback when the response carries no location.
	 */
	String pictureURL = "";
	/**
	 * The last URL passed to ParseJSON. It stays empty until a request is started, and
	 * onCreateView resends it when detailsLoaded is still false.
	 */
	private String detailsRequestUrl = "";
	/**
	 * Set only at the end of a response that parsed completely.
	 */
	private boolean detailsLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = EasyTracker.getInstance(getActivity());
		cd = new ConnectionDetector(getActivity());

		// The list screens set either the cover image or the master picture; both are taken here and
		// cleared so that the next event does not show this one's picture.
		if (coverImage != null && !coverImage.equals("")) {
			pictureURL = coverImage;
		} else if (masterPic != null) {
			pictureURL = masterPic;
		}
		coverImage = "";
		masterPic = "";
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// "&cd" sets the screen name on the shared tracker before the app-view hit, so that hit
		// carries this event's name.
		easyTracker.set("&cd", "View Event: " + SCREEN_NAME);
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onResume() {
		super.onResume();
		tracker.send(MapBuilder.createEvent("View Event: " + SCREEN_NAME, "View Event: " + SCREEN_NAME,
				"View Event: " + SCREEN_NAME, null).build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().getActionBar().show();
		getActivity().getActionBar().setTitle("Events");

		// The view is built only on the first call. Later calls, when the page returns from the
		// back stack, reuse it, so loaded texts and visibilities survive.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.event_details, container, false);

			mainLayout = (ScrollView) rootView.findViewById(R.id.event_details_scroll);
			eventImage = (NetworkImageView) rootView.findViewById(R.id.event_details_image);
			eventName = (TextView) rootView.findViewById(R.id.event_details_name);
			eventPlace = (TextView) rootView.findViewById(R.id.event_details_place);
			eventDate = (TextView) rootView.findViewById(R.id.event_details_date);
			eventPrice = (TextView) rootView.findViewById(R.id.event_details_price);
			eventDescription = (TextView) rootView.findViewById(R.id.event_details_description);
			menuCardButton = (Button) rootView.findViewById(R.id.event_details_menu_card);
			buyButton = (Button) rootView.findViewById(R.id.event_details_buy);

			eventName.setTypeface(OpenSans_Bold);
			eventPlace.setTypeface(OpenSans_Regular);
			eventDate.setTypeface(OpenSans_Regular);
			eventPrice.setTypeface(OpenSans_Bold);
			eventDescription.setTypeface(OpenSans_Regular);
			menuCardButton.setTypeface(OpenSans_Regular);
			buyButton.setTypeface(OpenSans_Bold);

			Drawable draw_big = getResources().getDrawable(R.drawable.loader);
			progress = (ProgressBar) rootView.findViewById(R.id.event_details_progress);
			progress.setProgressDrawable(draw_big);
			progress.setIndeterminate(true);
			progress.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.loader));
			progress.setVisibility(View.VISIBLE);

			// Reset here so the menu card screen cannot show the previous event's images while
			// this event is loading.
			menuCardImagesCount = 0;
			menuCards_ImageURL = new String[0];

			if (previous_data_event) {
				mainLayout.setVisibility(View.VISIBLE);
				showEvent(eventname, place, start_eventdate, start_time, pictureURL);
			} else {
				mainLayout.setVisibility(View.GONE);
			}

			menuCardButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ft = AppController.manager.beginTransaction();
					ft.replace(R.id.content_frame, new MenuCardImage_Event());
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
			});

			buyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.startAnimation(buttonClick);
					// Reads the "loginCheck" flag from the shared login preferences; a flag that
					// was never written counts as logged out.
					if (AppController.LoginPreferences.getBoolean("loginCheck", false)) {
						showTickets();
					} else {
						// After the login the login screen pops back to this event.
						Toast.makeText(getActivity(), "Login to buy the tickets", Toast.LENGTH_LONG).show();
						Fragment f1 = new Login_Fragment();
						ft = AppController.manager.beginTransaction();
						ft.replace(R.id.content_frame, f1);
						ft.addToBackStack(null);
						ft.commitAllowingStateLoss();
					}
				}
			});

			// Offline: the page is replaced and no request is started, so detailsRequestUrl stays
			// empty. A later return reuses this view, and no request is sent then either.
			if (!cd.isConnectingToInternet()) {
				ft = AppController.manager.beginTransaction();
				ft.replace(R.id.content_frame, new NoConnection_Fragment());
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			} else {
				// The id is known when the event comes from a list; push and web links only carry the
				// event's uri.
				if (previous_data_event && eventId != null && !eventId.equals("")) {
					ParseJSON(eventDetailsURL + eventId);
				} else {
					ParseJSON(eventDetailsURL + EventsDetailUri);
				}
			}
		} else {
			((ViewGroup) rootView.getParent()).removeView(rootView);
			// Resends only a request that was started but never completed, for example one
			// cancelled by onDestroyView before its response arrived.
			if (!detailsLoaded && !detailsRequestUrl.equals("")) {
				ParseJSON(detailsRequestUrl);
			}
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops a pending details request so its callbacks do not run against a view that has left
		// the screen.
		AppController.getInstance().getRequestQueue().cancelAll("view_event");
		MainActivity.savedInst = true;
		// Closes the ticket dialog so it does not stay on screen after this page is gone.
		if (myAlertDialog != null && myAlertDialog.isShowing()) {
			myAlertDialog.dismiss();
		}
	}

	/** Shows the event's name, venue, date/time and picture. */
	public void showEvent(String name, String venue, String date, String time, String picture) {
		// Concatenating with "" turns a null into the text "null" instead of passing null to
		// Html.fromHtml.
		eventName.setText(Html.fromHtml("" + name));
		eventPlace.setText(Html.fromHtml("" + venue));
		eventDate.setText(date + "  " + time);
		if (picture != null && !picture.equals("")) {
			eventImage.setImageUrl(picture, ImageCacheManager.getInstance().getImageLoader());
		} else {
			eventImage.setDefaultImageResId(R.drawable.dalmedor_logo);
			eventImage.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
		}
	}

	/**
	 * Loads the event details:
	 * { "eventDetails": { "id", "name", "place", "startDate", "startTime", "location", "description", "price", ... },
	 *   "menuCards": [ { "imageLocation" }, ... ] or "false",
	 *   "tickets": [ { "dealId", "dealName", "initialCost" }, ... ] }
	 * or { "TDerror": "..." } when the event is not offered any more.
	 */
	public void ParseJSON(String url) {
		Log.e("url", url);
		// Recorded before the request is queued, so a reused view can resend it if no response
		// ever lands.
		detailsRequestUrl = url;
		progress.setVisibility(View.VISIBLE);
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.e("View Event Response", "" + response);
				// The fragment is detached, so the widgets are not touched.
				if (getActivity() == null) {
					return;
				}
				progress.setVisibility(View.GONE);
				try {
					// getJSONObject and getString throw when a key is missing, which jumps to the
					// catch block. That is how a {"TDerror": ...} body ends up there. Fields
					// assigned before the throw keep their new values.
					JSONObject event = response.getJSONObject("eventDetails");
					// Overwrites the static hand-over fields with the server's values, so they
					// describe this event from now on.
					eventId = "" + event.getString("id");
					eventname = "" + event.getString("name");
					place = "" + event.getString("place");
					start_eventdate = "" + event.getString("startDate");
					start_time = "" + event.getString("startTime");
					// The picture path is the one the events list shows, on the same CDN host.
					String image = event.optString("location", "");
					// Example: location "ev/1.jpg" is shown as the CDN host prefix followed by
					// "ev/1.jpg". An empty location falls back to the picture taken in onCreate.
					showEvent(eventname, place, start_eventdate, start_time,
							image.equals("") ? pictureURL : "https://cdn.dealhub.example/" + image);
					eventDescription.setText(Html.fromHtml(event.optString("description", "")));
					String price = event.optString("price", "");
					// An empty or absent price hides the label. Otherwise the price is shown after
					// the fixed symbol prefix.
					if (price.equals("")) {
						eventPrice.setVisibility(View.GONE);
					} else {
						eventPrice.setVisibility(View.VISIBLE);
						eventPrice.setText("\u20b9" + price);
					}

					// optJSONArray returns null both when "menuCards" is absent and when it holds
					// the string "false", so both cases hide the button.
					JSONArray menuJSON = response.optJSONArray("menuCards");
					if (menuJSON == null || menuJSON.length() == 0) {
						menuCardImagesCount = 0;
						menuCards_ImageURL = new String[0];
						menuCardButton.setVisibility(View.GONE);
					} else {
						// Example: three entries give an array of length 3, a count of 3 and a
						// visible button. An entry without imageLocation throws and skips
						// everything after it, including the ticket list.
						menuCards_ImageURL = new String[menuJSON.length()];
						for (int i = 0; i < menuJSON.length(); i++) {
							menuCards_ImageURL[i] = "" + menuJSON.getJSONObject(i).getString("imageLocation");
						}
						menuCardImagesCount = menuCards_ImageURL.length;
						menuCardButton.setVisibility(View.VISIBLE);
					}

					// Cleared first so that a repeated parse does not duplicate rows. A ticket
					// missing any of its three keys throws, which keeps the earlier rows but
					// leaves the Buy button's visibility unchanged.
					ticketEntries.clear();
					JSONArray tickets = response.optJSONArray("tickets");
					if (tickets != null) {
						for (int i = 0; i < tickets.length(); i++) {
							JSONObject ticket = tickets.getJSONObject(i);
							ticketEntries.add(new MultipleTicketsEntry(ticket.getString("dealId"),
									ticket.getString("dealName"), ticket.getString("initialCost")));
						}
					}
					// The Buy button is hidden when the event has no ticket types.
					buyButton.setVisibility(ticketEntries.isEmpty() ? View.GONE : View.VISIBLE);
					mainLayout.setVisibility(View.VISIBLE);
					// Reached only when every step above succeeded; a partial parse leaves this
					// false, so the request is resent on the next return.
					detailsLoaded = true;

				} catch (JSONException e) {
					e.printStackTrace();
					// Only a TDerror body leaves the page. Any other parse failure leaves it as it
					// is, with the spinner already hidden.
					if (response.has("TDerror")) {
						Toast.makeText(getActivity(), "This event is no longer available", Toast.LENGTH_LONG).show();
						AppController.manager.popBackStack();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				// Same detached check as the success path. The dialog offers no retry, and its OK
				// button only closes it.
				if (getActivity() == null) {
					return;
				}
				progress.setVisibility(View.GONE);
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setMessage("Connection Timeout");
				b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				b.show();
			}
		});
		// Each attempt may wait up to 12 s, and one retry is allowed. With multiplier 1, Volley
		// grows the timeout by 12000 × 1, so the retry may wait 24 s.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(12000, 1, 1f));
		// The tag matches the cancelAll call in onDestroyView.
		AppController.getInstance().addToRequestQueue(jsonObjReq, "view_event");
	}

	/** The ticket types of the event; each row's Buy adds that ticket to the cart. */
	public void showTickets() {
		// The list is built in code and shows the ticketEntries of the last successful response;
		// the adapter is given resource id 0.
		ListView ticketList = new ListView(getActivity());
		ticketList.setAdapter(new MultipleTicketsAdapter(getActivity(), 0, ticketEntries));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.event_details_tickets);
		builder.setView(ticketList);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Kept in the static field so that MultipleTicketsAdapter can dismiss it after Buy and
		// onDestroyView can close it.
		myAlertDialog = builder.create();
		myAlertDialog.show();
	}
}
