/*
 * Shared stateless consumer whose accept hides the given menu item by calling setVisible(false).
 */
package gallery;

import android.view.MenuItem;

import java.util.function.Consumer;

public final class HideMenuItemThird implements Consumer<MenuItem> {
    public static final HideMenuItemThird INSTANCE = new HideMenuItemThird();

    @Override
    public final void accept(MenuItem item) {
        item.setVisible(false);
    }
}
