/*
 * Robolectric tests of the main screen as a returning user reaches it. They cover the home page's
 * featured pager, its page dots and one section per category that has posts, the offline cache,
 * recreation and starts with other extras, and the drawer built from categories or from the custom
 * menu. They also cover back-button handling and answers that arrive after the screen is gone.
 * launch drives the splash to completion and opens Main with the intent the splash started, so
 * each test that uses it begins with the menus already saved.
 */
package com.cm3.allwrestling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm3.allwrestling.activities.ExternalPageActivity;
import com.cm3.allwrestling.activities.MainActivity;
import com.cm3.allwrestling.activities.PagesActivity;
import com.cm3.allwrestling.activities.PostViewActivity;
import com.cm3.allwrestling.activities.SplashActivity;
import com.cm3.allwrestling.app.AppController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Device;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Device.start();
    }

    /** Launches the app as a returning user: Splash saves the menus and opens Main. */
    static MainActivity launch() throws InterruptedException {
        // The flag must be cleared before the splash opens; otherwise the intent it starts points
        // at the intro.
        AppController.getInstance().getAppDatabase().setFirstTimeLaunch(false);
        SplashActivity splash = Screens.open(SplashActivity.class);
        Device.idleUntil(splash::isFinishing);
        return Screens.open(MainActivity.class, Screens.nextStarted(splash));
    }

    /**
     * Waits until the home wrapper holds the expected number of category sections, since they
     * appear only after loading, then returns the wrapper.
     */
    private static LinearLayout loadedSections(MainActivity main, int count) throws InterruptedException {
        LinearLayout sections = main.findViewById(R.id.grid_view_wrapper);
        Device.idleUntil(() -> sections.getChildCount() == count);
        return sections;
    }

    private static List<String> drawerTitles(MainActivity main) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /**
     * Passes the position as the menu item id, so drawer items are expected to carry ids equal to
     * their indexes: 0 is Home, 1 is Recent, and categories or custom entries follow.
     */
    private static void select(MainActivity main, int position) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(position, 0);
        Device.idleUntilIdle();
    }

    @Test
    public void homeShowsFeaturedPagerAndOneSectionPerCategoryInOrder() throws Exception {
        MainActivity main = launch();

        // Four categories are served but only three sections appear, because Archive, which has no
        // posts, gets none.
        LinearLayout sections = loadedSections(main, 3);
        assertEquals("News", ((TextView) sections.getChildAt(0).findViewById(R.id.category_title)).getText().toString());
        assertEquals("Results", ((TextView) sections.getChildAt(1).findViewById(R.id.category_title)).getText().toString());
        assertEquals("Interviews", ((TextView) sections.getChildAt(2).findViewById(R.id.category_title)).getText().toString());
        ViewPager pager = main.findViewById(R.id.view_pager);
        Device.idleUntil(() -> pager.getAdapter() != null);
        // Three featured posts give three pages and three dots, and the current page's dot takes
        // the active color, so moving to page 2 moves that color from dot 0 to dot 2.
        assertEquals(3, pager.getAdapter().getCount());
        LinearLayout dots = main.findViewById(R.id.layout_dots);
        assertEquals(3, dots.getChildCount());
        int active = ContextCompat.getColor(main, R.color.viewpager_active);
        assertEquals(active, ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        pager.setCurrentItem(2);
        Device.idleUntilIdle();
        assertEquals(active, ((TextView) dots.getChildAt(2)).getCurrentTextColor());
        assertFalse(active == ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        assertTrue(Screens.texts(main).contains("By Ann Ring"));

        // The first row of the News section is its first post; tapping it must start the post view
        // with that post's id and title as extras.
        LinearLayout newsPosts = sections.getChildAt(0).findViewById(R.id.recycler_view);
        newsPosts.getChildAt(0).performClick();
        Intent post = Screens.nextStarted(main);
        assertEquals(PostViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("P1", post.getStringExtra("post_id"));
        assertEquals("Championship match set for Saturday", post.getStringExtra("post_title"));

        // The second section's button opens the full Results list in place and retitles the action
        // bar.
        sections.getChildAt(1).findViewById(R.id.btnCategory).performClick();
        Screens.waitForText(main, "Saturday night results");
        assertEquals("Results", main.getSupportActionBar().getTitle());
    }

    @Test
    public void homeOfflineComesFromTheCache() throws Exception {
        // Loading home online first fills the cache that the offline Main then reads.
        loadedSections(launch(), 3);
        Device.setOnline(false);

        MainActivity offline = Screens.open(MainActivity.class);

        loadedSections(offline, 3);
        assertEquals(3, ((ViewPager) offline.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void aCategoryWithoutPostsDoesNotStopTheSectionsAfterIt() throws Exception {
        // Archive, the category without posts, is served first so the test can show that skipping
        // an empty category does not end the loop: News must still be the first section and the
        // count must still be three.
        Device.serveWith("categories", new JSONArray("[{\"term_id\": \"13\", \"name\": \"Archive\"}, {\"term_id\": \"10\", \"name\": \"News\"},"
                + " {\"term_id\": \"11\", \"name\": \"Results\"}, {\"term_id\": \"12\", \"name\": \"Interviews\"}]"));

        LinearLayout sections = loadedSections(launch(), 3);
        assertEquals("News", ((TextView) sections.getChildAt(0).findViewById(R.id.category_title)).getText().toString());
    }

    @Test
    public void homeShowsWhenMainIsRecreatedOrStartedWithOtherExtras() throws Exception {
        launch();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        loadedSections(controller.get(), 3);
        controller.recreate();
        loadedSections(controller.get(), 3);

        MainActivity notified = Screens.open(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("google.message_id", "1"));
        loadedSections(notified, 3);
        assertEquals("Home", notified.getSupportActionBar().getTitle());
    }

    @Test
    public void answersThatComeAfterLeavingAreDropped() throws Exception {
        launch();
        // Every request now fails, and the authors page, a drawer action and home are all left in
        // flight when the activity is destroyed.
        Device.serveWith("error", "Down for maintenance");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.menu_authors);
        main.getSupportFragmentManager().executePendingTransactions();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(-1, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        controller.pause().stop().destroy();

        long settled = System.currentTimeMillis() + 1000; // Home's, the authors' and the list's answers reach no screen
        // There is no assertion: the test passes as long as no late answer throws while reaching a
        // destroyed screen during the second of waiting.
        Device.idleUntil(() -> System.currentTimeMillis() > settled);
    }

    @Test
    public void drawerListsCategoriesAndBackPopsThenAsks() throws Exception {
        MainActivity main = launch();
        // Home and Recent come first, then the four categories in served order, with Archive
        // included even though home has no section for it.
        assertEquals(Arrays.asList("Home", "Recent", "News", "Results", "Interviews", "Archive"), drawerTitles(main));

        select(main, 3);
        Screens.waitForText(main, "Saturday night results");
        assertEquals("Results", main.getSupportActionBar().getTitle());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // With the drawer open, back only closes the drawer, so the back stack keeps both of its
        // entries.
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        Device.idleUntilIdle();
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        drawer.closeDrawer(Gravity.START, false);
        // With the drawer closed, back pops the Results list, and home is rebuilt with its
        // sections and pager.
        main.onBackPressed();
        Device.idleUntilIdle();
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("News", ((TextView) loadedSections(main, 3).getChildAt(0).findViewById(R.id.category_title)).getText().toString());
        ViewPager pager = main.findViewById(R.id.view_pager);
        Device.idleUntil(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        // At the last entry, back asks before leaving, and the positive button finishes Main.
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleUntilIdle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void customMenuEntriesOpenTheirListsPagesAndLinks() throws Exception {
        // In custom-menu mode the drawer shows Home and Recent followed by the five saved custom
        // entries, seven items in all.
        Device.serveWith("menu_mode", "custom_menu");
        MainActivity main = launch();
        assertEquals(Arrays.asList("Home", "Recent", "News", "Legends", "Title matches", "About us", "Shop"), drawerTitles(main));

        // Entries 3 and 4 open post lists limited to their own terms, so a post outside Legends
        // must not show.
        select(main, 3);
        Screens.waitForText(main, "A talk with the new champion");
        assertFalse(Screens.texts(main).contains("Summer tour dates announced"));
        select(main, 4);
        Screens.waitForText(main, "Tag team titles change hands");

        // A page entry starts the pages screen with the page's id and title, and a link entry
        // starts the external page with its address.
        select(main, 5);
        Intent page = Screens.nextStarted(main);
        assertEquals(PagesActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("P100", page.getStringExtra("post_id"));
        assertEquals("About us", page.getStringExtra("post_title"));
        select(main, 6);
        Intent link = Screens.nextStarted(main);
        assertEquals(ExternalPageActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://site.example/shop/", link.getStringExtra("httpURL"));
    }
}
