/*
 * Holds the people list and the selection for the people screen, combining four repository streams
 * into one live list. Person updates go through ListRefresher on a background thread, while media,
 * tried and person counts update the header item in place. Every change to items, allItem,
 * lastSignature and selectedIds is made while holding this object's monitor, the same lock
 * ListRefresher and the fragment take.
 */
package app.people;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;

import data.FaceRepository;

import app.gallery.Extras;
import app.gallery.MediaGroup;
import app.gallery.MediaItem;

import androidx.lifecycle.Observer;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PeopleViewModel extends AndroidViewModel {
    public final FaceRepository repository;

    public final MediatorLiveData<List<MediaGroup>> peopleLiveData;
    /**
     * Replaced rather than cleared when emptied, so it is volatile to let other threads see the
     * new set. Reads of the set go through the synchronized methods below.
     */
    public volatile Set<Integer> selectedIds;

    /**
     * Header group always kept at index 0 of items. Its extras hold totals shown above the people.
     */
    public MediaGroup allItem;
    public List<MediaGroup> items;
    /**
     * Starts at -1 so the first person list normally differs and is posted.
     */
    public Long lastSignature = -1L;

    public PeopleViewModel(Application application) {
        super(application);
        this.repository = new FaceRepository(application);

        allItem = new MediaGroup(0, "asdfpep\u00f6eogftmasdf(dsakpd..dia", null, new MediaItem());
        allItem.extras = new Extras();
        items = new LinkedList<>();
        items.add(allItem);

        selectedIds = ConcurrentHashMap.newKeySet();
        peopleLiveData = new MediatorLiveData<>();
        // Each person update is handed to a background thread, so the signature work and list copy
        // stay off the main thread.
        peopleLiveData.addSource(repository.groupSource.observePersons(), new Observer<List<MediaGroup>>() {
            @Override
            public void onChanged(List<MediaGroup> folders) {
                AsyncTask.execute(new ListRefresher(PeopleViewModel.this, folders));
            }
        });

        peopleLiveData.addSource(repository.groupSource.observeMediaCount(), new Observer<Object>() {
            @Override
            public void onChanged(Object count) {
                synchronized (PeopleViewModel.this) {
                    if (count instanceof Integer) {
                        // The header is cloned and item.count bumped so the list differ sees a
                        // different item. For example, a count going from 120 to 125 stores 125 in
                        // extras and raises item.count by one. remove(0) relies on allItem being
                        // first.
                        if ((Integer)count != allItem.extras.count) {
                            int cnt = allItem.item.count;
                            allItem = allItem.clone();
                            allItem.extras.count = (Integer) count;
                            allItem.item.count = cnt + 1;
                            List<MediaGroup> folders = new LinkedList<>(items);
                            folders.remove(0);
                            folders.add(0, allItem);
                            items = folders;
                            peopleLiveData.postValue(folders);
                        }
                    }
                }
            }
        });
        peopleLiveData.addSource(repository.groupSource.observeFaceRecognitionTriedCount(), new Observer<Object>() {
            @Override
            public void onChanged(Object count) {
                synchronized (PeopleViewModel.this) {
                    if (count instanceof Integer) {
                        // Same swap as the media count, for the number of images face recognition
                        // has tried, which the fragment uses to gate merging.
                        if ((Integer)count != allItem.extras.faceRecognitionTriedCount) {
                            int cnt = allItem.item.count;
                            allItem = allItem.clone();
                            allItem.extras.faceRecognitionTriedCount = (Integer) count;
                            allItem.item.count = cnt + 1;
                            List<MediaGroup> folders = new LinkedList<>(items);
                            folders.remove(0);
                            folders.add(0, allItem);
                            items = folders;
                            peopleLiveData.postValue(folders);
                        }
                    }
                }
            }
        });
        peopleLiveData.addSource(repository.groupSource.observePersonCount(), new Observer<Object>() {
            @Override
            public void onChanged(Object count) {
                synchronized (PeopleViewModel.this) {
                    if (count instanceof Integer) {
                        // Same header swap again, here for the number of persons.
                        if ((Integer)count != allItem.extras.personCount) {
                            int cnt = allItem.item.count;
                            allItem = allItem.clone();
                            allItem.extras.personCount = (Integer) count;
                            allItem.item.count = cnt + 1;
                            List<MediaGroup> folders = new LinkedList<>(items);
                            folders.remove(0);
                            folders.add(0, allItem);
                            items = folders;
                            peopleLiveData.postValue(folders);
                        }
                    }
                }
            }
        });
    }

    public synchronized boolean isSelectionEmpty(){
        return selectedIds.isEmpty();
    }

    public synchronized boolean isSelected(int id){
        return selectedIds.contains(id);
    }


}
