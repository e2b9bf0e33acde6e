/*
 * Builds a LiveData list of per-bucket summary rows from one grouped SQL join of table_all and
 * table_buckets. observeBuckets prepares the statement once and hands Room's invalidation tracker
 * a Callable, which the tracker reruns whenever either table changes while the LiveData is
 * observed. Each run reads the cursor inside a transaction and maps every row to a BucketRow
 * holding the media count, the bucket name and a MediaItem built from the row's media columns.
 * Every rerun shares the one prepared statement, which is released only when the Callable is
 * finalized.
 */
package app.gallery;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BucketDaoImpl implements BucketDao {
    // Public so the anonymous Callable below can reach it; the query and the transaction calls all
    // go through this one database.
    public final RoomDatabase database;

    public BucketDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public LiveData<List<BucketRow>> observeBuckets() {
        // Rows are grouped per bucketId, amount counts distinct mediaIds, and buckets come out
        // largest first. Because max(dateTaken) is the only min/max aggregate, SQLite fills the
        // bare tm.* columns from the row with the newest dateTaken, so each bucket's MediaItem is
        // its most recent item. The INNER JOIN drops media whose bucketId has no row in
        // table_buckets.
        final String _sql = "SELECT COUNT(DISTINCT tm.mediaId) as amount, tm.* ,tb.bucketName as bucketName ,max(tm.dateTaken) from table_all AS tm INNER JOIN table_buckets AS tb ON tb.bucketId=tm.bucketId GROUP BY tm.bucketId ORDER BY Count(DISTINCT tm.mediaId) DESC";
        // Acquired once with zero bind arguments and reused by every rerun of the Callable; it is
        // released in finalize below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table names decide what invalidates the LiveData, and true makes each run happen
        // inside a transaction; if the SQL is changed to read another table, that table must be
        // added to this array.
        return database.getInvalidationTracker().createLiveData(new String[] {"table_all", "table_buckets"}, true, new Callable<List<BucketRow>>() {
            @Override
            @Nullable
            public List<BucketRow> call() throws Exception {
                // All rows are read in one transaction, which is marked successful only after the
                // whole list is built, so an exception during mapping ends it without success in
                // the outer finally.
                database.beginTransaction();
                try {
                    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                    try {
                        // Indices are looked up once before the loop; getColumnIndexOrThrow throws
                        // if the SQL stops producing a named column, so a column rename must be
                        // made both here and in the query.
                        final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
                        final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
                        final int _cursorIndexOfBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "bucketId");
                        final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
                        final int _cursorIndexOfDateTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTaken");
                        final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
                        final int _cursorIndexOfUriId = CursorUtil.getColumnIndexOrThrow(_cursor, "uriId");
                        final int _cursorIndexOfIsImage = CursorUtil.getColumnIndexOrThrow(_cursor, "isImage");
                        final int _cursorIndexOfRefreshIndicator = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshIndicator");
                        final int _cursorIndexOfBucketName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucketName");
                        // Pre-sized to the row count; if the join yields no rows the result is an
                        // empty list, not null.
                        final List<BucketRow> _result = new ArrayList<BucketRow>(_cursor.getCount());
                        while(_cursor.moveToNext()) {
                            final BucketRow _item;
                            final int _tmpCount;
                            // Example: a bucket whose table_all rows hold mediaIds 5, 5 and 9 gets
                            // amount 2, because duplicate ids are counted once.
                            _tmpCount = _cursor.getInt(_cursorIndexOfAmount);
                            final String _tmpBucketName;
                            if (_cursor.isNull(_cursorIndexOfBucketName)) {
                                _tmpBucketName = null;
                            } else {
                                _tmpBucketName = _cursor.getString(_cursorIndexOfBucketName);
                            }
                            final MediaItem _tmpMedia;
                            // the media item is left null only when all of its columns are null
                            if (!(_cursor.isNull(_cursorIndexOfMediaId) && _cursor.isNull(_cursorIndexOfBucketId) && _cursor.isNull(_cursorIndexOfDisplayName) && _cursor.isNull(_cursorIndexOfDateTaken) && _cursor.isNull(_cursorIndexOfVideoDuration) && _cursor.isNull(_cursorIndexOfUriId) && _cursor.isNull(_cursorIndexOfIsImage) && _cursor.isNull(_cursorIndexOfRefreshIndicator))) {
                                final int _tmpMediaId;
                                // Only the String columns are null-checked before reading; numeric
                                // columns are read directly, so a null there yields whatever the
                                // Cursor returns for null.
                                _tmpMediaId = _cursor.getInt(_cursorIndexOfMediaId);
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
                                final long _tmpDateTaken;
                                _tmpDateTaken = _cursor.getLong(_cursorIndexOfDateTaken);
                                final long _tmpVideoDuration;
                                _tmpVideoDuration = _cursor.getLong(_cursorIndexOfVideoDuration);
                                final String _tmpUriId;
                                if (_cursor.isNull(_cursorIndexOfUriId)) {
                                    _tmpUriId = null;
                                } else {
                                    _tmpUriId = _cursor.getString(_cursorIndexOfUriId);
                                }
                                final boolean _tmpIsImage;
                                final int _tmp;
                                _tmp = _cursor.getInt(_cursorIndexOfIsImage);
                                // isImage is stored as an integer, and any nonzero value maps to
                                // true.
                                _tmpIsImage = _tmp != 0;
                                final int _tmpRefreshIndicator;
                                _tmpRefreshIndicator = _cursor.getInt(_cursorIndexOfRefreshIndicator);
                                _tmpMedia = new MediaItem(_tmpMediaId,_tmpBucketId,_tmpDisplayName,_tmpDateTaken,_tmpVideoDuration,_tmpUriId,_tmpIsImage,_tmpRefreshIndicator);
                            } else {
                                _tmpMedia = null;
                            }
                            _item = new BucketRow(_tmpCount,_tmpMedia,_tmpBucketName);
                            _result.add(_item);
                        }
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        // The cursor is closed in the inner finally, so it is always closed before
                        // endTransaction runs in the outer one.
                        _cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }

            @Override
            public void finalize() {
                // Releasing the statement here ties its lifetime to the Callable, which the
                // LiveData holds for as long as it exists.
                _statement.release();
            }
        });
   }
}
