/*
 * Shows a swipeable pager of media items taken from the static cards LiveData through a
 * CardsViewModel, opening at the item whose id comes in the launch intent. Each change to the item
 * list moves the pager back to viewModel.currentId. Each page change rebuilds the options menu,
 * which writes the shown item's id into currentId and sets the title and bottom-bar buttons by
 * media type. Actions that need the user's write consent go out through pendingSender and come
 * back in onActivityResult, with pendingItem still holding the item. Editor output is copied from
 * a cache file into the public pictures collection on a worker thread, and on back the shown
 * item's id is returned to the caller.
 */
package com.velnerex.rallavik.viewpager.CardBrowser;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.print.PrintHelper;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.R;

import app.gallery.MediaItem;

import app.prefs.AppPreferences;
import common.MenuUtils;
import util.MediaTypeChecker;
import request.IntentSenderRequest;

import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cards.CardsAdapter;
import cards.CardsViewModel;
import cards.ImageRotator;
import cards.InfoViewModelFactory;
import cards.ItemDeleter;
import cards.MediaScanTask;
import cards.MetadataLoader;
import cards.InfoListObserver;
import cards.LocationClickListener;
import cards.DismissClickListener;

/*
 * Delivers the swipable image viewer
 */
public class CardsActivity extends AppCompatActivity {
    /**
     * Obtained from a ViewModelProvider in onCreate. It holds the item list, the current item id,
     * the pending item for consent retries, the mode and the id used for person or label removal.
     */
    public CardsViewModel viewModel;
    public ViewPager2 pager;
    public ViewPager2.OnPageChangeCallback pageChangeListener;
    /**
     * These are cache files handed to the image editor. editTargetFile is read by the worker
     * thread that copies the editor's result, so volatile makes the UI thread's assignment visible
     * there.
     */
    public volatile File editSourceFile;
    public volatile File editTargetFile;
    /**
     * Set to true before a MediaScanTask is queued, so further calls to updatePagerPosition during
     * the same scroll do not queue another task.
     */
    public volatile boolean scanRequested = false;
    public CardsAdapter adapter;
    /**
     * This is compared against MediaItem.id, not a list index. It is copied into
     * viewModel.currentId only on the first idle update while startPending is set.
     */
    public int startMediaId; // indicates the image at which postion the viewer should start
    /**
     * Handed to InfoViewModelFactory in onCreate, so it is read when the activity is created.
     */
    public static LiveData<List<MediaItem>> cards; //The list of images is being an input parameter to the viewer.
    /**
     * True means the next tap on an image page hides the bars. It starts true in onCreate and is
     * flipped on every tap handled by fullscreenListener.
     */
    public boolean fullscreen;
    public View.OnClickListener fullscreenListener;
    public ImageView shareButton;
    public ImageView editButton;
    public ImageView propertyButton;
    public ImageView deleteButton;
    /**
     * Runs from the item-list observer only when the new list is non-null. When the pager is idle,
     * it finds the index of currentId by a linear scan and jumps there. For example, with ids [7,
     * 12, 30] and currentId 12, index stops at 1 and the pager jumps to page 1. If no id matches,
     * the pager is left where it is.
     */
    public static void updatePagerPosition(CardsActivity activity) {
        // Jump to the current item only while the pager is idle, otherwise request a rescan
        boolean found = false;
        int index = 0;
        // The current item and the data set are changed only while no scroll is in progress.
        // During a scroll, a scan task is queued instead.
        if(activity.pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE) {
            // The start id is applied once, so later list changes keep whatever page the user
            // moved to.
            if (activity.viewModel.startPending) {
                activity.viewModel.currentId = activity.startMediaId;
                activity.viewModel.startPending = false;
            }
            for (MediaItem item : activity.viewModel.items.getValue()) {
                if (activity.viewModel.currentId == item.id) {
                    found = true;
                    break;
                }
                // Counts the items before the match. When nothing matches, this ends equal to the
                // list size and is not used.
                index ++;
            }
            // A RecyclerView-backed adapter throws IllegalStateException if notified during layout
            // or scroll. In that case the notification is skipped.
            try {
                activity.adapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
                // ignored
            }
            // Rebuilds the menu so the title and bottom-bar buttons follow the refreshed list.
            activity.invalidateOptionsMenu();
            if(found) {
                // Passing false jumps without a smooth-scroll animation.
                activity.pager.setCurrentItem(index, false);
            }
        }
        else if(!activity.scanRequested) {
            activity.scanRequested = true;
            AsyncTask.execute(new MediaScanTask(activity));
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns before any request-code branch runs.
        if (resultCode == RESULT_CANCELED) return;
        if (requestCode == 9145 && resultCode == RESULT_OK) { //write request granted for the rotate function
            // pendingItem was stored by the rotate or delete action before consent was asked for.
            // The same item is processed again now that consent was given.
            if (viewModel.pendingItem != null) {
                new ImageRotator(viewModel, viewModel.pendingItem)
                        .start();
            }
            return;
        }
        if (requestCode == 1578 && resultCode == RESULT_OK) { //write request granted for the delete function
            if (viewModel.pendingItem != null) {
                new ItemDeleter(viewModel, viewModel.pendingItem)
                        .start();
            }
            return;
        }
        // 1867 is the request code the edit button uses when it starts the editor.
        if (requestCode == 1867)
        {
            // The output in editTargetFile is copied only when the editor reports a change.
            // Otherwise nothing is written.
            if (data.getBooleanExtra("is_image_edited", false)) {
                // Copy the edited image from the cache file into the public pictures folder
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {

                        // Put the image path to the media store ###################################
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentValues values = new ContentValues();

                            // The display name is the current time in milliseconds, so each saved
                            // edit gets its own entry.
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, Long.toString(System.currentTimeMillis()));
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Edited Pictures/");
                            // DATE_TAKEN is stored in milliseconds, while DATE_MODIFIED and
                            // DATE_ADDED use seconds. A time of t ms therefore becomes t/1000 s,
                            // and the remainder is dropped.
                            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
                            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                            // IS_PENDING 1 keeps other apps from seeing the entry until the bytes
                            // are fully written.
                            values.put(MediaStore.Images.Media.IS_PENDING, 1);

                            // The new row goes into the primary external volume, under the
                            // relative path set above.
                            Uri uri = getContentResolver().insert(MediaStore.Images.Media.getContentUri(
                                    MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                            try (OutputStream outputstream = getContentResolver().openOutputStream(uri);
                                 FileInputStream inputstream = new FileInputStream(editTargetFile)) {
                                // Copies in 1024-byte chunks. The loop ends when read stops
                                // returning a positive count at end of stream.
                                byte[] buffer = new byte[1024];
                                int bytesRead;
                                while ((bytesRead = inputstream.read(buffer)) > 0) {
                                    outputstream.write(buffer, 0, bytesRead);
                                }
                            } catch (IOException e) {
                                // the entry is removed, not published empty or cut short
                                getContentResolver().delete(uri, null, null);
                                return;
                            }
                            // The values are cleared so the update changes only IS_PENDING.
                            // Setting it to 0 publishes the finished image.
                            values.clear();
                            values.put(MediaStore.Images.Media.IS_PENDING, 0);
                            getContentResolver().update(uri, values, null, null);
                        } else {
                            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                    + File.separator + "Edited Pictures" +
                                    File.separator + System.currentTimeMillis() +".jpg");
                            // Creates the "Edited Pictures" folder if it is missing. The boolean
                            // result is not checked.
                            file.getParentFile().mkdirs();
                            try {
                                // A failure here is ignored. The FileOutputStream below creates or
                                // opens the file itself, and any real error shows up in the copy's
                                // catch.
                                file.createNewFile();
                            } catch (IOException e) {
                                // ignored
                            }

                            try (FileOutputStream outputStream = new FileOutputStream(file);
                                 FileInputStream inputStream = new FileInputStream(editTargetFile)) {
                                byte[] buffer = new byte[1024];
                                int bytesRead;
                                while ((bytesRead = inputStream.read(buffer)) > 0) {
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                            } catch (IOException e) {
                                // the file is removed, not scanned empty or cut short
                                file.delete();
                                return;
                            }

                            // Registers the new file with the media scanner so galleries can list
                            // it. The completion callback does nothing.
                            MediaScannerConnection.scanFile(getApplicationContext(),
                                    new String[]{file.getPath()},null, new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                        }
                    }
                });
            }
        }
    }
    @Override
    public void onBackPressed() {
        // The page callback is removed first, so no page change during finishing rebuilds the
        // menu.
        pager.unregisterOnPageChangeCallback(pageChangeListener);
        Intent resultIntent = new Intent();
        // The caller receives 0 when the list is null or empty.
        int currentId = 0;
        if(viewModel.items.getValue()!= null && !viewModel.items.getValue().isEmpty()) {
            // The pager position indexes into the current list to get the id of the item on
            // screen.
            currentId = viewModel.items.getValue().get(pager.getCurrentItem()).id;
        }
        resultIntent.putExtra("dataReturnKey", currentId);
        setResult(RESULT_OK, resultIntent);
        finish();
        CardsSession.close();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CardsViewModel.initialize();
        setContentView(R.layout.activity_cards);
        LinearLayout root = findViewById(R.id.root);
        // The layout flags set below let content draw behind the navigation bar. The bottom inset
        // becomes padding so the bottom bar sits above it.
        root.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                v.setPadding(0,0,0,insets.getSystemWindowInsetBottom());
                return insets;
            }
        });
        // Removing the outline provider drops the shadow the bar would otherwise cast.
        findViewById(R.id.bottom_bar).setOutlineProvider(null);
        Toolbar toolbar = findViewById(R.id.toolbar); // standard android action bar (top bar)
        // The toolbar takes the top, left and right insets so it clears the status bar and any
        // side insets. The bottom is left unpadded.
        toolbar.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                v.setPadding(insets.getSystemWindowInsetLeft(),insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(),0);
                return insets;
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().show();
        // These flags let the layout extend under the system bars while both bars stay visible.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        // Selecting a page rebuilds the menu. That rebuild updates currentId, the title and the
        // bottom-bar buttons for the new page.
        pageChangeListener = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
            }
        };

        final Intent intent = getIntent();
        // The extras default to 0 when absent. Mode 2 and mode 6 enable the extra menu and the
        // person or label removal in the move action.
        startMediaId = intent.getIntExtra("startMediaId",0);
        String id = intent.getStringExtra("id");
        int mode = intent.getIntExtra("mode", 0);
        InfoViewModelFactory factory = new InfoViewModelFactory(getApplication(), mode, id, cards);
        CardsViewModel viewModel = new ViewModelProvider(this, factory).get(CardsViewModel.class);
        this.viewModel = viewModel;
        fullscreen = true;

        // On a page without a player view, a tap with fullscreen true hides the bars and a tap
        // with it false shows them. On a video page, the bars are hidden only while the player
        // controller is visible and shown otherwise. Either way, fullscreen flips on every tap.
        fullscreenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerView playerView = v.findViewById(R.id.exo_player);
                // A video page hides the bars while its controller is shown
                boolean controllerVisible = playerView != null && playerView.isControllerVisible();
                if ((fullscreen && playerView == null) || controllerVisible) {
                    // On P and later, in portrait only, the window may draw into the display
                    // cutout and the status bar becomes translucent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // Show DisplayCutout Mode on P
                        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        }
                    }
                    getSupportActionBar().hide();
                    int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN;
                    getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    // Hiding root hides the bottom bar together with the action bar.
                    root.setVisibility(View.INVISIBLE);
                } else {
                    getSupportActionBar().show();
                    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                    root.setVisibility(View.VISIBLE);
                }
                fullscreen = !fullscreen;
            }
        };

        // The adapter gets both the activity and the view model, so pages can reach the shared
        // state.
        adapter = new CardsAdapter(this, viewModel);

        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        pager.refreshDrawableState();
        // Pages within MediaTypeChecker.pageLimit of the current one are kept built off screen.
        pager.setOffscreenPageLimit(MediaTypeChecker.pageLimit);
        // A null list is ignored, so the pager is repositioned only for real lists.
        this.viewModel.items.observe(this, new Observer<List<MediaItem>>() {
            @Override
            public void onChanged(List<MediaItem> items) {
                if(items != null) {
                    updatePagerPosition(CardsActivity.this);
                }
        }});
        pager.registerOnPageChangeCallback(pageChangeListener);
        // Each request launches a system consent dialog with its own request code. The result
        // returns to onActivityResult, where 9145 and 1578 are handled. If sending fails, nothing
        // happens and pendingItem stays set.
        viewModel.pendingSender.observe(this, new Observer<IntentSenderRequest>() {
            @Override
            public void onChanged(IntentSenderRequest intentSenderRequest) {
                try {
                    startIntentSenderForResult(intentSenderRequest.sender, intentSenderRequest.requestCode, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException e) {
                    // ignored
                }
            }
        });

        // Simple Buttons in the Bottom Bar (favorite, share, delete)
        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewModel.items.getValue()!= null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    MediaItem item = viewModel.items.getValue().get(pager.getCurrentItem());
                    int type = MediaTypeChecker.getMediaType(item.displayName);
                    String mime;
                    if (type == 0) {
                        mime = "video/*";
                    } else {
                        if (type == 2) {
                            mime = "image/gif";
                        } else {
                            mime = "image/*";
                        }
                    }
                    intent.setType(mime);
                    intent.putExtra(Intent.EXTRA_STREAM, item.getContentUri());
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Share Image via ..."));
                }
            }
        });

        // Opens the ananas image editor
        editButton = findViewById(R.id.edit);
        // The editor needs a file path. Up to Q it is read from the MediaStore DATA column. Above
        // Q the image is decoded and re-encoded as JPEG at quality 100 into a cache file, which is
        // overwritten on each edit.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewModel.items.getValue()!= null) {
                        Uri uri = viewModel.items.getValue().get(pager.getCurrentItem()).getContentUri();
                        String path = null;
                    try {
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                            //Get full path name of the original file
                            if (uri.getScheme().equals("content")) {
                                try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
                                    // If the query returns no row, path stays null. The check
                                    // below then throws, and the user sees a toast.
                                    if (cursor.moveToFirst()) {
                                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    }
                                } catch (IllegalArgumentException e) {
                                    // ignored
                                }
                            }
                        } else {
                            // The editor needs a file path, so the image is copied into the cache as JPEG
                            editSourceFile = new File(getCacheDir(), "editSourcefile");
                            editSourceFile.createNewFile();
                            // Decodes the whole image into a bitmap in memory before compressing
                            // it.
                            Bitmap bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(getContentResolver(), uri));
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();

                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                            byte[] bitmapdata = bos.toByteArray();

                            FileOutputStream fos = new FileOutputStream(editSourceFile);
                            fos.write(bitmapdata);
                            fos.flush();
                            fos.close();
                            path = editSourceFile.getPath();
                        }
                        // Uses the same cache name every time, so each edit's output replaces the
                        // previous one. The copy in onActivityResult reads from this file.
                        editTargetFile = new File(getCacheDir(), "editTargetFile");
                        editTargetFile.createNewFile();
                        String targetPath = editTargetFile.getPath();

                        final Intent intent = new Intent(CardsActivity.this, EditImageActivity.class);
                        intent.putExtra("add_text_feature", true);
                        intent.putExtra("paint_feature", true);
                        intent.putExtra("filter_feature", true);
                        intent.putExtra("rotate_feature", true);
                        intent.putExtra("crop_feature", true);
                        intent.putExtra("brightness_feature", true);
                        intent.putExtra("saturation_feature", true);
                        intent.putExtra("beauty_feature", true);
                        intent.putExtra("force_portrait", true);
                        intent.putExtra("support_action_bar_visibility", false);

                        // A missing or blank source path throws into the catch below, which shows
                        // a toast instead of starting the editor.
                        if (path == null || path.trim().isEmpty()) {
                            throw new Exception("Output image path required. Use withOutputPath(path) to provide the output image path.");
                        }
                        intent.putExtra("source_path", path);

                        if (targetPath == null || targetPath.trim().isEmpty()) {
                            throw new Exception("Output image path required. Use withOutputPath(path) to provide the output image path.");
                        }
                        intent.putExtra("output_path", targetPath);

                        if (TextUtils.isEmpty(intent.getStringExtra("source_path"))) {
                            Toast.makeText(CardsActivity.this,
                                    R.string.iamutkarshtiwari_github_io_ananas_not_selected,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            startActivityForResult(intent, 1867);
                        }

                        Context context = getApplicationContext();
                        // The "display_details" event is logged only when analytics is enabled in
                        // the app preferences.
                        if (AppPreferences.isAnalyticsEnabled(context)) {
                            Bundle bundle = new Bundle();
                            FirebaseAnalytics.getInstance(context).logEvent("display_details", bundle);
                        }
                    } catch (Exception e) {
                        Toast.makeText(CardsActivity.this,
                                R.string.iamutkarshtiwari_github_io_ananas_not_selected,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        propertyButton = findViewById(R.id.property);
        propertyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewModel.items.getValue()!= null) {
                    MediaItem item = viewModel.items.getValue().get(pager.getCurrentItem());
                    // Type 0 and type 2 toggle the video loop preference. Type 1 rotates the
                    // current picture.
                    int type = MediaTypeChecker.getMediaType(item.displayName);
                    switch (type) {
                        case 0:
                        case 2:
                            Context context = getApplicationContext();
                            // Holds the negated current setting, that is, the new value. For
                            // example, if looping is enabled, false is written.
                            boolean loopVideos = !AppPreferences.isVideoLoopEnabled(getApplicationContext());
                            // The editor write is made while holding the AppPreferences class
                            // lock.
                            synchronized (AppPreferences.class) {
                                AppPreferences.init(context);
                                SharedPreferences.Editor editor = AppPreferences.preferences.edit();
                                editor.putBoolean("as34kgnqwi9gewgvoawerjgo", loopVideos);
                                editor.apply();
                            }
                            // Posts the stored value to loopVideos so pages observing it can
                            // react. The menu is rebuilt so the property icon shows the new state.
                            viewModel.loopVideos.postValue(AppPreferences.isVideoLoopEnabled(getApplicationContext()));
                            invalidateOptionsMenu();
                            break;
                        case 1:
                            // Stored first so that, if rotation needs write consent, the 9145
                            // result can rotate the same item.
                            viewModel.pendingItem = viewModel.items.getValue().get(pager.getCurrentItem());
                            new ImageRotator(viewModel, viewModel.pendingItem).start();
                            break;
                    }
                }
            }
        });
        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewModel.items.getValue()!= null) {
                    // The item to delete is read when the user confirms, not when the delete
                    // button is tapped.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CardsActivity.this, R.style.alert_dialog));
                    builder.setTitle(getString(R.string.title_delete_picture));
                    builder.setNegativeButton(getString(R.string.no_stay_picture), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setPositiveButton(getString(R.string.yes_delete_picture), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    MediaItem contentItem = viewModel.items.getValue().get(pager.getCurrentItem());
                                    // Kept so that a 1578 consent result can delete the same item
                                    // again.
                                    viewModel.pendingItem = contentItem;
                                    new ItemDeleter(viewModel, contentItem).start();
                                    adapter.notifyDataSetChanged();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
    }

    // INITIALIZATION FOR THE TOP & BOTTOM BAR #################
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_cards, menu);
        // Only modes 2 and 6 get the extra deletable menu.
        if (viewModel.mode == 2 || viewModel.mode == 6) {
            inflater.inflate(R.menu.menu_cards_deletable, menu);
        }
        inflater.inflate(R.menu.menu_cards_bottom, menu);

        //Publish the current picture to the viewmodel and hide irrelevant controls for bottom bar depending on the filetype
        if(viewModel.items.getValue()!= null) {
            // An empty list closes the viewer, and returning false keeps the menu from being
            // shown.
            if(viewModel.items.getValue().isEmpty()) {
                onBackPressed();
                return false;
            } else if(viewModel.items.getValue().size()> pager.getCurrentItem()) {
                MediaItem mediaItem = viewModel.items.getValue().get(pager.getCurrentItem());
                String name = mediaItem.displayName;
                // Recording the shown id lets updatePagerPosition find the same item after the
                // list changes. For example, on id 30 at index 2, deleting id 7 leaves [12, 30],
                // so 30 is found at index 1 and the pager jumps there.
                viewModel.currentId = mediaItem.id;
                getSupportActionBar().setTitle(name); // Top left action bar (Filename)
                int type = MediaTypeChecker.getMediaType(name);
                // Toggle visibility depending on MIME-TYPE
                switch (type) {
                    // Types 1 and 4 show the attach, edit and print entries and the edit button.
                    // The property button is visible only for names ending in .jpg, .png or .jpeg;
                    // for example, "photo.JPG" matches after lowercasing.
                    case 1:
                    case 4:
                        MenuUtils.setItemsVisible(menu, R.id.attach_to, true, R.id.edit_image, true);
                        menu.findItem(R.id.print).setVisible(true);
                        findViewById(R.id.edit).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.property)).setImageDrawable(
                                getDrawable(R.drawable.ic_favorite_border_white_by_24));

                        if(name.toLowerCase().endsWith(".jpg") ||
                                name.toLowerCase().endsWith(".png") ||
                                name.toLowerCase().endsWith(".jpeg") ) {
                            findViewById(R.id.property).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.property).setVisibility(View.INVISIBLE);
                        }
                        break;
                    // Type 2 hides the property button. Type 0 shows it with a green icon when
                    // looping is enabled and a gray one otherwise. Both types hide attach, edit,
                    // print and the edit button.
                    case 0:
                    case 2:
                        if (type == 2) {
                            findViewById(R.id.property).setVisibility(View.INVISIBLE);
                        } else {
                            if (AppPreferences.isVideoLoopEnabled(getApplicationContext())) {
                                ((ImageView) findViewById(R.id.property)).setImageDrawable(getDrawable(R.drawable.ic_done_circled_green_by_24));
                            } else {
                                ((ImageView) findViewById(R.id.property)).setImageDrawable(getDrawable(R.drawable.ic_error_circled_gray_by_24));
                            }
                            findViewById(R.id.property).setVisibility(View.VISIBLE);
                        }
                        MenuUtils.setItemsVisible(menu, R.id.attach_to, false, R.id.edit_image, false);
                        menu.findItem(R.id.print).setVisible(false);
                        findViewById(R.id.edit).setVisibility(View.INVISIBLE);
                        break;
                }
                // the words under the buttons show with them; the property button loops a video and rotates a picture
                findViewById(R.id.edit_word).setVisibility(findViewById(R.id.edit).getVisibility());
                findViewById(R.id.property_word).setVisibility(findViewById(R.id.property).getVisibility());
                ((TextView) findViewById(R.id.property_word)).setText(type == 0 ? R.string.viewer_loop : R.string.viewer_rotate);
            }
        }
        return true;
    }

    // Top Action Bar items
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // An empty list closes the viewer instead of acting on a missing item.
        if (viewModel.items.getValue() != null) {
            if(viewModel.items.getValue().isEmpty()) {
                onBackPressed();
                return false;
            }
            MediaItem mediaItem = viewModel.items.getValue().get(pager.getCurrentItem());
            switch (menuItem.getItemId()) {
                case R.id.action_info:
                    View view = findViewById(R.id.toolbar);
                    if (AppPreferences.isAnalyticsEnabled(this)) {
                        Bundle bundle = new Bundle();
                        FirebaseAnalytics.getInstance(this).logEvent("display_details", bundle);
                    }
                    // The info list starts empty and is filled by MetadataLoader on a worker
                    // thread. Its observer is tied to this activity's lifecycle.
                    MutableLiveData<List<String>> infoMutable = new MutableLiveData<>(new ArrayList());
                    // These one-element arrays are passed to both the loader and
                    // LocationClickListener, so values written into them are seen by the click
                    // handler. They hold 0 until written.
                    float[] latitude = {0f};
                    float[] longitude = {0f};
                    AsyncTask.execute(new MetadataLoader(mediaItem, this, infoMutable, latitude, longitude));
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View popupView = inflater.inflate(R.layout.information, null);
                    // The popup fills the screen and is focusable. Its OK button dismisses it
                    // through DismissClickListener.
                    PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                    TextView txtFilename = popupView.findViewById(R.id.filename);
                    txtFilename.setText(mediaItem.displayName);
                    final ListView listview = popupView.findViewById(R.id.info_list);
                    infoMutable.observe(this, new InfoListObserver(this, listview));
                    listview.setOnItemClickListener(new LocationClickListener(this, latitude, longitude));
                    Button button = popupView.findViewById(R.id.ok);
                    button.setOnClickListener(new DismissClickListener(popupWindow));
                    return true;
                case R.id.edit_image:
                    // Offers external editors through a chooser and grants them read access to the
                    // item.
                    Intent editIntent = new Intent(Intent.ACTION_EDIT);
                    editIntent.setDataAndType(mediaItem.getContentUri() , "image/*");
                    editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(editIntent, getString(R.string.edit_image)));
                    return true;
                case R.id.attach_to:
                    // ACTION_ATTACH_DATA lets the user hand the image to another app, with read
                    // access granted.
                    Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    attachIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    attachIntent.setDataAndType(mediaItem.getContentUri(), "image/*");
                    attachIntent.putExtra("mimeType", "image/png");
                    attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(attachIntent, getString(R.string.attach_to)));
                    return true;
                case R.id.print:
                    PrintHelper printHelper = new PrintHelper(this);
                    // SCALE_MODE_FIT scales the whole image to fit the page. If the Uri cannot be
                    // opened, no print job is started.
                    printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                    try {
                        String jobName = getString(R.string.picture) + mediaItem.displayName;
                        Uri imageUri = mediaItem.getContentUri();
                        printHelper.printBitmap(jobName, imageUri);
                    } catch (FileNotFoundException e) {
                        // ignored
                    }
                    return true;
                case R.id.view_in_maps:
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Coordinates are read on a worker thread, and the result is handled
                            // back on the UI thread.
                            double[] coordinates = mediaItem.getCoordinates(CardsActivity.this);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A latitude or longitude of exactly 0.0 counts as no
                                    // location. For example, (48.1, 0.0) shows the "no GPS" toast.
                                    if(coordinates != null && coordinates[0] != 0.0 && coordinates[1] != 0.0) {
                                        MediaTypeChecker.showOnMap(CardsActivity.this, (float) coordinates[0], (float) coordinates[1]);
                                    } else {
                                        Toast.makeText(CardsActivity.this.getBaseContext(), getString(R.string.no_gps_info), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });
                    return true;
                case R.id.move:
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.alert_dialog));
                    builder.setMessage(R.string.dialog_moving_message);
                    builder.setTitle(R.string.move);
                    builder.setNegativeButton(R.string.dialog_new, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    // The item is read when the user confirms. Mode 2 removes it from a person and
                    // mode 6 from a label; other modes do nothing. model.id must hold an integer
                    // string for parseInt.
                    builder.setPositiveButton(R.string.dialog_move, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    final MediaItem target = viewModel.items.getValue().get(pager.getCurrentItem());
                                    AsyncTask.execute(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              CardsViewModel model = viewModel;
                                                              if (target != null) {
                                                                  if (model.mode == 2) {
                                                                      model.repository.viewModelSource.removeFromPerson(Arrays.asList(target.id), Integer.parseInt(model.id));
                                                                  } else if (model.mode == 6) {
                                                                      model.repository.viewModelSource.removeFromLabel(Arrays.asList(target.id), Integer.parseInt(model.id));
                                                                  }
                                                              }
                                                          }
                                                      }
                                    );
                                    // The adapter is notified right away, while the removal itself
                                    // runs on the worker thread.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return true;
                // These four entries are handled by ContentActivity.handleMenuItem.
                case R.id.menu_section_feedback:
                case R.id.menu_section_licenses:
                case R.id.menu_section_legal:
                case R.id.menu_section_settings:
                    ContentActivity.handleMenuItem(this, menuItem.getItemId());
                    return true;
                // Other ids, such as the home entry, go to the superclass.
                default:
                    return super.onOptionsItemSelected(menuItem);
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    //Firebase Analytics reporting for the current view
    @Override
    public void onResume() {
        // A screen view is logged only when analytics is enabled. The screen name and screen class
        // both come from getScreenName with the mode and id.
        if (AppPreferences.isAnalyticsEnabled(this)) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, MediaTypeChecker.getScreenName(viewModel.mode, viewModel.id));
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, MediaTypeChecker.getScreenName(viewModel.mode, viewModel.id));
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fade transition applies only when the activity is finishing, not on an ordinary
        // pause.
        if(isFinishing()) {
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        }
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
