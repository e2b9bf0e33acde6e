/*
 * Merges the given person ids into one person on a background thread, then schedules face
 * recognition work again. The kept id is the first one with a real name, falling back to the first
 * id.
 */
package app.people;

import com.velnerex.rallavik.Facerecognition.BackgroundWorkerFacerec;
import com.velnerex.rallavik.R;

import java.util.List;

public class PersonMergeTask implements Runnable {
    public final List<Integer> ids;
    public final PeopleViewModel owner;

    @Override
    public void run() {
        String unnamedTitle = owner.getApplication().getString(R.string.person_unknown);
        int mergedId = ids.get(0);

        // A name equal to the unknown-person title counts as unnamed. If every id is unnamed,
        // ids.get(0) is kept.
        for ( int id : ids ) {
            if (!owner.repository.groupSource.getPersonName(id).equals(unnamedTitle)) {
                mergedId = id;
                break;
            }
        }

        // For each other id, its faces are moved to the kept person before that person is deleted.
        for (int id : ids) {
            if(id != mergedId)
            {
                owner.repository.groupSource.moveFacesToPerson(id, mergedId);
                owner.repository.groupSource.deletePerson(id);
            }
        }

        BackgroundWorkerFacerec.scheduleWork(owner.getApplication(), true);
    }

    public PersonMergeTask(PeopleViewModel owner, List<Integer> ids) {
        this.owner = owner;
        this.ids = ids;
    }
}
