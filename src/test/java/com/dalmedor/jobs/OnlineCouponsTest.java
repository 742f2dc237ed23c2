/*
 * Robolectric tests for the Online Coupons tab: paging the merchant list, reaching it from a home
 * banner and from a push intent, filtering by category and store, a merchant's offer page with
 * follow and store visit, activating an offer, and a visitor being sent to log in. couponsTab and
 * openMerchant are the usual way in, and each waits until its list has rows before returning it.
 * Network calls are checked through a Sent recorder that is stopped in finally. Other effects are
 * checked through the intents, clipboard contents and toasts that Robolectric records.
 */
package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static com.dalmedor.jobs.DealSteps.scrollToEnd;
import static com.dalmedor.jobs.DealSteps.tapRow;
import static com.dalmedor.jobs.MoreSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmedor.AppDriver;
import com.dalmedor.main.Login_Fragment;
import com.dalmedor.main.MainActivity;
import com.dalmedor.main.OnlineCouponFilters_Fragment;
import com.dalmedor.main.OnlineCoupons_Fragment;
import com.dalmedor.main.OnlineCouponsFiltered_ListView;
import com.dalmedor.main.OnlineOffer_ViewDeal;
import com.dalmedor.main.OnlineOffers_Fragment;
import com.dalmedor.tdnew.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Online coupons: merchants, their filters, a merchant's offers and activating an offer. */
@RunWith(RobolectricTestRunner.class)
public class OnlineCouponsTest {

    /**
     * Holds the running test's activity. The push test replaces it with a new one, so close()
     * closes the last one opened.
     */
    private Activity main;

    @After
    public void close() {
        // The class name is needed because this method, itself named close, hides the statically
        // imported AppDriver.close.
        AppDriver.close(main);
    }

    /**
     * Opens the tab through homeTab, then waits for the first merchants, since the adapter starts
     * out empty.
     */
    private ListView couponsTab() {
        OnlineCoupons_Fragment tab = homeTab(main, "Online Coupons", OnlineCoupons_Fragment.class);
        ListView list = (ListView) tab.getView().findViewById(R.id.online_coupons_listview);
        waitUntil("merchants", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    private ListView openMerchant(ListView merchants, int row) {
        tapRow(merchants, row);
        waitUntil("offers", () -> showing(main, OnlineOffers_Fragment.class));
        ListView offers = (ListView) current(main).getView().findViewById(R.id.online_coupons_listview);
        waitUntil("offers rows", () -> offers.getAdapter().getCount() > 1);
        return offers;
    }

    @Test
    public void merchantsArePagedOnTheOnlineCouponsTab() {
        main = launchSkipped(2);
        ListView list = couponsTab();
        // Index 9 is the tenth merchant row. After scrollToEnd the next page brings the count to
        // 12, and index 11 is the last row.
        assertEquals("Fashion Hub 11 Offers", rowTexts(list).get(0));
        assertEquals("BillPay Plus 2 Offers", rowTexts(list).get(9));
        scrollToEnd(list);
        waitUntil("page 2", () -> list.getAdapter().getCount() == 12);
        assertEquals("HomeDecor Studio 2 Offers", rowTexts(list).get(11));

        // Row 2 is the third merchant. Its header reads 3 Offers while its list holds 4 rows.
        ListView offers = openMerchant(list, 2);
        assertEquals("GadgetBay", ((TextView) current(main).getView().findViewById(R.id.online_merchant_name)).getText().toString());
        assertEquals("3 Offers", ((TextView) current(main).getView().findViewById(R.id.dotted_text)).getText().toString());
        assertEquals(4, offers.getAdapter().getCount());
    }

    @Test
    public void theHomeBannerAndAPushOpenTheMerchants() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        // the side banner "Online coupons" (type 6) is the second cell of the banner grid
        waitUntil("side banners", () -> current(main).getView().findViewById(R.id.top_sub_banners).findViewById(1) != null);
        click(current(main).getView().findViewById(R.id.top_sub_banners).findViewById(1));
        waitUntil("merchants", () -> showing(main, OnlineCoupons_Fragment.class));
        ListView list = (ListView) current(main).getView().findViewById(R.id.online_coupons_listview);
        waitUntil("merchant rows", () -> list.getAdapter().getCount() > 0);
        assertEquals("Fashion Hub 11 Offers", rowTexts(list).get(0));

        // a push of type 6 opens the app on the merchants
        AppDriver.close(main);
        // A push is imitated by starting MainActivity with link, type and message extras. Type 6
        // is the same code the banner uses, and the link is empty.
        main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("link", "").putExtra("type", "6").putExtra("message", "New coupons"));
        waitUntil("merchants", () -> showing(main, OnlineCoupons_Fragment.class));
        ListView pushed = (ListView) current(main).getView().findViewById(R.id.online_coupons_listview);
        waitUntil("merchant rows", () -> pushed.getAdapter().getCount() > 0);
        // Row 1, the second merchant of the same list, is the one checked here.
        assertEquals("Style Street 3 Offers", rowTexts(pushed).get(1));
    }

