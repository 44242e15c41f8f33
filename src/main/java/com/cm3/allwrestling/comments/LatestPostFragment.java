/*
 * Builds a home screen with a swipeable pager of featured posts and, below it, one section of post
 * tiles for each category stored in the app database. onCreateView creates the network checker and
 * calls checkConnectionAndLoad. That method starts loading when the device is online or a featured
 * cache exists, and otherwise shows a Snackbar whose action retries. When online, Volley answers
 * are saved to cache files and then parsed; when offline, the same parsers read those files. The
 * featured answer fills featuredPosts and builds the pager and dots, while each category answer
 * adds a section and then asks for the next category through the shared loadedCategories counter.
 */
package com.cm3.allwrestling.comments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.VolleyLog;
import com.cm3.allwrestling.R;
import com.cm3.allwrestling.activities.PostViewActivity;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.model.Category;
import com.cm3.allwrestling.model.Story;
import com.cm3.allwrestling.util.AppUtils;
import com.cm3.allwrestling.util.NetworkChecker;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestPostFragment extends Fragment {

    private static final String LOG_TAG = LatestPostFragment.class.getSimpleName();
    /**
     * Inflated in onCreateView; setupViewPager and the no-internet Snackbar look up their views in
     * it.
     */
    View rootView;
    /**
     * Receives one inflated section per handled category answer, after all of that section's tiles
     * are built.
     */
    LinearLayout gridWrapper;
    Typeface typeface;

    private CoordinatorLayout coordinatorLayout;
    // Data
    private List<Category> categories;
    /**
     * Index into categories of the next category to request. startLoading resets it to 0, and only
     * addCategorySection increments it, so the chain advances only when an answer reaches that
     * method.
     */
    private int loadedCategories = 0;

    /**
     * Assigned in onCreateView; its isConnected() result picks between the network request and the
     * cache file in both loaders.
     */
    private NetworkChecker helper;

    /**
     * Lets an offline start go ahead when the featured answer from an earlier online run was saved
     * under the cache_featured_posts key that loadFeaturedPosts writes.
     */
    private static Boolean hasCachedFeatured(Context context) {
        String data = AppUtils.readFromCache(context, "cache_featured_posts", "cache");
        if (data.isEmpty() || data == null) {
            return false;
        } else {
            return true;
        }
    }


    // Rebuilds the page indicator dots and highlights the current page
    private void updateDots(int current_index) {

        Log.d(LOG_TAG, String.valueOf(totalItems));

        dots = new TextView[totalItems];
        // Called again on every page change, so the old bullets must be removed or they would pile
        // up in the layout.
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {

            dots[i] = new TextView(getActivity());
            dots[i].setText(AppUtils.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(AppUtils.getColor(R.color.viewpager_inactive, getActivity()));
            dotsLayout.addView(dots[i]);
        }

        // With totalItems 0 the array is empty, and this guard keeps the code from indexing into
        // it.
        if (dots.length > 0)
            dots[current_index].setTextColor(AppUtils.getColor(R.color.viewpager_active, getActivity()));
    }

    /**
     * Both paths end in addCategorySection, which is what moves on to the next category. Offline,
     * the answer saved for this category id is replayed. Online, a GET is queued and its answer is
     * cached before it is parsed.
     */
    private void loadCategoryPosts(final String categoryId) {
        Log.i(LOG_TAG, String.valueOf(true));
        Log.i(LOG_TAG, String.valueOf(helper.isConnected()));
        if (!helper.isConnected()) {

            // We first check for cached request
            String data = AppUtils.readFromCache(getActivity(), "cache_grid_posts_" + categoryId, "cache");

            // With no cached answer, addCategorySection is never called, so the counter stays put
            // and later categories are not requested.
            if (data.isEmpty() || data == null) {
                // Do nothing, we don't have cache
            } else {
                try {
                    JSONObject jsonCategory = new JSONObject(data);
                    addCategorySection(jsonCategory, categoryId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The category id replaces the _CAT_ID_ placeholder in the endpoint path.
            final String URL_FEED_FEATURED_CAT = "https://site.example/wp-json/bp4a-api/v2/"
                    + "featured_category/_CAT_ID_".replace("_CAT_ID_", categoryId);
            // The current time in milliseconds makes every request URL distinct, so each load asks
            // the server again.
            String requestUrl = URL_FEED_FEATURED_CAT + "?t=" + System.currentTimeMillis();
            Log.d(LOG_TAG, requestUrl);
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, requestUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // An answer that comes after the user has left has no screen to show.
                            if (getActivity() == null) return;
                            // save response to cache file
                            AppUtils.saveToCache(getActivity(), "cache_grid_posts_" + categoryId,
                                    response.toString(), "cache");
                            addCategorySection(response, categoryId);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged; addCategorySection is not reached, so no
                            // further category is requested after a failed one.
                            Log.d(LOG_TAG, error.toString());
                            VolleyLog.d(LOG_TAG, "Error: " + error.getMessage());
                        }
                    }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    // Every request carries a JSON content type and the Authorization value that
                    // AppUtils supplies.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", AppUtils.getAuthorizationHeader());
                    return headers;
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonReq);
        }
    }

    /**
     * Shows the server's message when the answer has an "error" key. Otherwise, if "feed" is
     * present and not null, it parses each item into a Story appended to featuredPosts and then
     * builds the pager. A missing "feed" key counts as null here, so nothing happens. A
     * JSONException shows a toast prefixed with "Featured: ".
     */
    private void handleFeaturedResponse(JSONObject data) {
        String TAG_FEED = "feed";
        String TAG_TOTAL_ITEMS = "total_items";
        JSONObject jObj = data;
        if (jObj != null) {
            try {
                if (jObj.has("error")) {
                    String errorMsg = jObj.getString("error");
                    Toast.makeText(getActivity().getApplicationContext(),
                            errorMsg, Toast.LENGTH_LONG).show();
                } else if (!jObj.isNull(TAG_FEED)) {
                    // Stored for updateDots; this is the server's count and may differ from the
                    // length of the feed array.
                    totalItems = jObj.getInt(TAG_TOTAL_ITEMS);

                    JSONArray jsonArray = jObj.getJSONArray(TAG_FEED);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject feedObj = (JSONObject) jsonArray.get(i);

                        // Storing each json item in variable
                        Story story = new Story();
                        story.setId(feedObj.getInt("id"));
                        story.setTitle(feedObj.getString("name"));
                        story.setCategory(feedObj.getString("category"));
                        // A JSON null in image_big or url becomes a Java null rather than the text
                        // "null".
                        story.setImage(feedObj.isNull("image_big") ? null : feedObj
                                .getString("image_big"));
                        story.setTimeStamp(feedObj.getString("timeStamp"));
                        story.setAuthor(feedObj.getString("author"));
                        story.setUrl(feedObj.isNull("url") ? null : feedObj
                                .getString("url"));
                        story.setProtected(feedObj.getBoolean("is_protected"));
                        story.setPassword(feedObj.getString("post_password"));

                        // Stories are appended to the list that startLoading cleared.
                        featuredPosts.add(story);
                    }
                    // Runs once, after the loop, so the adapter sees the complete list.
                    setupViewPager();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getActivity().getApplicationContext(), "Featured: " +
                        getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Inflates a gridview_category section with the category name as title and a header button
     * that opens that category's full grid. It then adds one listview_item_grid tile per feed
     * item, with name, image, lock icon and click handler. Any exception while building the
     * section is caught by the inner handler and the section is left out. Only the lookups of the
     * "error" key can reach the outer JSONException toast.
     */
    private void addCategorySection(JSONObject data, final String categoryId) {
        String TAG_FEED = "feed";
        JSONObject jObj = data;
        if (jObj != null) {
            try {
                if (jObj.has("error")) {
                    String errorMsg = jObj.getString("error");
                    Toast.makeText(getActivity().getApplicationContext(),
                            errorMsg, Toast.LENGTH_LONG).show();
                } else if (!jObj.isNull(TAG_FEED)) {
                    try {
                        String TAG_IMG_ONE = "image_big";
                        LayoutInflater inflater1 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Inflated without a parent; the section is attached later by
                        // gridWrapper.addView.
                        View categoryView = inflater1.inflate(R.layout.gridview_category, null, false);
                        TextView title = (TextView) categoryView.findViewById(R.id.btnCategory);
                        // The section title and the GridFragment title both use the "category"
                        // field of the answer.
                        final String categoryName = jObj.getString("category");
                        TextView categoryTitle = (TextView) categoryView.findViewById(R.id.category_title);
                        categoryTitle.setText(AppUtils.fromHtml(categoryName));
                        // Sets the action bar title to the category name and replaces the contents
                        // of frame_container with a CATEGORY grid for this id.
                        title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Update Activity Title
                                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(categoryName);

                                Fragment frag = GridFragment.newInstance(GridFragment.PageType.CATEGORY, categoryId, categoryName);
                                getFragmentManager().beginTransaction().replace(R.id.frame_container, frag).commit();
                            }
                        });

                        // Container for the category's posts
                        LinearLayout recyclerView = (LinearLayout) categoryView.findViewById(R.id.recycler_view);

                        JSONArray jsonArray = jObj.getJSONArray(TAG_FEED);


                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject feedObj = (JSONObject) jsonArray.get(i);

                            // Each item gets its own tile view, added directly to the section's
                            // LinearLayout.
                            View mView = inflater1.inflate(R.layout.listview_item_grid, null, false);

                            TextView postName = (TextView) mView.findViewById(R.id.post_name);
                            postName.setText(AppUtils.fromHtml(feedObj.getString("name")));

                            Log.i("asdf LatestPostFragment", "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " JSON " + feedObj.getString(TAG_IMG_ONE));
                            ImageView feedImageView = (ImageView) mView.findViewById(R.id.feedImage1);
                            // The image path from the feed is appended to the site's base address,
                            // and Picasso loads it into the tile.
                            Picasso

                                    .get()
                                    .load("https://site.example/" + feedObj.getString(TAG_IMG_ONE))
                                    .into(feedImageView);

                            // Storing each json item in variable
                            final Story story = new Story();
                            story.setId(feedObj.getInt("id"));
                            story.setTitle(feedObj.getString("name"));
                            story.setProtected(feedObj.getBoolean("is_protected"));
                            story.setPassword(feedObj.getString("post_password"));

                            ImageView icon_lock_feat = (ImageView) mView.findViewById(R.id.icon_lock);

                            if (story.isProtected() == Boolean.TRUE) {
                                icon_lock_feat.setVisibility(View.VISIBLE);
                            } else {
                                icon_lock_feat.setVisibility(View.GONE);
                            }

                            // Opens PostViewActivity with post_id set to "P" plus the id (id 42
                            // gives "P42") and the title. Protected posts go through
                            // AppUtils.openProtectedPost with the stored password instead of
                            // starting directly.
                            mView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent vIntent = new Intent();
                                    vIntent.setClass(getActivity(), PostViewActivity.class);
                                    vIntent.putExtra("post_id", "P" + story.getId());
                                    vIntent.putExtra("post_title", story.getTitle());

                                    if (story.isProtected()) {
                                        AppUtils.openProtectedPost(getActivity(), story.getPassword(), vIntent);
                                    } else {
                                        startActivity(vIntent);
                                    }
                                }
                            });
                            // adding news item to the list
                            recyclerView.addView(mView);
                        }

                        // Added only after every tile is built, so an exception partway through
                        // the loop leaves out the whole section.
                        gridWrapper.addView(categoryView);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Raised only by the "error" lookups above; failures while building the section
                // are handled by the inner catch.
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        }
        // We trigger the next section now
        loadedCategories++;
        // Categories load one at a time: the next request goes out only after this answer has
        // been handled, so sections appear in the order of the categories list. A category whose
        // answer carries an "error" key, a null feed or a broken item gets no section, and the
        // next one is still requested.
        loadNextCategory();
    }

    /**
     * The Snackbar stays until it is dismissed; its action calls this method again, so the user
     * can retry until a connection or a featured cache exists. Having the featured cache does not
     * mean that each category has one.
     */
    private void checkConnectionAndLoad() {
        if (helper.isConnected() || hasCachedFeatured(getActivity())) {
            startLoading();
        } else {
            Snackbar.make(rootView, R.string.no_internet, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.recheck, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkConnectionAndLoad();
                        }
                    }).show();
        }
    }

    private void startLoading() {
        // The featured request and the first category request are issued back to back. Neither
        // waits for the other, and their responses may arrive in either order. A view rebuilt
        // from the back stack loads again from the start.
        loadedCategories = 0;
        // handleFeaturedResponse appends to this list, so without clearing it a second load would
        // repeat every featured post.
        featuredPosts.clear();
        loadFeaturedPosts();
        // Read before loadNextCategory, which indexes into this list. An offline featured parse
        // has already run by now, but it does not touch categories.
        categories = AppController.getInstance().getAppDatabase().getCategories();
        // Load first category
        loadNextCategory();
    }

    /**
     * Requests the category at the current index, if any is left. With 3 categories, requests go
     * out for indexes 0, 1 and 2; after the third answer the counter is 3 and nothing more is
     * sent.
     */
    private void loadNextCategory() {
        if(loadedCategories < categories.size()) {
            loadCategoryPosts(categories.get(loadedCategories).getId());
        }
    }

    /**
     * Follows the same offline or online pattern as loadCategoryPosts, with the fixed cache key
     * that hasCachedFeatured checks.
     */
    private void loadFeaturedPosts() {
        String TAG_API_ACTION = "featured";
        final String URL_FEED_FEATURED = "https://site.example/wp-json/bp4a-api/v2/" + TAG_API_ACTION + "/";

        if (!helper.isConnected()) {

            // We first check for cached request
            String data = AppUtils.readFromCache(getActivity(), "cache_featured_posts", "cache");

            if (data.isEmpty() || data == null) {
                // Do nothing, we don't have cache
            } else {
                try {
                    JSONObject jsonFeatured = new JSONObject(data);
                    handleFeaturedResponse(jsonFeatured);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            String requestUrl = URL_FEED_FEATURED + "?t=" + System.currentTimeMillis();
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, requestUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // An answer that arrives after the fragment has left its activity is
                            // dropped before it is cached or parsed.
                            if (getActivity() == null) return;
                            // save response to cache file
                            AppUtils.saveToCache(getActivity(), "cache_featured_posts",
                                    response.toString(), "cache");
                            // Runs only after the response has been written to the cache, so a
                            // later offline start can replay it.
                            handleFeaturedResponse(response);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only logged, so the pager is not built when this request fails.
                            Log.d(LOG_TAG, error.toString());
                            VolleyLog.d(LOG_TAG, "Error: " + error.getMessage());
                        }
                    }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Authorization", AppUtils.getAuthorizationHeader());
                    return headers;
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonReq);
        }

    }

    /**
     * Written by handleFeaturedResponse and read by position in PostPagerAdapter; getCount reports
     * its size.
     */
    ArrayList<Story> featuredPosts = new ArrayList<Story>();
    private PostPagerAdapter pagerAdapter;

    /**
     * Looks up the dots layout and pager in rootView and draws the dots with the first one active.
     * It then attaches a new adapter over featuredPosts and a listener that redraws the dots on
     * each page change.
     */
    public void setupViewPager() {
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.layout_dots);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

        updateDots(0);

        // Only onPageSelected acts; the scroll callbacks are left empty.
        ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.i("asdf LatestPostFragment", "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " position " + position);
                updateDots(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        pagerAdapter = new PostPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    }

    /**
     * Builds pages on demand from featuredPosts. Each page view is its own key, which
     * isViewFromObject compares by identity and destroyItem removes.
     */
    public class PostPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return featuredPosts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated against the container for its layout parameters but not attached; the
                // view is attached explicitly further down.
                View imageLayout = inflater.inflate(R.layout.viewpager_item, container, false);
                // Get the story
                final Story story = featuredPosts.get(position);

                TextView name = (TextView) imageLayout.findViewById(R.id.name);
                name.setText(AppUtils.fromHtml(story.getTitle()));
                TextView category = (TextView) imageLayout.findViewById(R.id.category);
                category.setText(AppUtils.fromHtml(story.getCategory()));

                Log.i("asdf LatestPostFragment", "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                ImageView feedImageView = (ImageView) imageLayout.findViewById(R.id.feedImage1);
                Picasso

                        .get()
                        .load("https://site.example/" + story.getImage())
                        .into(feedImageView);

                // Author
                TextView postAuthor = (TextView) imageLayout.findViewById(R.id.post_author);
                // The post_by string resource is used as a format that takes the author's name.
                postAuthor.setText(String.format(getString(R.string.post_by), AppUtils.fromHtml(story.getAuthor())));

                // Timestamp
                TextView timestamp = (TextView) imageLayout.findViewById(R.id.timestamp);
                // The timestamp text is parsed as epoch milliseconds and shown relative to now at
                // one-second granularity. A value 60000 ms in the past gives a text such as "1
                // minute ago".
                CharSequence timeStampString = DateUtils.getRelativeTimeSpanString(Long.parseLong(story.getTimeStamp()),
                        System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                timestamp.setText(String.format(getString(R.string.publish_on), timeStampString));

                ImageView icon_lock_feat = (ImageView) imageLayout.findViewById(R.id.icon_lock);

                if (story.isProtected() == Boolean.TRUE) {
                    icon_lock_feat.setVisibility(View.VISIBLE);
                } else {
                    icon_lock_feat.setVisibility(View.GONE);
                }

                imageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Intent intent = new Intent();
                        intent.setClass(getActivity(), PostViewActivity.class);
                        // Uses the same extras as the category tiles: "P" plus the id, and the
                        // title.
                        intent.putExtra("post_id", "P" + story.getId());
                        intent.putExtra("post_title", story.getTitle());

                        if (story.isProtected()) {
                            AppUtils.openProtectedPost(getActivity(), story.getPassword(), intent);
                        } else {
                            startActivity(intent);
                        }
                    }
                });

                // Attached here because it was inflated with attachToRoot false.
                container.addView(imageLayout);

                return imageLayout;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while building the page, such as a timestamp that is not a number,
                // is printed, and null is returned in place of a view.
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    /**
     * Set from the total_items field of the featured answer; updateDots sizes the dots array from
     * it.
     */
    private Integer totalItems;
    private LinearLayout dotsLayout;
    private ViewPager viewPager;
    /**
     * Rebuilt by each updateDots call, one TextView per bullet.
     */
    private TextView[] dots;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the system attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_latest, container, false);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.lv);
        AppUtils.setupActivity(getActivity());

        gridWrapper = (LinearLayout) rootView.findViewById(R.id.grid_view_wrapper);
        // Loaded from the app's assets.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/patuaone.ttf");

        // Loading and the title update happen on every creation, a restored one too. helper is
        // assigned only here, and every loading path uses it.
        helper = new NetworkChecker(getActivity());
        // Must run after helper is assigned, since both loading paths and hasCachedFeatured depend
        // on this call chain.
        checkConnectionAndLoad();

        // Update Activity Title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.home);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Logs and defers to the base class; no requests are cancelled here.
        Log.e(LOG_TAG, "Fragment one call onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.e(LOG_TAG, "Fragment on call onDestoryView");
        // Logs only; the views that rootView and gridWrapper refer to are not released here.
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
    }
}
