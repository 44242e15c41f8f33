/*
 * Shows a paged, endlessly scrolling list of stories from a JSON feed, filtered as recent posts,
 * by category, author, tag or taxonomy id, or by a search term. onCreateView builds the views,
 * binds an adapter to the shared posts list, reads the arguments and calls loadFirstPage. loadPage
 * builds the page URL and then either parses a cached copy when offline or sends a Volley request,
 * whose good answer is cached and passed to parseFeed. parseFeed appends stories to posts and
 * refreshes the adapter. The scroll listener asks for the next page when the last row shows,
 * guarded by the loading flag and totalPages.
 */
package com.cm3.allwrestling.comments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cm3.allwrestling.R;
import com.cm3.allwrestling.activities.PostViewActivity;
import com.cm3.allwrestling.adapters.PostListAdapter;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.app.AppFlags;
import com.cm3.allwrestling.model.Story;
import com.cm3.allwrestling.util.AppUtils;
import com.cm3.allwrestling.util.NetworkChecker;
import com.cm3.allwrestling.util.RecyclerItemClickListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridFragment extends Fragment {

    private static final String tag = GridFragment.class.getSimpleName();

    Context context;
    private CoordinatorLayout coordinatorLayout;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar loader;
    private TextView noInternetText;
    private TextView noResultText;
    /**
     * The adapter is built over this same list, so items added here show after a notify. The click
     * listener also indexes it by adapter position.
     */
    private List<Story> posts;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Holds a PageType read from the arguments, or RECENT when none was given. loadPage compares
     * it against each constant to choose the URL shape.
     */
    private Enum pageType;
    /**
     * The id substituted into the URL path, or the raw search text for SEARCH. RECENT never reads
     * it.
     */
    private String filterId;
    private String categoryName;
    /**
     * Set from "total_pages" in each parsed response and reset to 1 on refresh. The scroll
     * listener stops paging once currentPage reaches it.
     */
    private int totalPages;
    /**
     * The page most recently requested. It is stepped back when a later page fails, so it counts
     * pages actually shown.
     */
    private int currentPage;
    private AdView adView;
    /**
     * Starts true so the scroll listener cannot request page 2 before the first page has been
     * handled.
     */
    private boolean loading = true;
    /**
     * The page URL without the timestamp query, used as the cache key when saving and reading.
     */
    private String currentUrl;
    private NetworkChecker connectivity;


    public GridFragment() {
    }

    public enum PageType {
        RECENT, CATEGORY, AUTHOR, POST_TAG, TAXONOMY, SEARCH
    }

    /**
     * Arguments are stored under the keys that onCreateView reads back. Id becomes filterId, and
     * Name becomes the action bar title set in onResume.
     */
    public static GridFragment newInstance(PageType pType, String Id, String Name) {
        GridFragment fragment = new GridFragment();
        Bundle args = new Bundle();
        args.putSerializable("pageType", pType);
        args.putString("categoryId", Id);
        args.putString("categoryName", Name);
        fragment.setArguments(args);
        return fragment;
    }

    static String getLogTag() {
        return tag;
    }

    /**
     * The snackbar stays until its action is tapped. Tapping sets currentPage back to the failed
     * page, which the caller had stepped back, and loads that page again.
     */
    private void showRetrySnackbar(int pageToLoad) {
        final int retryPage = pageToLoad;
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, R.string.no_internet, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.recheck, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentPage = retryPage;
                        loadPage(retryPage);
                    }
                });
        snackbar.show();
    }

    /**
     * Any exception is absorbed. loadFirstPage runs in onCreateView before swipeRefresh is
     * assigned, so an offline first load reaches this while the field is still null.
     */
    private void setRefreshing(Boolean state) {
        try {
            swipeRefresh.setRefreshing(state);
        } catch (Exception e) {
        }
    }

    /**
     * "total_pages" is read before the feed, so a response without it updates nothing. If a
     * JSONException occurs partway through the array, the stories parsed so far stay in posts, and
     * the adapter refresh and loader hiding below still run.
     */
    private void parseFeed(JSONObject response) {
        try {

            totalPages = response.getInt("total_pages");
            Log.d(tag, "No Of Pages: " + totalPages);

            Log.i("asdf GridFragment", "response " + response);
            JSONArray feedArray = response.getJSONArray("feed");
            // Pages after the first are preceded by a separator item
            if (feedArray.length() > 0 && currentPage > 1) {
                Story p = new Story();
                p.setHeader(true);
                p.setHeaderTitle("Page " + currentPage);
                posts.add(p);
            }
            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                Story p = new Story();
                p.setId(feedObj.getInt("id"));
                p.setTitle(feedObj.getString("name"));
                p.setCategory(feedObj.getString("category"));

                // The display format is read from the app database for every item. "small" takes
                // "image", while "large" and "title-overlay" take "image_big". Any other format,
                // or a JSON null in the chosen field, leaves the image null.
                String preferredImageSize = AppController.getInstance().getAppDatabase().getPostDisplayFormat();
                String imageUrl = null;
                switch (preferredImageSize) {
                    case "small":
                        if (!feedObj.isNull("image"))
                            imageUrl = feedObj.getString("image");
                        break;
                    case "large":
                    case "title-overlay":
                        if (!feedObj.isNull("image_big"))
                            imageUrl = feedObj.getString("image_big");
                        break;
                }

                p.setImage(imageUrl);
                p.setProfilePic(feedObj.getString("profilePic"));
                p.setTimeStamp(feedObj.getString("timeStamp"));
                p.setDescription(feedObj.getString("description"));

                String url = null;
                if (!feedObj.isNull("url")) {
                    url = feedObj.getString("url");
                }
                p.setUrl(url);
                // The protected flag and password are kept on the Story so the item click can
                // route through the password prompt.
                p.setProtected(feedObj.getBoolean("is_protected"));
                p.setPassword(feedObj.getString("post_password"));

                posts.add(p);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        refreshAdapter();
        loader.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates a new NetworkChecker on every first load, including swipe refresh. loadPage uses
     * connectivity without a null check, so this must run before any other page is loaded.
     */
    private void loadFirstPage() {
        connectivity = new NetworkChecker(getActivity());
        loadPage(1);
    }

    /**
     * Sends no request and changes no list when pageType matches none of the branches, in which
     * case the base URL itself is used.
     */
    private void loadPage(final int pageToLoad) {
        String url = "https://site.example/wp-json/bp4a-api/v2/";
        Log.i("asdf GridFragment", "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber() + " url " + url);
        // While this flag is set, the scroll listener will not request another page. It is cleared
        // when cached data is parsed or a response or an error arrives.
        loading = true;
        // Each non-search branch fills the placeholders with String.replace, so a null filterId
        // makes that call throw for AUTHOR, TAXONOMY, POST_TAG and CATEGORY. For RECENT at page 2
        // the path is "latest/2".
        if (pageType == PageType.RECENT) {
            url = url + "latest/_PAGE_NO_";
            url = url.replace("_PAGE_NO_", "" + pageToLoad);
        } else if (pageType == PageType.AUTHOR) {
            url = url + "author/_AUTHOR_ID_/_PAGE_NO_";
            url = url.replace("_AUTHOR_ID_", filterId);
            url = url.replace("_PAGE_NO_", "" + pageToLoad);
        } else if (pageType == PageType.TAXONOMY) {
            url = url + "taxonomy/_TAX_ID_/_PAGE_NO_";
            url = url.replace("_TAX_ID_", filterId);
            url = url.replace("_PAGE_NO_", "" + pageToLoad);
        } else if (pageType == PageType.POST_TAG) {
            url = url + "post_tag/_TAG_ID_/_PAGE_NO_";
            url = url.replace("_TAG_ID_", filterId);
            url = url.replace("_PAGE_NO_", "" + pageToLoad);
        } else if (pageType == PageType.CATEGORY) {
            url = url + "category/_CAT_ID_/_PAGE_NO_";
            url = url.replace("_CAT_ID_", filterId);
            url = url.replace("_PAGE_NO_", "" + pageToLoad);
        } else if (pageType == PageType.SEARCH) {
            // Search text is free input, so it is URI-encoded. "john cena" becomes "john%20cena".
            url = url + "search/" + Uri.encode(filterId) + "/" + pageToLoad;
        }
        // This is the cache key for both readFromCache and saveToCache. For example, CATEGORY with
        // filterId "12" and page 3 gives the base plus "category/12/3".
        currentUrl = url;

        // The millisecond timestamp makes every request URL different, so no cache keyed on the
        // full URL can answer from an earlier request. The cache key in currentUrl leaves it out.
        final String page_url = url + "?t=" + System.currentTimeMillis();
        Log.i("asdf GridFragment", "Url " + page_url + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        Log.d(tag, page_url);
        // Offline, the page is taken only from the copy saved by a past successful response for
        // the same currentUrl.
        if (!connectivity.isConnected()) {
            String response = AppUtils.readFromCache(getActivity(), currentUrl, "cache");
            if (!response.isEmpty() && response != null && !response.equals("")) {
                setRefreshing(false);
                try {
                    loading = false;
                    parseFeed(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // On a cache miss, a later page is stepped back so currentPage again names the
                // last shown page. Page 1 stays at 1.
                if (pageToLoad > 1) {
                    currentPage--;
                }
                setRefreshing(false);
                showRetrySnackbar(pageToLoad);
            }
        } else {
            Log.i("asdf GridFragment", "Url " + page_url + " Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
            // The GET has no body, and its headers come from getHeaders below. Volley delivers
            // both listeners on the main thread, where the views are touched.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.GET, page_url, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // An answer that comes after the user has left has no screen to show.
                            if (getActivity() == null) return;
                            setRefreshing(false);
                            if (response != null) {
                                loading = false;
                                try {
                                    // A JSON "error" field is shown as a toast, and nothing is
                                    // parsed or cached.
                                    if (response.has("error")) {
                                        String errorMessage = response.getString("error");
                                        Toast.makeText(getActivity().getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                                    } else if (response.isNull("feed")) {
                                        loader.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.GONE);
                                        noResultText.setVisibility(View.VISIBLE);
                                    } else {
                                        // Only responses that pass both checks are cached, so an
                                        // offline read later gets the last good copy of that page.
                                        AppUtils.saveToCache(getActivity(), currentUrl, response.toString(), "cache");

                                        parseFeed(response);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                loader.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                noResultText.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getActivity() == null) return;
                            // As with an offline miss, the failed page is stepped back so that the
                            // next scroll asks for it again.
                            setRefreshing(false);
                            loading = false;
                            if (pageToLoad > 1) {
                                currentPage--;
                            }
                            loader.setVisibility(View.GONE);
                            String contentType = "";
                            NetworkResponse networkResponse = error.networkResponse;
                            // The Content-Type header is read only when headers exist. Otherwise
                            // contentType stays empty, which fails the JSON test below.
                            if (networkResponse != null && networkResponse.headers.size() > 0 && networkResponse.headers.containsKey("Content-Type")) {
                                contentType = networkResponse.headers.get("Content-Type");
                            }
                            // A JSON error body is expected to carry "code" and "message", which
                            // are shown together, as in "code: message". A body without them only
                            // logs the exception.
                            if (networkResponse != null && networkResponse.data != null && contentType.contains("application/json")) {
                                String jsonError = new String(networkResponse.data);
                                Log.d(GridFragment.getLogTag(), jsonError);
                                try {
                                    JSONObject object = new JSONObject(jsonError);
                                    String errorCode = object.getString("code");
                                    String errorMessage = object.getString("message");
                                    Toast.makeText(GridFragment.this.getContext(), errorCode + ": " + errorMessage, Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Without a JSON body, a status code is shown when the server
                                // answered at all. Otherwise the server-unavailable text is shown.
                                if (networkResponse != null) {
                                    Toast.makeText(GridFragment.this.getContext(), "Status Code: " + String.valueOf(error.networkResponse.statusCode) + "\n" + error.getMessage(), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(GridFragment.this.getContext(), GridFragment.this.getString(R.string.server_unavailable), Toast.LENGTH_LONG).show();
                                }
                            }
                            VolleyLog.d(GridFragment.getLogTag(), "Error: " + error.getMessage());
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("Content-Type", "application/json");
                            headers.put("Authorization", AppUtils.getAuthorizationHeader());
                            return headers;
                        }


                    }
                    ;
            AppController.getInstance().addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * The Handler binds to the calling thread's looper, so the notify runs after the current call
     * returns, once parseFeed has finished adding items.
     */
    private void refreshAdapter() {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_grid, container, false);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.lv);
        context = getActivity();
        AppUtils.setupActivity(getActivity());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_view);
        recyclerView.setVisibility(View.GONE);
        loader = (ProgressBar) rootView.findViewById(R.id.pbLoader);
        loader.setVisibility(View.VISIBLE);
        noInternetText = (TextView) rootView.findViewById(R.id.pbNoInternet);
        noInternetText.setVisibility(View.GONE);
        noResultText = (TextView) rootView.findViewById(R.id.pbNoResult);
        noResultText.setVisibility(View.GONE);
        totalPages = 1;
        currentPage = 1;
        adView = (AdView) rootView.findViewById(R.id.adView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adView.setVisibility(View.GONE);
        posts = new ArrayList<>();
        adapter = new PostListAdapter(getActivity(), posts);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        // A right-to-left flag reverses the list, which also puts the first item at the bottom.
        if (AppFlags.RTL_LAYOUT == Boolean.TRUE) {
            layoutManager.setReverseLayout(true);
        }
        recyclerView.setLayoutManager(layoutManager);
        // A missing or null page type falls back to RECENT, so a fragment built without arguments
        // still shows recent posts.
        pageType = (PageType) getArguments().getSerializable("pageType");
        if (pageType == null)
            pageType = PageType.RECENT;
        if (getArguments().getString("categoryId") != null) {
            filterId = getArguments().getString("categoryId");
        } else {
            filterId = null;
        }
        if (getArguments().getString("categoryName") != null) {
            categoryName = getArguments().getString("categoryName");
        } else {
            categoryName = null;
        }
        // Loading starts here, before the swipe layout and the listeners below are set up.
        loadFirstPage();
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.primary, R.color.primary_dark);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing empties the list, resets both counters to 1 and starts again from
                // page 1.
                posts.clear();
                adapter.notifyDataSetChanged();
                currentPage = totalPages = 1;
                loadFirstPage();
            }
        });

        RecyclerItemClickListener.ItemClickListener listener = new RecyclerItemClickListener.ItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {

                // Positions index posts directly, so header rows count as positions. Header rows
                // open nothing.
                Story story = posts.get(position);

                if (!story.isHeader()) {
                    Intent i = new Intent();
                    i.setClass(getActivity(), PostViewActivity.class);
                    // The id is sent with a "P" prefix, so story 42 is passed as "P42".
                    i.putExtra("post_id", "P" + story.getId());
                    i.putExtra("post_title", story.getTitle());


                        // Protected stories ask for their password first, while all others start
                        // the activity directly.
                        if (story.isProtected()) {
                            AppUtils.openProtectedPost(context, story.getPassword(), i);
                        } else
                            startActivity(i);
                    }
            }

            @Override
            public void onItemLongClick(View view, int position) {}
        };

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), listener));
        // All paging after the first page starts from this listener.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Paging waits for the last row to show and for no load to be running. With 21
                // items (page headers included), a last visible position of 20, currentPage 2 and
                // totalPages 5, page 3 is requested.
                if (!loading && (lastVisibleItem == (totalItemCount - 1))) {
                    Log.d(tag, currentPage + "<" + totalPages);
                    if (currentPage < totalPages) {
                        ++currentPage;
                        setRefreshing(true);
                        loadPage(currentPage);
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(categoryName);
    }
}
