/*
 * Provides hand-written Room data access for the gallery tables: one-shot reads and writes, plus
 * LiveData queries that rerun whenever a table they name changes. Every write goes through
 * execute, which binds the arguments and runs one statement in its own transaction. Item reads go
 * through query and readItem, which turn each row of table_all columns into a MediaItem.
 * MediaDatabaseDao_Impl reuses these static helpers, so their column names and binding order serve
 * both classes. Search combines a full-text match with LIKE checks over file names, albums, people
 * and object labels.
 */
package app.gallery;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.velnerex.rallavik.Databaseroom.GalleryDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaDaoImpl implements MediaViewModelSource {
  /**
   * DISTINCT is needed because the joins can return one media row more than once, e.g. an item
   * with two faces of the same person.
   */
  private static final String MEDIA = "SELECT DISTINCT tm.* FROM table_all AS tm ";
  private static final String NEWEST_FIRST = " ORDER BY tm.dateTaken DESC";
  /**
   * ?1 is the full-text query and ?2 the LIKE pattern, reused in every clause, so callers pass
   * only two arguments. The string ends inside the last subquery's parenthesis, which each caller
   * closes after optionally adding FOREIGN. The LEFT JOIN keeps items whose bucket has no
   * table_buckets row.
   */
  private static final String SEARCH = MEDIA + "LEFT JOIN table_buckets AS tb ON tb.bucketId=tm.bucketId"
          + " WHERE tm.mediaId IN (SELECT rowid FROM table_fuzzy WHERE table_fuzzy MATCH ?1)"
          + " OR tm.displayName LIKE ?2 OR tb.bucketName LIKE ?2"
          + " OR tm.mediaId IN (SELECT tf.mediaId FROM table_faces AS tf INNER JOIN table_people AS tp ON tp.personId=tf.personId WHERE tp.personName LIKE ?2)"
          + " OR tm.mediaId IN (SELECT td.mediaId FROM table_detection AS td INNER JOIN table_labels AS tl ON tl.labelId=td.labelId WHERE tl.labelName LIKE ?2"
          + " OR tl.subCategory0 LIKE ?2 OR tl.subCategory1 LIKE ?2 OR tl.subCategory2 LIKE ?2 OR tl.subCategory3 LIKE ?2";
  /**
   * These extra label columns are checked only by the search that includes foreign labels, and
   * they must be appended before the closing parenthesis.
   */
  private static final String FOREIGN = " OR tl.labelNameForeign LIKE ?2 OR tl.subCategoryForeign0 LIKE ?2"
          + " OR tl.subCategoryForeign1 LIKE ?2 OR tl.subCategoryForeign2 LIKE ?2 OR tl.subCategoryForeign3 LIKE ?2";

  private final RoomDatabase __db;

  public MediaDaoImpl(final RoomDatabase _db) {
    this.__db = _db;
  }

  @Override
  public void insertSearchQuery(FolderInfo info) {
    // An id of 0 is bound as NULL, so the row is not stored under key 0. OR REPLACE overwrites a
    // row whose key is already taken.
    execute(__db, "INSERT OR REPLACE INTO table_search (`key`,searchKey) VALUES (nullif(?, 0),?)", info.id, info.name);
  }

  @Override
  public void clearMapMarkers() {
    execute(__db, "UPDATE table_position SET mapMarker = 0");
  }

  /**
   * The person id is bound first, then the media ids, matching the SQL. For example, ids [4,7]
   * with person 12 bind 12, 4, 7 to personId = ? and IN (?,?).
   */
  @Override
  public void removeFromPerson(List<Integer> mediaIds, int personId) {
    // the faces of these media leave the person for the noise person 1
    execute(__db, "UPDATE table_faces SET personId = 1 WHERE personId = ? AND mediaId IN (" + placeholders(mediaIds) + ")", arguments(personId, mediaIds));
  }

  @Override
  public void removeFromLabel(List<Integer> mediaIds, int labelId) {
    // Only this label's detections in these media are deleted; other labels found in the same
    // media stay.
    execute(__db, "DELETE FROM table_detection WHERE labelId = ? AND mediaId IN (" + placeholders(mediaIds) + ")", arguments(labelId, mediaIds));
  }

  @Override
  public MediaItem findById(int id) {
    // Returns null when no row has this id.
    return first(query(__db, "SELECT * FROM table_all WHERE mediaId = ? LIMIT 1", id));
  }

  @Override
  public MediaItem findNewestOfPerson(int personId) {
    // The newest item is the first row by dateTaken descending. Returns null when the person has
    // no media.
    return first(query(__db, MEDIA + "INNER JOIN table_faces AS tf ON tf.mediaId=tm.mediaId WHERE tf.personId = ?" + NEWEST_FIRST + " LIMIT 1", personId));
  }

  @Override
  public void insertLabels(List<Label> list) {
    // the places go in through FaceDao's one insert of table_position, all in one transaction
    final FaceDao faceDao = ((GalleryDatabase) __db).faceDao();
    // The cast requires __db to be a GalleryDatabase. If one insert throws, the transaction rolls
    // back and none of the rows is kept.
    __db.runInTransaction(() -> {
      for (Label label : list) {
        faceDao.insertLabel(label);
      }
    });
  }

  @Override
  public void deleteSearchText(int mediaId) {
    // Full-text rows use the media id as their rowid, the same link the search subquery relies on.
    execute(__db, "DELETE FROM table_fuzzy WHERE rowid = ?", mediaId);
  }

  @Override
  public void renamePerson(int personId, String name) {
    execute(__db, "UPDATE table_people SET personName = ? WHERE personId = ?", name, personId);
  }

  @Override
  public void delete(MediaItem item) {
    execute(__db, "DELETE FROM table_all WHERE mediaId = ?", item.id);
  }

  @Override
  public void updateCount(int mediaId, int refreshIndicator) {
    execute(__db, "UPDATE table_all SET refreshIndicator = ? WHERE mediaId = ?", refreshIndicator, mediaId);
  }

  @Override
  public LiveData<String> loadFolderName(String bucketId) {
    // Emits the album name, or null when the bucket has no row or a NULL name, and emits again
    // whenever table_buckets changes.
    return observeName("SELECT bucketName FROM table_buckets WHERE bucketId = ?", "table_buckets", bucketId);
  }

  @Override
  public LiveData<List<MediaMarker>> observeMarkers() {
    // Each row carries all item columns plus the position columns, newest first. Only media with a
    // table_position row appear.
    final SimpleSQLiteQuery _query = new SimpleSQLiteQuery("SELECT tm.*, tp.latitude, tp.longitude, tp.mapMarker FROM table_all AS tm INNER JOIN table_position AS tp ON tp.mediaId=tm.mediaId" + NEWEST_FIRST);
    return __db.getInvalidationTracker().createLiveData(new String[] {"table_all", "table_position"}, false, () -> {
      final Cursor _cursor = DBUtil.query(__db, _query, false, null);
      try {
        final List<MediaMarker> _result = new ArrayList<>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final MediaItem _media = readItem(_cursor);
          // Position columns are read by name, and the Label takes the item's own id.
          _result.add(new MediaMarker(_media, new Label(_media.id, _cursor.getFloat(_cursor.getColumnIndexOrThrow("latitude")),
                  _cursor.getFloat(_cursor.getColumnIndexOrThrow("longitude")), _cursor.getInt(_cursor.getColumnIndexOrThrow("mapMarker")))));
        }
        return _result;
      } finally {
        // The cursor is closed even if reading a column throws.
        _cursor.close();
      }
    });
  }

  @Override
  public LiveData<String> loadLabelName(String labelId) {
    return observeName("SELECT labelName FROM table_labels WHERE labelId = ?", "table_labels", labelId);
  }

  @Override
  public LiveData<String> loadPersonName(String personId) {
    return observeName("SELECT personName FROM table_people WHERE personId = ?", "table_people", personId);
  }

  @Override
  public LiveData<List<MediaItem>> loadRecentItems() {
    return observeItems(MEDIA + NEWEST_FIRST, new String[] {"table_all"});
  }

  @Override
  public LiveData<List<MediaItem>> loadFolderItems(String bucketId) {
    return observeItems(MEDIA + "WHERE tm.bucketId = ?" + NEWEST_FIRST, new String[] {"table_all"}, bucketId);
  }

  @Override
  public LiveData<List<MediaItem>> observeSearchResultsWithForeignLabels(String match, String like) {
    // Seven tables are watched because a hit can come from any of them, and a change to any one
    // reruns the search.
    return observeItems(SEARCH + FOREIGN + ")" + NEWEST_FIRST, new String[] {"table_all", "table_buckets", "table_fuzzy", "table_faces", "table_people", "table_detection", "table_labels"}, match, like);
  }

  @Override
  public LiveData<List<MediaItem>> observeSearchResults(String match, String like) {
    return observeItems(SEARCH + ")" + NEWEST_FIRST, new String[] {"table_all", "table_buckets", "table_fuzzy", "table_faces", "table_people", "table_detection", "table_labels"}, match, like);
  }

  @Override
  public LiveData<List<MediaItem>> loadMapItems() {
    return observeItems(MEDIA + "INNER JOIN table_position AS tp ON tp.mediaId=tm.mediaId WHERE tp.mapMarker = 1" + NEWEST_FIRST, new String[] {"table_all", "table_position"});
  }

  @Override
  public LiveData<List<MediaItem>> loadPersonItems(String personId) {
    return observeItems(MEDIA + "INNER JOIN table_faces AS tf ON tf.mediaId=tm.mediaId WHERE tf.personId = ?" + NEWEST_FIRST, new String[] {"table_all", "table_faces"}, personId);
  }

  @Override
  public LiveData<List<MediaItem>> observeItemsInArea(float minLatitude, float minLongitude, float maxLatitude, float maxLongitude) {
    // The arguments are reordered to match the SQL: min and max latitude, then min and max
    // longitude. For example, an area from 10,20 to 11,21 binds 10, 11, 20, 21.
    return observeItems(MEDIA + "INNER JOIN table_position AS tp ON tp.mediaId=tm.mediaId WHERE tp.latitude BETWEEN ? AND ? AND tp.longitude BETWEEN ? AND ?" + NEWEST_FIRST,
            new String[] {"table_all", "table_position"}, minLatitude, maxLatitude, minLongitude, maxLongitude);
  }

  @Override
  public LiveData<List<MediaItem>> loadLabelItems(String labelId) {
    return observeItems(MEDIA + "INNER JOIN table_detection AS td ON td.mediaId=tm.mediaId WHERE td.labelId = ?" + NEWEST_FIRST, new String[] {"table_all", "table_detection"}, labelId);
  }

  private LiveData<List<MediaItem>> observeItems(final String sql, final String[] tables, final Object... args) {
    // false means the query does not run inside a transaction. The callable runs again each time a
    // listed table is invalidated.
    return __db.getInvalidationTracker().createLiveData(tables, false, () -> query(__db, sql, args));
  }

  private LiveData<String> observeName(final String sql, final String table, final String id) {
    final SimpleSQLiteQuery _query = new SimpleSQLiteQuery(sql, new Object[] {id});
    return __db.getInvalidationTracker().createLiveData(new String[] {table}, false, () -> {
      final Cursor _cursor = DBUtil.query(__db, _query, false, null);
      try {
        // Returns null when there is no row or the first column is NULL.
        return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
      } finally {
        _cursor.close();
      }
    });
  }

  static List<MediaItem> query(RoomDatabase db, String sql, Object... args) {
    final Cursor _cursor = DBUtil.query(db, new SimpleSQLiteQuery(sql, args), false, null);
    try {
      final List<MediaItem> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readItem(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  static MediaItem first(List<MediaItem> items) {
    // Returns null for an empty list; otherwise returns the first row in query order.
    return items.isEmpty() ? null : items.get(0);
  }

  static MediaItem readItem(Cursor _cursor) {
    // Columns are looked up by name, so any query whose rows hold these eight table_all columns
    // works, and a missing column throws IllegalArgumentException. Any nonzero isImage reads as
    // true.
    return new MediaItem(_cursor.getInt(_cursor.getColumnIndexOrThrow("mediaId")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("bucketId")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("displayName")),
            _cursor.getLong(_cursor.getColumnIndexOrThrow("dateTaken")),
            _cursor.getLong(_cursor.getColumnIndexOrThrow("videoDuration")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("uriId")),
            _cursor.getInt(_cursor.getColumnIndexOrThrow("isImage")) != 0,
            _cursor.getInt(_cursor.getColumnIndexOrThrow("refreshIndicator")));
  }

  static void execute(RoomDatabase db, String sql, Object... args) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = db.compileStatement(sql);
    SimpleSQLiteQuery.bind(_stmt, args);
    // Each call is its own transaction. If the statement throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back.
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // A failure while closing the statement is swallowed, so it cannot replace the outcome of
      // the update.
      try {
        _stmt.close();
      } catch (IOException ignored) {
      }
    }
  }

  static String placeholders(List<?> list) {
    // Produces one ? per element, e.g. three ids give ?,?,?. The caller must bind exactly that
    // many values after any earlier ones.
    return String.join(",", Collections.nCopies(list.size(), "?"));
  }

  private static Object[] arguments(int first, List<Integer> rest) {
    // Orders the arguments as the single value followed by the list, for SQL whose lone ? comes
    // before the IN list.
    final List<Object> _args = new ArrayList<>(rest.size() + 1);
    _args.add(first);
    _args.addAll(rest);
    return _args.toArray();
  }
}
