/*
 * Robolectric tests of the post lists in the main screen: paging to the end, page rows, tapping
 * rows, password-protected posts, display formats, offline fallback, retrying a failed page, and
 * rows rebound to new items. setUp starts Device and then launches the main screen into the shared
 * field main, which every helper reads. open picks a drawer entry and waits for its first title,
 * then hands back the list of the fragment in frame_container. enterPassword and findEditText fill
 * the latest dialog, and rebound binds two items into one view holder, the way a list recycles a
 * row.
 */
package com.cm3.allwrestling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cm3.allwrestling.activities.MainActivity;
import com.cm3.allwrestling.activities.PostViewActivity;
import com.cm3.allwrestling.adapters.AuthorListAdapter;
import com.cm3.allwrestling.adapters.CommentListAdapter;
import com.cm3.allwrestling.adapters.PostListAdapter;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.model.Comment;
import com.cm3.allwrestling.model.FeedItem;
import com.cm3.allwrestling.model.Story;

import java.util.Arrays;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Device;

@RunWith(RobolectricTestRunner.class)
public class PostListTest {
    /**
     * The main screen the helpers act on, launched afresh before every test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Device is started before the screen is launched, so the screen's first list load comes
        // after it.
        Device.start();
        main = MainScreenTest.launch();
    }

    /**
     * Runs the drawer menu action for drawerPosition, waits until firstTitle is on screen, then
     * returns the RecyclerView with id list_view in the current fragment; because of the wait, the
     * list already shows its first rows when returned.
     */
    private RecyclerView open(int drawerPosition, String firstTitle) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerPosition, 0);
        Screens.waitForText(main, firstTitle);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.list_view);
    }

    @Test
    public void recentPagesOnToTheEndWithAPageRow() throws Exception {
        final RecyclerView list = open(-1, "Championship match set for Saturday");
        assertEquals("Recent", main.getSupportActionBar().getTitle());

        // The adapter count expected after each page: 2 * 5 - 1 = 9 once page 2 has come, 3 * 5 -
        // 1 = 14 after page 3.
        for (int page = 2; page <= 3; page++) {
            final int items = page * 5 - 1;
            // Each round scrolls to the last row so reaching the end asks for the next page; the
            // check is an exact count, so duplicated or extra rows keep it from ever holding.
            Device.idleUntil(() -> {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return list.getAdapter().getItemCount() == items;
            });
        }
        // Position 4 is where the page row for page 2 sits (5 * 2 - 6, as in
        // aRetriedPageComesOnceUnderItsOwnRow), so scrolling there brings its "Page 2" text into
        // view.
        list.scrollToPosition(4);
        Device.idleUntilIdle();
        assertTrue(Screens.texts(list).contains("Page 2"));
    }

    @Test
    public void tapOpensThePostAndAProtectedPostAsksItsPassword() throws Exception {
        RecyclerView list = open(2, "Championship match set for Saturday");

        // Screens.tap sends real down and up touch events, so the row's own touch handling starts
        // the post screen.
        Screens.tap(list, 0);
        Intent post = Screens.nextStarted(main);
        assertEquals(PostViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("P1", post.getStringExtra("post_id"));

        // Row 2 starts nothing on a tap; a password dialog comes up instead, which enterPassword
        // asserts is there.
        Screens.tap(list, 2);
        assertNull(Screens.nextStarted(main));
        enterPassword("guess");
        // A wrong password gives a toast and still starts no post screen.
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted(main));
        // The dialog is gone after the wrong answer, so the row is tapped again to get a new one
        // before the right password opens post P7.
        Screens.tap(list, 2);
        enterPassword("secret");
        assertEquals("P7", Screens.nextStarted(main).getStringExtra("post_id"));
    }

    /**
     * Fills the first EditText of the latest dialog and presses its positive button; the idle at
     * the end lets the toast or the started screen appear before the caller asserts.
     */
    private void enterPassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        findEditText(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleUntilIdle();
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree has
     * none, in which case setText in enterPassword throws a NullPointerException.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listStyleFollowsThePostDisplayFormat() throws Exception {
        // Each pair is a display format and whether its rows carry a txtDescription view; only
        // "large" does.
        String[][] styles = {{"small", "false"}, {"large", "true"}, {"title-overlay", "false"}};
        for (String[] style : styles) {
            // The format is stored before open, so the list that open builds is the one made with
            // it.
            AppController.getInstance().getAppDatabase().setPostDisplayFormat(style[0]);
            RecyclerView list = open(2, "Championship match set for Saturday");
            View row = list.getLayoutManager().findViewByPosition(0);
            assertEquals(style[0], Boolean.parseBoolean(style[1]), row.findViewById(R.id.txtDescription) != null);
            // findViewById returns the row itself when the row root has the id rtlView; for
            // "small" and "large" the root must carry that id, while "title-overlay" must have it
            // on a view nested below the root.
            assertEquals(style[0], style[0].equals("title-overlay"), row.findViewById(R.id.rtlView) != row);
            if (style[0].equals("large")) {
                assertTrue(Screens.texts(row).contains("Short summary of: Championship match set for Saturday."));
            }
        }
    }

    @Test
    public void offlineListsComeFromTheCacheOrOfferARetry() throws Exception {
        // Drawer entry 2 is opened once while online, so offline it is expected to come back from
        // the cache.
        open(2, "Championship match set for Saturday");
        Device.setOnline(false);

        // Entry 4 was never opened, so offline it shows the no-connection text and a "Re-check"
        // button instead of any story.
        open(4, "No internet connection");
        assertTrue(Screens.texts(main).contains("Re-check"));
        assertFalse(Screens.texts(main).contains("A talk with the new champion"));
        open(2, "Championship match set for Saturday");
    }

    @Test
    public void aRetriedPageComesOnceUnderItsOwnRow() throws Exception {
        final RecyclerView list = open(-1, "Championship match set for Saturday");
        Device.setOnline(false);
        // Scrolls to the end while offline until the next page fails and its snackbar action
        // appears.
        Device.idleUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return main.findViewById(android.support.design.R.id.snackbar_action) != null;
        });
        // Back online before pressing the action, so the retried request can succeed.
        Device.setOnline(true);

        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // The wait takes 14 or more rows so it still ends if the retried page comes twice; the
        // exact check after it then catches the duplicate.
        Device.idleUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() >= 14;
        });
        assertEquals(14, list.getAdapter().getItemCount());
        // Page rows sit at page * 5 - 6: position 4 for page 2 and 9 for page 3, and each must
        // hold only its own "Page N" text.
        for (int page = 2; page <= 3; page++) {
            list.scrollToPosition(page * 5 - 6);
            Device.idleUntilIdle();
            assertEquals(Arrays.asList("Page " + page), Screens.texts(list.getLayoutManager().findViewByPosition(page * 5 - 6)));
        }
    }

    @Test
    public void aFailedPageHidesTheLoaderAndIsAskedForAgainOnTheNextScroll() throws Exception {
        final RecyclerView list = open(-1, "Championship match set for Saturday");
        Device.idleUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 9;
        });
        // From here a post list request is expected to fail, with a toast starting "Status Code:
        // 500".
        Device.serveWith("posts", JSONObject.NULL);
        // Cleared so the wait ends on this failure's toast, not on an earlier one.
        ShadowToast.reset();
        Device.idleUntil(() -> {
            // Scrolls 2000 pixels down each round to reach the end and ask again for the page.
            list.scrollBy(0, 2000);
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Status Code: 500"));
        // After the failure the pull-to-refresh spinner must not be left running.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        Device.serve(Device.DATA_FILE);
        // Scrolling up and back down each round makes the list reach its end anew, so the failed
        // page is asked for again; 14 rows means page 3 came once.
        Device.idleUntil(() -> {
            list.scrollBy(0, -2000);
            list.scrollBy(0, 2000);
            return list.getAdapter().getItemCount() >= 14;
        });
        assertEquals(14, list.getAdapter().getItemCount());

        Device.serveWith("posts", JSONObject.NULL);
        ShadowToast.reset();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(2, 0);
        Device.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        View page = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
        // The page's loader must be hidden after its first load fails.
        assertEquals(View.GONE, page.findViewById(R.id.pbLoader).getVisibility());
    }

    @Test
    public void aRecycledRowShowsThePictureAndTextOfItsNewItem() {
        // The "large" format gives rows both the image and the description view.
        AppController.getInstance().getAppDatabase().setPostDisplayFormat("large");
        ViewGroup parent = main.findViewById(R.id.frame_container);
        // bare has an empty description and no image and is bound first; full has both and is
        // bound into the same row after it.
        Story bare = new Story();
        Story full = new Story();
        for (Story story : Arrays.asList(bare, full)) {
            story.setTitle("Title");
            story.setCategory("News");
            story.setTimeStamp("1765796400000");
            story.setDescription("");
        }
        full.setDescription("Summary");
        full.setImage("wp-content/uploads/post-1.png");
        View row = rebound(new PostListAdapter(main, Arrays.asList(bare, full)), parent);
        // If binding bare hides the image or description, binding full must show them again.
        assertEquals(View.VISIBLE, row.findViewById(R.id.feedImage1).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.txtDescription).getVisibility());

        FeedItem bareAuthor = new FeedItem();
        FeedItem fullAuthor = new FeedItem();
        for (FeedItem author : Arrays.asList(bareAuthor, fullAuthor)) {
            author.setName("Ann Ring");
            author.setPostCount("5");
            author.setRegisterSince("1577836800000");
        }
        fullAuthor.setAvatar("https://blog.example/avatars/ann.png");
        // Authors are checked the same way: bare has no avatar and full has one, so the image must
        // be visible after the second bind.
        row = rebound(new AuthorListAdapter(main, Arrays.asList(bareAuthor, fullAuthor)), parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.feedImage1).getVisibility());

        Comment bareComment = new Comment();
        Comment fullComment = new Comment();
        for (Comment comment : Arrays.asList(bareComment, fullComment)) {
            comment.setAuthor("Dan");
            comment.setContent("Great card.");
            comment.setTimeStamp("1765796400000");
        }
        fullComment.setProfilePic("https://blog.example/avatars/dan.png");
        // Comments too: the profile picture hidden for bareComment must show again for
        // fullComment.
        row = rebound(new CommentListAdapter(main, Arrays.asList(bareComment, fullComment)), parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.profilePic).getVisibility());
    }

    /** A row made for the first item, then bound to the second as a list recycles it. */
    @SuppressWarnings("unchecked")
    private static View rebound(RecyclerView.Adapter adapter, ViewGroup parent) {
        // The view type is taken from item 0 only, so item 1 is bound into a holder of that type.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        return holder.itemView;
    }
}
