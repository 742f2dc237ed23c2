/*
 * Robolectric tests drive the app's Events screens through the AppDriver and MoreSteps helpers.
 * Each test launches MainActivity, steps through it with clicks and waits on what is shown, then
 * asserts on visible texts and toasts. The private helpers build on each other: eventsTab waits
 * for list rows, openEvent taps a row and waits for the detail page to finish loading, and
 * chooseFilter taps a filter group and then a row of the filter screen last attached. The only
 * state the tests share is the field main, which each test sets and close() hands back after it.
 * The promo tests fetch the served page over the network and invoke the web view's client
 * callbacks directly.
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
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalmedor.AppDriver;
import com.dalmedor.main.EventDetails_Fragment;
import com.dalmedor.main.EventsFilters_VerticalTabs;
import com.dalmedor.main.EventsFiltered_Fragment;
import com.dalmedor.main.EventsListView_Fragment;
import com.dalmedor.main.Login_Fragment;
import com.dalmedor.main.MainActivity;
import com.dalmedor.main.MenuCardImage_Event;
import com.dalmedor.main.MyCart_Fragment;
import com.dalmedor.main.Notification_Webview_Fragment;
import com.dalmedor.tdnew.R;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Events: the list, its filters, the event page with its menu card and tickets, and promo pages. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * The activity under test. Each test assigns it; pushedPageAndAnEventThatIsOver replaces it
     * after closing the first one, so only the current activity is left for close().
     */
    private Activity main;

    @After
    public void close() {
        // Passes main as it stands, which is still null if a test failed before launching.
        AppDriver.close(main);
    }

    private ListView eventsTab() {
        EventsListView_Fragment tab = homeTab(main, "Events", EventsListView_Fragment.class);
        ListView list = (ListView) tab.getView().findViewById(R.id.online_coupons_listview);
        // Waits on the ListView instance looked up once; the condition is only that the adapter is
        // non-empty.
        waitUntil("events", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    private View openEvent(ListView list, int row) {
        // Row is an adapter position; in the lists asserted here, position 0 holds the range
        // header such as "1 - 10 of 11", so events start at 1.
        tapRow(list, row);
        // The fragment is shown before its data arrives; the wait also requires the progress view
        // to be GONE, so the texts read afterwards belong to a filled page.
        waitUntil("event page", () -> showing(main, EventDetails_Fragment.class)
                && current(main).getView().findViewById(R.id.event_details_progress).getVisibility() == View.GONE);
        return current(main).getView();
    }

    /** The filter choices the user sees: the screen last put in the filter screen's tab content. */
    private View shownFilters() {
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.tabcontent);
        // If the tab content has no children, getChildAt(-1) returns null and the caller's
        // findViewById throws.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private void chooseFilter(String group, String choice) {
        click(withText(current(main).getView(), group));
        // Settling lets the group's choices attach before shownFilters() looks for the last child.
        settle();
        ListView choices = (ListView) shownFilters().findViewById(R.id.filter_listView);
        // rowTexts gives one entry per adapter position, so its index is a position that tapRow
        // accepts.
        tapRow(choices, rowTexts(choices).indexOf(choice));
    }

    @Test
    public void eventsListOnTheEventsTab() {
        main = launchSkipped(1);
        ListView list = eventsTab();
        List<String> rows = rowTexts(list);
        // 11 = one header row plus the 10 events of the first page.
        assertEquals(11, rows.size());
        assertEquals("1 - 10 of 11", rows.get(0));
        assertEquals("Stand-up Comedy Evening Elante Amphitheatre, Industrial Area 2027-01-23 8:00 PM View Event", rows.get(1));
        assertEquals("Pottery Workshop Rock Garden Studio 2027-05-08 11:00 AM View Event", rows.get(10));
        scrollToEnd(list);
        // Reaching the end loads page 2, which adds its own header "11 - 11 of 11" and one event:
        // 11 + 2 = 13 rows.
        waitUntil("page 2", () -> list.getAdapter().getCount() == 13);
        assertEquals(List.of("11 - 11 of 11", "Rock Band Night Elante Amphitheatre, Industrial Area 2027-05-22 8:30 PM View Event"),
                rowTexts(list).subList(11, 13));
        // tapRow picks the child at position minus the first visible position, so the list is
        // scrolled back to the top before position 2 is tapped.
        list.setSelection(0);
        settle();

        View page = openEvent(list, 2);
        assertEquals(List.of("Bhangra Workshop", "Guru Nanak Bhawan", "2027-02-07  5:00 PM", "₹299", "Menu Card",
                "Learn bhangra basics in three hours.", "Buy Tickets"), visibleTexts(page));
    }

    @Test
    public void filterEventsByCityAndCategory() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        EventsListView_Fragment tab = homeTab(main, "Events", EventsListView_Fragment.class);
        View fab = tab.getView().findViewById(R.id.filter);
        // The filter button does not appear at once, so the test waits for it before clicking.
        waitUntil("filter button", () -> fab.getVisibility() == View.VISIBLE);
        click(fab);
        waitUntil("filters", () -> showing(main, EventsFilters_VerticalTabs.class));
        assertTrue(visibleTexts(current(main).getView()).containsAll(List.of("City", "Category")));
        click(shownFilters().findViewById(R.id.refine));
        // Refining with no choice made only shows a toast; the filter screen stays up.
        assertEquals("No filter selected", lastToast());

        chooseFilter("City", "Chandigarh");
        click(shownFilters().findViewById(R.id.refine));
        waitUntil("filtered events", () -> showing(main, EventsFiltered_Fragment.class));
        ListView filtered = (ListView) current(main).getView().findViewById(R.id.online_coupons_listview);
        waitUntil("filtered rows", () -> filtered.getAdapter().getCount() > 0);
        List<String> rows = rowTexts(filtered);
        // 8 rows = the header "1 - 7 of 7" plus seven events.
        assertEquals(8, rows.size());
        assertEquals("1 - 7 of 7", rows.get(0));
        assertTrue(rows.get(3).startsWith("Food and Flea Market"));
        assertTrue(visibleTexts(current(main).getView()).contains("Chandigarh"));
        View page = openEvent(filtered, 1);
        assertEquals("Stand-up Comedy Evening", visibleTexts(page).get(0));

        // a new filter: Ludhiana and Food, which no event is
        main.onBackPressed();
        settle();
        main.onBackPressed();
        settle();
        main.onBackPressed();
        settle();
        click(homeTab(main, "Events", EventsListView_Fragment.class).getView().findViewById(R.id.filter));
        waitUntil("filters", () -> showing(main, EventsFilters_VerticalTabs.class));
        chooseFilter("City", "Ludhiana");
        chooseFilter("Category", "Food");
        click(shownFilters().findViewById(R.id.refine));
        waitUntil("filtered events", () -> showing(main, EventsFiltered_Fragment.class));
        View none = current(main).getView();
        // An empty answer shows the no_event_data view instead of rows, so the wait is on that
        // view and not on an adapter count.
        waitUntil("empty answer", () -> none.findViewById(R.id.no_event_data).getVisibility() == View.VISIBLE);
        assertTrue(visibleTexts(none).containsAll(List.of("No Deals Found", "Go Back")));
    }

    @Test
    public void eventPageMenuCardAndTicketsToTheCart() {
        main = launchLoggedIn(newMember("1"), "secret12", 1);
        View page = openEvent(eventsTab(), 3);
        assertEquals(List.of("Sufi Night with a Live Band", "Tagore Theatre, Sector 18", "2027-02-14  7:30 PM", "₹499", "Menu Card",
                "An evening of Sufi songs with a seven-piece band.", "Buy Tickets"), visibleTexts(page));

        click(page.findViewById(R.id.event_details_menu_card));
        waitUntil("menu card", () -> showing(main, MenuCardImage_Event.class));
        settle();
        assertTrue(visibleTexts(current(main).getView()).containsAll(List.of("Sufi Night with a Live Band", "1 - 1 of  1")));
        main.onBackPressed();
        waitUntil("event page", () -> showing(main, EventDetails_Fragment.class));

        click(current(main).getView().findViewById(R.id.event_details_buy));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The ticket dialog's content is a ListView with one row per ticket type; the shadow
        // exposes it.
        ListView tickets = (ListView) shadowOf(dialog).getView();
        settle();
        // Each row shows name, price, default quantity 1 and a Buy button.
        assertEquals(List.of("Silver", "₹499", "1", "Buy", "Gold", "₹999", "1", "Buy", "Couple Pass", "₹1499", "1", "Buy"),
                visibleTexts(tickets));
        View gold = tickets.getChildAt(1);
        ((Spinner) gold.findViewById(R.id.quantity_event)).setSelection(1);
        settle();
        ((Spinner) tickets.getChildAt(0).findViewById(R.id.quantity_event)).setSelection(4);   // another row's 5
        settle();
        click(gold.findViewById(R.id.buy));
        waitUntil("cart", () -> showing(main, MyCart_Fragment.class));
        waitUntil("cart lines", () -> visibleTexts(current(main).getView()).contains("Gold ticket"));
        List<String> cart = visibleTexts(current(main).getView());
        // Rs. 1998 = 2 × ₹999: the Gold row's quantity 2 was taken and Silver's 5 was not.
        assertTrue(cart.toString(), cart.containsAll(List.of("Sufi Night with a Live Band", "Gold ticket", "Rs. 1998")));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aVisitorLogsInBeforeBuyingTickets() {
        main = launchSkipped(2);
        View page = openEvent(eventsTab(), 5);
        assertEquals("Ludhiana Music Fest", visibleTexts(page).get(0));
        click(page.findViewById(R.id.event_details_buy));
        // A visitor gets a toast and is sent to the login screen instead of the ticket dialog.
        assertEquals("Login to buy the tickets", lastToast());
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
    }

    private static String fetch(String url) throws IOException {
        // Reads the whole body as UTF-8; an HTTP error status surfaces from openStream as an
        // IOException.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The web view's engine reports the link the user follows: it asks the client, then loads it. */
    private void follow(WebView web, String link) {
        // Both callbacks are invoked whatever the override returns, so the app's handling in
        // either one is exercised; idling then runs the work they post.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        shadowOf(web).getWebViewClient().onLoadResource(web, link);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void promoPageOpensItsEventLinks() throws IOException {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        // the web-view banner of Home (type 2)
        waitUntil("promo banner", () -> current(main).getView().findViewById(R.id.special_banner_layout).getVisibility() == View.VISIBLE);
        click(current(main).getView().findViewById(R.id.special_image));
        waitUntil("promo page", () -> showing(main, Notification_Webview_Fragment.class));
        WebView web = (WebView) current(main).getView().findViewById(R.id.webview_custom);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("https://www.shop.example/page/festive-offers?native", url);

        // Takes the first site-relative href under the events browse path in the page's HTML;
        // group 1 is that path, and the host is prefixed next.
        Matcher m = Pattern.compile("href=\"(/events/browse/[^\"]+)\"").matcher(fetch(url));
        assertTrue(m.find());
        String link = "https://www.shop.example" + m.group(1);
        follow(web, link);
        waitUntil("event page", () -> showing(main, EventDetails_Fragment.class)
                && current(main).getView().findViewById(R.id.event_details_scroll).getVisibility() == View.VISIBLE);
        assertEquals("Sufi Night with a Live Band", visibleTexts(current(main).getView()).get(0));
        assertTrue(link.endsWith("sufi-night-live-band-chandigarh"));
    }

    @Test
    public void pushedPageAndAnEventThatIsOver() {
        main = launchLoggedIn("demo@example.com", "secret12", 2);
        // a push of type 11: the notification opens the app on its page
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("link", "https://www.shop.example/").putExtra("type", "11").putExtra("message", "New events");
        AppDriver.close(main);
        main = start(push);
        waitUntil("pushed page", () -> showing(main, Notification_Webview_Fragment.class));
        WebView web = (WebView) current(main).getView().findViewById(R.id.webview_custom);
        assertEquals("https://www.shop.example/", shadowOf(web).getLastLoadedUrl());

        // Clearing toasts makes the wait below match only a toast raised by this link.
        ShadowToast.reset();
        follow(web, "https://www.shop.example/events/browse/new-year-party-2020");
        waitUntil("answer", () -> "This event is no longer available".equals(lastToast()));
        settle();
        // A past event gives a toast and no event page.
        assertFalse(showing(main, EventDetails_Fragment.class));

        // the events index link, with no event after it
        ShadowToast.reset();
        // The web view is read again from the screen now current, not reused from before.
        web = (WebView) current(main).getView().findViewById(R.id.webview_custom);
        follow(web, "https://www.shop.example/events/browse");
        // The index link, with no event slug, gets the same answer.
        waitUntil("answer", () -> "This event is no longer available".equals(lastToast()));
    }
}
