package app.gallery;

import android.content.Context;

import com.velnerex.rallavik.Databaseroom.GalleryDatabase;

import java.util.LinkedList;
import java.util.List;

public class MediaRepository {

    public final MediaDao dao;

    public MediaRepository(Context context) {
        GalleryDatabase db = GalleryDatabase.getInstance(context);
        dao = db.mediaDao();
    }

    public void insert(MediaItem item) {
        if (item.displayName == null) {
            item.displayName = "Unreadable File Name";
        }
        dao.insertAlbum(new StringPair(item.bucketId, item.bucketName));
        int id = (int) dao.insert(item);
        dao.insertBucket(new Computation(id, 0, 0, 0, 0, 0, 0, 0));
    }

    public synchronized void insertAll(List<MediaItem> elements) {
        for (MediaItem item : elements) {
            dao.insertAlbum(new StringPair(item.bucketId, item.bucketName));
        }
        LinkedList<Computation> computations = new LinkedList<>();
        List<Long> status = dao.insertAll(elements);
        for (Long id : status) {
            // -1 marks a row that was ignored as already present
            if (id != -1) {
                computations.add(new Computation(id.intValue(), 0, 0, 0, 0, 0, 0, 0));
            }
        }
        dao.insertBuckets(computations);
    }
}
