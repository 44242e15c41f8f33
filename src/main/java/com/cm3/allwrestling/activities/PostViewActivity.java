/*
 * Shows one post by turning the post id from the launch intent or saved state into an API URL,
 * fetching its JSON with Volley, and binding the fields into the views; when offline it binds a
 * cached copy instead, or finishes if there is none. The body is drawn in one of two modes chosen
 * by AppFlags.DEBUG: either as spanned HTML in a TextView, whose images PostImageGetter downloads
 * in the background, or as an HTML template filled in and loaded into a WebView. postId keeps a
 * "P" prefix, and the code strips it for the API URL, bookmark lookups and the comments screen.
 * onCreate must find every view before calling loadPost, because the offline path binds
 * synchronously. onPrepareOptionsMenu stores the bookmark menu items that onOptionsItemSelected
 * later toggles, and the interstitial ad loaded in onCreate is shown on back press only if it has
 * finished loading.
 */
package com.cm3.allwrestling.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.transition.Transition;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.cm3.allwrestling.R;
import com.cm3.allwrestling.adapters.TransitionEndListener;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.app.AppFlags;
import com.cm3.allwrestling.util.AppUtils;
import com.cm3.allwrestling.util.NetworkChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostViewActivity extends AppCompatActivity{
    private FirebaseAnalytics analytics;
    private NetworkChecker connectivity;
    private Toolbar toolbar;
    private Context context;
    private CoordinatorLayout coordinator;

    private TextView titleView;
    private TextView timestampView;
    private TextView authorView;
    private TextView descriptionView;
    private WebView descriptionWebView;
    private ImageView imageView;
    private NetworkImageView profileImage;
    /**
     * postName, imageUrl and postUrl are filled by bindPostData; the share and web button
     * listeners read them when clicked, not when they are created.
     */
    private String postName;
    private String imageUrl;
    private String postUrl;
    /**
     * Passed unchanged to the comments screen and formatted for the comments button label.
     */
    private Integer commentsCount;
    private AdView adView;
    private String commentsText;

    private InterstitialAd interstitialAd;
    /**
     * Stays true unless the response's "can_comment" is exactly "no".
     */
    private Boolean canComment = true;
    private FloatingActionButton shareButton;

    private Integer retryCount = 0;
    /**
     * Holds the id with its "P" prefix; each use applies replace("P",""), which removes every "P",
     * so "P42" becomes "42".
     */
    private String postId;
    private String postTitle;

    private static final String logTag = PostViewActivity.class.getSimpleName();

    /**
     * The last response bound, handed whole to AppUtils.addBookmark.
     */
    JSONObject postJson;
    private Spanned spannedContent;
    /**
     * Computed once near the end of onCreate; onPrepareOptionsMenu reads it to choose which
     * bookmark item to show.
     */
    private Boolean isBookmarked = false;
    /**
     * Both menu items are assigned in onPrepareOptionsMenu and toggled directly when a bookmark is
     * added or removed.
     */
    private MenuItem bookmarkMenuItem;
    private MenuItem removeBookmarkMenuItem;

    /**
     * Walks back from the end past whitespace and keeps everything up to the last other character:
     * for "Hi \n\n" (length 5) len stops at 1, giving subSequence(0,2) = "Hi". An all-whitespace
     * input ends at len -1 and yields an empty sequence, and null yields "".
     */
    public static CharSequence trimTrailing(CharSequence str) {
        if(str == null)
            return "";
        int len = str.length();
        while(--len >= 0 && Character.isWhitespace(str.charAt(len))) {
        }

        return str.subSequence(0, len+1);
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it, outside this activity.
     */
    private void openUrl(String url) {
        //make it an url
        Uri uri = Uri.parse( url );
        //start Intent
        Intent intent = new Intent( Intent.ACTION_VIEW, uri );
        startActivity( intent );
    }
    // Volley's ImageLoader to download and cache images
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * postUrl carries a timestamp query so each fetch bypasses HTTP caching, while postGetUrl has
     * none and serves as the stable cache key that loadPost reads offline. Volley delivers both
     * callbacks on the main thread, so they can touch views directly.
     */
    private void fetchPostContent(String postUrl, final String postGetUrl) {
        // Element 2 of the stack trace is the frame of the method that called this one, so the
        // logged number is the caller's line.
        Log.i("asdf " + "PostViewActivity", "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " getPostContent Url " + postUrl);
        // making fresh volley request and getting json
        JsonObjectRequest jsonReq = new JsonObjectRequest(
            Request.Method.GET, postUrl, null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    VolleyLog.d(logTag, "Response: " + response.toString());
                    if (response != null) {
                        try {
                            // The server can report a failure inside a successful body through an
                            // "error" key; that text is shown and nothing is bound.
                            if (response.has("error")) {
                                String errorString = response.getString("error");
                                Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
                            } else{
                                // Refreshes an existing bookmark with the fresh JSON but never
                                // creates one.
                                if(AppUtils.getBookmark(PostViewActivity.this.context, postId.replace("P","")) != null){
                                    AppUtils.updateBookmark(PostViewActivity.this.context, postId.replace("P",""), response);
                                }
                                //Cache postContent
                                AppUtils.saveToCache(PostViewActivity.this.context, postGetUrl, response.toString(), "cache");
                                // Caching happens before binding, so a response that later fails
                                // to bind is still stored for offline use.
                                bindPostData(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Three outcomes: a JSON error body is shown as "code: message", any other
                    // body as its status code, and no response at all (for example a timeout) as
                    // server_unavailable.
                    NetworkResponse networkResponse = error.networkResponse;
                    String errorBody;

                    if(networkResponse != null) {
                            Map<String, String> headers = networkResponse.headers;
                            String mime = "";

                            // mime stays "" when the header is absent, so the JSON test fails and
                            // the status-code branch runs.
                            if(headers.size() > 0 && headers.containsKey("Content-Type")){
                                mime = headers.get("Content-Type");
                            }

                            if(networkResponse.data != null && mime.contains("application/json")) {
                                errorBody = new String(networkResponse.data);
                                Log.d(logTag, errorBody);
                                try {
                                    // Expects a body like {"code":"...","message":"..."}; if
                                    // either key is missing, the JSONException is only printed and
                                    // no toast appears.
                                    JSONObject errorObj = new JSONObject(errorBody);
                                    Toast.makeText(getApplicationContext(),
                                                errorObj.getString("code") + ": " + errorObj.getString("message"), Toast.LENGTH_LONG).show();
                                }
                                catch (JSONException e){
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Status Code: " + String.valueOf(error.networkResponse.statusCode) + "\n" + error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                        if (networkResponse == null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.server_unavailable), Toast.LENGTH_LONG).show();
                        }
                    }

                    VolleyLog.d(logTag, "Error: " + error.getMessage());
                }
            }
    ) {

        /**
         * Passing some request headers
         * */
        @Override
        public Map<String, String> getHeaders() {
            // Rebuilt on every call, so each request and retry carries the current value from
            // AppUtils.getAuthorizationHeader.
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", AppUtils.getAuthorizationHeader());
            return headers;
        }
    };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }
    /**
     * Reads the keys name, comments, can_comment, story_content, author, image, url, timeStamp and
     * profilePic. The first missing one throws JSONException, caught at the end, which skips every
     * later step and leaves the views partly filled. Called from both the network and cache paths.
     */
    private void bindPostData(JSONObject response){
        this.postJson = response;
        try {
            postName = response.getString("name");
            titleView.setText(AppUtils.formatTitle(postName));
            Log.i("asdf " + "PostViewActivity","parseJsonFeed  Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());

            commentsCount = response.getInt("comments");

            if("no".equals(response.getString("can_comment"))) {
                canComment = false;
            }

            // adding Text to the description view
            if(! AppFlags.DEBUG) {
                descriptionWebView.setVisibility(View.GONE);
                // Each img tag gets a placeholder drawable right away, which redraws itself once
                // its download finishes.
                PostImageGetter imageGetter = new PostImageGetter(this, descriptionView);
                spannedContent = AppUtils.fromHtml(response.getString("story_content"), imageGetter, null);
                Log.i("asdf " + "PostViewActivity", "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " spannedContent " + spannedContent);
                // Trailing whitespace is stripped before display so it leaves no blank space under
                // the text.
                descriptionView.setText(trimTrailing(spannedContent));
            } else {
                descriptionView.setVisibility(View.GONE);
                descriptionWebView.setVisibility(View.VISIBLE);
                // The whole post_format raw resource is read into one buffer sized by available(),
                // decoded with the default charset, and its #title# and #content# markers are
                // replaced with the post's name and story.
                String post_con = null;
                try {
                // Create InputStream for resource/post_format.txt
                    InputStream in = getResources().openRawResource(R.raw.post_format);
                    // Get the size of the file
                    int size = in.available();
                    // Create buffer for the file
                    byte[] buffer = new byte[size];
                    // Read the file into the buffer
                    in.read(buffer);
                    in.close();
                    // Create a new String based on the buffer
                    post_con = new String(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("asdf " + "PostViewActivity","Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " exception " + e.getLocalizedMessage());
                }
                // Replace #title#, #content#
                post_con = post_con.replace("#title#", response.getString("name"));
                post_con = post_con.replace("#content#", response.getString("story_content"));

                // When load_external_view is true, the page at load_url is shown instead of the
                // filled template.
                if(response.has("load_external_view") && response.getBoolean("load_external_view") == true){
                    descriptionWebView.loadUrl(response.getString("load_url"));
                    Log.i("asdf " + "PostViewActivity", "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " post_con " + post_con);
                } else {
                    // Load the data in the WebView
                    try {
                        // Rewrites site-relative image paths into absolute ones, so that <img
                        // src="/wp-content/a.jpg"> loads from the portal host instead of the base
                        // URL passed below.
                        String fixedContent = post_con.replaceAll("<img src=\"/wp-content/", "<img src=\"https://portal.example/wp-content/");
                        descriptionWebView.loadDataWithBaseURL("https://twitter.com", fixedContent, "text/html", "utf-8", "");
                        // WRAP_CONTENT lets the WebView take the height of its page instead of a
                        // fixed size.
                        descriptionWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("asdf " + "PostViewActivity", "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " exception " + e.getLocalizedMessage());
                    }
                }
            }
            // Runs after both rendering branches, so an empty story hides both views whichever
            // mode set them visible.
            if(response.getString("story_content").length() <= 0){
                Log.i("asdf " + "PostViewActivity", "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " hide the visibiliey because the length = 0");
                descriptionView.setVisibility(View.GONE);
                descriptionWebView.setVisibility(View.GONE);
            }
            authorView.setText(response.getString("author"));
            getSupportActionBar().setTitle("By " + response.getString("author"));
            // The JSON holds only a path; the host is prefixed here before loadPostImage uses it.
            imageUrl = "http://portal.example" + response.getString("image");
            Log.i("asdf " + "PostViewActivity","post_image " + imageUrl + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());

            postUrl = response.getString("url");
            // The share text is "name - url", built from the fields when the button is clicked.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, postName + " - " + postUrl);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }
            });

            final Button btnViewComments = findViewById(R.id.btnViewComments);
            // The formatted count fills the placeholder in the comments_button format string.
            commentsText = AppUtils.formatCount(commentsCount);
            btnViewComments.setText(String.format(getString(R.string.comments_button), commentsText));
            btnViewComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PostViewActivity.this, PostComments.class);
                    intent.putExtra("post_id", postId.replace("P", ""));
                    intent.putExtra("post_title", getIntent().getStringExtra("post_title"));
                    intent.putExtra("commentsCount", commentsCount);
                    intent.putExtra("user_can_comment",canComment);
                    startActivityForResult(intent, 1000);
                }
            });
            final Button btnViewWeb = findViewById(R.id.btnViewWeb);
            // The open-in-browser button is shown and wired only when AppFlags.ENABLE_LOGS is set.
            if(AppFlags.ENABLE_LOGS){
                btnViewWeb.setVisibility(View.VISIBLE);
                btnViewWeb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(PostViewActivity.this.postUrl);
                    }
                });
            }
            // timeStamp must be a decimal string of epoch milliseconds; it is shown relative to
            // now at one-second resolution, such as "5 minutes ago".
            CharSequence timestampstring = DateUtils.getRelativeTimeSpanString(Long.parseLong(response.getString("timeStamp")),
                    System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            timestampView.setText(timestampstring);

            profileImage.setImageUrl(response.getString("profilePic"), imageLoader);
            // Called last because it reads imageUrl, which is set above.
            loadPostImage();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return;
    }
    /**
     * getReturnTransition needs API 21, so the call is guarded by AppUtils.supportsTransitions.
     * The listener restores white toolbar text and a fully opaque toolbar background (alpha 255)
     * once the exit animation ends. Each call registers one more listener.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupReturnTransition() {
        if (AppUtils.supportsTransitions()) {
            getWindow().getReturnTransition().addListener(new TransitionEndListener() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    toolbar.setTitleTextColor(Color.WHITE);
                    toolbar.setSubtitleTextColor(Color.WHITE);

                    toolbar.getBackground().setAlpha(255);
                }
            });
        }
    }
    /**
     * Builds the endpoint by putting the numeric id into the placeholder: postId "P42" gives
     * ".../post/42/". Online, it fetches with a timestamped copy of that URL; offline, it looks up
     * the same URL without the timestamp in the cache.
     */
    private void loadPost(){
        String postUrlId = "_STORY_ID_";
        postUrlId = postUrlId.replace("_STORY_ID_", postId.replace("P",""));
        String uri = "https://portal.example/wp-json/bp4a-api/v2/" + "post/" + postUrlId + "/";
        final String postGetUrl = uri;

        final String postUrl = uri + "?t=" + System.currentTimeMillis();


        // Offline order: bind a parsable cached body and stop; otherwise fall through to
        // finishWithNoInternet.
        if(! connectivity.isConnected()) {
            // no network connection
            // try loading the cached post
            String cachedPost = AppUtils.readFromCache(PostViewActivity.this, postGetUrl, "cache");

            if((! cachedPost.isEmpty() && cachedPost != null && ! cachedPost.equals(""))) {
                // A cached body that fails to parse is dropped by the empty catch and ends in
                // finishWithNoInternet below.
                try {
                    bindPostData(new JSONObject(cachedPost));

                    return;
                } catch (JSONException e) {}
            }

            // cached post also failed - there's no other way the app can run
            finishWithNoInternet();

            return;
        }
        else {
            fetchPostContent(postUrl, postGetUrl);
        }
    }

    /**
     * Shows the no-internet message and closes the screen; used only when offline with no usable
     * cache.
     */
    private void finishWithNoInternet() {
        Toast.makeText(context, R.string.no_internet_message, Toast.LENGTH_LONG).show();

        finish();
    }



    /**
     * Picasso loads asynchronously into imageView; without an imageUrl the image view is hidden.
     */
    private void loadPostImage() {
        if (imageUrl != null) {
            Log.i("asdf " + "PostViewActivity", "Picasso Url " + imageUrl +" Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
            // Names the view "post_image" so a window shared-element transition can match it by
            // that name.
            ViewCompat.setTransitionName(imageView, "post_image");
            Picasso.get().load(imageUrl).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // get bitmap of the image from imageview
                    BitmapDrawable mDrawabe = (BitmapDrawable) imageView.getDrawable();
                    Bitmap mBitmap = mDrawabe.getBitmap();
                }

                @Override
                public void onError(Exception e) {

                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
    /**
     * Shows the interstitial only if it has finished loading; otherwise nothing is shown and no
     * new load is started.
     */
    public void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * The return-transition listener is registered and the ad shown before super, because super
     * starts finishing the activity.
     */
    @Override
    public void onBackPressed() {
        setupReturnTransition();
        showInterstitialAd();

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The page must define BlogPress.resize for the script below to do anything.
        super.onConfigurationChanged(newConfig);

        // it will adjust the webview height when device orientation changes
        descriptionWebView.loadUrl("javascript:BlogPress.resize(document.body.getBoundingClientRect().height)");
    }

    /**
     * The layout, toolbar and every view are set up before loadPost, because the cached path calls
     * bindPostData synchronously. Bookmark state is read after loadPost.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_view);

        analytics = FirebaseAnalytics.getInstance(this);

        AppUtils.setupActivity(this);
        connectivity = new NetworkChecker(this);
        coordinator = findViewById(R.id.cl);

        context = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PostViewActivity.this.onBackPressed();
            }
        });
        this.setTitle(AppUtils.formatTitle(getIntent().getStringExtra("post_title")));
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // TransparentText hides the expanded title, so the title text appears only when the
        // toolbar collapses.
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.TransparentText);

        // On first launch the id and title come from the intent extras, and on recreation from the
        // bundle written in onSaveInstanceState. With no extras, postId is null and postTitle is a
        // fixed text.
        if(savedInstanceState == null) {
            if (getIntent().getExtras() == null) {
                postId = null;
                postTitle = "Unknown Error";
            } else {

                postId = getIntent().getExtras().getString("post_id");
                postTitle = getIntent().getExtras().getString("post_title");
            }
        } else {
            Log.d(logTag, "Resume: " + savedInstanceState.toString());
            postId = savedInstanceState.getString("post_id");
            postTitle = savedInstanceState.getString("post_title");
        }




        shareButton = (FloatingActionButton) findViewById(R.id.fab);
        titleView = (TextView) findViewById(R.id.title);

        //Since there is timestamp on the post.
        timestampView = (TextView) findViewById(R.id.timestamp);
        //TITLE
        Typeface myfont = Typeface.createFromAsset(getAssets(), "fonts/GenR102.ttf");

        titleView.setTypeface(myfont);

        // 20dp converted to pixels; at density 2.0 that is 40 px.
        final float scale = getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (20*scale);



        // Pads the end side of the title: the left edge in right-to-left layouts, the right edge
        // otherwise.
        if (ViewCompat.getLayoutDirection(titleView) == ViewCompat.LAYOUT_DIRECTION_RTL){
            titleView.setPadding(dpAsPixels, 0, 0, 0);
        } else
        {
            titleView.setPadding(0, 0, dpAsPixels, 0);
        }

        //Description
        descriptionView = (TextView) findViewById(R.id.description);

        descriptionWebView = (WebView) findViewById(R.id.descriptionHTML);
        if(! AppFlags.DEBUG) {
            // LinkMovementMethod makes links in the spanned story clickable in the TextView.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            Typeface myfontRegular = Typeface.createFromAsset(getAssets(), "fonts/OSRegular.ttf");
            descriptionView.setTypeface(myfontRegular);
        } else{
            descriptionWebView.setVisibility(View.VISIBLE);
            descriptionWebView.setWebViewClient(new WebViewClient());
            descriptionWebView.setWebChromeClient(new WebChromeClient());
            WebSettings webSettings = descriptionWebView.getSettings();
            // JavaScript, plugins, DOM storage and content access are enabled for the scripts in
            // the post template.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowContentAccess(true);
            // Replaces the plain client set a few lines above, since a WebView keeps only the last
            // client set.
            descriptionWebView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    Log.i(logTag, "Finished loading URL: " + url);
                }
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // check if URL is valid
                    if(URLUtil.isValidUrl(url)) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    // a bp4a:// link
                    else if(url.contains("bp4a://")) {
                        String storyId = url.replaceFirst("^bp4a://post/(\\d+).*", "$1");

                        if(TextUtils.isDigitsOnly(storyId)) {
                            final Intent intent = new Intent(PostViewActivity.this, PostViewActivity.class);
                            intent.putExtra("post_id", "P" + storyId);
                            intent.putExtra("post_title", "");

                            startActivity(intent);
                        }
                    }
                    return true;
                }
            });
        }

        //AuthorView will name the publisher of the post
        authorView = (TextView) findViewById(R.id.post_author);

        //Image
        imageView = (ImageView) findViewById(R.id.image);

        //profileImage
        profileImage = (NetworkImageView) findViewById(R.id.profilePic);

        // The banner is made visible only from onAdLoaded, once an ad has loaded.
        adView = findViewById(R.id.adView);

        Log.i("asdf " + "PostViewActivity", "AdMob");

        // Loaded now so that it may be ready by the time the user presses back.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.unit_id_interstitial));

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);

        final AdRequest adRequest2 = new AdRequest.Builder().build();
        adView.loadAd(adRequest2);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                adView.setVisibility(View.VISIBLE);
            }
        });

        // Binds synchronously from cache when offline; online, binding happens later in the Volley
        // callback.
        this.loadPost();

        Log.i("asdf " + "PostViewActivity","PostID:"+ postId.replace("P",""));

        Log.i(logTag,String.valueOf(isBookmarked));
        // Read once here; the menu shows the matching item through onPrepareOptionsMenu.
        if(AppUtils.getBookmark(this, postId.replace("P","")) != null){
            isBookmarked = true;
        }
        Log.i(logTag,String.valueOf(isBookmarked));

    }
    /**
     * Inflates the post_view menu that holds the add and remove bookmark items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.post_view, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    protected void onDestroy() {
        // In WebView mode, loads an empty page into the WebView as the activity is destroyed.
        super.onDestroy();

        if(AppFlags.DEBUG){
            descriptionWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        }
    }
    /**
     * Add and remove first check the stored bookmark, so repeated taps cause no duplicate adds or
     * removals. Both swap the two items' visibility directly. The home case registers the return
     * transition and then falls through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String bookmarkMessage;


        switch(item.getItemId()){
            case R.id.add_bookmark:
                if(AppUtils.getBookmark(this, postId.replace("P","")) == null) {
                    AppUtils.addBookmark(this, postJson);
                    bookmarkMenuItem.setVisible(false);
                    removeBookmarkMenuItem.setVisible(true);
                    bookmarkMessage = getString(R.string.add_bookmark_confirm);

                    Toast.makeText(this, bookmarkMessage, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.remove_bookmark:
                if(AppUtils.getBookmark(this, postId.replace("P","")) != null){
                    AppUtils.removeBookmark(this, postId.replace("P",""));
                    bookmarkMenuItem.setVisible(true);
                    removeBookmarkMenuItem.setVisible(false);
                    bookmarkMessage = getString(R.string.remove_bookmark_confirm);
                    Toast.makeText(this, bookmarkMessage, Toast.LENGTH_LONG).show();
                }
                break;
            case android.R.id.home:
                setupReturnTransition();
        }


        return super.onOptionsItemSelected(item);
    }
    /**
     * Runs before the menu is shown; it keeps references to the two items so onOptionsItemSelected
     * can toggle them later.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        bookmarkMenuItem = menu.findItem(R.id.add_bookmark);
        removeBookmarkMenuItem = menu.findItem(R.id.remove_bookmark);

        if(isBookmarked){
            bookmarkMenuItem.setVisible(false);
            removeBookmarkMenuItem.setVisible(true);
        } else {
            bookmarkMenuItem.setVisible(true);
            removeBookmarkMenuItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Runs after onCreate when the activity is recreated, and sets the same two fields onCreate
     * already read from the bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(logTag, "Restored: " + savedInstanceState.toString());
        postId = savedInstanceState.getString("post_id");
        postTitle = savedInstanceState.getString("post_title");
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Saving the id and title lets a recreated activity reload the same post.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("post_id", postId);
        outState.putString("post_title", postTitle);
        Log.d(logTag, outState.toString());

        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop, so analytics records when this screen is
        // visible.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    protected void onStop() {
        super.onStop();

        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    /**
     * A {@link Html.ImageGetter} for the {@link TextView}
     */
    @SuppressWarnings("deprecation")
    public class PostImageGetter implements Html.ImageGetter {
        /**
         * Each image source gets an empty LazyDrawable returned at once and an ImageDecodeTask
         * that fills it in on the UI thread when done.
         */
        private final Context context;
        private final View view;

        public PostImageGetter(Context context, View view) {
            this.context = context;
            this.view = view;
        }

        @Override
        public Drawable getDrawable(String source) {
            // A new drawable has bounds 0,0,0,0, so the image takes no space in the text until
            // applyDrawable sets its size.
            LazyDrawable bg = new LazyDrawable();
            new ImageDecodeTask(bg).execute(new String[]{source});

            Log.i("asdf " + "PostViewActivity","Url " + bg + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());

            return bg;
        }

        /**
         * A {@link Drawable} returned to the {@link Html.ImageGetter} caller.
         * The drawable will be drawn correctly and updated when the image download has
         * completed.
         */
        class LazyDrawable extends BitmapDrawable {
            /**
             * Stays null until the task finishes; until then draw paints nothing.
             */
            protected Drawable drawable;

            @Override
            public void draw(Canvas canvas) {
                if (drawable != null) {
                    drawable.draw(canvas);
                }
            }
        }

        /**
         * A {@link AsyncTask} used to decode an image and update the {@link LazyDrawable}
         * to reflect the changes.
         */
        class ImageDecodeTask extends AsyncTask {

            LazyDrawable holder;

            public ImageDecodeTask(LazyDrawable holder) {
                this.holder = holder;
            }

            /**
             * Runs on the AsyncTask background thread, where Picasso's blocking get() may be
             * called. Builds a new Picasso instance for each image. On IOException the bitmap
             * stays null and is still wrapped in a BitmapDrawable.
             */
            protected Drawable decodeBitmap(String... params) {
                Uri path = Uri.parse(params[0]);
                Bitmap bitmap = null;
                Log.i("asdf " + "PostViewActivity","Picasso Url " + path + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                try {
                    bitmap = new Picasso.Builder(context).build().load(path).get();
                } catch (IOException e) {
                    Log.e(logTag, e.getMessage());
                }

                return new BitmapDrawable(context.getResources(), bitmap);
            }

            /**
             * Runs on the UI thread from onPostExecute. It sizes the placeholder to the image's
             * intrinsic size, for example 0,0,600,400 for a 600x400 image, then invalidates the
             * view so it redraws.
             */
            protected void applyDrawable(Drawable resource) {
                holder.setBounds(0, 0, 0 + resource.getIntrinsicWidth(), 0 + resource.getIntrinsicHeight());
                holder.drawable = resource;

                view.invalidate();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The cast works because getDrawable passed a String[] to the varargs execute, so
                // params is that same array.
                return decodeBitmap((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                applyDrawable((Drawable) result);
            }
        }

    }
    /**
     * When called from JavaScript this runs on a WebView background thread, so its work is posted
     * to the UI thread, where it only writes a log line.
     */
    @JavascriptInterface
    public void resize(final float newSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("asdf " + "PostViewActivity", "JavascriptInterface");
            }
        });
    }
}
