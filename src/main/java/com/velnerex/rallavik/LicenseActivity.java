/*
 * Shows the licenses of the app's bundled libraries by placing a LibsBuilder fragment from
 * AboutLibraries into the layout's container. The toolbar becomes the action bar, the shared main
 * menu is inflated with its licenses entry hidden, and menu items are delegated to
 * ContentActivity. Up navigation acts as back, and start and finish play a slide animation.
 */
package com.velnerex.rallavik;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import base.HostActivity;
import theme.ThemeHelper;

public class LicenseActivity extends HostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.apply(this);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final LibsBuilder libsBuilder = new LibsBuilder();
        libsBuilder.aboutShowIcon = true;
        // Hands the builder the names of all fields of the generated R.string class, which the
        // library searches for its library definitions.
        libsBuilder.fields = Libs.toStringArray(R.string.class.getFields());
        libsBuilder.showLicense = true;

        final Fragment fragment = libsBuilder.supportFragment();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_layout_container, fragment);
        // commit runs the transaction asynchronously, so the fragment appears after onCreate
        // returns.
        transaction.commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Only the licenses item is hidden; every other main menu item stays available here.
        menu.findItem(R.id.menu_section_licenses).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ContentActivity.handleMenuItem(this, item.getItemId());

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
        // The exit animation runs only when the activity is finishing.
        if (isFinishing())
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

}
