/*
 * Robolectric tests that drive the member screens from a logged-in launch: a paid order under My
 * Orders and its printed coupon, the profile for two members in turn, the edit dialog's checks and
 * save, the password change, the push settings against the device's registration state, and how a
 * dropped connection is reported. Screens are reached through the drawer or the toolbar. Results
 * are awaited as toasts, shown fragments or stored preferences, because requests finish later than
 * the taps that start them. The static helpers at the end are shared by the tests to wait for the
 * profile, check the single order, open the edit dialog, pick a birthday and fill the password
 * fields.
 */
package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static com.dalmedor.jobs.CartTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.dalmedor.jobs.DealSteps.DeadLine;
import com.dalmedor.main.AppController;
import com.dalmedor.main.ContactUs;
import com.dalmedor.main.CustomWebView;
import com.dalmedor.main.GCMIntentService;
import com.dalmedor.main.Login_Fragment;
import com.dalmedor.main.MyOrdersExpendable;
import com.dalmedor.main.UserProfile;
import com.dalmedor.tdnew.R;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My orders and printed coupons, the profile, its edit, password and push settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CartTest.PostRecordingWebView.class, qualifiers = "w360dp-h1280dp")
public class ProfileTest {

    @Test
    public void myOrdersListsPaidOrdersAndPrintsTheirCoupons() throws Exception {
        // A fresh member is made so that My Orders starts empty, and the empty state is asserted
        // before anything is bought.
        String email = newMember("Chandigarh");
        Activity main = launchLoggedIn(email, "secret12", 1);
        drawerItem(main, "My Orders");
        waitUntil("no orders", () -> showing(main, MyOrdersExpendable.class)
                && current(main).getView().findViewById(R.id.no_orders).isShown());

        // One deal goes through the cart and a second through buy-now, so the single order holds
        // two items, later checked as 399 + 749 = ₹1148.
        Activity deal = openDeal("spice-route-lunch-buffet", "");
        click(current(deal).getView().findViewById(R.id.addToCart));
        waitUntil("added", () -> "Item added to cart".equals(lastToast()));
        Activity shop = openDeal("barbeque-junction-bbq-buffet", "");
        buyNow(shop, 1);
        click(current(shop).getView().findViewById(R.id.proceedToPayment));
        waitUntil("checkout page", () -> showing(shop, CustomWebView.class));
        WebView web = (WebView) current(shop).getView().findViewById(R.id.webview_custom);
        String summary = payAsThePageWould(web, Shadow.extract(web));
        // The order id is whatever follows the first '=' in the summary the paid page returns; for
        // example, "order=123" gives "123".
        String order = summary.substring(summary.indexOf('=') + 1);

        // from the profile's button, then twice from the drawer
        click(shop.findViewById(R.id.action_user_profile));
        // The profile's own my_orders button is the first of three ways into the list, and each
        // must show the same single order.
        click(waitForProfile(shop).findViewById(R.id.my_orders));
        assertOrderShown(shop, order, email);
        drawerItem(shop, "My Orders");
        assertOrderShown(shop, order, email);
        // Leaving for DealHub and coming back checks that the list is built again on a new visit
        // and still shows the order.
        drawerItem(shop, "DealHub");
        drawerItem(shop, "My Orders");
        ExpandableListView list = assertOrderShown(shop, order, email);

        // getChildAt counts only the rows laid out, so index 2 relies on assertOrderShown having
        // expanded the order's group.
        click(list.getChildAt(2).findViewById(R.id.print));
        // Printing hands the link to a browser as ACTION_VIEW, which the shadow records as the
        // next started activity.
        Intent browser = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String link = browser.getDataString();
        // The expected link is built from the coupon id "<order>-1", the member's email, the
        // session id held in LoginPreferences, and an md5 of the email, the password and a fixed
        // suffix.
        assertEquals("https://www.shop.example/dealengine/print_coupon?couponId=" + order + "-1&&usr=" + email
                + "&TDuid=" + AppController.LoginPreferences.getString("session_id", "") + "&hash_key="
                + md5(email + "secret12YOUR_API_KEY"), link);
        // Fetching the link checks that the server really serves that coupon, and that the coupon
        // belongs to the Spice Route deal.
        String coupon = get(link);
        assertTrue(coupon, coupon.contains(order + "-1") && coupon.contains("Spice Route"));
    }

