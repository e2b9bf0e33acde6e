package common;

import android.view.Menu;
import android.view.MenuItem;

public class MenuUtils {
    // shows or hides two menu items; an id the menu does not hold is skipped
    public static void setItemsVisible(Menu menu, int firstId, boolean firstVisible, int secondId, boolean secondVisible) {
        MenuItem first = menu.findItem(firstId);
        if (first != null) {
            first.setVisible(firstVisible);
        }
        MenuItem second = menu.findItem(secondId);
        if (second != null) {
            second.setVisible(secondVisible);
        }
    }
}
