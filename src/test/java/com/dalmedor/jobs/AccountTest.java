/*
 * Drives the account screens end to end through AppDriver's static helpers. Each test launches the
 * main activity and waits until a given fragment is current. It then types or taps on that
 * fragment's views and checks the latest toast and what the app wrote to
 * AppController.LoginPreferences. Steps that need a server answer wait for the toast or a
 * preference to change before asserting. Steps the app settles on its own read the toast at once.
 * AccountSteps supplies the city dialog, drawer and spinner steps. Preferences are static and
 * shared, so each assertion sees the state left by the earlier steps of the same test.
 */
package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static com.dalmedor.jobs.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Spinner;

import com.dalmedor.main.AppController;
import com.dalmedor.main.ForgotPasswordFragment;
import com.dalmedor.main.Home;
import com.dalmedor.main.Login_Fragment;
import com.dalmedor.main.Register_Fragment;
import com.dalmedor.tdnew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account jobs: log in, skip, register, forgotten password, log out; and the checks of their screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Logs in with city 2 and expects the login answer's session id and the chosen area id to be
     * stored.
     */
    @Test
    public void logInWithEmailAndPassword() {
        Activity main = launch();
        // Waiting here keeps submitLogin from acting before the login fragment is the current one.
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        submitLogin(main, "demo@example.com", "secret12", 2);
        waitUntil("home", () -> showing(main, Home.class));
        // The toast is read only after Home shows, so it is the login answer's toast and not an
        // earlier one.
        assertEquals("Successfully LoggedIn", lastToast());
        assertTrue(AppController.LoginPreferences.getBoolean("loginCheck", false));
        assertEquals("501", AppController.LoginPreferences.getString("session_id", ""));
        // The city passed to submitLogin (2) comes back as the stored area id "2".
        assertEquals("2", AppController.LoginPreferences.getString("td_area_id", ""));
    }

    @Test
    public void loginChecksItsFieldsAndTheAnswer() {
        Activity main = launch();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));

        // An empty email is refused without a round trip, so the toast can be read straight away
        // with no wait.
        submitLogin(main, "", "secret12", 1);
        assertEquals("Username/Password is required", lastToast());

        // With 0 as the last argument the app stops at the city prompt even though the credentials
        // are good, so 0 means no city chosen.
        submitLogin(main, "demo@example.com", "secret12", 0);
        assertEquals("Please select city to continue", lastToast());

        submitLogin(main, "demo@example.com", "wrong-one", 1);
        // A wrong password needs the server's answer, so the test waits for the toast to move off
        // the previous message before it checks the error.
        waitUntil("error answer", () -> !"Please select city to continue".equals(lastToast()));
        assertEquals("Invalid email or password", lastToast());
        // A failed login leaves loginCheck false. The default false means a key that was never
        // written also passes.
        assertFalse(AppController.LoginPreferences.getBoolean("loginCheck", false));
    }

    @Test
    public void skipTheLoginAndBrowseAsAGuest() {
        Activity main = launch();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        click(main.findViewById(R.id.skip));          // no city chosen yet: the city dialog
        // Row 2 of the city dialog is the second city, since row 0 is the dialog's banner (see
        // AccountSteps.chooseCity).
        chooseCity(2);
        assertEquals("Ludhiana Selected", lastToast());
        waitUntil("home of Ludhiana", () -> showing(main, Home.class)
                && visibleTexts(current(main).getView()).contains("Lunch Buffet at Punjab Grill House"));
        // Skipping stores the chosen city's area id but no login. The default true passed to
        // getBoolean makes this check fail if loginCheck was never written as false.
        assertEquals("2", AppController.LoginPreferences.getString("td_area_id", ""));
        assertFalse(AppController.LoginPreferences.getBoolean("loginCheck", true));
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // A guest can still open the drawer from the start edge.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        drawerCity(main, "Ludhiana");                  // the guest's drawer names the city; the same one is kept
        // Picking the same city again from the drawer's dialog must leave the activity running.
        chooseCity(2);
        assertFalse(main.isFinishing());

        // a guest lands on the login screen at every start; a city chosen there is kept by Skip
        Activity next = launch();
        waitUntil("login screen", () -> showing(next, Login_Fragment.class));
        ((Spinner) next.findViewById(R.id.select_city_spinner)).setSelection(1);
        click(next.findViewById(R.id.skip));
        waitUntil("home", () -> showing(next, Home.class));
        assertEquals("Chandigarh", AppController.LoginPreferences.getString("td_city", ""));
        assertEquals("1", AppController.LoginPreferences.getString("td_area_id", ""));
    }

    /** Opens the register form from the login screen and waits for its city list. */
    private static View registerForm(Activity main) {
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        // The register link replaces the login fragment. shownRegisterForm then waits for the new
        // fragment and its data.
        click(main.findViewById(R.id.register_new));
        return shownRegisterForm(main);
    }

    /** Waits for the register form and its city list. */
    private static View shownRegisterForm(Activity main) {
        // The guest path from the drawer reaches this same wait without the login screen, which is
        // why it is split from registerForm.
        waitUntil("register form", () -> showing(main, Register_Fragment.class));
        View form = current(main).getView();
        // A spinner count above 2 is taken as the backend's city list having arrived. Without it,
        // selectCity would find no city and throw.
        waitUntil("city list", () -> ((Spinner) form.findViewById(R.id.select_city_register)).getAdapter().getCount() > 2);
        return form;
    }

    /**
     * Fills the four fields that every register test sets. First and last name and the city are
     * left to each caller.
     */
    private static void fill(View form, String email, String password, String confirm, String mobile) {
        type(form.findViewById(R.id.email_address), email);
        type(form.findViewById(R.id.password), password);
        type(form.findViewById(R.id.confirm_password), confirm);
        type(form.findViewById(R.id.mobile_number), mobile);
    }

    @Test
    public void becomeAMember() {
        Activity main = launch();
        View form = registerForm(main);
        // System.nanoTime makes the address new on each run. Otherwise the server would answer
        // that the e-mail is already registered, as registerChecksItsFieldsAndTheAnswer expects
        // for a known address.
        String email = "new" + System.nanoTime() + "@example.com";
        fill(form, email, "secret99", "secret99", "9800011122");
        type(form.findViewById(R.id.first_name), "Navneet");
        type(form.findViewById(R.id.last_name), "Kaur");
        selectCity((Spinner) form.findViewById(R.id.select_city_register), "Ludhiana");
        click(form.findViewById(R.id.register));
        // Registration counts as done when loginCheck turns true. Waiting on the preference rather
        // than the screen makes sure the answer was handled before the toast and stored fields are
        // read.
        waitUntil("registered", () -> AppController.LoginPreferences.getBoolean("loginCheck", false));
        assertEquals("Registration Successfull", lastToast());
        assertEquals(email, AppController.LoginPreferences.getString("username", ""));
        assertEquals("secret99", AppController.LoginPreferences.getString("password", ""));
        assertEquals("Navneet", AppController.LoginPreferences.getString("firstname", ""));
        // Ludhiana is the second city of the list, hence the stored user city "2".
        assertEquals("2", AppController.LoginPreferences.getString("td_user_city", ""));
        assertFalse(AppController.LoginPreferences.getString("session_id", "").isEmpty());
        waitUntil("home of Ludhiana", () -> showing(main, Home.class)
                && visibleTexts(current(main).getView()).contains("Lunch Buffet at Punjab Grill House"));

        // the registration pops the login screen once only: later, Back from its other screens returns to it
        drawerItem(main, "User Profile");
        drawerItem(main, "Logout");
        // BUTTON_NEGATIVE is the dialog's "Yes" (asserted in logOutAndLogInAgain), so this logs
        // out before the drawer offers Login.
        click(dialogSaying("Are you sure you want to logout?").getButton(DialogInterface.BUTTON_NEGATIVE));
        // After logout the drawer carries a Login row, which opens the login screen again from
        // Home.
        drawerItem(main, "Login");
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        click(main.findViewById(R.id.forgot_password));
        waitUntil("forgot password", () -> showing(main, ForgotPasswordFragment.class));
        // Back from the forgot-password screen must stop on the login screen. Reaching Home
        // instead would mean the back stack was popped again.
        main.onBackPressed();
        waitUntil("login screen again", () -> showing(main, Login_Fragment.class));

        // a second registration, after the first login, goes back to where the login screen was opened (Home, not the profile)
        View again = registerForm(main);
        // A second new address, so this registration is not refused as a duplicate of the first
        // one.
        fill(again, "again" + System.nanoTime() + "@example.com", "secret99", "secret99", "9800011123");
        selectCity((Spinner) again.findViewById(R.id.select_city_register), "Ludhiana");
        click(again.findViewById(R.id.register));
        waitUntil("registered again", () -> AppController.LoginPreferences.getBoolean("loginCheck", false));
        // settle lets queued fragment changes finish before the current class is checked. Its
        // simple name becomes the failure message when the check fails.
        settle();
        assertTrue(current(main).getClass().getSimpleName(), showing(main, Home.class));
    }

    @Test
    public void aGuestWhoSkippedBecomesAMemberFromTheDrawer() {
        // Starts as a guest through MoreSteps.launchSkipped. The drawer then carries Become a
        // Member, which opens the same form the login screen does.
        Activity main = MoreSteps.launchSkipped(1);
        drawerItem(main, "Become a Member");
        View form = shownRegisterForm(main);
        fill(form, "guest" + System.nanoTime() + "@example.com", "secret99", "secret99", "9800011133");
        selectCity((Spinner) form.findViewById(R.id.select_city_register), "Chandigarh");
        click(form.findViewById(R.id.register));
        waitUntil("registered", () -> AppController.LoginPreferences.getBoolean("loginCheck", false));
        waitUntil("home", () -> showing(main, Home.class));
        drawerItem(main, "User Profile");                           // a member's row
    }

    @Test
    public void registerChecksItsFieldsAndTheAnswer() {
        Activity main = launch();
        View form = registerForm(main);
        // With every field empty the first rule hit is email/password. The steps below each fill
        // enough to pass one more rule: mobile length, then matching passwords, then city.
        click(form.findViewById(R.id.register));
        assertEquals("Email/Password cannot be empty", lastToast());

        fill(form, "demo@example.com", "secret12", "secret12", "98765");
        click(form.findViewById(R.id.register));
        // A 5-digit number fails the 10-character rule, although email and both passwords are
        // valid.
        assertEquals("The Mobile field must be 10 characters in length", lastToast());

        // Fields are typed again in full on each step. Here only the confirm password differs from
        // the password.
        fill(form, "demo@example.com", "secret12", "secret13", "9876543210");
        click(form.findViewById(R.id.register));
        assertEquals("Passwords do not match", lastToast());

        fill(form, "demo@example.com", "secret12", "secret12", "9876543210");
        click(form.findViewById(R.id.register));
        assertEquals("City field is required", lastToast());

        selectCity((Spinner) form.findViewById(R.id.select_city_register), "Chandigarh");
        click(form.findViewById(R.id.register));
        waitUntil("error answer", () -> !"City field is required".equals(lastToast()));
        // This address already has an account (the login test signs in with it). So a form that
        // passes every local rule gets the duplicate answer and no login.
        assertEquals("This e-mail address is already registered", lastToast());
        assertFalse(AppController.LoginPreferences.getBoolean("loginCheck", false));
    }

    @Test
    public void resetAForgottenPassword() {
        Activity main = launch();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        click(main.findViewById(R.id.forgot_password));
        waitUntil("forgot password", () -> showing(main, ForgotPasswordFragment.class));
        View form = current(main).getView();

        // An empty email field is caught locally, so no wait is needed before reading the toast.
        click(form.findViewById(R.id.send_email));
        assertEquals("Email is required", lastToast());

        type(form.findViewById(R.id.forgotEdt), "nobody@example.com");
        click(form.findViewById(R.id.send_email));
        // The unknown address needs the server, so the test waits for the toast to leave the
        // previous message.
        waitUntil("error answer", () -> !"Email is required".equals(lastToast()));
        assertEquals("This e-mail address is not registered with us", lastToast());

        type(form.findViewById(R.id.forgotEdt), "demo@example.com");
        click(form.findViewById(R.id.send_email));
        // A good address shows its result in place: the success view appears and the send button
        // is hidden, instead of a toast.
        waitUntil("answer", () -> form.findViewById(R.id.success).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, form.findViewById(R.id.send_email).getVisibility());
        assertTrue(visibleTexts(form).contains("A link to reset your password has been sent to demo@example.com"));
    }

    @Test
    public void logOutAndLogInAgain() {
        Activity main = launchLoggedIn("priya@example.com", "secret34", 2);
        waitUntil("home", () -> showing(main, Home.class));

        drawerItem(main, "Logout");
        AlertDialog ask = dialogSaying("Are you sure you want to logout?");
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));     // "No"
        // Declining keeps the login.
        assertTrue(AppController.LoginPreferences.getBoolean("loginCheck", false));

        drawerItem(main, "Logout");
        ask = dialogSaying("Are you sure you want to logout?");
        // The dialog's negative button carries the "Yes" label. That is why the logout tests tap
        // BUTTON_NEGATIVE to confirm.
        assertEquals("Yes", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Logged out successfully", lastToast());
        assertFalse(AppController.LoginPreferences.getBoolean("loginCheck", true));
        // Logout blanks the stored username and password rather than removing them: with the null
        // default, a removed key would fail these checks.
        assertEquals("", AppController.LoginPreferences.getString("username", null));
        assertEquals("", AppController.LoginPreferences.getString("password", null));
        // After logging out the user stays on Home as a guest.
        waitUntil("home", () -> showing(main, Home.class));

        drawerItem(main, "Login");
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        submitLogin(main, "priya@example.com", "secret34", 2);
        waitUntil("logged in again", () -> AppController.LoginPreferences.getBoolean("loginCheck", false));
        assertEquals("Successfully LoggedIn", lastToast());
        // The fresh login is expected to get a new session id, "502", unlike the first test's
        // "501".
        assertEquals("502", AppController.LoginPreferences.getString("session_id", ""));
        waitUntil("back on home", () -> showing(main, Home.class));
    }
}
