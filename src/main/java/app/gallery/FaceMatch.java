package app.gallery;

// A search suggestion: its text, its kind (0 history, 1 person, 2 label, 3 file name, 4 album, 5 text, 6 the query, 7 no hits),
// the media shown beside it, the box of the face or object in that media, and the date it sorts by.
public class FaceMatch {
    public String text;
    public int type;
    public MediaItem item;
    public int x;
    public int y;
    public int width;
    public int height;
    public long score;

    /**
     * Arguments follow field order: the text, its kind code, the media, the box as x, y, width,
     * height, then the date it sorts by.
     */
    public FaceMatch(String text, int type, MediaItem item, int x, int y, int width, int height, long score) {
        this.text = text;
        this.type = type;
        this.item = item;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.score = score;
    }
}
