/*
 * Shows the app's settings screen: a toolbar activity whose content frame holds a preference
 * fragment, plus a floating button that opens ContactActivity and a status bar tinted on API 21
 * and up. The fragment loads its entries from the setting_preferences XML and then bindPreferences
 * attaches listeners to three of them. The notifications switch writes its flag to the app
 * database and subscribes to or unsubscribes from the Firebase topic "global". The display-format
 * choice is copied into the app database, and the about entry launches AboutActivity.
 */
package com.cm3.allwrestling.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cm3.allwrestling.R;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.util.AppUtils;

public class SettingsActivity extends AppCompatActivity {
    private static final String TAG = "SettingsActivity";

    /**
     * Only delegates to super, so back behaves as the default and finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        AppUtils.setupActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar() is non-null here only because setSupportActionBar ran just above;
        // the up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new SettingsFragment())
                .commit();

        //Floating Action Button
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Explicit intent to ContactActivity; this settings screen stays on the back stack beneath
        // it.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(SettingsActivity.this, ContactActivity.class);
                startActivity(i);
            }
        });

        //Status bar color
        Window window = getWindow();
        // The translucent flag must be cleared and the system-bar-backgrounds flag added for
        // setStatusBarColor to take effect; the colour itself is only applied on API 21 and up.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
        }

    }

    /**
     * Static nested class, so the framework can recreate the fragment without a reference to the
     * enclosing activity.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {


        /**
         * Assigned in bindPreferences from the loaded XML; each is null until that method runs.
         */
        Preference postFormatPreference;
        Preference statusNotificationsPreference;
        Preference aboutPreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

            //Preferences
            addPreferencesFromResource(R.xml.setting_preferences);
            // Registers this fragment for change events on the screen's shared preferences.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

            onSharedPreferenceChanged(null, "");
            // Must follow addPreferencesFromResource, because findPreference only finds keys from
            // the loaded XML; a key missing there would make the listener calls throw
            // NullPointerException.
            bindPreferences();

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        }

        public void bindPreferences() {

            // Bind global notification/alert preferences
            statusNotificationsPreference = findPreference("statusNotifications");
            // Called before the new value is stored; returning true lets the preference persist it
            // as well.
            statusNotificationsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    Log.d(TAG, String.valueOf(newValue));

                    // Compares with a boxed Boolean.TRUE, so false or any non-Boolean value takes
                    // the else branch and disables notifications; a null newValue would throw
                    // here.
                    if(newValue.equals(true)){
                        AppController.getInstance().getAppDatabase().setNotificationsEnabled(true);
                        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("global");
                        Log.d(TAG, "Subscribe to Global");

                    }
                    else{
                        AppController.getInstance().getAppDatabase().setNotificationsEnabled(false);
                        com.google.firebase.messaging.FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
                        Log.d(TAG, "Unsubscribed from Global");
                    }

                    return true;
                }
            });


            postFormatPreference = findPreference("post_display_format");
            // A default value only applies when no value is saved yet for this key.
            postFormatPreference.setDefaultValue(AppController.getInstance().getAppDatabase().getPostDisplayFormat());
            // With the true return below, the chosen format ends up both in shared preferences and
            // in the app database.
            postFormatPreference
                    .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {

                            // Store the new display format.
                            AppController.getInstance().getAppDatabase().setPostDisplayFormat(newValue.toString());
                            return true;
                        }
                    });

            // About App
            aboutPreference = findPreference("about_app");
            aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // open another activity on Preference Click
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AboutActivity.class);
                    // Started through the host activity with request code 111, so the result is
                    // delivered to the activity's onActivityResult rather than this fragment's.
                    getActivity().startActivityForResult(intent, 111);

                    // Returning false leaves the click unconsumed, so the preference's default
                    // click handling still runs.
                    return false;
                }
            });


        }

        @Override
        public void onResume() {
            super.onResume();
            // Paired with onPause so the listener is registered only while the fragment is in the
            // foreground.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

            super.onPause();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar's up arrow; NavUtils goes to the parent activity
        // declared for this one, then super's result is still returned.
        if (id == android.R.id.home) {

            NavUtils.navigateUpFromSameTask(this);

        }
        return super.onOptionsItemSelected(item);
    }


}
