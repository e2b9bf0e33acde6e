/*
 * Implements MediaDatabaseDao to write and read media items, albums and job counters. Entity
 * inserts and deletes go through Room insertion and deletion adapters, each call wrapped in its
 * own transaction. Plain statements and item reads reuse the static execute, query, first and
 * placeholders helpers of MediaDaoImpl. The two media insert adapters differ only in how they
 * handle conflicts: insert overwrites an existing row while insertAll leaves it.
 */
package app.gallery;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

import static app.gallery.MediaDaoImpl.execute;
import static app.gallery.MediaDaoImpl.first;
import static app.gallery.MediaDaoImpl.placeholders;
import static app.gallery.MediaDaoImpl.query;

public final class MediaDatabaseDao_Impl extends MediaDatabaseDao {
  private final RoomDatabase __db;

  /**
   * Used by insert. OR REPLACE overwrites a conflicting row.
   */
  private final EntityInsertionAdapter<MediaItem> __insertAdapterOfMediaItem;

  /**
   * Used by insertAll. OR IGNORE leaves a conflicting row as it was.
   */
  private final EntityInsertionAdapter<MediaItem> __insertAdapterOfMediaItem_1;

  private final EntityInsertionAdapter<Computation> __insertAdapterOfComputation;

  private final EntityInsertionAdapter<StringPair> __insertAdapterOfStringPair;

  private final EntityDeletionOrUpdateAdapter<MediaItem> __deleteAdapterOfMediaItem;

  public MediaDatabaseDao_Impl(final RoomDatabase _db) {
    this.__db = _db;
    this.__insertAdapterOfMediaItem = mediaInsertion(_db, "REPLACE");
    this.__insertAdapterOfMediaItem_1 = mediaInsertion(_db, "IGNORE");
    this.__insertAdapterOfComputation = new EntityInsertionAdapter<Computation>(_db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final Computation value) {
        // The binding positions follow the column list in createQuery.
        statement.bindLong(1, value.mediaId);
        statement.bindLong(2, value.facerecognitionTries);
        statement.bindLong(3, value.objectdetectionTries);
        statement.bindLong(4, value.textrecognitionTries);
        statement.bindLong(5, value.coordinateCollectionTries);
        statement.bindLong(6, value.savedAddress);
        statement.bindLong(7, value.free0);
        statement.bindLong(8, value.free1);
      }

      @Override
      public String createQuery() {
        // A row that conflicts with this one is replaced, so the latest write of an item's
        // counters wins.
        return "INSERT OR REPLACE INTO `table_computations` (`mediaId`,`facerecognitionTries`,`objectdetectionTries`,`textrecognitionTries`,`coordinateCollectionTries`,`savedAddress`,`free0`,`free1`) VALUES (?,?,?,?,?,?,?,?)";
      }
    };
    this.__insertAdapterOfStringPair = new EntityInsertionAdapter<StringPair>(_db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final StringPair value) {
        // first is bound directly and must not be null. second may be null and is then stored as
        // NULL.
        statement.bindString(1, value.first);
        if (value.second == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.second);
        }
      }

      @Override
      public String createQuery() {
        // OR IGNORE means an album already present keeps its current name.
        return "INSERT OR IGNORE INTO `table_buckets` (`bucketId`,`bucketName`) VALUES (?,?)";
      }
    };
    this.__deleteAdapterOfMediaItem = new EntityDeletionOrUpdateAdapter<MediaItem>(_db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final MediaItem value) {
        // Only the id is bound, because the DELETE matches on mediaId alone.
        statement.bindLong(1, value.id);
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `table_all` WHERE `mediaId` = ?";
      }
    };
  }

  /**
   * Builds the table_all insert for either conflict mode, with the bind order matching the column
   * list.
   */
  private static EntityInsertionAdapter<MediaItem> mediaInsertion(final RoomDatabase _db, final String onConflict) {
    return new EntityInsertionAdapter<MediaItem>(_db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final MediaItem value) {
        statement.bindLong(1, value.id);
        statement.bindString(2, value.bucketId);
        statement.bindString(3, value.displayName);
        statement.bindLong(4, value.date);
        statement.bindLong(5, value.duration);
        statement.bindString(6, value.mediaId);
        // Booleans are stored as 1 and 0, the form readItem reads back.
        statement.bindLong(7, value.image ? 1 : 0);
        statement.bindLong(8, value.count);
      }

      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an item without an id leaves choosing the key to
        // the table.
        return "INSERT OR " + onConflict + " INTO `table_all` (`mediaId`,`bucketId`,`displayName`,`dateTaken`,`videoDuration`,`uriId`,`isImage`,`refreshIndicator`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }
    };
  }

  @Override
  public void deleteAllPersons() {
    execute(__db, "DELETE FROM table_people");
  }

  @Override
  public void resetFaceRecognitionTries() {
    // Sets the counter to 0 on every row, which Computation describes as pending.
    execute(__db, "UPDATE table_computations SET facerecognitionTries = 0");
  }

  @Override
  public long insert(final MediaItem media) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for this insert. An exception skips
      // setTransactionSuccessful, so endTransaction rolls back.
      final long _result = __insertAdapterOfMediaItem.insertAndReturnId(media);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countInBucket(final String bucketId) {
    final Cursor _cursor = DBUtil.query(__db, new SimpleSQLiteQuery("SELECT count(bucketId) FROM table_all WHERE bucketId = ?", new Object[] {bucketId}), false, null);
    try {
      // Returns 0 when the cursor has no row.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public MediaItem getItem(final int mediaId) {
    return first(query(__db, "SELECT * FROM table_all WHERE mediaId = ? LIMIT 1", mediaId));
  }

  @Override
  public void deleteAllFaces() {
    execute(__db, "DELETE FROM table_faces");
  }

  @Override
  public void insertComputations(final List<Computation> computations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, and an exception rolls back every row.
      __insertAdapterOfComputation.insert(computations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAlbum(final StringPair album) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfStringPair.insert(album);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public MediaItem findByMedia(final String uriId, final boolean isImage) {
    // isImage is matched as 1 or 0. With no ORDER BY, when several rows match, which one comes
    // first is left to SQLite.
    return first(query(__db, "SELECT * FROM table_all WHERE uriId = ? AND isImage = ?", uriId, isImage ? 1 : 0));
  }

  @Override
  public void updateCount(final int mediaId, final int refreshIndicator) {
    execute(__db, "UPDATE table_all SET refreshIndicator = ? WHERE mediaId = ?", refreshIndicator, mediaId);
  }

  @Override
  public void deleteBucket(final String bucketId) {
    execute(__db, "DELETE FROM table_buckets WHERE bucketId = ?", bucketId);
  }

  @Override
  public void removeItems(final List<MediaItem> media) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE once per item, all inside this transaction.
      __deleteAdapterOfMediaItem.handleMultiple(media);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteSearchTexts(final List<Integer> mediaIds) {
    // One placeholder per id, with the ids bound in list order.
    execute(__db, "DELETE FROM table_fuzzy WHERE rowid IN (" + placeholders(mediaIds) + ")", mediaIds.toArray());
  }

  @Override
  public void insertComputation(final Computation computation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfComputation.insert(computation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertAll(final List<MediaItem> media) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one id per item, in list order, all committed together.
      final List<Long> _result = __insertAdapterOfMediaItem_1.insertAndReturnIdsList(media);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MediaItem> getAll() {
    // The inner join leaves out items whose bucketId has no row in table_buckets.
    return query(__db, "SELECT tm.* FROM table_all AS tm INNER JOIN table_buckets AS tb ON tm.bucketId=tb.bucketId");
  }
}
