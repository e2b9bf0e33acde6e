/*
 * Data access for a gallery database. Two writes reassign faces from one person id to another and
 * delete a person row, each through a reusable statement inside its own transaction. One blocking
 * read returns a person's name. A set of LiveData queries publishes row counts and grouped
 * summaries; Room's invalidation tracker reruns each query whenever one of its listed tables
 * changes. All members share the single RoomDatabase passed to the constructor, and each LiveData
 * callable keeps its RoomSQLiteQuery for as long as the callable lives.
 */
package app.gallery;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FaceLabelDaoImpl implements GroupViewModelSource {
  // Database that every query, statement and transaction in this class runs against; it is also
  // the source of the invalidation tracker behind the observable queries.
  public final RoomDatabase __db;

  // Cached UPDATE statement. Room's SharedSQLiteStatement hands back the same compiled statement
  // on acquire when it is not in use, so it must be released after each call.
  public final SharedSQLiteStatement __preparedStmtOfMoveFacesToPerson;

  // Cached DELETE statement, shared and released the same way as the move statement.
  public final SharedSQLiteStatement __preparedStmtOfDeletePerson;

  // Only builds the two statement holders here. Their SQL text is produced lazily by createQuery
  // when a statement is first acquired.
  public FaceLabelDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfMoveFacesToPerson = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE table_faces SET personId = ? WHERE personId =?";
        return _query;
      }
    };
    this.__preparedStmtOfDeletePerson = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_people WHERE personId = ?";
        return _query;
      }
    };
  }

  // Reassigns every face row from oldPersonId to newPersonId in one UPDATE. The argument order is
  // reversed relative to the SQL, so the binds below must match the placeholder positions. For
  // example, moveFacesToPerson(5, 9) runs SET personId = 9 WHERE personId = 5.
  @Override
  public void moveFacesToPerson(int oldPersonId, int newPersonId) {
    // Room check that this blocking call is not being made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMoveFacesToPerson.acquire();
    int _argIndex = 1;
    // SQLite placeholders are 1-based. Index 1 is the SET value and takes the new id.
    _stmt.bindLong(_argIndex, newPersonId);
    _argIndex = 2;
    // Index 2 is the WHERE value and takes the old id. Swapping the two binds would move faces in
    // the wrong direction.
    _stmt.bindLong(_argIndex, oldPersonId);
    __db.beginTransaction();
    try {
      // Runs only after both binds. If it throws, setTransactionSuccessful is skipped, so
      // endTransaction rolls the update back.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Ending the transaction before releasing the statement returns the statement to the shared
      // slot on every path, including failure.
      __db.endTransaction();
      __preparedStmtOfMoveFacesToPerson.release(_stmt);
    }
  }

  // Removes the table_people row with this id. This statement touches only table_people, and face
  // rows carrying the id are not changed here.
  @Override
  public void deletePerson(int personId) {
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

  // Blocking lookup of a single name. It returns null both when no row matches and when the stored
  // name is NULL, so callers cannot tell those two cases apart.
  @Override
  public String getPersonName(int personId) {
    final String _sql = "Select personName from table_people WHERE personId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, personId);
    __db.assertNotSuspendingTransaction();
    // The false flag skips cancellation support, and null means no cancellation signal. Only the
    // first row is read, so if several rows match, the extra rows are ignored.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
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
      // Closing the cursor and then releasing the statement returns the pooled RoomSQLiteQuery,
      // even when reading fails.
      _cursor.close();
      _statement.release();
    }
  }

  // Total number of rows in table_all, as LiveData that recomputes whenever table_all is
  // invalidated.
  @Override
  public LiveData<Integer> observeMediaCount() {
    final String _sql = "Select COUNT(*) from table_all";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The true argument makes Room run the callable as a transactional query, which matches the
    // explicit begin/end below. The table array decides which writes trigger a rerun.
    return __db.getInvalidationTracker().createLiveData(new String[]{"table_all"}, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // COUNT(*) yields one non-NULL row, so the result is normally the count. Null is
          // returned only if no row or a NULL comes back.
          Integer _result = null;
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            if(_cursor.moveToFirst()) {
              if (!_cursor.isNull(0)) {
                _result = _cursor.getInt(0);
              }
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The same statement object serves every rerun of call(), so it cannot be released after
      // each query. It is returned to Room's pool only when the callable is finalized.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Row count of table_detection, refreshed on every change to that table.
  @Override
  public LiveData<Integer> observeDetectionCount() {
    final String _sql = "Select COUNT(*) from table_detection";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"table_detection"}, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          Integer _result = null;
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            if(_cursor.moveToFirst()) {
              if (!_cursor.isNull(0)) {
                _result = _cursor.getInt(0);
              }
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Number of distinct personId values among faces, leaving out faces whose personId is 1.
  @Override
  public LiveData<Integer> observePersonCount() {
    final String _sql = "Select COUNT(DISTINCT(personId)) from table_faces Where personId!=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only table_faces is observed, because that is the only table the count reads. Renaming or
    // deleting people in table_people does not trigger a rerun.
    return __db.getInvalidationTracker().createLiveData(new String[]{"table_faces"}, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          Integer _result = null;
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            if(_cursor.moveToFirst()) {
              if (!_cursor.isNull(0)) {
                _result = _cursor.getInt(0);
              }
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Counts table_computations rows whose objectdetectionTries is nonzero. A row with 0 is not
  // counted; a NULL value is not counted either, since NULL != 0 is not true in SQL.
  @Override
  public LiveData<Integer> observeObjectDetectionTriedCount() {
    final String _sql = "Select COUNT(*) from table_computations Where objectdetectionTries!=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"table_computations"}, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          Integer _result = null;
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            if(_cursor.moveToFirst()) {
              if (!_cursor.isNull(0)) {
                _result = _cursor.getInt(0);
              }
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // The same kind of count as the object-detection one, but filtered on facerecognitionTries being
  // nonzero.
  @Override
  public LiveData<Integer> observeFaceRecognitionTriedCount() {
    final String _sql = "Select COUNT(*) from table_computations Where facerecognitionTries!=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"table_computations"}, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          Integer _result = null;
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            if(_cursor.moveToFirst()) {
              if (!_cursor.isNull(0)) {
                _result = _cursor.getInt(0);
              }
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // The same kind of count, filtered on textrecognitionTries being nonzero.
  @Override
  public LiveData<Integer> observeTextRecognitionTriedCount() {
    final String _sql = "Select COUNT(*) from table_computations Where textrecognitionTries!=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"table_computations"}, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          Integer _result = null;
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            if(_cursor.moveToFirst()) {
              if (!_cursor.isNull(0)) {
                _result = _cursor.getInt(0);
              }
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // One summary row per detection label, each holding the number of distinct media with that
  // label, the label name, and a sample detection with its media item. Labels with the most media
  // come first.
  @Override
  public LiveData<List<PersonGroup>> observeLabels() {
    // Aliasing detection columns as db_* keeps them distinct from the tm.* columns, where
    // tm.mediaId would otherwise clash with td.mediaId. Because of SQLite's bare-column rule,
    // using Max(tm.dateTaken) in a grouped query makes the non-aggregated columns come from the
    // row with the newest dateTaken in each label group. The max column itself is never read.
    final String _sql = "Select COUNT(DISTINCT tm.mediaId) as amount, tl.labelName as labelName, td.mediaId as db_mediaId,td.labelId as db_labelId,td.x as db_x,td.y as db_y,td.width as db_width,td.height as db_height, tm.*, Max(tm.dateTaken) from table_detection as td INNER JOIN table_all as tm ON td.mediaId = tm.mediaId INNER JOIN table_labels as tl ON td.labelId=tl.labelId GROUP BY td.labelId ORDER BY Count(DISTINCT tm.mediaId) DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Because the query joins three tables, a change to any one of them reruns the callable.
    return __db.getInvalidationTracker().createLiveData(new String[]{"table_detection","table_all","table_labels"}, true, new Callable<List<PersonGroup>>() {
      @Override
      public List<PersonGroup> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // getColumnIndexOrThrow fails at once if the query text and this mapping get out of
            // sync. The unaliased mediaId below therefore refers to the column from tm.*.
            final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
            final int _cursorIndexOfLabelName = CursorUtil.getColumnIndexOrThrow(_cursor, "labelName");
            final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "db_mediaId");
            final int _cursorIndexOfLabelId = CursorUtil.getColumnIndexOrThrow(_cursor, "db_labelId");
            final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "db_x");
            final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "db_y");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "db_width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "db_height");
            final int _cursorIndexOfMediaId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
            final int _cursorIndexOfBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "bucketId");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
            final int _cursorIndexOfDateTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTaken");
            final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
            final int _cursorIndexOfUriId = CursorUtil.getColumnIndexOrThrow(_cursor, "uriId");
            final int _cursorIndexOfIsImage = CursorUtil.getColumnIndexOrThrow(_cursor, "isImage");
            final int _cursorIndexOfRefreshIndicator = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshIndicator");
            // Capacity is presized from the row count. The loop starts before the first row, so
            // moveToNext visits every row once.
            final List<PersonGroup> _result = new ArrayList<PersonGroup>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final PersonGroup _item;
              final int _tmpAmount;
              _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
              final String _tmpLabelName;
              if (_cursor.isNull(_cursorIndexOfLabelName)) {
                _tmpLabelName = null;
              } else {
                _tmpLabelName = _cursor.getString(_cursorIndexOfLabelName);
              }
              final DetectedObject _tmpDetection;
              // A DetectedObject is built unless all six detection columns are NULL. If even one
              // of them has a value, the others are read with getInt.
              if (!(_cursor.isNull(_cursorIndexOfMediaId) && _cursor.isNull(_cursorIndexOfLabelId) && _cursor.isNull(_cursorIndexOfX) && _cursor.isNull(_cursorIndexOfY) && _cursor.isNull(_cursorIndexOfWidth) && _cursor.isNull(_cursorIndexOfHeight))) {
                final int _tmpMediaId;
                _tmpMediaId = _cursor.getInt(_cursorIndexOfMediaId);
                final int _tmpLabelId;
                _tmpLabelId = _cursor.getInt(_cursorIndexOfLabelId);
                final int _tmpX;
                _tmpX = _cursor.getInt(_cursorIndexOfX);
                final int _tmpY;
                _tmpY = _cursor.getInt(_cursorIndexOfY);
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _tmpDetection = new DetectedObject(_tmpMediaId,_tmpLabelId,_tmpX,_tmpY,_tmpWidth,_tmpHeight);
              }  else  {
                _tmpDetection = null;
              }
              final MediaItem _tmpItem;
              // The same all-NULL test decides whether a MediaItem is built from the tm.* columns.
              if (!(_cursor.isNull(_cursorIndexOfMediaId_1) && _cursor.isNull(_cursorIndexOfBucketId) && _cursor.isNull(_cursorIndexOfDisplayName) && _cursor.isNull(_cursorIndexOfDateTaken) && _cursor.isNull(_cursorIndexOfVideoDuration) && _cursor.isNull(_cursorIndexOfUriId) && _cursor.isNull(_cursorIndexOfIsImage) && _cursor.isNull(_cursorIndexOfRefreshIndicator))) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfMediaId_1);
                final String _tmpBucketId;
                if (_cursor.isNull(_cursorIndexOfBucketId)) {
                  _tmpBucketId = null;
                } else {
                  _tmpBucketId = _cursor.getString(_cursorIndexOfBucketId);
                }
                final String _tmpDisplayName;
                if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                  _tmpDisplayName = null;
                } else {
                  _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                }
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDateTaken);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
                final String _tmpUriStringId;
                if (_cursor.isNull(_cursorIndexOfUriId)) {
                  _tmpUriStringId = null;
                } else {
                  _tmpUriStringId = _cursor.getString(_cursorIndexOfUriId);
                }
                final boolean _tmpIsImage;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsImage);
                // Stored as an integer, so any nonzero value means true. For example, 1 gives true
                // and 0 gives false.
                _tmpIsImage = _tmp != 0;
                final int _tmpRefreshIndicator;
                _tmpRefreshIndicator = _cursor.getInt(_cursorIndexOfRefreshIndicator);
                _tmpItem = new MediaItem(_tmpId,_tmpBucketId,_tmpDisplayName,_tmpDate,_tmpDuration,_tmpUriStringId,_tmpIsImage,_tmpRefreshIndicator);
              }  else  {
                _tmpItem = null;
              }
              _item = new PersonGroup(_tmpAmount,_tmpLabelName,_tmpDetection,_tmpItem);
              _result.add(_item);
            }
            // Marking the read transaction successful only after every row is mapped means a
            // mapping exception ends it without commit.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // One group per person, each holding the number of distinct media with their face, the person's
  // name, a representative face and its media item. People with fewer than three distinct media,
  // or whose name equals the literal in the WHERE clause, are left out.
  @Override
  public LiveData<List<MediaGroup>> observePersons() {
    // The Max expression selects the representative row per person through SQLite's bare-column
    // rule. Each face row scores
    // 60000000000000*(2*(1-thresholdClustered)+isGoodPicture)+dateTaken. For example,
    // thresholdClustered 0 and isGoodPicture 1 give a weight of 3, while thresholdClustered 1 and
    // isGoodPicture 0 give 0. Whenever dateTaken values differ by less than the multiplier, the
    // weight decides the choice and dateTaken only breaks ties. The literal 0 fills
    // fb_amountNeighbors.
    final String _sql = "Select COUNT(DISTINCT tm.mediaId) as amount, tp.personName as personName, tf.mediaId as fb_mediaId,tf.x as fb_x,tf.y as fb_y,tf.personId as fb_personId,tf.width as fb_width,tf.height as fb_height,0 as fb_amountNeighbors,tf.thresholdClustered as fb_thresholdClustered,tf.thresholdDistance as fb_thresholdDistance,tf.isGoodPicture as fb_isGoodPicture, tm.*,Max(60000000000000*(2*(1-tf.thresholdClustered)+(tf.isGoodPicture))+tm.dateTaken) from table_faces as tf INNER JOIN table_all as tm ON tf.mediaId = tm.mediaId INNER JOIN table_people as tp ON tf.personId=tp.personId Where tp.personName!='dklqiufkqo191ukfl1ms' GROUP BY tf.personId Having Count(DISTINCT tm.mediaId)>=3 ORDER BY Count(DISTINCT tm.mediaId) DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Results rerun on changes to faces, media or people, so renaming a person through
    // table_people also refreshes this list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"table_faces","table_all","table_people"}, true, new Callable<List<MediaGroup>>() {
      @Override
      public List<MediaGroup> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
            final int _cursorIndexOfPersonName = CursorUtil.getColumnIndexOrThrow(_cursor, "personName");
            final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "fb_mediaId");
            final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "fb_x");
            final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "fb_y");
            final int _cursorIndexOfPersonId = CursorUtil.getColumnIndexOrThrow(_cursor, "fb_personId");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "fb_width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "fb_height");
            final int _cursorIndexOfAmountNeighbors = CursorUtil.getColumnIndexOrThrow(_cursor, "fb_amountNeighbors");
            final int _cursorIndexOfIsClustered = CursorUtil.getColumnIndexOrThrow(_cursor, "fb_thresholdClustered");
            final int _cursorIndexOfClusterDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "fb_thresholdDistance");
            final int _cursorIndexOfIsGoodPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "fb_isGoodPicture");
            final int _cursorIndexOfMediaId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
            final int _cursorIndexOfBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "bucketId");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
            final int _cursorIndexOfDateTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTaken");
            final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
            final int _cursorIndexOfUriId = CursorUtil.getColumnIndexOrThrow(_cursor, "uriId");
            final int _cursorIndexOfIsImage = CursorUtil.getColumnIndexOrThrow(_cursor, "isImage");
            final int _cursorIndexOfRefreshIndicator = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshIndicator");
            final List<MediaGroup> _result = new ArrayList<MediaGroup>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final MediaGroup _item;
              final int _tmpAmount;
              _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
              final String _tmpPersonName;
              if (_cursor.isNull(_cursorIndexOfPersonName)) {
                _tmpPersonName = null;
              } else {
                _tmpPersonName = _cursor.getString(_cursorIndexOfPersonName);
              }
              final MediaFaceRecord _tmpFaceRecord;
              // fb_amountNeighbors is the literal 0 and is never NULL, so this test always passes
              // and a face record is built for every row.
              if (!(_cursor.isNull(_cursorIndexOfMediaId) && _cursor.isNull(_cursorIndexOfX) && _cursor.isNull(_cursorIndexOfY) && _cursor.isNull(_cursorIndexOfPersonId) && _cursor.isNull(_cursorIndexOfWidth) && _cursor.isNull(_cursorIndexOfHeight) && _cursor.isNull(_cursorIndexOfAmountNeighbors) && _cursor.isNull(_cursorIndexOfIsClustered) && _cursor.isNull(_cursorIndexOfClusterDistance) && _cursor.isNull(_cursorIndexOfIsGoodPicture))) {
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
                final int _tmpAmountNeighbors;
                _tmpAmountNeighbors = _cursor.getInt(_cursorIndexOfAmountNeighbors);
                final boolean _tmpIsClustered;
                final int _tmp;
                // The SQL weight treats thresholdClustered as a number, while here any nonzero
                // value maps to true.
                _tmp = _cursor.getInt(_cursorIndexOfIsClustered);
                _tmpIsClustered = _tmp != 0;
                final double _tmpClusterDistance;
                _tmpClusterDistance = _cursor.getDouble(_cursorIndexOfClusterDistance);
                final boolean _tmpIsGoodPicture;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsGoodPicture);
                _tmpIsGoodPicture = _tmp_1 != 0;
                // The sixth constructor argument is passed as null, and amountNeighbors is always
                // 0 here.
                _tmpFaceRecord = new MediaFaceRecord(_tmpMediaId,_tmpX,_tmpY,_tmpWidth,_tmpHeight,null,_tmpAmountNeighbors,_tmpIsClustered,_tmpClusterDistance,_tmpIsGoodPicture);
                // The person id is not a constructor argument. It is copied into clusterId after
                // construction, so a reader of the record sees it as the cluster.
                _tmpFaceRecord.clusterId= _cursor.getInt(_cursorIndexOfPersonId);
              }  else  {
                _tmpFaceRecord = null;
              }
              final MediaItem _tmpItem;
              if (!(_cursor.isNull(_cursorIndexOfMediaId_1) && _cursor.isNull(_cursorIndexOfBucketId) && _cursor.isNull(_cursorIndexOfDisplayName) && _cursor.isNull(_cursorIndexOfDateTaken) && _cursor.isNull(_cursorIndexOfVideoDuration) && _cursor.isNull(_cursorIndexOfUriId) && _cursor.isNull(_cursorIndexOfIsImage) && _cursor.isNull(_cursorIndexOfRefreshIndicator))) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfMediaId_1);
                final String _tmpBucketId;
                if (_cursor.isNull(_cursorIndexOfBucketId)) {
                  _tmpBucketId = null;
                } else {
                  _tmpBucketId = _cursor.getString(_cursorIndexOfBucketId);
                }
                final String _tmpDisplayName;
                if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                  _tmpDisplayName = null;
                } else {
                  _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                }
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDateTaken);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
                final String _tmpUriStringId;
                if (_cursor.isNull(_cursorIndexOfUriId)) {
                  _tmpUriStringId = null;
                } else {
                  _tmpUriStringId = _cursor.getString(_cursorIndexOfUriId);
                }
                final boolean _tmpIsImage;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsImage);
                _tmpIsImage = _tmp_2 != 0;
                final int _tmpRefreshIndicator;
                _tmpRefreshIndicator = _cursor.getInt(_cursorIndexOfRefreshIndicator);
                _tmpItem = new MediaItem(_tmpId,_tmpBucketId,_tmpDisplayName,_tmpDate,_tmpDuration,_tmpUriStringId,_tmpIsImage,_tmpRefreshIndicator);
              }  else  {
                _tmpItem = null;
              }
              // The count, name, face and media item from one grouped row become one list entry,
              // in the query's descending count order.
              _item = new MediaGroup(_tmpAmount,_tmpPersonName,_tmpFaceRecord,_tmpItem);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
