/*
 * Shows a themed legal-notice screen whose action-bar up arrow acts as back, forwards menu choices
 * to ContentActivity's shared handler, and slides in on start and out on finishing.
 */
package com.velnerex.rallavik;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import base.HostActivity;
import theme.ThemeHelper;

public class ImpressumActivity extends HostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views pick it up.
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_impressum);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_impressum));
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Reuses the main menu but hides its legal-section entry here.
        menu.findItem(R.id.menu_section_legal).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ContentActivity.handleMenuItem(this, item.getItemId());

        // The shared handler's outcome is ignored; the superclass decides the return value.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the activity is closing, not merely being covered by another.
        if (isFinishing())
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

}
