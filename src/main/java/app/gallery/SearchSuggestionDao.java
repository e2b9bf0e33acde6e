/*
 * Serves search suggestions and clears search history over a Room database. clearSearchHistory
 * runs one prepared DELETE through a reusable shared statement inside a transaction. Each query
 * method binds one text pattern to every LIKE placeholder of a large UNION ALL query, plus a
 * snippet token count and a full-text MATCH term. It then turns each cursor row into a FaceMatch
 * that may carry a MediaItem. The second query method is the first with extra branches over
 * foreign-language label columns, and both read inside a transaction that is marked successful
 * only after every row is mapped.
 */
package app.gallery;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public final class SearchSuggestionDao implements FaceSearchSource {
    /**
     * Source of every statement and transaction here, and the object whose transaction state is
     * checked before each operation.
     */
    public final RoomDatabase database;

    /**
     * Holds the compiled DELETE so repeated clearSearchHistory calls can reuse it; every acquire
     * must be paired with a release.
     */
    public final SharedSQLiteStatement deleteStatement;

    public SearchSuggestionDao(final RoomDatabase database) {
        this.database = database;
        // The anonymous subclass only supplies the SQL text; Room compiles it when the statement
        // is acquired.
        deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row of table_search is removed; on an empty table the
                // delete simply affects zero rows.
                final var _query = "DELETE FROM table_search";
                return _query;
            }
        };
    }

    @Override
    public void clearSearchHistory() {
        // Room throws here if a suspending transaction is active on this thread, so this blocking
        // method cannot run inside one.
        database.assertNotSuspendingTransaction();
        // Acquired before the transaction begins and released in the finally block only after
        // endTransaction, so the statement stays reserved for the whole transaction.
        final var _stmt = deleteStatement.acquire();
        database.beginTransaction();
        try {
            // The affected-row count returned here is discarded; callers learn nothing about how
            // many entries were removed.
            _stmt.executeUpdateDelete();
            // Without this mark endTransaction rolls back, so an exception from the delete leaves
            // table_search unchanged.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteStatement.release(_stmt);
        }
    }

    /**
     * Answers one search in a single query over nine LIKE-filtered sources and one full-text
     * source. likeQuery is bound unchanged, so the caller supplies any % wildcards; a null
     * likeQuery binds SQL NULL, and LIKE against NULL matches no row, so those branches return
     * nothing. snippetTokens sizes the full-text snippet and matchQuery feeds MATCH.
     */
    @Override
    public List<FaceMatch> querySuggestions(final String matchQuery, final String likeQuery,
                                           final int snippetTokens) {
        // Each UNION ALL branch tags its rows with a suggestionClass: 0 from table_search, 1 from
        // table_people, 2 from table_labels labelName and subCategory0 to 3, 3 from table_all
        // display names, 4 from table_buckets, 5 from the table_fuzzy full-text index. Result
        // column names come from the first branch, so its literal columns (mediaId -1, empty
        // strings, zeros) must stay in the same count and order as tm.* in the other branches.
        // ORDER BY suggestedKey sorts the combined result.
        final String _sql = "Select ts.searchKey AS suggestedKey,0 AS suggestionClass,-1 AS mediaId, '' AS bucketId,'' AS displayName, 0 AS dateTaken,0 AS videoDuration,'' AS uriId,0 AS isImage,0 AS refreshIndicator,0 AS x,0 AS y, 0 AS width, 0 AS height,0 AS maxDate From table_search ts WHERE ts.searchKey LIKE ? UNION ALL Select tp.personName AS suggestedKey, 1 AS suggestionClass, tm.*,tf.x,tf.y,tf.width,tf.height,Max(60000000000000*(2*(1-tf.thresholdClustered)+(tf.isGoodPicture))+tm.dateTaken) AS maxDate From table_people tp LEFT JOIN table_faces tf ON tp.personId=tf.personId LEFT JOIN table_all tm ON tf.mediaId=tm.mediaId  WHERE tp.personName LIKE ? and tp.personName!='dklqiufkqo191ukfl1ms' GROUP BY tp.personName Having Count(DISTINCT tf.mediaId)>=3 UNION ALL Select tl.labelName AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.labelName LIKE ? GROUP BY tl.labelName UNION ALL Select tl.subCategory0 AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.subCategory0 LIKE ? GROUP BY tl.labelName UNION ALL Select tl.subCategory1 AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.subCategory1 LIKE ? GROUP BY tl.labelName UNION ALL Select tl.subCategory2 AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.subCategory2 LIKE ? GROUP BY tl.labelName UNION ALL Select tl.subCategory3 AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.subCategory3 LIKE ? GROUP BY tl.labelName UNION ALL Select tm.displayName AS suggestedKey,3 AS suggestionClass,tm.*,0 AS x,0 AS y, 0 AS width, 0 AS height,Max(tm.dateTaken) AS maxDate From table_all tm WHERE tm.displayName LIKE ? GROUP BY tm.displayName UNION ALL Select tb.bucketName AS suggestedKey,4 AS suggestionClass,tm.*,0 AS x,0 AS y, 0 AS width, 0 AS height,Max(tm.dateTaken) AS maxDate From table_buckets tb LEFT JOIN table_all tm ON tb.bucketId=tm.bucketId WHERE tb.bucketName LIKE ? Group BY tb.bucketName UNION ALL SELECT snippet(table_fuzzy,' ','','',-1,?) AS suggestedKey,5 AS suggestionClass,tm.*,0 AS x,0 AS y, 0 AS width, 0 AS height,tm.dateTaken AS maxDate FROM table_fuzzy tf LEFT JOIN table_all tm ON tf.rowid=tm.mediaId  WHERE table_fuzzy MATCH ? ORDER BY suggestedKey";
        // 11 must equal the count of ? in _sql: nine LIKE patterns, the snippet token count and
        // the MATCH term. The pooled query object is handed back by release in the finally block.
        final var _statement = RoomSQLiteQuery.acquire(_sql, 11);
        // every LIKE placeholder takes the same term; then the snippet size and the full-text MATCH term
        var _argIndex = 1;
        // Index 1 filters table_search keys.
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 2;
        // Index 2 filters people names; the people branch also drops names whose faces lie on
        // fewer than three distinct media, so a matching name can still yield no row.
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 3;
        // Index 3 filters labelName; indexes 4 to 7 filter subCategory0 through subCategory3 in
        // that order.
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 4;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 5;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 6;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 7;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 8;
        // Index 8 filters display names and index 9 bucket names; placeholders are numbered by
        // position in the SQL text, which is why these follow the label branches.
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 9;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 10;
        // The snippet placeholder sits in the last branch's SELECT list, before its WHERE, so it
        // takes index 10 and the MATCH term 11. snippet(table_fuzzy,' ','','',-1,?) marks matches
        // with a leading space, uses empty end and ellipsis markers, looks in any column, and
        // returns about this many tokens.
        _statement.bindLong(_argIndex, snippetTokens);
        _argIndex = 11;
        // Bound separately from likeQuery, so the full-text branch can receive FTS query syntax
        // while the other branches get a LIKE pattern.
        if (matchQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchQuery);
        }
        // Same guard as in clearSearchHistory.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // With maybeCopy false the cursor is read directly inside the open transaction; null
            // means no cancellation signal.
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
                // Names are resolved once before the loop; getColumnIndexOrThrow fails if the
                // first union branch stops supplying any of these aliases.
                final var _cursorIndexOfSuggestedKey = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestedKey");
                final var _cursorIndexOfSuggestionClass = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestionClass");
                final var _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
                final var _cursorIndexOfBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "bucketId");
                final var _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
                final var _cursorIndexOfDateTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTaken");
                final var _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
                final var _cursorIndexOfUriId = CursorUtil.getColumnIndexOrThrow(_cursor, "uriId");
                final var _cursorIndexOfIsImage = CursorUtil.getColumnIndexOrThrow(_cursor, "isImage");
                final var _cursorIndexOfRefreshIndicator = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshIndicator");
                // In each grouped branch SQLite takes the bare columns x, y, width, height and
                // tm.* from the row that produced the Max(), so a person's box and media belong to
                // that person's highest-scoring face.
                final var _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
                final var _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
                final var _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
                final var _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
                final var _cursorIndexOfMaxDate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDate");
                // Presized to the row count; an empty result gives an empty list, never null.
                final List<FaceMatch> _result = new ArrayList<>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final String _tmpSuggestedKey;
                    // A NULL key stays null rather than becoming an empty string.
                    if (_cursor.isNull(_cursorIndexOfSuggestedKey)) {
                        _tmpSuggestedKey = null;
                    } else {
                        _tmpSuggestedKey = _cursor.getString(_cursorIndexOfSuggestedKey);
                    }
                    final int _tmpSuggestionClass;
                    _tmpSuggestionClass = _cursor.getInt(_cursorIndexOfSuggestionClass);
                    final int _tmpX;
                    _tmpX = _cursor.getInt(_cursorIndexOfX);
                    final int _tmpY;
                    _tmpY = _cursor.getInt(_cursorIndexOfY);
                    final int _tmpWidth;
                    _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                    final int _tmpHeight;
                    _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                    final long _tmpMaxDate;
                    // For class 1 rows maxDate is
                    // Max(60000000000000*(2*(1-thresholdClustered)+isGoodPicture)+dateTaken):
                    // thresholdClustered 0.5 with isGoodPicture 1 gives 120000000000000 +
                    // dateTaken, and with isGoodPicture 0 gives 60000000000000 + dateTaken. Class
                    // 0 rows carry 0, classes 2 to 4 the newest dateTaken, and class 5 the row's
                    // own dateTaken.
                    _tmpMaxDate = _cursor.getLong(_cursorIndexOfMaxDate);
                    final MediaItem _tmpItem;
                    // All eight tm.* columns are NULL when a LEFT JOIN finds no table_all row, and
                    // then the suggestion gets no MediaItem; class 0 rows never take this path
                    // because their literals are non-null, so they get a MediaItem with mediaId -1
                    // and empty strings.
                    if (_cursor.isNull(_cursorIndexOfMediaId) && _cursor.isNull(_cursorIndexOfBucketId)
                            && _cursor.isNull(_cursorIndexOfDisplayName) && _cursor.isNull(_cursorIndexOfDateTaken)
                            && _cursor.isNull(_cursorIndexOfVideoDuration) && _cursor.isNull(_cursorIndexOfUriId)
                            && _cursor.isNull(_cursorIndexOfIsImage) && _cursor.isNull(_cursorIndexOfRefreshIndicator)) {
                        _tmpItem = null;
                    } else {
                        final int _tmpMediaId;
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
                        // SQLite has no boolean type; any nonzero stored value becomes true, so
                        // the literal 0 in the history branch reads as false.
                        _tmpIsImage = _tmp != 0;
                        final int _tmpRefreshIndicator;
                        _tmpRefreshIndicator = _cursor.getInt(_cursorIndexOfRefreshIndicator);
                        _tmpItem = new MediaItem(_tmpMediaId, _tmpBucketId, _tmpDisplayName, _tmpDateTaken,
                                _tmpVideoDuration, _tmpUriId, _tmpIsImage, _tmpRefreshIndicator);
                    }
                    // Built for every row; item may be null, and branches with no box supply 0 for
                    // x, y, width and height.
                    final FaceMatch _item = new FaceMatch(_tmpSuggestedKey, _tmpSuggestionClass, _tmpItem, _tmpX, _tmpY, _tmpWidth,
                            _tmpHeight, _tmpMaxDate);
                    _result.add(_item);
                }
                // Marked only after every row is mapped, so an exception thrown during mapping
                // ends the transaction without success.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                // Cursor closed and query object released even on failure, both before
                // endTransaction runs in the outer finally.
                _cursor.close();
                _statement.release();
            }
        } finally {
            // Runs last, after the cursor is closed and the query object released.
            database.endTransaction();
        }
    }

    /**
     * Same contract as querySuggestions, but the pattern is also matched against labelNameForeign
     * and subCategoryForeign0 to 3, so likeQuery fills fourteen LIKE placeholders. Foreign-label
     * hits come back as class 2, with the same class numbering as querySuggestions.
     */
    @Override
    public List<FaceMatch> querySuggestionsWithForeignLabels(final String matchQuery, final String likeQuery, final int snippetTokens) {
        // Matches the querySuggestions SQL except for five foreign-label branches inserted after
        // the subCategory3 branch; the labelNameForeign branch groups by labelNameForeign, while
        // the subCategoryForeign branches group by labelName, giving one row per value of that
        // grouping column.
        final String _sql = "Select ts.searchKey AS suggestedKey,0 AS suggestionClass,-1 AS mediaId, '' AS bucketId,'' AS displayName, 0 AS dateTaken,0 AS videoDuration,'' AS uriId,0 AS isImage,0 AS refreshIndicator,0 AS x,0 AS y, 0 AS width, 0 AS height,0 AS maxDate From table_search ts WHERE ts.searchKey LIKE ? UNION ALL Select tp.personName AS suggestedKey, 1 AS suggestionClass, tm.*,tf.x,tf.y,tf.width,tf.height,Max(60000000000000*(2*(1-tf.thresholdClustered)+(tf.isGoodPicture))+tm.dateTaken) AS maxDate From table_people tp LEFT JOIN table_faces tf ON tp.personId=tf.personId LEFT JOIN table_all tm ON tf.mediaId=tm.mediaId  WHERE personName LIKE ?  and tp.personName!='dklqiufkqo191ukfl1ms' GROUP BY tp.personName Having Count(DISTINCT tf.mediaId)>=3 UNION ALL Select tl.labelName AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.labelName LIKE ? GROUP BY tl.labelName UNION ALL Select tl.subCategory0 AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.subCategory0 LIKE ? GROUP BY tl.labelName UNION ALL Select tl.subCategory1 AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.subCategory1 LIKE ? GROUP BY tl.labelName UNION ALL Select tl.subCategory2 AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.subCategory2 LIKE ? GROUP BY tl.labelName UNION ALL Select tl.subCategory3 AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.subCategory3 LIKE ? GROUP BY tl.labelName UNION ALL Select tl.labelNameForeign AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.labelNameForeign LIKE ? GROUP BY tl.labelNameForeign UNION ALL Select tl.subCategoryForeign0 AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.subCategoryForeign0 LIKE ? GROUP BY tl.labelName UNION ALL Select tl.subCategoryForeign1 AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.subCategoryForeign1 LIKE ? GROUP BY tl.labelName UNION ALL Select tl.subCategoryForeign2 AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.subCategoryForeign2 LIKE ? GROUP BY tl.labelName UNION ALL Select tl.subCategoryForeign3 AS suggestedKey,2 AS suggestionClass,tm.*,td.x AS x,td.y AS y, td.width AS width, td.height AS height,Max(tm.dateTaken) AS maxDate From table_detection td LEFT JOIN table_labels tl ON tl.labelId=td.labelId LEFT JOIN table_all tm ON td.mediaId=tm.mediaId WHERE tl.subCategoryForeign3 LIKE ? GROUP BY tl.labelName UNION ALL Select tm.displayName AS suggestedKey,3 AS suggestionClass,tm.*,0 AS x,0 AS y, 0 AS width, 0 AS height,Max(tm.dateTaken) AS maxDate From table_all tm WHERE tm.displayName LIKE ? GROUP BY tm.displayName UNION ALL Select tb.bucketName AS suggestedKey,4 AS suggestionClass,tm.*,0 AS x,0 AS y, 0 AS width, 0 AS height,Max(tm.dateTaken) AS maxDate From table_buckets tb LEFT JOIN table_all tm ON tb.bucketId=tm.bucketId WHERE tb.bucketName LIKE ? Group BY tb.bucketName UNION ALL SELECT snippet(table_fuzzy,' ','','',-1,?) AS suggestedKey,5 AS suggestionClass,tm.*,0 AS x,0 AS y, 0 AS width, 0 AS height,tm.dateTaken AS maxDate FROM table_fuzzy tf LEFT JOIN table_all tm ON tf.rowid=tm.mediaId  WHERE table_fuzzy MATCH ? ORDER BY suggestedKey";
        // 16 is fourteen LIKE patterns, the snippet token count and the MATCH term, in their order
        // in the SQL text.
        final var _statement = RoomSQLiteQuery.acquire(_sql, 16);
        // every LIKE placeholder takes the same term; then the snippet size and the full-text MATCH term
        var _argIndex = 1;
        // Indexes 1 to 7 match querySuggestions: search history, people, labelName, then
        // subCategory0 through subCategory3.
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 2;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 3;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 4;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 5;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 6;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 7;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        // Index 8 filters labelNameForeign, and indexes 9 to 12 filter subCategoryForeign0 through
        // subCategoryForeign3.
        _argIndex = 8;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 9;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 10;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 11;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 12;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        // Index 13 filters display names and index 14 bucket names; they follow the foreign-label
        // branches because placeholders are numbered by position.
        _argIndex = 13;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 14;
        if (likeQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, likeQuery);
        }
        _argIndex = 15;
        // Index 15 sizes the snippet and index 16 carries the MATCH term, as indexes 10 and 11 do
        // in querySuggestions.
        _statement.bindLong(_argIndex, snippetTokens);
        _argIndex = 16;
        if (matchQuery == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, matchQuery);
        }
        // From here the method mirrors querySuggestions step for step, so any change to how rows
        // become FaceMatch or MediaItem objects has to be made in both.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
                final var _cursorIndexOfSuggestedKey = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestedKey");
                final var _cursorIndexOfSuggestionClass = CursorUtil.getColumnIndexOrThrow(_cursor, "suggestionClass");
                final var _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
                final var _cursorIndexOfBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "bucketId");
                final var _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
                final var _cursorIndexOfDateTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTaken");
                final var _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "videoDuration");
                final var _cursorIndexOfUriId = CursorUtil.getColumnIndexOrThrow(_cursor, "uriId");
                final var _cursorIndexOfIsImage = CursorUtil.getColumnIndexOrThrow(_cursor, "isImage");
                final var _cursorIndexOfRefreshIndicator = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshIndicator");
                final var _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
                final var _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
                final var _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
                final var _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
                final var _cursorIndexOfMaxDate = CursorUtil.getColumnIndexOrThrow(_cursor, "maxDate");
                final List<FaceMatch> _result = new ArrayList<>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final String _tmpSuggestedKey;
                    if (_cursor.isNull(_cursorIndexOfSuggestedKey)) {
                        _tmpSuggestedKey = null;
                    } else {
                        _tmpSuggestedKey = _cursor.getString(_cursorIndexOfSuggestedKey);
                    }
                    final int _tmpSuggestionClass;
                    _tmpSuggestionClass = _cursor.getInt(_cursorIndexOfSuggestionClass);
                    final int _tmpX;
                    _tmpX = _cursor.getInt(_cursorIndexOfX);
                    final int _tmpY;
                    _tmpY = _cursor.getInt(_cursorIndexOfY);
                    final int _tmpWidth;
                    _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                    final int _tmpHeight;
                    _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                    final long _tmpMaxDate;
                    _tmpMaxDate = _cursor.getLong(_cursorIndexOfMaxDate);
                    final MediaItem _tmpItem;
                    // Same NULL test as in querySuggestions: a LEFT JOIN with no table_all row
                    // yields a FaceMatch without a MediaItem.
                    if (_cursor.isNull(_cursorIndexOfMediaId) && _cursor.isNull(_cursorIndexOfBucketId)
                            && _cursor.isNull(_cursorIndexOfDisplayName) && _cursor.isNull(_cursorIndexOfDateTaken)
                            && _cursor.isNull(_cursorIndexOfVideoDuration) && _cursor.isNull(_cursorIndexOfUriId)
                            && _cursor.isNull(_cursorIndexOfIsImage) && _cursor.isNull(_cursorIndexOfRefreshIndicator)) {
                        _tmpItem = null;
                    } else {
                        final int _tmpMediaId;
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
                        _tmpIsImage = _tmp != 0;
                        final int _tmpRefreshIndicator;
                        _tmpRefreshIndicator = _cursor.getInt(_cursorIndexOfRefreshIndicator);
                        _tmpItem = new MediaItem(_tmpMediaId, _tmpBucketId, _tmpDisplayName, _tmpDateTaken,
                                _tmpVideoDuration, _tmpUriId, _tmpIsImage, _tmpRefreshIndicator);
                    }
                    final FaceMatch _item = new FaceMatch(_tmpSuggestedKey, _tmpSuggestionClass, _tmpItem, _tmpX, _tmpY, _tmpWidth,
                            _tmpHeight, _tmpMaxDate);
                    _result.add(_item);
                }
                // Marked only after all rows are mapped, as in querySuggestions, so a mapping
                // failure ends the transaction without success.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }
}
