/*
 * Keeps the repository in step with single video changes reported by the MediaStore, in the same
 * way as the image observer. A notification for the whole collection starts a scan. A notification
 * for one item inserts the video or raises its count. When the row has vanished, the video is
 * deleted through MediaScanner.commitBatch together with an emptied bucket. It shares
 * MediaScanner.db and enabled with the scanner, and a failure falls back to a scan attempt whose
 * own exceptions are swallowed.
 */
package app.gallery;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.velnerex.rallavik.ContentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;


public class VideoObserver extends ContentObserver {
    public VideoObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        try {
            // A URI ending in "external" or "media/" refers to the collection as a whole, not to a
            // single video.
            if (uri.toString().endsWith("external") || uri.toString().endsWith("media/")) {
                /* Restart scan in case anything new was added. */
                MediaScanner.startScan(false, false);
                return;
            }
            /* Look up the changed media and add it to the db or raise its counter. */
            final String[] PROJECTION = new String[]{MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATE_ADDED, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns._ID, MediaStore.Video.Media.DURATION};
            // Queried by the item URI, the cursor holds that single row, or none after deletion.
            Cursor targets = ContentActivity.appContext.getContentResolver().query(uri, PROJECTION, null, null, null);
            if (targets != null) {
                int bucket_id_index = targets.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int bucketNameIndex= targets.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int name_index = targets.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int date_index = targets.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int date_index_added=targets.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                int date_index_modified=targets.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                int id_index = targets.getColumnIndex(MediaStore.Video.Media._ID);
                // DURATION is only read from video rows; images are stored with duration 0.
                int dur_index = targets.getColumnIndex(MediaStore.Video.Media.DURATION);
                // When enabled is false neither branch runs, and the cursor is only closed.
                if (targets.moveToFirst()&&MediaScanner.enabled) {
                    long officialDateTaken=targets.getLong(date_index);
                    // Scaled to milliseconds before the checks, so the fallback gives the same
                    // values as resolveDateTaken: taken 0 and modified 4 gives 4000.
                    long dateModified=targets.getLong(date_index_modified)*1000;
                    long dateAdded=targets.getLong(date_index_added)*1000;
                    if (officialDateTaken<10)
                        officialDateTaken=dateModified;

                    if (officialDateTaken<10)
                        officialDateTaken=dateAdded;
                    // The image flag is false, so getContentUri resolves against the video
                    // collection and findByMedia matches video entries only.
                    final MediaItem target = new MediaItem(targets.getString(bucket_id_index), targets.getString(name_index), officialDateTaken, targets.getLong(dur_index), targets.getString(id_index), false,targets.getString(bucketNameIndex));
                    MediaItem entry = MediaScanner.db.dao.findByMedia(target.mediaId,target.image);
                    if (entry==null) {
                        MediaScanner.db.insert(target);
                    } else {
                        // A stored video is not inserted again; each further notification only
                        // raises its count.
                        entry.count++;
                        MediaScanner.db.dao.updateCount(entry.id,entry.count);
                    }
                } else if (MediaScanner.enabled) {
                    /* The media left the MediaStore: remove it, and its album if that is left empty. */
                    MediaItem entry = MediaScanner.db.dao.findByMedia(uri.getLastPathSegment(), false);
                    if (entry != null) {
                        // Passing max as true deletes this single entry at once and removes its
                        // bucket when nothing else remains in it.
                        MediaScanner.commitBatch(new ArrayList<>(Collections.singletonList(entry)), new LinkedList<>(Collections.singletonList(entry.bucketId)), true);
                    }
                }
                targets.close();
            }
        }catch (Exception error) {
            try {
                // Wrapped so that an exception from startScan itself does not escape onChange on
                // the observer thread.
                MediaScanner.startScan(false, false);
            }catch (Exception err) {
                // ignored
            }
        }
    }

}
