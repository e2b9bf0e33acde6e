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
    public abstract void prune();

    @Override
    @Query("UPDATE table_computations SET facerecognitionTries = 0")
    public abstract void clearCache();

    @Override
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insert(MediaItem value);

    @Override
    @Query("Select count(bucketId) from table_all WHERE bucketId = :bucketId")
    public abstract int countInBucket(String bucketId);

    @Override
    @Query("Select * from table_all where mediaId=:mediaId LIMIT 1")
    public abstract MediaItem getItem(int mediaId);

    @Override
    @Query("DELETE FROM table_faces")
    public abstract void deleteAll();

    @Override
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertBuckets(List<Computation> lst);

    @Override
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insertAlbum(StringPair album);

    @Override
    @Query("Select * from table_all WHERE uriId = :path and isImage = :isImage")
    public abstract MediaItem findByMedia(String path, boolean isImage);

    @Override
    @Query("UPDATE table_all SET refreshIndicator = :refreshIndicator WHERE mediaId = :mediaId")
    public abstract void updateCount(int mediaId, int refreshIndicator);

    @Override
    @Query("DELETE FROM table_buckets WHERE bucketId = :bucketId")
    public abstract void deleteBucket(String bucketId);

    @Override
    @Delete
    public abstract void removeItems(List<MediaItem> media);

    @Override
    @Query("DELETE FROM table_fuzzy WHERE rowid IN (:faceids)")
    public abstract void removeByIds(List<Integer> faceids);

    @Override
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertBucket(Computation value);

    @Override
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract List<Long> insertAll(List<MediaItem> items);

    @Override
    @Transaction
    @Query("SELECT tm.* from table_all AS tm INNER JOIN table_buckets AS tb ON tm.bucketId=tb.bucketId")
    public abstract List<MediaItem> getAll();

}
