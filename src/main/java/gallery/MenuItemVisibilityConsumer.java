/*
 * Consumer that makes the given menu item visible; the kind chosen at construction selects a
 * switch branch, but both branches call setVisible(true), so every instance acts the same.
 * AGE_FILTER_ITEM_CONSUMER is the very same object as SHOW_PRIMARY.
 */
package gallery;

import android.view.MenuItem;

import java.util.function.Consumer;

public final class MenuItemVisibilityConsumer implements Consumer<MenuItem> {
    public static final MenuItemVisibilityConsumer SHOW_PRIMARY = new MenuItemVisibilityConsumer(0);
    public static final MenuItemVisibilityConsumer SHOW_SECONDARY = new MenuItemVisibilityConsumer(1);
    // shows the age filter of the people list
    public static final MenuItemVisibilityConsumer AGE_FILTER_ITEM_CONSUMER = SHOW_PRIMARY;
    public final int kind;

    public MenuItemVisibilityConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(MenuItem item) {
        switch (this.kind) {
            case 0:
                item.setVisible(true);
                return;
            default:
                item.setVisible(true);
                return;
        }
    }
}
