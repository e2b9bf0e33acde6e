/*
 * Chooses a title and item source from the mode and id, and on each new item list starts a
 * HeaderInsertTask that publishes into the mediator, stopping the previous task first. The
 * selected ids are guarded by the view model's monitor; deleteSelected snapshots them into a queue
 * that a new thread deletes from the media store and the database. When Android 10 or later
 * refuses a delete recoverably, the approval request goes out on pendingSender and the unfinished
 * ids stay queued for the next call.
 */
package gallery;

import android.app.Application;
import android.app.RecoverableSecurityException;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import request.IntentSenderRequest;

import com.velnerex.rallavik.SettingsActivity;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import app.gallery.MediaItem;
import app.gallery.MediaRepository;

public class GalleryViewModel extends AndroidViewModel {
    public final MediaRepository repository;
    /**
     * Filled by the HeaderInsertTask started for each new list; the mediator observes
     * itemsLiveData only while it has active observers itself.
     */
    public final MediatorLiveData<List<MediaItem>> sortedItemsLiveData;

    public final LiveData<List<MediaItem>> itemsLiveData;
    public final LiveData<String> nameLiveData;

    /**
     * Posted from the delete thread with the approval request for a delete that a
     * RecoverableSecurityException stopped.
     */
    public final MutableLiveData<IntentSenderRequest> pendingSender;
    /**
     * The view model's synchronized methods read and replace it; clearSelection swaps in a new set
     * rather than emptying this one.
     */
    public volatile Set<Integer> selectedIds;
    public String id;
    /**
     * Modes 0 and 4 show a folder, or the recent items for the fixed recent id; 1 a search, 2 a
     * person, 6 a label, 7 the map; other modes get an empty title and an item source holding no
     * list.
     */
    public final int mode;
    public HeaderInsertTask headerTask;
    //the signature of the list the grid shows (HeaderInsertTask)
    public volatile long headerSignature = -1L;

    /**
     * An id leaves this queue only once its item is deleted or found missing, so a refused delete
     * stays at the head for the next deleteSelected call with an empty selection.
     */
    public Queue<Integer> pendingDeletes;

    public GalleryViewModel(Application application, int mode, String id) {
        super(application);
        this.id = id;
        this.mode = mode;
        //open the media repository
        repository = new MediaRepository(application);

        //prepare the correct folder title livedata
        LiveData<String> nameSource;
        if (mode != 0 && mode != 4) {
            if (mode == 1) {
                nameSource = new MutableLiveData<String>(this.id);
            } else if (mode == 2) {
                nameSource = repository.viewModelSource.loadPersonName(this.id);
            } else if (mode == 6) {
                nameSource = repository.viewModelSource.loadLabelName(this.id);
            } else {
                nameSource = mode == 7 ? new MutableLiveData<String>("Maps") : new MutableLiveData<String>("");
            }
        } else if (this.id.equals("481528489")) {
            //fixed id of the recent items view
            nameSource = new MutableLiveData<String>("Recent");
        } else {
            nameSource = repository.viewModelSource.loadFolderName(this.id);
        }
        this.nameLiveData = nameSource;

        this.pendingSender = new MutableLiveData<>();
        this.selectedIds = new HashSet<>();

        //pick the item source for the requested mode
        LiveData<List<MediaItem>> itemsSource;
        if (mode != 0 && mode != 4) {
            if (mode == 1) {
                //the query goes to the search history
                new FolderInsertThread(this).start();
                // True when the first character changes under toLowerCase: "Beach" gives "B"
                // against "b", so true; "beach" gives false. The id must not be empty here, as
                // substring(0, 1) would throw.
                boolean startsUpperCase = !this.id.substring(0, 1).equals(this.id.substring(0, 1).toLowerCase());
                // The isSearchGeoEnabled setting picks loadMedia over the plain queryMedia; both
                // receive the upper-case flag.
                itemsSource = SettingsActivity.isSearchGeoEnabled(getApplication().getApplicationContext())
                        ? repository.loadMedia(getApplication(), this.id, false, startsUpperCase)
                        : repository.queryMedia(this.id, startsUpperCase);
            } else if (mode == 2) {
                itemsSource = repository.viewModelSource.loadPersonItems(this.id);
            } else if (mode == 6) {
                itemsSource = repository.viewModelSource.loadLabelItems(this.id);
            } else {
                itemsSource = mode == 7 ? repository.viewModelSource.loadMapItems() : new MutableLiveData<List<MediaItem>>();
            }
        } else if (this.id.equals("481528489")) {
            itemsSource = repository.viewModelSource.loadRecentItems();
        } else {
            itemsSource = repository.viewModelSource.loadFolderItems(this.id);
        }
        this.itemsLiveData = itemsSource;

        //mediator livedata receives the list with the week headers inserted
        this.sortedItemsLiveData = new MediatorLiveData<>();

        //rebuild the header list whenever the source changes
        sortedItemsLiveData.addSource(itemsLiveData, new Observer<List<MediaItem>>() {
            @Override
            public void onChanged(List<MediaItem> items) {
                //copy the fetched list into a linked list
                LinkedList<MediaItem> listItems = new LinkedList<>(items);

                //stop the previous header task and start a new one to insert the week markers
                if (headerTask != null) {
                    // The old task is only flagged through running, not joined, so it may still be
                    // working when the new one starts.
                    headerTask.running = false;
                }

                // Each emission gets its own LinkedList copy, so the task never works on the list
                // the source emitted.
                headerTask = new HeaderInsertTask(sortedItemsLiveData, listItems, GalleryViewModel.this);
                headerTask.start();
            }
        });
    }

