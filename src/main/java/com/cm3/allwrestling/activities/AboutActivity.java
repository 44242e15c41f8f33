/*
 * Shows the app's installed version name in a toolbar screen whose up button leaves for the parent
 * screen. onCreate reads the version from the package manager and formats it into the version
 * text, and onOptionsItemSelected handles the up button.
 */
package com.cm3.allwrestling.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.cm3.allwrestling.R;
import com.cm3.allwrestling.util.AppUtils;

/**
 * The app's name and version. Up returns to the settings.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AppUtils.setupActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Turns on the up arrow, whose clicks arrive in onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.about_app);

        TextView versionName = (TextView) findViewById(R.id.AppVersion);
        try {
            // The version comes from the app's own package entry, with no extra flags, and fills
            // the placeholder in the version string resource; if the lookup throws, the view keeps
            // whatever text the layout gave it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName.setText(String.format(getString(R.string.version), pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes to the parent activity declared for this screen in the manifest, rather than
            // simply popping the back stack.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
