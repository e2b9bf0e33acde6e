package gallery;

import android.app.Application;
import android.app.RecoverableSecurityException;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;

import request.IntentSenderRequest;

import com.velnerex.rallavik.SettingsActivity;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import app.gallery.MediaItem;
import app.gallery.MediaRepository2;

public class GalleryViewModel extends androidx.lifecycle.a_2 {
    public final MediaRepository2 database;
    public final androidx.lifecycle.r_2<List<MediaItem>> sortedItemsLiveData;

    public final LiveData<List<MediaItem>> itemsLiveData;
    public final LiveData<String> nameLiveData;

    public final androidx.lifecycle.s_2<IntentSenderRequest> alertLiveData;
    public volatile Set<Integer> selectedIds;
    public String folderName;
    public final int mode;
    public HeaderInsertTask sortTask;

    public Queue<Integer> pendingDeletes;

    public GalleryViewModel(Application application, int mode, String folderName) {
        super(application);
        this.folderName = folderName;
        this.mode = mode;
        //open the media repository
        database = new MediaRepository2(application);

        //prepare the correct folder title livedata
        LiveData<String> nameSource;
        if (mode != 0 && mode != 4) {
            if (mode == 1) {
                nameSource = new androidx.lifecycle.s_2<String>(this.folderName);
            } else if (mode == 2) {
                nameSource = database.dao.loadCollectionName(this.folderName);
            } else if (mode == 6) {
                nameSource = database.dao.loadGroupName(this.folderName);
            } else {
                nameSource = mode == 7 ? new androidx.lifecycle.s_2<String>("Maps") : new androidx.lifecycle.s_2<String>("");
            }
        } else if (this.folderName.equals("481528489")) {
            //fixed id of the recent items view
            nameSource = new androidx.lifecycle.s_2<String>("Recent");
        } else {
            nameSource = database.dao.loadFolderName(this.folderName);
        }
        this.nameLiveData = nameSource;

        this.alertLiveData = new androidx.lifecycle.s_2<>();
        this.selectedIds = new HashSet<>();

        //pick the item source for the requested mode
        LiveData<List<MediaItem>> itemsSource;
        if (mode != 0 && mode != 4) {
            if (mode == 1) {
                boolean startsUpperCase = !this.folderName.substring(0, 1).equals(this.folderName.substring(0, 1).toLowerCase());
                itemsSource = SettingsActivity.isFullSearchEnabled(c.getApplicationContext())
                        ? database.searchAllItems(c, this.folderName, false, startsUpperCase)
                        : database.searchItems(this.folderName, startsUpperCase);
            } else if (mode == 2) {
                itemsSource = database.dao.loadCollectionItems(this.folderName);
            } else if (mode == 6) {
                itemsSource = database.dao.loadGroupItems(this.folderName);
            } else {
                itemsSource = mode == 7 ? database.dao.loadMapItems() : new androidx.lifecycle.s_2<List<MediaItem>>();
            }
        } else if (this.folderName.equals("481528489")) {
            itemsSource = database.dao.loadRecentItems();
        } else {
            itemsSource = database.dao.loadFolderItems(this.folderName);
        }
        this.itemsLiveData = itemsSource;

        //mediator livedata receives the list with the week headers inserted
        this.sortedItemsLiveData = new androidx.lifecycle.r_2<>();

        //rebuild the header list whenever the source changes
        sortedItemsLiveData.m(itemsLiveData, new androidx.lifecycle.t_2<List<MediaItem>>() {
            @Override
            public void a(List<MediaItem> items) {
                //copy the fetched list into a linked list
                LinkedList<MediaItem> listItems = new LinkedList<>(items);

                //stop the previous header task and start a new one to insert the week markers
                if (sortTask != null) {
                    sortTask.running = false;
                }

                sortTask = new HeaderInsertTask(sortedItemsLiveData, listItems, GalleryViewModel.this);
                sortTask.start();
            }
        });
    }

    @Override
    public void a() {
        if (sortTask != null) {
            sortTask.running = false;
        }
    }

    public synchronized void deleteSelected() {
        if (!selectedIds.isEmpty()) {
            pendingDeletes = new LinkedList<>(selectedIds);
        }
        clearSelection();

        new Thread() {
            @Override
            public void run() {
                synchronized (pendingDeletes) {
                    try {
                        int currentSize = pendingDeletes.size();
                        for (int i = 0; i < currentSize; i++) {
                            int key = pendingDeletes.peek();

                            MediaItem item = database.dao.findById(key);
                            if (item != null) {
                                Uri dangerSpot = null;

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    if (item.image) {
                                        dangerSpot = MediaStore.setRequireOriginal(item.getContentUri());
                                        c.getContentResolver().delete(dangerSpot, MediaStore.Images.Media._ID + "=?", new String[]{item.mediaId});
                                    } else {
                                        dangerSpot = MediaStore.setRequireOriginal(item.getContentUri());
                                        c.getContentResolver().delete(dangerSpot, MediaStore.Video.Media._ID + "=?", new String[]{item.mediaId});
                                    }
                                } else {
                                    if (item.image) {
                                        c.getContentResolver().delete(item.getContentUri(), MediaStore.Images.Media._ID + "=?", new String[]{item.mediaId});
                                    } else {
                                        c.getContentResolver().delete(item.getContentUri(), MediaStore.Video.Media._ID + "=?", new String[]{item.mediaId});
                                    }
                                }

                                pendingDeletes.poll();

                                //remove the item from the database
                                database.dao.deleteById(item.id);
                                database.dao.delete(item);
                            }
                        }
                    } catch (SecurityException exception) {
                        //triggers on android ten and upwards
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            //hand the error to the user for approval if possible, otherwise crash
                            if (exception instanceof RecoverableSecurityException) {
                                RecoverableSecurityException userAction = (RecoverableSecurityException) exception;

                                //ask the user to allow the deletion
                                IntentSender intentSender = userAction.getUserAction().getActionIntent().getIntentSender();

                                alertLiveData.j(new IntentSenderRequest(intentSender, 5489));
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
