/*
 * Robolectric tests of a single deal's page. They cover its content sections, related deals, an
 * expired deal link, sharing, the Uber hand-over, and menu, rate and tariff cards. They also cover
 * cart and buy-now flows that require a login. Most tests reach a deal through openDeal, which
 * searches a keyword and taps the row with the deal's name. The launched activity is kept in main
 * and closed after each test. Web-view content is read through page. Cart contents are checked
 * with cartOf, which maps a deal id to its quantity.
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
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.dalmedor.main.CategoryDetail_Fragment;
import com.dalmedor.main.DealExpired_Fragment;
import com.dalmedor.main.Home;
import com.dalmedor.main.Login_Fragment;
import com.dalmedor.main.MenuCardImage;
import com.dalmedor.main.MyCart_Fragment;
import com.dalmedor.main.SearchFinal;
import com.dalmedor.main.SplashScreen;
import com.dalmedor.tdnew.R;
import com.dalmedor.tdnew.UberActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** A deal's page and what it offers: share, Uber, the menu card, cart and buy now. */
@RunWith(RobolectricTestRunner.class)
public class DealPageTest {

    /**
     * Set by each test or by loggedOutOnTheSpiceBuffet; closed by leave.
     */
    private Activity main;

    @After
    public void leave() {
        close(main);
    }

    @Test
    public void dealPageShowsPicturesOffersTermsLocationsRelatedDealsAndMerchant() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        awaitHome(main);
        openDeal("thali", "Punjabi Thali for 2 at The Dhaba House");

