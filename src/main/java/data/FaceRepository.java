package data;

import android.app.Application;

import com.velnerex.rallavik.Databaseroom.GalleryDatabase;

import app.gallery.GroupViewModelSource;

// The people and object-label lists and their counters, from the database.
public class FaceRepository {
    public final GroupViewModelSource groupSource;

    public FaceRepository(Application application) {
        // The database's group dao serves as the source of the lists.
        this.groupSource = GalleryDatabase.getInstance(application).groupDao();
    }
}
