/*
 * Holds one rectangle (x, y, width, height) in a media item with its embedding bytes, neighbor
 * count, distance and flags; the constructor starts key and clusterId at 0, and both stay public
 * for later setting.
 */
package app.gallery;

public class MediaFaceRecord
{
    public int key;
    public int mediaId;
    public int clusterId;
    public int x;
    public int y;
    public int width;
    public int height;
    public byte[] embedding;
    public int neighborCount;
    public boolean isGoodPicture;
    public boolean isGuess;
    public double distance;

    public MediaFaceRecord(int mediaId, int x, int y, int width, int height, byte[] embedding, int neighborCount, boolean isGuess, double distance, boolean isGoodPicture) {
        this.mediaId = mediaId;
        this.clusterId = 0;
        this.key = 0;

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.embedding = embedding;
        this.neighborCount = neighborCount;
        this.isGuess = isGuess;
        this.distance = distance;
        this.isGoodPicture = isGoodPicture;
    }

    @Override
    public boolean equals(final Object obj) {
        // Two records are equal when mediaId, clusterId and key match; geometry, embedding and
        // flags are ignored.
        if (obj instanceof final MediaFaceRecord mfr)
            return mediaId == mfr.mediaId && clusterId == mfr.clusterId && key == mfr.key;
        return false;
    }
    @Override
    public int hashCode() {
        // Consistent with equals because key is one of the compared fields; changing key while the
        // record is stored in a hash-based collection hides it there.
        return key;
    }

}
