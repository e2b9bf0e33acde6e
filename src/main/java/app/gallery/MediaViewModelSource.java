/*
 * Declares the query and edit methods behind the gallery screens: LiveData streams of recent,
 * folder, person, label, map, search and area items and of names, plus direct lookups, renames,
 * removals and inserts. MediaRepository uses the two search methods for text queries and
 * observeItemsInArea for place queries.
 */
package app.gallery;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface MediaViewModelSource {
    void insertSearchQuery(FolderInfo info);

    void clearMapMarkers();

    void removeFromPerson(List<Integer> mediaIds, int personId);

    void removeFromLabel(List<Integer> mediaIds, int labelId);

    MediaItem findById(int id);

    MediaItem findNewestOfPerson(int personId);

    void insertLabels(List<Label> list);

    void deleteSearchText(int mediaId);

    void renamePerson(int personId, String name);

    void delete(MediaItem item);

    void updateCount(int mediaId, int refreshIndicator);

    LiveData<String> loadFolderName(String bucketId);

    LiveData<List<MediaMarker>> observeMarkers();

    LiveData<String> loadLabelName(String labelId);

    LiveData<String> loadPersonName(String personId);

    LiveData<List<MediaItem>> loadRecentItems();

    LiveData<List<MediaItem>> loadFolderItems(String bucketId);

    /**
     * match takes a full-text MATCH pattern and like a LIKE pattern, both built from the same text
     * by MediaRepository.queryMedia.
     */
    LiveData<List<MediaItem>> observeSearchResultsWithForeignLabels(String match, String like);

    LiveData<List<MediaItem>> observeSearchResults(String match, String like);

    LiveData<List<MediaItem>> loadMapItems();

    LiveData<List<MediaItem>> loadPersonItems(String personId);

    /**
     * MediaRepository passes the four values of a bounding box computed around a geocoded address.
     */
    LiveData<List<MediaItem>> observeItemsInArea(float minLatitude, float minLongitude, float maxLatitude, float maxLongitude);

    LiveData<List<MediaItem>> loadLabelItems(String labelId);
}
