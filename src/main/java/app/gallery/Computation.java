package app.gallery;

// Row of table_computations: how far each background job got with a media item (0 pending, 1 done, 2 and 3 failed once and twice).
public class Computation {
    public int mediaId;
    public int facerecognitionTries;
    public int objectdetectionTries;
    public int textrecognitionTries;
    public int coordinateCollectionTries;
    public int savedAddress;
    public int free0;
    public int free1;

    public Computation(int mediaId, int facerecognitionTries, int objectdetectionTries, int textrecognitionTries,
                       int coordinateCollectionTries, int savedAddress, int free0, int free1) {
        this.mediaId = mediaId;
        this.facerecognitionTries = facerecognitionTries;
        this.objectdetectionTries = objectdetectionTries;
        this.textrecognitionTries = textrecognitionTries;
        this.coordinateCollectionTries = coordinateCollectionTries;
        this.savedAddress = savedAddress;
        this.free0 = free0;
        this.free1 = free1;
    }
}