    @Test
    public void filterMerchantsByCategoryOrStore() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        OnlineCoupons_Fragment tab = homeTab(main, "Online Coupons", OnlineCoupons_Fragment.class);
        View fab = tab.getView().findViewById(R.id.filter);
        // The button is waited on until it is visible instead of being clicked at once.
        waitUntil("filter button", () -> fab.getVisibility() == View.VISIBLE);
        click(fab);
        waitUntil("filters", () -> showing(main, OnlineCouponFilters_Fragment.class));
        View filters = current(main).getView();
        ListView choices = (ListView) filters.findViewById(R.id.filter_listView);
        // The filter list mixes section titles and choices, with Category at 0 and Store at 7.
        // Choices are tapped by the indexOf of their names, so their positions can move without
        // breaking the test.
        List<String> names = rowTexts(choices);
        assertEquals("Category", names.get(0));
        assertEquals("Store", names.get(7));

        // Refine with nothing chosen only shows the No filter selected toast.
        click(filters.findViewById(R.id.refine));
        assertEquals("No filter selected", lastToast());

        tapRow(choices, names.indexOf("Electronics"));
        click(filters.findViewById(R.id.refine));
        waitUntil("filtered merchants", () -> showing(main, OnlineCouponsFiltered_ListView.class));
        ListView filtered = (ListView) current(main).getView().findViewById(R.id.online_coupons_listview);
        waitUntil("filtered rows", () -> filtered.getAdapter().getCount() > 0);
        // Row 0 of the filtered list is the range line, so two merchants give three rows.
        assertEquals(List.of("1 - 2 of 2", "GadgetBay 3 Offers", "MegaMart Electronics 2 Offers"), rowTexts(filtered));
        assertTrue(visibleTexts(current(main).getView()).contains("Electronics"));

        // back to the filters, add a store of another category: nothing matches both
        click(current(main).getView().findViewById(R.id.filter));
        waitUntil("filters again", () -> showing(main, OnlineCouponFilters_Fragment.class));
        // Taps the list captured on the first visit, so this relies on the filters screen keeping
        // that view. Electronics is still chosen, so the store is added alongside it.
        tapRow(choices, names.indexOf("FoodRush"));
        click(current(main).getView().findViewById(R.id.refine));
        waitUntil("no merchants", () -> "No deals found".equals(lastToast()));
        // An empty result shows both a toast and the no_event_data view.
        assertEquals(View.VISIBLE, current(main).getView().findViewById(R.id.no_event_data).getVisibility());

