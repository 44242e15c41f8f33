/*
 * Runs the launch gate before the main UI. onCreate shows the app version and calls
 * checkConnection. When online, fetchCategories sends an authorized GET, saves categories,
 * featured categories, custom menu and menu mode to the app database, and opens the next screen.
 * When offline, it waits three seconds and proceeds if a custom menu is cached, or otherwise shows
 * an Exit/Re-check dialog that can call checkConnection again. Every fetch outcome ends in
 * finish(), and openNextScreen picks IntroScreen on first launch, otherwise MainActivity.
 */
package com.cm3.allwrestling.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cm3.allwrestling.R;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.model.Category;
import com.cm3.allwrestling.util.AppUtils;
import com.cm3.allwrestling.util.NetworkChecker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    /**
     * Separate tag for the step-tracing log lines, distinct from TAG.
     */
    private static final String DEBUG_TAG = "asdf "+SplashActivity.class.getSimpleName();
    NetworkChecker networkChecker;
    /**
     * Boxed flag overwritten on every checkConnection call.
     */
    Boolean connected = false;
    private  FirebaseAnalytics firebaseAnalytics;

    /**
     * Checks the internet connectivity.
     */
    public void checkConnection() {
        // A new checker per call, so a Re-check from the dialog reads the current network state.
        networkChecker =  new NetworkChecker(getApplicationContext());
        connected = networkChecker.isConnected();

        //If connected then fetch the categories, otherwise use cached data or show the message
        if(connected){
            Log.i(DEBUG_TAG,"asdf3");

            fetchCategories();}
        else{
            // Offline launch proceeds only when getCustomMenu returns non-null; categories and
            // menu mode are not checked.
            if(AppController.getInstance().getAppDatabase().getCustomMenu()!=null){
                // load cached data
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openNextScreen();
                        finish();
                    }
                }, 3 * 1000);
            }else{
                showErrorDialog(this, getString(R.string.no_internet),
                        getString(R.string.no_internet_message), false);
            }
        }
    }

    /**
     * If there is no internet connectivity the popup the message.
     * @param context
     * @param title
     * @param message
     * @param canRetry
     */
    public void showErrorDialog(Context context, String title, String message, Boolean canRetry){

        // Exit closes the splash; Re-check reruns checkConnection, which may show a fresh dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom_Destructive);

        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();

            }
        }).setNegativeButton("Re-check", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Re-check runs before the dialog is cancelled, so any new dialog or request
                // starts while this one closes.
                checkConnection();
                dialog.cancel();

            }
        });

        builder.setTitle(title).setMessage(message).create().show();

    }

    /**
     * Fetching categories from the server.
     * This method sends a get request to the mentioned url and stores the categories,
     * featured categories, custom menu and menu mode from the returned JSON object.
     */
    public void fetchCategories (){
        // The current-time query parameter makes each request URL unique, so no earlier response
        // is reused; setShouldCache(false) below also keeps this response out of Volley's cache.
        final String url ="https://api.example/wp-json/bp4a-api/v2/categories/?t="+ System.currentTimeMillis();
        Log.i(DEBUG_TAG,"asdf4 "+url);
        Log.i(DEBUG_TAG, "Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Fresh lists for each response, so the saved lists hold only this
                        // response's entries.
                        List<Category> categories = new ArrayList<Category>();
                        List<Category> featuredCategories = new ArrayList<Category>();
                        List<Category> customMenus = new ArrayList<Category>();

                        Log.i(DEBUG_TAG, "Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());

                        try {
                            // Check for error node in json
                            if (response.has("error")) {

                                String error = response.getString("error");
                                Toast.makeText(getApplicationContext(), error,
                                        Toast.LENGTH_LONG).show();

                            } else {

                                Log.i(DEBUG_TAG, "Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+response);
                                // "categories" is required. If it is missing, getJSONArray throws,
                                // and the catch below shows a toast and closes the splash.
                                JSONArray cats = response.getJSONArray("categories");
                                Log.i(DEBUG_TAG, "Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+" "+cats);

                                // Every entry needs "term_id" and "name", or getString throws; the
                                // type is fixed to "category".
                                for (int i = 0; i < cats.length(); i++) {
                                    JSONObject catObj = (JSONObject) cats.get(i);

                                    String strId = catObj.getString("term_id");
                                    String strName = catObj.getString("name");
                                    Category category = new Category();
                                    category.setId(strId);
                                    category.setName(strName);
                                    category.setType("category");
                                   categories.add(category);
                                }
                                AppController.getInstance().getAppDatabase().setCategories(categories);

                                // featured categories
                                if (!response.isNull("featured_categories")) {
                                    JSONArray featured = response.getJSONArray("featured_categories");
                                    for (int i = 0; i < featured.length(); i++) {
                                        JSONObject featureCat = (JSONObject) featured.get(i);

                                        String strId = featureCat.getString("term_id");
                                        String strName = featureCat.getString("name");
                                        Category category = new Category();
                                        category.setId(strId);
                                        category.setName(strName);
                                        category.setType("category");
                                        featuredCategories.add(category);

                                    }
                                }
                                AppController.getInstance().getAppDatabase().setFeaturedCategories(featuredCategories);

                                // custom menu
                                if (!response.isNull("custom_menu")) {
                                    JSONArray menu = response.getJSONArray("custom_menu");
                                    for (int i = 0; i < menu.length(); i++) {
                                        JSONObject menuObj = (JSONObject) menu.get(i);

                                        String strId = menuObj.getString("term_id");
                                        String strName = menuObj.getString("name");
                                        String strType = menuObj.getString("type");
                                        String slug = menuObj.getString("url");

                                        Category category = new Category();
                                        category.setId(strId);
                                        category.setName(strName);
                                        category.setType(strType);
                                        category.setSlug(slug);

                                        customMenus.add(category);
                                    }
                                }
                                AppController.getInstance().getAppDatabase().setCustomMenu(customMenus);

                                // menu mode
                                String menuMode = response.getString("menu_mode");
                                AppController.getInstance().getAppDatabase().setMenuMode(menuMode);

                                // The next screen opens only on this success path; finish()
                                // follows for both this and the error-node branch.
                                openNextScreen();

                            }
                            finish();
                        } catch (JSONException e) {
                            // On a parse failure the splash shows the toast and closes, as it
                            // does on a network failure.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.unknown_error),
                                    Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String json = null;
                String contentType = "";
                NetworkResponse response = error.networkResponse;

                // The header lookup uses the exact key "Content-Type"; without headers, the
                // content type stays empty and the body is never parsed.
                if(response !=null && response.headers.size()>0){
                    if(response.headers.containsKey("Content-Type")){
                        contentType = response.headers.get("Content-Type");
                    }
                }else{
                    contentType = "";
                }

                // Three outcomes: no response shows server_unavailable, a non-JSON response shows
                // its status code and message, and a JSON body shows "code: message", e.g.
                // {"code":"bad","message":"denied"} becomes "bad: denied".
                if(response == null || response.data == null || !contentType.contains("application/json")){
                    if(response != null){
                        String message = "Status Code: "+String.valueOf(error.networkResponse.statusCode)
                                +"\n"+error.getMessage();
                        Log.i(DEBUG_TAG, "Line "+Thread.currentThread().getStackTrace()[2].getLineNumber()+" "+message);
                        Toast.makeText(getApplicationContext(), message,Toast.LENGTH_LONG).show();
                    }else{
                        Log.i(DEBUG_TAG, "Line "+Thread.currentThread().getStackTrace()[2].getLineNumber());
                        Toast.makeText(getApplicationContext(), getString(R.string.server_unavailable),Toast.LENGTH_LONG).show();
                    }
                }else{
                    // The bytes are decoded with the platform default charset.
                    String errorBody = new String(response.data);
                    Log.d(TAG, errorBody);
                    try {
                        JSONObject jsonOb = new JSONObject(errorBody);
                        json = jsonOb.getString("code") + ": " +jsonOb.getString("message") ;
                        Toast.makeText(getApplicationContext(),json,Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();}
                }

                // Every error path closes the splash; there is no automatic retry.
                finish();
            }

        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls this when building the request; the Authorization value comes from
                // AppUtils.getAuthorizationHeader.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                String basicAuth = AppUtils.getAuthorizationHeader();
                headers.put("Authorization", basicAuth);
                return headers;
            }

        };

        jsonReq.setShouldCache(false);

        // Making the request
        AppController.getInstance().addToRequestQueue(jsonReq);

    }

    /**
     * Opens the intro screen on the first launch, otherwise the main screen.
     */
    protected void openNextScreen(){
        // Only starts the next activity; callers call finish() themselves.
        Intent i= null;

        if (AppController.getInstance().getAppDatabase().isFirstTimeLaunch()) {
            i = new Intent(getApplicationContext(), IntroScreen.class);
        } else {
            i = new Intent(getApplicationContext(), MainActivity.class);
        }
        startActivity(i);

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "asdf");

        setContentView(R.layout.activity_splash);

        AppUtils.setupActivity(this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);


        TextView versionName=(TextView)findViewById(R.id.AppVersion);
        // If the package lookup fails, the exception is swallowed and the version text stays as
        // the layout set it.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionName.setText(String.format(getString(R.string.version), version));
        } catch (PackageManager.NameNotFoundException e) {
        }


         // Because this runs in onCreate, a recreated activity repeats the connection check and
         // fetch.
         checkConnection();
        Log.i(DEBUG_TAG, "asdf after check internet...");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Visibility reporting is paired with reportActivityStop in onStop.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
