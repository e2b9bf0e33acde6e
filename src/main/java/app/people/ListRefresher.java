/*
 * Rebuilds the shown person list off the main thread while holding the view model's lock, and
 * posts it only when a signature of the groups differs from the last one stored.
 */
package app.people;

import app.gallery.MediaGroup;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class ListRefresher implements Runnable {
    public final PeopleViewModel owner;
    public final List people;


    public ListRefresher(PeopleViewModel owner, List people) {
        this.owner = owner;
        this.people = people;
    }

    @Override
    public void run() {

        synchronized (owner) {
            // Seeding with the size keeps lists of different lengths apart. An empty list gives 0,
            // which differs from the initial -1, so a first empty result is still posted.
            long signature = people.size();

            for (Object i : people) {
                MediaGroup item = (MediaGroup) i;
                signature = 31 * signature + Objects.hash(item.item.count, item.item.id, item.amount, item.name);
            }
            boolean changed = owner.lastSignature != signature;

            if (changed) {

                List<MediaGroup> folders = new LinkedList<>(people);
                folders.add(0, owner.allItem);
                owner.items = folders;
                owner.peopleLiveData.postValue(folders);
                owner.lastSignature = signature;
            }
        }
    }
}
