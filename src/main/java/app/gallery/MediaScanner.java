/*
 * Synchronises a local media repository with the device MediaStore through static state shared
 * with the two observers. startScan runs on a new thread: it applies a back-off and claims the
 * scanInProgress flag through tryBeginScan. It then inserts MediaStore images and videos missing
 * from the repository in growing batches via flushIfFull. Next it collects the MediaStore ids and
 * removes unmatched repository entries through commitBatch, which also drops emptied buckets. A
 * finished scan enqueues a unique metadata work request, may register the observers, resets
 * failureCount and releases the flag; clearing enabled makes the loops stop and the scan end
 * early.
 */
package app.gallery;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.velnerex.rallavik.ContentActivity;
import com.velnerex.rallavik.MetadataCollector.BackgroundWorkerMetadataCollector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Process.setThreadPriority;

public class MediaScanner {
    /**
     * Time of the last recorded scan state in milliseconds; startScan compares it with the
     * back-off window.
     */
    public static Long lastScanTime=0L;
    /**
     * When false, scans and observer updates stop at their next check; volatile so running loops
     * see a change made on another thread.
     */
    public static volatile Boolean enabled=true;
    public static Handler imageHandler;
    public static Handler videoHandler;
    /**
     * Number of batch inserts done so far; it raises the threshold in flushIfFull and only
     * increases in this class.
     */
    public static int batchCount = 0;
    public static volatile MediaRepository db;
    /**
     * Read and written under the class lock in tryBeginScan and releaseScan, so at most one scan
     * holds it at a time.
     */
    public static Boolean scanInProgress=false;
    /**
     * Raised when a scan starts and reset to 0 only when a scan finishes all steps, so scans that
     * end early widen the next back-off window.
     */
    public static Integer failureCount=0;
    /**
     * Number of external files directories at the last recorded scan; a change in it lets a scan
     * run inside the back-off window.
     */
    public static volatile int knownCount=0;

