package app.gallery;

import java.util.List;

public interface MediaDao {
    long insert(MediaItem media);

    List<Long> insertAll(List<MediaItem> media);

    void updateAll(List<MediaItem> media);

    void updateRefreshIndicator(int s, int indicator);

    void deleteByIds(List<Integer> ids);

    void prune();

    void clearCache();

    void deleteByPath(String s);

    MediaItem findByPath(String s, boolean r);

    int countByPath(String s);

    List<MediaItem>getAll();

    void deleteAll();

    void insertAlbum(StringPair album);

    void insertBuckets(List<Computation> bucketIds);

    MediaItem getItem(int deviceId);

    void insertBucket(Computation bucket);
}
