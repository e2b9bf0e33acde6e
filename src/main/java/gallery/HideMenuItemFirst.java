/*
 * Shared stateless consumer that hides whatever menu item it is given by calling
 * setVisible(false).
 */
package gallery;

import android.view.MenuItem;

import java.util.function.Consumer;

public final class HideMenuItemFirst implements Consumer<MenuItem> {
    public static final HideMenuItemFirst INSTANCE = new HideMenuItemFirst();

    @Override
    public final void accept(MenuItem item) {
        item.setVisible(false);
    }
}
