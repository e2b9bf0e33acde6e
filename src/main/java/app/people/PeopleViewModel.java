package app.people;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.r_2;

import data.FaceRepository;

import app.gallery.Extras;
import app.gallery.GroupViewModelSource;
import app.gallery.MediaGroup;
import app.gallery.MediaItem;

import androidx.lifecycle.t_2;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PeopleViewModel extends androidx.lifecycle.a_2 {
    public final FaceRepository repository;

    public final r_2<List<MediaGroup>> peopleLiveData;
    public volatile Set<Integer> selectedIds;

    public MediaGroup allItem;
    public List<MediaGroup> items;
    public Long lastSignature = -1L;

    public PeopleViewModel(Application application) {
        super(application);
        this.repository = new FaceRepository(application);

        allItem = new MediaGroup(0, "asdfpep\u00f6eogftmasdf(dsakpd..dia", null, new MediaItem());
        allItem.extras = new Extras();
        items = new LinkedList<>();
        items.add(allItem);

        selectedIds = new HashSet<>();
        peopleLiveData = new r_2<>();
        peopleLiveData.m(((GroupViewModelSource) repository.groupSource).observeFolders(), new t_2<List<MediaGroup>>() {
            @Override
            public void a(List<MediaGroup> folders) {
                AsyncTask.execute(new ListRefresher(PeopleViewModel.this, folders));
            }
        });

        peopleLiveData.m(((GroupViewModelSource) repository.groupSource).observeCount(), new t_2<Object>() {
            @Override
            public void a(Object count) {
                synchronized (PeopleViewModel.this) {
                    if (count instanceof Integer) {
                        if ((Integer)count != allItem.extras.count) {
                            int cnt = allItem.item.count;
                            allItem = allItem.clone();
                            allItem.extras.count = (Integer) count;
                            allItem.item.count = cnt + 1;
                            List<MediaGroup> folders = new LinkedList<>(items);
                            folders.remove(0);
                            folders.add(0, allItem);
                            items = folders;
                            peopleLiveData.j(folders);
                        }
                    }
                }
            }
        });
        peopleLiveData.m(((GroupViewModelSource) repository.groupSource).observeMatchCount(), new t_2<Object>() {
            @Override
            public void a(Object count) {
                synchronized (PeopleViewModel.this) {
                    if (count instanceof Integer) {
                        if ((Integer)count != allItem.extras.matchCount) {
                            int cnt = allItem.item.count;
                            allItem = allItem.clone();
                            allItem.extras.matchCount = (Integer) count;
                            allItem.item.count = cnt + 1;
                            List<MediaGroup> folders = new LinkedList<>(items);
                            folders.remove(0);
                            folders.add(0, allItem);
                            items = folders;
                            peopleLiveData.j(folders);
                        }
                    }
                }
            }
        });
        peopleLiveData.m(((GroupViewModelSource) repository.groupSource).observePersonCount(), new t_2<Object>() {
            @Override
            public void a(Object count) {
                synchronized (PeopleViewModel.this) {
                    if (count instanceof Integer) {
                        if ((Integer)count != allItem.extras.personCount) {
                            int cnt = allItem.item.count;
                            allItem = allItem.clone();
                            allItem.extras.personCount = (Integer) count;
                            allItem.item.count = cnt + 1;
                            List<MediaGroup> folders = new LinkedList<>(items);
                            folders.remove(0);
                            folders.add(0, allItem);
                            items = folders;
                            peopleLiveData.j(folders);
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
