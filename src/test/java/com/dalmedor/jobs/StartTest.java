package com.dalmedor.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalmedor.AppDriver;
import com.dalmedor.main.Login_Fragment;
import com.dalmedor.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserLandsOnTheLoginScreen() {
        Activity main = AppDriver.launch();
        assertTrue(main instanceof MainActivity);
        AppDriver.waitUntil("login screen", () -> AppDriver.showing(main, Login_Fragment.class));
        System.out.println(AppDriver.visibleTexts(main.getWindow().getDecorView()));
    }
}
