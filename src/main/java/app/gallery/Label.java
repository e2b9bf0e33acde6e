package app.gallery;

// Row of table_position: where a media item was taken, and whether the map shows it as a marker.
public class Label {
    public int mediaId;
    public float latitude;
    public float longitude;
    public int mapMarker;

    public Label(int mediaId, float latitude, float longitude, int mapMarker) {
        this.mediaId = mediaId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.mapMarker = mapMarker;
    }
}
