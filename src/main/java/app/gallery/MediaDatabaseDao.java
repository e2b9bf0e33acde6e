/*
 * Room DAO for MediaDao, where Room generates each abstract method's body from its SQL or
 * annotation. Media rows are in table_all, albums in table_buckets, per-media analysis counters in
 * table_computations, full-text rows in table_fuzzy, and people in table_people. Each insert picks
 * REPLACE or IGNORE on conflict, which decides whether an existing row is overwritten or kept.
 */
package app.gallery;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

@Dao
public abstract class MediaDatabaseDao implements MediaDao {

    @Override
    @Query("DELETE FROM table_people")
    public abstract void deleteAllPersons();

    @Override
    @Query("UPDATE table_computations SET facerecognitionTries = 0")
    public abstract void resetFaceRecognitionTries();

    /**
     * REPLACE deletes a conflicting row and inserts the new one; the returned row id is what
     * MediaRepository.insert casts to int for the computation row.
     */
    @Override
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insert(MediaItem media);

    /**
     * Gives zero when no media row has this bucketId.
     */
    @Override
    @Query("Select count(bucketId) from table_all WHERE bucketId = :bucketId")
    public abstract int countInBucket(String bucketId);

    @Override
    @Query("Select * from table_all where mediaId=:mediaId LIMIT 1")
    public abstract MediaItem getItem(int mediaId);

    @Override
    @Query("DELETE FROM table_faces")
    public abstract void deleteAllFaces();

    @Override
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertComputations(List<Computation> computations);

    /**
     * IGNORE leaves an existing album row untouched, so calling this once per media item of the
     * same bucket adds only one row.
     */
    @Override
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insertAlbum(StringPair album);

    @Override
    @Query("Select * from table_all WHERE uriId = :uriId and isImage = :isImage")
    public abstract MediaItem findByMedia(String uriId, boolean isImage);

    /**
     * Writes refreshIndicator only, for the row with this mediaId.
     */
    @Override
    @Query("UPDATE table_all SET refreshIndicator = :refreshIndicator WHERE mediaId = :mediaId")
    public abstract void updateCount(int mediaId, int refreshIndicator);

    @Override
    @Query("DELETE FROM table_buckets WHERE bucketId = :bucketId")
    public abstract void deleteBucket(String bucketId);

    @Override
    @Delete
    public abstract void removeItems(List<MediaItem> media);

    /**
     * Matches the full-text table's rowid against the given media ids.
     */
    @Override
    @Query("DELETE FROM table_fuzzy WHERE rowid IN (:mediaIds)")
    public abstract void deleteSearchTexts(List<Integer> mediaIds);

    @Override
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertComputation(Computation computation);

    /**
     * Returns one id per input item, in order, with -1 for each item IGNORE skipped as a conflict;
     * MediaRepository.insertAll uses this to create computation rows only for new media.
     */
    @Override
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<MediaItem> media);

    /**
     * The inner join drops any media row whose bucketId has no row in table_buckets, for example
     * after deleteBucket removes it.
     */
    @Override
    @Transaction
    @Query("SELECT tm.* from table_all AS tm INNER JOIN table_buckets AS tb ON tm.bucketId=tb.bucketId")
    public abstract List<MediaItem> getAll();

}