    /**
     * Flags the header task to stop; a delete thread that has already started keeps going.
     */
    @Override
    public void onCleared() {
        if (headerTask != null) {
            headerTask.running = false;
        }
    }

    public synchronized void deleteSelected() {
        // A non-empty selection replaces any earlier queue; an empty one keeps the old queue,
        // which is how ids left by a refused delete get retried.
        if (!selectedIds.isEmpty()) {
            pendingDeletes = new LinkedList<>(selectedIds);
        }
        clearSelection();
        //nothing was ever selected for deletion
        if (pendingDeletes == null) {
            return;
        }

        //the thread works on this queue, even when a later delete sets a new one
        final Queue<Integer> deletes = pendingDeletes;
        new Thread() {
            @Override
            public void run() {
                // Locking the queue keeps a retry thread from working on the same queue while an
                // earlier thread still is.
                synchronized (deletes) {
                    try {
                        // One pass over the ids queued now. Example: queue [5, 8, 9] where
                        // deleting 8 is refused: 5 is deleted and polled, the exception ends the
                        // loop with [8, 9] left, and the next retry starts at 8, since ids are
                        // only peeked until done.
                        int currentSize = deletes.size();
                        for (int i = 0; i < currentSize; i++) {
                            int key = deletes.peek();

                            MediaItem item = repository.viewModelSource.findById(key);
                            if (item != null) {
                                Uri originalUri = null;

                                // On Android 10 and later the URI is wrapped by
                                // setRequireOriginal; images and videos differ only in the _ID
                                // column named in the selection.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (item.image) {
                                        originalUri = MediaStore.setRequireOriginal(item.getContentUri());
                                        getApplication().getContentResolver().delete(originalUri, MediaStore.Images.Media._ID + "=?", new String[]{item.mediaId});
                                    } else {
                                        originalUri = MediaStore.setRequireOriginal(item.getContentUri());
                                        getApplication().getContentResolver().delete(originalUri, MediaStore.Video.Media._ID + "=?", new String[]{item.mediaId});
                                    }
                                } else {
                                    if (item.image) {
                                        getApplication().getContentResolver().delete(item.getContentUri(), MediaStore.Images.Media._ID + "=?", new String[]{item.mediaId});
                                    } else {
                                        getApplication().getContentResolver().delete(item.getContentUri(), MediaStore.Video.Media._ID + "=?", new String[]{item.mediaId});
                                    }
                                }

                                deletes.poll();

                                //remove the item from the database
                                repository.viewModelSource.deleteSearchText(item.id);
                                repository.viewModelSource.delete(item);
                            } else {
                                //the item is gone already
                                deletes.poll();
                            }
                        }
                    } catch (SecurityException exception) {
                        //triggers on android ten and upwards
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            //hand the error to the user for approval if possible, otherwise crash
                            if (exception instanceof RecoverableSecurityException) {
                                RecoverableSecurityException recoverableException = (RecoverableSecurityException) exception;

                                //ask the user to allow the deletion
                                IntentSender intentSender = recoverableException.getUserAction().getActionIntent().getIntentSender();

                                // postValue, because this runs off the main thread; the refused id
                                // is still at the queue's head.
                                pendingSender.postValue(new IntentSenderRequest(intentSender, GalleryFragment.REQUEST_DELETE));
                            } else {
                                throw new RuntimeException(exception.getMessage(), exception);
                            }
                        } else {
                            throw new RuntimeException(exception.getMessage(), exception);
                        }
                    }
                }
            }
        }.start();

    }

    public synchronized int selectedCount() {
        return selectedIds.size();
    }

    /**
     * A new set rather than clear(), so anyone still holding the old set keeps its contents.
     */
    public synchronized void clearSelection() {
        selectedIds = new HashSet<>();
    }

    public synchronized boolean isSelected(int id) {
        return selectedIds.contains(id);
    }

    public synchronized boolean hasNoSelection() {
        return selectedIds.isEmpty();
    }

}