    @Test
    public void profileShowsTheMemberAndTheWalletBalance() {
        // The expected name, balance, phone, birthday and gender below must match what the backend
        // holds for this member.
        Activity main = launchLoggedIn("demo@example.com", "secret12", 1);
        drawerItem(main, "User Profile");
        List<String> texts = visibleTexts(waitForProfile(main));
        assertTrue(texts.toString(), texts.containsAll(List.of("Demo User", "₹500", "demo@example.com", "9876543210",
                "14-05-1990", "Male")));

        drawerItem(main, "Logout");
        // In this dialog the negative button is the one that logs out, as the toast for the
        // profile button that follows shows.
        click(dialogSaying("Are you sure you want to logout?").getButton(DialogInterface.BUTTON_NEGATIVE));
        click(main.findViewById(R.id.action_user_profile));
        assertEquals("Login to view profile", lastToast());
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        // A second member logs in on the same activity, so the profile must not keep the first
        // member's values.
        submitLogin(main, "priya@example.com", "secret34", 2);
        waitUntil("logged in", () -> AppController.LoginPreferences.getBoolean("loginCheck", false));
        // Pending UI work is run before the toolbar button is tapped again.
        settle();
        click(main.findViewById(R.id.action_user_profile));
        texts = visibleTexts(waitForProfile(main));
        // A balance of ₹0 is expected as "₹0", and waitForProfile accepts it because it only needs
        // the leading rupee sign.
        assertTrue(texts.toString(), texts.containsAll(List.of("Priya Sharma", "₹0", "priya@example.com", "9812345678",
                "02-11-1993", "Female")));
    }