    /**
     * Each call starts two new HandlerThreads and registers one observer per collection with
     * descendants included, so item URIs below the collection URI are delivered as well.
     */
    public static void registerObservers() {
        if (enabled) {
            HandlerThread thread = new HandlerThread("ExternalImageObserver");
            thread.start();
            synchronized (MediaScanner.class) {
                imageHandler = new Handler(thread.getLooper());
            }
            ContentActivity.appContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, new ImageObserver(imageHandler));
        }
        if (enabled) {
            HandlerThread thread = new HandlerThread("ExternalVideoObserver");
            thread.start();
            synchronized (MediaScanner.class) {
                videoHandler = new Handler(thread.getLooper());
            }
            ContentActivity.appContext.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, new VideoObserver(videoHandler));
        }
    }

    /**
     * Tests and sets scanInProgress under one lock and returns false if another scan holds it.
     * Every return in startScan after a successful call goes through releaseScan.
     */
    public static boolean tryBeginScan() {
        synchronized (MediaScanner.class) {
            if (scanInProgress) {
                return false;
            }
            scanInProgress = true;
            return true;
        }
    }

    public static void updateScanState() {
        synchronized (lastScanTime) {
            knownCount=ContextCompat.getExternalFilesDirs(ContentActivity.appContext,null).length;
            lastScanTime=System.currentTimeMillis();
        }
    }

    /**
     * Deletes the collected items when max is true or more than 500 are gathered; otherwise both
     * lists are left as they are so the caller keeps adding. Items are removed before buckets are
     * counted, so a bucket whose last items are in this batch counts 0 and is deleted. Both lists
     * are cleared afterwards for reuse.
     */
    public static void commitBatch(List<MediaItem> targets, LinkedList<String> sources, boolean max) {
        if (!targets.isEmpty() && (max || targets.size() > 500)) {
            // The HashSet drops repeated bucket ids, so each bucket is checked once even when many
            // deleted items share it.
            final List<String> bucketIds = new LinkedList<>(new HashSet<>(sources));
            db.dao.removeItems(targets);
            final ArrayList<Integer> ids = new ArrayList<>(targets.size());
            for (MediaItem media : targets) {
                ids.add(media.id);
            }
            db.dao.deleteSearchTexts(ids);

            for (String bucketId : bucketIds) {
                if (db.dao.countInBucket(bucketId) == 0) {
                    db.dao.deleteBucket(bucketId);
                }
            }
            sources.clear();
            targets.clear();
        }
    }

    /**
     * DATE_TAKEN is in milliseconds, the other two columns in seconds. Values below 10 count as
     * unset: taken 0 and modified 5 gives 5000, while taken 0, modified 0 and added 3 gives 3000.
     */
    public static long resolveDateTaken(long dateTaken, long dateModified, long dateAdded) {
            long officialDateTaken = dateTaken;
            if (dateTaken < 10) {
                officialDateTaken = (dateModified*=1000);
                if (officialDateTaken < 10)
                    officialDateTaken = (dateAdded*=1000);
            }
        return officialDateTaken;
    }
    /**
     * The threshold is min(2^batchCount + 30, 15000): 31 for the first batch, then 32, 34, 38,
     * 1054 at batchCount 10, and 15000 from batchCount 14 on, since 2^14 + 30 is 16414. force
     * writes whatever is left.
     */
    public static synchronized void flushIfFull(LinkedList<MediaItem> items, boolean force) {
        if (!items.isEmpty() && (force || items.size() >= Math.min(Math.pow(2, batchCount)+30, 15000))) {
            batchCount++;
            db.insertAll(items);
            items.clear();
        }
    }

    public static void releaseScan() {
        synchronized (MediaScanner.class) {
            scanInProgress=false;
        }
    }

    /**
     * Runs the whole scan on a new thread, so the caller returns at once. overwrite skips the
     * back-off check, and updatePlayers allows registering the observers at the end.
     */
    public static void startScan(final boolean overwrite, final boolean updatePlayers) {

        new Thread() {
            @Override
            public void run() {
                boolean skip=false;
                if (!overwrite) {
                    synchronized (lastScanTime) {
                        synchronized (failureCount) {
                            long currentTime=System.currentTimeMillis();
                            long lastScan=lastScanTime;
                            // The window doubles with each failure: 10 s at failureCount 0, 80 s
                            // at 3, and capped at 15 minutes from 7 on, because 2^7 * 10000 =
                            // 1,280,000 ms exceeds 900,000.
                            long offset=(long) (Math.min(Math.pow(2, failureCount)*10000,15*60*1000));
                            skip=scanInProgress;
                            /* Within the back-off time a scan only runs if the storage count changed. */
                            if (!skip && (currentTime-lastScan)<=offset) {
                                skip = (knownCount == ContextCompat.getExternalFilesDirs(ContentActivity.appContext,null).length);
                            }
                        }
                    }
                }
                if (skip)
                    return;
                if (!enabled)
                    return;
                // Claimed only after the cheap checks, so a skipped scan never holds the flag.
                if (!tryBeginScan())
                    return;
                if (ContextCompat.checkSelfPermission(ContentActivity.appContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED) {
                    releaseScan();
                    return;
                }
                setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
                if (db == null)
                    db = new MediaRepository(ContentActivity.appContext);
                // Recording the state this early means a scan that later ends early still counts
                // for the back-off window.
                updateScanState();
                synchronized (failureCount) {
                    // Counted as a failure until the scan reaches its end, where it is reset.
                    failureCount++;
                }
                if (db == null)
                    db = new MediaRepository(ContentActivity.appContext);

                List<MediaItem> knownTargets=db.dao.getAll();
                // The set gives fast lookups; a fresh row, whose id is 0, matches a stored item
                // through equal bucket id and media id.
                final HashSet<MediaItem> currentTargets =new HashSet<>(knownTargets);


                /* Fill the database with images and videos as they are returned from the mediaStore.*/

                LinkedList<MediaItem> itemsToInsert = new LinkedList<>();

                /* Insert images to db. */
                Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                final String[] PROJECTION = new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Files.FileColumns._ID};
                // Sorted newest first by date taken, so the first and smallest batches hold the
                // most recent media.
                Cursor library = ContentActivity.appContext.getContentResolver().query(collection, PROJECTION, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                if (library != null) {
                    int bucket_id_index = library.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    int bucketNameIndex= library.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int name_index = library.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                    int date_index = library.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                    int date_index_added=library.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                    int date_index_modified=library.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                    int id_index = library.getColumnIndex(MediaStore.Images.Media._ID);

                    if (library.moveToFirst()
                        ) {
                        do {
                            // Stop reading if the date column can not be read.
                            try {
                                // Only probes the column; a cursor that fails here ends the image
                                // loop, and rows collected so far are kept.
                                long y = library.getLong(date_index);
                            } catch (IllegalStateException e) {
                                break;
                            }
                            /* Falls back to the modified date, then to the added date, if no date taken is set. */
                            long officialDateTaken=resolveDateTaken(library.getLong(date_index),library.getLong(date_index_modified),library.getLong(date_index_added));

                            final MediaItem target = new MediaItem(library.getString(bucket_id_index), library.getString(name_index), officialDateTaken, 0, library.getString(id_index), true,library.getString(bucketNameIndex));

                            if (!currentTargets.contains(target)) {
                                // Also added to knownTargets so the purge pass below checks new
                                // rows without reading the repository again.
                                knownTargets.add(target);
                                itemsToInsert.add(target);
                                flushIfFull(itemsToInsert, false);
                            }
                        } while (enabled&&library.moveToNext());
                    }
                    library.close();
                }

                if (enabled) {
                    collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                    final String[] PROJECTION_VIDEOS = new String[]{MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATE_ADDED, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns._ID, MediaStore.Video.Media.DURATION};
                    library = ContentActivity.appContext.getContentResolver().query(collection, PROJECTION_VIDEOS, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");

                    if (library != null) {
                        int bucket_id_index = library.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                        int bucketNameIndex= library.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                        int name_index = library.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                        int date_index = library.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                        int date_index_added=library.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                        int date_index_modified=library.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
                        int id_index = library.getColumnIndex(MediaStore.Video.Media._ID);
                        int duration_index = library.getColumnIndex(MediaStore.Video.Media.DURATION);

                        if (library.moveToFirst()) {
                            do {
                                if (!enabled)
                                    break;
                                try {
                                    long y =library.getLong(date_index);
                                } catch (IllegalStateException e ) {
                                    break;

                                }
                                long officialDateTaken=resolveDateTaken(library.getLong(date_index),library.getLong(date_index_modified),library.getLong(date_index_added));

                                final MediaItem target = new MediaItem(library.getString(bucket_id_index), library.getString(name_index), officialDateTaken, library.getLong(duration_index), library.getString(id_index), false,library.getString(bucketNameIndex));

                                if (!currentTargets.contains(target)) {
                                    knownTargets.add(target);
                                    // Video rows with no name get a fixed placeholder before
                                    // insertion.
                                    if (target.displayName==null) {
                                        target.displayName="Unreadable File Name";
                                    }
                                    itemsToInsert.add(target);
                                    flushIfFull(itemsToInsert,false);
                                }
                            } while (enabled&&library.moveToNext());
                        }
                        library.close();
                    }
                    // An interrupted pass drops knownTargets and skips the final flush, so items
                    // still in itemsToInsert are not written.
                    if (!enabled) {
                        knownTargets=null;
                    } else {
                        flushIfFull(itemsToInsert, true);
                    }
                }
                else {
                    knownTargets=null;
                }
                if (!enabled) {
                    releaseScan();
                    return;
                }

                /* Purge removed media from db*/

                /* Get sets of representants. Used to compare known imagesAndVideos with os media */
                LinkedList<MediaKey> imageVideoIds=new LinkedList<>();
                boolean interrupted=false;


                /* Collect the ids of all images in the mediaStore */
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                library = ContentActivity.appContext.getContentResolver().query(collection, new String[]{MediaStore.Images.Media._ID}, null, null, null);
                if (library == null) {
                    releaseScan();
                    return;
                }
                int id_index = library.getColumnIndex(MediaStore.Images.Media._ID);
                if (library.moveToFirst()) {
                    do {
                        // The key is added before the enabled check; an interrupted pass skips the
                        // purge anyway.
                        imageVideoIds.add(new MediaKey(library.getString(id_index),true));
                        if (!enabled) {
                            interrupted=true;
                            break;
                        }
                    } while (library.moveToNext());
                }
                library.close();
                if (!interrupted) {

                    /* Collect the ids of all videos in the mediaStore */
                    collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    library = ContentActivity.appContext.getContentResolver().query(collection, new String[]{MediaStore.Video.Media._ID}, null, null, null);
                    if (library == null) {
                        releaseScan();
                        return;
                    }
                    id_index = library.getColumnIndex(MediaStore.Video.Media._ID);
                    if (library.moveToFirst()) {
                        do {
                            imageVideoIds.add(new MediaKey(library.getString(id_index),false));
                            if (!enabled) {
                                interrupted=true;
                                break;
                            }
                        } while (library.moveToNext());
                    }
                    library.close();
                }
                if (!interrupted) {

                    // Only complete id sets reach this point, since a partial set would mark media
                    // that still exists for deletion.
                    final HashSet<MediaKey> knownSet =new HashSet<>(imageVideoIds);
                    /* Get all media that is in the db but not in the mediaStore */

                    List<MediaItem> mediaToDelete;
                    // knownTargets is null only when enabled was cleared during the insert pass;
                    // the stored list is then read again.
                    if (knownTargets == null)
                        mediaToDelete= db.dao.getAll();
                    else
                        mediaToDelete=knownTargets;

                    LinkedList<MediaItem> mediaMarkedForDelete=new LinkedList<>();
                    LinkedList<String> bucket_ids=new LinkedList<>();

                    // Each missing item is appended, and commitBatch deletes once more than 500
                    // are gathered, so at most 501 items wait in memory at a time.
                    for (MediaItem item : mediaToDelete) {
                        if (!enabled) {
                            interrupted=true;
                            break;
                        }
                        final MediaKey id=new MediaKey(item.mediaId, item.image);
                        if (!knownSet.contains(id)) {
                            mediaMarkedForDelete.add(item);
                            bucket_ids.add(item.bucketId);
                            commitBatch(mediaMarkedForDelete, bucket_ids, false);
                        }
                    }

                    if (!interrupted && enabled) {
                        // With max true, the remainder is deleted; when interrupted, the pending
                        // items stay in the repository until a later scan.
                        commitBatch(mediaMarkedForDelete, bucket_ids, true);
                    }
                }
                if (interrupted) {
                    releaseScan();
                    return;
                }

                Context context = ContentActivity.appContext;
                Constraints constraints = new Constraints.Builder()
                        .setRequiresCharging(false)
                        .setRequiresDeviceIdle(false)
                        .setRequiresBatteryNotLow(true)
                        .build();

                // Set when the first reported info of the unique work is RUNNING; a failed lookup
                // leaves it false, and the request is enqueued.
                boolean betterExist = false;
                try {
                    List<WorkInfo> list= WorkManager.getInstance(context.getApplicationContext()).getWorkInfosForUniqueWork("WorkID_metadata").get();

                    if (!list.isEmpty()) {
                        betterExist = list.get(0).getState().equals(WorkInfo.State.RUNNING);
                    }
                } catch (InterruptedException|ExecutionException |IndexOutOfBoundsException err ) {
                    // ignored
                }
                OneTimeWorkRequest fileScanner = new OneTimeWorkRequest.Builder(BackgroundWorkerMetadataCollector.class).setConstraints(constraints).build();
                if (!betterExist)
                    WorkManager.getInstance(context.getApplicationContext()).beginUniqueWork("WorkID_metadata", ExistingWorkPolicy.KEEP, fileScanner).enqueue();

                synchronized (MediaScanner.class) {
                    // Checked under the class lock, the same lock that guards the handler fields
                    // in registerObservers, and only while a handler is still null.
                    if (updatePlayers&&(imageHandler == null || videoHandler == null))
                        registerObservers();
                }
                updateScanState();
                synchronized (failureCount) {
                    // Reached only after every step succeeded, so the back-off returns to its 10 s
                    // minimum.
                    failureCount = 0;
                }
                releaseScan();
            }
        }.start();
    }

    /**
     * Lookup key that is equal only when both media id and image flag match; hashing by media id
     * alone is consistent with that.
     */
    public static class MediaKey {
        /*Used for fast lookup of known and scanned data*/
        public String mediaId;
        public boolean isImage;

        public MediaKey(String mediaId, boolean isImage) {
            this.mediaId = mediaId;
            this.isImage = isImage;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return  true;
            if (obj == null || this.getClass() != obj.getClass()) return false;
            MediaKey mediaKey= (MediaKey) obj;
            return this.isImage==mediaKey.isImage && this.mediaId.equals(mediaKey.mediaId);
        }

        @Override
        public int hashCode() {
            return this.mediaId.hashCode();
        }
    }

}
