/*
 * Builds the list the objects tab observes: a summary row kept at index 0, then the label groups.
 * A MediatorLiveData merges five database sources. The label list goes to a background
 * ListUpdateTask, while each of four count sources rewrites one field of the summary row. Each
 * count change copies the summary row, raises its media counter, swaps it into a fresh copy of the
 * list and posts that copy, so observers always get a new list object.
 */
package app.detection.ui;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import data.FaceRepository;

import app.gallery.Extras;
import app.gallery.GroupViewModelSource;
import app.gallery.MediaItem;
import app.gallery.PersonGroup;

import java.util.LinkedList;
import java.util.List;

// The objects tab: a summary row followed by one group per object label.
public class DetectionViewModel extends AndroidViewModel {
    public final FaceRepository repository;

    /**
     * This is what the UI observes. Values arrive through postValue and are delivered on the main
     * thread.
     */
    public final MediatorLiveData<List<PersonGroup>> groups;

    /**
     * This row is shown at index 0. Every update replaces it with a copy instead of changing it in
     * place.
     */
    public PersonGroup summaryItem;
    /**
     * Holds the last list built by postSummaryItem, which needs it to be non-empty with the
     * summary row first.
     */
    public List<PersonGroup> list;
    public Long lastTotal = -1L;

    // receives the label groups from the database and hands them to a ListUpdateTask
    public static class ResultCallback implements Observer<List<PersonGroup>> {
        public final DetectionViewModel viewModel;

        public ResultCallback(DetectionViewModel viewModel) {
            this.viewModel = viewModel;
        }

        @Override
        public void onChanged(List<PersonGroup> list) {
            // AsyncTask.execute runs the task on AsyncTask's serial executor, so label lists are
            // processed one at a time, off the main thread.
            AsyncTask.execute(new ListUpdateTask(this, list));
        }
    }

    public DetectionViewModel(Application application) {
        super(application);
        this.repository = new FaceRepository(application);

        summaryItem = new PersonGroup(0, "asdfpep\u00f6eogftmasdf(dsakpd..dia", null, new MediaItem());
        summaryItem.extras = new Extras();
        list = new LinkedList<>();
        // The list starts with just this row, so index 0 exists before any source reports.
        list.add(summaryItem);

        groups = new MediatorLiveData<>();
        GroupViewModelSource source = repository.groupSource;
        groups.addSource(source.observeLabels(), new ResultCallback(this));

        // all media
        groups.addSource(source.observeMediaCount(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                // Holds the view model's lock, so reading summaryItem and replacing it and list
                // happen as one step for any code using the same monitor. The three handlers below
                // do the same.
                synchronized (DetectionViewModel.this) {
                    // A null or unchanged count posts nothing, so repeated equal values produce no
                    // new list.
                    if (count != null && count != summaryItem.extras.total) {
                        PersonGroup item = newSummaryItem();
                        item.extras.total = count;
                        postSummaryItem(item);
                    }
                }
            }
        });
        // objects found
        groups.addSource(source.observeDetectionCount(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                synchronized (DetectionViewModel.this) {
                    if (count != null && count != summaryItem.extras.count) {
                        PersonGroup item = newSummaryItem();
                        item.extras.count = count;
                        postSummaryItem(item);
                    }
                }
            }
        });
        // media searched for objects
        groups.addSource(source.observeObjectDetectionTriedCount(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                synchronized (DetectionViewModel.this) {
                    if (count != null && count != summaryItem.extras.objectDetectionTriedCount) {
                        PersonGroup item = newSummaryItem();
                        item.extras.objectDetectionTriedCount = count;
                        postSummaryItem(item);
                    }
                }
            }
        });
        // media searched for text
        groups.addSource(source.observeTextRecognitionTriedCount(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer count) {
                synchronized (DetectionViewModel.this) {
                    if (count != null && count != summaryItem.extras.textRecognitionTriedCount) {
                        PersonGroup item = newSummaryItem();
                        item.extras.textRecognitionTriedCount = count;
                        postSummaryItem(item);
                    }
                }
            }
        });
    }

    // a copy of the summary row whose item.count is bumped, so the list shows it again
    private PersonGroup newSummaryItem() {
        // The counter is read before cloning. For example, a counter of 4 gives the copy 5.
        int cnt = summaryItem.item.count;
        PersonGroup item = summaryItem.clone();
        item.item.count = cnt + 1;
        return item;
    }

    private void postSummaryItem(PersonGroup item) {
        summaryItem = item;
        // Copying means a list already posted is never modified. Removing index 0 and then
        // inserting puts the new summary row in the same place.
        List<PersonGroup> groupList = new LinkedList<>(list);
        groupList.remove(0);
        groupList.add(0, summaryItem);
        list = groupList;
        // postValue hands the list to the main thread; if several are posted before delivery, only
        // the last one reaches observers.
        groups.postValue(groupList);
    }
}
