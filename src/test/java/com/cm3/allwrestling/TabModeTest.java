/*
 * Robolectric tests of the tabbed main screen. openTabs first runs the splash screen until it
 * finishes and only then opens MainTabModeActivity, so every test starts from the same point. The
 * tests check the tab titles in the default and the custom menu mode, and that search, authors and
 * bookmarks cover the tabs until back is pressed, with a dialog once nothing covers them.
 */
package com.cm3.allwrestling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cm3.allwrestling.activities.MainTabModeActivity;
import com.cm3.allwrestling.activities.SplashActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Device;

@RunWith(RobolectricTestRunner.class)
public class TabModeTest {

    @Before
    public void setUp() throws Exception {
        Device.start();
    }

    /**
     * The tab screen is opened only after the splash screen has finished its work, so what the
     * splash screen loads is in place first.
     */
    private static MainTabModeActivity openTabs() throws InterruptedException {
        SplashActivity splash = Screens.open(SplashActivity.class);
        Device.idleUntil(splash::isFinishing);
        return Screens.open(MainTabModeActivity.class);
    }

    /**
     * Collects the tab texts in tab order.
     */
    private static List<String> tabTitles(MainTabModeActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    @Test
    public void tabsAreFeaturedRecentAndTheCategories() throws Exception {
        MainTabModeActivity activity = openTabs();

        // Featured and Recent come first, then one tab for each category.
        assertEquals(Arrays.asList("Featured", "Recent", "News", "Results", "Interviews", "Archive"), tabTitles(activity));
        Screens.waitForText(activity, "By Ann Ring");
    }

    @Test
    public void customMenuTabsAreRecentAndTheListEntries() throws Exception {
        // Set before openTabs, so the screens opened there use the custom menu: Recent, then the
        // entries of that menu.
        Device.serveWith("menu_mode", "custom_menu");

        assertEquals(Arrays.asList("Recent", "News", "Legends", "Title matches"), tabTitles(openTabs()));
    }

    @Test
    public void searchBookmarksAndAuthorsCoverTheTabsUntilBack() throws Exception {
        MainTabModeActivity activity = openTabs();
        // Lets the toolbar menu build so the search item and its action view exist.
        Device.idleUntilIdle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // true submits the query at once, like pressing search on the keyboard.
        search.setQuery("champion", true);
        Screens.waitForText(activity, "A talk with the new champion");
        // While results show, the tab strip is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs).getVisibility());
        // Back brings the tabs back and hides rLayout.
        assertEquals(View.GONE, activity.findViewById(R.id.rLayout).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_authors);
        Screens.waitForText(activity, "Bob Slam");
        // The authors list hides the view pager until back is pressed.
        assertEquals(View.GONE, activity.findViewById(R.id.viewpager).getVisibility());
        activity.onBackPressed();
        shadowOf(activity).clickMenuItem(R.id.menu_bookmarks);
        // Bookmarks show rLayout over the tabs.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rLayout).getVisibility());
        activity.onBackPressed();

        // With nothing left covering the tabs, back shows a dialog instead of leaving at once.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }
}
