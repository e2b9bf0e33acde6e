/*
 * Keeps items in step with the repository's marker list. Each new list is copied into
 * itemsSnapshot and submitted to an AsyncListDiffer. The differ's callbacks edit items in place
 * and publish each inserted, removed or changed batch. Markers match by media.id and count as
 * unchanged while media.count is equal. The repository's list is observed only while insertedItems
 * has an active observer.
 */
package photomap;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import app.gallery.MediaMarker;
import app.gallery.MediaRepository;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An {@link AndroidViewModel} that diffs the stored markers and publishes the inserted,
 * removed and changed ones.
 */
public class PhotosViewModel extends AndroidViewModel {

    /**
     * Mirrors the differ's current list through in-place edits. The map fragment copies it to seed
     * a new cluster manager.
     */
    final List<MediaMarker> items = new LinkedList<>();
    /**
     * The latest submitted list. It is also the lock for every edit to items.
     */
    private final List<MediaMarker> itemsSnapshot = new LinkedList<>();

    MediaRepository repository;
    MediatorLiveData<List<MediaMarker>> insertedItems;
    MediatorLiveData<List<MediaMarker>> removedItems;
    MediatorLiveData<List<MediaMarker>> changedItems;

    private AsyncListDiffer<MediaMarker> differ;

    public PhotosViewModel(Application application) {
        super(application);
        DiffUtil.ItemCallback<MediaMarker> diffCallback = new DiffUtil.ItemCallback<MediaMarker>() {
            @Override
            public boolean areContentsTheSame(MediaMarker oldItem, MediaMarker newItem) {
                return oldItem.media.count == newItem.media.count;
            }

            @Override
            public boolean areItemsTheSame(MediaMarker oldItem, MediaMarker newItem) {
                return oldItem.media.id == newItem.media.id;
            }
        };

        repository = new MediaRepository(application);
        insertedItems = new MediatorLiveData<>();
        removedItems = new MediatorLiveData<>();
        changedItems = new MediatorLiveData<>();
        ListUpdateCallback callback = new ListUpdateCallback() {
            @Override
            public void onRemoved(int position, int count) {
                synchronized (itemsSnapshot) {
                    LinkedList<MediaMarker> removedItems = new LinkedList<>();
                    for (int i = 0; i < count; i++) {
                        removedItems.add(items.remove(position));
                    }
                    PhotosViewModel.this.removedItems.setValue(removedItems);
                }
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                synchronized (itemsSnapshot) {
                    if (fromPosition != toPosition) {
                        // Moves reorder items but publish nothing.
                        items.add(toPosition, items.remove(fromPosition));
                    }
                }
            }

            @Override
            public void onInserted(int position, int count) {
                synchronized (itemsSnapshot) {
                    // DiffUtil's positions are intermediate ones: in the new list, as many markers follow the inserted ones as follow position in items
                    List<MediaMarker> subList = new ArrayList<>(itemsSnapshot.subList(position + itemsSnapshot.size() - items.size() - count, position + itemsSnapshot.size() - items.size()));
                    // E.g. items has 3 markers, the new list has 5, and 2 are inserted at 1:
                    // subList(1 + 5 - 3 - 2, 1 + 5 - 3) takes new-list indexes 1 and 2.
                    items.addAll(position, subList);
                    // setValue needs the main thread, which is where AsyncListDiffer delivers
                    // these callbacks by default.
                    insertedItems.setValue(subList);
                }
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                synchronized (itemsSnapshot) {
                    LinkedList<MediaMarker> changedItems = new LinkedList<>();
                    for (int i = 0; i < count; i++) {
                        // Positions past the end of items are skipped. The new count is read from
                        // the snapshot with the same size offset used in onInserted.
                        if (items.size() > position + i) {
                            MediaMarker oldMarker = items.get(position + i);
                            oldMarker.media.count = itemsSnapshot.get(position + i + itemsSnapshot.size() - items.size()).media.count;
                            changedItems.add(oldMarker);
                        }
                    }
                    // The list can be empty when every position was skipped, and the fragment's
                    // observer ignores empty lists.
                    PhotosViewModel.this.changedItems.setValue(changedItems);
                }
            }
        };
        AsyncDifferConfig<MediaMarker> config = new AsyncDifferConfig.Builder<>(diffCallback).build();
        differ = new AsyncListDiffer<>(callback, config);

        // The repository's markers are a source of insertedItems only to tie their observation to
        // the map's observer. Their value goes to the differ, not into insertedItems.
        insertedItems.addSource(repository.viewModelSource.observeMarkers(), new Observer<List<MediaMarker>>() {
            @Override
            public void onChanged(final List<MediaMarker> markers) {
                synchronized (itemsSnapshot) {
                    itemsSnapshot.clear();
                    itemsSnapshot.addAll(markers);
                }
                // The snapshot is filled before submitting so the callbacks can read the new list.
                // submitList diffs off the main thread against the previous list.
                differ.submitList(markers);
            }
        });
    }
}
