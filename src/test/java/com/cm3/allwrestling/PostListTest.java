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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.cm3.allwrestling.activities.MainActivity;
import com.cm3.allwrestling.activities.PostViewActivity;
import com.cm3.allwrestling.app.AppController;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Device;

@RunWith(RobolectricTestRunner.class)
public class PostListTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.start();
        main = MainScreenTest.launch();
    }

    private RecyclerView open(int drawerPosition, String firstTitle) throws InterruptedException {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerPosition, 0);
        Screens.waitForText(main, firstTitle);
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.list_view);
    }

    @Test
    public void recentPagesOnToTheEndWithAPageRow() throws Exception {
        final RecyclerView list = open(-1, "Championship match set for Saturday");
        assertEquals("Recent", main.getSupportActionBar().getTitle());

        for (int page = 2; page <= 3; page++) {
            final int items = page * 5 - 1;
            Device.idleUntil(() -> {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return list.getAdapter().getItemCount() == items;
            });
        }
        list.scrollToPosition(4);
        Device.idleUntilIdle();
        assertTrue(Screens.texts(list).contains("Page 2"));
    }

    @Test
    public void tapOpensThePostAndAProtectedPostAsksItsPassword() throws Exception {
        RecyclerView list = open(2, "Championship match set for Saturday");

        Screens.tap(list, 0);
        Intent post = Screens.nextStarted(main);
        assertEquals(PostViewActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("P1", post.getStringExtra("post_id"));

        Screens.tap(list, 2);
        assertNull(Screens.nextStarted(main));
        enterPassword("guess");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted(main));
        Screens.tap(list, 2);
        enterPassword("secret");
        assertEquals("P7", Screens.nextStarted(main).getStringExtra("post_id"));
    }

    private void enterPassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        findEditText(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleUntilIdle();
    }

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
        String[][] styles = {{"small", "false"}, {"large", "true"}, {"title-overlay", "false"}};
        for (String[] style : styles) {
            AppController.getInstance().getAppDatabase().setPostDisplayFormat(style[0]);
            RecyclerView list = open(2, "Championship match set for Saturday");
            View row = list.getLayoutManager().findViewByPosition(0);
            assertEquals(style[0], Boolean.parseBoolean(style[1]), row.findViewById(R.id.txtDescription) != null);
            assertEquals(style[0], style[0].equals("title-overlay"), row.findViewById(R.id.rtlView) != row);
            if (style[0].equals("large")) {
                assertTrue(Screens.texts(row).contains("Short summary of: Championship match set for Saturday."));
            }
        }
    }

    @Test
    public void offlineListsComeFromTheCacheOrOfferARetry() throws Exception {
        open(2, "Championship match set for Saturday");
        Device.setOnline(false);

        open(4, "No internet connection");
        assertTrue(Screens.texts(main).contains("Re-check"));
        assertFalse(Screens.texts(main).contains("A talk with the new champion"));
        open(2, "Championship match set for Saturday");
    }

    @Test
    public void aRetriedPageComesOnceUnderItsOwnRow() throws Exception {
        final RecyclerView list = open(-1, "Championship match set for Saturday");
        Device.setOnline(false);
        Device.idleUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return main.findViewById(android.support.design.R.id.snackbar_action) != null;
        });
        Device.setOnline(true);

        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Device.idleUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() >= 14;
        });
        assertEquals(14, list.getAdapter().getItemCount());
        for (int page = 2; page <= 3; page++) {
            list.scrollToPosition(page * 5 - 6);
            Device.idleUntilIdle();
            assertEquals(Arrays.asList("Page " + page), Screens.texts(list.getLayoutManager().findViewByPosition(page * 5 - 6)));
        }
    }
}
