/*
 * Implements FaceDao on a Room database, with each method running one SQL statement against the
 * people, faces, detection, search-text, label, position, media and per-item counter tables.
 * insertDetections runs its statement once per element. The constructor builds one adapter or
 * shared statement per write, each pairing a fixed SQL string with a bind routine that copies an
 * object's fields into numbered placeholders. The write methods reuse these inside a transaction
 * that commits only if the statement finishes without throwing. Read methods take a pooled query,
 * map cursor columns to fields by name, and close the cursor and release the query in finally. The
 * database handle and these prepared objects are the only state shared between calls, and every
 * method first checks that it is not being called from a suspending transaction's context.
 */
package app.gallery;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FaceDataAccessImpl implements FaceDao {
  // Database handle used by every adapter, statement, transaction and query below.
  private final RoomDatabase __db;

  // Insertion adapters each hold one INSERT statement for an entity type and reuse it across
  // calls, binding a fresh object each time.
  private final EntityInsertionAdapter<FolderEntry> __insertAdapterOfFolderEntry;

  private final EntityInsertionAdapter<MediaFaceRecord> __insertAdapterOfMediaFaceRecord;

  private final EntityInsertionAdapter<DetectedObject> __insertAdapterOfDetectedObject;

  private final EntityInsertionAdapter<IdNameEntry> __insertAdapterOfIdNameEntry;

  private final EntityInsertionAdapter<Group> __insertAdapterOfGroup;

  private final EntityInsertionAdapter<Label> __insertAdapterOfLabel;

  // Delete and update adapters match rows by key, and handle binds and executes once per object
  // passed in.
  private final EntityDeletionOrUpdateAdapter<MediaFaceRecord> __deleteAdapterOfMediaFaceRecord;

  private final EntityDeletionOrUpdateAdapter<MediaFaceRecord> __updateAdapterOfMediaFaceRecord;

  private final EntityDeletionOrUpdateAdapter<MediaItem> __updateAdapterOfMediaItem;

  // Shared statements for the four per-media counters in table_computations; each is lent out by
  // acquire and must be handed back with release after use.
  private final SharedSQLiteStatement __preparedStmtOfSetFaceRecognitionTries;

  private final SharedSQLiteStatement __preparedStmtOfSetObjectDetectionTries;

  private final SharedSQLiteStatement __preparedStmtOfSetTextRecognitionTries;

  private final SharedSQLiteStatement __preparedStmtOfSetCoordinateCollectionTries;

  // Shared statements for moving faces from one person id to another and for removing a person
  // row.
  private final SharedSQLiteStatement __preparedStmtOfMoveFacesToPerson;
  private final SharedSQLiteStatement __preparedStmtOfDeletePerson;

  // Wires every adapter and statement to the given database; the SQL each returns from createQuery
  // is what the write methods later run.
  public FaceDataAccessImpl(final RoomDatabase _db) {
    this.__db = _db;
      this.__insertAdapterOfFolderEntry = new EntityInsertionAdapter<FolderEntry>(_db) {
        @Override
        public void bind(final SupportSQLiteStatement statement, final FolderEntry value) {
          // Slot 1 feeds nullif(?, 0), so an id of 0 reaches the table as NULL instead of 0, while
          // any other id is stored as given.
          statement.bindLong(1, value.id);
          // A null name goes through bindNull, and bindString is only ever given non-null text;
          // the same pattern repeats for every nullable text field below.
          if (value.name == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, value.name);
          }
        }

        @Override
        public String createQuery() {
          // OR IGNORE: a row that would break a unique or primary key constraint is skipped and
          // the existing row kept, so inserting the same person id twice leaves the first name in
          // place.
          return "INSERT OR IGNORE INTO `table_people` (`personId`,`personName`) VALUES (nullif(?, 0),?)";
        }
      };
      this.__insertAdapterOfMediaFaceRecord = new EntityInsertionAdapter<MediaFaceRecord>(_db) {
        @Override
        public void bind(final SupportSQLiteStatement statement, final MediaFaceRecord value) {
          // Twelve values in column order: key goes to faceId through nullif, and clusterId goes
          // to personId.
          statement.bindLong(1, value.key);
          statement.bindLong(2, value.mediaId);
          statement.bindLong(3, value.clusterId);
          statement.bindLong(4, value.x);
          statement.bindLong(5, value.y);
          statement.bindLong(6, value.width);
          statement.bindLong(7, value.height);
          statement.bindLong(8, value.neighborCount);
          final int _tmp;
          // Booleans are stored as 1 or 0, and getAllFaces turns any nonzero stored value back
          // into true.
          _tmp = value.isGuess ? 1 : 0;
          statement.bindLong(9, _tmp);
          statement.bindDouble(10, value.distance);
          final int _tmp_1;
          _tmp_1 = value.isGoodPicture ? 1 : 0;
          statement.bindLong(11, _tmp_1);
          // A missing embedding is stored as NULL in faceParameter, which getAllFaces reads back
          // as null.
          if (value.embedding == null) {
            statement.bindNull(12);
          } else {
            statement.bindBlob(12, value.embedding);
          }
        }

        @Override
        public String createQuery() {
          // Column mapping: neighborCount to amountNeighbors, isGuess to thresholdClustered,
          // distance to thresholdDistance, and embedding to faceParameter. OR IGNORE skips a face
          // that conflicts with an existing row instead of throwing.
          return "INSERT OR IGNORE INTO `table_faces` (`faceId`,`mediaId`,`personId`,`x`,`y`,`width`,`height`,`amountNeighbors`,`thresholdClustered`,`thresholdDistance`,`isGoodPicture`,`faceParameter`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
        }
      };
      this.__insertAdapterOfDetectedObject = new EntityInsertionAdapter<DetectedObject>(_db) {
        @Override
        public void bind(final SupportSQLiteStatement statement, final DetectedObject value) {
          // A null element throws NullPointerException here, and inside insertDetections that
          // rolls back every detection already inserted in the same call.
          java.util.Objects.requireNonNull(value);
          // Slot 1 is always 0, which nullif turns into NULL, so no id from the object reaches
          // detectionId.
          statement.bindLong(1, 0);
          statement.bindLong(2, value.mediaId);
          statement.bindLong(3, value.labelId);
          statement.bindLong(4, value.x);
          statement.bindLong(5, value.y);
          statement.bindLong(6, value.width);
          statement.bindLong(7, value.height);
        }

        @Override
        public String createQuery() {
          return "INSERT OR IGNORE INTO `table_detection` (`detectionId`,`mediaId`,`labelId`,`x`,`y`,`width`,`height`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
        }
      };
      this.__insertAdapterOfIdNameEntry = new EntityInsertionAdapter<IdNameEntry>(_db) {
        @Override
        public void bind(final SupportSQLiteStatement statement, final IdNameEntry value) {
          // rowid is set from id. An id of 0 becomes NULL and SQLite picks a fresh rowid, while
          // any other id addresses that rowid directly.
          statement.bindLong(1, value.id);
          if (value.name == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, value.name);
          }
        }

        @Override
        public String createQuery() {
          // OR REPLACE: writing text for an existing rowid overwrites its fuzzyData, which
          // getSearchText then reads back by the same rowid.
          return "INSERT OR REPLACE INTO `table_fuzzy` (`rowid`,`fuzzyData`) VALUES (nullif(?, 0),?)";
        }
      };
      this.__insertAdapterOfGroup = new EntityInsertionAdapter<Group>(_db) {
        @Override
        public void bind(final SupportSQLiteStatement statement, final Group value) {
          // labelId is bound with no nullif, so an id of 0 is stored as 0 rather than NULL.
          statement.bindLong(1, value.labelId);
          if (value.labelName == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, value.labelName);
          }
          if (value.subCategory0 == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, value.subCategory0);
          }
          if (value.subCategory1 == null) {
            statement.bindNull(4);
          } else {
            statement.bindString(4, value.subCategory1);
          }
          if (value.subCategory2 == null) {
            statement.bindNull(5);
          } else {
            statement.bindString(5, value.subCategory2);
          }
          if (value.subCategory3 == null) {
            statement.bindNull(6);
          } else {
            statement.bindString(6, value.subCategory3);
          }
          if (value.labelNameForeign == null) {
            statement.bindNull(7);
          } else {
            statement.bindString(7, value.labelNameForeign);
          }
          if (value.subCategoryForeign0 == null) {
            statement.bindNull(8);
          } else {
            statement.bindString(8, value.subCategoryForeign0);
          }
          if (value.subCategoryForeign1 == null) {
            statement.bindNull(9);
          } else {
            statement.bindString(9, value.subCategoryForeign1);
          }
          if (value.subCategoryForeign2 == null) {
            statement.bindNull(10);
          } else {
            statement.bindString(10, value.subCategoryForeign2);
          }
          if (value.subCategoryForeign3 == null) {
            statement.bindNull(11);
          } else {
            statement.bindString(11, value.subCategoryForeign3);
          }
        }

        @Override
        public String createQuery() {
          // OR REPLACE: a conflicting row is deleted and the new one inserted, so re-inserting a
          // group with the same key rewrites all eleven columns, nulls included.
          return "INSERT OR REPLACE INTO `table_labels` (`labelId`,`labelName`,`subCategory0`,`subCategory1`,`subCategory2`,`subCategory3`,`labelNameForeign`,`subCategoryForeign0`,`subCategoryForeign1`,`subCategoryForeign2`,`subCategoryForeign3`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        }
      };
      this.__insertAdapterOfLabel = new EntityInsertionAdapter<Label>(_db) {
        @Override
        public void bind(final SupportSQLiteStatement statement, final Label value) {
          // Longitude is bound before latitude, matching the column list; swapping either side
          // alone would store the coordinates crossed.
          statement.bindLong(1, value.mediaId);
          statement.bindDouble(2, value.longitude);
          statement.bindDouble(3, value.latitude);
          statement.bindLong(4, value.mapMarker);
        }

        @Override
        public String createQuery() {
          // OR REPLACE overwrites a row that conflicts on a key, so storing a position again for a
          // constrained key keeps only the latest values.
          return "INSERT OR REPLACE INTO `table_position` (`mediaId`,`longitude`,`latitude`,`mapMarker`) VALUES (?,?,?,?)";
        }
      };
      this.__deleteAdapterOfMediaFaceRecord = new EntityDeletionOrUpdateAdapter<MediaFaceRecord>(_db) {
        @Override
        public void bind(final SupportSQLiteStatement statement, final MediaFaceRecord value) {
          // Only the key is bound and the rest of the record is ignored; a key with no matching
          // faceId deletes nothing and raises no error.
          statement.bindLong(1, value.key);
        }

        @Override
        public String createQuery() {
          return "DELETE FROM `table_faces` WHERE `faceId` = ?";
        }
      };
      this.__updateAdapterOfMediaFaceRecord = new EntityDeletionOrUpdateAdapter<MediaFaceRecord>(_db) {
        @Override
        public void bind(final SupportSQLiteStatement statement, final MediaFaceRecord value) {
          // Slots 1 to 12 fill the SET list in the same order as the insert adapter, and slot 13
          // is the WHERE key.
          statement.bindLong(1, value.key);
          statement.bindLong(2, value.mediaId);
          statement.bindLong(3, value.clusterId);
          statement.bindLong(4, value.x);
          statement.bindLong(5, value.y);
          statement.bindLong(6, value.width);
          statement.bindLong(7, value.height);
          statement.bindLong(8, value.neighborCount);
          final int _tmp;
          _tmp = value.isGuess ? 1 : 0;
          statement.bindLong(9, _tmp);
          statement.bindDouble(10, value.distance);
          final int _tmp_1;
          _tmp_1 = value.isGoodPicture ? 1 : 0;
          statement.bindLong(11, _tmp_1);
          if (value.embedding == null) {
            statement.bindNull(12);
          } else {
            statement.bindBlob(12, value.embedding);
          }
          // The key appears twice, in SET and in WHERE, so faceId is rewritten to its own value
          // and the row keeps its id.
          statement.bindLong(13, value.key);
        }

        @Override
        public String createQuery() {
          // OR ABORT: a constraint violation stops this statement and throws, which makes the
          // calling method's transaction roll back.
          return "UPDATE OR ABORT `table_faces` SET `faceId` = ?,`mediaId` = ?,`personId` = ?,`x` = ?,`y` = ?,`width` = ?,`height` = ?,`amountNeighbors` = ?,`thresholdClustered` = ?,`thresholdDistance` = ?,`isGoodPicture` = ?,`faceParameter` = ? WHERE `faceId` = ?";
        }
      };
      this.__updateAdapterOfMediaItem = new EntityDeletionOrUpdateAdapter<MediaItem>(_db) {
        @Override
        public void bind(final SupportSQLiteStatement statement, final MediaItem value) {
          // Slots follow the SET list: id to mediaId, bucketId, displayName, date to dateTaken,
          // duration to videoDuration, the object's mediaId text to uriId, image as 1 or 0 to
          // isImage, and count to refreshIndicator.
          statement.bindLong(1, value.id);
          if (value.bucketId == null) {
            statement.bindNull(2);
          } else {
            statement.bindString(2, value.bucketId);
          }
          if (value.displayName == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, value.displayName);
          }
          statement.bindLong(4, value.date);
          statement.bindLong(5, value.duration);
          if (value.mediaId == null) {
            statement.bindNull(6);
          } else {
            statement.bindString(6, value.mediaId);
          }
          final int _tmp;
          _tmp = value.image ? 1 : 0;
          statement.bindLong(7, _tmp);
          statement.bindLong(8, value.count);
          // Slot 9 is the WHERE key, also id, so the row is found and rewritten under the same
          // mediaId. If no row matches, nothing changes and no error is raised.
          statement.bindLong(9, value.id);
        }

        @Override
        public String createQuery() {
          return "UPDATE OR ABORT `table_all` SET `mediaId` = ?,`bucketId` = ?,`displayName` = ?,`dateTaken` = ?,`videoDuration` = ?,`uriId` = ?,`isImage` = ?,`refreshIndicator` = ? WHERE `mediaId` = ?";
        }
      };
      this.__preparedStmtOfSetFaceRecognitionTries = new SharedSQLiteStatement(_db) {
        @Override
        public String createQuery() {
          // The new value comes first and mediaId second; every tries setter binds tries to slot 1
          // and mediaId to slot 2 to match.
          final String _query = "UPDATE table_computations SET facerecognitionTries = ? WHERE mediaId =?";
          return _query;
        }
      };
      this.__preparedStmtOfSetObjectDetectionTries = new SharedSQLiteStatement(_db) {
        @Override
        public String createQuery() {
          final String _query = "UPDATE table_computations SET objectdetectionTries = ? WHERE mediaId =?";
          return _query;
        }
      };
      this.__preparedStmtOfSetTextRecognitionTries = new SharedSQLiteStatement(_db) {
        @Override
        public String createQuery() {
          final String _query = "UPDATE table_computations SET textrecognitionTries = ? WHERE mediaId =?";
          return _query;
        }
      };
      this.__preparedStmtOfSetCoordinateCollectionTries = new SharedSQLiteStatement(_db) {
        @Override
        public String createQuery() {
          final String _query = "UPDATE table_computations SET coordinateCollectionTries = ? WHERE mediaId =?";
          return _query;
        }
      };
      new AtomicBoolean(false);

      this.__preparedStmtOfMoveFacesToPerson = new SharedSQLiteStatement(_db) {
        @Override
        public String createQuery() {
          // SET comes before WHERE, so slot 1 takes the new person id and slot 2 the old one.
          final String _query = "UPDATE table_faces SET personId = ? WHERE personId =?";
          return _query;
        }
      };
      this.__preparedStmtOfDeletePerson = new SharedSQLiteStatement(_db) {
        @Override
        public String createQuery() {
          final String _query = "DELETE FROM table_people WHERE personId = ?";
          return _query;
        }
      };

  }

  @Override
  public void saveItem(final MediaItem item) {
    // Room's check that this blocking call is not made from a coroutine context tied to a
    // suspending transaction; the same guard opens every method.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the UPDATE keyed by item.id. The changed-row count it returns is dropped, so
      // an item with no stored row goes unnoticed.
      __updateAdapterOfMediaItem.handle(item);
      // endTransaction commits only after this call. An exception before it skips the call, and
      // the update is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void moveFacesToPerson(final int oldPersonId, final int newPersonId) {
    __db.assertNotSuspendingTransaction();
    // acquire lends the compiled statement. Every slot is bound again below, so values left from
    // an earlier call never leak into this one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMoveFacesToPerson.acquire();
    int _argIndex = 1;
    // Example: moveFacesToPerson(3, 7) runs UPDATE table_faces SET personId = 7 WHERE personId =
    // 3, which moves every face of person 3 to person 7 and leaves table_people untouched.
    _stmt.bindLong(_argIndex, newPersonId
    );
    _argIndex = 2;
    _stmt.bindLong(_argIndex, oldPersonId);
    __db.beginTransaction();
    try {
      // The number of changed rows is dropped; when no face carries the old id, the call still
      // succeeds and commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release runs in finally after endTransaction, so the statement is returned for reuse even
      // when the update throws.
      __preparedStmtOfMoveFacesToPerson.release(_stmt);
    }
  }

  @Override
  public void deletePerson(final int personId) {
    // Removes the table_people row for personId inside its own transaction. This statement does
    // not name table_faces, and faces are reassigned through moveFacesToPerson in a separate
    // transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePerson.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, personId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePerson.release(_stmt);
    }
  }

  @Override
  public void insertSearchText(final IdNameEntry entry) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs INSERT OR REPLACE into table_fuzzy, so text for an existing rowid is overwritten
      // rather than duplicated.
      __insertAdapterOfIdNameEntry.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MediaFaceRecord> getAllFaces() {
    // No filter or ORDER BY, so every face comes back in whatever order SQLite yields.
    final String _sql = "Select * from table_faces";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used directly rather than copied; it is valid only until the
    // finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by column name once before the loop; a missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "faceId");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfClusterId = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfNeighborCount = CursorUtil.getColumnIndexOrThrow(_cursor, "amountNeighbors");
      final int _cursorIndexOfIsGuess = CursorUtil.getColumnIndexOrThrow(_cursor, "thresholdClustered");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "thresholdDistance");
      final int _cursorIndexOfIsGoodPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "isGoodPicture");
      final int _cursorIndexOfEmbedding = CursorUtil.getColumnIndexOrThrow(_cursor, "faceParameter");
      // getCount sizes the list to the row count, and an empty table yields an empty list rather
      // than null.
      final List<MediaFaceRecord> _result = new ArrayList<MediaFaceRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final int _tmpMediaId;
        _tmpMediaId = _cursor.getInt(_cursorIndexOfMediaId);
        final int _tmpX;
        _tmpX = _cursor.getInt(_cursorIndexOfX);
        final int _tmpY;
        _tmpY = _cursor.getInt(_cursorIndexOfY);
        final int _tmpWidth;
        _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
        final int _tmpHeight;
        _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
        final int _tmpNeighborCount;
        _tmpNeighborCount = _cursor.getInt(_cursorIndexOfNeighborCount);
        final boolean _tmpIsGuess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsGuess);
        // Any nonzero stored value reads as true, not just 1.
        _tmpIsGuess = _tmp != 0;
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        final boolean _tmpIsGoodPicture;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGoodPicture);
        _tmpIsGoodPicture = _tmp_1 != 0;
        final byte[] _tmpEmbedding;
        // NULL in faceParameter becomes a null embedding, matching how both face adapters write
        // it.
        if (_cursor.isNull(_cursorIndexOfEmbedding)) {
          _tmpEmbedding = null;
        } else {
          _tmpEmbedding = _cursor.getBlob(_cursorIndexOfEmbedding);
        }
        // The constructor takes ten values. key and clusterId are not among them and are set right
        // after from faceId and personId.
        final MediaFaceRecord _item = new MediaFaceRecord(_tmpMediaId,_tmpX,_tmpY,_tmpWidth,_tmpHeight,_tmpEmbedding,_tmpNeighborCount,_tmpIsGuess,_tmpDistance,_tmpIsGoodPicture);
        _item.key = _cursor.getInt(_cursorIndexOfKey);
        _item.clusterId = _cursor.getInt(_cursorIndexOfClusterId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every path, including when a column
      // lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insertFace(final MediaFaceRecord face) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid the insert reports. Because the return sits inside try, the finally
      // block's endTransaction commits before the caller receives the id.
      final long _result = __insertAdapterOfMediaFaceRecord.insertAndReturnId(face);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFace(final MediaFaceRecord face) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only key is bound, so a record whose key is still 0 matches faceId = 0 and nothing else.
      __deleteAdapterOfMediaFaceRecord.handle(face);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setObjectDetectionTries(final int mediaId, final int tries) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetObjectDetectionTries.acquire();
    int _argIndex = 1;
    // tries fills the SET value and mediaId the WHERE. If table_computations has no row for
    // mediaId, nothing changes and no row is created.
    _stmt.bindLong(_argIndex, tries);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, mediaId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetObjectDetectionTries.release(_stmt);
    }
  }

  @Override
  public void setFaceRecognitionTries(final int mediaId, final int tries) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetFaceRecognitionTries.acquire();
    int _argIndex = 1;
    // Same slot order as the other setters: tries, then mediaId. An absent mediaId changes
    // nothing.
    _stmt.bindLong(_argIndex, tries);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, mediaId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetFaceRecognitionTries.release(_stmt);
    }
  }

  @Override
  public void insertLabel(final Label label) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // OR REPLACE into table_position, so writing a position that conflicts with a stored one
      // keeps the new longitude, latitude and mapMarker.
      __insertAdapterOfLabel.insert(label);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFace(final MediaFaceRecord face) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole record is written, so every field must already hold the wanted value. For
      // example, a record carrying a null embedding clears faceParameter for that face.
      __updateAdapterOfMediaFaceRecord.handle(face);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setCoordinateCollectionTries(final int mediaId, final int tries) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetCoordinateCollectionTries.acquire();
    int _argIndex = 1;
    // tries goes to slot 1 and mediaId to slot 2, as in the other counter setters.
    _stmt.bindLong(_argIndex, tries);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, mediaId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetCoordinateCollectionTries.release(_stmt);
    }
  }

  @Override
  public void insertGroup(final Group group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes all eleven label columns with OR REPLACE in one transaction.
      __insertAdapterOfGroup.insert(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertPerson(final FolderEntry person) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Reports the rowid of the insert. Under OR IGNORE, a person that conflicts with an existing
      // row is not written, and the stored name stays.
      final long _result = __insertAdapterOfFolderEntry.insertAndReturnId(person);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setTextRecognitionTries(final int mediaId, final int tries) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetTextRecognitionTries.acquire();
    int _argIndex = 1;
    // Same binding order as the other setters; an absent mediaId leaves the table unchanged.
    _stmt.bindLong(_argIndex, tries);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, mediaId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetTextRecognitionTries.release(_stmt);
    }
  }

  @Override
  public void insertDetections(final List<DetectedObject> detections) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert(list) runs the statement once per element inside this single transaction, so an
      // exception on any element rolls back the earlier ones. Conflicts are skipped by OR IGNORE
      // without an exception, and an empty list commits an empty transaction.
      __insertAdapterOfDetectedObject.insert(detections);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFaceRecord(final MediaFaceRecord face) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the same adapter and SQL as updateFace, so both methods write identical rows.
      __updateAdapterOfMediaFaceRecord.handle(face);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public String getPersonName(final int personId) {
    // Only one column is selected, so the value is read at index 0 without a name lookup.
    final String _sql = "Select personName from table_people WHERE personId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, personId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // null comes back both when no person has this id and when the stored name is NULL, and the
      // result alone cannot tell the two apart.
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getSearchText(final int mediaId) {
    // The argument is compared with rowid, the column insertSearchText fills from IdNameEntry.id.
    final String _sql = "Select fuzzyData from table_fuzzy Where rowid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // A missing row and a NULL fuzzyData both give null.
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MediaItem getOldestWithCoordinateCollectionTries(final int coordinateCollectionTries) {
    // Joins each media item to its counters and keeps items whose coordinateCollectionTries equals
    // the argument. ASC with LIMIT 1 picks the smallest dateTaken: with items dated 100 and 250
    // both at 0 tries, passing 0 returns the one dated 100. Ties in dateTaken come back in no
    // fixed order.
    final String _sql = "Select * from table_all tm Inner JOIN table_computations tc ON tm.mediaId=tc.mediaId WHERE tc.coordinateCollectionTries=? ORDER BY dateTaken ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, coordinateCollectionTries);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Select * over the join returns a mediaId from both tables. The two mediaId lookups ask for
      // the same name on the same cursor and so get the same column index.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfMediaBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "bucketId");
      final int _cursorIndexOfMediaLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfMediaDate = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTaken");
      final int _cursorIndexOfMediaDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfMediaUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uriId");
      final int _cursorIndexOfMediaIsImage = CursorUtil.getColumnIndexOrThrow(_cursor, "isImage");
      // refreshIndicator goes into the eighth constructor argument and uriId into the sixth,
      // matching the slots saveItem writes.
      final int _cursorIndexOfMediaOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshIndicator");
      final int _cursorIndexOfKey_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final MediaItem _result;
      // No matching row yields null, so callers must check the result before use.
      if (_cursor.moveToFirst()) {
        final int _tmpKey;
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        final String _tmpMediaBucketId;
        if (_cursor.isNull(_cursorIndexOfMediaBucketId)) {
          _tmpMediaBucketId = null;
        } else {
          _tmpMediaBucketId = _cursor.getString(_cursorIndexOfMediaBucketId);
        }
        final String _tmpMediaLabel;
        if (_cursor.isNull(_cursorIndexOfMediaLabel)) {
          _tmpMediaLabel = null;
        } else {
          _tmpMediaLabel = _cursor.getString(_cursorIndexOfMediaLabel);
        }
        final long _tmpMediaDate;
        _tmpMediaDate = _cursor.getLong(_cursorIndexOfMediaDate);
        final long _tmpMediaDuration;
        _tmpMediaDuration = _cursor.getLong(_cursorIndexOfMediaDuration);
        final String _tmpMediaUri;
        if (_cursor.isNull(_cursorIndexOfMediaUri)) {
          _tmpMediaUri = null;
        } else {
          _tmpMediaUri = _cursor.getString(_cursorIndexOfMediaUri);
        }
        final boolean _tmpMediaIsImage;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMediaIsImage);
        _tmpMediaIsImage = _tmp != 0;
        final int _tmpMediaOrientation;
        _tmpMediaOrientation = _cursor.getInt(_cursorIndexOfMediaOrientation);
        final int tmpKey_1;
        tmpKey_1 = _cursor.getInt(_cursorIndexOfKey_1);
        // Arguments follow the table_all columns: key, bucketId, displayName, dateTaken,
        // videoDuration, uriId, isImage, refreshIndicator.
        _result = new MediaItem(_tmpKey,_tmpMediaBucketId,_tmpMediaLabel,_tmpMediaDate,_tmpMediaDuration,_tmpMediaUri,_tmpMediaIsImage,_tmpMediaOrientation);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MediaItem getNewestWithTextRecognitionTries(final int textrecognitionTries) {
    // Filters on textrecognitionTries and sorts DESC, so the largest dateTaken wins: with items
    // dated 100 and 250 both matching, the one dated 250 is returned.
    final String _sql = "Select * from table_all tm Inner JOIN table_computations tc ON tm.mediaId=tc.mediaId WHERE tc.textrecognitionTries=? ORDER BY dateTaken DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, textrecognitionTries);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfMediaBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "bucketId");
      final int _cursorIndexOfMediaLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfMediaDate = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTaken");
      final int _cursorIndexOfMediaDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfMediaUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uriId");
      final int _cursorIndexOfMediaIsImage = CursorUtil.getColumnIndexOrThrow(_cursor, "isImage");
      final int _cursorIndexOfMediaOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshIndicator");
      final int _cursorIndexOfKey_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final MediaItem _result;
      // Row mapping is the same as in getOldestWithCoordinateCollectionTries, and no match gives
      // null.
      if (_cursor.moveToFirst()) {
        final int _tmpKey;
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        final String _tmpMediaBucketId;
        if (_cursor.isNull(_cursorIndexOfMediaBucketId)) {
          _tmpMediaBucketId = null;
        } else {
          _tmpMediaBucketId = _cursor.getString(_cursorIndexOfMediaBucketId);
        }
        final String _tmpMediaLabel;
        if (_cursor.isNull(_cursorIndexOfMediaLabel)) {
          _tmpMediaLabel = null;
        } else {
          _tmpMediaLabel = _cursor.getString(_cursorIndexOfMediaLabel);
        }
        final long _tmpMediaDate;
        _tmpMediaDate = _cursor.getLong(_cursorIndexOfMediaDate);
        final long _tmpMediaDuration;
        _tmpMediaDuration = _cursor.getLong(_cursorIndexOfMediaDuration);
        final String _tmpMediaUri;
        if (_cursor.isNull(_cursorIndexOfMediaUri)) {
          _tmpMediaUri = null;
        } else {
          _tmpMediaUri = _cursor.getString(_cursorIndexOfMediaUri);
        }
        final boolean _tmpMediaIsImage;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMediaIsImage);
        _tmpMediaIsImage = _tmp != 0;
        final int _tmpMediaOrientation;
        _tmpMediaOrientation = _cursor.getInt(_cursorIndexOfMediaOrientation);
        final int tmpKey_1;
        tmpKey_1 = _cursor.getInt(_cursorIndexOfKey_1);
        _result = new MediaItem(_tmpKey,_tmpMediaBucketId,_tmpMediaLabel,_tmpMediaDate,_tmpMediaDuration,_tmpMediaUri,_tmpMediaIsImage,_tmpMediaOrientation);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MediaItem getNewestWithFaceRecognitionTries(final int facerecognitionTries) {
    // Picks the item with the largest dateTaken whose facerecognitionTries equals the argument, or
    // null if none matches.
    final String _sql = "Select * from table_all tm Inner JOIN table_computations tc ON tm.mediaId=tc.mediaId WHERE tc.facerecognitionTries=? ORDER BY dateTaken DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, facerecognitionTries);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfMediaBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "bucketId");
      final int _cursorIndexOfMediaLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfMediaDate = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTaken");
      final int _cursorIndexOfMediaDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfMediaUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uriId");
      final int _cursorIndexOfMediaIsImage = CursorUtil.getColumnIndexOrThrow(_cursor, "isImage");
      final int _cursorIndexOfMediaOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshIndicator");
      final int _cursorIndexOfKey_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final MediaItem _result;
      if (_cursor.moveToFirst()) {
        final int _tmpKey;
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        final String _tmpMediaBucketId;
        if (_cursor.isNull(_cursorIndexOfMediaBucketId)) {
          _tmpMediaBucketId = null;
        } else {
          _tmpMediaBucketId = _cursor.getString(_cursorIndexOfMediaBucketId);
        }
        final String _tmpMediaLabel;
        if (_cursor.isNull(_cursorIndexOfMediaLabel)) {
          _tmpMediaLabel = null;
        } else {
          _tmpMediaLabel = _cursor.getString(_cursorIndexOfMediaLabel);
        }
        final long _tmpMediaDate;
        _tmpMediaDate = _cursor.getLong(_cursorIndexOfMediaDate);
        final long _tmpMediaDuration;
        _tmpMediaDuration = _cursor.getLong(_cursorIndexOfMediaDuration);
        final String _tmpMediaUri;
        if (_cursor.isNull(_cursorIndexOfMediaUri)) {
          _tmpMediaUri = null;
        } else {
          _tmpMediaUri = _cursor.getString(_cursorIndexOfMediaUri);
        }
        final boolean _tmpMediaIsImage;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMediaIsImage);
        _tmpMediaIsImage = _tmp != 0;
        final int _tmpMediaOrientation;
        _tmpMediaOrientation = _cursor.getInt(_cursorIndexOfMediaOrientation);
        final int tmpKey_1;
        tmpKey_1 = _cursor.getInt(_cursorIndexOfKey_1);
        _result = new MediaItem(_tmpKey,_tmpMediaBucketId,_tmpMediaLabel,_tmpMediaDate,_tmpMediaDuration,_tmpMediaUri,_tmpMediaIsImage,_tmpMediaOrientation);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getFaceRecognitionTries(final int mediaId) {
    // LIMIT 1 means only the first matching row is read if several share this mediaId.
    final String _sql = "Select facerecognitionTries from table_computations WHERE mediaId=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A missing row gives 0, the same value as a stored count of 0, so callers cannot tell the
      // two apart.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getObjectDetectionTries(final int mediaId) {
    // Reads objectdetectionTries for mediaId; a missing row gives 0, as in
    // getFaceRecognitionTries.
    final String _sql = "Select objectdetectionTries from table_computations WHERE mediaId=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Group> getAllGroups() {
    // ORDER BY labelId returns groups sorted by id ascending, and an empty table gives an empty
    // list.
    final String _sql = "Select * from table_labels ORDER BY labelId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "labelId");
      final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "labelName");
      final int _cursorIndexOfSubLabel0 = CursorUtil.getColumnIndexOrThrow(_cursor, "subCategory0");
      final int _cursorIndexOfSubLabel1 = CursorUtil.getColumnIndexOrThrow(_cursor, "subCategory1");
      final int _cursorIndexOfSubLabel2 = CursorUtil.getColumnIndexOrThrow(_cursor, "subCategory2");
      final int _cursorIndexOfSubLabel3 = CursorUtil.getColumnIndexOrThrow(_cursor, "subCategory3");
      final int _cursorIndexOfLabelAlt = CursorUtil.getColumnIndexOrThrow(_cursor, "labelNameForeign");
      final int _cursorIndexOfSubLabelAlt0 = CursorUtil.getColumnIndexOrThrow(_cursor, "subCategoryForeign0");
      final int _cursorIndexOfSubLabelAlt1 = CursorUtil.getColumnIndexOrThrow(_cursor, "subCategoryForeign1");
      final int _cursorIndexOfSubLabelAlt2 = CursorUtil.getColumnIndexOrThrow(_cursor, "subCategoryForeign2");
      final int _cursorIndexOfSubLabelAlt3 = CursorUtil.getColumnIndexOrThrow(_cursor, "subCategoryForeign3");
      final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
      // Each text column may be NULL and is carried into the Group as null rather than an empty
      // string.
      while (_cursor.moveToNext()) {
        final int _tmpKey;
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        final String _tmpLabel;
        if (_cursor.isNull(_cursorIndexOfLabel)) {
          _tmpLabel = null;
        } else {
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
        }
        final String _tmpSubLabel0;
        if (_cursor.isNull(_cursorIndexOfSubLabel0)) {
          _tmpSubLabel0 = null;
        } else {
          _tmpSubLabel0 = _cursor.getString(_cursorIndexOfSubLabel0);
        }
        final String _tmpSubLabel1;
        if (_cursor.isNull(_cursorIndexOfSubLabel1)) {
          _tmpSubLabel1 = null;
        } else {
          _tmpSubLabel1 = _cursor.getString(_cursorIndexOfSubLabel1);
        }
        final String _tmpSubLabel2;
        if (_cursor.isNull(_cursorIndexOfSubLabel2)) {
          _tmpSubLabel2 = null;
        } else {
          _tmpSubLabel2 = _cursor.getString(_cursorIndexOfSubLabel2);
        }
        final String _tmpSubLabel3;
        if (_cursor.isNull(_cursorIndexOfSubLabel3)) {
          _tmpSubLabel3 = null;
        } else {
          _tmpSubLabel3 = _cursor.getString(_cursorIndexOfSubLabel3);
        }
        final String _tmpLabelAlt;
        if (_cursor.isNull(_cursorIndexOfLabelAlt)) {
          _tmpLabelAlt = null;
        } else {
          _tmpLabelAlt = _cursor.getString(_cursorIndexOfLabelAlt);
        }
        final String _tmpSubLabelAlt0;
        if (_cursor.isNull(_cursorIndexOfSubLabelAlt0)) {
          _tmpSubLabelAlt0 = null;
        } else {
          _tmpSubLabelAlt0 = _cursor.getString(_cursorIndexOfSubLabelAlt0);
        }
        final String _tmpSubLabelAlt1;
        if (_cursor.isNull(_cursorIndexOfSubLabelAlt1)) {
          _tmpSubLabelAlt1 = null;
        } else {
          _tmpSubLabelAlt1 = _cursor.getString(_cursorIndexOfSubLabelAlt1);
        }
        final String _tmpSubLabelAlt2;
        if (_cursor.isNull(_cursorIndexOfSubLabelAlt2)) {
          _tmpSubLabelAlt2 = null;
        } else {
          _tmpSubLabelAlt2 = _cursor.getString(_cursorIndexOfSubLabelAlt2);
        }
        final String _tmpSubLabelAlt3;
        if (_cursor.isNull(_cursorIndexOfSubLabelAlt3)) {
          _tmpSubLabelAlt3 = null;
        } else {
          _tmpSubLabelAlt3 = _cursor.getString(_cursorIndexOfSubLabelAlt3);
        }
        // Eleven constructor arguments in table column order: id, name, four subcategories,
        // foreign name, then four foreign subcategories.
        _result.add(new Group(_tmpKey,_tmpLabel,_tmpSubLabel0,_tmpSubLabel1,_tmpSubLabel2,_tmpSubLabel3,_tmpLabelAlt,_tmpSubLabelAlt0,_tmpSubLabelAlt1,_tmpSubLabelAlt2,_tmpSubLabelAlt3));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MediaItem getNewestWithObjectDetectionTries(final int objectdetectionTries) {
    // Picks the item with the largest dateTaken whose objectdetectionTries equals the argument, or
    // null when none matches.
    final String _sql = "Select * from table_all tm Inner JOIN table_computations tc ON tm.mediaId=tc.mediaId WHERE tc.objectdetectionTries=? ORDER BY dateTaken DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, objectdetectionTries);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final int _cursorIndexOfMediaBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "bucketId");
      final int _cursorIndexOfMediaLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfMediaDate = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTaken");
      final int _cursorIndexOfMediaDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
      final int _cursorIndexOfMediaUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uriId");
      final int _cursorIndexOfMediaIsImage = CursorUtil.getColumnIndexOrThrow(_cursor, "isImage");
      final int _cursorIndexOfMediaOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshIndicator");
      final int _cursorIndexOfKey_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
      final MediaItem _result;
      if (_cursor.moveToFirst()) {
        final int _tmpKey;
        _tmpKey = _cursor.getInt(_cursorIndexOfKey);
        final String _tmpMediaBucketId;
        if (_cursor.isNull(_cursorIndexOfMediaBucketId)) {
          _tmpMediaBucketId = null;
        } else {
          _tmpMediaBucketId = _cursor.getString(_cursorIndexOfMediaBucketId);
        }
        final String _tmpMediaLabel;
        if (_cursor.isNull(_cursorIndexOfMediaLabel)) {
          _tmpMediaLabel = null;
        } else {
          _tmpMediaLabel = _cursor.getString(_cursorIndexOfMediaLabel);
        }
        final long _tmpMediaDate;
        _tmpMediaDate = _cursor.getLong(_cursorIndexOfMediaDate);
        final long _tmpMediaDuration;
        _tmpMediaDuration = _cursor.getLong(_cursorIndexOfMediaDuration);
        final String _tmpMediaUri;
        if (_cursor.isNull(_cursorIndexOfMediaUri)) {
          _tmpMediaUri = null;
        } else {
          _tmpMediaUri = _cursor.getString(_cursorIndexOfMediaUri);
        }
        final boolean _tmpMediaIsImage;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMediaIsImage);
        _tmpMediaIsImage = _tmp != 0;
        final int _tmpMediaOrientation;
        _tmpMediaOrientation = _cursor.getInt(_cursorIndexOfMediaOrientation);
        final int tmpKey_1;
        tmpKey_1 = _cursor.getInt(_cursorIndexOfKey_1);
        _result = new MediaItem(_tmpKey,_tmpMediaBucketId,_tmpMediaLabel,_tmpMediaDate,_tmpMediaDuration,_tmpMediaUri,_tmpMediaIsImage,_tmpMediaOrientation);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getTextRecognitionTries(final int mediaId) {
    // Reads textrecognitionTries for mediaId; a missing row reads as 0, the same as a stored 0.
    final String _sql = "Select textrecognitionTries from table_computations WHERE mediaId=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mediaId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
