package app.gallery;

// Row of table_detection: one object found in a media item, its label and its box in the picture's pixels.
public class DetectedObject {
    public int mediaId;
    public int labelId;
    public int x;
    public int y;
    public int width;
    public int height;

    public DetectedObject(int mediaId, int labelId, int x, int y, int width, int height) {
        this.mediaId = mediaId;
        this.labelId = labelId;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
