/*
 * Fragment that lists bookmarked posts read from a local database cursor. onCreateView sets up the
 * views, calls initLoad to fill the posts list at once, and wires swipe-to-refresh, item taps and
 * a scroll listener. initLoad calls loadPage, which calls loadBookmarks; that method appends one
 * Story per cursor row and then schedules an adapter refresh. Tapping a post opens
 * PostViewActivity, and protected posts are passed to AppUtils.openProtectedPost instead of being
 * started directly.
 */
package com.cm3.allwrestling.comments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm3.allwrestling.R;
import com.cm3.allwrestling.activities.PostViewActivity;
import com.cm3.allwrestling.adapters.PostListAdapter;
import com.cm3.allwrestling.model.Story;
import com.cm3.allwrestling.util.AppUtils;
import com.cm3.allwrestling.util.NetworkChecker;
import com.cm3.allwrestling.util.RecyclerItemClickListener;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class BookmarksFragment extends Fragment {
    private static final String TAG = BookmarksFragment.class.getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noInternetView;
    private TextView noResultView;
    private ProgressBar progressBar;
    /**
     * Shared with the adapter and filled in place; loadBookmarks appends, so it must be cleared
     * before a reload, as onRefresh does.
     */
    private List<Story> posts;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Read by the scroll listener to block a new page load while one is flagged as running.
     */
    private boolean loading = true;
    private int currentPage;
    private int totalPages;
    private NetworkChecker networkChecker;
    private CoordinatorLayout coordinatorLayout;
    Context context;
    private AdView adView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.lv);

        context = getActivity();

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
        posts = new ArrayList<>();
        // The adapter holds this list instance, so later changes to posts are shown after
        // notifyDataSetChanged.
        adapter = new PostListAdapter(getActivity(), posts, R.layout.listview_item);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // This first load runs before swipeRefreshLayout is assigned on the next line;
        // setRefreshing catches the resulting exception, so the call is harmless here.
        initLoad();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary_dark);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                posts.clear();
                adapter.notifyDataSetChanged();
                // Resets both paging counters together before reloading page 1.
                currentPage = totalPages = 1;
                initLoad();
            }
        });

        RecyclerItemClickListener.ItemClickListener itemClickListener = new RecyclerItemClickListener.ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                Story post = posts.get(position);
                // Header rows are skipped; only real posts open a detail screen.
                if (!post.isHeader()) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PostViewActivity.class);
                    // The post id goes out with a "P" prefix, so id 42 is sent as "P42".
                    intent.putExtra("post_id", "P" + post.getId());
                    intent.putExtra("post_title", post.getTitle());
                    if(post.isProtected()){
                        AppUtils.openProtectedPost(context, post.getPassword(), intent);
                    }else{
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        };


        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), itemClickListener));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                if (loading) {
                    //Continue

                } else if (lastVisibleItemPosition == totalItemCount - 1) {
                    // A new page is loaded only when no load is flagged, the last item is visible
                    // and currentPage is still below totalPages.
                    if (currentPage < totalPages) {
                        currentPage++;
                        //Display Progress Bar
                        setRefreshing(true);
                        // New Request
                        loadPage(currentPage);
                    }
                }
            }
        });
        return view;
    }

    private void initLoad() {
        networkChecker = new NetworkChecker(getActivity());
        loadPage(1);
    }

    private void loadPage(int page) {
        loading = true;
        setRefreshing(false);
        loading = false;
        loadBookmarks();
    }

    /**
     * Swallows any exception, including the one raised while swipeRefreshLayout is still null.
     */
    private void setRefreshing(Boolean enable) {
        try {
            swipeRefreshLayout.setRefreshing(enable);
        } catch (Exception ignored) {

        }
    }

    private void loadBookmarks() {

        Cursor result = AppUtils.getBookmarks(context);

        // The count check is needed because the do-while reads a row before testing moveToNext, so
        // an empty cursor must skip the loop entirely.
        if(result.getCount()!=0){
            result.moveToFirst();
            do {
                Story story = new Story();
                // The fixed indexes follow the column order of the bookmarks table in
                // DatabaseHelper: 1 post_id, 2 name, 3 category, 4 description, 5 image, 6 url, 7
                // timestamp.
                story.setId(result.getInt(1));
                story.setTitle(result.getString(2));
                story.setCategory(result.getString(3));
                story.setImage(result.isNull(5) ? null : result.getString(5));
                story.setDescription(result.getString(4));
                story.setAuthor(null);
                story.setTimeStamp(result.getString(7));
                // The stored description also serves as the content, because no separate content
                // column is read.
                story.setContent(result.getString(4));
                story.setUrl(result.getString(6));
                Boolean isProtected = false;
                // is_protected is an INTEGER column read as text, so a stored 1 compares equal to
                // "1"; any other value leaves the post unprotected.
                if(result.getString(result.getColumnIndex("is_protected")).equals("1")){
                    isProtected = true;
                }
                story.setProtected(isProtected);
                story.setPassword(result.getString(result.getColumnIndex("post_password")));
                posts.add(story);

            }while (result.moveToNext());
        }
        // Closing releases the cursor; it is not used again after this.
        result.close();

        refreshAdapter();
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

    }

    private void refreshAdapter() {
        // Posts the notify onto the looper of the calling thread, here the main thread, so the
        // redraw happens on the next pass of its message loop.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Refresh Action Bar Title while Fragment get Resumed
     */
    @Override
    public void onResume() {
        // Restores the bookmarks title whenever this fragment comes back to the foreground, for
        // example after Back from a pushed screen.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(R.string.my_bookmark);
    }
}
