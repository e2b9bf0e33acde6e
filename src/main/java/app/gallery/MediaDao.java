/*
 * Declares the storage operations a gallery needs for media items, buckets, albums, search texts,
 * face and person data, and computation records; how each is stored is left to the implementing
 * class.
 */
package app.gallery;

import java.util.List;

public interface MediaDao {
    long insert(MediaItem media);

    List<Long> insertAll(List<MediaItem> media);

    void removeItems(List<MediaItem> media);

    void updateCount(int mediaId, int refreshIndicator);

    void deleteSearchTexts(List<Integer> mediaIds);

    void deleteAllPersons();

    void resetFaceRecognitionTries();

    void deleteBucket(String bucketId);

    /**
     * The lookup takes the identifier together with an image flag, so callers must supply both.
     */
    MediaItem findByMedia(String uriId, boolean isImage);

    int countInBucket(String bucketId);

    List<MediaItem>getAll();

    void deleteAllFaces();

    void insertAlbum(StringPair album);

    void insertComputations(List<Computation> computations);

    MediaItem getItem(int mediaId);

    void insertComputation(Computation computation);
}
