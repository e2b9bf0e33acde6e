package app.gallery;

import java.util.List;

public interface FaceDao {

    void updateMedia(MediaItem item);

    void updateFaceIds(int faceId, int personId);

    void deleteRank(int id);

    String getName(int id);

    void insertLink(IdNameEntry link);

    String getLabel(int id);

    MediaItem getMediaAt(int position);

    List<MediaFaceRecord> getAllFaces();

    long insertFace(MediaFaceRecord face);

    void updateFace(MediaFaceRecord face);

    MediaItem getMediaById(int id);

    void updatePersonIds(int prePerson, int postPerson);

    void swapGroups(int oldId, int newId);

    void insertLabel(Label label);

    MediaItem getMediaForFace(int faceId);

    void deleteFace(MediaFaceRecord face);

    void updateGroup(int gid, int online);

    int getGroupFromId(int id);

    void insertGroup(Group group);

    long insertDetection(FolderEntry entry);

    void moveFace(int faceId, int targetId);

    int containsId(int id);

    void insertPersons(List<DetectedObject> lists);

    List<Group> getAllGroups();

    MediaItem getMediaForPerson(int personId);

    int getGuessIdAt(int start);

    void replaceFace(MediaFaceRecord face);

}
