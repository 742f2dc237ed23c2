/*
 * Robolectric tests of the local-deal lists: a category loaded page by page, the filter screen
 * with its two tabs, trending deals, keyword search, and recent and popular searches. The config
 * swaps in the RealTabHost shadows so the filter tabs can be clicked. Each test keeps its launched
 * activity in main, and leave closes it after the test. Rows are read as strings, and list waits
 * for a list with the given number of rows. foodFilters, openFilters and merchantsTab take the
 * Home to Food and Drinks to filters path shared by the filter tests.
 */
package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static com.dalmedor.jobs.DealSteps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.TabWidget;

import com.dalmedor.data.RecentSearchesEntry;
import com.dalmedor.database.DatabaseHandler;
import com.dalmedor.main.AppController;
import com.dalmedor.main.CategoryDetail_Fragment;
import com.dalmedor.main.FilteredItems_ListView;
import com.dalmedor.main.FiltersFinal_Fragment;
import com.dalmedor.main.SearchFinal;
import com.dalmedor.main.Search_ListView_Fragment;
import com.dalmedor.tdnew.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Lists of local deals: a category page by page, filtered, trending, and search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class DealListsTest {

    // Set by each test; read by the helpers and by leave.
    private Activity main;

    @After
    public void leave() {
        close(main);
    }

    @Test
    public void categoryDealsComePageByPage() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        awaitHome(main);
        tapOnHome(main, R.id.Category01);

        // 12 rows: a header row with the category name, a pagination row "1 - 10 of 12", then the
        // first ten deals.
        AdapterView<?> deals = list(main, R.id.lv_picasa, 12);
        List<String> rows = rows(deals);
        assertEquals(asList("Food & Drinks", "1 - 10 of 12"), rows.subList(0, 2));
        assertEquals("₹399 | Spice Route | Unlimited Lunch Buffet at Spice Route | Sector 9, Chandigarh", rows.get(2));
        assertEquals(12, rows.size());
        // Scrolling to the end loads page 2. Rows 0 to 11 stay, row 12 is the new pagination row
        // "11 - 12 of 12", and rows 13 and 14 are the remaining two deals, giving 15.
        scrollToEnd(deals);
        rows = rows(list(main, R.id.lv_picasa, 15));
        assertEquals(15, rows.size());
        assertEquals("11 - 12 of 12", rows.get(12));
        assertTrue(rows.get(14), rows.get(14).contains("Asian Lunch Buffet at Sushi Central"));

        // A deal from page 2 must open like any other. The wait also needs actualCost_Two filled,
        // a sign the detail data has arrived.
        tapRow(deals, "Asian Lunch Buffet at Sushi Central");
        waitUntil("deal of page 2", () -> showing(main, CategoryDetail_Fragment.class)
                && text(main, R.id.actualCost_Two).length() > 0);
        assertEquals("Sushi Central", text(main, R.id.merchantName));
        assertEquals("₹599", text(main, R.id.discountedCost_Two));
    }

    @Test
    public void filterACategorysDealsByTypeAndMerchant() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        foodFilters();
        assertEquals("6", text(main, R.id.merchant_count));
        click(main.findViewById(R.id.refine));
        // Refine with nothing ticked only shows this toast.
        assertEquals("No filter selected", lastToast());
        tapRow(list(main, R.id.filter_listView, 12), "Buffet");
        click(main.findViewById(R.id.refine));
        waitUntil("filtered list", () -> showing(main, FilteredItems_ListView.class));
        // Filtered results have no header row: the pagination row "1 - 5 of 5" plus five deals
        // makes 6.
        List<String> buffets = rows(list(main, R.id.lv_picasa, 6));
        assertEquals(6, buffets.size());
        assertEquals("1 - 5 of 5", buffets.get(0));
        assertTrue(buffets.get(5), buffets.get(5).contains("Asian Lunch Buffet at Sushi Central"));
        // horizontal_lv lists the filter choices now in force.
        assertEquals(asList("Buffet"), rows((AdapterView<?>) main.findViewById(R.id.horizontal_lv)));

        click(main.findViewById(R.id.filter));                      // back to the list's filters
        waitUntil("filters again", () -> showing(main, FiltersFinal_Fragment.class));
        // app_icon returns to Home, so foodFilters opens a fresh filter screen. The second pass
        // then shows only Pizza Piazza in force.
        click(main.findViewById(R.id.app_icon));
        foodFilters();
        merchantsTab();
        tapRow(list(main, R.id.filter_listView, 7), "Pizza Piazza");
        click(main.findViewById(R.id.refine));
        // Pagination row plus two deals; the combo may be in either deal row, so both are joined
        // for the check.
        List<String> pizzas = rows(list(main, R.id.lv_picasa, 3));
        assertEquals(3, pizzas.size());
        assertTrue(pizzas.get(1) + pizzas.get(2), (pizzas.get(1) + pizzas.get(2)).contains("Pizza and Pasta Combo for 2"));
        assertEquals(asList("Pizza Piazza"), rows((AdapterView<?>) main.findViewById(R.id.horizontal_lv)));

        click(main.findViewById(R.id.app_icon));                     // buffets at Pizza Piazza: none
        foodFilters();
        tapRow(list(main, R.id.filter_listView, 12), "Buffet");
        merchantsTab();
        tapRow(list(main, R.id.filter_listView, 7), "Pizza Piazza");
        click(main.findViewById(R.id.refine));
        // Buffet and Pizza Piazza together match nothing. A toast appears and the app returns to
        // the filter screen, which the second wait checks.
        waitUntil("no deals", () -> "No Deals Found".equals(lastToast()));
        waitUntil("back on the filters", () -> showing(main, FiltersFinal_Fragment.class));
    }

    @Test
    public void refineOnEitherTabSendsTheChoicesOfBoth() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        foodFilters();
        tapRow(list(main, R.id.filter_listView, 12), "Lunch");
        tapRow(list(main, R.id.filter_listView, 12), "Dinner");
        merchantsTab();
        tapRow(list(main, R.id.filter_listView, 7), "Pizza Piazza");
        // Refine is pressed on the Merchants tab, yet the Lunch and Dinner choices from the other
        // tab still apply. The result is 2 deals: lunch or dinner, limited to Pizza Piazza.
        click(main.findViewById(R.id.refine));                      // on the Merchants tab
        // The list is awaited, pending work is settled, and the list is read again, so the
        // assertion sees the rows after the answer has been applied.
        list(main, R.id.lv_picasa, 2);
        settle();
        assertEquals("1 - 2 of 2", rows(list(main, R.id.lv_picasa, 2)).get(0));   // lunch or dinner at Pizza Piazza

        click(main.findViewById(R.id.app_icon));
        foodFilters();
        merchantsTab();
        tapRow(list(main, R.id.filter_listView, 7), "Pizza Piazza");
        tapRow(list(main, R.id.filter_listView, 7), "Spice Route");
        // Tab 0 is All Filters and tab 1 is Merchants, the tab merchantsTab opens.
        click(((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(0));
        tapRow(list(main, R.id.filter_listView, 12), "Dinner");
        click(main.findViewById(R.id.refine));                      // on the All Filters tab
        list(main, R.id.lv_picasa, 2);
        settle();
        // This time Refine is pressed on All Filters. Dinner at Pizza Piazza or Spice Route gives
        // 3 deals, so merchant choices also carry across tabs.
        assertEquals("1 - 3 of 3", rows(list(main, R.id.lv_picasa, 2)).get(0));   // dinners at either merchant
    }

    @Test
    public void trendingDealsAreListedAndKept() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        awaitHome(main);
        click(main.findViewById(R.id.trendingDeals));

        AdapterView<?> trending = list(main, R.id.static_list, 5);
        List<String> rows = rows(trending);
        assertEquals(5, rows.size());
        assertTrue(rows.toString(), rows.get(3).contains("90-min Traditional Thai Massage at Tranquil Thai Spa"));
        assertEquals("Trending Deals", text(main, R.id.Pager_header));
        // The number of trending deals shown is also stored under TrendingLength.
        assertEquals(5, AppController.TrendingDealsPrefs.getInt("TrendingLength", 0));

        goHome(main);
        click(main.findViewById(R.id.trendingDeals));
        // A second visit lists the same five rows.
        assertEquals(rows, rows(list(main, R.id.static_list, 5)));
        // The list is looked up again in the current fragment's view; the earlier reference
        // belongs to the first visit.
        tapRow((AdapterView<?>) current(main).getView().findViewById(R.id.static_list), "Tranquil Thai Spa");
        waitUntil("trending deal", () -> showing(main, CategoryDetail_Fragment.class)
                && text(main, R.id.dealName).equals("90-min Traditional Thai Massage at Tranquil Thai Spa"));
    }

    @Test
    public void searchByKeyword() {
        main = launchLoggedIn("priya@example.com", "secret34", 2);
        awaitHome(main);
        click(main.findViewById(R.id.action_search));
        waitUntil("search screen", () -> showing(main, SearchFinal.class));

        search(main, "Buffet");
        waitUntil("results", () -> showing(main, Search_ListView_Fragment.class));
        List<String> rows = rows(list(main, R.id.lv_picasa, 4));
        // The first row echoes the keyword as typed, followed by the pagination row.
        assertEquals(asList("Buffet", "1 - 2 of 2"), rows.subList(0, 2));
        assertTrue(rows.get(2), rows.get(2).contains("Lunch Buffet at Punjab Grill House"));
        // The keyword is stored lower-cased in the recent-searches table.
        assertEquals(asList("buffet"), keywords(new DatabaseHandler(main).getAllSearches()));
        tapRow((AdapterView<?>) current(main).getView().findViewById(R.id.lv_picasa), "Dinner Buffet at Royal Buffet Lounge");
        waitUntil("found deal", () -> showing(main, CategoryDetail_Fragment.class)
                && text(main, R.id.merchantName).equals("Royal Buffet Lounge"));

        click(main.findViewById(R.id.action_search));
        waitUntil("search screen", () -> showing(main, SearchFinal.class));
        search(main, "nothingatall");
        // A keyword with no deals shows a toast and leaves the user on the search screen.
        waitUntil("no deals", () -> "No Deals Found".equals(lastToast()));
        waitUntil("back on search", () -> showing(main, SearchFinal.class));
    }

    @Test
    public void recentSearchesRunAgainOrGoAndPopularOnesRun() {
        main = launchLoggedIn("demo@example.com", "secret12", 1);
        awaitHome(main);
        // Two searches in turn; waiting for each result list makes sure both are recorded before
        // the recent list is read.
        for (String keyword : asList("Tattoo", "spa")) {
            click(main.findViewById(R.id.action_search));
            waitUntil("search screen", () -> showing(main, SearchFinal.class));
            search(main, keyword);
            list(main, R.id.lv_picasa, 3);
        }

        click(main.findViewById(R.id.action_search));
        AdapterView<?> recent = list(main, R.id.recent_search_list, 2);
        // Recent searches come newest first and lower-cased: spa, then tattoo.
        assertEquals(asList("spa", "tattoo"), rows(recent));
        // Running tattoo again moves it to the top, as the next check shows.
        tapRow(recent, "tattoo");
        assertEquals("tattoo", rows(list(main, R.id.lv_picasa, 4)).get(0));
        click(main.findViewById(R.id.action_search));
        recent = list(main, R.id.recent_search_list, 2);
        assertEquals(asList("tattoo", "spa"), rows(recent));
        // The remove button on row 1, spa, deletes the entry from the list and from the database.
        click(recent.getChildAt(1).findViewById(R.id.remove_search));
        assertEquals(asList("tattoo"), rows(recent));
        assertEquals(asList("tattoo"), keywords(new DatabaseHandler(main).getAllSearches()));

        click(main.findViewById(R.id.popular_text));
        AdapterView<?> popular = list(main, R.id.recent_search_list, 8);
        // The popular list is fixed at eight keywords in this order. Tapping one runs it as a
        // search.
        assertEquals(asList("buffet", "spa", "tattoo", "flowerz", "pizza", "massage", "gym", "hotel"), rows(popular));
        tapRow(popular, "pizza");
        List<String> pizza = rows(list(main, R.id.lv_picasa, 4));
        assertEquals(asList("pizza", "1 - 2 of 2"), pizza.subList(0, 2));
    }

    /** From Home: the Food & Drinks list, then its filters. */
    private void foodFilters() {
        awaitHome(main);
        tapOnHome(main, R.id.Category01);
        // The filter icon belongs to the list screen, so the 12-row first page must have loaded
        // before openFilters.
        list(main, R.id.lv_picasa, 12);
        openFilters();
    }

    private void openFilters() {
        // The icon is clicked only once it is shown.
        waitUntil("filter icon", () -> shown(main, R.id.filter));
        click(main.findViewById(R.id.filter));
        waitUntil("filters", () -> showing(main, FiltersFinal_Fragment.class));
    }

    private void merchantsTab() {
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        // Index 1 is the Merchants tab.
        click(tabs.getChildTabViewAt(1));
    }

    // Keeps the order the database returned, so callers can compare it with an expected list.
    private static List<String> keywords(List<RecentSearchesEntry> entries) {
        List<String> out = new ArrayList<>();
        for (RecentSearchesEntry e : entries) {
            out.add(e.getKeyword());
        }
        return out;
    }
}
