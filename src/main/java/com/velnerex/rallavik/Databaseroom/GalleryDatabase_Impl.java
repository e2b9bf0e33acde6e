/*
 * Implements the Room database for a media gallery: it creates, validates and opens the SQLite
 * schema and hands out one lazily built DAO per accessor. createOpenHelper must run first; its
 * delegate creates ten tables plus Room's master table on a new file, compares every table with an
 * expected description on open, and enables foreign keys on each opened connection. onOpen stores
 * the connection in mDatabase and initializes the invalidation tracker, whose watched tables and
 * FTS shadow table come from createInvalidationTracker. The six DAO fields are shared, volatile
 * and filled on first use under a lock on this instance.
 */
package com.velnerex.rallavik.Databaseroom;

import android.content.Context;
import android.database.Cursor;

import app.gallery.BucketDao;
import app.gallery.BucketDaoImpl;
import app.gallery.FaceDao;
import app.gallery.FaceDataAccessImpl;
import app.gallery.FaceLabelDaoImpl;
import app.gallery.FaceSearchSource;
import app.gallery.GroupViewModelSource;
import app.gallery.MediaDatabaseDao_Impl;
import app.gallery.MediaDao;
import app.gallery.MediaViewModelSource;
import app.gallery.MediaDaoImpl;
import app.gallery.SearchSuggestionDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Extends GalleryDatabase by implementing the Room hooks (open helper, invalidation tracker, table
 * clearing, type-converter map) and the abstract DAO accessors.
 */
public final class GalleryDatabase_Impl extends GalleryDatabase {
  /**
   * Null until bucketDao() first runs; volatile, so the unlocked read in the accessor sees an
   * instance that was fully assigned inside the synchronized block.
   */
  public volatile BucketDao bucketDao;

  /**
   * Cached by mediaDao(); holds a MediaDatabaseDao_Impl once created.
   */
  public volatile MediaDao mediaDao;

  /**
   * Cached by mediaSource(); holds a MediaDaoImpl once created.
   */
  public volatile MediaViewModelSource mediaSource;

  /**
   * Cached by faceDao(); holds a FaceDataAccessImpl once created.
   */
  public volatile FaceDao faceDao;

  /**
   * Cached by groupDao(); holds a FaceLabelDaoImpl once created.
   */
  public volatile GroupViewModelSource groupDao;

