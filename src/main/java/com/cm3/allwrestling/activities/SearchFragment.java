package com.cm3.allwrestling.activities;

import com.cm3.allwrestling.comments.GridFragment;

/**
 * The posts that match a search query, listed, paged and cached as GridFragment lists them.
 */
public class SearchFragment extends GridFragment {

    public static SearchFragment newInstance(String query) {
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(GridFragment.newInstance(PageType.SEARCH, query, "Search Results for: " + query).getArguments());
        return fragment;
    }
}
