/*
 * Plain holder for one bucket summary: its distinct media count, its bucket name and a
 * representative MediaItem, which may be null.
 */
package app.gallery;

import androidx.annotation.Nullable;

public class BucketRow {
    public int count;
    public MediaItem media;

    public String bucketName;

    public BucketRow(int count, @Nullable MediaItem media, String bucketName){
        this.count = count;
        this.media = media;
        this.bucketName = bucketName;
    }
}