    @Test
    public void editProfileChecksTheFieldsAndSavesThem() {
        String email = newMember("Chandigarh");
        Activity main = launchLoggedIn(email, "secret12", 1);
        drawerItem(main, "User Profile");
        View profile = waitForProfile(main);

        // The first save has no birthday picked, so the empty-field check refuses it at once,
        // before any request is made.
        AlertDialog edit = openEdit(profile);
        type(edit.findViewById(R.id.firstName), "Asha");
        type(edit.findViewById(R.id.lastName), "Verma");
        type(edit.findViewById(R.id.mobile), "9811122233");
        click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("All fields are required", lastToast());

        edit = openEdit(profile);
        type(edit.findViewById(R.id.firstName), "Asha");
        type(edit.findViewById(R.id.lastName), "Verma");
        // "98111" has five digits. This refusal is awaited rather than read at once, unlike the
        // empty-field toast.
        type(edit.findViewById(R.id.mobile), "98111");
        // DatePickerDialog months start at zero, so (1991, 2, 9) is 9 March 1991. It is stored as
        // "09-03-1991" and sent to the server as "1991-03-09".
        pickBirthday(edit, 1991, 2, 9);
        click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil("refused", () -> "Please enter a valid 10-digit mobile number".equals(lastToast()));

        edit = openEdit(profile);
        type(edit.findViewById(R.id.firstName), "Asha");
        type(edit.findViewById(R.id.lastName), "Verma");
        type(edit.findViewById(R.id.mobile), "9811122233");
        pickBirthday(edit, 1991, 2, 9);
        ((Spinner) edit.findViewById(R.id.gender)).setSelection(1);
        settle();
        click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil("saved", () -> "Changes saved".equals(lastToast()));
        assertEquals("Asha", AppController.LoginPreferences.getString("firstname", ""));
        assertEquals("09-03-1991", AppController.LoginPreferences.getString("user_dob", ""));
        assertEquals("Female", AppController.LoginPreferences.getString("user_gender", ""));
        // A new login over the API returns the member's server-side profile, which shows the save
        // reached the backend and not only the local preferences.
        String login = post("https://www.shop.example/api/login", "usrName=" + enc(email) + "&usrPasswd=secret12");
        assertTrue(login, login.contains("\"firstName\":\"Asha\"") && login.contains("\"lastName\":\"Verma\"")
                && login.contains("\"mobile\":\"9811122233\"") && login.contains("\"dob\":\"1991-03-09\"")
                && login.contains("\"gender\":\"Female\""));

        drawerItem(main, "User Profile");
        List<String> texts = visibleTexts(waitForProfile(main));
        // The reopened profile joins the first and last name with a space.
        assertTrue(texts.toString(), texts.containsAll(List.of("Asha Verma", "9811122233", "09-03-1991", "Female")));
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheCurrentPassword() {
        String email = newMember("Ludhiana");
        Activity main = launchLoggedIn(email, "secret12", 2);
        drawerItem(main, "User Profile");
        View profile = waitForProfile(main);
        // The password section has to be expanded by its header before the change button is shown.
        click(profile.findViewById(R.id.password_header));
        View change = profile.findViewById(R.id.change_password);
        assertTrue(change.isShown());
        click(change);
        // The empty-field and mismatch checks answer at once; only the wrong current password
        // needs the server, so only that refusal is awaited.
        assertEquals("All fields are required", lastToast());

        passwords(profile, "secret12", "newpass1", "newpass2");
        click(change);
        assertEquals("Passwords do not match", lastToast());
        passwords(profile, "wrong-one", "newpass1", "newpass1");
        click(change);
        waitUntil("refused", () -> "The current password is not correct".equals(lastToast()));
        passwords(profile, "secret12", "newpass1", "newpass1");
        click(change);
        waitUntil("changed", () -> "Password Successfully Changed".equals(lastToast()));
        // After a successful change, the stored password in LoginPreferences is the new one, and
        // the section's first three texts read as its bracketed labels instead of the typed
        // passwords.
        assertEquals("newpass1", AppController.LoginPreferences.getString("password", ""));
        assertEquals(List.of("[Current Password]", "[New Password]", "[Confirm Password]"),
                visibleTexts(profile.findViewById(R.id.password_layout)).subList(0, 3));
        // The backend now accepts the new password at login.
        assertTrue(post("https://www.shop.example/api/login", "usrName=" + enc(email) + "&usrPasswd=newpass1")
                .contains("TDsuccess"));
    }

    @Test
    public void pushSettingsRegisterWithTheBackendOnceTheDeviceHasAnId() {
        Context app = RuntimeEnvironment.getApplication();
        Activity main = launchLoggedIn(newMember("Chandigarh"), "secret12", 1);
        drawerItem(main, "User Profile");
        View profile = waitForProfile(main);
        // no push server: the device never gets a registration id, and the backend refuses an empty one
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        // Expanding the profile header reveals the push checkbox, which starts checked for a new
        // member.
        click(profile.findViewById(R.id.profile_header));
        CheckBox push = (CheckBox) profile.findViewById(R.id.push_notifications);
        assertTrue(push.isChecked());
        // Turning the checkbox off and on again flips the push_notification preference both ways.
        // With no registration id, though, nothing ends up registered on the server.
        click(push);
        waitUntil("push off", () -> !AppController.PushNotificationsPrefs.getBoolean("push_notification", true));
        click(push);
        waitUntil("push on", () -> AppController.PushNotificationsPrefs.getBoolean("push_notification", false));
        settle();
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));

