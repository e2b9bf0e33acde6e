/*
 * Declares a source that returns face-match suggestions from two query strings and a snippet token
 * count, and can clear search history.
 */
package app.gallery;

import java.util.List;

public interface FaceSearchSource {

    List<FaceMatch> querySuggestionsWithForeignLabels(String matchQuery, String likeQuery, int snippetTokens);

    List<FaceMatch> querySuggestions(String matchQuery, String likeQuery, int snippetTokens);

    void clearSearchHistory();
}
