/*
 * Hosts the main tabbed gallery screen. On creation it sets up preferences and the database, asks
 * for storage and media-location permissions, and starts the media scanner when storage access is
 * already held. It also applies the analytics opt-in off the main thread and schedules the text,
 * object and face workers. A fresh start counts launches and fetches two asset packs whose
 * completion reschedules workers. Toolbar search feeds suggestions from background threads and
 * opens a results browser. A tap-target tutorial walks the tabs by stored step, and finishing
 * tears down the static scanner state.
 */
package com.velnerex.rallavik;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStatus;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.Databaseroom.GalleryDatabase;
import com.velnerex.rallavik.Facerecognition.BackgroundWorkerFacerec;
import com.velnerex.rallavik.Objectdetection.BackgroundWorkerObjectDetection;
import com.velnerex.rallavik.Textrecognition.BackgroundWorkerTextrec;
import com.velnerex.rallavik.viewpager.Detectionsbrowser.ActivityFotobrowserDetections;

import base.HostActivity;

import app.prefs.AppPreferences;
import common.MenuUtils;
import common.PickingCallback;

import app.gallery.FaceMatch;
import app.gallery.MediaScanner;

import gallery.GalleryFragment;

import adapters.ContentPagerAdapter;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptText;

import crash.CrashReporter;

import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;

