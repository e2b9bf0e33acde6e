/*
 * Exposes person edits (delete, name lookup, moving faces from one person id to another) and
 * LiveData streams of counts and grouped lists, so observers are notified whenever the stored data
 * changes.
 */
package app.gallery;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface GroupViewModelSource {
    void deletePerson(int personId);

    String getPersonName(int personId);

    void moveFacesToPerson(int oldPersonId, int newPersonId);

    LiveData<Integer> observeMediaCount();

    LiveData<Integer> observeDetectionCount();

    LiveData<Integer> observeFaceRecognitionTriedCount();

    LiveData<Integer> observePersonCount();

    LiveData<Integer> observeTextRecognitionTriedCount();

    LiveData<Integer> observeObjectDetectionTriedCount();

    /**
     * Persons arrive as MediaGroup, which carries a face record, and labels as PersonGroup, which
     * carries a detected object.
     */
    LiveData<List<MediaGroup>> observePersons();

    LiveData<List<PersonGroup>> observeLabels();
}
