/*
 * Robolectric tests of the splash screen's start-up paths against the server that setUp starts. A
 * first launch stores the categories, the custom menu and the menu mode, then opens the intro,
 * while a returning user goes straight to the main screen. An error the server reports becomes a
 * toast. With the device offline, the splash either falls back to a saved menu after a delay or
 * offers an exit-or-recheck dialog. Each test begins as a first launch unless it clears the
 * first-launch flag itself.
 */
package com.cm3.allwrestling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.cm3.allwrestling.activities.IntroScreen;
import com.cm3.allwrestling.activities.MainActivity;
import com.cm3.allwrestling.activities.SplashActivity;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.model.Category;
import com.cm3.allwrestling.util.AppPreferences;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.Device;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Device.start();
    }

    /**
     * Waits for the splash to start finishing before reading the intent it started; the result is
     * null when it finished without starting one, as in the error cases.
     */
    private Intent launch(ActivityController<SplashActivity> splash) throws InterruptedException {
        final SplashActivity activity = splash.get();
        Device.idleUntil(() -> activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstLaunchSavesTheMenusAndOpensTheIntro() throws Exception {
        Intent next = launch(Robolectric.buildActivity(SplashActivity.class).setup());

        assertEquals(IntroScreen.class.getName(), next.getComponent().getClassName());
        AppPreferences prefs = AppController.getInstance().getAppDatabase();
        List<Category> categories = prefs.getCategories();
        // Four categories and a five-entry custom menu are served, with the shop link as the last
        // entry; with no menu_mode override the saved mode is categories.
        assertEquals(4, categories.size());
        assertEquals("10", categories.get(0).getId());
        assertEquals("News", categories.get(0).getName());
        assertEquals(5, prefs.getCustomMenu().size());
        assertEquals("https://site.example/shop/", prefs.getCustomMenu().get(4).getSlug());
        assertEquals("categories", prefs.getMenuMode());
    }

    @Test
    public void laterLaunchOpensMainInTheSavedMenuMode() throws Exception {
        // Clearing the first-launch flag before the splash runs is what routes it to the main
        // screen instead of the intro.
        AppController.getInstance().getAppDatabase().setFirstTimeLaunch(false);
        Device.serveWith("menu_mode", "custom_menu");

        Intent next = launch(Robolectric.buildActivity(SplashActivity.class).setup());

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anErrorTheServerReportsIsShown() throws Exception {
        Device.serveWith("error", "Site under maintenance");

        Intent next = launch(Robolectric.buildActivity(SplashActivity.class).setup());

        assertEquals(null, next);
        assertEquals("Site under maintenance", ShadowToast.getTextOfLatestToast());

        // A different API password makes the server refuse the request, and the toast shows the
        // refusal as its code, a colon and its message.
        Device.serveWith("api_password", "another-password");
        assertEquals(null, launch(Robolectric.buildActivity(SplashActivity.class).setup()));
        assertEquals("rest_forbidden: Sorry, you are not allowed to do that.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineWithASavedMenuOpensMainAfterThreeSeconds() throws Exception {
        // A first online launch stores the menus, so the later offline launch has a saved menu to
        // fall back on.
        launch(Robolectric.buildActivity(SplashActivity.class).setup());
        AppController.getInstance().getAppDatabase().setFirstTimeLaunch(false);
        Device.setOnline(false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The switch to Main is delayed: after 2900 ms nothing has started yet, and 200 ms more,
        // 3100 ms in all, passes the three-second mark.
        ShadowLooper.idleMainLooper(2900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineWithoutASavedMenuOffersExitAndRecheck() {
        Device.setOnline(false);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Re-check", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void recheckOnceOnlineGoesOn() throws Exception {
        Device.setOnline(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The dialog was shown while offline; going online before pressing Re-check lets the
        // recheck pass and the launch continue, as a first launch, to the intro.
        Device.setOnline(true);

        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(IntroScreen.class.getName(), launch(splash).getComponent().getClassName());
    }
}
