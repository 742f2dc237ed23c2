/*
 * Robolectric tests that drive the logged-in home screen: the dashboard, its rotating and side
 * banners, the quick collections, the category lists and the offline screen. Each test opens an
 * activity with launchLoggedIn and waits on awaitHome before touching any view. Results are
 * checked through the fragment that showing and current report, the row texts of lists and the
 * text of views found by id. Between taps the test calls goHome, so each banner or tile is tapped
 * from a fresh dashboard. The private helpers at the end walk the view tree depth-first to count
 * banners and to find a WebView.
 */
package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static com.dalmedor.jobs.DealSteps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import com.dalmedor.main.Act_NetworkListView_Fragment;
import com.dalmedor.main.AllCategories_Fragment;
import com.dalmedor.main.BrowseBy_ListView_Fragment;
import com.dalmedor.main.CategoryDetail_Fragment;
import com.dalmedor.main.NoConnection_Fragment;
import com.dalmedor.main.Notification_Webview_Fragment;
import com.dalmedor.main.OnlineCoupons_Fragment;
import com.dalmedor.main.OnlineOffer_ViewDeal;
import com.dalmedor.main.OnlineOffers_Fragment;
import com.dalmedor.main.Search_ListView_Fragment;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home dashboard, all categories and the no-connection screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeDealsTest {

    /**
     * Assigned as the first step of every test, so leave() closes the activity that this test
     * opened.
     */
    private Activity main;

    /**
     * JUnit runs this after each test, whether it passed or failed, so one test's activity is not
     * left open into the next.
     */
    @After
    public void leave() {
        close(main);
    }

    @Test
    public void homeShowsTheCitysDealOfTheDayBannersAndTiles() {
        // This account and the last argument 2 pick the data set whose dashboard values are
        // asserted below; the other tests use the demo account with 1.
        main = launchLoggedIn("priya@example.com", "secret34", 2);
        awaitHome(main);

        ViewPager tabs = (ViewPager) main.findViewById(R.id.pager);
        // The titles are read from the pager's adapter, not from tab views, so the check does not
        // depend on the tab strip being laid out. Current item 1 means the middle tab, Local
        // Deals, is the first one shown.
        assertEquals(asList("Online Coupons", "Local Deals", "Events"), asList(tabs.getAdapter().getPageTitle(0),
                tabs.getAdapter().getPageTitle(1), tabs.getAdapter().getPageTitle(2)));
        assertEquals(1, tabs.getCurrentItem());
        assertEquals("Punjab Grill House", text(main, R.id.dod_merchantName));
        assertEquals("Lunch Buffet at Punjab Grill House", text(main, R.id.dod_dealName));
        assertEquals("₹449", text(main, R.id.dod_amount));
        assertEquals(asList("Food & Drinks", "Spa & Salon", "Hotels & Stays", "Activities", "Health & Fitness",
                "All Categories"), asList(text(main, R.id.name1), text(main, R.id.name2), text(main, R.id.name3),
                text(main, R.id.name4), text(main, R.id.name5), text(main, R.id.name6)));
        // Only the first three tiles have their counts checked.
        assertEquals(asList("4", "3", "1"), asList(text(main, R.id.count1), text(main, R.id.count2), text(main, R.id.count3)));
        // The flipper fills in after the home screen appears, so the test waits for at least three
        // children before it counts the visible banner images in the side grid.
        waitUntil("rotating banners", () -> ((ViewFlipper) main.findViewById(R.id.view_flipper)).getChildCount() >= 3);
        assertEquals(4, shownBanners((ViewGroup) main.findViewById(R.id.top_sub_banners)));
        assertTrue(superDeal(main).isShown() && shown(main, R.id.special_image));

        // The deal-of-the-day card should open the detail of the same deal whose name the card
        // showed.
        tapOnHome(main, R.id.dod_new);
        waitUntil("deal of the day", () -> showing(main, CategoryDetail_Fragment.class)
                && text(main, R.id.dealName).equals("Lunch Buffet at Punjab Grill House"));
    }

    @Test
    public void eachBannerLeadsWhereItsTypeSays() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        awaitHome(main);

        click(banner(main, 0));                                   // type 3: search "buffet"
        // Row 1 of the search result list is its range line; five results read as 1 - 5 of 5.
        assertEquals("1 - 5 of 5", rows(list(main, R.id.lv_picasa, 7)).get(1));
        assertTrue(showing(main, Search_ListView_Fragment.class));
        // The previous tap replaced the dashboard with a list or a detail, so each banner is
        // tapped from a fresh home.
        goHome(main);
        click(banner(main, 1));                                   // type 1: the deal "tranquil-thai-massage|1026"
        waitUntil("banner deal", () -> showing(main, CategoryDetail_Fragment.class)
                && text(main, R.id.dealName).equals("90-min Traditional Thai Massage at Tranquil Thai Spa"));
        goHome(main);
        click(banner(main, 2));                                   // type 5: the category "spa-salon|103"
        assertEquals("1 - 10 of 11", rows(list(main, R.id.lv_picasa, 12)).get(1));
        assertTrue(showing(main, Act_NetworkListView_Fragment.class));

        goHome(main);
        // Side banners are looked up by the small integer ids they carry, not by layout ids. After
        // each goHome the grid is looked up again rather than reusing this reference.
        ViewGroup side = (ViewGroup) main.findViewById(R.id.top_sub_banners);
        click(side.findViewById(0));                              // type 4: browse "spa"
        assertEquals(7, list(main, R.id.lv_picasa, 7).getAdapter().getCount());
        assertTrue(showing(main, BrowseBy_ListView_Fragment.class));
        goHome(main);
        click(((ViewGroup) main.findViewById(R.id.top_sub_banners)).findViewById(1));   // type 6
        waitUntil("online coupons", () -> showing(main, OnlineCoupons_Fragment.class));
        goHome(main);
        click(((ViewGroup) main.findViewById(R.id.top_sub_banners)).findViewById(10));  // type 7: "fashion-hub|201"
        waitUntil("merchant offers", () -> showing(main, OnlineOffers_Fragment.class));
        // post_merchant_id is a static field, so it can be read once the fragment shows; it
        // matches the number after the bar in the banner's value.
        assertEquals("201", OnlineOffers_Fragment.post_merchant_id);
        goHome(main);
        click(((ViewGroup) main.findViewById(R.id.top_sub_banners)).findViewById(11));  // type 8
        waitUntil("online offer", () -> showing(main, OnlineOffer_ViewDeal.class));
        goHome(main);
        click(superDeal(main));                                   // type 12: the link, to whatever app views it
        // Robolectric records started activities instead of running them, and
        // getNextStartedActivity hands back the intent that the super deal sent.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.dealsite.example/android", view.getDataString());
        click(main.findViewById(R.id.special_image));             // type 2: the promo page with "native"
        waitUntil("promo page", () -> showing(main, Notification_Webview_Fragment.class));
        // The promo fragment's WebView is found by type in its view tree. Its shadow reports the
        // last URL it was told to load, including the appended native query.
        WebView page = (WebView) firstOf(current(main).getView(), WebView.class);
        assertEquals("https://www.shop.example/page/festive-offers?native", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void quickCollectionsOpenTheirSearchesAndBrowse() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        awaitHome(main);

        // The quick-collection icons are found by their own ids. Buffet, bouquet and tattoo run
        // searches whose row 0 is the query; spa opens the browse list.
        click(main.findViewById(R.id.buffet));
        AdapterView<?> buffets = list(main, R.id.lv_picasa, 7);
        assertEquals(asList("buffet", "1 - 5 of 5"), rows(buffets).subList(0, 2));
        goHome(main);
        click(main.findViewById(R.id.bouquet));
        List<String> flowers = rows(list(main, R.id.lv_picasa, 4));
        assertEquals("1 - 2 of 2", flowers.get(1));
        // The merchant may be named in either of the first two deal rows, so both rows are joined
        // and searched, and the joined text is the failure message.
        assertTrue(flowers.get(2) + flowers.get(3), (flowers.get(2) + flowers.get(3)).contains("Flowerz"));
        goHome(main);
        click(main.findViewById(R.id.tattoo));
        assertTrue(rows(list(main, R.id.lv_picasa, 4)).get(2).contains("Ink Masters"));
        goHome(main);
        click(main.findViewById(R.id.spa));
        AdapterView<?> spa = list(main, R.id.lv_picasa, 7);
        assertTrue(showing(main, BrowseBy_ListView_Fragment.class));
        assertEquals("spa", rows(spa).get(0));
        settle();                                                  // the empty next page only ends the list
        // The no-deals layout must stay hidden even though a later page comes back empty, because
        // rows were already shown.
        assertFalse(shown(main, R.id.no_deals_layout));
        tapRow(spa, "Aura Wellness Spa");
        waitUntil("a spa deal", () -> showing(main, CategoryDetail_Fragment.class)
                && text(main, R.id.dealName).equals("60-min Full Body Massage at Aura Wellness Spa"));
    }

    @Test
    public void allCategoriesFromTheDrawerAndTheLastTile() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        awaitHome(main);

        // The drawer's Local Deals row opens the category list. Its last row holds both the name
        // and the count 5 in a single row text.
        drawerItem(main, "Local Deals");
        AdapterView<?> all = list(main, R.id.category_list, 6);
        assertEquals(6, all.getAdapter().getCount());
        assertTrue(rows(all).toString(), rows(all).get(5).contains("Gifts & Flowers") && rows(all).get(5).contains("5"));
        tapRow(all, "Spa & Salon");
        assertEquals("1 - 10 of 11", rows(list(main, R.id.lv_picasa, 12)).get(1));

        goHome(main);
        // Category06 is the sixth dashboard tile, All Categories, which opens the same list in its
        // own fragment.
        click(main.findViewById(R.id.Category06));
        waitUntil("all categories", () -> showing(main, AllCategories_Fragment.class));
        tapRow(list(main, R.id.category_list, 6), "Gifts & Flowers");
        List<String> gifts = rows(list(main, R.id.lv_picasa, 6));
        assertEquals("1 - 5 of 5", gifts.get(1));
    }

    @Test
    public void withoutNetworkAListShowsNoConnectionUntilTryAgainFindsIt() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        awaitHome(main);

        // With the network off, the list request ends on the no-connection screen. Try again while
        // still offline only shows a toast and stays there.
        network(false);
        click(main.findViewById(R.id.buffet));
        waitUntil("no connection", () -> showing(main, NoConnection_Fragment.class));
        click(main.findViewById(R.id.try_again));
        assertEquals("Please Check your Internet Connection", lastToast());
        assertTrue(showing(main, NoConnection_Fragment.class));

        // Once the network is back, try again returns to the dashboard, which awaitHome confirms.
        network(true);
        click(main.findViewById(R.id.try_again));
        awaitHome(main);
    }

    /** The rotating banner (a view of the top flipper) made for the banner of that index. */
    private static View banner(Activity main, int index) {
        // Flipper children carry the banner index as their id and are added after the screen
        // appears, so the lookup waits until a view with that id exists and then returns it.
        ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.view_flipper);
        waitUntil("rotating banner " + index, () -> flipper.findViewById(index) != null);
        return flipper.findViewById(index);
    }

    /** The big side banner beside "Trending Deals" (it takes over the id of the banner it shows). */
    private static View superDeal(Activity main) {
        // Takes the first child of the view that contains trendingDeals, so a change to that
        // parent's layout changes which view this returns.
        return ((ViewGroup) main.findViewById(R.id.trendingDeals).getParent()).getChildAt(0);
    }

    /**
     * Counts the views in the grid's subtree that have an id, are shown and are Volley
     * NetworkImageViews. A cell that fails any one of the three is not counted.
     */
    private static int shownBanners(ViewGroup grid) {
        int n = 0;
        for (View v : all(grid)) {
            n += v.getId() != View.NO_ID && v.isShown() && v instanceof com.android.volley.toolbox.NetworkImageView ? 1 : 0;
        }
        return n;
    }

    /**
     * Searches in the pre-order of all, so the first match in tree order wins; returns null when
     * nothing matches.
     */
    private static View firstOf(View root, Class<?> type) {
        for (View v : all(root)) {
            if (type.isInstance(v)) {
                return v;
            }
        }
        return null;
    }

    /**
     * Builds a pre-order list of the view and every descendant, root first; a view that is not a
     * ViewGroup gives a one-element list.
     */
    private static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
