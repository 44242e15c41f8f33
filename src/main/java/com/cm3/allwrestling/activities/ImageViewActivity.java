/*
 * Shows, full screen under a toolbar, the image at the "image_url" intent extra.
 */
package com.cm3.allwrestling.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.cm3.allwrestling.R;
import com.cm3.allwrestling.util.AppUtils;
import com.squareup.picasso.Picasso;

/**
 * Shows the image of the extra "image_url".
 */
public class ImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        AppUtils.setupActivity(this);

        AppUtils.setupToolbar(this);

        // Picasso fetches and decodes the image off the main thread and sets it on the ImageView
        // when it arrives.
        Picasso.get().load(getIntent().getStringExtra("image_url")).into((ImageView) findViewById(R.id.image));
    }
}
