package app.gallery;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface MediaViewModelSource {
    void insertFolder(FolderInfo info);

    void clearAll();

    void removeFromFavorites(List<Integer> list, int type);

    void removeFromSelection(List<Integer> list, int flag);

    MediaItem findById(int id);

    MediaItem findFolderItem(int position);

    void insertLabels(List<Label> list);

    void deleteById(int position);

    void renameFolder(int position, String name);

    void delete(MediaItem item);

    void updateCount(int id, int folderId);

    LiveData<String> loadFolderName(String bucketId);

    LiveData<List<MediaMarker>> observeFolders();

    LiveData<String> loadGroupName(String groupId);

    LiveData<String> loadCollectionName(String uniqueId);

    LiveData<List<MediaItem>> loadRecentItems();

    LiveData<List<MediaItem>> loadFolderItems(String query);

    LiveData<List<MediaItem>> observeItemsByBucketAndName(String bucketId, String name);

    LiveData<List<MediaItem>> observeItemsByPair(String first, String second);

    LiveData<List<MediaItem>> loadMapItems();

    LiveData<List<MediaItem>> loadCollectionItems(String uri);

    LiveData<List<MediaItem>> observeItemsInArea(float x1, float y1, float x2, float y2);

    LiveData<List<MediaItem>> loadGroupItems(String query);
}