        assertEquals("The Dhaba House", text(main, R.id.merchantName));
        assertEquals("Multiple Locations (Check Address Details Below)", text(main, R.id.dealAddress));
        // actualCost_Two holds the discount percentage and discountedCost_Two the price paid.
        assertEquals(asList("40%", "₹299"), asList(text(main, R.id.actualCost_Two), text(main, R.id.discountedCost_Two)));
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.linear_counter)).getChildCount());
        assertTrue(page(R.id.webView_offers).contains("Two full thalis with lassi"));
        // The Terms and Location buttons switch what the page shows. The test reads each one's
        // content after clicking it.
        click(main.findViewById(R.id.terms));
        assertTrue(page(R.id.webView_terms).contains("Voucher Valid for 45 days from date of purchase"));
        assertTrue(page(R.id.webView_terms).contains("Prior reservation recommended"));
        click(main.findViewById(R.id.location));
        // Each location is numbered and separated by a blank line. trim drops surrounding
        // whitespace.
        assertEquals("1.  SCO 310, Sector 35-B, Chandigarh\n\n2.  SCO 1012, Sector 22-B, Chandigarh",
                text(main, R.id.tabData).trim());
        assertEquals("About The Dhaba House", text(main, R.id.merchantDetails_button));
        assertTrue(page(R.id.webView_details).contains("Punjabi home-style food at two outlets."));

        assertEquals("More @The Dhaba House", text(main, R.id.relatedDeals_button));
        click(main.findViewById(R.id.relatedDeals_button));
        AdapterView<?> related = (AdapterView<?>) main.findViewById(R.id.related_listview);
        assertTrue(related.isShown());
        // The Dhaba House has one other deal, the only row in the related list.
        assertEquals(1, related.getAdapter().getCount());
        tapRow(related, "Sunday Brunch Buffet at The Dhaba House");
        // Both the name and the offers HTML must change, so the wait holds until the whole page
        // shows the related deal.
        waitUntil("related deal", () -> text(main, R.id.dealName).equals("Sunday Brunch Buffet at The Dhaba House")
                && page(R.id.webView_offers).contains("brunch"));
    }

    @Test
    public void aDealNoLongerOfferedShowsItHasExpired() {
        // A view link whose path names no known deal, aimed at SplashScreen, must end on the
        // expired-deal screen. Its button then leads Home.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dealsite.example/deals/no-such-deal"))
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
        main = launch(link);
        waitUntil("expired", () -> showing(main, DealExpired_Fragment.class));
        click(main.findViewById(R.id.deal_expired_home));
        waitUntil("home", () -> showing(main, Home.class));
    }

    @Test
    public void shareTheDealAlsoByWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // The package is installed in the shadow package manager before launch, as the WhatsApp
        // share below targets it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        awaitHome(main);
        openDeal("spice", "Unlimited Lunch Buffet at Spice Route");

        click(main.findViewById(R.id.share_image));
        // The started intent carries the actual send intent in EXTRA_INTENT, so that intent is
        // unwrapped before checking it.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Take a look at this - Spice Route offer \nUnlimited Lunch Buffet at Spice Route.\n"
                + "Avail it now - https://www.shop.example/deals/spice-route-lunch-buffet", share.getStringExtra(Intent.EXTRA_TEXT));
        click(main.findViewById(R.id.whatsapp));
        Intent whatsAppShare = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", whatsAppShare.getPackage());
        // The WhatsApp text ends with the same deal link plus utm parameters naming whatsapp as
        // the source.
        assertTrue(whatsAppShare.getStringExtra(Intent.EXTRA_TEXT).endsWith("/deals/spice-route-lunch-buffet"
                + "?utm_source=whatsapp&utm_medium=android_app&utm_campaign=sharing_from_app"));
    }

    @Test
    public void uberGetsTheDealsLocationAsDropOff() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        awaitHome(main);
        openDeal("spice", "Unlimited Lunch Buffet at Spice Route");

        click(main.findViewById(R.id.uber_button_layout));
        Intent uber = shadowOf(main).getNextStartedActivity();
        assertEquals(UberActivity.class.getName(), uber.getComponent().getClassName());
        // UberActivity is started by hand. It must start an Uber view link with the merchant's
        // coordinates to five decimals and its address URL-encoded (%2C is a comma, %20 a space),
        // then finish.
        Activity handOver = start(uber);
        Intent ride = shadowOf(handOver).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ride.getAction());
        assertEquals("https://m.uber.com/ul/?action=setPickup&pickup=my_location&dropoff[latitude]=30.74300"
                + "&dropoff[longitude]=76.78830&dropoff[nickname]=SCO%2045%2C%20Sector%209-D%2C%20Chandigarh"
                + "&dropoff[formatted_address]=SCO%2045%2C%20Sector%209-D%2C%20Chandigarh", ride.getDataString());
        assertTrue(handOver.isFinishing());
    }

    @Test
    public void menuRateAndTariffCardsPageThroughTheMerchantsCards() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        awaitHome(main);
        openDeal("spice", "Unlimited Lunch Buffet at Spice Route");

        // The button's label depends on the deal: Menu Card here, Rate Card for the spa, Tariff
        // Card for the hotel. For the bowling deal it is not shown at all.
        assertEquals("Menu Card", text(main, R.id.menus));
        click(main.findViewById(R.id.menus));
        waitUntil("menu card", () -> showing(main, MenuCardImage.class) && main.findViewById(R.id.menuCard_pagination) != null);
        assertEquals("Spice Route", text(main, R.id.merchantNameMenu));
        ViewPager cards = (ViewPager) main.findViewById(R.id.menu_pager);
        assertEquals(2, cards.getAdapter().getCount());
        // The pagination text has two spaces before the total, and the assertion matches that
        // exactly.
        assertEquals(asList("Menu Card", "1 - 2 of  2"), asList(text(main, R.id.nameHeader), text(main, R.id.menuCard_pagination)));
        click(main.findViewById(R.id.closeImage));
        waitUntil("back on the deal", () -> showing(main, CategoryDetail_Fragment.class));

        openDeal("massage", "60-min Full Body Massage at Aura Wellness Spa");
        assertEquals("Rate Card", text(main, R.id.menus));
        openDeal("deluxe", "1-Night Deluxe Stay for 2 with Breakfast at Hotel Mountview Residency");
        assertEquals("Tariff Card", text(main, R.id.menus));
        click(main.findViewById(R.id.menus));
        waitUntil("tariff card", () -> showing(main, MenuCardImage.class) && main.findViewById(R.id.nameHeader) != null);
        assertEquals(asList("Tariff Card", "1 - 1 of  1"), asList(text(main, R.id.nameHeader), text(main, R.id.menuCard_pagination)));
        openDeal("bowling", "2 Games of Bowling at Fun Zone");
        assertFalse(shown(main, R.id.menu_button_layout));
    }

    @Test
    public void addToCartAsksToLogInFirstThenAddsTheChosenQuantity() {
        // The member is logged out, so the deal page is seen as a guest.
        String member = loggedOutOnTheSpiceBuffet();

        click(main.findViewById(R.id.addToCart));
        assertEquals("Login to add the item to cart", lastToast());
        waitUntil("login", () -> showing(main, Login_Fragment.class));
        submitLogin(main, member, "secret12", 1);
        waitUntil("back on the deal", () -> showing(main, CategoryDetail_Fragment.class));

        // The quantity starts at 1; one increase makes it 2.
        click(main.findViewById(R.id.increase));
        assertEquals("2", text(main, R.id.value));
        click(main.findViewById(R.id.addToCart));
        waitUntil("added", () -> "Item added to cart".equals(lastToast()));
        // The badge counts distinct items (1), while the server cart holds deal 1001 with quantity
        // 2.
        assertEquals("1", text(main, R.id.cart_item_count));
        assertEquals(Collections.singletonMap("1001", 2), cartOf(member, "secret12"));
    }

    @Test
    public void buyNowTakesTheQuantityToTheCartAlsoAfterLoggingIn() {
        String member = newMember("Chandigarh");
        // The guest already has a member account, whose credentials are used when buy now asks for
        // a login.
        main = MoreSteps.launchSkipped(1);                                  // a guest, past the start-up login
        openDeal("spice", "Unlimited Lunch Buffet at Spice Route");

        // Quantity 2 survives the login: after it the app opens the cart, and the server holds 2
        // of deal 1001.
        click(main.findViewById(R.id.increase));
        click(main.findViewById(R.id.buy_now));
        assertEquals("Login to buy the item", lastToast());
        waitUntil("login", () -> showing(main, Login_Fragment.class));
        submitLogin(main, member, "secret12", 1);
        waitUntil("cart", () -> showing(main, MyCart_Fragment.class));
        waitUntil("cart answer", () -> cartOf(member, "secret12").equals(Collections.singletonMap("1001", 2)));

        openDeal("massage", "60-min Full Body Massage at Aura Wellness Spa");
        // 1 + 1 + 1 - 1 gives 2 for deal 1021.
        click(main.findViewById(R.id.increase));
        click(main.findViewById(R.id.increase));
        click(main.findViewById(R.id.decrease));
        assertEquals("2", text(main, R.id.value));
        click(main.findViewById(R.id.buy_now));
        waitUntil("cart", () -> showing(main, MyCart_Fragment.class));
        waitUntil("cart answer", () -> Integer.valueOf(2).equals(cartOf(member, "secret12").get("1021")));

        openDeal("tattoo", "3-inch Permanent Tattoo at Ink Masters");       // the card's Buy Now: the deal's quantity
        click(main.findViewById(R.id.increase));
        click(main.findViewById(R.id.increase));
        click(main.findViewById(R.id.menus));
        waitUntil("rate card", () -> showing(main, MenuCardImage.class));
        // The card's buy_now is looked up in the current fragment's view, since the deal page
        // under it also has a view with that id. Two increases from 1 make 3 for deal 1028.
        click(current(main).getView().findViewById(R.id.buy_now));
        waitUntil("cart", () -> showing(main, MyCart_Fragment.class));
        waitUntil("cart answer", () -> Integer.valueOf(3).equals(cartOf(member, "secret12").get("1028")));
    }

    /** Searches a keyword from the action bar and opens the result with that deal name. */
    private void openDeal(String keyword, String dealName) {
        click(main.findViewById(R.id.action_search));
        waitUntil("search screen", () -> showing(main, SearchFinal.class));
        search(main, keyword);
        tapRow(list(main, R.id.lv_picasa, 3), dealName);
        // The wait also needs the large progress bar hidden, so tests act only on a fully loaded
        // page.
        waitUntil(dealName, () -> showing(main, CategoryDetail_Fragment.class) && text(main, R.id.dealName).equals(dealName)
                && !shown(main, R.id.progressBar_new_Big));
    }

    /** The HTML the deal page's web view was last given. */
    private String page(int id) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) main.findViewById(id)).getLastLoadDataWithBaseURL();
        // A web view that has been given no data yields an empty string instead of null.
        return data == null ? "" : data.data;
    }

    /** A new member logs in, logs out again and opens the Spice Route lunch buffet; returns the member's e-mail. */
    private String loggedOutOnTheSpiceBuffet() {
        // A fresh member, so the cart assertions see only this test's items.
        String member = newMember("Chandigarh");
        main = launchLoggedIn(member, "secret12", 1);
        awaitHome(main);
        logOut();
        openDeal("spice", "Unlimited Lunch Buffet at Spice Route");
        return member;
    }

    /** Logs out from the drawer and confirms. */
    private void logOut() {
        drawerItem(main, "Logout");
        // On this dialog the negative button confirms the logout, which the toast then shows.
        click(dialog("Are you sure you want to logout?").getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals("Logged out successfully", lastToast());
        // After logging out the app returns to Home.
        awaitHome(main);
    }
}
