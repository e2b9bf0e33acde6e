package app.gallery;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface MediaViewModelSource {
    void applyFilter(FolderInfo info);

    void clearAll();

    void deleteIds(List<Integer> list, int type);

    void deleteIdsWithFlag(List<Integer> list, int flag);

    MediaItem findItem(int id);

    MediaItem getItem(int position);

    void insertLabels(List<Label> list);

    void removeItem(int position);

    void renameItem(int position, String name);

    void updateItem(MediaItem item);

    void updateState(int id, int folderId);

    LiveData<Integer> observeCount();

    LiveData<String> observeDisplayName(String bucketId);

    LiveData<List<MediaMarker>> observeFolders();

    LiveData<String> observeName(String groupId);

    LiveData<String> observeTitle(String uniqueId);

    LiveData<List<MediaItem>> observeAllItems();

    LiveData<List<MediaItem>> observeItemsByBucket(String query);

    LiveData<List<MediaItem>> observeItemsByBucketAndName(String bucketId, String name);

    LiveData<List<MediaItem>> observeItemsByPair(String first, String second);

    LiveData<List<MediaItem>> observeImageItems();

    LiveData<List<MediaItem>> observeItemsByUri(String uri);

    LiveData<List<MediaItem>> observeItemsInArea(float x1, float y1, float x2, float y2);

    LiveData<List<MediaItem>> observeItemsForQuery(String query);
}
