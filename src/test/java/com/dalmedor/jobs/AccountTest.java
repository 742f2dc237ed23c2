package com.dalmedor.jobs;

import static com.dalmedor.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalmedor.main.AppController;
import com.dalmedor.main.Home;
import com.dalmedor.main.Login_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account jobs: log in, and the login screen's own checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void logInWithEmailAndPassword() {
        Activity main = launch();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));
        submitLogin(main, "demo@example.com", "secret12", 2);
        waitUntil("home", () -> showing(main, Home.class));
        assertEquals("Successfully LoggedIn", lastToast());
        assertTrue(AppController.LoginPreferences.getBoolean("loginCheck", false));
        assertEquals("501", AppController.LoginPreferences.getString("session_id", ""));
        assertEquals("2", AppController.LoginPreferences.getString("td_area_id", ""));
    }

    @Test
    public void loginChecksItsFieldsAndTheAnswer() {
        Activity main = launch();
        waitUntil("login screen", () -> showing(main, Login_Fragment.class));

        submitLogin(main, "", "secret12", 1);
        assertEquals("Username/Password is required", lastToast());

        submitLogin(main, "demo@example.com", "secret12", 0);
        assertEquals("Please select city to continue", lastToast());

        submitLogin(main, "demo@example.com", "wrong-one", 1);
        waitUntil("error answer", () -> !"Please select city to continue".equals(lastToast()));
        assertEquals("Invalid email or password", lastToast());
        assertFalse(AppController.LoginPreferences.getBoolean("loginCheck", false));
    }
}
