/*
 * Shows the details of one deal. The view is built once; then a GET request fills the price
 * panels, the offer, terms and location tabs, the merchant profile, the menu card, the related
 * deals and a rotating banner. Nearly all deal data lives in public static fields, so a caller
 * sets them, usually through finalURL and the summary fields, before creating the fragment. A
 * related-deal tap takes the same path to open another instance. Cart actions either post the
 * chosen quantity to the cart endpoint or hand a prepared cart URL to the cart or login screen.
 * Requests go through Volley, analytics through EasyTracker.
 */
package com.dalmedor.main;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalmedor.adapters.MyCartAdapter;
import com.dalmedor.adapters.RelatedDealsAdapter;
import com.dalmedor.cache.ImageCacheManager;
import com.dalmedor.cache.RequestManager;
import com.dalmedor.tdnew.R;
import com.dalmedor.tdnew.UberActivity;
import com.dalmedor.views.ExpandableHeightListView;
import com.viewpagerindicator.PageIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance shares the static fields below. Opening another deal from the related list
 * overwrites the values that an earlier instance's share and buy-now handlers read at click time.
 */
public class CategoryDetail_Fragment extends SherlockFragment implements ConstantVariables {

    /**
     * dealDetailsURL is the path segment that finalURL places after the API base, and finalURL
     * holds the full details URL that onCreateView requests. The deal_* strings are overwritten
     * from the details response. Before that response, deal_uri, deal_name, deal_initialPayment
     * and TempLocation may hold summary values set by a caller; a related-deal tap puts the
     * merchant name into deal_uri.
     */
    public static String dealDetailsURL = "dealdetails/", deal_uri = "",
            deal_merchantName = "",
            deal_discountType = "", deal_initialPayment = "",
            deal_validityTo = "", deal_validityType = "", deal_no_of_days = "",
            deal_name = "",
            deal_id = "", deal_address = "", deal_actual_cost = "", deal_discount = "",
            deal_description = "", merchant_details = "", deal_tnc = "",
            deal_image_location = "", deal_location_address = "", deal_location_sector = "",
            deal_location_sectorName = "", deal_location_city = "", deal_location_longitude = "",
            deal_location_latitude = "", MasterImage = "", test = "qwerty", finalURL = "";
    /**
     * Deal id used in the cart URLs. It is set by finalURL and by a related-deal tap, then
     * replaced with the dealId from each parsed response.
     */
    public static String IDPass = "";
    static int temp = 0;
    public static TextView data_1_Case_2, data_2_Case_2;
    public static TextView dealUri, dealName, dealAddress, dealActualCost, dealDiscount, dealYouSave;
    public static Context context;
    /**
     * One counter label per image slot, sized to the image count. Slots for the order-0 master
     * image and for the last index are left null, which is why the rotation code checks each slot
     * for null.
     */
    public static TextView[] subBannerCounter;
    public static ProgressBar progress, progress_addCart;
    public static ProgressDialog progressDialog;
    public static String SCREEN_NAME = "";
    /**
     * When true, the buy-now footer starts hidden. onDestroyView resets it to false, and a
     * successful details response makes the footer visible again anyway.
     */
    public static boolean deep_linking = false;
    public static Spanned descPass;
    public static PicasaEntry entry;
    public static RequestQueue requestQueue1;
    public static String[] deal_location_tab;
    public static String[] related_deal_name, related_image_url,
            related_initial_payment,
            related_merchant_name, related_location, related_deal_id, related_deal_uri,
            menuCards_ImageURL;
    /**
     * hash_key is the result of AppController.md5Java over username + password + ApiKey. It is
     * recomputed in onCreateView and before each cart post. The cart request sends device_field,
     * hash_key and the username as form fields.
     */
    public static String device_field = "", ApiKey = "YOUR_API_KEY", hash_key = "";
    public static String username = "", password = "", my_cart = "my_cart/";
    /**
     * cartItem_quantity is the text form of orderCount, taken when a cart or menu action starts,
     * and it becomes a path segment of the cart URL; method_add is that URL's last segment. rating
     * and votes keep the response text, with defaults when it is empty.
     */
    public static String cartItem_quantity = "1", method_add = "/add", rating = "", votes = "";
    public static String categoryIdCheck = "";
    /**
     * Read only while the view is first built with summary data: true replaces the summary address
     * with a multiple-locations notice.
     */
    public static boolean MULTIPLE_LOCATION = false;
    public static int indicator = 0;
    public static String TempLocation = "";
    /**
     * True when a caller has already supplied summary fields, as a related-deal tap does. The
     * content then shows at once, and the share texts start with deal_uri. False hides the scroll
     * view and footer until the response arrives, and the share texts use deal_merchantName
     * instead.
     */
    public static boolean previous_data_check = true;
    /**
     * Expanded state of the three collapsible sections. Each fresh inflation resets them to false
     * so the toggles start collapsed.
     */
    public static boolean merchant_open = false, relatedDeals_open = false, redeem_open = false;
    AlertDialogManager alert = new AlertDialogManager();
    public AlertDialog.Builder b;
    // Connection detector class
    public ConnectionDetector cd;
    public MyCartAdapter adap;
    public FragmentTransaction ft;
    public int CURRENT_ITEM_COUNT = 0;
    public ImageSwitcher imageSwitch;
    public View rootView;
    public String[] bannerImages;
    public Handler handler = new Handler();
    public Runnable mRun;
    /**
     * Remembers the last details URL so that a reused rootView can send the request again after
     * onDestroyView has cancelled it.
     */
    private String detailsRequestUrl = "";
    /**
     * Turns true only after the whole success path of a details response runs without a JSON
     * error.
     */
    private boolean detailsLoaded = false;
    public TextView tabData, sponserTitleTxt, related_text;
    public ColorFilter filter;
    /**
     * Request timing. Start and end are in milliseconds, and totalTime ends up in seconds.
     */
    public double startTime, endTime, totalTime;
    public boolean buttonSelect;
    public int imageSwitchHeight, imageSwitchWidth;
    public int orgHeight, orgWidth;
    public double newHeight = 0.0, newWidth = 0.0;
    /**
     * Number of deal locations in the last response. It stays zero until a response arrives, so
     * the Location tab lists nothing before then.
     */
    public int locationLength = 0;
    public TextView merchantDetailsTextViews,
            redeemTextView, related_bar;
    TextView all_share;
    RelativeLayout uberLayout;
    FrameLayout footer;
    RelativeLayout footer_new;
    Intent intent_offer, intent_Tc, intent_location, intent_dealId;
    public Intent intent_mycart;
    AdView adView;
    LinearLayout adMobLayout;
    ProgressBar adMobProgress;
    public ProgressBar progress_banner;
    public LinearLayout CaseOne_Layout, subMain, menu_layout;
    public RelativeLayout CaseTwo_Layout, switcher_layout;
    TabHost.TabSpec spec;
    TabHost tabHost;
    final String mimeType = "text/html", encoding = "UTF-8";
    /**
     * Head block put in front of the offer HTML so the WebView lays the page out at device width
     * and the user cannot zoom.
     */
    public final String metaDataNew = "<head><meta name='viewport' content='user-scalable=no, width=device-width' id='viewport'/></head>";
    public final String metaData = "<head><meta name=viewport content=target-densityDpi=device-dpi, width=device-width/></head>";
    ActionBar actionbar;
    public TextView Case_1_Column1, Case_1_Column2, Case_1_Column3,
            Case_2_Column1, Case_2_Column2,
            payToMerchant_case_1;
    public Button merchantDetailsButton, redeemButton;
    public Button Offers, Terms, Location, menus_button, relatedDealsButton, buynow;
    public ImageView downArrow, redeemImage, downArrow_Deals_Vertical, downArrow_Deals, smile,
            redeem_downArrow_Deals_Vertical,
            redeem_downArrow_Deals, plus_minus, plus_minus_vertical,
            share, masterImage;
    ImageView addToCart;
    public NetworkImageView menu;
    public Drawable active_button, inactive_button;
    public RelativeLayout.LayoutParams params;
    RelativeLayout buy_now_layout;
    public RelativeLayout menu_button_layout, whatsAppLayout;
    public WebView web_offers, web_terms, merchantDetails_web;
    public LinearLayout linear_counter, master_webview, master_layout, master_redeem;
    TextView whatsAppShareButton;
    ExpandableHeightListView related_listview;
    RelatedDealsAdapter rAdapter;
    public RatingBar rating_viewDeal;
    public LinearLayout relatedLayout;
    LocalActivityManager mLocalActivityManager;
    public RelativeLayout bannerLayout;
    public ImageView subBanner;
    ScrollView MainLinear, scroll;
    public ImageLoader imageLoader;
    public String dealuri, dealname;
    /**
     * Backing list of the related-deals adapter. The adapter receives this same list instance, and
     * ParseJSON adds one PicasaEntry per related deal to it.
     */
    private ArrayList<PicasaEntry> mEntries = new ArrayList<PicasaEntry>();
    TestFragmentAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;
    /**
     * Quantity chosen with the plus and minus controls, kept between 1 and 20.
     */
    int orderCount = 1;
    TextView increase, decrease, order_Value;
    Resources res;
    public Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        tracker = EasyTracker.getInstance(getActivity());
        cd = new ConnectionDetector(getActivity());
    }

    @Override
    public void onStart() {
        // Sets the screen-name field on the shared EasyTracker instance and sends an app-view hit,
        // so the hit carries whatever SCREEN_NAME holds when the fragment starts.
        super.onStart();

        EasyTracker tracker = EasyTracker.getInstance(getActivity());

        // Set screen name.
        tracker.set("&cd", "View Deal: " + SCREEN_NAME);

        // Send a screen view.
        tracker.send(MapBuilder.createAppView().build());

    }

    @Override
    public void onResume() {
        // Resumes the ad view if the layout was inflated. Then it sends an event whose category,
        // action and label are all the same screen string.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        tracker.send(MapBuilder
                .createEvent("View Deal: " + SCREEN_NAME, "View Deal: " + SCREEN_NAME,
                        "View Deal: " + SCREEN_NAME, null).build());
    }

    @Override
    public void onPause() {
        // Pauses the ad before the superclass call, the reverse of the order in onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the ad view. adView is null only if onCreateView never inflated the layout.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @SuppressWarnings("static-access")
    @TargetApi(14)
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {

        // Shows the platform action bar with the title Deals. This runs on every view request,
        // including when rootView is reused.
        getActivity().getActionBar().show();
        getActivity().getActionBar().setTitle("Deals");

        // A committed transaction cannot be reused, so each click handler below begins its own new
        // transaction before it replaces content_frame.
        ft = AppController.manager.beginTransaction();

        // Display size in raw pixels. orgWidth sizes the banner switcher and the related layout,
        // and orgHeight picks the sub-banner size after a response.
        orgHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        orgWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        // The layout is inflated and wired only once per instance. When the fragment comes back
        // from the back stack, the else branch returns the same rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_deal, container, false);

            adView = (AdView) rootView.findViewById(R.id.ad_view);
            // The ad view stays hidden, with a spinner in its place, until the listener reports a
            // loaded ad. If loading fails, the whole ad row is removed. The request marks the
            // emulator as a test device.
            adView.setVisibility(View.GONE);
            adMobLayout = (LinearLayout) rootView.findViewById(R.id.admob_layout);
            adMobLayout.setVisibility(View.VISIBLE);
            adMobProgress = (ProgressBar) rootView.findViewById(R.id.admob_progress);
            adMobProgress.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adMobProgress.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adMobLayout.setVisibility(View.GONE);
                }
            });
            adView.loadAd(adRequest);

            decrease = (TextView) rootView.findViewById(R.id.decrease);
            increase = (TextView) rootView.findViewById(R.id.increase);
            order_Value = (TextView) rootView.findViewById(R.id.value);

            decrease.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The quantity never drops below 1; clicks at 1 are ignored.
                    if (orderCount > 1) {
                        --orderCount;
                        order_Value.setText("" + orderCount);
                    }
                }
            });

            increase.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Upper limit of 20 per order; clicks past it are ignored.
                    if (orderCount < 20) {
                        ++orderCount;
                        order_Value.setText("" + orderCount);
                    }

                }
            });

            // Uber Launch
            uberLayout = (RelativeLayout) rootView.findViewById(R.id.uber_button_layout);

            uberLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Copies the current deal location into static fields that UberActivity reads
                    // as the drop-off point. The location comes from the last location entry of
                    // the response. Before a response arrives, these are empty strings or the
                    // values of a previously viewed deal.
                    UberActivity.dropoffLatitude = deal_location_latitude;
                    UberActivity.dropoffLongitude = deal_location_longitude;
                    UberActivity.dropoffNickname = deal_location_address;
                    UberActivity.dropoffAddress = deal_location_address;

                    Intent intent = new Intent(getActivity(), UberActivity.class);
                    getActivity().startActivity(intent);

                }
            });

            redeemImage = (ImageView) rootView.findViewById(R.id.redeem_image);

            double new_width1 = orgWidth * 0.7;
            double cover_new_height1 = new_width1 * 1.7458333333333333333333333333333333;

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) new_width1,
                    (int) cover_new_height1);
            params1.setMargins(20, 5, 20, 5);

            redeemImage.setImageDrawable(getActivity().getResources().getDrawable(
                    R.drawable.redeem_image));

            // These static flags may still be true from another instance, so they are cleared here
            // to match the collapsed sections of the new layout.
            merchant_open = false;
            relatedDeals_open = false;
            redeem_open = false;

            b = new AlertDialog.Builder(getActivity());
            progress_banner = (ProgressBar) rootView.findViewById(R.id.progressBar_Banner_new);
            buy_now_layout = (RelativeLayout) rootView.findViewById(R.id.footer);
            // The footer is hidden first and shown only when not deep linking. ParseJSON shows it
            // again after any successful parse.
            buy_now_layout.setVisibility(View.GONE);
            footer_new = (RelativeLayout) rootView.findViewById(R.id.footer_new);

            if (deep_linking) {
                buy_now_layout.setVisibility(View.GONE);
            } else {
                buy_now_layout.setVisibility(View.VISIBLE);
            }
            active_button = getResources().getDrawable(R.drawable.button_pressed);
            inactive_button = getResources().getDrawable(R.drawable.button_not_pressed);

            related_listview = (ExpandableHeightListView) rootView
                    .findViewById(R.id.related_listview);
            related_listview.setExpanded(true);
            related_listview.setVisibility(View.GONE);

            rAdapter = new RelatedDealsAdapter(getActivity(), 0, mEntries);

            int color = Color.WHITE;
            // With white as both the multiply and the add colour, every pixel the filter touches
            // is clamped to white. The filter tints the arrow icons set up below.
            filter = new LightingColorFilter(color, color);
            rating_viewDeal = (RatingBar) rootView.findViewById(R.id.rating_viewdeal);

            relatedLayout = (LinearLayout) rootView.findViewById(R.id.related_layout);
            related_bar = (TextView) rootView.findViewById(R.id.bar);
            related_bar.setVisibility(View.GONE);
            // The related section is 50 pixels narrower than the screen, for example 1030 on a
            // display 1080 pixels wide.
            relatedLayout.getLayoutParams().width = orgWidth - 50;

            related_listview.setAdapter(rAdapter);

            imageLoader = ImageCacheManager.getInstance().getImageLoader();

            master_layout = (LinearLayout) rootView.findViewById(R.id.master_layout);
            master_webview = (LinearLayout) rootView.findViewById(R.id.master_webview);
            master_redeem = (LinearLayout) rootView.findViewById(R.id.master_redeem);
            master_redeem.setVisibility(View.GONE);
            share = (ImageView) rootView.findViewById(R.id.share_image);
            all_share = (TextView) rootView.findViewById(R.id.all_share_text);
            // If Offers is pressed, its pressed background is reapplied before sharing. The text
            // starts with deal_uri when summary data came in, and with deal_merchantName
            // otherwise. It then adds deal_name and a deal link ending in SCREEN_NAME. If the
            // device has no share target, the ActivityNotFoundException is caught and nothing more
            // happens.
            all_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Offers.isPressed()) {
                        Offers.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.button_pressed));
                        Terms.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.button_not_pressed));
                        Location.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.button_not_pressed));
                    }

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String newMerchant = "";
                    if (previous_data_check) {
                        newMerchant = CategoryDetail_Fragment.deal_uri;
                    } else {
                        newMerchant = CategoryDetail_Fragment.deal_merchantName;
                    }
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Take a look at this - " + newMerchant
                            + " offer \n" + CategoryDetail_Fragment.deal_name
                            + ".\nAvail it now - https://www.shop.example/deals/" + SCREEN_NAME);
                    try {
                        startActivity(Intent.createChooser(sendIntent, "Share using"));
                    } catch (ActivityNotFoundException ex) {
                    }
                }
            });
            subMain = (LinearLayout) rootView.findViewById(R.id.sub_main);

            switcher_layout = (RelativeLayout) rootView.findViewById(R.id.switcher_layout);

            related_text = (TextView) rootView.findViewById(R.id.related_text);

            merchantDetailsButton = (Button) rootView.findViewById(R.id.merchantDetails_button);
            redeemButton = (Button) rootView.findViewById(R.id.redeem_button);
            merchantDetailsTextViews = (TextView) rootView
                    .findViewById(R.id.header_merchantDetails);
            redeemTextView = (TextView) rootView.findViewById(R.id.new_header_redeem);
            sponserTitleTxt = (TextView) rootView.findViewById(R.id.sponserTitle);

            relatedDealsButton = (Button) rootView.findViewById(R.id.relatedDeals_button);
            relatedDealsButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.related_button));

            downArrow_Deals = (ImageView) rootView.findViewById(R.id.down_deals);
            downArrow_Deals_Vertical = (ImageView) rootView.findViewById(R.id.down_deals_vertical);
            downArrow_Deals.setColorFilter(filter);
            downArrow_Deals_Vertical.setColorFilter(filter);

            redeem_downArrow_Deals = (ImageView) rootView.findViewById(R.id.redeem_down_deals);
            redeem_downArrow_Deals_Vertical = (ImageView) rootView.findViewById(
                    R.id.redeem_down_deals_vertical);
            redeem_downArrow_Deals.setColorFilter(filter);
            redeem_downArrow_Deals_Vertical.setColorFilter(filter);

            web_offers = (WebView) rootView.findViewById(R.id.webView_offers);
            web_terms = (WebView) rootView.findViewById(R.id.webView_terms);

            merchantDetails_web = (WebView) rootView.findViewById(R.id.webView_details);

            web_offers.getSettings().setUseWideViewPort(true);
            final Animation rotation = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.button_rotate);
            final Animation fadeIn = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.fade_in);
            final Animation fadeOut = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.fade_out);

            // SHARE IMAGE
            share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Offers.isPressed()) {
                        Offers.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.button_pressed));
                        Terms.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.button_not_pressed));
                        Location.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.button_not_pressed));
                    }

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String newMerchant = "";
                    if (previous_data_check) {
                        newMerchant = CategoryDetail_Fragment.deal_uri;
                    } else {
                        newMerchant = CategoryDetail_Fragment.deal_merchantName;
                    }

                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Take a look at this - " + newMerchant
                            + " offer \n" + CategoryDetail_Fragment.deal_name
                            + ".\nAvail it now - https://www.shop.example/deals/" + SCREEN_NAME);
                    try {
                        startActivity(Intent.createChooser(sendIntent, "Share using"));
                    } catch (ActivityNotFoundException ex) {
                    }
                }
            });

            // REDEEM BUTTON

            redeemButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The first click expands the section. It swaps in the open background,
                    // rotates the arrow with fill-after so the arrow stays turned, shows
                    // master_redeem and posts a scroll to the bottom. Posting defers fullScroll
                    // until after layout, so the newly visible section has a height to scroll to.
                    // The next click restores the background, plays the back rotation and hides
                    // the section.
                    if (!redeem_open) {
                        redeemButton.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.related_button_open));
                        rotation.setRepeatCount(0);
                        rotation.setFillAfter(true);
                        redeem_downArrow_Deals.startAnimation(rotation);
                        related_listview.startAnimation(fadeIn);

                        master_redeem.setVisibility(View.VISIBLE);
                        redeem_open = true;

                        MainLinear.post(new Runnable() {

                            @Override
                            public void run() {
                                MainLinear
                                        .fullScroll(ScrollView.FOCUS_DOWN);

                            }
                        });
                    } else {
                        redeemButton.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.related_button));
                        Animation rotation1 = AnimationUtils.loadAnimation(context,
                                R.anim.button_rotate_back);
                        rotation1.setRepeatCount(0);
                        rotation1.setFillAfter(true);
                        redeem_downArrow_Deals.startAnimation(rotation1);
                        master_redeem.setVisibility(View.GONE);
                        redeem_open = false;
                    }
                }
            });

            relatedDealsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opening fades the list in, rotates the arrow and shows the divider bar;
                    // closing fades the list out and hides the list and the bar. The opening
                    // animation object is shared with the redeem toggle, while the closing
                    // rotation is loaded fresh on each close.
                    if (!relatedDeals_open) {
                        relatedDealsButton.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.related_button_open));
                        rotation.setRepeatCount(0);
                        rotation.setFillAfter(true);
                        downArrow_Deals.startAnimation(rotation);
                        related_listview.startAnimation(fadeIn);
                        related_listview.setVisibility(View.VISIBLE);
                        related_bar.setVisibility(View.VISIBLE);
                        relatedDeals_open = true;
                    } else {
                        relatedDealsButton.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.related_button));
                        Animation rotation1 = AnimationUtils.loadAnimation(context,
                                R.anim.button_rotate_back);
                        rotation1.setRepeatCount(0);
                        rotation1.setFillAfter(true);
                        related_listview.startAnimation(fadeOut);
                        downArrow_Deals.startAnimation(rotation1);
                        related_listview.setVisibility(View.GONE);
                        related_bar.setVisibility(View.GONE);
                        relatedDeals_open = false;
                    }
                }
            });

            related_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the tapped related deal as a new instance of this fragment. The static
                    // summary fields are filled from the entry and previous_data_check is set
                    // true, so the new view shows name, merchant and location before its own
                    // request returns. The new instance requests the URL that finalURL builds
                    // here.
                    Fragment f1 = new CategoryDetail_Fragment();
                    ft = AppController.manager.beginTransaction();

                    PicasaEntry e = (PicasaEntry) rAdapter.getItem(position);

                    IDPass = e.getDeal_id();
                    SCREEN_NAME = e.getDeal_uri();
                    deal_name = e.getDeal_name();
                    deal_uri = e.getMerchant_name();
                    deal_initialPayment = e.getCost();
                    MasterImage = e.getThumbnailUrl();
                    TempLocation = e.getLocation();
                    previous_data_check = true;

                    // finalURL returns false for a null or empty id; in that case the transaction
                    // is begun but never committed, so no navigation happens.
                    if (finalURL(IDPass)) {
                        ft.replace(R.id.content_frame, f1);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    }
                }
            });
            // MERCHANT DETAILS

            merchantDetails_web.setVisibility(View.VISIBLE);
            final Animation rotation1 = AnimationUtils.loadAnimation(context,
                    R.anim.button_rotate_back);
            rotation1.setRepeatCount(0);
            rotation1.setFillAfter(true);
            merchantDetails_web.startAnimation(fadeOut);
            // Returning true without starting anything blocks every link inside the merchant
            // profile.
            merchantDetails_web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true; // Indicates WebView to NOT load the url;
                }
            });

            // Links tapped in the offer text open in an external viewer through ACTION_VIEW.
            // Returning true keeps the WebView on the offer HTML.
            web_offers.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });

            web_offers.setFocusableInTouchMode(false);
            web_offers.setFocusable(false);

            // Same external-link handling as the offers WebView.
            web_terms.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });

            menus_button = (Button) rootView.findViewById(R.id.menus);
            menu_layout = (LinearLayout) rootView.findViewById(R.id.menu_layout);
            menu_button_layout = (RelativeLayout) rootView.findViewById(R.id.menu_button_layout);

            whatsAppLayout = (RelativeLayout) rootView.findViewById(R.id.whatsapp_button_layout);
            whatsAppShareButton = (TextView) rootView.findViewById(R.id.whatsapp);
            whatsAppLayout.setVisibility(View.GONE);

            // The share row for the package named here is shown only if that package is installed.
            // getPackageInfo throws NameNotFoundException when it is not, and the catch hides the
            // row.
            PackageManager pm = getActivity().getPackageManager();
            try {
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                whatsAppLayout.setVisibility(View.VISIBLE);
            } catch (PackageManager.NameNotFoundException ex) {
                whatsAppLayout.setVisibility(View.GONE);
            }

            whatsAppShareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends the same share text as the other share buttons, but addressed to that
                    // package. utm parameters naming the source, medium and campaign are appended
                    // to the link, and the intent is still wrapped in a chooser.
                    Intent waIntent = new Intent(Intent.ACTION_SEND);
                    waIntent.setType("text/plain");

                    String newMerchant = "";
                    if (previous_data_check) {
                        newMerchant = CategoryDetail_Fragment.deal_uri;
                    } else {
                        newMerchant = CategoryDetail_Fragment.deal_merchantName;
                    }
                    String text = "Take a look at this - " + newMerchant + " offer \n"
                            + CategoryDetail_Fragment.deal_name
                            + ".\nAvail it now - https://www.shop.example/deals/" + SCREEN_NAME
                            + "?utm_source=whatsapp&utm_medium=android_app&utm_campaign=sharing_from_app";

                    whatsAppLayout.setVisibility(View.VISIBLE);

                    waIntent.setPackage("com.whatsapp");

                    waIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(waIntent, "Share with"));
                }
            });

            footer = (FrameLayout) rootView.findViewById(R.id.footer_frame);
            bannerLayout = (RelativeLayout) rootView.findViewById(R.id.BannerLayout);
            linear_counter = (LinearLayout) rootView.findViewById(R.id.linear_counter);
            MainLinear = (ScrollView) rootView.findViewById(R.id.mainLayout);
            menu = (NetworkImageView) rootView.findViewById(R.id.menu_image);

            CaseOne_Layout = (LinearLayout) rootView.findViewById(R.id.CaseOne);
            CaseTwo_Layout = (RelativeLayout) rootView.findViewById(R.id.CaseTwo);
            Offers = (Button) rootView.findViewById(R.id.offer);
            // Offers starts pressed and activated. ParseJSON's tab refresh checks isPressed(), so
            // this default makes the offer HTML the first tab loaded after a response.
            Offers.setPressed(true);
            Offers.setActivated(true);
            Offers.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pressed));

            Terms = (Button) rootView.findViewById(R.id.terms);
            Location = (Button) rootView.findViewById(R.id.location);

            tabData = (TextView) rootView.findViewById(R.id.tabData);
            tabData.setTypeface(OpenSans_Bold);

            menus_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the current quantity in the static field, then shows MenuCardImage in
                    // place of this fragment on the back stack.
                    cartItem_quantity = "" + orderCount;
                    ft = AppController.manager.beginTransaction();
                    ft.replace(R.id.content_frame, new MenuCardImage());
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }
            });

            Offers.isPressed();

            Offers.setTextSize(15);
            Terms.setTextSize(15);
            Location.setTextSize(15);

            Offers.setTypeface(OpenSans_Regular);
            Terms.setTypeface(OpenSans_Regular);
            Location.setTypeface(OpenSans_Regular);

            // Loads whatever offer and terms HTML the static fields hold now. On a first view this
            // is empty or left over from another deal until the response reloads the pressed tab.
            web_offers.loadDataWithBaseURL(null, metaDataNew + deal_description, mimeType, encoding, null);

            web_terms.loadDataWithBaseURL(null, metaDataNew + deal_tnc, mimeType, encoding, null);

            Offers.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    {
                        // Shows only the offer WebView and marks Offers alone as pressed in state,
                        // text colour and background. The description is then reloaded with the
                        // viewport head, so the tab always shows the current deal_description.
                        tabData.setVisibility(View.GONE);
                        web_offers.setVisibility(View.VISIBLE);
                        web_terms.setVisibility(View.GONE);
                        Offers.setPressed(true);
                        Terms.setPressed(false);
                        Location.setPressed(false);
                        Offers.setTextColor(Color.WHITE);
                        Terms.setTextColor(Color.BLACK);
                        Location.setTextColor(Color.BLACK);
                        Offers.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.button_pressed));
                        Terms.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.button_not_pressed));
                        Location.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.button_not_pressed));

                        String convertedDesc = metaDataNew
                                + deal_description;

                        web_offers
                                .loadDataWithBaseURL(null, convertedDesc, mimeType, encoding, null);
                    }
                }
            });

            Terms.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tabData.setVisibility(View.GONE);
                    web_terms.setVisibility(View.VISIBLE);
                    web_offers.setVisibility(View.GONE);
                    Terms.setPressed(true);
                    Offers.setPressed(false);
                    Location.setPressed(false);
                    Terms.setTextColor(Color.WHITE);
                    Offers.setTextColor(Color.BLACK);
                    Location.setTextColor(Color.BLACK);
                    Terms.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pressed));
                    Offers.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.button_not_pressed));
                    Location.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.button_not_pressed));
                    // Turns list items into paragraphs before loading; for example, '<li class=x>'
                    // becomes '<p class=x>'. The plain '<li>' replacement runs first and the '<li'
                    // replacement then catches items with attributes. The validity bullet that
                    // ParseJSON puts in front is converted too. No viewport head is added for this
                    // tab.
                    String convertedTC = deal_tnc.replaceAll("<li>", "<p>")
                            .replaceAll("</li>", "</p>")
                            .replaceAll("<li", "<p");

                    web_terms.loadDataWithBaseURL(null, convertedTC, mimeType, encoding,
                            null);
                }
            });

            Location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabData.setVisibility(View.VISIBLE);
                    web_offers.setVisibility(View.GONE);
                    web_terms.setVisibility(View.GONE);
                    Location.setPressed(true);
                    Offers.setPressed(false);
                    Terms.setPressed(false);
                    Location.setTextColor(Color.WHITE);
                    Terms.setTextColor(Color.BLACK);
                    Offers.setTextColor(Color.BLACK);
                    Location.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.button_pressed));
                    Offers.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.button_not_pressed));
                    Terms.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.button_not_pressed));

                    tabData.setTypeface(OpenSans_Bold);

                    // Rebuilds a numbered list from deal_location_tab on each click. With two
                    // addresses it shows '1.  first' and '2.  second', each followed by a blank
                    // line. locationLength is zero before a response, so the text stays empty.
                    tabData.setText("");
                    for (int i = 0; i < locationLength; i++) {
                        tabData.append((i + 1) + ".  " + deal_location_tab[i]
                                + "\n\n");
                    }
                }
            });

            imageSwitch = (ImageSwitcher) rootView.findViewById(R.id.imageSwitch);

            imageSwitch.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_in_right));
            imageSwitch.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_out_left));

            double new_width = orgWidth;
            // The banner height is 0.7407 of the screen width, which is exactly 20/27; a screen
            // 1080 pixels wide gives a banner 800 pixels high.
            double new_height = new_width * 0.7407407407407407;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) new_width,
                    (int) new_height);

            imageSwitch.setLayoutParams(params);
            // ImageSwitcher asks this factory for its two child views. Each child stretches its
            // bitmap to fill the switcher with FIT_XY.
            imageSwitch.setFactory(new ViewSwitcher.ViewFactory() {

                @Override
                public View makeView() {
                    ImageView myView = new ImageView(getActivity().getApplicationContext());
                    myView.setScaleType(ImageView.ScaleType.FIT_XY);
                    myView.setLayoutParams(new ImageSwitcher.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));

                    return myView;
                }

            });
            Drawable draw_big = getResources().getDrawable(R.drawable.loader);
            progress = (ProgressBar) rootView.findViewById(R.id.progressBar_new_Big);
            progress.setProgressDrawable(draw_big);
            progress.setVisibility(View.VISIBLE);
            progress.setIndeterminate(true);
            progress.setIndeterminateDrawable(getActivity().getResources().getDrawable(
                    R.drawable.loader));

            progress_addCart = (ProgressBar) rootView.findViewById(R.id.progressBar_addCart);
            progress_addCart.setVisibility(View.GONE);

            tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);

            intent_mycart = new Intent(getActivity(), MyCart.class);

            // Without a connection, the no-connection screen replaces this fragment and no request
            // is made. Otherwise the details request starts with the static finalURL, which must
            // have been set before this view was created.
            if (!cd.isConnectingToInternet()) {
                ft = AppController.manager.beginTransaction();
                ft.replace(R.id.content_frame, new NoConnection_Fragment());
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            } else {
                ParseJSON(finalURL);
            }

            addToCart = (ImageView) rootView.findViewById(R.id.addToCart);
            addToCart.setVisibility(View.VISIBLE);

            buynow = (Button) rootView.findViewById(R.id.buy_now);
            buynow.setTypeface(OpenSans_Bold);

            dealuri = "";
            dealname = "";

            dealUri = (TextView) rootView.findViewById(R.id.merchantName);
            dealName = (TextView) rootView.findViewById(R.id.dealName);

            dealAddress = (TextView) rootView.findViewById(R.id.dealAddress);
            dealActualCost = (TextView) rootView.findViewById(R.id.actualCost);
            dealDiscount = (TextView) rootView.findViewById(R.id.discountedCost);
            dealYouSave = (TextView) rootView.findViewById(R.id.youSave);
            masterImage = (ImageView) rootView.findViewById(R.id.masterImage);

            data_1_Case_2 = (TextView) rootView.findViewById(R.id.actualCost_Two);
            data_2_Case_2 = (TextView) rootView.findViewById(R.id.discountedCost_Two);

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle("Loading...");

            dealName.setTypeface(OpenSans_Regular);
            dealAddress.setTypeface(OpenSans_Regular);
            dealUri.setTypeface(OpenSans_Bold);
            dealActualCost.setTypeface(OpenSans_Regular);

            dealDiscount.setTypeface(OpenSans_Regular);
            dealYouSave.setTypeface(OpenSans_Regular);

            // Login Credentials

            device_field = "native_app";

            // Credentials are read from the saved preferences. With no saved login both are empty
            // strings, and the hash then covers only ApiKey.
            password = AppController.LoginPreferences.getString("password", "");
            username = AppController.LoginPreferences.getString("username", "");

            hash_key = AppController.md5Java(username + password + ApiKey);

            requestQueue1 = RequestManager.getRequestQueue();
            res = getResources();

            // With summary data, the content and footer show at once, with the merchant, name and
            // address rendered from HTML. Without it they stay hidden until the response handler
            // makes them visible.
            if (previous_data_check) {
                MainLinear.setVisibility(View.VISIBLE);
                footer_new.setVisibility(View.VISIBLE);
                dealUri.setText(Html.fromHtml(deal_uri));
                dealName.setText(Html.fromHtml(deal_name));

                if (!MULTIPLE_LOCATION) {
                    dealAddress.setText(Html.fromHtml(TempLocation));
                } else {
                    dealAddress.setText("Multiple Locations (Check Address Details Below)");
                }
            } else {
                MainLinear.setVisibility(View.GONE);
                footer_new.setVisibility(View.GONE);
            }

            // Both branches store the add-to-cart URL for IDPass and the current quantity in
            // MyCart_Fragment.CART_URL. A logged-in user goes straight to MyCart_Fragment.
            // Otherwise a toast asks for login and Login_Fragment opens with buynow_check set.
            // Every path starts the wave animation on the cart badge first.
            buynow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    @SuppressWarnings("deprecation")
                    Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.wave_scale);
                    MainActivity.cart_count.startAnimation(shake);
                    v.startAnimation(buttonClick);
                    MyCartAdapter.PROMO_CHECK = false;
                    ft = AppController.manager.beginTransaction();
                    cartItem_quantity = "" + orderCount;
                    if (AppController.LoginPreferences.getBoolean("loginCheck", false)) {
                        MyCart_Fragment.CART_URL = "https://www.shop.example/dealapi/" + my_cart + IDPass
                                + "/" + cartItem_quantity + method_add;

                        MyCart_Fragment.MY_CART_URL_CHECK = false;
                        ft.replace(R.id.content_frame, new MyCart_Fragment());
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    } else {
                        MyCart_Fragment.CART_URL = "https://www.shop.example/dealapi/" + my_cart + IDPass
                                + "/" + cartItem_quantity + method_add;

                        MyCart_Fragment.MY_CART_URL_CHECK = false;
                        Toast.makeText(context, "Login to buy the item", Toast.LENGTH_LONG).show();
                        Login_Fragment.buynow_check = true;
                        ft.replace(R.id.content_frame, new Login_Fragment());
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    }
                }
            });
            // A logged-out user gets a toast and the login screen. A logged-in user posts the
            // current quantity at once through JSONCartParser and stays on this screen.
            addToCart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.startAnimation(buttonClick);
                    boolean loginCheck = AppController.LoginPreferences.getBoolean("loginCheck", false);

                    if (!loginCheck) {
                        Toast.makeText(context, "Login to add the item to cart", Toast.LENGTH_LONG)
                                .show();

                        Fragment f1 = new Login_Fragment();
                        ft = AppController.manager.beginTransaction();
                        ft.replace(R.id.content_frame, f1);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    } else {
                        cartItem_quantity = "" + orderCount;
                        JSONCartParser();
                    }
                }
            });

            mLocalActivityManager = new LocalActivityManager(getActivity(), false);
            mLocalActivityManager.dispatchCreate(savedInstanceState);

            intent_dealId = getActivity().getIntent();

        } else {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
            // The reused view has just been detached from its old parent, since a view that
            // already has a parent cannot be added again. If the earlier details request was
            // cancelled in onDestroyView before it parsed, it is sent again with the remembered
            // URL.
            if (!detailsLoaded && !detailsRequestUrl.equals("")) {
                ParseJSON(detailsRequestUrl);
            }
        }
        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests tagged view_deal, so no details response reaches the detached
        // views. The cart request goes to another queue without that tag and is not cancelled
        // here.
        AppController.getInstance().getRequestQueue().cancelAll("view_deal");
        MainActivity.savedInst = true;
        // Stops the banner rotation; without this, the runnable keeps posting itself every four
        // seconds.
        handler.removeCallbacks(mRun);
        deep_linking = false;
    }

    /**
     * Accepts only a non-null, non-empty id. It stores the id in IDPass, builds the static details
     * URL from the API base, dealDetailsURL, the key, the id and a platform segment, and returns
     * true. For any other input nothing changes and it returns false, which the related-deal
     * handler uses to skip opening the fragment.
     */
    public static boolean finalURL(String id) {
        boolean check = false;
        if (id != null && !id.equals("")) {
            IDPass = id;
            finalURL = "https://www.shop.example/dealapi/" + dealDetailsURL + "YOUR_API_KEY" + "/" + id
                    + "/" + "android";
            check = true;
        }

        return check;
    }

    /**
     * Posts an add request for IDPass with cartItem_quantity in the path; id 42 and quantity 3
     * give a path ending in my_cart/42/3/add. Credentials and hash are read again so that a login
     * done after the view was built is used. The add button is swapped for a spinner until one of
     * the two listeners restores it.
     */
    public void JSONCartParser() {
        password = AppController.LoginPreferences.getString("password", "");
        username = AppController.LoginPreferences.getString("username", "");
        hash_key = AppController.md5Java(username + password + ApiKey);
        progress_addCart.setVisibility(View.VISIBLE);
        addToCart.setVisibility(View.GONE);
        MyCartAdapter.PROMO_CHECK = false;
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.shop.example/dealapi/" + my_cart + IDPass + "/"
                        + cartItem_quantity + method_add,
                StringReqSuccessListener(), this.myStringReqErrorListener()) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Form body of the POST. Volley asks for it when it builds the body, so the values
                // are those of the static fields at send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_field", device_field);
                params.put("hash_key", hash_key);
                params.put("usr", username);
                return params;
            }
        };
        // 40-second timeout with one retry. With a backoff multiplier of 1, Volley doubles the
        // timeout for the retry, so the second attempt may wait 80 seconds.
        int socketTimeout = 40000;// 40 seconds
        RetryPolicy policy;

        policy = new DefaultRetryPolicy(socketTimeout, 1, 1);

        strReq.setRetryPolicy(policy);

        RequestManager.getRequestQueue().add(strReq);
    }

    /**
     * Sends the details GET with the user's area id as td_city, which defaults to '1'. On success
     * it fills the static deal fields and every section of the view. The URL is kept in
     * detailsRequestUrl so a reused view can repeat the request. The request carries the view_deal
     * tag.
     */
    public void ParseJSON(String finalURL) {
        detailsRequestUrl = finalURL;
        final String td_city = AppController.LoginPreferences.getString("td_area_id", "1");
        startTime = System.currentTimeMillis();
        progress.setVisibility(View.VISIBLE);
        intent_offer = new Intent().setClass(getActivity(), OfferDetails.class);
        intent_Tc = new Intent().setClass(getActivity(), TermsAndConditions.class);
        intent_location = new Intent().setClass(getActivity(), DealLocation.class);

        Log.e("url", finalURL + "?td_city=" + td_city);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, finalURL + "?td_city="
                + td_city, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e("View Deal Response", "" + response);

                // Elapsed time in seconds; a 1500 ms round trip gives 1.5.
                endTime = System.currentTimeMillis();
                totalTime = (endTime - startTime);
                totalTime = totalTime / 1000;
                try {

                    // A missing key here throws JSONException and jumps to the catch, skipping
                    // everything below, including setting detailsLoaded.
                    JSONObject dealData = response.getJSONObject("dealData");
                    JSONArray dealLocationArray = dealData.getJSONArray("location");
                    JSONObject loc = null;

                    JSONObject dealDetails = dealData.getJSONObject("dealDetails");

                    // relatedDeals is first read as a string. The literal '[]' means no related
                    // deals and hides the section; any other text is read again as an array.
                    String ss = response.getString("relatedDeals");
                    if (ss.equals("[]")) {
                        relatedLayout.setVisibility(View.GONE);
                        relatedDealsButton.setVisibility(View.GONE);
                        related_bar.setVisibility(View.GONE);
                    } else {
                        relatedDealsButton.setVisibility(View.VISIBLE);
                        relatedLayout.setVisibility(View.VISIBLE);
                        related_bar.setVisibility(View.GONE);
                        JSONArray rel = response.getJSONArray("relatedDeals");

                        // Parallel arrays with one slot per related deal, rebuilt for each
                        // response.
                        related_deal_name = new String[rel.length()];
                        related_merchant_name = new String[rel.length()];
                        related_image_url = new String[rel.length()];
                        related_initial_payment = new String[rel.length()];
                        related_location = new String[rel.length()];
                        related_deal_id = new String[rel.length()];
                        related_deal_uri = new String[rel.length()];
                        for (int i = 0; i < rel.length(); i++) {
                            JSONObject rel_obj = rel.getJSONObject(i);
                            related_deal_name[i] = rel_obj.getString("dealName");
                            related_image_url[i] = rel_obj.getString("imageLocation");
                            related_initial_payment[i] = rel_obj.getString("initialPayment");
                            related_merchant_name[i] = rel_obj.getString("merchantName");
                            related_location[i] = rel_obj.getString("address");
                            related_deal_id[i] = rel_obj.getString("dealId");
                            related_deal_uri[i] = rel_obj.getString("dealUri");

                            // Each related deal is also wrapped in a PicasaEntry. The image path
                            // gets the image host in front, the price gets the ₹ sign, and the
                            // trailing fields are left empty or zero.
                            entry = new PicasaEntry("https://www.shop.example/images/" +
                                    related_image_url[i], "₹" + related_initial_payment[i],
                                    related_location[i],
                                    related_deal_name[i], related_merchant_name[i],
                                    related_deal_id[i], related_deal_uri[i], "", "",
                                    "", 0);

                            mEntries.add(entry);

                        }

                    }

                    // Fills the Location tab array with each address. loc is left pointing at the
                    // last location object, whose fields are copied into deal_location_* further
                    // down. An empty array leaves loc null and those fields unchanged.
                    deal_location_tab = new String[dealLocationArray.length()];
                    for (int i = 0; i < dealLocationArray.length(); i++) {
                        loc = dealLocationArray.getJSONObject(i);
                        deal_location_tab[i] = "" + loc.getString("address");
                    }
                    final JSONArray imagesJSON = dealData.getJSONArray("images");

                    // The string 'false' means the deal has no menu cards, and the menu row is
                    // hidden. Otherwise each card's imageLocation is stored, and the first card is
                    // shown in the NetworkImageView through the shared image loader.
                    if (response.getString("menuCards").equals("false")) {
                        menu_button_layout.setVisibility(View.GONE);
                    } else {
                        menu_button_layout.setVisibility(View.VISIBLE);
                        JSONArray menuJSON = response.getJSONArray("menuCards");

                        menuCards_ImageURL = new String[menuJSON.length()];

                        for (int i = 0; i < menuJSON.length(); i++) {
                            menuCards_ImageURL[i] = "";
                            JSONObject menu_img = menuJSON.getJSONObject(i);
                            menuCards_ImageURL[i] = "" + menu_img.getString("imageLocation");
                        }
                        menu.setImageUrl("https://cdn.shop.example/" + menuCards_ImageURL[0],
                                ImageCacheManager.getInstance().getImageLoader());
                    }

                    // The arrays are sized to the full image count.
                    subBannerCounter = new TextView[imagesJSON.length()];

                    MyCart_Fragment.NoItem = false;
                    bannerImages = new String[imagesJSON.length()];
                    RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(60, 60);
                    // The loop reads indexes 0 through length minus 2. An image with imageOrder
                    // '0' becomes MasterImage and leaves its slots null. Every other image stores
                    // its path and gets a 60-by-60 counter with white text, labelled with its
                    // index and added to linear_counter.
                    for (int i = 0; i < imagesJSON.length() - 1; i++) {
                        JSONObject objImage = imagesJSON.getJSONObject(i);
                        if (objImage.getString("imageOrder").toString().equals("0")) {
                            MasterImage = "" + objImage.getString("imageLocation");
                        } else {
                            subBannerCounter[i] = new TextView(getActivity());
                            bannerImages[i] = "" + objImage.getString("imageLocation");
                            subBannerCounter[i].setLayoutParams(textParams);
                            subBannerCounter[i].setText("" + i);
                            subBannerCounter[i].setTypeface(OpenSans_Regular);
                            subBannerCounter[i].setTextSize(10);
                            subBannerCounter[i].setGravity(Gravity.CENTER);
                            subBannerCounter[i].setTextColor(Color.WHITE);
                            subBannerCounter[i].setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.shape_notification_active));

                            linear_counter.addView(subBannerCounter[i]);
                        }

                    }
                    // Every read uses getString, so a numeric JSON value arrives as its text form
                    // and a JSON null arrives as the text 'null'. The rating and votes checks
                    // below handle that text.
                    deal_merchantName = "" + dealDetails.getString("merchantName");
                    deal_name = "" + dealDetails.getString("dealName");
                    deal_id = "" + dealDetails.getString("dealId");
                    deal_image_location = "" + dealDetails.getString("imageLocation");
                    deal_actual_cost = "" + dealDetails.getString("actualCost");
                    deal_discount = "" + dealDetails.getString("discount");
                    deal_description = "" + dealDetails.getString("highlights");
                    deal_tnc = "" + dealDetails.getString("tnc");
                    deal_discountType = "" + dealDetails.getString("discountType");
                    merchant_details = "" + dealDetails.getString("merchantProfile");
                    deal_initialPayment = "" + dealDetails.getString("initialPayment");
                    rating = "" + dealDetails.getString("rating");
                    votes = "" + dealDetails.getString("votes");

                    deal_validityTo = "" + dealDetails.getString("validityTo");
                    deal_validityType = "" + dealDetails.getString("validityType");
                    deal_no_of_days = "" + dealDetails.getString("no_of_days");

                    // The id from the response replaces IDPass, so later cart requests use it. The
                    // buy-now footer is shown here even if deep_linking hid it earlier.
                    IDPass = deal_id;
                    buy_now_layout.setVisibility(View.VISIBLE);

                    // Type 1 expects validityTo as year, month and day joined by hyphens. The
                    // month number is swapped for its English name, so a month field of '07'
                    // becomes July, and the text then reads day, month name, comma, year. A month
                    // outside 1 to 12 keeps its digits. Type 2 states a number of days from
                    // purchase, and any other type keeps the raw validityTo.
                    if (deal_validityType.equals("1")) {
                        String[] brk = deal_validityTo.split("[-]");
                        String year = brk[0];
                        String month = brk[1];
                        String day = brk[2];
                        String temp1 = month;

                        switch (Integer.parseInt(month)) {
                            case 1:
                                temp1 = "January";
                                break;
                            case 2:
                                temp1 = "February";
                                break;
                            case 3:
                                temp1 = "March";
                                break;
                            case 4:
                                temp1 = "April";
                                break;
                            case 5:
                                temp1 = "May";
                                break;
                            case 6:
                                temp1 = "June";
                                break;
                            case 7:
                                temp1 = "July";
                                break;
                            case 8:
                                temp1 = "August";
                                break;
                            case 9:
                                temp1 = "September";
                                break;
                            case 10:
                                temp1 = "October";
                                break;
                            case 11:
                                temp1 = "November";
                                break;
                            case 12:
                                temp1 = "December";
                                break;

                        }
                        deal_validityTo = "Voucher Valid Till: " + day + " " + temp1 + ", " + year;
                    } else if (deal_validityType.equals("2")) {
                        deal_validityTo = "Voucher Valid for " + deal_no_of_days
                                + " days from date of purchase";
                    }

                    // The validity line goes in front of the terms HTML as a bold bullet, so it is
                    // the first item the Terms tab shows after each parse.
                    String valid = "<ul><li><b>" + deal_validityTo + "</b></li></ul>";

                    deal_tnc = valid + deal_tnc;

                    // A rating of 'null' or empty text falls back to 4.5, and the same check on
                    // votes falls back to 17.
                    if (rating.equals("null") || rating.equals("") || rating.equals(null)) {
                        rating = "4.5";
                    }

                    if (votes.equals("null") || votes.equals("") || votes.equals(null)) {
                        votes = "17";
                    }

                    rating_viewDeal.setRating(Float.parseFloat(rating));

                    // businessCategoryId picks the menu button label: '103' gives Rate Card, '12'
                    // gives Tariff Card and any other value gives Menu Card.
                    categoryIdCheck = dealDetails.getString("businessCategoryId");

                    merchantDetails_web.loadDataWithBaseURL("", merchant_details, mimeType, encoding,
                            "");

                    if (categoryIdCheck.equals("103")) {
                        menus_button.setText("Rate Card");
                    } else if (categoryIdCheck.equals("12")) {
                        menus_button.setText("Tariff Card");
                    } else {
                        menus_button.setText("Menu Card");
                    }

                    // Html.fromHtml renders entities in the merchant name, so '&amp;' becomes '&',
                    // before the name is joined into the button and header texts.
                    relatedDealsButton.setText("More @"
                            + Html.fromHtml(CategoryDetail_Fragment.deal_merchantName));

                    merchantDetailsButton.setText("About "
                            + Html.fromHtml(CategoryDetail_Fragment.deal_merchantName));
                    merchantDetailsTextViews.setText("About "
                            + Html.fromHtml(CategoryDetail_Fragment.deal_merchantName));
                    merchantDetailsTextViews.setTextColor(Color.GRAY);
                    merchantDetailsTextViews.setTypeface(OpenSans_Bold);
                    sponserTitleTxt.setTextColor(Color.GRAY);
                    sponserTitleTxt.setTypeface(OpenSans_Bold);
                    redeemTextView.setTypeface(OpenSans_Bold);

                    // Kept in a field so the Location tab's click handler lists this many
                    // addresses.
                    locationLength = dealLocationArray.length();

                    // Drops a trailing decimal point for whole numbers, so 25.0 formats as 25.
                    // Fractional values keep up to three digits, and digit grouping follows the
                    // default locale.
                    DecimalFormat doubleFormat = new DecimalFormat();
                    doubleFormat.setDecimalSeparatorAlwaysShown(false);

                    // Types 0, 2, 3 and 5 use the two-column panel, types 1 and 4 use the
                    // three-column panel, and any other value leaves both panels as the layout
                    // defines them. Type 0 shows the discount as a percent, so '25.0' becomes
                    // '25%'. Type 2 shows Unlimited, type 3 shows the actual and discounted
                    // prices, and type 5 shows the discount as a ₹ amount. Every type shows
                    // initialPayment as the second value.
                    if (deal_discountType.equals("0") || deal_discountType.equals("2")
                            || deal_discountType.equals("3") || deal_discountType.equals("5")) {
                        CaseTwo_Layout.setVisibility(View.VISIBLE);
                        CaseOne_Layout.setVisibility(View.GONE);
                        Case_2_Column1 = (TextView) rootView.findViewById(R.id.column_1_TWO);
                        Case_2_Column2 = (TextView) rootView.findViewById(R.id.column_2_TWO);

                        Case_2_Column1.setTypeface(OpenSans_Regular);
                        Case_2_Column2.setTypeface(OpenSans_Regular);

                        if (deal_discountType.equals("0")) {

                            Case_2_Column1.setText("Discount");
                            Case_2_Column2.setText("Voucher Cost");
                            double dis = Double.parseDouble(deal_discount);
                            data_1_Case_2.setText("" + doubleFormat.format(dis) + "%");
                            data_2_Case_2.setText("₹" + deal_initialPayment);
                        } else if (deal_discountType.equals("2")) {
                            Case_2_Column1.setText("Discount");
                            Case_2_Column2.setText("Voucher Cost");
                            data_1_Case_2.setText("" + "Unlimited");
                            data_2_Case_2.setText("₹" + deal_initialPayment);
                        } else if (deal_discountType.equals("3")) {
                            Case_2_Column1.setText("Actual Price");
                            Case_2_Column2.setText("Discounted Price");
                            data_1_Case_2.setText("₹" + deal_actual_cost);
                            data_2_Case_2.setText("₹" + deal_initialPayment);
                        } else if (deal_discountType.equals("5")) {
                            Case_2_Column1.setText("Discount");
                            Case_2_Column2.setText("Voucher Cost");
                            double dis = Double.parseDouble(deal_discount);
                            data_1_Case_2.setText("₹" + doubleFormat.format(dis));
                            data_2_Case_2.setText("₹" + deal_initialPayment);
                        }

                    } else if (deal_discountType.equals("4") || deal_discountType.equals("1")) {
                        CaseOne_Layout.setVisibility(View.VISIBLE);
                        CaseTwo_Layout.setVisibility(View.GONE);

                        Case_1_Column1 = (TextView) rootView.findViewById(R.id.column_1);
                        Case_1_Column2 = (TextView) rootView.findViewById(R.id.column_2);
                        Case_1_Column3 = (TextView) rootView.findViewById(R.id.column_3);
                        payToMerchant_case_1 = (TextView) rootView
                                .findViewById(R.id.pay_to_merchant_case_1);
                        smile = (ImageView) rootView.findViewById(R.id.smile);

                        payToMerchant_case_1.setTypeface(OpenSans_Regular);
                        Case_1_Column1.setTypeface(OpenSans_Regular);
                        Case_1_Column2.setTypeface(OpenSans_Regular);
                        Case_1_Column3.setTypeface(OpenSans_Regular);

                        // Type 1 shows value, saving and voucher cost, plus the balance due at the
                        // merchant, which is actual cost minus discount. A cost of 1000 and a
                        // discount of 400 show '₹600.0', since a double joined to a string keeps
                        // one decimal place.
                        if (deal_discountType.equals("1")) {
                            Case_1_Column1.setText("Value");
                            Case_1_Column2.setText("You Save");
                            Case_1_Column3.setText("Voucher Cost");

                            smile.setVisibility(View.GONE);

                            dealActualCost.setText("₹" + deal_actual_cost);
                            dealYouSave.setText("₹" + deal_discount);
                            dealDiscount.setText("₹" + deal_initialPayment);

                            double temp = Double.parseDouble(deal_actual_cost)
                                    - Double.parseDouble(deal_discount);
                            payToMerchant_case_1.setVisibility(View.VISIBLE);
                            payToMerchant_case_1.setGravity(Gravity.CENTER);
                            payToMerchant_case_1.setText("Pay To Merchant: ₹" + temp);

                        } else if (deal_discountType.equals("4")) {
                            // Type 4 puts initialPayment under Discounted Price through
                            // dealYouSave, and actual cost minus initialPayment under You Save
                            // through dealDiscount. A cost of 1000 and a payment of 750 give
                            // '₹250.0'. The smile icon and the no-payment note are shown.
                            Case_1_Column1.setText("Actual Price");
                            Case_1_Column2.setText("Discounted Price");
                            Case_1_Column3.setText("You Save");
                            dealActualCost.setText("₹" + deal_actual_cost);
                            dealYouSave.setText("₹" + deal_initialPayment);
                            double save = Double.parseDouble(deal_actual_cost)
                                    - Double.parseDouble(deal_initialPayment);

                            dealDiscount.setText("₹" + save);
                            payToMerchant_case_1.setVisibility(View.VISIBLE);

                            smile.setVisibility(View.VISIBLE);

                            payToMerchant_case_1.setText("No Payment Required at Merchant Location");
                        }

                    }

                    // Copies the address, sector, city and coordinates of the last location entry.
                    // These are the values that the UberActivity button hands over.
                    if (loc != null) {
                        deal_location_address = "" + loc.getString("address");
                        deal_location_sector = "" + loc.getString("sector");
                        deal_location_sectorName = "" + loc.getString("sectorName");
                        deal_location_city = "" + loc.getString("city");
                        deal_location_longitude = "" + loc.getString("longitude");
                        deal_location_latitude = "" + loc.getString("latitude");
                    }

                    // LocationParser reformats the last location's address for the header line.
                    TempLocation = AppController.LocationParser(deal_location_address);

                    // Without summary data, the header takes the merchant, name and address from
                    // this response. With summary data, only the address changes, and it becomes
                    // the multiple-locations notice when the response lists more than one
                    // location.
                    if (!previous_data_check) {
                        TempLocation = AppController.LocationParser(deal_location_address);
                        dealUri.setText(Html.fromHtml(deal_merchantName));
                        dealName.setText(Html.fromHtml(deal_name));
                        dealAddress.setText(Html.fromHtml(TempLocation));
                    } else {
                        if (dealLocationArray.length() > 1) {
                            dealAddress.setText("Multiple Locations (Check Address Details Below)");
                        } else {
                            dealAddress.setText(Html.fromHtml(TempLocation));
                        }
                    }

                    // Reloads only the tab that is pressed now, so the new content appears without
                    // a click. The Terms branch loads deal_tnc without the list-to-paragraph
                    // conversion that the click handler applies. The Location branch shows only
                    // the last location's address instead of the numbered list.
                    if (Offers.isPressed()) {
                        tabData.setVisibility(View.GONE);
                        web_offers.setVisibility(View.VISIBLE);
                        web_terms.setVisibility(View.GONE);
                        Offers.setTextColor(Color.WHITE);
                        Terms.setTextColor(Color.BLACK);
                        Location.setTextColor(Color.BLACK);
                        web_offers.loadDataWithBaseURL("", metaDataNew + deal_description,
                                mimeType, encoding, "");
                    } else if (Terms.isPressed()) {
                        tabData.setVisibility(View.GONE);
                        web_terms.setVisibility(View.VISIBLE);
                        web_offers.setVisibility(View.GONE);
                        Terms.setTextColor(Color.WHITE);
                        Offers.setTextColor(Color.BLACK);
                        Location.setTextColor(Color.BLACK);
                        web_terms.loadDataWithBaseURL("", deal_tnc, mimeType, encoding,
                                "");
                    } else if (Location.isPressed()) {
                        tabData.setVisibility(View.VISIBLE);
                        web_offers.setVisibility(View.GONE);
                        web_terms.setVisibility(View.GONE);
                        Location.setTextColor(Color.WHITE);
                        Terms.setTextColor(Color.BLACK);
                        Offers.setTextColor(Color.BLACK);
                        tabData.setText(Html.fromHtml(deal_location_address));
                    }

                    final Drawable active = getResources().getDrawable(
                            R.drawable.shape_notification_active);
                    final Drawable inactive = getResources().getDrawable(
                            R.drawable.shape_notification);
                    // Thumbnail size by display height in pixels: 700 to 999 gives 130x180, 1000
                    // to 1500 gives 166x200, and 1501 to 2000 or any other height gives 200x254. A
                    // height of 1280 pixels gets 166x200.
                    if (orgHeight >= 1000 && orgHeight <= 1500) {
                        params = new RelativeLayout.LayoutParams(166, 200);
                    } else if (orgHeight >= 1501 && orgHeight <= 2000) {
                        params = new RelativeLayout.LayoutParams(200, 254);
                    } else if (orgHeight >= 700 && orgHeight <= 999) {
                        params = new RelativeLayout.LayoutParams(130, 180);
                    } else {
                        params = new RelativeLayout.LayoutParams(200, 254);
                    }
                    subBanner = new ImageView(getActivity());
                    subBanner.setBackgroundDrawable(getResources().getDrawable(R.drawable.border));

                    // Requests the small version of MasterImage through the image cache. Volley's
                    // ImageLoader may first report a null bitmap and then the loaded one, so only
                    // a non-null bitmap is framed with 5-pixel padding and added at the bottom of
                    // bannerLayout.
                    ImageCacheManager.getInstance().getImageLoader()
                            .get("https://cdn.shop.example/small/" + MasterImage,
                                    new ImageLoader.ImageListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            error.printStackTrace();
                                        }

                                        @Override
                                        public void onResponse(
                                                ImageLoader.ImageContainer response,
                                                boolean arg1) {
                                            if (response.getBitmap() != null) {

                                                Drawable drawable = new BitmapDrawable(response
                                                        .getBitmap());
                                                subBanner.setScaleType(ImageView.ScaleType.FIT_XY);
                                                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                                subBanner.setPadding(5, 5, 5, 5);
                                                subBanner.setImageDrawable(drawable);
                                                subBanner.setLayoutParams(params);
                                                bannerLayout.addView(subBanner);
                                            }
                                        }
                                    });

                    // Rotates the banner images every four seconds and highlights the matching counter
                    mRun = new Runnable() {
                        // Index of the next banner. It starts at 1 and is reset to 1 when it
                        // reaches length minus 1. With four images the switcher shows index 1,
                        // then 2, then 1 again.
                        int i = 1;

                        @Override
                        public void run() {
                            // Fewer than two images leaves nothing to rotate, so the runnable
                            // returns without rescheduling itself and the cycle ends.
                            if (imagesJSON.length() < 2) {
                                return;
                            }
                            // Reschedules itself before doing the work, so the four-second cycle
                            // continues until onDestroyView removes the callback.
                            handler.postDelayed(mRun, 4000);

                            if (i == imagesJSON.length() - 1) {
                                i = 1;
                            }
                            // The current counter gets the drawable named inactive and white text.
                            // Every other non-null counter from index 1 to length minus 2 gets the
                            // drawable named active and black text.
                            if (subBannerCounter[i] != null) {
                                subBannerCounter[i].setTextColor(Color.WHITE);
                                subBannerCounter[i].setBackgroundDrawable(inactive);

                                for (int j = 1; j < imagesJSON.length() - 1; j++) {
                                    if (j != i && subBannerCounter[j] != null) {
                                        subBannerCounter[j].setTextColor(Color.BLACK);
                                        subBannerCounter[j].setBackgroundDrawable(active);
                                    }
                                }

                            }

                            // Loads bannerImages[i] from the image host through the cache. When a
                            // bitmap arrives, the banner spinner is hidden and the switcher
                            // animates the image in with its slide animations.
                            ImageCacheManager.getInstance().getImageLoader()
                                    .get("https://cdn.shop.example/" + bannerImages[i],
                                            new ImageLoader.ImageListener() {

                                                @Override
                                                public void onErrorResponse(
                                                        VolleyError error) {
                                                }

                                                @Override
                                                public void onResponse(
                                                        ImageLoader.ImageContainer response,
                                                        boolean arg1) {
                                                    if (response.getBitmap() != null) {

                                                        if (response.getBitmap() == null) {
                                                            progress_banner.setVisibility(View.VISIBLE);
                                                        } else {
                                                            progress_banner.setVisibility(View.GONE);
                                                        }
                                                        Drawable drawable = new BitmapDrawable(
                                                                response.getBitmap());

                                                        imageSwitch.setImageDrawable(drawable);
                                                    }
                                                }
                                            });

                            // Advances after the load is queued; the check at the top wraps the
                            // index on the next run.
                            i++;

                            imageSwitchHeight = imageSwitch.getHeight();
                            imageSwitchWidth = imageSwitch.getWidth();

                            newWidth = ((imageSwitchWidth * 0.33));
                            newHeight = ((imageSwitchHeight * 0.33));

                        }
                    };
                    // The first rotation runs at once with the response; the handler drives the
                    // later ones.
                    mRun.run();
                    detailsLoaded = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a JSON error the spinner is hidden and the response is checked for a
                    // TDerror key. If that key is present, two back-stack entries are popped and
                    // DealExpired_Fragment replaces the content. If it is absent too, the second
                    // exception is only printed.
                    progress.setVisibility(View.GONE);
                    try {
                        String error = response.getString("TDerror");
                        AppController.manager.popBackStack();
                        AppController.manager.popBackStack();
                        ft = AppController.manager.beginTransaction();
                        ft.replace(R.id.content_frame, new DealExpired_Fragment());
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    } catch (JSONException event) {
                        event.printStackTrace();
                    }
                }
                // Runs after both a successful parse and a JSON failure. The content and the new
                // footer become visible and the old footer frame is hidden, so a partly parsed
                // response still shows what was filled in.
                progress.setVisibility(View.GONE);
                subMain.setVisibility(View.VISIBLE);
                footer.setVisibility(View.GONE);
                footer_new.setVisibility(View.VISIBLE);
                MainLinear.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure or timeout, the error is logged, the spinner is hidden, the
                // content is shown with whatever summary data it holds, and the timeout dialog
                // opens.
                VolleyLog.d(CategoryDetailActivity.class.getName(), "Error: "
                        + error.getMessage());
                error.printStackTrace();
                progress.setVisibility(View.GONE);
                MainLinear.setVisibility(View.VISIBLE);
                showErrorDialog();
            }
        });
        // 12-second timeout with one retry; with a multiplier of 1, the retry may wait up to 24
        // seconds.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(12000, 1, 1f));
        // Added through AppController with the view_deal tag that onDestroyView cancels.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "view_deal");
    }

    /**
     * The response only has to parse as JSON; its contents are not read. A toast and the badge
     * animation then confirm the add, and the stored cart count rises by one per add whatever the
     * quantity, so '3' becomes '4'. Non-JSON text skips all of this, but the add button is
     * restored in both cases.
     */
    private Response.Listener<String> StringReqSuccessListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    Toast.makeText(context,
                            "Item added to cart",
                            Toast.LENGTH_LONG).show();

                    Animation shake = AnimationUtils.loadAnimation(context,
                            R.anim.wave_scale);
                    MainActivity.cart_count.startAnimation(shake);

                    // The count is stored as a string, and a missing value defaults to '0'.
                    String currentCount = AppController.CartItemCountPref.getString(
                            "cartItems", "" + "0");
                    int newCount = Integer.parseInt(currentCount) + 1;

                    AppController.CartCountEditor.putString("cartItems", "" + newCount);
                    AppController.CartCountEditor.commit();

                    MainActivity.cart_count.setText(AppController.CartItemCountPref
                            .getString("cartItems", ""));

                } catch (JSONException e) {
                }
                progress_addCart.setVisibility(View.GONE);
                addToCart.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }
        };
    }

    /**
     * Hides the add-to-cart progress and shows the timeout dialog when the cart request fails.
     */
    private Response.ErrorListener myStringReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_addCart.setVisibility(View.GONE);
                addToCart.setVisibility(View.VISIBLE);
                showErrorDialog();
            }
        };
    }

    /**
     * Used by both the details and the cart error paths. It reuses the builder created in
     * onCreateView, sets a Connection Timeout message with an OK button that only closes the
     * dialog, and dismisses the loading dialog before showing it.
     */
    private void showErrorDialog() {
        b.setMessage("Connection Timeout");
        progressDialog.dismiss();
        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        b.show();
    }

    /**
     * Writes nothing to the bundle. Deal data lives in the static fields and in the reused
     * rootView, not in saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public class JavaScriptInterface {

        public void returnResult(String result) {

        }
    }

}
