package photomap;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.gallery.MediaMarker;
import app.gallery.MediaRepository2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An {@link AndroidViewModel} that compares the stored markers with the ones it had and publishes the inserted,
 * removed and changed ones.
 */
public class PhotosViewModel extends AndroidViewModel {

    final List<MediaMarker> items = new LinkedList<>();

    MediaRepository2 repository;
    MediatorLiveData<List<MediaMarker>> insertedItems;
    MediatorLiveData<List<MediaMarker>> removedItems;
    MediatorLiveData<List<MediaMarker>> changedItems;

    public PhotosViewModel(Application application) {
        super(application);
        repository = new MediaRepository2(application);
        insertedItems = new MediatorLiveData<>();
        removedItems = new MediatorLiveData<>();
        changedItems = new MediatorLiveData<>();

        insertedItems.addSource(repository.dao.observeFolders(), new Observer<List<MediaMarker>>() {
            @Override
            public void onChanged(final List<MediaMarker> pagedList) {
                // markers are the same when their media id is; a marker whose media has a new version has changed
                Map<Integer, MediaMarker> previous = new HashMap<>();
                for (MediaMarker marker : items) {
                    previous.put(marker.media.id, marker);
                }
                LinkedList<MediaMarker> inserted = new LinkedList<>();
                LinkedList<MediaMarker> changed = new LinkedList<>();
                items.clear();
                for (MediaMarker marker : pagedList) {
                    MediaMarker oldMarker = previous.remove(marker.media.id);
                    if (oldMarker == null) {
                        inserted.add(marker);
                        items.add(marker);
                    } else {
                        if (oldMarker.media.count != marker.media.count) {
                            oldMarker.media.count = marker.media.count;
                            changed.add(oldMarker);
                        }
                        items.add(oldMarker);
                    }
                }
                if (!previous.isEmpty()) {
                    removedItems.setValue(new LinkedList<>(previous.values()));
                }
                if (!inserted.isEmpty()) {
                    insertedItems.setValue(inserted);
                }
                if (!changed.isEmpty()) {
                    changedItems.setValue(changed);
                }
            }
        });
    }
}
