/*
 * Polls the pager from the thread that runs it, sleeping 100 ms between checks, and hands the
 * final step to the UI thread, where scanRequested is cleared before the position update.
 */
package cards;

import androidx.viewpager2.widget.ViewPager2;

import com.velnerex.rallavik.viewpager.CardBrowser.CardsActivity;

/*
 * Waits until the viewer's pager has stopped moving, then puts the pager on the current item again
 */
public class MediaScanTask implements Runnable {
    public final CardsActivity activity;

    public MediaScanTask(CardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The loop also ends when the screen is finishing, so the thread does not keep waiting on
        // a pager that is going away.
        while (activity.pager.getScrollState() != ViewPager2.SCROLL_STATE_IDLE && !activity.isFinishing()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the task at once: scanRequested stays set and the pager is not
                // moved.
                return;
            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.scanRequested = false;
                CardsActivity.updatePagerPosition(activity);
            }
        });
    }
}