  /**
   * Cached by searchDao(); holds a SearchSuggestionDao once created.
   */
  public volatile FaceSearchSource searchDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 passed to the delegate is the schema version; together with the two hashes at the end
    // of this constructor call, RoomOpenHelper uses it to choose between creating, migrating or
    // just validating the file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Deleting a bucket row deletes its media rows, and changing a bucketId is copied into
        // them; table_buckets is created below, which SQLite accepts because a parent table only
        // has to exist when rows are written.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_all` (`mediaId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bucketId` TEXT NOT NULL, `displayName` TEXT NOT NULL, `dateTaken` INTEGER NOT NULL, `videoDuration` INTEGER NOT NULL, `uriId` TEXT NOT NULL, `isImage` INTEGER NOT NULL, `refreshIndicator` INTEGER NOT NULL, FOREIGN KEY(`bucketId`) REFERENCES `table_buckets`(`bucketId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Unique over the pair, so one uriId can appear once with isImage 1 and once with isImage
        // 0; for example a second insert of (uriId "7", isImage 1) violates this index.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_all_uriId_isImage` ON `table_all` (`uriId`, `isImage`)");
        // Supports filtering media by bucket and the cascade lookups when a bucket row changes.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_all_bucketId` ON `table_all` (`bucketId`)");
        // Supports ordering or range queries on dateTaken.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_all_dateTaken` ON `table_all` (`dateTaken`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_buckets` (`bucketId` TEXT NOT NULL, `bucketName` TEXT, PRIMARY KEY(`bucketId`))");
        // Media deletion cascades to detections, but labelId uses NO ACTION, so with foreign keys
        // on, deleting or re-keying a label that detections still reference fails instead of
        // removing them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_detection` (`detectionId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mediaId` INTEGER NOT NULL, `labelId` INTEGER NOT NULL, `x` INTEGER NOT NULL, `y` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, FOREIGN KEY(`mediaId`) REFERENCES `table_all`(`mediaId`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`labelId`) REFERENCES `table_labels`(`labelId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_detection_mediaId` ON `table_detection` (`mediaId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_detection_labelId` ON `table_detection` (`labelId`)");
        // Both keys cascade: deleting a media row or a person row deletes every face that points
        // to it. faceParameter is the only nullable column here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_faces` (`faceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mediaId` INTEGER NOT NULL, `personId` INTEGER NOT NULL, `x` INTEGER NOT NULL, `y` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `amountNeighbors` INTEGER NOT NULL, `thresholdClustered` INTEGER NOT NULL, `thresholdDistance` REAL NOT NULL, `isGoodPicture` INTEGER NOT NULL, `faceParameter` BLOB, FOREIGN KEY(`mediaId`) REFERENCES `table_all`(`mediaId`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`personId`) REFERENCES `table_people`(`personId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_faces_mediaId` ON `table_faces` (`mediaId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_faces_personId` ON `table_faces` (`personId`)");
        // labelId is a plain integer primary key without AUTOINCREMENT, unlike table_people and
        // table_search, and table_labels has no foreign keys of its own.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_labels` (`labelId` INTEGER NOT NULL, `labelName` TEXT, `subCategory0` TEXT, `subCategory1` TEXT, `subCategory2` TEXT, `subCategory3` TEXT, `labelNameForeign` TEXT, `subCategoryForeign0` TEXT, `subCategoryForeign1` TEXT, `subCategoryForeign2` TEXT, `subCategoryForeign3` TEXT, PRIMARY KEY(`labelId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_people` (`personId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `personName` TEXT)");
        // FTS4 keeps the rows in shadow tables such as table_fuzzy_content, which is why
        // createInvalidationTracker maps this table to that name.
        _db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `table_fuzzy` USING FTS4(`fuzzyData` TEXT)");
        // mediaId is both primary key and foreign key, so each media row has at most one
        // computation row, removed when the media row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_computations` (`mediaId` INTEGER NOT NULL, `facerecognitionTries` INTEGER NOT NULL, `objectdetectionTries` INTEGER NOT NULL, `textrecognitionTries` INTEGER NOT NULL, `coordinateCollectionTries` INTEGER NOT NULL, `savedAddress` INTEGER NOT NULL, `free0` INTEGER NOT NULL, `free1` INTEGER NOT NULL, PRIMARY KEY(`mediaId`), FOREIGN KEY(`mediaId`) REFERENCES `table_all`(`mediaId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_table_computations_mediaId` ON `table_computations` (`mediaId`)");
        // Same one-row-per-media shape as table_computations, with cascade on delete and update.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_position` (`mediaId` INTEGER NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `mapMarker` INTEGER NOT NULL, PRIMARY KEY(`mediaId`), FOREIGN KEY(`mediaId`) REFERENCES `table_all`(`mediaId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_search` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `searchKey` TEXT)");
        // Unique searchKey values; since searchKey is nullable and SQLite treats NULLs as distinct
        // in a unique index, several rows with a null key can coexist.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_search_searchKey` ON `table_search` (`searchKey`)");
        // Room's bookkeeping table; it is not in the entity list, dropAllTables or clearAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id 42 keeps exactly one row; the stored hash must equal
        // the first hash given to RoomOpenHelper, which compares them when the database opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '39d01552b2e10c09493dcd73dca92984')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs during destructive recreation, before createAllTables; room_master_table survives,
        // and the OR REPLACE insert in createAllTables then overwrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `table_all`");
        _db.execSQL("DROP TABLE IF EXISTS `table_buckets`");
        _db.execSQL("DROP TABLE IF EXISTS `table_detection`");
        _db.execSQL("DROP TABLE IF EXISTS `table_faces`");
        _db.execSQL("DROP TABLE IF EXISTS `table_labels`");
        _db.execSQL("DROP TABLE IF EXISTS `table_people`");
        _db.execSQL("DROP TABLE IF EXISTS `table_fuzzy`");
        _db.execSQL("DROP TABLE IF EXISTS `table_computations`");
        _db.execSQL("DROP TABLE IF EXISTS `table_position`");
        _db.execSQL("DROP TABLE IF EXISTS `table_search`");
        // mCallbacks is null when no callbacks were registered, so it is checked before the
        // indexed loop that notifies each one.
        if (GalleryDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = GalleryDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            GalleryDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs for a newly created file, after createAllTables, and only forwards the event to any
        // registered callbacks.
        if (GalleryDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = GalleryDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            GalleryDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first so the database object holds this connection before the tracker and
        // callbacks use it.
        GalleryDatabase_Impl.this.mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Done before user callbacks run, so the tracker is set up on this connection by the time
        // they receive it.
        GalleryDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (GalleryDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = GalleryDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            GalleryDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // No work is needed after migrations for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS synchronization triggers before any migration step changes tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds an expected description for each table, reads the real one from the file and
        // compares them in the order the tables were created; the first mismatch returns a failure
        // whose message lists both descriptions, and RoomOpenHelper turns that into an error.
        final HashMap<String, TableInfo.Column> _columnsTableAll = new HashMap<String, TableInfo.Column>(8);
        // Column arguments are name, declared type, not-null flag, position in the primary key (1
        // here, 0 for columns outside it), default value and origin marker.
        _columnsTableAll.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 1, null, 1));
        _columnsTableAll.put("bucketId", new TableInfo.Column("bucketId", "TEXT", true, 0, null, 1));
        _columnsTableAll.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
        _columnsTableAll.put("dateTaken", new TableInfo.Column("dateTaken", "INTEGER", true, 0, null, 1));
        _columnsTableAll.put("videoDuration", new TableInfo.Column("videoDuration", "INTEGER", true, 0, null, 1));
        _columnsTableAll.put("uriId", new TableInfo.Column("uriId", "TEXT", true, 0, null, 1));
        _columnsTableAll.put("isImage", new TableInfo.Column("isImage", "INTEGER", true, 0, null, 1));
        _columnsTableAll.put("refreshIndicator", new TableInfo.Column("refreshIndicator", "INTEGER", true, 0, null, 1));
        // The numbers passed to these HashMap and HashSet constructors are only initial
        // capacities, not limits.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableAll = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are parent table, ON DELETE action, ON UPDATE action, child columns and parent
        // columns; the action strings must match what SQLite reports for the real table.
        _foreignKeysTableAll.add(new TableInfo.ForeignKey("table_buckets", "CASCADE", "CASCADE", Arrays.asList("bucketId"), Arrays.asList("bucketId")));
        final HashSet<TableInfo.Index> _indicesTableAll = new HashSet<TableInfo.Index>(3);
        // Index arguments are name, unique flag and ordered columns; the name and uniqueness must
        // match the CREATE INDEX statements above.
        _indicesTableAll.add(new TableInfo.Index("index_table_all_uriId_isImage", true, Arrays.asList("uriId", "isImage")));
        _indicesTableAll.add(new TableInfo.Index("index_table_all_bucketId", false, Arrays.asList("bucketId")));
        _indicesTableAll.add(new TableInfo.Index("index_table_all_dateTaken", false, Arrays.asList("dateTaken")));
        final TableInfo _infoTableAll = new TableInfo("table_all", _columnsTableAll, _foreignKeysTableAll, _indicesTableAll);
        // Reads the actual columns, foreign keys and indices of the opened file, so a table
        // altered outside Room makes the comparison below fail.
        final TableInfo _existingTableAll = TableInfo.read(_db, "table_all");
        // Returns at the first differing table, so later tables are not checked on that open.
        if (!_infoTableAll.equals(_existingTableAll)) {
          return new RoomOpenHelper.ValidationResult(false, "table_all(com.velnerex.rallavik.Databaseroom.EntityMedia).\n"
                  + " Expected:\n" + _infoTableAll + "\n"
                  + " Found:\n" + _existingTableAll);
        }
        final HashMap<String, TableInfo.Column> _columnsTableBuckets = new HashMap<String, TableInfo.Column>(2);
        _columnsTableBuckets.put("bucketId", new TableInfo.Column("bucketId", "TEXT", true, 1, null, 1));
        // notNull is false because bucketName was created without NOT NULL; changing one side
        // alone breaks validation.
        _columnsTableBuckets.put("bucketName", new TableInfo.Column("bucketName", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableBuckets = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableBuckets = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableBuckets = new TableInfo("table_buckets", _columnsTableBuckets, _foreignKeysTableBuckets, _indicesTableBuckets);
        final TableInfo _existingTableBuckets = TableInfo.read(_db, "table_buckets");
        if (!_infoTableBuckets.equals(_existingTableBuckets)) {
          return new RoomOpenHelper.ValidationResult(false, "table_buckets(com.velnerex.rallavik.Databaseroom.EntityBucket).\n"
                  + " Expected:\n" + _infoTableBuckets + "\n"
                  + " Found:\n" + _existingTableBuckets);
        }
        final HashMap<String, TableInfo.Column> _columnsTableDetection = new HashMap<String, TableInfo.Column>(7);
        _columnsTableDetection.put("detectionId", new TableInfo.Column("detectionId", "INTEGER", true, 1, null, 1));
        _columnsTableDetection.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 0, null, 1));
        _columnsTableDetection.put("labelId", new TableInfo.Column("labelId", "INTEGER", true, 0, null, 1));
        _columnsTableDetection.put("x", new TableInfo.Column("x", "INTEGER", true, 0, null, 1));
        _columnsTableDetection.put("y", new TableInfo.Column("y", "INTEGER", true, 0, null, 1));
        _columnsTableDetection.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
        _columnsTableDetection.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableDetection = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysTableDetection.add(new TableInfo.ForeignKey("table_all", "CASCADE", "CASCADE", Arrays.asList("mediaId"), Arrays.asList("mediaId")));
        // The expected actions for labelId are NO ACTION rather than CASCADE, matching the
        // table_detection DDL.
        _foreignKeysTableDetection.add(new TableInfo.ForeignKey("table_labels", "NO ACTION", "NO ACTION", Arrays.asList("labelId"), Arrays.asList("labelId")));
        final HashSet<TableInfo.Index> _indicesTableDetection = new HashSet<TableInfo.Index>(2);
        _indicesTableDetection.add(new TableInfo.Index("index_table_detection_mediaId", false, Arrays.asList("mediaId")));
        _indicesTableDetection.add(new TableInfo.Index("index_table_detection_labelId", false, Arrays.asList("labelId")));
        final TableInfo _infoTableDetection = new TableInfo("table_detection", _columnsTableDetection, _foreignKeysTableDetection, _indicesTableDetection);
        final TableInfo _existingTableDetection = TableInfo.read(_db, "table_detection");
        if (!_infoTableDetection.equals(_existingTableDetection)) {
          return new RoomOpenHelper.ValidationResult(false, "table_detection(com.velnerex.rallavik.Databaseroom.EntityDetection).\n"
                  + " Expected:\n" + _infoTableDetection + "\n"
                  + " Found:\n" + _existingTableDetection);
        }
        final HashMap<String, TableInfo.Column> _columnsTableFaces = new HashMap<String, TableInfo.Column>(12);
        _columnsTableFaces.put("faceId", new TableInfo.Column("faceId", "INTEGER", true, 1, null, 1));
        _columnsTableFaces.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("personId", new TableInfo.Column("personId", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("x", new TableInfo.Column("x", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("y", new TableInfo.Column("y", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("amountNeighbors", new TableInfo.Column("amountNeighbors", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("thresholdClustered", new TableInfo.Column("thresholdClustered", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("thresholdDistance", new TableInfo.Column("thresholdDistance", "REAL", true, 0, null, 1));
        _columnsTableFaces.put("isGoodPicture", new TableInfo.Column("isGoodPicture", "INTEGER", true, 0, null, 1));
        // Nullable BLOB, matching the faceParameter column that lacks NOT NULL in table_faces.
        _columnsTableFaces.put("faceParameter", new TableInfo.Column("faceParameter", "BLOB", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableFaces = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysTableFaces.add(new TableInfo.ForeignKey("table_all", "CASCADE", "CASCADE", Arrays.asList("mediaId"), Arrays.asList("mediaId")));
        _foreignKeysTableFaces.add(new TableInfo.ForeignKey("table_people", "CASCADE", "CASCADE", Arrays.asList("personId"), Arrays.asList("personId")));
        final HashSet<TableInfo.Index> _indicesTableFaces = new HashSet<TableInfo.Index>(2);
        _indicesTableFaces.add(new TableInfo.Index("index_table_faces_mediaId", false, Arrays.asList("mediaId")));
        _indicesTableFaces.add(new TableInfo.Index("index_table_faces_personId", false, Arrays.asList("personId")));
        final TableInfo _infoTableFaces = new TableInfo("table_faces", _columnsTableFaces, _foreignKeysTableFaces, _indicesTableFaces);
        final TableInfo _existingTableFaces = TableInfo.read(_db, "table_faces");
        if (!_infoTableFaces.equals(_existingTableFaces)) {
          return new RoomOpenHelper.ValidationResult(false, "table_faces(com.velnerex.rallavik.Databaseroom.EntityFace).\n"
                  + " Expected:\n" + _infoTableFaces + "\n"
                  + " Found:\n" + _existingTableFaces);
        }
        final HashMap<String, TableInfo.Column> _columnsTableLabels = new HashMap<String, TableInfo.Column>(11);
        // labelId is the only primary key column, at position 1; all other label columns are
        // nullable text.
        _columnsTableLabels.put("labelId", new TableInfo.Column("labelId", "INTEGER", true, 1, null, 1));
        _columnsTableLabels.put("labelName", new TableInfo.Column("labelName", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategory0", new TableInfo.Column("subCategory0", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategory1", new TableInfo.Column("subCategory1", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategory2", new TableInfo.Column("subCategory2", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategory3", new TableInfo.Column("subCategory3", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("labelNameForeign", new TableInfo.Column("labelNameForeign", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategoryForeign0", new TableInfo.Column("subCategoryForeign0", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategoryForeign1", new TableInfo.Column("subCategoryForeign1", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategoryForeign2", new TableInfo.Column("subCategoryForeign2", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategoryForeign3", new TableInfo.Column("subCategoryForeign3", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableLabels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableLabels = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableLabels = new TableInfo("table_labels", _columnsTableLabels, _foreignKeysTableLabels, _indicesTableLabels);
        final TableInfo _existingTableLabels = TableInfo.read(_db, "table_labels");
        if (!_infoTableLabels.equals(_existingTableLabels)) {
          return new RoomOpenHelper.ValidationResult(false, "table_labels(com.velnerex.rallavik.Databaseroom.EntityLabel).\n"
                  + " Expected:\n" + _infoTableLabels + "\n"
                  + " Found:\n" + _existingTableLabels);
        }
        final HashMap<String, TableInfo.Column> _columnsTablePeople = new HashMap<String, TableInfo.Column>(2);
        _columnsTablePeople.put("personId", new TableInfo.Column("personId", "INTEGER", true, 1, null, 1));
        _columnsTablePeople.put("personName", new TableInfo.Column("personName", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTablePeople = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTablePeople = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTablePeople = new TableInfo("table_people", _columnsTablePeople, _foreignKeysTablePeople, _indicesTablePeople);
        final TableInfo _existingTablePeople = TableInfo.read(_db, "table_people");
        if (!_infoTablePeople.equals(_existingTablePeople)) {
          return new RoomOpenHelper.ValidationResult(false, "table_people(com.velnerex.rallavik.Databaseroom.EntityPerson).\n"
                  + " Expected:\n" + _infoTablePeople + "\n"
                  + " Found:\n" + _existingTablePeople);
        }
        // The FTS table is checked with FtsTableInfo, built from its column names and creation
        // SQL, because a virtual table is not described by the ordinary column, key and index
        // data.
        final HashSet<String> _columnsTableFuzzy = new HashSet<String>(2);
        _columnsTableFuzzy.add("fuzzyData");
        final FtsTableInfo _infoTableFuzzy = new FtsTableInfo("table_fuzzy", _columnsTableFuzzy, "CREATE VIRTUAL TABLE IF NOT EXISTS `table_fuzzy` USING FTS4(`fuzzyData` TEXT)");
        // Reads the FTS table from the file; the comparison below then fails if the column set or
        // FTS definition differs from the SQL given above.
        final FtsTableInfo _existingTableFuzzy = FtsTableInfo.read(_db, "table_fuzzy");
        if (!_infoTableFuzzy.equals(_existingTableFuzzy)) {
          return new RoomOpenHelper.ValidationResult(false, "table_fuzzy(com.velnerex.rallavik.Databaseroom.EntityFuzzy).\n"
                  + " Expected:\n" + _infoTableFuzzy + "\n"
                  + " Found:\n" + _existingTableFuzzy);
        }
        // Eight not-null integer columns with mediaId as primary key at position 1.
        final HashMap<String, TableInfo.Column> _columnsTableComputations = new HashMap<String, TableInfo.Column>(8);
        _columnsTableComputations.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 1, null, 1));
        _columnsTableComputations.put("facerecognitionTries", new TableInfo.Column("facerecognitionTries", "INTEGER", true, 0, null, 1));
        _columnsTableComputations.put("objectdetectionTries", new TableInfo.Column("objectdetectionTries", "INTEGER", true, 0, null, 1));
        _columnsTableComputations.put("textrecognitionTries", new TableInfo.Column("textrecognitionTries", "INTEGER", true, 0, null, 1));
        _columnsTableComputations.put("coordinateCollectionTries", new TableInfo.Column("coordinateCollectionTries", "INTEGER", true, 0, null, 1));
        _columnsTableComputations.put("savedAddress", new TableInfo.Column("savedAddress", "INTEGER", true, 0, null, 1));
        _columnsTableComputations.put("free0", new TableInfo.Column("free0", "INTEGER", true, 0, null, 1));
        _columnsTableComputations.put("free1", new TableInfo.Column("free1", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableComputations = new HashSet<TableInfo.ForeignKey>(1);
        // Expected to cascade on both delete and update, matching the table_computations DDL.
        _foreignKeysTableComputations.add(new TableInfo.ForeignKey("table_all", "CASCADE", "CASCADE", Arrays.asList("mediaId"), Arrays.asList("mediaId")));
        final HashSet<TableInfo.Index> _indicesTableComputations = new HashSet<TableInfo.Index>(1);
        // Expected even though mediaId is already the primary key, since the DDL creates this
        // index explicitly.
        _indicesTableComputations.add(new TableInfo.Index("index_table_computations_mediaId", false, Arrays.asList("mediaId")));
        final TableInfo _infoTableComputations = new TableInfo("table_computations", _columnsTableComputations, _foreignKeysTableComputations, _indicesTableComputations);
        final TableInfo _existingTableComputations = TableInfo.read(_db, "table_computations");
        if (!_infoTableComputations.equals(_existingTableComputations)) {
          return new RoomOpenHelper.ValidationResult(false, "table_computations(com.velnerex.rallavik.Databaseroom.EntityComputation).\n"
                  + " Expected:\n" + _infoTableComputations + "\n"
                  + " Found:\n" + _existingTableComputations);
        }
        final HashMap<String, TableInfo.Column> _columnsTablePosition = new HashMap<String, TableInfo.Column>(4);
        _columnsTablePosition.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 1, null, 1));
        _columnsTablePosition.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsTablePosition.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsTablePosition.put("mapMarker", new TableInfo.Column("mapMarker", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTablePosition = new HashSet<TableInfo.ForeignKey>(1);
        // Cascades like table_computations; no index is expected for table_position.
        _foreignKeysTablePosition.add(new TableInfo.ForeignKey("table_all", "CASCADE", "CASCADE", Arrays.asList("mediaId"), Arrays.asList("mediaId")));
        final HashSet<TableInfo.Index> _indicesTablePosition = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTablePosition = new TableInfo("table_position", _columnsTablePosition, _foreignKeysTablePosition, _indicesTablePosition);
        final TableInfo _existingTablePosition = TableInfo.read(_db, "table_position");
        if (!_infoTablePosition.equals(_existingTablePosition)) {
          return new RoomOpenHelper.ValidationResult(false, "table_position(com.velnerex.rallavik.Databaseroom.EntityPosition).\n"
                  + " Expected:\n" + _infoTablePosition + "\n"
                  + " Found:\n" + _existingTablePosition);
        }
        final HashMap<String, TableInfo.Column> _columnsTableSearch = new HashMap<String, TableInfo.Column>(2);
        // key is the autoincrement primary key; searchKey is nullable, so notNull is false.
        _columnsTableSearch.put("key", new TableInfo.Column("key", "INTEGER", true, 1, null, 1));
        _columnsTableSearch.put("searchKey", new TableInfo.Column("searchKey", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableSearch = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableSearch = new HashSet<TableInfo.Index>(1);
        // Expected unique, matching the CREATE UNIQUE INDEX statement for searchKey.
        _indicesTableSearch.add(new TableInfo.Index("index_table_search_searchKey", true, Arrays.asList("searchKey")));
        final TableInfo _infoTableSearch = new TableInfo("table_search", _columnsTableSearch, _foreignKeysTableSearch, _indicesTableSearch);
        final TableInfo _existingTableSearch = TableInfo.read(_db, "table_search");
        if (!_infoTableSearch.equals(_existingTableSearch)) {
          return new RoomOpenHelper.ValidationResult(false, "table_search(com.velnerex.rallavik.Databaseroom.EntitySearch).\n"
                  + " Expected:\n" + _infoTableSearch + "\n"
                  + " Found:\n" + _existingTableSearch);
        }
        // Reached only when all ten tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "39d01552b2e10c09493dcd73dca92984", "e71ba0b324fab701a4737cb7b7897c50");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // The context is required to build the SQLite configuration; a null name is passed on as is,
    // which SupportSQLiteOpenHelper treats as an in-memory database.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    // The factory comes from the Room configuration, so the actual SQLite implementation is chosen
    // by whoever built the database, with the RoomOpenHelper above as its callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // true signals that the schema has foreign keys, so Room defers their checks while the listed
    // tables are emptied; this way the order of parent and child tables does not cause constraint
    // failures.
    performClear(true, "table_all","table_buckets","table_detection","table_faces","table_labels","table_people","table_fuzzy","table_computations","table_position","table_search");
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to FTS4 land in the shadow table, so it is mapped back to table_fuzzy to let
    // observers of table_fuzzy be notified.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(1);
    _shadowTablesMap.put("table_fuzzy", "table_fuzzy_content");
    // Empty because the schema defines no views.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these names can be observed; a table added to createAllTables must also be listed here
    // and in clearAllTables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_all","table_buckets","table_detection","table_faces","table_labels","table_people","table_fuzzy","table_computations","table_position","table_search");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO type maps to an empty list, so no type converters have to be supplied when the
    // database is built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BucketDao.class, Collections.emptyList());
    _typeConvertersMap.put(MediaDao.class, Collections.emptyList());
    _typeConvertersMap.put(MediaViewModelSource.class, Collections.emptyList());
    _typeConvertersMap.put(FaceDao.class, Collections.emptyList());
    _typeConvertersMap.put(GroupViewModelSource.class, Collections.emptyList());
    _typeConvertersMap.put(FaceSearchSource.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public BucketDao bucketDao() {
    // Unlocked fast path: once set, the volatile field is returned without synchronizing.
    if (bucketDao != null) {
      return bucketDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because another thread may have created the instance
        // between the first check and acquiring the lock; this keeps one shared DAO per database.
        if(bucketDao == null) {
          bucketDao = new BucketDaoImpl(this);
        }
        return bucketDao;
      }
    }
  }

  @Override
  public MediaDao mediaDao() {
    if (mediaDao != null) {
      return mediaDao;
    } else {
      synchronized(this) {
        if(mediaDao == null) {
          // The MediaDao accessor is backed by MediaDatabaseDao_Impl, while mediaSource() uses
          // MediaDaoImpl; the names do not line up one to one.
          mediaDao = new MediaDatabaseDao_Impl(this);
        }
        return mediaDao;
      }
    }
  }

  @Override
  public MediaViewModelSource mediaSource() {
    if (mediaSource != null) {
      return mediaSource;
    } else {
      synchronized(this) {
        if(mediaSource == null) {
          // Same lazy creation as the other accessors, locking on the database instance shared by
          // all six.
          mediaSource = new MediaDaoImpl(this);
        }
        return mediaSource;
      }
    }
  }

  @Override
  public FaceDao faceDao() {
    if (faceDao != null) {
      return faceDao;
    } else {
      synchronized(this) {
        if(faceDao == null) {
          // FaceDao is served by FaceDataAccessImpl and created once per database instance.
          faceDao = new FaceDataAccessImpl(this);
        }
        return faceDao;
      }
    }
  }

  @Override
  public GroupViewModelSource groupDao() {
    if (groupDao != null) {
      return groupDao;
    } else {
      synchronized(this) {
        if(groupDao == null) {
          // groupDao() returns a FaceLabelDaoImpl typed as GroupViewModelSource.
          groupDao = new FaceLabelDaoImpl(this);
        }
        return groupDao;
      }
    }
  }

  @Override
  public FaceSearchSource searchDao() {
    if (searchDao != null) {
      return searchDao;
    } else {
      synchronized(this) {
        if(searchDao == null) {
          // searchDao() returns a SearchSuggestionDao typed as FaceSearchSource, built with this
          // database like every other DAO here.
          searchDao = new SearchSuggestionDao(this);
        }
        return searchDao;
      }
    }
  }
}
