/*
 * Hosts one GalleryFragment for the album named by the "id" extra, in the mode given by the "mode"
 * extra. The screen can be swiped away and slides down when it closes. Back presses go to every
 * GalleryFragment first. finish() calls handleBackPress on those fragments unless quit() is under
 * way, then always returns RESULT_OK with a "doRecreate" flag from AppPreferences, plus
 * "quitPicking" after quit(). A child screen started with request code 1814 can send either flag
 * back, and that makes this screen quit or recreate itself in turn.
 */
package com.velnerex.rallavik.viewpager.Detectionsbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.R;

import app.prefs.AppPreferences;
import common.MenuUtils;
import common.QuitCallback;

import gallery.GalleryFragment;

public class ActivityFotobrowserDetections extends AppCompatActivity implements QuitCallback {
    /**
     * Set only by quit(). finish() reads it to leave the fragments alone and to add "quitPicking"
     * to the result.
     */
    public boolean quitRequested = false;

    @Override
    public void onBackPressed() {
        // The |= runs handleBackPress on every GalleryFragment rather than stopping at the first
        // that returns true. The activity only goes back when none of them consumed the press.
        boolean consumed = false;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GalleryFragment) {
                consumed |= ((GalleryFragment) fragment).handleBackPress();
            }
        }
        if (!consumed) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets a swipe dismiss the whole screen once it passes a distance threshold of 0.1.
        Slidr.attach(this, new SlidrConfig.Builder().distanceThreshold(0.1f).build());

        setContentView(R.layout.activity_fotobrowser_albumdetails);

        final AppBarLayout appBarLayout = findViewById(R.id.main_appbar);
        // Only the left, top and right insets become padding, and the bottom padding is always set
        // to 0 whatever the inset.
        appBarLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets windowInsets) {
                // Keep the app bar clear of the system bars
                v.setPadding(windowInsets.getSystemWindowInsetLeft(),
                        windowInsets.getSystemWindowInsetTop(),
                        windowInsets.getSystemWindowInsetRight(), 0);
                return windowInsets;
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Intent intent = getIntent();
        final String objectId = intent.getStringExtra("id");
        // Without a "mode" extra the fragment is created in mode 6. A missing "id" reaches
        // GalleryFragment.newInstance as null.
        int mode = intent.getIntExtra("mode", 6);


        // Runs only on first creation. After a recreate the fragment manager restores the existing
        // fragment, and replacing it here would throw that restored fragment away.
        if (savedInstanceState == null) {
            // The first opening sets the object-album flag. The analytics event fires only on that
            // opening, and only if the person album was opened before, so it is logged at most
            // once while the flag stays stored.
            if (!AppPreferences.isObjectAlbumOpened(this)) {
                AppPreferences.setObjectAlbumOpened(getApplicationContext(), true);
                if (AppPreferences.isPersonAlbumOpened(this)) {
                    FirebaseAnalytics.getInstance(this).logEvent("target_user", new Bundle());
                }
            }
            Fragment fragment = GalleryFragment.newInstance(mode, objectId);
            getSupportFragmentManager().beginTransaction().replace(R.id.mainfragment_container, fragment).commit();
        }
    }

    @Override
    public void finish() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // the items picked for another app stay selected: they are its result
            if (fragment instanceof GalleryFragment && !quitRequested) {
                ((GalleryFragment) fragment).handleBackPress();
            }
        }

        Intent data = new Intent();
        // The flag is read from AppPreferences at closing time, so the caller gets the value
        // current when this screen ends.
        data.putExtra("doRecreate", AppPreferences.isRecreateNeeded(getApplicationContext()));
        if (quitRequested) {
            data.putExtra("quitPicking", true);
        }
        setResult(RESULT_OK, data);

        super.finish();
    }

    @Override
    public void quit() {
        // The flag must be set before finish(), because finish() reads it to build the result and
        // to decide whether to touch the fragments.
        quitRequested = true;
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child, or one that returned no data, changes nothing here.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // For request code 1814, "quitPicking" wins over "doRecreate". quit() finishes this
            // screen with "quitPicking" set too, so the quit passes on to whoever started this
            // screen. Only when that flag is absent is the screen recreated.
            case 1814: {
                if (resultCode == RESULT_OK) {
                    if (data.getBooleanExtra("quitPicking", false)) {
                        quit();
                    } else if (data.getBooleanExtra("doRecreate", false)) {
                        recreate();
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gallery_common, menu);
        inflater.inflate(R.menu.gallery_folderlist_options, menu);
        inflater.inflate(R.menu.gallery_pagerfragment_options, menu);
        // Of the three merged menus, the unidentify-face, confirm-faces and share items are hidden
        // on this screen.
        menu.findItem(R.id.gallerypager_unidentify_face).setVisible(false);
        MenuUtils.setItemsVisible(menu, R.id.menu_item_confirm_faces, false, R.id.gallerypager_share, false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item goes to ContentActivity.handleMenuItem and then to the default handling,
        // whose return value is the result.
        ContentActivity.handleMenuItem(this, item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Apply the transition while the activity is finishing
        if (isFinishing()) {
            overridePendingTransition(R.anim.empty_animation, R.anim.slide_out_down);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, including the first, so the same animation pair is also set when the
        // screen appears or comes back.
        overridePendingTransition(R.anim.empty_animation, R.anim.slide_out_down);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves exactly like Back, so the GalleryFragments get the first chance to
        // handle it.
        onBackPressed();
        return true;
    }
}
