/*
 * Robolectric tests of the screens reached from Main's menus and from settings. They cover the
 * authors list and each author's posts, the failure path of the authors page, and the settings
 * that change the list style, toggle the topic subscription and open About. They also cover a
 * static page that renders its HTML and routes each tapped link to the matching screen. Tests that
 * need Main go through MainScreenTest.launch, so they start as a returning user with saved menus.
 */
package com.cm3.allwrestling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NavUtils;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cm3.allwrestling.activities.AboutActivity;
import com.cm3.allwrestling.activities.ExternalPageActivity;
import com.cm3.allwrestling.activities.ImageViewActivity;
import com.cm3.allwrestling.activities.MainActivity;
import com.cm3.allwrestling.activities.PagesActivity;
import com.cm3.allwrestling.activities.PostViewActivity;
import com.cm3.allwrestling.activities.SettingsActivity;
import com.cm3.allwrestling.app.AppController;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Device;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    @Before
    public void setUp() throws Exception {
        Device.start();
    }

    @Test
    public void authorsListTheirCountsAndOpenTheirPosts() throws Exception {
        MainActivity main = MainScreenTest.launch();
        // The options item swaps the authors page into Main's frame, and each row shows an
        // author's name and post count.
        shadowOf(main).clickMenuItem(R.id.menu_authors);
        Screens.waitForText(main, "Ann Ring");
        assertTrue(Screens.texts(main).contains("5 posts"));
        assertEquals("Authors", main.getSupportActionBar().getTitle());

        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.list_view);
        // Tapping the third author opens that author's posts in the same frame, titled with the
        // name followed by 's posts, and posts by other authors are left out.
        Screens.tap(list, 2);
        Screens.waitForText(main, "A talk with the new champion");
        assertFalse(Screens.texts(main).contains("Tag team titles change hands"));
        assertEquals("Cara Pin's posts", main.getSupportActionBar().getTitle());
    }

    @Test
    public void authorsThatFailToLoadLeaveNoSpinner() throws Exception {
        MainActivity main = MainScreenTest.launch();
        // With authors served as a JSON null the request fails with status 500, and the page must
        // both toast the status and hide its loader.
        Device.serveWith("authors", JSONObject.NULL);
        shadowOf(main).clickMenuItem(R.id.menu_authors);
        Device.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Status Code: 500"));
        View page = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        assertEquals(View.GONE, page.findViewById(R.id.pbLoader).getVisibility());
    }

    @Test
    public void settingsChangeTheListStyleAndTheTopicAndOpenAbout() throws Exception {
        SettingsActivity settings = Screens.open(SettingsActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        ListPreference format = (ListPreference) fragment.findPreference("post_display_format");
        // callChangeListener returns whether the listener accepts the value, so setValue runs only
        // as a real selection would, and the accepted value lands in the app's preferences.
        if (format.callChangeListener("large")) {
            format.setValue("large");
        }
        assertEquals("large", AppController.getInstance().getAppDatabase().getPostDisplayFormat());

        // Subscribing first makes the switch-off observable: false must leave the global topic,
        // and true must join it again.
        FirebaseMessaging.getInstance().subscribeToTopic("global");
        Preference notifications = fragment.findPreference("statusNotifications");
        notifications.callChangeListener(false);
        assertFalse(FirebaseMessaging.getInstance().isSubscribed("global"));
        notifications.callChangeListener(true);
        assertTrue(FirebaseMessaging.getInstance().isSubscribed("global"));

        Preference about = fragment.findPreference("about_app");
        // The click listener is invoked directly and must start AboutActivity.
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        Intent aboutIntent = Screens.nextStarted(settings);
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());

        shadowOf(settings).clickMenuItem(android.R.id.home); // Robolectric ignores navigateUpTo: its parent is checked
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(settings).getComponent().getClassName());
    }

    @Test
    public void pageShowsItsContentAndRoutesItsLinks() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagesActivity.class)
                .putExtra("post_id", "P100").putExtra("post_title", "About us");
        PagesActivity page = Screens.open(PagesActivity.class, intent);
        Screens.waitForText(page, "About us");
        WebView webView = page.findViewById(R.id.descriptionHTML);
        // The page content arrives asynchronously and is loaded into the WebView as data with a
        // base URL, so the test waits for that call before checking the text.
        Device.idleUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("We write about wrestling."));

        WebViewClient links = shadowOf(webView).getWebViewClient();
        // A post link carries the id and a plus-encoded title, and the route decodes
        // Championship+match to the title extra Championship match.
        links.shouldOverrideUrlLoading(webView, "bp4a://post/1/Championship+match");
        Intent post = Screens.nextStarted(page);
        assertEquals(PostViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("P1", post.getStringExtra("post_id"));
        assertEquals("Championship match", post.getStringExtra("post_title"));
        // An uploaded image address opens the image viewer with that address, while any other web
        // address, and even a mailto link, falls through to the external page screen.
        links.shouldOverrideUrlLoading(webView, "https://blog.example/wp-content/uploads/team.png");
        Intent image = Screens.nextStarted(page);
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("https://blog.example/wp-content/uploads/team.png", image.getStringExtra("image_url"));
        links.shouldOverrideUrlLoading(webView, "https://www.example.org/partner/");
        Intent other = Screens.nextStarted(page);
        assertEquals(ExternalPageActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(Uri.parse("https://www.example.org/partner/"), Uri.parse(other.getStringExtra("httpURL")));
        links.shouldOverrideUrlLoading(webView, "mailto:editor@blog.example");
        assertEquals("mailto:editor@blog.example", Screens.nextStarted(page).getStringExtra("httpURL"));
    }
}
