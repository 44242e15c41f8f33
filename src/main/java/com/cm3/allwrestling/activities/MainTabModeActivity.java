/*
 * Shows the main content as swipeable tabs instead of a drawer: setupViewPager builds one page per
 * list from the app database, and TabLayout takes its tab titles from that adapter. Search,
 * bookmarks and authors are shown in a separate frame inside contentLayout, and setSearchMode
 * hides the pager and tabs while that frame is visible. The searchActive flag records that this
 * overlay is up, and onBackPressed first drops back to the tabs before offering the exit dialog.
 */
package com.cm3.allwrestling.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cm3.allwrestling.R;
import com.cm3.allwrestling.adapters.MainPagerAdapter;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.comments.AuthorsFragment;
import com.cm3.allwrestling.comments.BookmarksFragment;
import com.cm3.allwrestling.comments.GridFragment;
import com.cm3.allwrestling.comments.LatestPostFragment;
import com.cm3.allwrestling.model.Category;

import java.util.List;

public class MainTabModeActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private String pageTitle = "";
    /**
     * True while the overlay frame is visible, whether it holds search results, bookmarks or
     * authors; set by the search and menu handlers, cleared by Back.
     */
    private Boolean searchActive = false;

    private SearchView searchView;
    private MainPagerAdapter pagerAdapter;
    private List<Category> menuEntries;
    /**
     * Set only when the plain categories are used, which puts a Featured tab first.
     */
    private Boolean featuredEnabled = false;

    /**
     * Holds frame_container for overlay fragments; visible only while searchActive is true.
     */
    private RelativeLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabmode);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        contentLayout = (RelativeLayout) findViewById(R.id.rLayout);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager needs its adapter before setupWithViewPager, which builds one tab per page
        // from the adapter's titles.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // applyTranslucentStatusBar checks for Lollipop itself, so on KitKat this call changes
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applyTranslucentStatusBar();
        }
    }

    /**
     * Adds a tab for each menu entry
     */
    private void setupViewPager(ViewPager viewPager) {
        // Tab order follows the order of addFragment calls below.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        // Change Category list when menu_custom enabled
        if (AppController.getInstance().getAppDatabase().getMenuMode().equals("custom_menu")) {
            menuEntries = AppController.getInstance().getAppDatabase().getCustomMenu();
        } else {
            featuredEnabled = true;
            menuEntries = AppController.getInstance().getAppDatabase().getCategories();
        }

        if (featuredEnabled) {
            pagerAdapter.addFragment(new LatestPostFragment(), "Featured");
        }

        pagerAdapter.addFragment(GridFragment.newInstance(GridFragment.PageType.RECENT, null, getString(R.string.recently_added)), "Recent");

        // Three categories give five tabs: Featured, Recent, then the three categories. A custom
        // menu of two pages and one category gives two tabs: Recent and the category. Pages and
        // custom links are skipped, so tab positions do not line up with menuEntries. Tabs are
        // titled with cat.getName().
        for (Category cat : menuEntries) {
            if (cat.getType().equals("category")) {
                pagerAdapter.addFragment(GridFragment.newInstance(GridFragment.PageType.CATEGORY, cat.getId(), cat.getName()), cat.getName());
            } else if (cat.getType().equals("taxonomy")) {
                pagerAdapter.addFragment(GridFragment.newInstance(GridFragment.PageType.TAXONOMY, cat.getId(), cat.getName()), cat.getName());
            } else if (cat.getType().equals("post_tag")) {
                pagerAdapter.addFragment(GridFragment.newInstance(GridFragment.PageType.POST_TAG, cat.getId(), cat.getName()), cat.getName());
            } else if (cat.getType().equals("page")) {
                // pages get no tab
            } else if (cat.getType().equals("custom")) {
                // custom links get no tab
            }
        }

        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the shown one alive, so nearby tabs are not
        // rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * hide viewer and tab layout if search mode is enabled.
     * @param isSearchActive whether the search content is shown
     */
    private void setSearchMode(Boolean isSearchActive) {
        // A null argument counts as false and shows the tabs.
        if (Boolean.TRUE.equals(isSearchActive)) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Colors the status bar with the dark primary color
     */
    private void applyTranslucentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Clearing translucency and enabling system bar backgrounds is needed for
            // setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }
    }

    /**
     * Lets the dialog's anonymous listener reach the base class Back handling, which super inside
     * the listener cannot.
     */
    public void callSuperOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first hides the overlay and shows the tabs again; the overlay's back stack entries
        // are not popped here, only hidden. Only with no overlay up does Back offer to exit.
        if (Boolean.TRUE.equals(searchActive)) {
            searchActive = false;
            setSearchMode(searchActive);
        } else {
                new AlertDialog.Builder(this, R.style.AlertDialogCustom_Destructive)
                        .setTitle(R.string.exit_title)
                        .setMessage(R.string.exit_message)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callSuperOnBackPressed();
                                finish();
                            }
                        }
                ).create().show();
        }
    }

    /**
     * Inflates the main menu and sets up search
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();

        // Search Click Listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String queryText) {
                // Returning false leaves typing to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String searchQueryText) {
                searchView.onActionViewCollapsed();
                searchView.setQuery("", false);
                searchView.clearFocus();
                menu.findItem(R.id.action_search).collapseActionView();

                // searchActive is set only when the fragment exists, so a failed creation leaves
                // the tabs showing alongside the error toast.
                SearchFragment objFragment = SearchFragment.newInstance(searchQueryText);
                if (objFragment != null) {
                    searchActive = true;
                    // frame_container sits inside contentLayout, so the setSearchMode call right
                    // after the commit is what reveals the results.
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objFragment)
                            .addToBackStack(null)
                            .setBreadCrumbTitle(0).commit();
                    setSearchMode(searchActive);
                } else {
                    Toast.makeText(getApplicationContext(), "Error in creating search fragment", Toast.LENGTH_LONG).show();
                }

                return true;
            }
        });

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handler for clicks on options menu inside MainTabModeActivity
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.menu_settings) {
            Intent intent = new Intent();
            intent.setClass(MainTabModeActivity.this, SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.menu_bookmarks) {
            BookmarksFragment objFragment = new BookmarksFragment();
            // Bookmarks and authors reuse the search overlay and its flag, so Back from them also
            // returns to the tabs.
            searchActive = true;
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objFragment)
                    .addToBackStack(null)
                    .setBreadCrumbTitle(0).commit();
            setSearchMode(searchActive);
            return true;
        } else if (item.getItemId() == R.id.menu_authors) {
            AuthorsFragment objFragment = new AuthorsFragment();
            searchActive = true;
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objFragment)
                    .addToBackStack(null)
                    .setBreadCrumbTitle(0).commit();
            setSearchMode(searchActive);
            return true;
        }

        // Any other item id goes to the base class.
        return super.onOptionsItemSelected(item);
    }
}
