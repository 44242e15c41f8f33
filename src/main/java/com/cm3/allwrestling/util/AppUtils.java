/*
 * Holds the static helpers that the screens share. Layout and toolbar setup run in each activity's
 * onCreate, and the Authorization header is built for every API request. HTML helpers turn API
 * text into display text. The cache and bookmark helpers each open a new DatabaseHelper per call
 * and pass the work to it, and openProtectedPost gates a prepared intent behind a password dialog.
 */
package com.cm3.allwrestling.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cm3.allwrestling.R;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.app.AppFlags;
import com.cm3.allwrestling.database.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: layout direction, the API's Authorization header, HTML text,
 * the response cache and the bookmarks (both in DatabaseHelper), and protected posts.
 */
public class AppUtils {

    /**
     * Lays the screen out right to left when the app is built for RTL.
     */
    public static void setupActivity(Activity activity) {
        // A build-time flag decides this, so one build lays out every screen the same way,
        // whatever the device's locale.
        if (AppFlags.RTL_LAYOUT) {
            activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Makes the screen's toolbar its action bar, with an up button that goes back.
     */
    public static void setupToolbar(final AppCompatActivity activity) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up here calls onBackPressed, so it returns to the previous screen in the back stack
        // rather than to a declared parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * "Basic " and the Base64 of the API's user and password.
     */
    public static String getAuthorizationHeader() {
        Context context = AppController.getInstance();
        String credentials = context.getString(R.string.api_user) + ":" + context.getString(R.string.api_password);
        // NO_WRAP keeps the Base64 on one line, as a header value needs; for user "u" and password
        // "p", the text "u:p" becomes "Basic dTpw".
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        return fromHtml(html, null, null);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        // A null input becomes an empty Spanned, so callers never receive null.
        if (html == null) {
            html = "";
        }
        // From Android N the mode argument is required; FROM_HTML_MODE_LEGACY gives the same block
        // spacing as the older method used below N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
        }
        return Html.fromHtml(html, imageGetter, tagHandler);
    }

    public static CharSequence formatTitle(String title) {
        // Tags are dropped and entities decoded before trimming, so " Title &amp; more " becomes
        // "Title & more".
        return fromHtml(title).toString().trim();
    }

    /**
     * 999 stays "999", 1500 becomes "1.5K".
     */
    public static String formatCount(Integer count) {
        // count is unboxed here, so it must not be null.
        if (count < 1000) {
            return String.valueOf(count);
        }
        // Locale.US keeps the decimal point a dot on every device; 12345 gives 12.345, which
        // "%.1f" turns into "12.3K".
        return String.format(java.util.Locale.US, "%.1fK", count / 1000.0);
    }

    public static int getColor(int colorId, Context context) {
        return ContextCompat.getColor(context, colorId);
    }

    public static boolean supportsTransitions() {
        // Equals API 21, the level that TransitionEndListener targets.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The response last saved for this URL, or "" when there is none.
     */
    public static String readFromCache(Context context, String url, String cacheName) {
        return new DatabaseHelper(context).getRequestData(url);
    }

    public static void saveToCache(Context context, String url, String data, String cacheName) {
        DatabaseHelper db = new DatabaseHelper(context);
        // A URL already cached gets its data updated, and a new URL gets an insert.
        if (db.countRequestsByUrl(url) > 0) {
            db.updateRequestData(url, data);
        } else {
            db.insertRequest(url, data);
        }
    }

    public static JSONObject getBookmark(Context context, String postId) {
        return new DatabaseHelper(context).getBookmark(postId);
    }

    public static Cursor getBookmarks(Context context) {
        return new DatabaseHelper(context).getBookmarks();
    }

    /**
     * Saves a post as the post endpoint returns it.
     */
    public static void addBookmark(Context context, JSONObject post) {
        try {
            // Every key read here must be present with the right type; if any is missing,
            // getString, getInt or getBoolean throws, the exception is only printed, and no
            // bookmark is written.
            new DatabaseHelper(context).insertBookmark(post.getInt("id"), post.getString("name"),
                    post.getString("category"), post.getString("image"), post.getString("description"),
                    post.getString("url"), post.getString("timeStamp"), post.getString("author"),
                    post.getBoolean("is_protected") ? 1 : 0, post.getString("post_password"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void updateBookmark(Context context, String postId, JSONObject post) {
        try {
            // postId must be numeric text: Integer.valueOf throws NumberFormatException otherwise,
            // and only JSONException is caught here.
            new DatabaseHelper(context).updateBookmark(Integer.valueOf(postId), post.getString("name"),
                    post.getString("category"), post.getString("image"), post.getString("description"),
                    post.getString("url"), post.getString("timeStamp"), post.getString("author"),
                    post.getBoolean("is_protected") ? 1 : 0, post.getString("post_password"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removeBookmark(Context context, String postId) {
        new DatabaseHelper(context).deleteBookmark(postId);
    }

    /**
     * Asks for the post's password and opens it only when the password matches.
     */
    public static void openProtectedPost(final Context context, final String password, final Intent intent) {
        final EditText input = new EditText(context);
        // The password input type masks the characters as they are typed.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(context)
                .setTitle(R.string.password_title)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The match is exact and case-sensitive, and Cancel, having no listener,
                        // only closes the dialog.
                        if (input.getText().toString().equals(password)) {
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, R.string.wrong_password, Toast.LENGTH_LONG).show();
                        }
                    }
                }).create().show();
    }
}