        // the GCM service hands the app its registration id; the app registers it with the backend
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", "reg-" + System.nanoTime());
        // Handing the REGISTRATION intent straight to the intent service runs the registration in
        // this thread, so the server state can be asserted right after.
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));

        drawerItem(main, "User Profile");
        profile = waitForProfile(main);
        click(profile.findViewById(R.id.notification_header));
        // Choosing No in the notification section and saving turns the preference off and
        // unregisters the device from the server.
        click(profile.findViewById(R.id.no));
        click(profile.findViewById(R.id.save_notifications));
        assertEquals("Changes saved", lastToast());
        waitUntil("unregistered", () -> !GCMRegistrar.isRegisteredOnServer(app)
                && !AppController.PushNotificationsPrefs.getBoolean("push_notification", true));

        click(profile.findViewById(R.id.manage_notification));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Show Notifications", shadowOf(dialog).getTitle().toString());
        // The manage dialog has its own yes/no choice, and its OK button registers the device
        // again.
        click(dialog.findViewById(R.id.yes));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil("registered", () -> GCMRegistrar.isRegisteredOnServer(app)
                && AppController.PushNotificationsPrefs.getBoolean("push_notification", false));

        // the section's own choice ("No", still shown) is what its button saves, not the dialog's
        click(profile.findViewById(R.id.save_notifications));
        // The second save restores "unregistered" even though the dialog just registered the
        // device.
        waitUntil("unregistered again", () -> !GCMRegistrar.isRegisteredOnServer(app)
                && !AppController.PushNotificationsPrefs.getBoolean("push_notification", true));
    }

    @Test
    public void aLostConnectionEndsTheSpinnerAndIsToldOnlyOnTheScreenThatAsked() throws IOException {
        Activity main = launchLoggedIn(newMember("Chandigarh"), "secret12", 1);
        drawerItem(main, "User Profile");
        View profile = waitForProfile(main);
        // The spinner is asserted to be showing while the save is pending under the DeadLine;
        // after drop, the failure toast must appear and the spinner must be gone.
        try (DeadLine line = new DeadLine()) {
            AlertDialog edit = openEdit(profile);
            type(edit.findViewById(R.id.firstName), "Asha");
            type(edit.findViewById(R.id.lastName), "Verma");
            type(edit.findViewById(R.id.mobile), "9811122233");
            pickBirthday(edit, 1991, 2, 9);
            click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
            assertTrue(profile.findViewById(R.id.progressBar_new).isShown());
            line.drop();
            waitUntil("told", () -> "Oops.. Something went wrong!".equals(lastToast()));
            assertFalse(profile.findViewById(R.id.progressBar_new).isShown());
        }

        try (DeadLine line = new DeadLine()) {
            drawerItem(main, "My Orders");
            line.drop();
            // A failed orders request is reported as a "Connection Timeout" dialog rather than a
            // toast, and the big spinner is hidden.
            waitUntil("told", () -> DealSteps.dialog("Connection Timeout") != null);
            assertFalse(current(main).getView().findViewById(R.id.progressBar_new_Big).isShown());
        }
        // Confirming the dialog returns the member to the profile.
        click(DealSteps.dialog("Connection Timeout").getButton(DialogInterface.BUTTON_POSITIVE));
        waitForProfile(main);

        // the user has gone on to another screen before the orders' request fails: that screen stays, untold
        try (DeadLine line = new DeadLine()) {
            drawerItem(main, "My Orders");
            drawerItem(main, "Contact Us");
            line.drop();
            settle();
            // No timeout dialog appears, and Contact Us stays on screen.
            assertEquals(null, DealSteps.dialog("Connection Timeout"));
            assertTrue(showing(main, ContactUs.class));
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    static View waitForProfile(Activity main) {
        // The fragment alone is not enough: the profile counts as loaded only once its balance
        // reads as a rupee amount.
        waitUntil("profile", () -> showing(main, UserProfile.class)
                && text(current(main).getView(), R.id.new_balance).startsWith("₹"));
        return current(main).getView();
    }

    /** Waits for my orders with the one order, opens it by a tap and checks its rows. */
    static ExpandableListView assertOrderShown(Activity main, String order, String email) {
        // The order's header text shows the list has loaded; exactly one group must exist for this
        // member.
        waitUntil("my orders", () -> showing(main, MyOrdersExpendable.class)
                && visibleTexts(current(main).getView()).contains("Order #" + order));
        ExpandableListView list = (ExpandableListView) current(main).getView().findViewById(R.id.expendable_list);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // Tapping group 0 expands it, so the order's details and both deals become visible texts.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        settle();
        List<String> texts = visibleTexts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("Receiver Name: " + email, "Total Items: 2",
                "Total Cost: ₹1148", "Payment Mode: Online Payment", "Spice Route", "Unlimited Lunch Buffet at Spice Route",
                "₹399", "Barbeque Junction", "₹749")));
        return list;
    }

    static AlertDialog openEdit(View profile) {
        click(profile.findViewById(R.id.edit_info));
        // The title check makes sure the latest alert dialog is the edit dialog and not another
        // one.
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Edit Profile", shadowOf(edit).getTitle().toString());
        return edit;
    }

    static void pickBirthday(AlertDialog edit, int year, int month, int day) {
        click(edit.findViewById(R.id.dob_edt));
        // The date picker is taken as the latest dialog of any kind, because it is not an
        // AlertDialog opened by the profile.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void passwords(View profile, String current, String fresh, String confirm) {
        type(profile.findViewById(R.id.current_password), current);
        type(profile.findViewById(R.id.new_password), fresh);
        type(profile.findViewById(R.id.confirm_password), confirm);
    }

    static String get(String url) throws IOException {
        // The whole response body is read and decoded as UTF-8.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
