package gallery;

import androidx.lifecycle.MediatorLiveData;

import java.util.Calendar;
import java.util.List;

import app.gallery.MediaItem;

/**
 * Inserts a marker item before each change of week in the list and posts the result, unless the
 * list's signature matches the one the grid already shows. A week that appears again after another
 * week gets a second marker.
 */
public class HeaderInsertTask extends Thread {
    public static volatile Long lastSignature = -1L;

    public volatile boolean running = true;

    public MediatorLiveData resultLiveData;
    public List<MediaItem> items;
    public GalleryViewModel viewModel;

    public static void clearSignature() {
        lastSignature = -1L;
    }

    public HeaderInsertTask(MediatorLiveData resultLiveData, List<MediaItem> items, GalleryViewModel viewModel) {
        this.resultLiveData = resultLiveData;
        this.items = items;
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        //update signature
        long currentSignature = items.size();
        for(MediaItem item : items) {
            if(!running){
                break;
            }
            currentSignature += item.id + (long) item.count;
        }

        //compare signature and skip if equal
        boolean updateNeeded;
        synchronized (HeaderInsertTask.class) {
            //each grid compares with the list it shows itself
            updateNeeded = (viewModel.headerSignature != currentSignature);
        }

        if (updateNeeded) {
            //update the row markers
            int lastWeek = -1;
            int currentRowId = -100;
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < items.size(); i++) {
                if(!running){
                    break;
                }

                calendar.setTimeInMillis(items.get(i).date);
                //a week runs from Monday, as its header shows it (MediaItem.getWeekRange), and is told by the day of its Monday
                calendar.add(Calendar.DAY_OF_YEAR, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                // Day 45 of year Y gives Y*1000 + 45, so each Monday has its own key.
                int currentWeek = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);

                //if detected week is different from last, add the marker object and update last week
                if (lastWeek != currentWeek) {
                    // After this insert, index i+1 is the same item again. Its week now equals
                    // lastWeek, so it is not marked twice. Marker ids count down from -100.
                    items.add(i, new MediaItem(true, currentRowId, calendar.getTimeInMillis()));
                    currentRowId--;
                    lastWeek = currentWeek;
                }
            }

            //update live data
            if (running) {
                resultLiveData.postValue(items);
                synchronized (HeaderInsertTask.class) {
                    viewModel.headerSignature = currentSignature;
                }
            }
        }

        // Cleared so the finished thread holds no list or view model.
        resultLiveData = null;
        items = null;
        viewModel = null;
    }
}
