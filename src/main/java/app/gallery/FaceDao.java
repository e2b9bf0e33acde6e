/*
 * Declares the storage operations for per-media analysis work, and for faces, persons, labels,
 * groups, detections and search text. Object detection, face recognition, text recognition and
 * coordinate collection each have their own try counter, read and written by media id. The
 * getNewestWith…Tries and getOldestWith…Tries lookups return one media item for a given try count.
 */
package app.gallery;

import java.util.List;

public interface FaceDao {

    void saveItem(MediaItem item);

    void setObjectDetectionTries(int mediaId, int tries);

    void deletePerson(int personId);

    String getSearchText(int mediaId);

    void insertSearchText(IdNameEntry entry);

    String getPersonName(int personId);

    /**
     * Lookups like this take a try count rather than an id, while the matching set…Tries methods
     * take a media id; a caller fetches an item by its count and then writes a new count by its
     * id.
     */
    MediaItem getNewestWithTextRecognitionTries(int textrecognitionTries);

    List<MediaFaceRecord> getAllFaces();

    /**
     * Returns a long from insertion; updateFace, updateFaceRecord and deleteFace return nothing.
     */
    long insertFace(MediaFaceRecord face);

    void updateFace(MediaFaceRecord face);

    MediaItem getOldestWithCoordinateCollectionTries(int coordinateCollectionTries);

    void setFaceRecognitionTries(int mediaId, int tries);

    void moveFacesToPerson(int oldPersonId, int newPersonId);

    void insertLabel(Label label);

    MediaItem getNewestWithFaceRecognitionTries(int facerecognitionTries);

    void deleteFace(MediaFaceRecord face);

    void setTextRecognitionTries(int mediaId, int tries);

    int getFaceRecognitionTries(int mediaId);

    void insertGroup(Group group);

    long insertPerson(FolderEntry person);

    void setCoordinateCollectionTries(int mediaId, int tries);

    int getObjectDetectionTries(int mediaId);

    void insertDetections(List<DetectedObject> detections);

    List<Group> getAllGroups();

    MediaItem getNewestWithObjectDetectionTries(int objectdetectionTries);

    int getTextRecognitionTries(int mediaId);

    void updateFaceRecord(MediaFaceRecord face);

}
