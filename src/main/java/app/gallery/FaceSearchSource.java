package app.gallery;

import java.util.List;

public interface FaceSearchSource {

    List<FaceMatch> queryMatches(String namePattern, String idPattern, int threshold);

    List<FaceMatch> queryCandidates(String namePattern, String idPattern, int threshold);

    void clearCache();
}
