package app.gallery;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface GroupViewModelSource {
    void deleteByIndex(int index);

    String getTitle(int id);

    void updateSort(int personId, int sort);

    LiveData<Integer> observeCount();

    LiveData<Integer> observeFaceCount();

    LiveData<Integer> observeMatchCount();

    LiveData<Integer> observePersonCount();

    LiveData<Integer> observeSelectedCount();

    LiveData<Integer> observeUnlabeledCount();

    LiveData<List<MediaGroup>> observeFolders();

    LiveData<List<PersonGroup>> observeGroups();
}
