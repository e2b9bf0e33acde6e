package app.gallery;

import java.util.List;

public interface MediaDao {
    long insert(MediaItem media);

    List<Long> insertAll(List<MediaItem> media);

    void removeItems(List<MediaItem> media);

    void updateCount(int s, int indicator);

    void removeByIds(List<Integer> ids);

    void prune();

    void clearCache();

    void deleteBucket(String s);

    MediaItem findByMedia(String s, boolean r);

    int countInBucket(String s);

    List<MediaItem>getAll();

    void deleteAll();

    void insertAlbum(StringPair album);

    void insertBuckets(List<Computation> bucketIds);

    MediaItem getItem(int deviceId);

    void insertBucket(Computation bucket);
}
