/*
 * Publishes a new group list to DetectionViewModel. Under the view model's lock it fingerprints
 * the items, and only when that value differs from lastTotal does it post a copy with the summary
 * item inserted at position 0.
 */
package app.detection.ui;

import app.gallery.PersonGroup;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class ListUpdateTask implements Runnable {
    public final List<PersonGroup> items;
    public final DetectionViewModel.ResultCallback owner;

    public ListUpdateTask(DetectionViewModel.ResultCallback owner, List<PersonGroup> items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void run() {
        synchronized (this.owner.viewModel) {
            // simple checksum over the list to skip unchanged updates
            long total = this.items.size();
            for (PersonGroup group : this.items) {
                // Each step multiplies by 31 and adds a hash of the item's count, id and the group
                // amount, so a change in any of these usually changes total. Names and detection
                // boxes are not part of it.
                total = 31 * total + Objects.hash(group.item.count, group.item.id, group.amount);
            }
            if (this.owner.viewModel.lastTotal.longValue() != total) {
                this.owner.viewModel.list = new LinkedList<>(this.items);
                this.owner.viewModel.list.add(0, this.owner.viewModel.summaryItem);
                // postValue may be called from any thread and delivers the list to observers on
                // the main thread.
                this.owner.viewModel.groups.postValue(this.owner.viewModel.list);
                this.owner.viewModel.lastTotal = Long.valueOf(total);
            }
        }
    }
}
