/*
 * Room database over tables such as faces, people, computations and positions. Six abstract
 * accessors hand out the DAO and source types. getInstance lazily builds one shared instance
 * backed by the file "gallerydatabase". It registers three migrations that carry an older file
 * step by step from version 1 up to 4.
 */
package com.velnerex.rallavik.Databaseroom;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.gallery.BucketDao;
import app.gallery.FaceDao;
import app.gallery.FaceSearchSource;
import app.gallery.GroupViewModelSource;
import app.gallery.MediaDao;
import app.gallery.MediaViewModelSource;

public abstract class GalleryDatabase extends RoomDatabase {
    public abstract GroupViewModelSource groupDao();
    public abstract FaceDao faceDao();
    public abstract FaceSearchSource searchDao();
    public abstract MediaDao mediaDao();
    public abstract BucketDao bucketDao();
    public abstract MediaViewModelSource mediaSource();

    /**
     * Shared singleton. It is volatile so that a thread seeing it non-null also sees the fully
     * built database, which the unlocked first check in getInstance relies on.
     */
    public static volatile GalleryDatabase INSTANCE;

    /**
     * Order matters here: the DELETE picks media by facerecognitionTries=3, so running the UPDATE
     * first would reset those counters to 0 and the DELETE would then match nothing.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Execute the SQL statements to make the changes in the database
            // Delete the faces of person 1 for media whose face recognition was tried 3 times
            database.execSQL("DELETE FROM table_faces WHERE personId=1 AND mediaId IN(Select mediaId from table_computations WHERE facerecognitionTries=3)");

            // Update all rows in the table_computations where facerecognitionTries=3 and set to 0
            database.execSQL("UPDATE table_computations SET facerecognitionTries = 0 WHERE facerecognitionTries =3");
        }
    };
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Only exact matches are renamed, e.g. 'Unknown Person' becomes 'Unknown' while every
            // other name stays as it is.
            database.execSQL("UPDATE table_people SET personName = 'Unknown' WHERE personName ='Unknown Person'");
            database.execSQL("UPDATE table_people SET personName = 'Unbekannt' WHERE personName ='Unbekannte Person'");

        }
    };
    /**
     * SQLite needs a default when adding a NOT NULL column, so every existing row gets mapMarker
     * 0.
     */
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Add the mapMarker column to table_position
            database.execSQL("ALTER TABLE table_position ADD COLUMN mapMarker INTEGER NOT NULL DEFAULT 0");
        }
    };
    /**
     * Double-checked locking: the outer check skips the lock once the instance is built, and the
     * inner check keeps two threads that both saw null from building two instances.
     */
    public static GalleryDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (GalleryDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding an Activity.
                    // Chained migrations take a version 1 file through 1 to 2, 2 to 3 and 3 to 4
                    // in turn. Multi-instance invalidation passes table-change notifications to
                    // other instances on the same file.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                                    GalleryDatabase.class, "gallerydatabase")
                            .addMigrations(MIGRATION_1_2)
                            .addMigrations(MIGRATION_2_3)
                            .addMigrations(MIGRATION_3_4)
                            .fallbackToDestructiveMigration(false)
                            .enableMultiInstanceInvalidation()
                            .allowMainThreadQueries()
                            .build();
                }
            }

        }
        return INSTANCE;
    }

}
