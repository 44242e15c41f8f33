/*
 * Robolectric tests of the single post screen, opened by an intent carrying post_id and
 * post_title. openPost builds and opens the screen without waiting, and loadedPost also waits
 * until the title is shown. The tests check the rendered post, the intents started by the
 * comments, share, web and in-page link actions, the server error toast, offline behaviour, and
 * the bookmark menu with its list on the main screen.
 */
package com.cm3.allwrestling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cm3.allwrestling.activities.MainActivity;
import com.cm3.allwrestling.activities.PostComments;
import com.cm3.allwrestling.activities.PostViewActivity;
import com.cm3.allwrestling.database.DatabaseHelper;
import com.cm3.allwrestling.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Device;

@RunWith(RobolectricTestRunner.class)
public class PostViewTest {

    @Before
    public void setUp() throws Exception {
        Device.start();
    }

    /**
     * Runs the full Robolectric lifecycle through Screens.open but does not wait for the post to
     * load; tests that need an error or offline result call this directly.
     */
    static PostViewActivity openPost(String id, String title) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostViewActivity.class)
                .putExtra("post_id", id).putExtra("post_title", title);
        return Screens.open(PostViewActivity.class, intent);
    }

    private static PostViewActivity loadedPost(String id, String title) throws InterruptedException {
        PostViewActivity post = openPost(id, title);
        Screens.waitForText(post, title);
        return post;
    }

    @Test
    public void showsThePostThroughItsTemplateWithCommentsShareAndWeb() throws Exception {
        // The author line, the "By ..." action bar title and the comment count are shown as native
        // views beside the WebView.
        PostViewActivity post = loadedPost("P1", "Championship match set for Saturday");

        assertTrue(Screens.texts(post).contains("Ann Ring"));
        assertEquals("By Ann Ring", post.getSupportActionBar().getTitle());
        assertTrue(Screens.texts(post).contains("Comments (2)"));
        // Reads the HTML last given to the WebView through loadDataWithBaseURL, so the check is on
        // the page built from the post content.
        String page = shadowOf((WebView) post.findViewById(R.id.descriptionHTML)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<div class=\"content\"><p>Championship match set for Saturday.</p>"));

        post.findViewById(R.id.btnViewComments).performClick();
        Intent comments = Screens.nextStarted(post);
        assertEquals(PostComments.class.getName(), comments.getComponent().getClassName());
        // The comments screen gets the bare id "1", without the "P" that the post screen's own id
        // carries.
        assertEquals("1", comments.getStringExtra("post_id"));
        // The count matches the "Comments (2)" button text asserted above.
        assertEquals(2, comments.getIntExtra("commentsCount", 0));
        assertTrue(comments.getBooleanExtra("user_can_comment", false));

        post.findViewById(R.id.fab).performClick();
        Intent share = Screens.nextStarted(post);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the post title, " - ", then the post link.
        assertEquals("Championship match set for Saturday - https://blog.example/post-1/", share.getStringExtra(Intent.EXTRA_TEXT));
        post.findViewById(R.id.btnViewWeb).performClick();
        // The web button starts a view intent whose data is that same post link.
        assertEquals("https://blog.example/post-1/", Screens.nextStarted(post).getDataString());

        WebView webView = post.findViewById(R.id.descriptionHTML);
        WebViewClient links = shadowOf(webView).getWebViewClient();
        // A link of this form inside the post opens post 12 in a new post screen instead of
        // loading in the WebView.
        links.shouldOverrideUrlLoading(webView, "bp4a://post/12/New+arena+opens+downtown");
        assertEquals("P12", Screens.nextStarted(post).getStringExtra("post_id"));
        // The same link with no id after "post/" starts nothing.
        links.shouldOverrideUrlLoading(webView, "bp4a://post/");
        assertNull(Screens.nextStarted(post));
    }

    @Test
    public void unknownPostShowsTheServersCodeAndMessage() throws Exception {
        openPost("P999", "");

        Device.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast joins the server's error code and message with ": ".
        assertEquals("rest_post_invalid_id: Invalid post ID.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsTheCachedPostOrCloses() throws Exception {
        // P3 is loaded once while online; offline it is expected to open again from what was
        // stored then.
        loadedPost("P3", "A talk with the new champion");
        Device.setOnline(false);

        assertTrue(Screens.texts(openPost("P3", "A talk with the new champion")).contains("Cara Pin"));
        // P4 was never opened, so offline there is nothing to show: a toast, and the screen
        // finishes.
        PostViewActivity uncached = openPost("P4", "Summer tour dates announced");
        assertEquals("Please check your connection and try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(uncached.isFinishing());
    }

    @Test
    public void bookmarkIsAddedListedRefreshedAndRemoved() throws Exception {
        PostViewActivity post = loadedPost("P2", "Tag team titles change hands");
        shadowOf(post).clickMenuItem(R.id.add_bookmark);
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        // Bookmarks are looked up by the bare id "2", and the stored name is the post title.
        assertEquals("Tag team titles change hands", AppUtils.getBookmark(post, "2").getString("name"));
        // Adding swaps the menu: add is hidden and remove is shown.
        assertFalse(shadowOf(post).getOptionsMenu().findItem(R.id.add_bookmark).isVisible());
        assertTrue(shadowOf(post).getOptionsMenu().findItem(R.id.remove_bookmark).isVisible());
        // Two more bookmarks, so the list on the main screen has three rows.
        shadowOf(loadedPost("P5", "Saturday night results")).clickMenuItem(R.id.add_bookmark);
        shadowOf(loadedPost("P7", "Members only: the locker room tapes")).clickMenuItem(R.id.add_bookmark);

        MainActivity main = MainScreenTest.launch();
        shadowOf(main).clickMenuItem(R.id.menu_bookmarks);
        Screens.waitForText(main, "Tag team titles change hands");
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.list_view);
        assertEquals(3, list.getAdapter().getItemCount());
        Screens.tap(list, 0);
        // Row 0 opens P2, the first post bookmarked.
        assertEquals("P2", Screens.nextStarted(main).getStringExtra("post_id"));
        Screens.tap(list, 2);
        // Row 2 starts nothing and leaves a dialog showing instead.
        assertNull(Screens.nextStarted(main));
        assertNotNull(ShadowDialog.getLatestDialog());

        // Overwrites the stored bookmark with a stale title so reopening P2 must bring it back up
        // to date.
        new DatabaseHelper(post).updateBookmark(2, "Old title", "", "", "", "", "1", "", 0, "");
        PostViewActivity again = loadedPost("P2", "Tag team titles change hands");
        // The refresh may come after the title is shown, so the wait repeats until the stored name
        // matches again.
        Device.idleUntil(() -> {
            try {
                return AppUtils.getBookmark(again, "2").getString("name").equals("Tag team titles change hands");
            } catch (org.json.JSONException e) {
                // getString throws the checked JSONException, which cannot leave the lambda, so it
                // is rethrown as an AssertionError.
                throw new AssertionError(e);
            }
        });
        assertTrue(shadowOf(again).getOptionsMenu().findItem(R.id.remove_bookmark).isVisible());
        shadowOf(again).clickMenuItem(R.id.remove_bookmark);
        // Removing swaps the menu back, and the screen stays open.
        assertTrue(shadowOf(again).getOptionsMenu().findItem(R.id.add_bookmark).isVisible());
        assertEquals("Bookmark removed", ShadowToast.getTextOfLatestToast());
        assertNull(AppUtils.getBookmark(again, "2"));
        assertFalse(again.isFinishing());
    }
}
