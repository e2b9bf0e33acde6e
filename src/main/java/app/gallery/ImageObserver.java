/*
 * Keeps the local media repository in step with single image changes reported by the MediaStore. A
 * notification for the whole collection hands off to MediaScanner.startScan. A notification for
 * one item queries that row and either inserts it or raises its stored count. When the row is
 * gone, it deletes the item through MediaScanner.commitBatch. It relies on the scanner's static db
 * and enabled fields, and any exception falls back to a full scan.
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


public class ImageObserver extends ContentObserver {
    public ImageObserver(Handler handler) {
        super(handler);
    }
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        try {
            // A URI ending in "external" or "media/" names the whole collection rather than one
            // item, so there is no single row to look up.
            if (uri.toString().endsWith("external")||uri.toString().endsWith("media/")) {
                /* Restart scan in case anything new was added. */
                MediaScanner.startScan(false, false);
                return;
            }
            /* Look up the changed media and add it to the db or raise its counter. */
            final String[] PROJECTION = new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Files.FileColumns._ID};
            // The query uses the notified item URI, so the cursor holds at most that one row, or
            // none once the item has been deleted.
            Cursor targets = ContentActivity.appContext.getContentResolver().query(uri, PROJECTION, null, null, null);
            if (targets != null) {
                int bucket_id_index = targets.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameIndex= targets.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int name_index = targets.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int date_index = targets.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int date_index_added=targets.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                int date_index_modified=targets.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                int id_index = targets.getColumnIndex(MediaStore.Images.Media._ID);
                // An empty cursor means the item left the MediaStore and leads to the removal
                // branch; with enabled false neither branch runs and the cursor is only closed.
                if (targets.moveToFirst()&&MediaScanner.enabled) {
                    long officialDateTaken=targets.getLong(date_index);
                    long dateModified=targets.getLong(date_index_modified);
                    long dateAdded=targets.getLong(date_index_added);
                    // DATE_TAKEN is in milliseconds while DATE_MODIFIED and DATE_ADDED are in
                    // seconds, hence the factor 1000; values below 10 count as unset, so taken 0,
                    // modified 0, added 7 gives 7000.
                    if (officialDateTaken<10)
                        officialDateTaken=1000*dateModified;

                    if (officialDateTaken<10)
                        officialDateTaken=1000*dateAdded;

                    // The id field keeps its default 0; findByMedia matches on media id and the
                    // image flag only.
                    final MediaItem target = new MediaItem(targets.getString(bucket_id_index), targets.getString(name_index), officialDateTaken, 0, targets.getString(id_index), true,targets.getString(bucketNameIndex));

                    MediaItem entry = MediaScanner.db.dao.findByMedia(target.mediaId,target.image);
                    if (entry==null) {
                        MediaScanner.db.insert(target);
                    } else {
                        // A stored item is not inserted again; each further notification for it
                        // only raises its count.
                        entry.count++;
                        MediaScanner.db.dao.updateCount(entry.id,entry.count);
                    }
                } else if (MediaScanner.enabled) {
                    /* The media left the MediaStore: remove it, and its album if that is left empty. */
                    MediaItem entry = MediaScanner.db.dao.findByMedia(uri.getLastPathSegment(), true);
                    if (entry != null) {
                        // Passing max as true makes commitBatch delete at once instead of waiting
                        // for more than 500 entries, and it then drops the bucket if no media
                        // remain in it.
                        MediaScanner.commitBatch(new ArrayList<>(Collections.singletonList(entry)), new LinkedList<>(Collections.singletonList(entry.bucketId)), true);
                    }
                }
                targets.close();
            }
        }catch (Exception error) {
            // Any failure while querying or writing falls back to a full scan, which is still
            // subject to the scanner's back-off.
            MediaScanner.startScan(false, false);
        }
    }
}
