/*
 * Application subclass that holds process-wide helpers and hands them out through a static
 * instance. onCreate stores that instance, may switch the locale, creates the AppPreferences
 * object and starts Mobile Ads. A Volley request queue, an ImageLoader and its bitmap LRU cache
 * are built lazily on first use. Every request sent through addToRequestQueue gets the same tag
 * and a shared retry policy before it joins the one queue.
 */
package com.cm3.allwrestling.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cm3.allwrestling.R;
import com.cm3.allwrestling.util.AppPreferences;
import com.cm3.allwrestling.util.BitmapLruCache;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Locale;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Initial socket timeout in milliseconds for every queued request; Volley's DefaultRetryPolicy
     * may grow it on each retry by the default backoff multiplier.
     */
    private static final Integer TIMEOUT_MS = 5000;

    private RequestQueue requestQueue;

    private ImageLoader imageLoader;

    BitmapLruCache imageCache;

    private static AppController instance;

    public HashMap<Object,Object> properties = new HashMap<>();
    public static int counter = 0;

    /**
     * Returns null until onCreate has run; Android calls Application.onCreate before any activity
     * or fragment starts, so UI code can rely on a non-null result.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void setLocale(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();
        // A null language selects the device default locale; any non-null value, even an empty
        // one, goes to new Locale(language), so "ar" gives an Arabic locale.
        if (TextUtils.isEmpty(language) && language == null) {
            config.setLocale(Locale.getDefault());
        } else if (language != null) {
            config.setLocale(new Locale(language));
        } else if (!TextUtils.isEmpty(language)) {
            config.setLocale(new Locale(language));
        }
        // Writes the changed configuration back into the context's resources, so later string and
        // layout lookups through that context use the new locale.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // One shared tag groups every request from this app, so Volley can cancel them together by
        // tag.
        request.setTag(TAG);
        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }

    private AppPreferences appDatabase;

    /**
     * Lazily creates the preferences object if onCreate has not already set it, so every caller
     * shares one instance.
     */
    public AppPreferences getAppDatabase(){
        if(appDatabase == null){
            appDatabase = new AppPreferences(this);
        }
        return appDatabase;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called first for its side effect: it ensures the requestQueue field is non-null before
        // it is read directly below.
        getRequestQueue();
        if (imageLoader == null) {
            // Ensures imageCache is non-null; the ImageLoader keeps this cache, so bitmaps are
            // shared across all callers of this method.
            getImageCache();
            imageLoader = new ImageLoader(this.requestQueue, imageCache);
        }
        return this.imageLoader;
    }

    public BitmapLruCache getImageCache(){
        if(imageCache == null){
            imageCache = new BitmapLruCache();
        }
        return imageCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate, so code reached from here can already call
        // getInstance().
        instance = this;

        // Set Locale
        if(AppFlags.RTL_LAYOUT == true){
            // With RTL_LAYOUT false, this is skipped and the device locale stays in effect.
            setLocale(this,"ar");
        }

        appDatabase = new AppPreferences(this);
        // Initializes the Mobile Ads SDK with the app id from string resources, before any screen
        // loads an AdView.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        Log.d("asdf AppController: ","Application Created!");
    }

    @Override

    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG+": ","Application on Low memory.");
    }

}
