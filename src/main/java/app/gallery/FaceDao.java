package app.gallery;

import java.util.List;

public interface FaceDao {

    void saveItem(MediaItem item);

    void updateFaceIds(int faceId, int personId);

    void deleteRank(int id);

    String getName(int id);

    void insertLink(IdNameEntry link);

    String getLabel(int id);

    MediaItem getItemAt(int position);

    List<MediaFaceRecord> getAllFaces();

    long insertFace(MediaFaceRecord face);

    void updateFace(MediaFaceRecord face);

    MediaItem getItemById(int id);

    void updatePersonIds(int prePerson, int postPerson);

    void swapRanks(int oldId, int newId);

    void insertLabel(Label label);

    MediaItem getItemByUid(int faceId);

    void deleteFace(MediaFaceRecord face);

    void updateGroup(int gid, int online);

    int getFaceCount(int id);

    void insertGroup(Group group);

    long insertDetection(FolderEntry entry);

    void linkFaceToPerson(int faceId, int targetId);

    int getPersonCount(int id);

    void insertPersons(List<DetectedObject> lists);

    List<Group> getAllGroups();

    MediaItem getFirstItem(int personId);

    int getGroupSize(int start);

    void updateFaceRecord(MediaFaceRecord face);

}
