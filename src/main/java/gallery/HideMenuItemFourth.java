/*
 * Shared stateless consumer that hides each menu item passed to it through setVisible(false).
 */
package gallery;

import android.view.MenuItem;

import java.util.function.Consumer;

public final class HideMenuItemFourth implements Consumer<MenuItem> {
    public static final HideMenuItemFourth INSTANCE = new HideMenuItemFourth();

    @Override
    public final void accept(MenuItem item) {
        item.setVisible(false);
    }
}