import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import rallavik.search.SearchCursorAdapter;
import rallavik.search.SearchThread;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ContentActivity extends HostActivity implements PickingCallback {
    /**
     * Static application context, set in onCreate and again on every onResume.
     */
    public static Context appContext;
    /**
     * Created only when the activity starts without saved state. onDestroy unregisters it only
     * when it is non-null.
     */
    public AssetPackStateUpdateListener assetPackListener;
    public AssetPackManager assetPackManager;
    /**
     * Re-asks allowed after a denial, counted per permission and capped at 3. Together with the
     * first request, a permission is asked at most four times per activity instance.
     */
    public int mediaLocationRetries;
    public SearchView searchView;
    /**
     * Parallel to unselectedTabIcons, in tab order: photos, places, objects, people, text. Index i
     * must match pager tab i.
     */
    public Drawable[] selectedTabIcons;
    public int storagePermissionRetries;
    public TabLayout tabLayout;
    /**
     * True after a fresh start until onCreateOptionsMenu shows the tutorial once on the first tab.
     */
    public boolean tutorialPending = false;
    public Drawable[] unselectedTabIcons;
    public ViewPager viewPager;

    @Override
    public void onResume() {
        super.onResume();
        appContext = getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both preference stores are initialised before super.onCreate runs.
        SettingsActivity.initPreferences(getApplicationContext());
        AppPreferences.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        // Called for its side effect of creating the database singleton; the returned instance is
        // discarded.
        GalleryDatabase.getInstance(getApplicationContext());
        appContext = getApplicationContext();
        this.unselectedTabIcons = new Drawable[]{getDrawable(R.drawable.ic_photos), getDrawable(R.drawable.ic_places), getDrawable(R.drawable.ic_objects), getDrawable(R.drawable.ic_people), getDrawable(R.drawable.ic_text)};
        this.selectedTabIcons = new Drawable[]{getDrawable(R.drawable.ic_photos_filled), getDrawable(R.drawable.ic_places_filled), getDrawable(R.drawable.ic_objects_filled), getDrawable(R.drawable.ic_people_filled), getDrawable(R.drawable.ic_text_filled)};
        this.storagePermissionRetries = 0;
        this.mediaLocationRetries = 0;
        setContentView(R.layout.activity_content);
        // Collects only permissions not yet granted. Media location is asked for only on Android Q
        // and later.
        ArrayList<String> permissionsNeeded = new ArrayList<>(2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_MEDIA_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add("android.permission.ACCESS_MEDIA_LOCATION");
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        // the scanner runs again when the main screen is back after it was left
        MediaScanner.enabled = Boolean.TRUE;
        // Scans at once when storage access is already held. Otherwise the scan starts from
        // onRequestPermissionsResult once access is granted.
        if (!permissionsNeeded.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
            synchronized (MediaScanner.class) {
                MediaScanner.startScan(false, true);
            }
        }
        // Request code 301 routes the answer to onRequestPermissionsResult.
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 301);
        }
        // Runs on a background thread. When analytics is off, stored analytics data is reset and
        // unsent crash reports are deleted before collection is disabled; when on, both
        // collections are enabled.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (AppPreferences.isAnalyticsEnabled(ContentActivity.this.getApplicationContext())) {
                    FirebaseAnalytics.getInstance(ContentActivity.this.getApplicationContext()).setAnalyticsCollectionEnabled(true);
                } else {
                    FirebaseAnalytics.getInstance(ContentActivity.this.getApplicationContext()).resetAnalyticsData();
                    FirebaseAnalytics.getInstance(ContentActivity.this.getApplicationContext()).setAnalyticsCollectionEnabled(false);
                }
                if (AppPreferences.isAnalyticsEnabled(ContentActivity.this.getApplicationContext())) {
                    CrashReporter.getInstance().setCollectionEnabled(true);
                    return;
                }
                CrashReporter.getInstance().deleteUnsentReports();
                CrashReporter.getInstance().setCollectionEnabled(false);
            }
        });
        // Runs only on a fresh start, not after a recreate or restore, so the launch count grows
        // once per real launch and the packs are fetched once.
        if (savedInstanceState == null) {
            // count app launches
            synchronized (AppPreferences.class) {
                AppPreferences.init(this);
                // Reads, increments and writes under the AppPreferences lock. With no stored value
                // the count starts from 0, so the first launch stores 1.
                int launchCount = AppPreferences.preferences.getInt("4j2i2tz921ksLITMMLDS22", 0) + 1;
                SharedPreferences.Editor editor = AppPreferences.preferences.edit();
                editor.putInt("4j2i2tz921ksLITMMLDS22", launchCount);
                editor.apply();
            }
            this.tutorialPending = true;
            this.assetPackManager = AssetPackManagerFactory.getInstance(getApplicationContext());
            // Reacts only to the COMPLETED state. The face pack reschedules the face worker with
            // true and the detect pack reschedules the object worker with true; other states and
            // names are ignored.
            this.assetPackListener = new AssetPackStateUpdateListener() {
                @Override
                public void onStateUpdate(AssetPackState packState) {
                    if (packState.status() == AssetPackStatus.COMPLETED) {
                        if (packState.name().equals("assetpackfacenet")) {
                            BackgroundWorkerFacerec.scheduleWork(ContentActivity.this, true);
                        }
                        if (packState.name().equals("assetpackdetect")) {
                            BackgroundWorkerObjectDetection.scheduleWork(ContentActivity.this, true);
                        }
                    }
                }
            };
            this.assetPackManager.registerListener(this.assetPackListener);
            ArrayList<String> packs = new ArrayList<>();
            packs.add("assetpackfacenet");
            packs.add("assetpackdetect");
            // The listener is registered before fetch is called, so the completion updates for
            // both packs reach it.
            this.assetPackManager.fetch(packs);
        }
        // Pads the app bar by the left, top and right system insets, with no bottom padding, and
        // passes the insets on unchanged.
        findViewById(R.id.app_bar).setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), 0);
                return insets;
            }
        });
        setToolbar(findViewById(R.id.my_content_toolbar));
        actionBar().setDisplayShowTitleEnabled(false);
        this.viewPager = findViewById(R.id.viewPager);
        this.viewPager.setAdapter(new ContentPagerAdapter(fragmentManager()));
        // With a limit of 1, only the pages next to the current one are kept alive off screen.
        this.viewPager.setOffscreenPageLimit(1);
        this.tabLayout = findViewById(R.id.tabs);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // Marks tab 0 as selected before any page change has fired; later changes come through
        // onPageSelected.
        updateTabIcons(0);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                ContentActivity.this.updateTabIcons(position);
            }
        });
        // The button's click shows fixed text in a toast, but the button is made invisible right
        // after.
        FloatingActionButton myFab = findViewById(R.id.keyword_button);
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ContentActivity.this.getBaseContext(), "MIN_PTS=6  EPS_Threshold=0.38  EPS=0.22  ZoomFactor=1.1", Toast.LENGTH_LONG).show();
            }
        });
        myFab.setVisibility(View.INVISIBLE);
        // All three workers are scheduled with false on every create. The asset-pack listener
        // later reschedules the face and object workers with true.
        BackgroundWorkerTextrec.scheduleWork(this, false);
        BackgroundWorkerObjectDetection.scheduleWork(this, false);
        BackgroundWorkerFacerec.scheduleWork(this, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a real finish tears down the scanner; a configuration change leaves the static
        // scanner state in place for the recreated activity.
        if (isFinishing()) {
            // stop the media scanner threads
            synchronized (MediaScanner.class) {
                MediaScanner.enabled = Boolean.FALSE;
                Handler scanHandler = MediaScanner.imageHandler;
                if (scanHandler != null) {
                    // Quitting each looper ends that handler's message loop; the static references
                    // are cleared below under the same lock.
                    scanHandler.getLooper().quit();
                }
                Handler workerHandler = MediaScanner.videoHandler;
                if (workerHandler != null) {
                    workerHandler.getLooper().quit();
                }
                // a main screen opened later scans and observes again
                MediaScanner.imageHandler = null;
                MediaScanner.videoHandler = null;
                MediaScanner.lastScanTime = 0L;
                MediaScanner.releaseScan();
            }
            // After a recreate the listener was never created, so there is nothing to unregister.
            AssetPackStateUpdateListener listener = this.assetPackListener;
            if (listener != null) {
                this.assetPackManager.unregisterListener(listener);
            }
        }
    }

    /**
     * Gives the active tab its icon from selectedTabIcons and every other tab its icon from
     * unselectedTabIcons. For example, 2 sets the selected objects icon and resets tabs 0, 1, 3
     * and 4; activeTab must be a valid tab index.
     */
    public void updateTabIcons(int activeTab) {
        for (int i = 0; i < this.unselectedTabIcons.length; i++) {
            if (i == activeTab) {
                this.tabLayout.getTabAt(activeTab).setIcon(this.selectedTabIcons[activeTab]);
            } else {
                this.tabLayout.getTabAt(i).setIcon(this.unselectedTabIcons[i]);
            }
        }
    }

    /**
     * Takes the activity as a parameter, so it can route any activity's menu items. Settings opens
     * with request code 1814, so its result comes back through onActivityResult. The method
     * returns true for every id, matched or not.
     */
    public static boolean handleMenuItem(Activity activity, int itemId) {
        if (itemId == R.id.menu_section_feedback) {
            activity.startActivity(new Intent(activity, FeedbackActivity.class));
            return true;
        } else if (itemId == R.id.menu_section_licenses) {
            activity.startActivity(new Intent(activity, LicenseActivity.class));
            return true;
        } else if (itemId == R.id.menu_section_legal) {
            activity.startActivity(new Intent(activity, ImpressumActivity.class));
            return true;
        } else if (itemId == R.id.menu_section_settings) {
            activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 1814);
            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The returned flag is ignored, so every item also reaches the base class.
        handleMenuItem(this, item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPickingFinished() {
        // Ends this screen and tells the caller to leave picking too, without a recreate.
        Intent result = new Intent();
        result.putExtra("doRecreate", false);
        result.putExtra("quitPicking", true);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Every GalleryFragment gets the press, not only the visible one. If none consumes it and tab
     * 0 is showing, the activity finishes with quitPicking false. Otherwise, whether the press was
     * consumed or another tab is showing, the pager moves to tab 0.
     */
    @Override
    public void onBackPressed() {
        boolean consumed = false;
        List<Fragment> fragments = fragmentManager().getFragments();
        ViewPager pager = findViewById(R.id.viewPager);
        for (Fragment fragment : fragments) {
            if (fragment instanceof GalleryFragment) {
                // The |= keeps offering the press to the remaining fragments even after one has
                // consumed it.
                consumed |= ((GalleryFragment) fragment).handleBackPress();
            }
        }
        if (!consumed && pager.getCurrentItem() == 0) {
            Intent result = new Intent();
            result.putExtra("doRecreate", false);
            result.putExtra("quitPicking", false);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        pager.setCurrentItem(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results with data under request code 1814 are handled; both settings and the
        // search browser use that code.
        if (resultCode != RESULT_CANCELED && data != null && requestCode == 1814 && resultCode == RESULT_OK) {
            // When quitPicking is set, this activity finishes too, passing the same doRecreate
            // flag up with quitPicking true.
            if (data.getBooleanExtra("quitPicking", false)) {
                Intent result = new Intent();
                result.putExtra("doRecreate", data.getBooleanExtra("doRecreate", false));
                result.putExtra("quitPicking", true);
                setResult(RESULT_OK, result);
                finish();
            } else {
                try {
                    // installed for more than 30 days
                    if (System.currentTimeMillis() - getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).firstInstallTime > 2592000000L) {
                        Context applicationContext = getApplicationContext();
                        int launchCount;
                        synchronized (AppPreferences.class) {
                            AppPreferences.init(applicationContext);
                            launchCount = AppPreferences.preferences.getInt("4j2i2tz921ksLITMMLDS22", 0);
                        }
                        // The review flow starts only after more than 20 launches, with both
                        // albums opened and the tutorial finished. At exactly 20 launches nothing
                        // happens.
                        if (launchCount > 20 && AppPreferences.isObjectAlbumOpened(getApplicationContext()) && AppPreferences.isPersonAlbumOpened(getApplicationContext()) && AppPreferences.isTutorialFinished(getApplicationContext())) {
                            Context context = getApplicationContext();
                            if (context == null) {
                                context = this;
                            }
                            final ReviewManager reviewManager = ReviewManagerFactory.create(context);
                            // The request runs asynchronously. The review is launched only when
                            // the task succeeds, and a failed task is silent.
                            Task<ReviewInfo> reviewFlowTask = reviewManager.requestReviewFlow();
                            reviewFlowTask.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                                @Override
                                public void onComplete(Task<ReviewInfo> task) {
                                    if (task.isSuccessful()) {
                                        reviewManager.launchReviewFlow(ContentActivity.this, task.getResult());
                                    }
                                }
                            });
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // install time unknown: no review prompt
                }
            }
            // This is also reached after finish when quitPicking was set. doRecreate rebuilds the
            // activity and clears the stored recreate-needed flag.
            if (data.getBooleanExtra("doRecreate", false)) {
                recreate();
                AppPreferences.setRecreateNeeded(getApplicationContext(), false);
            }
        }
    }

    /**
     * Handles each permission in the answer separately. A grant of storage or media location
     * starts a scan, and a denial is re-asked while its counter is below 3. All re-asks go out
     * together in one new request with the same code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 301) {
            ArrayList<String> permissionsNeeded = new ArrayList<>(2);
            // grantResults is read at the same index as permissions, so both arrays are walked in
            // step.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE") || permissions[i].equals("android.permission.ACCESS_MEDIA_LOCATION")) {
                        synchronized (MediaScanner.class) {
                            MediaScanner.startScan(false, true);
                        }
                    }
                } else {
                    String permission;
                    if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        if (this.storagePermissionRetries >= 3) {
                            continue;
                        }
                        this.storagePermissionRetries++;
                        permission = "android.permission.WRITE_EXTERNAL_STORAGE";
                    } else {
                        // Any permission other than storage lands here. The counter rises even
                        // before Android Q, where the permission is then skipped.
                        if (this.mediaLocationRetries >= 3) {
                            continue;
                        }
                        this.mediaLocationRetries++;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            continue;
                        }
                        permission = "android.permission.ACCESS_MEDIA_LOCATION";
                    }
                    permissionsNeeded.add(permission);
                }
            }
            // Nothing is re-asked once every denied permission has reached its cap, or when all
            // were granted.
            if (!permissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 301);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Three menu resources are merged, then the items not used on this screen are hidden.
        getMenuInflater().inflate(R.menu.menu_navigation, menu);
        getMenuInflater().inflate(R.menu.menu_content, menu);
        getMenuInflater().inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_end_search).setVisible(false);
        MenuUtils.setItemsVisible(menu, R.id.menu_sort_folder, false, R.id.menu_album_remove, false);
        menu.findItem(R.id.menu_item_sort_custom).setVisible(false);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        this.searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        List<FaceMatch> results = new LinkedList<>();
        // Suggestions start from an empty cursor with columns _id and term. Search threads fill
        // the adapter later, and suggestion clicks read column 1, the term.
        final SearchCursorAdapter suggestionsAdapter = new SearchCursorAdapter(this, new MatrixCursor(new String[]{"_id", "term"}), results);
        findViewById(R.id.menu_item_button_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.menu_item_pick_button).setVisibility(View.INVISIBLE);
        this.searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        this.searchView.setIconifiedByDefault(true);
        this.searchView.setSubmitButtonEnabled(false);
        this.searchView.setSuggestionsAdapter(suggestionsAdapter);
        final AutoCompleteTextView autoComplete = this.searchView.findViewById(R.id.search_src_text);
        // A threshold of 1 shows suggestions from the first typed character.
        autoComplete.setThreshold(1);
        View dropDownAnchor = this.searchView.findViewById(autoComplete.getDropDownAnchor());
        if (dropDownAnchor != null) {
            // Keeps the suggestion dropdown as wide as the screen each time its anchor is laid out
            // again.
            dropDownAnchor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    autoComplete.setDropDownWidth(ContentActivity.this.getResources().getDisplayMetrics().widthPixels);
                }
            });
        }
        // Losing focus collapses the search and clears the query without submitting it.
        this.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    ContentActivity.this.searchView.setQuery("", false);
                }
            }
        });
        this.searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Moves the adapter's cursor to the clicked row and opens the results for its
                // term. Returning true tells SearchView the click is handled, so its own
                // suggestion handling does not run.
                Cursor cursor = suggestionsAdapter.getCursor();
                cursor.moveToPosition(position);
                ContentActivity.this.showSearchResults(cursor.getString(1));
                return true;
            }
        });
        this.searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView close in its usual way.
                return false;
            }
        });
        // Created here on the UI thread, so it is bound to the main looper; search threads receive
        // it and can post their results back to the UI.
        final Handler handler = new Handler();
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ContentActivity.this.showSearchResults(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // the newest search cancels the older ones when its results arrive
                SearchThread searchThread = new SearchThread(newText, ContentActivity.this, handler, suggestionsAdapter);
                // Every text change starts a new thread, and each is added to the adapter's
                // pending list before start() is called.
                suggestionsAdapter.pendingSearches.add(searchThread);
                searchThread.start();
                return true;
            }
        });
        // The tutorial runs at most once per fresh start, and only on tab 0. It waits for the menu
        // because its last step targets the search item.
        if (this.tutorialPending && this.viewPager.getCurrentItem() == 0) {
            showTutorial();
            this.tutorialPending = false;
        }
        return true;
    }

    // the media found for the query, in the browser that shows a search
    public void showSearchResults(String query) {
        // Mode 1 with the query passed as the id. Request code 1814 sends the browser's result to
        // onActivityResult, the same path as settings.
        Intent intent = new Intent(this, ActivityFotobrowserDetections.class);
        intent.putExtra("mode", 1);
        intent.putExtra("id", query);
        startActivityForResult(intent, 1814);
    }

    /**
     * Shows one step per call, chosen from stored progress: the objects tab (step 1), the people
     * tab (step 2), the text tab (step 3), then a delayed search prompt that stores step 4 when
     * finished or dismissed. A step whose tab is missing returns without showing or storing
     * anything.
     */
    public void showTutorial() {
        final MaterialTapTargetPrompt.Builder prompt;
        if (AppPreferences.isTutorialAtObjectsTab(this)) {
            TabLayout.Tab objectsTab = ((TabLayout) findViewById(R.id.tabs)).getTabAt(2);
            if (objectsTab == null) {
                return;
            }
            MaterialTapTargetPrompt.Builder objectsPrompt = new MaterialTapTargetPrompt.Builder(this);
            objectsPrompt.setTarget(objectsTab.view);
            objectsPrompt.setPromptFocal(new RectanglePromptFocal());
            objectsPrompt.setPromptText(new PromptText());
            objectsPrompt.setPrimaryText(R.string.tut_title_objects);
            objectsPrompt.setSecondaryText(R.string.tut_desc_objects);
            objectsPrompt.setPromptBackground(new RectanglePromptBackground());
            objectsPrompt.setPrimaryTextColour(ContextCompat.getColor(this, R.color.colorBlackPrimary));
            objectsPrompt.setSecondaryTextColour(ContextCompat.getColor(this, R.color.colorBlackSecondary));
            // Only the objects prompt turns auto dismiss off, so a tap outside it does not close
            // it.
            objectsPrompt.setAutoDismiss(false);
            // The step is stored when the prompt is built, before it is shown.
            AppPreferences.setTutorialStep(this, 1);
            prompt = objectsPrompt;
        } else if (AppPreferences.isTutorialAtPeopleTab(this)) {
            TabLayout.Tab peopleTab = ((TabLayout) findViewById(R.id.tabs)).getTabAt(3);
            if (peopleTab == null) {
                return;
            }
            MaterialTapTargetPrompt.Builder peoplePrompt = new MaterialTapTargetPrompt.Builder(this);
            peoplePrompt.setTarget(peopleTab.view);
            peoplePrompt.setPromptFocal(new RectanglePromptFocal());
            peoplePrompt.setPromptText(new PromptText());
            peoplePrompt.setPrimaryText(R.string.tut_title_people);
            peoplePrompt.setSecondaryText(R.string.tut_desc_people);
            peoplePrompt.setFocalRadius(R.dimen.tab_highlight_radius);
            peoplePrompt.setPrimaryTextColour(ContextCompat.getColor(this, R.color.colorBlackPrimary));
            peoplePrompt.setSecondaryTextColour(ContextCompat.getColor(this, R.color.colorBlackSecondary));
            AppPreferences.setTutorialStep(this, 2);
            prompt = peoplePrompt;
        } else if (!AppPreferences.isTutorialTabsShown(this)) {
            TabLayout.Tab textTab = ((TabLayout) findViewById(R.id.tabs)).getTabAt(4);
            if (textTab == null) {
                return;
            }
            MaterialTapTargetPrompt.Builder textPrompt = new MaterialTapTargetPrompt.Builder(this);
            textPrompt.setTarget(textTab.view);
            textPrompt.setPromptFocal(new RectanglePromptFocal());
            textPrompt.setPromptText(new PromptText());
            textPrompt.setPrimaryText(R.string.tut_title_text);
            textPrompt.setSecondaryText(R.string.tut_desc_text);
            textPrompt.setFocalRadius(R.dimen.tab_highlight_radius);
            textPrompt.setPrimaryTextColour(ContextCompat.getColor(this, R.color.colorBlackPrimary));
            textPrompt.setSecondaryTextColour(ContextCompat.getColor(this, R.color.colorBlackSecondary));
            AppPreferences.setTutorialStep(this, 3);
            prompt = textPrompt;
        } else {
            // The search step needs three stored flags, each read under the AppPreferences lock
            // and all true. If any is false, this call shows nothing.
            if (!AppPreferences.isTutorialFinished(this)) {
                boolean textDone;
                synchronized (AppPreferences.class) {
                    AppPreferences.init(this);
                    textDone = AppPreferences.preferences.getBoolean("d28hn2ibn2hgm129hn5zum43textzsuc", false);
                }
                if (textDone) {
                    boolean objectsDone;
                    synchronized (AppPreferences.class) {
                        AppPreferences.init(this);
                        objectsDone = AppPreferences.preferences.getBoolean("sdm2ktgn2msk2k29gk12objectsuc", false);
                    }
                    if (objectsDone) {
                        boolean metadataDone;
                        synchronized (AppPreferences.class) {
                            AppPreferences.init(this);
                            metadataDone = AppPreferences.preferences.getBoolean("dk1nmt21mg934j5uzgjhjkldametasuc", false);
                        }
                        if (metadataDone) {
                            Handler handler = new Handler();
                            // After 100 ms the current tab is checked again, so the prompt is
                            // skipped if the pager has left tab 0 in the meantime.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ContentActivity.this.viewPager.getCurrentItem() == 0) {
                                        MaterialTapTargetPrompt.Builder searchPrompt = new MaterialTapTargetPrompt.Builder(ContentActivity.this);
                                        searchPrompt.setTarget(R.id.action_search);
                                        searchPrompt.setPromptText(new PromptText());
                                        searchPrompt.setPrimaryText(R.string.tut_title_search);
                                        searchPrompt.setSecondaryText(R.string.tut_desc_search);
                                        searchPrompt.setPrimaryTextColour(ContextCompat.getColor(ContentActivity.this, R.color.colorBlackPrimary));
                                        searchPrompt.setSecondaryTextColour(ContextCompat.getColor(ContentActivity.this, R.color.colorBlackSecondary));
                                        searchPrompt.setIcon(R.drawable.ic_search);
                                        // the search prompt is the last: once it is finished or dismissed the tutorial is done
                                        searchPrompt.setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                            @Override
                                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                                if (state == MaterialTapTargetPrompt.STATE_FINISHED || state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                                    AppPreferences.setTutorialStep(ContentActivity.this, 4);
                                                }
                                            }
                                        });
                                        searchPrompt.show();
                                    }
                                }
                            }, 100L);
                        }
                    }
                }
            }
            // This branch shows its prompt from the posted runnable, so it returns before the
            // shared prompt.show() below.
            return;
        }
        prompt.show();
    }
}
