/*
 * Walks the cart and checkout as a member. Each test logs in, opens a deal from a web link and
 * adds or buys it. It then checks the cart screen's texts, the static cart counter and stored
 * preferences. A shadow WebView records what the checkout page is posted. payAsThePageWould sends
 * that same request to the server itself, submits the returned form and reports both page loads to
 * the app's WebViewClient. waitForCart compares the current fragment and view with those seen
 * before, so a rebuilt cart is not taken for the old one. The tall-screen qualifier keeps every
 * cart row laid out, which row and applyPromo need.
 */
package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmedor.main.AppController;
import com.dalmedor.main.CategoryDetail_Fragment;
import com.dalmedor.main.CustomWebView;
import com.dalmedor.main.GiftWrapInfo_Fragment;
import com.dalmedor.main.Home;
import com.dalmedor.main.MainActivity;
import com.dalmedor.main.MyCart_Fragment;
import com.dalmedor.main.MyOrdersExpendable;
import com.dalmedor.tdnew.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Cart, promo code, delivery details and the hosted checkout, on a tall screen that shows whole carts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CartTest.PostRecordingWebView.class, qualifiers = "w360dp-h1280dp")
public class CartTest {

    /** Robolectric's WebView loads nothing: this keeps what postUrl is handed. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Last URL and body handed to postUrl on this WebView. Both are null until the page posts,
         * and each new post overwrites them.
         */
        String postedUrl;
        String postedBody;

