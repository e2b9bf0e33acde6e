/*
 * Shared stateless consumer that makes any menu item it receives visible via setVisible(true).
 */
package gallery;

import android.view.MenuItem;

import java.util.function.Consumer;

public final class ShowMenuItem implements Consumer<MenuItem> {
    public static final ShowMenuItem INSTANCE = new ShowMenuItem();

    @Override
    public final void accept(MenuItem item) {
        item.setVisible(true);
    }
}
