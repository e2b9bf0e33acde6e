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
import app.gallery.MediaDatabaseDao;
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

import u0.r_2;
import u0.x_2;

public final class GalleryDatabase_Impl extends GalleryDatabase {
  public volatile BucketDao peopleDao;

  public volatile MediaDao computationDao;

  public volatile MediaViewModelSource mediaDao;

  public volatile FaceDao faceDao;

  public volatile GroupViewModelSource positionDao;

  public volatile FaceSearchSource settingsDao;

  @Override
  public x0.b_2 e(u0.l_2 configuration) {
    final x_2 _openCallback = new x_2(configuration, new x_2.a_2(4) {
      @Override
      public void a(x0.a_2 _db) {
        _db.v("CREATE TABLE IF NOT EXISTS `table_all` (`mediaId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bucketId` TEXT NOT NULL, `displayName` TEXT NOT NULL, `dateTaken` INTEGER NOT NULL, `videoDuration` INTEGER NOT NULL, `uriId` TEXT NOT NULL, `isImage` INTEGER NOT NULL, `refreshIndicator` INTEGER NOT NULL, FOREIGN KEY(`bucketId`) REFERENCES `table_buckets`(`bucketId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.v("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_all_uriId_isImage` ON `table_all` (`uriId`, `isImage`)");
        _db.v("CREATE INDEX IF NOT EXISTS `index_table_all_bucketId` ON `table_all` (`bucketId`)");
        _db.v("CREATE INDEX IF NOT EXISTS `index_table_all_dateTaken` ON `table_all` (`dateTaken`)");
        _db.v("CREATE TABLE IF NOT EXISTS `table_buckets` (`bucketId` TEXT NOT NULL, `bucketName` TEXT, PRIMARY KEY(`bucketId`))");
        _db.v("CREATE TABLE IF NOT EXISTS `table_detection` (`detectionId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mediaId` INTEGER NOT NULL, `labelId` INTEGER NOT NULL, `x` INTEGER NOT NULL, `y` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, FOREIGN KEY(`mediaId`) REFERENCES `table_all`(`mediaId`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`labelId`) REFERENCES `table_labels`(`labelId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.v("CREATE INDEX IF NOT EXISTS `index_table_detection_mediaId` ON `table_detection` (`mediaId`)");
        _db.v("CREATE INDEX IF NOT EXISTS `index_table_detection_labelId` ON `table_detection` (`labelId`)");
        _db.v("CREATE TABLE IF NOT EXISTS `table_faces` (`faceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mediaId` INTEGER NOT NULL, `personId` INTEGER NOT NULL, `x` INTEGER NOT NULL, `y` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `amountNeighbors` INTEGER NOT NULL, `thresholdClustered` INTEGER NOT NULL, `thresholdDistance` REAL NOT NULL, `isGoodPicture` INTEGER NOT NULL, `faceParameter` BLOB, FOREIGN KEY(`mediaId`) REFERENCES `table_all`(`mediaId`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`personId`) REFERENCES `table_people`(`personId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.v("CREATE INDEX IF NOT EXISTS `index_table_faces_mediaId` ON `table_faces` (`mediaId`)");
        _db.v("CREATE INDEX IF NOT EXISTS `index_table_faces_personId` ON `table_faces` (`personId`)");
        _db.v("CREATE TABLE IF NOT EXISTS `table_labels` (`labelId` INTEGER NOT NULL, `labelName` TEXT, `subCategory0` TEXT, `subCategory1` TEXT, `subCategory2` TEXT, `subCategory3` TEXT, `labelNameForeign` TEXT, `subCategoryForeign0` TEXT, `subCategoryForeign1` TEXT, `subCategoryForeign2` TEXT, `subCategoryForeign3` TEXT, PRIMARY KEY(`labelId`))");
        _db.v("CREATE TABLE IF NOT EXISTS `table_people` (`personId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `personName` TEXT)");
        _db.v("CREATE VIRTUAL TABLE IF NOT EXISTS `table_fuzzy` USING FTS4(`fuzzyData` TEXT)");
        _db.v("CREATE TABLE IF NOT EXISTS `table_computations` (`mediaId` INTEGER NOT NULL, `facerecognitionTries` INTEGER NOT NULL, `objectdetectionTries` INTEGER NOT NULL, `textrecognitionTries` INTEGER NOT NULL, `coordinateCollectionTries` INTEGER NOT NULL, `savedAddress` INTEGER NOT NULL, `free0` INTEGER NOT NULL, `free1` INTEGER NOT NULL, PRIMARY KEY(`mediaId`), FOREIGN KEY(`mediaId`) REFERENCES `table_all`(`mediaId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.v("CREATE INDEX IF NOT EXISTS `index_table_computations_mediaId` ON `table_computations` (`mediaId`)");
        _db.v("CREATE TABLE IF NOT EXISTS `table_position` (`mediaId` INTEGER NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `mapMarker` INTEGER NOT NULL, PRIMARY KEY(`mediaId`), FOREIGN KEY(`mediaId`) REFERENCES `table_all`(`mediaId`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.v("CREATE TABLE IF NOT EXISTS `table_search` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `searchKey` TEXT)");
        _db.v("CREATE UNIQUE INDEX IF NOT EXISTS `index_table_search_searchKey` ON `table_search` (`searchKey`)");
        _db.v("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.v("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '39d01552b2e10c09493dcd73dca92984')");
      }

      @Override
      public void b(x0.a_2 _db) {
        _db.v("DROP TABLE IF EXISTS `table_all`");
        _db.v("DROP TABLE IF EXISTS `table_buckets`");
        _db.v("DROP TABLE IF EXISTS `table_detection`");
        _db.v("DROP TABLE IF EXISTS `table_faces`");
        _db.v("DROP TABLE IF EXISTS `table_labels`");
        _db.v("DROP TABLE IF EXISTS `table_people`");
        _db.v("DROP TABLE IF EXISTS `table_fuzzy`");
        _db.v("DROP TABLE IF EXISTS `table_computations`");
        _db.v("DROP TABLE IF EXISTS `table_position`");
        _db.v("DROP TABLE IF EXISTS `table_search`");
        if (GalleryDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = GalleryDatabase_Impl.this.h.size(); _i < _size; _i++) {
            Objects.requireNonNull(GalleryDatabase_Impl.this.h.get(_i));
          }
        }
      }

      @Override
      public void c(x0.a_2 _db) {
        if (GalleryDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = GalleryDatabase_Impl.this.h.size(); _i < _size; _i++) {
            Objects.requireNonNull(GalleryDatabase_Impl.this.h.get(_i));
          }
        }
      }

      @Override
      public void d(x0.a_2 _db) {
        GalleryDatabase_Impl.this.a = _db;
        _db.v("PRAGMA foreign_keys = ON");
        GalleryDatabase_Impl.this.j(_db);
        if (GalleryDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = GalleryDatabase_Impl.this.h.size(); _i < _size; _i++) {
            GalleryDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void e(x0.a_2 _db) {
      }

      @Override
      public void f(x0.a_2 _db) {
        w0.c_2.a(_db);
      }

      @Override
      public x_2.b_2 g(x0.a_2 _db) {
        final HashMap<String, w0.f_2.a_2> _columnsTableAll = new HashMap<String, w0.f_2.a_2>(8);
        _columnsTableAll.put("mediaId", new w0.f_2.a_2("mediaId", "INTEGER", true, 1, null, 1));
        _columnsTableAll.put("bucketId", new w0.f_2.a_2("bucketId", "TEXT", true, 0, null, 1));
        _columnsTableAll.put("displayName", new w0.f_2.a_2("displayName", "TEXT", true, 0, null, 1));
        _columnsTableAll.put("dateTaken", new w0.f_2.a_2("dateTaken", "INTEGER", true, 0, null, 1));
        _columnsTableAll.put("videoDuration", new w0.f_2.a_2("videoDuration", "INTEGER", true, 0, null, 1));
        _columnsTableAll.put("uriId", new w0.f_2.a_2("uriId", "TEXT", true, 0, null, 1));
        _columnsTableAll.put("isImage", new w0.f_2.a_2("isImage", "INTEGER", true, 0, null, 1));
        _columnsTableAll.put("refreshIndicator", new w0.f_2.a_2("refreshIndicator", "INTEGER", true, 0, null, 1));
        final HashSet<w0.f_2.b_2> _foreignKeysTableAll = new HashSet<w0.f_2.b_2>(1);
        _foreignKeysTableAll.add(new w0.f_2.b_2("table_buckets", "CASCADE", "CASCADE", Arrays.asList("bucketId"), Arrays.asList("bucketId")));
        final HashSet<w0.f_2.d_2> _indicesTableAll = new HashSet<w0.f_2.d_2>(3);
        _indicesTableAll.add(new w0.f_2.d_2("index_table_all_uriId_isImage", true, Arrays.asList("uriId", "isImage")));
        _indicesTableAll.add(new w0.f_2.d_2("index_table_all_bucketId", false, Arrays.asList("bucketId")));
        _indicesTableAll.add(new w0.f_2.d_2("index_table_all_dateTaken", false, Arrays.asList("dateTaken")));
        final w0.f_2 _infoTableAll = new w0.f_2("table_all", _columnsTableAll, _foreignKeysTableAll, _indicesTableAll);
        final w0.f_2 _existingTableAll = w0.f_2.a(_db, "table_all");
        if (!_infoTableAll.equals(_existingTableAll)) {
          return new x_2.b_2(false, "table_all(com.velnerex.rallavik.Databaseroom.EntityMedia).\n"
                  + " Expected:\n" + _infoTableAll + "\n"
                  + " Found:\n" + _existingTableAll);
        }
        final HashMap<String, w0.f_2.a_2> _columnsTableBuckets = new HashMap<String, w0.f_2.a_2>(2);
        _columnsTableBuckets.put("bucketId", new w0.f_2.a_2("bucketId", "TEXT", true, 1, null, 1));
        _columnsTableBuckets.put("bucketName", new w0.f_2.a_2("bucketName", "TEXT", false, 0, null, 1));
        final HashSet<w0.f_2.b_2> _foreignKeysTableBuckets = new HashSet<w0.f_2.b_2>(0);
        final HashSet<w0.f_2.d_2> _indicesTableBuckets = new HashSet<w0.f_2.d_2>(0);
        final w0.f_2 _infoTableBuckets = new w0.f_2("table_buckets", _columnsTableBuckets, _foreignKeysTableBuckets, _indicesTableBuckets);
        final w0.f_2 _existingTableBuckets = w0.f_2.a(_db, "table_buckets");
        if (!_infoTableBuckets.equals(_existingTableBuckets)) {
          return new x_2.b_2(false, "table_buckets(com.velnerex.rallavik.Databaseroom.EntityBucket).\n"
                  + " Expected:\n" + _infoTableBuckets + "\n"
                  + " Found:\n" + _existingTableBuckets);
        }
        final HashMap<String, w0.f_2.a_2> _columnsTableDetection = new HashMap<String, w0.f_2.a_2>(7);
        _columnsTableDetection.put("detectionId", new w0.f_2.a_2("detectionId", "INTEGER", true, 1, null, 1));
        _columnsTableDetection.put("mediaId", new w0.f_2.a_2("mediaId", "INTEGER", true, 0, null, 1));
        _columnsTableDetection.put("labelId", new w0.f_2.a_2("labelId", "INTEGER", true, 0, null, 1));
        _columnsTableDetection.put("x", new w0.f_2.a_2("x", "INTEGER", true, 0, null, 1));
        _columnsTableDetection.put("y", new w0.f_2.a_2("y", "INTEGER", true, 0, null, 1));
        _columnsTableDetection.put("width", new w0.f_2.a_2("width", "INTEGER", true, 0, null, 1));
        _columnsTableDetection.put("height", new w0.f_2.a_2("height", "INTEGER", true, 0, null, 1));
        final HashSet<w0.f_2.b_2> _foreignKeysTableDetection = new HashSet<w0.f_2.b_2>(2);
        _foreignKeysTableDetection.add(new w0.f_2.b_2("table_all", "CASCADE", "CASCADE", Arrays.asList("mediaId"), Arrays.asList("mediaId")));
        _foreignKeysTableDetection.add(new w0.f_2.b_2("table_labels", "NO ACTION", "NO ACTION", Arrays.asList("labelId"), Arrays.asList("labelId")));
        final HashSet<w0.f_2.d_2> _indicesTableDetection = new HashSet<w0.f_2.d_2>(2);
        _indicesTableDetection.add(new w0.f_2.d_2("index_table_detection_mediaId", false, Arrays.asList("mediaId")));
        _indicesTableDetection.add(new w0.f_2.d_2("index_table_detection_labelId", false, Arrays.asList("labelId")));
        final w0.f_2 _infoTableDetection = new w0.f_2("table_detection", _columnsTableDetection, _foreignKeysTableDetection, _indicesTableDetection);
        final w0.f_2 _existingTableDetection = w0.f_2.a(_db, "table_detection");
        if (!_infoTableDetection.equals(_existingTableDetection)) {
          return new x_2.b_2(false, "table_detection(com.velnerex.rallavik.Databaseroom.EntityDetection).\n"
                  + " Expected:\n" + _infoTableDetection + "\n"
                  + " Found:\n" + _existingTableDetection);
        }
        final HashMap<String, w0.f_2.a_2> _columnsTableFaces = new HashMap<String, w0.f_2.a_2>(12);
        _columnsTableFaces.put("faceId", new w0.f_2.a_2("faceId", "INTEGER", true, 1, null, 1));
        _columnsTableFaces.put("mediaId", new w0.f_2.a_2("mediaId", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("personId", new w0.f_2.a_2("personId", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("x", new w0.f_2.a_2("x", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("y", new w0.f_2.a_2("y", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("width", new w0.f_2.a_2("width", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("height", new w0.f_2.a_2("height", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("amountNeighbors", new w0.f_2.a_2("amountNeighbors", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("thresholdClustered", new w0.f_2.a_2("thresholdClustered", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("thresholdDistance", new w0.f_2.a_2("thresholdDistance", "REAL", true, 0, null, 1));
        _columnsTableFaces.put("isGoodPicture", new w0.f_2.a_2("isGoodPicture", "INTEGER", true, 0, null, 1));
        _columnsTableFaces.put("faceParameter", new w0.f_2.a_2("faceParameter", "BLOB", false, 0, null, 1));
        final HashSet<w0.f_2.b_2> _foreignKeysTableFaces = new HashSet<w0.f_2.b_2>(2);
        _foreignKeysTableFaces.add(new w0.f_2.b_2("table_all", "CASCADE", "CASCADE", Arrays.asList("mediaId"), Arrays.asList("mediaId")));
        _foreignKeysTableFaces.add(new w0.f_2.b_2("table_people", "CASCADE", "CASCADE", Arrays.asList("personId"), Arrays.asList("personId")));
        final HashSet<w0.f_2.d_2> _indicesTableFaces = new HashSet<w0.f_2.d_2>(2);
        _indicesTableFaces.add(new w0.f_2.d_2("index_table_faces_mediaId", false, Arrays.asList("mediaId")));
        _indicesTableFaces.add(new w0.f_2.d_2("index_table_faces_personId", false, Arrays.asList("personId")));
        final w0.f_2 _infoTableFaces = new w0.f_2("table_faces", _columnsTableFaces, _foreignKeysTableFaces, _indicesTableFaces);
        final w0.f_2 _existingTableFaces = w0.f_2.a(_db, "table_faces");
        if (!_infoTableFaces.equals(_existingTableFaces)) {
          return new x_2.b_2(false, "table_faces(com.velnerex.rallavik.Databaseroom.EntityFace).\n"
                  + " Expected:\n" + _infoTableFaces + "\n"
                  + " Found:\n" + _existingTableFaces);
        }
        final HashMap<String, w0.f_2.a_2> _columnsTableLabels = new HashMap<String, w0.f_2.a_2>(11);
        _columnsTableLabels.put("labelId", new w0.f_2.a_2("labelId", "INTEGER", true, 1, null, 1));
        _columnsTableLabels.put("labelName", new w0.f_2.a_2("labelName", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategory0", new w0.f_2.a_2("subCategory0", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategory1", new w0.f_2.a_2("subCategory1", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategory2", new w0.f_2.a_2("subCategory2", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategory3", new w0.f_2.a_2("subCategory3", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("labelNameForeign", new w0.f_2.a_2("labelNameForeign", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategoryForeign0", new w0.f_2.a_2("subCategoryForeign0", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategoryForeign1", new w0.f_2.a_2("subCategoryForeign1", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategoryForeign2", new w0.f_2.a_2("subCategoryForeign2", "TEXT", false, 0, null, 1));
        _columnsTableLabels.put("subCategoryForeign3", new w0.f_2.a_2("subCategoryForeign3", "TEXT", false, 0, null, 1));
        final HashSet<w0.f_2.b_2> _foreignKeysTableLabels = new HashSet<w0.f_2.b_2>(0);
        final HashSet<w0.f_2.d_2> _indicesTableLabels = new HashSet<w0.f_2.d_2>(0);
        final w0.f_2 _infoTableLabels = new w0.f_2("table_labels", _columnsTableLabels, _foreignKeysTableLabels, _indicesTableLabels);
        final w0.f_2 _existingTableLabels = w0.f_2.a(_db, "table_labels");
        if (!_infoTableLabels.equals(_existingTableLabels)) {
          return new x_2.b_2(false, "table_labels(com.velnerex.rallavik.Databaseroom.EntityLabel).\n"
                  + " Expected:\n" + _infoTableLabels + "\n"
                  + " Found:\n" + _existingTableLabels);
        }
        final HashMap<String, w0.f_2.a_2> _columnsTablePeople = new HashMap<String, w0.f_2.a_2>(2);
        _columnsTablePeople.put("personId", new w0.f_2.a_2("personId", "INTEGER", true, 1, null, 1));
        _columnsTablePeople.put("personName", new w0.f_2.a_2("personName", "TEXT", false, 0, null, 1));
        final HashSet<w0.f_2.b_2> _foreignKeysTablePeople = new HashSet<w0.f_2.b_2>(0);
        final HashSet<w0.f_2.d_2> _indicesTablePeople = new HashSet<w0.f_2.d_2>(0);
        final w0.f_2 _infoTablePeople = new w0.f_2("table_people", _columnsTablePeople, _foreignKeysTablePeople, _indicesTablePeople);
        final w0.f_2 _existingTablePeople = w0.f_2.a(_db, "table_people");
        if (!_infoTablePeople.equals(_existingTablePeople)) {
          return new x_2.b_2(false, "table_people(com.velnerex.rallavik.Databaseroom.EntityPerson).\n"
                  + " Expected:\n" + _infoTablePeople + "\n"
                  + " Found:\n" + _existingTablePeople);
        }
        final HashSet<String> _columnsTableFuzzy = new HashSet<String>(2);
        _columnsTableFuzzy.add("fuzzyData");
        final w0.d_2 _infoTableFuzzy = new w0.d_2("table_fuzzy", _columnsTableFuzzy, "CREATE VIRTUAL TABLE IF NOT EXISTS `table_fuzzy` USING FTS4(`fuzzyData` TEXT)");
        // Read the FTS table's columns and creation options as they exist in the database.
        final Cursor _columnsCursor = _db.k0("PRAGMA table_info(`table_fuzzy`)");
        final HashSet<String> _existingColumnsFuzzy = new HashSet<String>();
        try {
          if (_columnsCursor.getColumnCount() > 0) {
            final int _nameIndex = _columnsCursor.getColumnIndex("name");
            while (_columnsCursor.moveToNext()) {
              _existingColumnsFuzzy.add(_columnsCursor.getString(_nameIndex));
            }
          }
        } finally {
          _columnsCursor.close();
        }
        final Cursor _sqlCursor = _db.k0("SELECT * FROM sqlite_master WHERE `name` = 'table_fuzzy'");
        final String _existingSqlFuzzy;
        try {
          _existingSqlFuzzy = _sqlCursor.moveToFirst() ? _sqlCursor.getString(_sqlCursor.getColumnIndexOrThrow("sql")) : "";
        } finally {
          _sqlCursor.close();
        }
        final Set<String> _existingOptionsFuzzy = w0.d_2.a(_existingSqlFuzzy);
        final w0.d_2 _existingTableFuzzy = new w0.d_2("table_fuzzy", _existingColumnsFuzzy, _existingOptionsFuzzy);
        if (!_infoTableFuzzy.equals(_existingTableFuzzy)) {
          return new x_2.b_2(false, "table_fuzzy(com.velnerex.rallavik.Databaseroom.EntityFuzzy).\n"
                  + " Expected:\n" + _infoTableFuzzy + "\n"
                  + " Found:\n" + _existingTableFuzzy);
        }
        final HashMap<String, w0.f_2.a_2> _columnsTableComputations = new HashMap<String, w0.f_2.a_2>(8);
        _columnsTableComputations.put("mediaId", new w0.f_2.a_2("mediaId", "INTEGER", true, 1, null, 1));
        _columnsTableComputations.put("facerecognitionTries", new w0.f_2.a_2("facerecognitionTries", "INTEGER", true, 0, null, 1));
        _columnsTableComputations.put("objectdetectionTries", new w0.f_2.a_2("objectdetectionTries", "INTEGER", true, 0, null, 1));
        _columnsTableComputations.put("textrecognitionTries", new w0.f_2.a_2("textrecognitionTries", "INTEGER", true, 0, null, 1));
        _columnsTableComputations.put("coordinateCollectionTries", new w0.f_2.a_2("coordinateCollectionTries", "INTEGER", true, 0, null, 1));
        _columnsTableComputations.put("savedAddress", new w0.f_2.a_2("savedAddress", "INTEGER", true, 0, null, 1));
        _columnsTableComputations.put("free0", new w0.f_2.a_2("free0", "INTEGER", true, 0, null, 1));
        _columnsTableComputations.put("free1", new w0.f_2.a_2("free1", "INTEGER", true, 0, null, 1));
        final HashSet<w0.f_2.b_2> _foreignKeysTableComputations = new HashSet<w0.f_2.b_2>(1);
        _foreignKeysTableComputations.add(new w0.f_2.b_2("table_all", "CASCADE", "CASCADE", Arrays.asList("mediaId"), Arrays.asList("mediaId")));
        final HashSet<w0.f_2.d_2> _indicesTableComputations = new HashSet<w0.f_2.d_2>(1);
        _indicesTableComputations.add(new w0.f_2.d_2("index_table_computations_mediaId", false, Arrays.asList("mediaId")));
        final w0.f_2 _infoTableComputations = new w0.f_2("table_computations", _columnsTableComputations, _foreignKeysTableComputations, _indicesTableComputations);
        final w0.f_2 _existingTableComputations = w0.f_2.a(_db, "table_computations");
        if (!_infoTableComputations.equals(_existingTableComputations)) {
          return new x_2.b_2(false, "table_computations(com.velnerex.rallavik.Databaseroom.EntityComputation).\n"
                  + " Expected:\n" + _infoTableComputations + "\n"
                  + " Found:\n" + _existingTableComputations);
        }
        final HashMap<String, w0.f_2.a_2> _columnsTablePosition = new HashMap<String, w0.f_2.a_2>(4);
        _columnsTablePosition.put("mediaId", new w0.f_2.a_2("mediaId", "INTEGER", true, 1, null, 1));
        _columnsTablePosition.put("longitude", new w0.f_2.a_2("longitude", "REAL", true, 0, null, 1));
        _columnsTablePosition.put("latitude", new w0.f_2.a_2("latitude", "REAL", true, 0, null, 1));
        _columnsTablePosition.put("mapMarker", new w0.f_2.a_2("mapMarker", "INTEGER", true, 0, null, 1));
        final HashSet<w0.f_2.b_2> _foreignKeysTablePosition = new HashSet<w0.f_2.b_2>(1);
        _foreignKeysTablePosition.add(new w0.f_2.b_2("table_all", "CASCADE", "CASCADE", Arrays.asList("mediaId"), Arrays.asList("mediaId")));
        final HashSet<w0.f_2.d_2> _indicesTablePosition = new HashSet<w0.f_2.d_2>(0);
        final w0.f_2 _infoTablePosition = new w0.f_2("table_position", _columnsTablePosition, _foreignKeysTablePosition, _indicesTablePosition);
        final w0.f_2 _existingTablePosition = w0.f_2.a(_db, "table_position");
        if (!_infoTablePosition.equals(_existingTablePosition)) {
          return new x_2.b_2(false, "table_position(com.velnerex.rallavik.Databaseroom.EntityPosition).\n"
                  + " Expected:\n" + _infoTablePosition + "\n"
                  + " Found:\n" + _existingTablePosition);
        }
        final HashMap<String, w0.f_2.a_2> _columnsTableSearch = new HashMap<String, w0.f_2.a_2>(2);
        _columnsTableSearch.put("key", new w0.f_2.a_2("key", "INTEGER", true, 1, null, 1));
        _columnsTableSearch.put("searchKey", new w0.f_2.a_2("searchKey", "TEXT", false, 0, null, 1));
        final HashSet<w0.f_2.b_2> _foreignKeysTableSearch = new HashSet<w0.f_2.b_2>(0);
        final HashSet<w0.f_2.d_2> _indicesTableSearch = new HashSet<w0.f_2.d_2>(1);
        _indicesTableSearch.add(new w0.f_2.d_2("index_table_search_searchKey", true, Arrays.asList("searchKey")));
        final w0.f_2 _infoTableSearch = new w0.f_2("table_search", _columnsTableSearch, _foreignKeysTableSearch, _indicesTableSearch);
        final w0.f_2 _existingTableSearch = w0.f_2.a(_db, "table_search");
        if (!_infoTableSearch.equals(_existingTableSearch)) {
          return new x_2.b_2(false, "table_search(com.velnerex.rallavik.Databaseroom.EntitySearch).\n"
                  + " Expected:\n" + _infoTableSearch + "\n"
                  + " Found:\n" + _existingTableSearch);
        }
        return new x_2.b_2(true, null);
      }
    }, "39d01552b2e10c09493dcd73dca92984", "e71ba0b324fab701a4737cb7b7897c50");
    final Context _context = configuration.b;
    final String _name = configuration.c;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final x0.b_2.b_3 _sqliteConfig = new x0.b_2.b_3(_context, _name, _openCallback, false);
    final x0.b_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public r_2 d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(1);
    _shadowTablesMap.put("table_fuzzy", "table_fuzzy_content");
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new r_2(this, _shadowTablesMap, _viewTables, "table_all","table_buckets","table_detection","table_faces","table_labels","table_people","table_fuzzy","table_computations","table_position","table_search");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> f() {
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
  public BucketDao peopleDao() {
    if (peopleDao != null) {
      return peopleDao;
    } else {
      synchronized(this) {
        if(peopleDao == null) {
          peopleDao = new BucketDaoImpl(this);
        }
        return peopleDao;
      }
    }
  }

  @Override
  public MediaDao computationDao() {
    if (computationDao != null) {
      return computationDao;
    } else {
      synchronized(this) {
        if(computationDao == null) {
          computationDao = new MediaDatabaseDao(this);
        }
        return computationDao;
      }
    }
  }

  @Override
  public MediaViewModelSource mediaDao() {
    if (mediaDao != null) {
      return mediaDao;
    } else {
      synchronized(this) {
        if(mediaDao == null) {
          mediaDao = new MediaDaoImpl(this);
        }
        return mediaDao;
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
          faceDao = new FaceDataAccessImpl(this);
        }
        return faceDao;
      }
    }
  }

  @Override
  public GroupViewModelSource positionDao() {
    if (positionDao != null) {
      return positionDao;
    } else {
      synchronized(this) {
        if(positionDao == null) {
          positionDao = new FaceLabelDaoImpl(this);
        }
        return positionDao;
      }
    }
  }

  @Override
  public FaceSearchSource settingsDao() {
    if (settingsDao != null) {
      return settingsDao;
    } else {
      synchronized(this) {
        if(settingsDao == null) {
          settingsDao = new SearchSuggestionDao(this);
        }
        return settingsDao;
      }
    }
  }
}
