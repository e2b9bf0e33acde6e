/*
 * Serves as an entry activity that starts ToSActivity right away and finishes after a non-canceled
 * result comes back. At creation it stores, in this task's MediaCheckTaskService state, whether
 * the intent action was ACTION_PICK or ACTION_GET_CONTENT and whether EXTRA_ALLOW_MULTIPLE was
 * set. When ToSActivity answers OK with quitPicking, the selected ids in that state are turned
 * into content Uris through the gallery database and returned to the caller. When the activity
 * truly finishes, the task state is released and static caches are cleared.
 */
package com.velnerex.rallavik;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velnerex.rallavik.Databaseroom.GalleryDatabase;

import base.HostActivity;
import cards.CardsViewModel;
import gallery.HeaderInsertTask;
import app.gallery.MediaDao;
import app.gallery.MediaItem;
import session.MediaCheckTaskService;

import java.util.LinkedList;

public class MainActivitySh extends HostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either of the two actions turns on pick mode; for any other or a null action both flags
        // are false, because allowMultiple also requires pickMode.
        boolean pickMode = Intent.ACTION_PICK.equals(getIntent().getAction()) || Intent.ACTION_GET_CONTENT.equals(getIntent().getAction());
        boolean allowMultiple = pickMode && getIntent().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        // The state object is looked up by task id and freed in onDestroy.
        MediaCheckTaskService pickState = MediaCheckTaskService.forTask(getTaskId());
        pickState.pickMode = pickMode;
        pickState.allowMultiple = allowMultiple;
        // Runs only on a first creation, since a recreated activity has a saved state bundle; 16
        // is the request code matched in onActivityResult.
        if (savedInstanceState == null)
            startActivityForResult((new Intent(this, ToSActivity.class)).putExtra("forceShow", false).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), 16);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this instance only closes it.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release happens only on a real finish, while the two clears below also run when the
        // activity is destroyed for recreation.
        if (isFinishing())
            MediaCheckTaskService.release(getTaskId());
        CardsViewModel.clear();
        HeaderInsertTask.clearSignature();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //if not canceled, continue
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == 16 && resultCode == RESULT_OK) {

                // A null selectedIds set is handled the same as an empty one: no result is built.
                if (data.getBooleanExtra("quitPicking", false) && MediaCheckTaskService.forTask(getTaskId()).selectedIds != null && !(MediaCheckTaskService.forTask(getTaskId()).selectedIds.isEmpty())) {
                    // Canceled is the default result; it changes only if a Uri is found and the
                    // action matches.
                    setResult(RESULT_CANCELED, null);
                    LinkedList<Uri> contentUris = new LinkedList<>();
                    MediaDao dao = GalleryDatabase.getInstance(this).mediaDao();
                    // Ids whose row is gone from the database add no Uri; for example, 4 selected
                    // ids with 1 missing row give 3 Uris.
                    for (Integer id : MediaCheckTaskService.forTask(getTaskId()).selectedIds) {
                        MediaItem item = dao.getItem(id);
                        if (item != null)
                            contentUris.add(item.getContentUri());
                    }
                    // none of the picked items is left: the result stays canceled
                    if (!contentUris.isEmpty() && Intent.ACTION_PICK.equals(getIntent().getAction())) {
                        Intent intent = new Intent("com.gallerysort.MainActivity.ACTION_RETURN_FILE");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        //only the first Uri is returned
                        intent.setDataAndType(contentUris.get(0), getContentResolver().getType(contentUris.get(0)));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        setResult(RESULT_OK, intent);
                    } else if (!contentUris.isEmpty() && Intent.ACTION_GET_CONTENT.equals(getIntent().getAction())) {
                        Intent resultIntent = new Intent();
                        String[] mimeTypes = new String[] {"*/*"};
                        // The first Uri seeds the clip under a wildcard MIME type, and the loop
                        // from index 1 appends the others in selection order.
                        final ClipData clipData = new ClipData(null, mimeTypes, new ClipData.Item(contentUris.get(0)));
                        for (int i = 1; i < contentUris.size(); i++) {
                            clipData.addItem(new ClipData.Item(contentUris.get(i)));
                        }
                        resultIntent.setClipData(clipData);
                        resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        setResult(RESULT_OK, resultIntent);
                    }
                }
            }
            // Ends the activity with the result set above, or with none when quitPicking was not
            // set.
            finish();
        }
    }
}
