package app.gallery;

public class MediaFaceRecord
{
    public int key;
    public int groupId;
    public int clusterId;
    public int x;
    public int y;
    public int width;
    public int height;
    public byte[] thumbnail;
    public int rotation ;
    public boolean isHidden;
    public boolean isGoodPicture;
    public double score;

    public MediaFaceRecord(int mediaId, int x, int y, int width, int height, byte[] thumbnail, int rotation, boolean isGood, double score, boolean isHidden) {
        this.groupId = mediaId;
        this.clusterId = 0;
        this.key = 0;

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.thumbnail = thumbnail;
        this.rotation = rotation;
        this.isGoodPicture = isGood;
        this.score = score;
        this.isHidden = isHidden;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof final MediaFaceRecord mfr)
            return groupId == mfr.groupId && clusterId == mfr.clusterId && key == mfr.key;
        return false;
    }
    @Override
    public int hashCode() {
        return key;
    }

}