        /**
         * Replaces postUrl for the WebViews in these tests. The bytes are decoded as UTF-8 so the
         * body can be compared as a form string.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedBody = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void cartListsChangesAndRemovesItems() {
        // The first cart check expects an empty cart, so the account must be new to this test.
        Activity main = launchLoggedIn(newMember("Chandigarh"), "secret12", 1);
        click(main.findViewById(R.id.action_cart));
        // null as the earlier screen: any cart screen whose answer has arrived will do.
        waitForCart(main, null);
        assertEmptyCart(main);

        // openDeal launches its own activity, so the steps after this one work on deal and not on
        // main.
        Activity deal = openDeal("spice-route-lunch-buffet", "");
        click(current(deal).getView().findViewById(R.id.addToCart));
        waitUntil("added", () -> "Item added to cart".equals(lastToast()));
        // cart_count is a static view on MainActivity, so the count is read the same way whichever
        // activity changed it.
        assertEquals("1", MainActivity.cart_count.getText().toString());
        deal = openDeal("spice-route-dinner-buffet", "");
        // Two dinner buffets on top of one lunch buffet: 399 x 1 + 499 x 2 = 1397 for 3 items.
        buyNow(deal, 2);
        List<String> texts = visibleTexts(current(deal).getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Spice Route", "Unlimited Lunch Buffet at Spice Route",
                "Rs. 399 x", "Rs. 399.0", "Dinner Buffet with Mocktail at Spice Route", "Rs. 499 x", "Rs. 998.0",
                "3", "Rs. 1397", "PROCEED TO PAYMENT")));
        assertEquals("3", MainActivity.cart_count.getText().toString());

        // quantity 3 for the lunch buffet: the spinner's third entry
        Object before = current(deal);
        ((Spinner) row(deal, 0).findViewById(R.id.quantity)).setSelection(2);
        // Spinner index 2 is quantity 3. Lunch becomes 399 x 3 = 1197, so the total is 1197 + 998
        // = 2195 for 5 items.
        waitForCart(deal, before);
        texts = visibleTexts(current(deal).getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Rs. 1197.0", "Rs. 998.0", "5", "Rs. 2195")));
        assertEquals("5", MainActivity.cart_count.getText().toString());

        before = current(deal);
        // Row 1 is the dinner buffet. Once it is removed only 1197.0 remains, and the count drops
        // to 3.
        click(row(deal, 1).findViewById(R.id.removeItem));
        waitForCart(deal, before);
        texts = visibleTexts(current(deal).getView());
        assertTrue(texts.toString(), texts.contains("Rs. 1197.0") && !texts.contains("Rs. 998.0"));
        assertEquals("3", MainActivity.cart_count.getText().toString());

        before = current(deal);
        // Removing the last row empties the cart. Then go_home switches the same activity back to
        // Home.
        click(row(deal, 0).findViewById(R.id.removeItem));
        waitForCart(deal, before);
        assertEmptyCart(deal);
        click(current(deal).getView().findViewById(R.id.go_home));
        assertTrue(showing(deal, Home.class));
    }

    @Test
    public void cartErrorIsToastedAndTheCartShownOnce() {
        String email = newMember("Chandigarh");
        launchLoggedIn(email, "secret12", 1);
        Activity deal = openDeal("spice-route-lunch-buffet", "");
        // the password is changed on another device: the cart refuses the old hash
        String answer = post("https://www.shop.example/dealapi/change_password", "usr=" + enc(email) + "&hash_key="
                + md5(email + "secret12YOUR_API_KEY") + "&currentpass=secret12&pass=other99&cpass=other99");
        // The change is accepted when the answer carries the TDsuccess marker. The hash key is the
        // same MD5 of email, old password and key string that the checkout body uses.
        assertTrue(answer, answer.contains("TDsuccess"));
        // Buy Now still sends the old password's hash, which the cart now refuses.
        click(current(deal).getView().findViewById(R.id.buy_now));
        waitUntil("error", () -> "Please log in to use the cart".equals(lastToast()));
        // the cart screen opens the plain cart again, which these credentials see empty
        waitUntil("cart again", () -> MyCart_Fragment.CART_URL.equals("https://www.store.example/dealapi/my_cart")
                && showing(deal, MyCart_Fragment.class) && current(deal).getView().findViewById(R.id.emptyCartIcon).isShown());
        Object reloaded = current(deal);
        settle();
        assertEmptyCart(deal);
        // The fragment seen before settle must still be current afterwards, so the cart was shown
        // once and not reloaded again.
        assertTrue(reloaded == current(deal));
    }

    @Test
    public void promoCodeChecksTheFieldAndTheAnswer() {
        launchLoggedIn(newMember("Chandigarh"), "secret12", 1);
        Activity deal = openDeal("spice-route-lunch-buffet", "");
        buyNow(deal, 2);
        // An empty code is refused before any request, so its toast is read at once.
        applyPromo(deal, "");
        assertEquals("Field is empty", lastToast());
        applyPromo(deal, "BOGUS");
        waitUntil("unknown code", () -> "Invalid promo code".equals(lastToast()));
        applyPromo(deal, "nocash");
        // A code worth nothing gets its own toast, apart from an unknown code, and neither one
        // leaves the cart.
        waitUntil("zero discount", () -> "No discount".equals(lastToast()));
        assertTrue(showing(deal, MyCart_Fragment.class));

        Object before = current(deal);
        // WELCOME100 takes 100 off 2 x 399 = 798, giving 698. The Apply button then goes away.
        applyPromo(deal, "WELCOME100");
        waitForCart(deal, before);
        List<String> texts = visibleTexts(current(deal).getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Discounted Amount:(-) ₹100", "Rs. 698")));
        assertFalse(texts.contains("Apply"));

        // any change to the cart drops the code
        before = current(deal);
        ((Spinner) row(deal, 0).findViewById(R.id.quantity)).setSelection(0);
        // Index 0 is quantity 1: the total is 399 with no discount, and Apply shows again.
        waitForCart(deal, before);
        texts = visibleTexts(current(deal).getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Rs. 399", "Apply")));
    }

    @Test
    public void deliveryDetailsAreCheckedSavedAndPrefilled() {
        launchLoggedIn(newMember("Chandigarh"), "secret12", 1);
        // This deal needs delivery, so the cart's button leads to the contact form (checked in
        // openDeliveryForm).
        Activity deal = openDeal("flowerz-red-roses-bouquet", "");
        buyNow(deal, 1);
        View form = openDeliveryForm(deal);
        // The empty form is refused locally with a single message for all fields.
        click(form.findViewById(R.id.register));
        assertEquals("All fields are required", lastToast());

        type(form.findViewById(R.id.address), "House 12, Sector 70");
        // The time is set through the picker dialog, and the field shows it as 24-hour HH:mm.
        pickTime(form, 18, 30);
        assertEquals("18:30", ((TextView) form.findViewById(R.id.delivery_time)).getText().toString());
        ((Spinner) form.findViewById(R.id.gift_city)).setSelection(3);
        // Spinner position 3 is read back later as the stored gift city.
        click(form.findViewById(R.id.register));
        waitUntil("saved", () -> "Delivery details saved".equals(lastToast()));
        waitUntil("checkout page", () -> showing(deal, CustomWebView.class));

        // Back asks before it leaves the payment; "Yes" goes back to the cart
        deal.onBackPressed();
        // BUTTON_NEGATIVE is "Yes" here, which cancels the payment and returns to the cart.
        click(dialogSaying("Do you really want to cancel the payment").getButton(DialogInterface.BUTTON_NEGATIVE));
        waitForCart(deal, null);
        // Leaving the payment this way clears MainActivity.NetBankingBackNavigation.
        assertFalse(MainActivity.NetBankingBackNavigation);

        form = openDeliveryForm(deal);
        // The address and city saved above come back prefilled in the form.
        assertEquals("House 12, Sector 70", text(form, R.id.address));
        assertEquals("Mohali", ((Spinner) form.findViewById(R.id.gift_city)).getSelectedItem());
        // Checking the gift box shows the sender and receiver fields, and they join the required
        // set. Without a message the form is refused again.
        click(form.findViewById(R.id.check_gift));
        assertTrue(form.findViewById(R.id.sender).isShown());
        type(form.findViewById(R.id.sender), "Ravi");
        type(form.findViewById(R.id.receiver_name), "Meena");
        type(form.findViewById(R.id.mobile_number), "9876500011");
        pickTime(form, 10, 5);
        click(form.findViewById(R.id.register));
        assertEquals("All fields are required", lastToast());
        type(form.findViewById(R.id.message), "Happy birthday");
        click(form.findViewById(R.id.delivery_date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so month 0 shows as 01 in the field's
        // year/month/day text.
        date.updateDate(2027, 0, 15);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2027/01/15", text(form, R.id.delivery_date));
        click(form.findViewById(R.id.register));
        waitUntil("checkout page", () -> showing(deal, CustomWebView.class));
        deal.onBackPressed();
        click(dialogSaying("Do you really want to cancel the payment").getButton(DialogInterface.BUTTON_NEGATIVE));
        waitForCart(deal, null);

        form = openDeliveryForm(deal);
        // The gift fields are prefilled as well after the second save.
        assertEquals("Meena", text(form, R.id.receiver_name));
        assertEquals("Ravi", text(form, R.id.sender));
        assertEquals("9876500011", text(form, R.id.mobile_number));
        assertEquals("Happy birthday", text(form, R.id.message));
    }

    @Test
    public void payOnTheHostedCheckoutPage() throws Exception {
        String email = newMember("Ludhiana");
        launchLoggedIn(email, "secret12", 2);
        // The link's campaign query should reach the checkout URL, after td_city.
        Activity deal = openDeal("punjab-grill-house-lunch-buffet", "?utm_source=mail&utm_medium=letter&utm_campaign=spring");
        buyNow(deal, 2);
        assertEquals("PROCEED TO PAYMENT", text(current(deal).getView(), R.id.proceedToPayment));
        click(current(deal).getView().findViewById(R.id.proceedToPayment));
        waitUntil("checkout page", () -> showing(deal, CustomWebView.class));
        // While the checkout page shows, the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, MainActivity.mDrawerLayout.getDrawerLockMode(Gravity.LEFT));

        WebView web = (WebView) current(deal).getView().findViewById(R.id.webview_custom);
        PostRecordingWebView shadow = Shadow.extract(web);
        // The checkout is posted to the native payment path with td_city=2, followed by the link's
        // query unchanged.
        assertEquals("https://www.dealsite.example/payment/process/native?td_city=2&utm_source=mail&utm_medium=letter"
                + "&utm_campaign=spring", shadow.postedUrl);
        // The body carries the URL-encoded user, the same MD5 hash key and a device field, and it
        // ends with '&'.
        assertEquals("usr=" + URLEncoder.encode(email, "UTF-8") + "&hash_key=" + md5(email + "secret12YOUR_API_KEY") + "&device_field=native_app&",
                shadow.postedBody);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The app reads the page back through a JavaScript interface named HTMLOUT, called later
        // as a javascript: URL.
        assertNotNull(shadowOf(web).getJavascriptInterface("HTMLOUT"));

        // a load error on the site offers Retry, which posts the same cart again
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", shadow.postedUrl);
        // The error callback is called by hand here, and the app answers by showing its retry
        // layout.
        View retry = current(deal).getView().findViewById(R.id.retry_layout);
        assertTrue(visibleTexts(retry).containsAll(List.of("Connection error occured", "Retry")));
        String posted = shadow.postedUrl + " " + shadow.postedBody;
        // Clearing postedUrl first proves that Retry posts again, rather than the old value simply
        // staying.
        shadow.postedUrl = null;
        click(retry.findViewById(R.id.retry));
        assertEquals(posted, shadow.postedUrl + " " + shadow.postedBody);
        assertFalse(retry.isShown());

        // the cart icon means Back here, and Back asks; "No" stays on the page
        click(deal.findViewById(R.id.action_cart));
        // On this page the cart icon is handled as Back, which raises the cancel dialog.
        AlertDialog ask = dialogSaying("Do you really want to cancel the payment");
        // BUTTON_POSITIVE is "No": the dialog closes and the checkout page stays.
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(ask.isShowing());
        assertTrue(showing(deal, CustomWebView.class));

        String summary = payAsThePageWould(web, shadow);
        assertTrue(summary, summary.matches("https://www.dealsite.example/payment/summary\\?order_id=\\d+"));
        // The order id is everything after the first '=' of the summary URL, for example
        // order_id=123 gives 123.
        String orderId = summary.substring(summary.indexOf('=') + 1);
        assertEquals("0", MainActivity.cart_count.getText().toString());
        assertEquals("0", AppController.CartItemCountPref.getString("cartItems", null));   // the next add counts from 0
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, MainActivity.mDrawerLayout.getDrawerLockMode(Gravity.LEFT));
        assertFalse(MainActivity.NetBankingBackNavigation);
        // The last load is the javascript: call through which the page hands its HTML to HTMLOUT.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.showHTML("));

        // The new order must appear in My Orders under its id.
        drawerItem(deal, "My Orders");
        waitUntil("my orders", () -> showing(deal, MyOrdersExpendable.class)
                && visibleTexts(current(deal).getView()).contains("Order #" + orderId));
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** Opens a deal page from a link to it (as a tap on a shared link does) and waits for the deal. */
    static Activity openDeal(String slug, String query) {
        // A deal link as it would be shared. Resolving the intent finds the app's own activity
        // registered for it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dealsite.example/deals/" + slug + query));
        // Setting the component makes the launch explicit, so exactly that activity is started
        // with the link as its data.
        link.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0)
                .activityInfo.getComponentName());
        Activity main = launch(link);
        // The deal counts as loaded only once its name text is filled, not as soon as the fragment
        // shows.
        waitUntil("deal page", () -> showing(main, CategoryDetail_Fragment.class)
                && text(current(main).getView(), R.id.dealName).length() > 0);
        return main;
    }

    /** Sets the quantity on the deal page that is shown, presses Buy Now and waits for the cart. */
    static void buyNow(Activity main, int qty) {
        View page = current(main).getView();
        // The quantity starts at 1, so there are qty - 1 taps on increase: qty 2 taps once, and
        // qty 1 not at all.
        for (int i = 1; i < qty; i++) {
            click(page.findViewById(R.id.increase));
        }
        click(page.findViewById(R.id.buy_now));
        // The deal page's view is passed as before, so the wait ends only once a different screen
        // is current.
        waitForCart(main, page);
    }

    /** Waits until a cart screen other than the one given (a fragment or view, or null) has its answer. */
    static void waitForCart(Activity main, Object before) {
        // before may be a fragment or a view, and it is compared with both so callers can pass
        // either. null matches neither. A progress bar that is GONE marks the cart's answer as
        // applied.
        waitUntil("cart", () -> showing(main, MyCart_Fragment.class) && current(main) != before
                && current(main).getView() != before
                && current(main).getView().findViewById(R.id.progressBar_new).getVisibility() == View.GONE);
        // settle runs the remaining tasks so the list rows are laid out before callers read them.
        settle();
    }

    /**
     * An empty cart shows its icon and home button, hides the footer and sets the counter to 0.
     */
    static void assertEmptyCart(Activity main) {
        View cart = current(main).getView();
        assertTrue(cart.findViewById(R.id.emptyCartIcon).isShown());
        assertTrue(cart.findViewById(R.id.go_home).isShown());
        assertFalse(cart.findViewById(R.id.footer_frame).isShown());
        assertEquals("0", MainActivity.cart_count.getText().toString());
    }

    static View row(Activity main, int i) {
        // getChildAt counts only laid-out rows, so i indexes rows on screen. The tall screen keeps
        // every row there.
        return ((ListView) current(main).getView().findViewById(R.id.cart_list)).getChildAt(i);
    }

    /** Types the code into the cart's last row and presses Apply. */
    static void applyPromo(Activity main, String code) {
        ListView list = (ListView) current(main).getView().findViewById(R.id.cart_list);
        // The promo field sits in the list's last laid-out child, taken to be its end row.
        View end = list.getChildAt(list.getChildCount() - 1);
        type(end.findViewById(R.id.promoCode), code);
        click(end.findViewById(R.id.applyCode));
    }

    static View openDeliveryForm(Activity main) {
        // The same button reads ENTER CONTACT DETAILS when the cart needs delivery details, and
        // PROCEED TO PAYMENT in the checkout test.
        View button = current(main).getView().findViewById(R.id.proceedToPayment);
        assertEquals("ENTER CONTACT DETAILS", ((TextView) button).getText().toString());
        click(button);
        // The form is returned only after its big progress bar is hidden. The prefill checks read
        // its fields after that.
        waitUntil("delivery form", () -> showing(main, GiftWrapInfo_Fragment.class)
                && !current(main).getView().findViewById(R.id.progressBar_new_Big).isShown());
        return current(main).getView();
    }

    static void pickTime(View form, int hour, int minute) {
        click(form.findViewById(R.id.delivery_time));
        // The time field opens a TimePickerDialog, taken as the latest dialog. updateTime followed
        // by OK sets the field.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The newest shown alert dialog with that message (a screen may open progress dialogs after it). */
    static AlertDialog dialogSaying(String message) {
        // The search runs newest first, so a fresh dialog wins over an older one with the same
        // message. Only AlertDialogs that are showing count, and String.valueOf turns a null
        // message into "null" instead of throwing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no dialog saying " + message);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Does what the WebView would with the checkout: loads the page that postUrl asked for, presses its
     * confirm button (a form post that the server redirects to the summary), and reports both page loads
     * to the app's WebViewClient. Returns the summary page's URL.
     */
    static String payAsThePageWould(WebView web, PostRecordingWebView shadow) throws IOException {
        // Sends the recorded request itself, since the shadow WebView never loads anything.
        String page = post(shadow.postedUrl, shadow.postedBody);
        Element form = Jsoup.parse(page).selectFirst("form");
        // The page's first form is taken. A page without one fails with its HTML as the message.
        assertNotNull(page, form);
        StringBuilder fields = new StringBuilder();
        for (Element input : form.select("input")) {
            // Each input becomes name=value, with the value URL-encoded, joined by '&' and with no
            // leading '&'. For example, inputs a=1 and b=x y give a=1&b=x+y.
            fields.append(fields.length() == 0 ? "" : "&").append(input.attr("name")).append('=').append(enc(input.attr("value")));
        }
        // The form's action is resolved against the checkout URL, so a relative action works.
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(shadow.postedUrl), form.attr("action")).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(fields.toString().getBytes(StandardCharsets.UTF_8));
        // Reading the body completes the request. HttpURLConnection follows the redirect by
        // default, so getURL then gives the summary page's address.
        c.getInputStream().readAllBytes();
        String summary = c.getURL().toString();
        // Both loads are reported in order, checkout first and then summary, as a WebView would
        // report them.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadow.postedUrl);
        shadowOf(web).getWebViewClient().onPageFinished(web, summary);
        return summary;
    }

    /**
     * Posts a form body and returns the answer as UTF-8 text. Any I/O error becomes an unchecked
     * exception, so the lambdas and tests that call it need no throws clause.
     */
    static String post(String url, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String enc(String s) {
        // Form encoding in UTF-8, so a space becomes '+' and '@' becomes %40.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, 32 characters in all. The & 0xff
            // keeps negative bytes from being sign-extended into longer hex.
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is one of the digests every Java platform must provide, so this is not expected
            // to be reached.
            throw new IllegalStateException(e);
        }
    }
}
