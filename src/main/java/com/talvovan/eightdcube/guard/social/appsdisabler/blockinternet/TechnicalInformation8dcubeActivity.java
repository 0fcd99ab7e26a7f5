/*
 * Shows a fixed screen on how blocking works, with the action bar hidden and a back button that
 * leaves the screen.
 */
package com.talvovan.eightdcube.guard.social.appsdisabler.blockinternet;

import android.os.Bundle;

/**
 * Tells how the blocking works.
 */
public class TechnicalInformation8dcubeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technical_information);
        getSupportActionBar().hide();
        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
    }
}
