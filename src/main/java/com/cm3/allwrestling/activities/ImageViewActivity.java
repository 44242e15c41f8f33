package com.cm3.allwrestling.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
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

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Picasso.get().load(getIntent().getStringExtra("image_url")).into((ImageView) findViewById(R.id.image));
    }
}
