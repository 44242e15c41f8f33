/*
 * Hosts the app's main screen: a navigation drawer whose entries come from the app database, a
 * content frame that shows one fragment at a time, a search box, banner and interstitial ads and a
 * contact button. onCreate wires the views in order, then setupNavigationHeader fills the drawer
 * and records each entry in menuEntries so that displayView can later turn a drawer item id back
 * into its entry. Drawer taps go through onNavigationItemSelected to displayView, which either
 * swaps in a list fragment or starts a page or external-link activity. Search, bookmarks and
 * authors replace the frame directly, and Back pops these fragment transactions until only the
 * first one is left, then asks before leaving.
 */
package com.cm3.allwrestling.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm3.allwrestling.R;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.comments.AuthorsFragment;
import com.cm3.allwrestling.comments.BookmarksFragment;
import com.cm3.allwrestling.comments.GridFragment;
import com.cm3.allwrestling.comments.LatestPostFragment;
import com.cm3.allwrestling.model.Category;
import com.cm3.allwrestling.util.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Activity basis for side menu and content view
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "asdf " + MainActivity.class.getSimpleName();
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Drawer menu, taken from navigationView in setupNavigationHeader; its items are added at run
     * time rather than inflated.
     */
    private Menu menu;
    /**
     * List read from the database, either the custom menu or the categories depending on menu
     * mode; copied item by item into menuEntries.
     */
    private List<Category> menuItems;
    /**
     * Drawer item currently checked; starts as Home, is replaced in onNavigationItemSelected and
     * unchecked before Back pops a fragment, so it must be set before either runs, which
     * setupNavigationHeader does.
     */
    private MenuItem selectedMenuItem;
    private SearchView searchView;
    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Entries in drawer order; index i belongs to the drawer item whose id is i + 2, and
     * displayView relies on that match.
     */
    private ArrayList<Category> menuEntries = new ArrayList<>();
    /**
     * Kind of content last shown (Recent, Home, Other or Search), set by displayView and by search
     * submit.
     */
    private String sectionTitle = "";
    /**
     * Added to every drawer item id built in setupNavigationHeader; at 0 the ids are -1, 0, and 2
     * upward.
     */
    private int menuOffset = 0;
    /**
     * Position displayView opens on a plain launch; onCreate sets it to 0 (Home), while -1 would
     * open Recent.
     */
    private int defaultPosition = 1;

    /**
     * Create an instance of the given Fragment
     */
    private void displayView(int position, String headerText) {
        // Maps a drawer position to content: -1 is Recent, 0 is Home, and any other value reads
        // menuEntries at position - 2, so valid positions are -1, 0 and 2 through
        // menuEntries.size() + 1. Category, taxonomy and post_tag entries become a GridFragment of
        // that kind, page and custom entries start an activity instead, and an entry of any other
        // type leaves both flags false and no fragment, which ends in the error toast.
        Log.i(TAG, "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber()+" displayView position " + position + " headerText " + headerText);
        Fragment fragment = null;
        Category menuItem = null;
        Boolean openInternalPageActivity = false;
        Boolean openExternalPageActivity = false;
        switch (position) {
            case -1:
                sectionTitle = "Recent";
                fragment = GridFragment.newInstance(GridFragment.PageType.RECENT, null, getString(R.string.recently_added));
                break;
            case 0:
                sectionTitle = "Home";
                fragment = new LatestPostFragment();
                Log.i(TAG, "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber()+" fragment "+ fragment);
                break;
            default:
                sectionTitle = "Other";
                // Menu ids of the categories start at 2, after Home and Recent
                Integer key = position - 2;
                // Example: position 3 reads index 1, the second entry added to the drawer.
                menuItem = menuEntries.get(key);
                Log.d(TAG, String.valueOf(position));
                Log.d(TAG, menuItem.getType());
                Log.i(TAG, "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());

                if (menuItem.getType().equals("category")) {
                    fragment = GridFragment.newInstance(GridFragment.PageType.CATEGORY, menuItem.getId(), menuItem.getName());
                } else if (menuItem.getType().equals("taxonomy")) {
                    fragment = GridFragment.newInstance(GridFragment.PageType.TAXONOMY, menuItem.getId(), menuItem.getName());
                } else if (menuItem.getType().equals("post_tag")) {
                    fragment = GridFragment.newInstance(GridFragment.PageType.POST_TAG, menuItem.getId(), menuItem.getName());
                } else if (menuItem.getType().equals("page")) {
                    openInternalPageActivity = true;
                } else if (menuItem.getType().equals("custom")) {
                    openExternalPageActivity = true;
                }
        }

        // don't set title for special pages
        if (!openInternalPageActivity && !openExternalPageActivity) {
            // For an entry of unknown type the title is still set, even though only the error
            // toast follows.
            setToolbarTitle(headerText);
        }
        Log.i(TAG, "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (fragment != null) {
            Log.i(TAG, "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
            // Every fragment shown here goes on the back stack, the one opened on launch included,
            // which onBackPressed counts on; the breadcrumb title keeps the position as text, such
            // as "3".
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment)
              .addToBackStack(null)
              .setBreadCrumbTitle(String.valueOf(position)).commit();
        } else {
            Intent intent;
            if (openInternalPageActivity) {
                Log.i(TAG, "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                intent = new Intent();
                intent.setClass(MainActivity.this, PagesActivity.class);
                // Page ids are prefixed with P, so an id of 42 is sent to PagesActivity as "P42"
                // under post_id, with the entry name under post_title.
                intent.putExtra("post_id", "P" + menuItem.getId());
                intent.putExtra("post_title", menuItem.getName());
                startActivity(intent);
            } else if (openExternalPageActivity) {
                Log.i(TAG, "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                intent = new Intent();
                intent.setClass(MainActivity.this, ExternalPageActivity.class);
                // A custom entry keeps its link in the slug field, which is passed on as httpURL.
                intent.putExtra("httpURL", menuItem.getSlug());
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "Error in creating fragment", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Needs the Toolbar to be set as action bar first; onCreate does so before any call can reach
     * here.
     */
    private void setToolbarTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Closes the drawer and shows the social page in the content frame. This transaction is not
     * added to the back stack, so Back after it acts on the entries already stacked.
     */
    private void displaySocialFragment(CharSequence title, String httpURL) {
        SocialFragment fragment = SocialFragment.newInstance(httpURL);
        if (fragment != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
            setToolbarTitle(title);
        } else {
            Toast.makeText(getApplicationContext(), "Error in creating social fragment", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run after navigationView is assigned, and only once. Fills the drawer header (icon,
     * name, version, four social buttons) and then builds the drawer menu from the database,
     * setting selectedMenuItem to Home along the way.
     */
    private void setupNavigationHeader() {
        View headerLayout = navigationView.getHeaderView(0);
        Button buttonFacebook = (Button) headerLayout.findViewById(R.id.facebook_btn);
        Button buttonTwitter = (Button) headerLayout.findViewById(R.id.twitter_btn);
        Button buttonYoutube = (Button) headerLayout.findViewById(R.id.youtube_btn);
        Button buttonInstagram = (Button) headerLayout.findViewById(R.id.instagram_btn);
        TextView appName = (TextView) headerLayout.findViewById(R.id.appName);
        TextView appVersionBuild = (TextView) headerLayout.findViewById(R.id.appVersionBuild);
        ImageView appDrawerIcon = (ImageView) headerLayout.findViewById(R.id.appIcon);
        appDrawerIcon.setImageResource(R.drawable.drawer_icon);
        appName.setText(R.string.app_name);

        // If the package lookup fails, the version text keeps whatever the layout gives it.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionBuild.setText("Version " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException ignored) {

        }

        // Each button opens its page inside the app through displaySocialFragment, with a fixed
        // address and a title from string resources.
        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaySocialFragment(getString(R.string.follow_facebook), "https://www.facebook.com/examplepage/");
            }
        });

        buttonTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaySocialFragment(getString(R.string.follow_twitter), "https://twitter.com/ExampleAccount");
            }
        });

        buttonYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaySocialFragment(getString(R.string.follow_youtube), "https://www.youtube.com/c/ExampleChannel/");
            }
        });

        buttonInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displaySocialFragment(getString(R.string.follow_instagram), "https://www.instagram.com/examplepage/");
            }
        });

        // Dynamic Side Menu
        menu = navigationView.getMenu();

        // Change Category list when menu_custom enabled
        if (AppController.getInstance().getAppDatabase().getMenuMode().equals("custom_menu")) {
            menuItems = AppController.getInstance().getAppDatabase().getCustomMenu();
        } else {
            // Any mode other than custom_menu falls back to the plain category list.
            menuItems = AppController.getInstance().getAppDatabase().getCategories();
        }

        // Add Base menu items
        // -- 0 Home
        selectedMenuItem = menu.add(0, 0+menuOffset, 1, getString(R.string.home)).setChecked(true);
        // -- -1 Recently Added
        menu.add(0, -1+menuOffset, 1, getString(R.string.recently_added)).setChecked(false);

        // Add remaining categories
        Integer mId = 2+menuOffset;
        // Ids run 2, 3, 4 and so on in list order, skipping 1, so displayView can map an id back
        // to menuEntries by subtracting 2. Each item is titled with cat.getName(). An empty list
        // leaves only Home and Recent. This runs once per activity, and a second call would add
        // duplicate drawer items.
        for (Category cat : menuItems) {
            menuEntries.add(cat);
            menu.add(0, mId, 1, cat.getName());
            mId = mId + 1;
        }

        // Force list menu update
        int nCount = navigationView.getChildCount();
        // Walks the NavigationView's children and tells the adapter behind any ListView child to
        // redraw, so the items just added appear. The casts assume that ListView's adapter is a
        // HeaderViewListAdapter wrapping a BaseAdapter; with no ListView child, the loop does
        // nothing.
        for (int i = 0; i < nCount; i++) {
            View nchild = navigationView.getChildAt(i);
            if (nchild != null && nchild instanceof ListView) {
                ListView listView = (ListView) nchild;
                HeaderViewListAdapter hAdapter = (HeaderViewListAdapter) listView.getAdapter();
                BaseAdapter bAdapter = (BaseAdapter) hAdapter.getWrappedAdapter();
                bAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Gives the dialog's anonymous listener a way to run the base class Back handling, since super
     * inside that listener would refer to the listener's own class.
     */
    public void callSuperOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * Three cases: an open drawer is only closed; more than one back stack entry pops the latest;
     * otherwise the exit dialog asks first. Since the first screen is itself a back stack entry, a
     * count of 1 means only that screen is left, and popping it would empty the frame.
     */
    @Override
    public void onBackPressed() {
        // Go Back: called when drawer is open
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            int c = getSupportFragmentManager().getBackStackEntryCount();
            Log.d(TAG, "Count: " + c);
            if (c > 1) {
                // Uncheck previously selected navigation item before display fragment from back stack
                selectedMenuItem.setChecked(false);
                // The drawer item of the fragment being returned to is not re-checked here.
                getSupportFragmentManager().popBackStack();
            } else {
                new AlertDialog.Builder(this, R.style.AlertDialogCustom_Destructive)
                        .setTitle(R.string.exit_title)
                        .setMessage(R.string.exit_message)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Yes runs the base Back handling and then finishes the activity;
                                // No only closes the dialog.
                                callSuperOnBackPressed();
                                finish();
                            }
                        }
                ).create().show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer layout
        drawerLayout.dispatchConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_main);
        // Open Home on launch
        defaultPosition = Boolean.TRUE.booleanValue() ? 0 : -1;

        AppUtils.setupActivity(this);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // From here getSupportActionBar returns this toolbar, which setToolbarTitle depends on.
        setSupportActionBar(toolbar);
        Log.i(TAG, "Line " + Thread.currentThread().getStackTrace()[2].getLineNumber());

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open contact form
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ContactActivity.class);
                startActivity(intent);
            }
        });
        // Floating Action Button to leave space at bottom for banner
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        // Margins are in pixels: 10 left and right, 80 at the bottom.
        p.setMargins(10, 0, 10, 80);
        fab.setLayoutParams(p);

        /* Add Mobile AdMob */
        adView = (AdView) findViewById(R.id.adViewFrontPage);
        Log.i(TAG, "AdMob");

        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.unit_id_interstitial));
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialAdRequest);

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        // Show adView after it has been loaded
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(TAG, "add loaded");
                super.onAdLoaded();
                // The banner becomes visible only once an ad has loaded; if loading fails it stays
                // as the layout sets it.
                adView.setVisibility(View.VISIBLE);
            }
        });

        // The drawerLayout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation button, and syncState draws that
        // button to match the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.app_name,
                R.string.app_name
        );
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // The navigationView
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer taps arrive in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // Runs after navigationView is set and before the first displayView; it also sets
        // selectedMenuItem, which Back and drawer taps need.
        setupNavigationHeader();

        // When orientation changed, fragments are retained
        if (savedInstanceState == null) {
            int displayViewPosition;
            String displayViewTitle;
            // Launch extras are read as strings; if intent_cat_name is absent, the toolbar title
            // is set to null.
            if (getIntent().getExtras() == null || getIntent().getExtras().getString("intent_cat_id") == null) {
                // This is default starting Fragment when app launches, also when other extras
                // (a notification's, say) come without intent_cat_id
                displayViewPosition = defaultPosition;
                displayViewTitle = getString(R.string.home);
            } else {
                // The id is a drawer position, so "2" opens the first menu entry, and a
                // non-numeric id throws NumberFormatException.
                // Open the menu entry passed in the intent extras
                displayViewPosition = Integer.valueOf(getIntent().getExtras().getString("intent_cat_id"));
                displayViewTitle = getIntent().getExtras().getString("intent_cat_name");
            }
            displayView(displayViewPosition, displayViewTitle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // SearchManager supplies the searchable configuration for this activity, attached at the
        // end of this method.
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
                // Submit sets the title, collapses and clears the search box, then shows
                // SearchFragment for the query on the back stack. It bypasses displayView, so the
                // checked drawer item stays checked.
                setToolbarTitle("Search Results for: " + searchQueryText);
                searchView.onActionViewCollapsed();
                searchView.setQuery("", false);
                searchView.clearFocus();
                menu.findItem(R.id.action_search).collapseActionView();

                sectionTitle = "Search";

                Fragment objFragment = SearchFragment.newInstance(searchQueryText);
                if (objFragment != null) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objFragment)
                            .addToBackStack(null)
                            .setBreadCrumbTitle(0).commit();
                } else {
                    Toast.makeText(getApplicationContext(), "Error in creating search fragment", Toast.LENGTH_LONG).show();
                }

                // True marks the submit as handled, so SearchView does not also launch its default
                // search intent.
                return true;
            }
        });

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The item id doubles as the displayView position, so Home (0), Recent (-1) and entries (2
     * upward) are routed by id alone; returning true keeps the tapped item shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        // Set previous selected menu item unchecked
        selectedMenuItem.setChecked(false);
        // Select the current item
        item.setChecked(true);
        selectedMenuItem = item;
        displayView(item.getItemId(), item.getTitle().toString());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.menu_settings) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.menu_bookmarks) {
            // Bookmarks and authors replace the frame and join the back stack like displayView's
            // fragments, but leave the drawer selection and sectionTitle unchanged.
            Fragment objFragment = new BookmarksFragment();
            drawerLayout.closeDrawer(GravityCompat.START);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objFragment)
                .addToBackStack(null)
                .setBreadCrumbTitle(0).commit();
            setToolbarTitle(getString(R.string.my_bookmark));
            return true;
        } else if (item.getItemId() == R.id.menu_authors) {
            Fragment objFragment = new AuthorsFragment();
            drawerLayout.closeDrawer(GravityCompat.START);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, objFragment)
                    .addToBackStack(null)
                    .setBreadCrumbTitle(0).commit();
            setToolbarTitle(getString(R.string.action_authors));
            return true;
        }

        // Any other item id goes to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