        // Cancel clears the choice
        click(current(main).getView().findViewById(R.id.filter));
        waitUntil("filters again", () -> showing(main, OnlineCouponFilters_Fragment.class));
        click(current(main).getView().findViewById(R.id.cancel));
        settle();
        // Clearing recorded toasts makes sure the next check reads the new toast, not the earlier
        // one with the same text.
        ShadowToast.reset();
        click(homeTab(main, "Online Coupons", OnlineCoupons_Fragment.class).getView().findViewById(R.id.filter));
        waitUntil("filters", () -> showing(main, OnlineCouponFilters_Fragment.class));
        click(current(main).getView().findViewById(R.id.refine));
        assertEquals("No filter selected", lastToast());
    }

    @Test
    public void merchantOffersFollowAndVisitStore() {
        main = launchLoggedIn("priya@example.com", "secret34", 2);
        // Created after login, so requests that finished during login are not among its lines.
        Sent sent = new Sent();
        try {
            ListView offers = openMerchant(couponsTab(), 0);
            View header = current(main).getView();
            assertEquals("11 Offers", ((TextView) header.findViewById(R.id.dotted_text)).getText().toString());
            assertTrue(visibleTexts(header).containsAll(List.of("Fashion Hub", "5 Deals", "5 Coupons")));
            assertEquals(11, offers.getAdapter().getCount());
            scrollToEnd(offers);
            waitUntil("offers page 2", () -> offers.getAdapter().getCount() == 12);
            offers.setSelection(0);
            settle();
            // After the second page loads, the header back at the top reads 6 Coupons instead of
            // 5, so the header counts follow the loaded rows.
            assertTrue(visibleTexts(header).containsAll(List.of("5 Deals", "6 Coupons")));

            click(header.findViewById(R.id.add_to_fav));
            waitUntil("follow", () -> sent.has("/onlineCoupons/addFollow/"));
            // The follow request's body carries status 1; the recorded lines serve as the failure
            // message.
            assertTrue(sent.lines.toString(), sent.has("merchantId=201&userId=502&status=1"));
            click(header.findViewById(R.id.add_to_fav));            // a second tap unfollows
            waitUntil("unfollow", () -> sent.has("merchantId=201&userId=502&status=0"));

            click(header.findViewById(R.id.visit));
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://www.offers.example/visit/store/201", store.getDataString());

            // Back returns to Home, and the merchant list is fetched again through homeTab instead
            // of reusing the earlier view.
            main.onBackPressed();
            settle();
            ListView second = openMerchant(((ListView) homeTab(main, "Online Coupons", OnlineCoupons_Fragment.class)
                    .getView().findViewById(R.id.online_coupons_listview)), 1);
            assertTrue(visibleTexts(current(main).getView()).containsAll(List.of("Style Street", "3 Offers", "1 Deals", "2 Coupons")));
            assertEquals(4, second.getAdapter().getCount());
            click(current(main).getView().findViewById(R.id.visit));
            assertEquals("https://www.offers.example/visit/store/202", shadowOf(main).getNextStartedActivity().getDataString());
        } finally {
            sent.stop();
        }
    }

    @Test
    public void activateAnOfferLogsCopiesTheCodeAndOpensTheTrackingLink() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        Sent sent = new Sent();
        try {
            ListView offers = openMerchant(couponsTab(), 0);
            // Row 5 is a coupon that carries a code; row 2, opened later, is a deal without one.
            tapRow(offers, 5);
            waitUntil("offer", () -> showing(main, OnlineOffer_ViewDeal.class));
            View deal = current(main).getView();
            assertEquals(List.of("Fashion Hub", "Coupon", "Jackets, sweaters and shawls.", "COPY COUPON CODE & ACTIVATE DEAL"),
                    visibleTexts(deal));
            click(deal.findViewById(R.id.activate_deal));
            // Activating logs a campaign click with two ids in its path, copies the code, shows a
            // custom toast and opens the tracking link.
            waitUntil("click log", () -> sent.has("/onlineCoupons/addcampaignlogs/501/305"));
            ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("WINTER10", clip.getPrimaryClip().getItemAt(0).getText().toString());
            Toast toast = ShadowToast.getLatestToast();
            // The toast uses a custom view, so its text is read from toast_text.
            assertEquals("Coupon Code Copied!", ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
            Intent link = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://www.offers.example/visit/offer/305", link.getDataString());

            // an offer without a code: a deal, nothing copied
            main.onBackPressed();
            settle();
            // Clearing recorded toasts lets the final count prove that activating a deal shows no
            // toast.
            ShadowToast.reset();
            tapRow(offers, 2);
            waitUntil("offer", () -> showing(main, OnlineOffer_ViewDeal.class));
            assertEquals(List.of("Fashion Hub", "Deal", "Add three t-shirts to the bag; the cheapest is free.", "ACTIVATE DEAL"),
                    visibleTexts(current(main).getView()));
            click(current(main).getView().findViewById(R.id.activate_deal));
            waitUntil("click log", () -> sent.has("/onlineCoupons/addcampaignlogs/501/302"));
            assertEquals("https://www.offers.example/visit/offer/302", shadowOf(main).getNextStartedActivity().getDataString());
            // The clipboard still holds the earlier code, which shows that the deal copied nothing
            // over it.
            assertEquals("WINTER10", clip.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            sent.stop();
        }
    }

    @Test
    public void aVisitorLogsInFirst() {
        main = launchSkipped(1);
        ListView offers = openMerchant(couponsTab(), 0);
        // For a visitor, tapping an offer shows a toast and opens the login screen instead of the
        // offer.
        tapRow(offers, 1);
        assertEquals("Login to view offer", lastToast());
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        assertFalse(showing(main, OnlineOffer_ViewDeal.class));
    }
}
