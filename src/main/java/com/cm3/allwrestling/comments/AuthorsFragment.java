/*
 * Fragment that fetches the list of authors from a JSON web API and shows them in a RecyclerView.
 * onCreateView sets up the views with only the loader visible, wires swipe-to-refresh and item
 * taps, then calls loadAuthorsIfOnline. That method either shows the no-internet view or sends a
 * Volley GET through AppController. The response listener turns the "feed" array into FeedItems in
 * the shared authors list, which the adapter reads, and the error listener turns the failure into
 * a toast. Tapping an author replaces the frame container with a GridFragment of that author's
 * posts and adds the change to the back stack.
 */
package com.cm3.allwrestling.comments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.cm3.allwrestling.adapters.AuthorListAdapter;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.app.AppFlags;
import com.cm3.allwrestling.model.FeedItem;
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

public class AuthorsFragment extends Fragment {

    private static final String TAG = AuthorsFragment.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;

    private FragmentActivity activity;
    private TextView noInternetView;
    private TextView noResultView;
    private ProgressBar progressBar;
    /**
     * Owned by this fragment but also held by the adapter; it is only cleared and appended in
     * place, never reassigned, so the adapter keeps seeing the current data.
     */
    private List<FeedItem> authors;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private AdView adView;


    public AuthorsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_authors, container, false);

        AppUtils.setupActivity(getActivity());

        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        // Don't Show the list and show the Loader while content is loading
        recyclerView.setVisibility(View.GONE);
        progressBar = (ProgressBar) view.findViewById(R.id.pbLoader);
        progressBar.setVisibility(View.VISIBLE);
        noInternetView = (TextView) view.findViewById(R.id.pbNoInternet);
        noInternetView.setVisibility(View.GONE);
        noResultView = (TextView) view.findViewById(R.id.pbNoResult);
        noResultView.setVisibility(View.GONE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adView = (AdView) view.findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        /*
           Init recycler view items list,
           adapter with the  list and
           set it to recycler view.
         */
        authors = new ArrayList<FeedItem>();
        // The adapter is built over the same list instance that refresh clears and loadAuthors
        // fills, so notifyDataSetChanged is enough to redraw it.
        adapter = new AuthorListAdapter(getActivity(), authors);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        if(AppFlags.RTL_LAYOUT == true){
            // Reverses item order for right-to-left layouts; with the flag false, the first author
            // is at the top.
            layoutManager.setReverseLayout(true);
        }
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the old rows before fetching, because loadAuthors appends and a refresh
                // would otherwise show every author twice.
                authors.clear();
                adapter.notifyDataSetChanged();
                loadAuthorsIfOnline();
            }
        });

        RecyclerItemClickListener.ItemClickListener itemClickListener = new RecyclerItemClickListener.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Positions from the click listener index the same list the adapter shows, so the
                // tapped row maps to this FeedItem.
                FeedItem author = authors.get(position);
                // The page title is the author's name followed by "'s posts"; the same text is set
                // on the action bar below so the two match.
                GridFragment fragment = GridFragment.newInstance(GridFragment.PageType.AUTHOR, author.getId().toString(), author.getName() + "'s posts");
                // Replacing the container and adding the transaction to the back stack lets the
                // Back button return to this author list.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, fragment)
                        .addToBackStack(null).setBreadCrumbTitle(0).commit();
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(author.getName() + "'s posts");
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), itemClickListener));
        loadAuthorsIfOnline();

        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept for onResume; the cast throws ClassCastException if the host is not a
        // FragmentActivity, and onResume further needs it to be an AppCompatActivity.
        this.activity = (FragmentActivity) activity;
    }

    /**
     * Refresh Action Bar Title while Fragment get Resumed
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) activity).getSupportActionBar()
                .setTitle("Authors");
    }

    private void loadAuthorsIfOnline() {
        // No request is made when offline: the loader and list are hidden, the no-internet text is
        // shown and any refresh spinner is stopped.
        Boolean isOnline = new NetworkChecker(getActivity()).isConnected();
            if (isOnline) {
                requestAuthors();
            } else {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noInternetView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
    }

    /**
     * Get Authors from server
     */
    private void requestAuthors() {
        // GET with no request body; headers, including the Authorization value from AppUtils, are
        // added by the getHeaders override below.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, "https://blog.example/wp-json/bp4a-api/v2/authors/", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // An answer that comes after the user has left has no screen to show.
                        if (getActivity() == null) return;

                        // A server reply with an "error" key shows that text as a toast and leaves
                        // the list hidden; any other reply is checked for "feed".
                        if (response != null) {
                            try {
                                if (response.has("error")) {
                                    String errorMessage = response.getString("error");
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            errorMessage, Toast.LENGTH_LONG).show();
                                    progressBar.setVisibility(View.GONE);
                                    swipeRefreshLayout.setRefreshing(false);
                                } else {
                                    // isNull is true both when "feed" is missing and when it is
                                    // JSON null, and either case shows the no-result text instead
                                    // of the list.
                                    if(response.isNull("feed")){
                                        progressBar.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.GONE);
                                        noResultView.setVisibility(View.VISIBLE);
                                    }else{
                                        loadAuthors(response);
                                    }

                                    // Stops the pull-to-refresh spinner whether feed was empty or
                                    // loaded.
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity().getApplicationContext(),
                                        getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            noResultView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors that arrive after the fragment has left its activity are dropped, since
                // the toasts and views below need it.
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // Without a network response (for example a timeout or no connection) this stays
                // null and the final branch shows the server-unavailable message.
                NetworkResponse networkResponse = error.networkResponse;
                String contentType = "";

                if (networkResponse != null && networkResponse.headers.size() > 0) {
                    if (networkResponse.headers.containsKey("Content-Type")) {
                        contentType = networkResponse.headers.get("Content-Type");
                   }
                }

                // A JSON error body such as {"code":"x","message":"y"} becomes the toast "x: y";
                // if the body lacks either key, the JSONException is only printed.
                if (networkResponse != null && networkResponse.data != null && contentType.contains("application/json")) {
                    // Decodes the raw body bytes with the platform default charset.
                    String jsonError = new String(networkResponse.data);
                    Log.d(TAG, jsonError);
                    try {
                        JSONObject json = new JSONObject(jsonError);
                        Toast.makeText(getContext(),
                                json.getString("code") + ": " + json.getString("message"), Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (networkResponse != null) {
                    // A non-JSON failure shows the HTTP status, for example "Status Code: 404",
                    // followed by Volley's message on the next line.
                    Toast.makeText(getContext(),
                            "Status Code: " + error.networkResponse.statusCode + "\n" + error.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(),
                            getString(R.string.server_unavailable), Toast.LENGTH_LONG).show();
                }
                VolleyLog.d(TAG, "Error: " + error.getMessage());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // These headers replace Volley's default headers for this request.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", AppUtils.getAuthorizationHeader());
                return headers;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Appends one FeedItem per element of "feed". ID, author, num_of_posts, description and
     * register_since are required. A missing key throws and ends parsing at that element, keeping
     * the items already added, which are still shown.
     */
    private void loadAuthors(JSONObject response) {
        try {

            JSONArray authorsArray = response.getJSONArray("feed");
            for (int i = 0; i < authorsArray.length(); i++) {
                // Each element is cast to JSONObject, so the feed must be an array of objects.
                JSONObject authorObj = (JSONObject) authorsArray.get(i);

                FeedItem item = new FeedItem();
                item.setId(authorObj.getInt("ID"));
                item.setName(authorObj.getString("author"));
                item.setPostCount(authorObj.getString("num_of_posts"));
                item.setDescription(authorObj.getString("description"));
                item.setRegisterSince(authorObj.getString("register_since"));
                // A missing or JSON-null avatar is stored as null.
                item.setAvatar(authorObj.isNull("avatar") ? null : authorObj.getString("avatar"));

                // add the author to the list
                authors.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // notify data changes to list adapter
        adapter.notifyDataSetChanged();
        // Runs even when parsing stopped early or the feed array was empty, so the list becomes
        // visible and the status views hide; an empty array shows an empty list rather than the
        // no-result text.
        progressBar.setVisibility(View.GONE);
        noInternetView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    static String getLogTag() {
        return TAG;
    }
}
