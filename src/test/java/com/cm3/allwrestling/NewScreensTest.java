/*
 * Robolectric tests of the remaining screens: the intro ending the first launch, search from
 * Main's toolbar, and the drawer header's social button. They also cover the external page and
 * image viewer driven by their extras, About, the contact form and the comments screen. to builds
 * an explicit intent for a screen, and comments opens the comments screen for a post id with a
 * comment count extra of 2 and a flag for whether the user may comment.
 */
package com.cm3.allwrestling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.cm3.allwrestling.activities.AboutActivity;
import com.cm3.allwrestling.activities.ContactActivity;
import com.cm3.allwrestling.activities.ExternalPageActivity;
import com.cm3.allwrestling.activities.ImageViewActivity;
import com.cm3.allwrestling.activities.IntroScreen;
import com.cm3.allwrestling.activities.MainActivity;
import com.cm3.allwrestling.activities.PostComments;
import com.cm3.allwrestling.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Device;

@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {

    @Before
    public void setUp() throws Exception {
        Device.start();
    }

    private static Intent to(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void introEndsTheFirstLaunch() throws Exception {
        SplashActivity splash = Screens.open(SplashActivity.class);
        Device.idleUntil(splash::isFinishing);
        IntroScreen intro = Screens.open(IntroScreen.class, Screens.nextStarted(splash));

        // The start button must open Main, finish the intro and clear the first-launch flag, which
        // the second splash below proves by going straight to Main.
        intro.findViewById(R.id.btn_start).performClick();

        assertEquals(MainActivity.class.getName(), Screens.nextStarted(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
        SplashActivity again = Screens.open(SplashActivity.class);
        Device.idleUntil(again::isFinishing);
        assertEquals(MainActivity.class.getName(), Screens.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void searchListsMatchingPostsOrNoResult() throws Exception {
        MainActivity main = MainScreenTest.launch();
        Device.idleUntilIdle();
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();

        // Submitting the query replaces the frame with a results list titled after the query that
        // holds only matching posts.
        search.setQuery("champion", true);
        Screens.waitForText(main, "A talk with the new champion");
        assertEquals("Search Results for: champion", main.getSupportActionBar().getTitle());
        assertFalse(Screens.texts(main).contains("Summer tour dates announced"));
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.list_view);
        // The first result is post P1, so tapping it starts the post view with that id.
        Screens.tap(list, 0);
        assertEquals("P1", Screens.nextStarted(main).getStringExtra("post_id"));

        // A query with no match shows a No results message instead of rows.
        search.setQuery("zebra", true);
        Screens.waitForText(main, "No results");
    }

    @Test
    public void socialButtonShowsThePageInsideMain() throws Exception {
        MainActivity main = MainScreenTest.launch();
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);

        // The header button loads the account page into a WebView placed in Main's frame rather
        // than starting another activity, and it retitles the action bar.
        header.findViewById(R.id.twitter_btn).performClick();
        Device.idleUntilIdle();

        WebView page = (WebView) main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        assertEquals("https://twitter.com/ExampleAccount", shadowOf(page).getLastLoadedUrl());
        assertEquals("Twitter", main.getSupportActionBar().getTitle());
    }

    @Test
    public void externalPageAndImageShowTheirExtra() throws Exception {
        ExternalPageActivity external = Screens.open(ExternalPageActivity.class,
                to(ExternalPageActivity.class).putExtra("httpURL", "https://site.example/shop/"));
        // The external page loads exactly the address in its httpURL extra.
        assertEquals("https://site.example/shop/", shadowOf((WebView) external.findViewById(R.id.web_view)).getLastLoadedUrl());

        ImageViewActivity image = Screens.open(ImageViewActivity.class,
                to(ImageViewActivity.class).putExtra("image_url", "https://blog.example/wp-content/uploads/team.png"));
        ImageView view = image.findViewById(R.id.image);
        // The image is fetched asynchronously, so the test waits for a drawable before checking
        // its width.
        Device.idleUntil(() -> view.getDrawable() != null);
        assertEquals(64, view.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity about = Screens.open(AboutActivity.class);

        assertTrue(Screens.texts(about).contains("All Wrestling"));
        assertTrue(Screens.texts(about).contains("Version 1.0"));
    }

    @Test
    public void contactRefusesAnEmptyMessageAndMailsAFilledOne() {
        MainActivity main = Screens.open(MainActivity.class);
        main.findViewById(R.id.fab).performClick();
        ContactActivity contact = Screens.open(ContactActivity.class, Screens.nextStarted(main));

        // An empty form must flag the message field and start nothing.
        contact.findViewById(R.id.send).performClick();
        assertNotNull(((EditText) contact.findViewById(R.id.content)).getError());
        assertNull(Screens.nextStarted(contact));

        ((EditText) contact.findViewById(R.id.name)).setText("Gus");
        ((EditText) contact.findViewById(R.id.email)).setText("gus@mail.example");
        ((EditText) contact.findViewById(R.id.content)).setText("Great site");
        contact.findViewById(R.id.send).performClick();
        Intent mail = Screens.nextStarted(contact);
        // The filled form starts a SENDTO mail intent to the contact address, with the sender's
        // name in the subject and the message at the start of the body.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@blog.example", mail.getDataString());
        assertEquals("Message from Gus", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Great site"));
    }

    private static PostComments comments(String postId, boolean canComment) {
        // The post id, title, comment count and permission flag are the extras the comments screen
        // reads.
        return Screens.open(PostComments.class, to(PostComments.class).putExtra("post_id", postId)
                .putExtra("post_title", "A post").putExtra("commentsCount", 2).putExtra("user_can_comment", canComment));
    }

    @Test
    public void commentsAreListedAndANewOneIsSent() throws Exception {
        PostComments screen = comments("1", true);
        Screens.waitForText(screen, "Who wins?");
        assertTrue(Screens.texts(screen).contains("Dan"));

        // Sending with empty fields must mark the comment text field with an error and add
        // nothing.
        screen.findViewById(R.id.send).performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.comment_text)).getError());
        ((EditText) screen.findViewById(R.id.comment_name)).setText("Fay");
        ((EditText) screen.findViewById(R.id.comment_text)).setText("Great match!");
        screen.findViewById(R.id.send).performClick();
        RecyclerView list = screen.findViewById(R.id.list_view);
        // The two listed comments plus the sent one make three rows; scrolling to position 2 makes
        // the list bind the new row so that its text can be found.
        Device.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        list.scrollToPosition(2);
        Screens.waitForText(screen, "Great match!");
        assertTrue(Screens.texts(screen).contains("Fay"));
    }

    @Test
    public void postWithoutCommentsSaysSoAndOffersNoForm() throws Exception {
        // Post 4 has no comments and commenting is not allowed, so the screen shows the empty
        // message and hides the form.
        PostComments screen = comments("4", false);

        Screens.waitForText(screen, "No comments yet");
        assertEquals(View.GONE, screen.findViewById(R.id.comment_form).getVisibility());
    }
}
