package com.cm3.allwrestling.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cm3.allwrestling.R;
import com.cm3.allwrestling.app.AppController;
import com.cm3.allwrestling.util.AppUtils;

/**
 * Shown on the first launch only. Its button records that the first launch is over and opens the
 * main screen.
 */
public class IntroScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        AppUtils.setupActivity(this);

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.getInstance().getAppDatabase().setFirstTimeLaunch(false);
                startActivity(new Intent(IntroScreen.this, MainActivity.class));
                finish();
            }
        });
    }
}
