/*
 * Shared stateless consumer that makes any menu item it receives invisible via setVisible(false).
 */
package gallery;

import android.view.MenuItem;

import java.util.function.Consumer;

public final class HideMenuItemSecond implements Consumer<MenuItem> {
    public static final HideMenuItemSecond INSTANCE = new HideMenuItemSecond();

    @Override
    public final void accept(MenuItem item) {
        item.setVisible(false);
    }
}
