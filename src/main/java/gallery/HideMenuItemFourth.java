package gallery;

import android.view.MenuItem;

import java.util.function.Consumer;

public final class HideMenuItemFourth implements Consumer {
    public static final HideMenuItemFourth INSTANCE = new HideMenuItemFourth();

    @Override
    public final void accept(Object obj) {
        ((MenuItem) obj).setVisible(false);
    }
}
